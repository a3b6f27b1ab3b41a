/*
 * Declares a getter and a same-typed setter for each of six fields; sortOrder is the only
 * primitive, so it alone can't be null.
 */
package io.realm;

public interface SponsorRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$photoUrl();
    public String realmGet$siteUrl();
    public String realmGet$tierId();
    public int realmGet$sortOrder();
    public void realmSet$id(String id);
    public void realmSet$name(String name);
    public void realmSet$photoUrl(String photoUrl);
    public void realmSet$siteUrl(String siteUrl);
    public void realmSet$tierId(String tierId);
    public void realmSet$sortOrder(int sortOrder);
}
