/*
 * Declares a getter and a same-typed setter for each of seven fields, so callers can read and
 * write a record through one contract.
 */
package io.realm;

public interface HelpRealmProxyInterface {
    public String realmGet$answer();
    public String realmGet$id();
    public String realmGet$question();
    public String realmGet$photoUrl();
    /**
     * The long and int fields are primitives and can never hold null, unlike the four String
     * fields.
     */
    public long realmGet$createdAt();
    public long realmGet$updatedAt();
    public int realmGet$sortOrder();
    public void realmSet$answer(String answer);
    public void realmSet$id(String id);
    public void realmSet$question(String question);
    public void realmSet$photoUrl(String photoUrl);
    public void realmSet$createdAt(long createdAt);
    public void realmSet$updatedAt(long updatedAt);
    public void realmSet$sortOrder(int sortOrder);
}
