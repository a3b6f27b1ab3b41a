/*
 * Declares a getter and a same-typed setter for each of eight fields, so a record's values can be
 * read and replaced through this contract.
 */
package io.realm;

public interface InstallationRealmProxyInterface {
    public String realmGet$Uuid();
    public String realmGet$appID();
    public String realmGet$version();
    public String realmGet$deviceName();
    public String realmGet$deviceType();
    /**
     * deviceVersion is the only int here, so it alone can't be null; every other field is a
     * String.
     */
    public int realmGet$deviceVersion();
    public String realmGet$timeZone();
    public String realmGet$channels();
    public void realmSet$Uuid(String Uuid);
    public void realmSet$appID(String appID);
    public void realmSet$version(String version);
    public void realmSet$deviceName(String deviceName);
    public void realmSet$deviceType(String deviceType);
    public void realmSet$deviceVersion(int deviceVersion);
    public void realmSet$timeZone(String timeZone);
    public void realmSet$channels(String channels);
}
