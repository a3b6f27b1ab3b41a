package io.realm;

/**
 * Declares a getter and a same-typed setter for each of fifteen fields, letting callers read and
 * replace a record's values through one contract. Every field is a reference type except createdAt
 * and updatedAt.
 */
public interface VendorRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$sortName();
    public String realmGet$name();
    /**
     * lat and lon use the Double wrapper rather than double, so they can be null, and unboxing a
     * null into a double throws NullPointerException.
     */
    public Double realmGet$lat();
    public Double realmGet$lon();
    public String realmGet$address();
    public String realmGet$about();
    public String realmGet$vendorCategoryId();
    public String realmGet$photoUrl();
    public long realmGet$createdAt();
    public long realmGet$updatedAt();
    public String realmGet$siteUrl();
    public String realmGet$fbUrl();
    public String realmGet$twUrl();
    public String realmGet$inUrl();
    public void realmSet$id(String id);
    public void realmSet$sortName(String sortName);
    public void realmSet$name(String name);
    /**
     * The Double type lets callers pass null here, unlike the long setters below.
     */
    public void realmSet$lat(Double lat);
    public void realmSet$lon(Double lon);
    public void realmSet$address(String address);
    public void realmSet$about(String about);
    public void realmSet$vendorCategoryId(String vendorCategoryId);
    public void realmSet$photoUrl(String photoUrl);
    public void realmSet$createdAt(long createdAt);
    public void realmSet$updatedAt(long updatedAt);
    public void realmSet$siteUrl(String siteUrl);
    public void realmSet$fbUrl(String fbUrl);
    public void realmSet$twUrl(String twUrl);
    public void realmSet$inUrl(String inUrl);
}
