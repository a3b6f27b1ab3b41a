/*
 * Holds one help question and answer as a Realm-stored record, built from an API map whose
 * creation and update times arrive as seconds and are exposed as Date values.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@SuppressWarnings("JpaObjectClassSignatureInspection")
@Data
@EqualsAndHashCode
@ToString
public class Help extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String question;
    private String answer;
    private String photoUrl;
    private int sortOrder;

    // Unix timestamps in seconds
    private long createdAt;
    private long updatedAt;

    public Help() {}

    public Help(String id, ApiMap<String, Object> obj) {

        this.id = id;

        this.question = (String) obj.getOrDefault("question", "");
        this.answer = (String) obj.getOrDefault("answer", "");
        this.photoUrl = (String) obj.getOrDefault("photoUrl", "");


        // Going through Number accepts Integer, Long or Double alike, so 3.0 becomes 3; 10000 is
        // the fallback value passed in.
        this.sortOrder = ((Number) obj.getOrDefault("sortOrder", 10000)).intValue();

        // The double cast unboxes, so these values must be Double: a missing key throws
        // NullPointerException and a Long throws ClassCastException.
        this.createdAt = (long) (double) obj.get("createdAt");
        this.updatedAt = (long) (double) obj.get("updatedAt");

    }

    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

}
