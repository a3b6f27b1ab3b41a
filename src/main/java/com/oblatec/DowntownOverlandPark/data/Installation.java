/*
 * Describes this app install and its device for the user API, with Gson mapping each field to its
 * JSON key, such as Uuid to deviceToken.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.interfaces.UserApiObject;

import io.realm.RealmObject;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@SuppressWarnings("JpaObjectClassSignatureInspection")
@Data
@EqualsAndHashCode(doNotUseGetters = true)
@ToString
public class Installation extends RealmObject implements UserApiObject {
    @SerializedName("deviceToken")
    private String Uuid;

    @SerializedName("device")
    private String deviceType;

    @SerializedName("timeZone")
    private String timeZone;

    @SerializedName("appVersion")
    private String version;

    @SerializedName("appId")
    private String appID;

    @SerializedName("channels")
    private String channels;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceVersion")
    private int deviceVersion;

    /**
     * Every field starts with a placeholder, so a freshly built object carries no null values; the
     * device type is fixed to android, and channels starts empty rather than NOT SET.
     */
    public Installation() {
        this.Uuid = "NOT SET";
        this.deviceType = "android";
        this.timeZone = "NOT SET";
        this.version = "NOT SET";
        this.appID = "NOT SET";
        this.channels = "";
        this.deviceName = "NOT SET";
        this.deviceVersion = 0;
    }
}
