/*
 * Holds one menu slide record for Realm, filled from an API map with text fields, a link, a sort
 * order and creation and update times kept as seconds.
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
public class MenuSlide extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String title;
    private String about;
    private String button;
    private String url;
    private int sortOrder;

    // Unix timestamps in seconds
    private long createdAt;
    private long updatedAt;

    public MenuSlide() {}

    public MenuSlide(String id, ApiMap<String, Object> obj) {

        this.id = id;

        this.title = (String) obj.getOrDefault("title", "");
        this.about = (String) obj.getOrDefault("about", "");
        this.button = (String) obj.getOrDefault("button", "");
        this.url = (String) obj.getOrDefault("url", "");


        // Any numeric type is accepted here; a Double of 2.0 is truncated to 2, and 10000 is the
        // fallback value passed in.
        this.sortOrder = ((Number) obj.getOrDefault("sortOrder", 10000)).intValue();

        this.createdAt = (long) (double) obj.get("createdAt");
        this.updatedAt = (long) (double) obj.get("updatedAt");

    }

    /**
     * Replaces the long getter Lombok would generate with a Date; seconds times 1000 gives
     * milliseconds, so 1500 s becomes 1,500,000 ms.
     */
    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

}
