/*
 * Declares a getter and a same-typed setter for each of seven fields, with localId and id kept as
 * two separate String fields.
 */
package io.realm;

public interface UserEventRealmProxyInterface {
    public String realmGet$localId();
    public String realmGet$id();
    public String realmGet$userId();
    public String realmGet$eventId();
    /**
     * wishlist, createdAt and updatedAt are primitives and can't be null.
     */
    public boolean realmGet$wishlist();
    public long realmGet$createdAt();
    public long realmGet$updatedAt();
    public void realmSet$localId(String localId);
    public void realmSet$id(String id);
    public void realmSet$userId(String userId);
    public void realmSet$eventId(String eventId);
    public void realmSet$wishlist(boolean wishlist);
    public void realmSet$createdAt(long createdAt);
    public void realmSet$updatedAt(long updatedAt);
}
