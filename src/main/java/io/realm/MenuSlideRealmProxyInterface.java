/*
 * Declares a getter and a same-typed setter for each of eight fields, giving callers one contract
 * to read and write a record.
 */
package io.realm;

public interface MenuSlideRealmProxyInterface {
    public String realmGet$about();
    public String realmGet$id();
    public String realmGet$title();
    public String realmGet$button();
    public String realmGet$url();
    /**
     * These three primitive fields can't be null; the five String fields can.
     */
    public long realmGet$createdAt();
    public long realmGet$updatedAt();
    public int realmGet$sortOrder();
    public void realmSet$about(String about);
    public void realmSet$id(String id);
    public void realmSet$title(String title);
    public void realmSet$button(String button);
    public void realmSet$url(String url);
    public void realmSet$createdAt(long createdAt);
    public void realmSet$updatedAt(long updatedAt);
    public void realmSet$sortOrder(int sortOrder);
}
