package io.realm;

/**
 * Declares a getter and a same-typed setter for each of four fields; only sortOrder is primitive,
 * so only it can't be null.
 */
public interface VendorCategoryRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$photoUrl();
    public int realmGet$sortOrder();
    public void realmSet$id(String id);
    public void realmSet$name(String name);
    public void realmSet$photoUrl(String photoUrl);
    public void realmSet$sortOrder(int sortOrder);
}
