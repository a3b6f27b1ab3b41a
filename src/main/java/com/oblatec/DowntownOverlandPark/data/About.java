/*
 * Holds one about entry as a Realm-persisted record filled from an API map keyed by id, where
 * missing strings become empty and a missing sortOrder becomes 10000. Lombok generates the
 * remaining accessors, while the timestamp getters turn stored seconds into Dates.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class About extends RealmObject implements Serializable {
    @SerializedName("id")
    @PrimaryKey
    private String id;

    private String name;
    private String tag;
    private String color;
    private String photoUrl;
    private String url;
    private int sortOrder;
    private long createdAt;
    private long updatedAt;

    public About() { }

    public About(String id, ApiMap<String,Object> data) {
        this.id = id;
        this.name = (String) data.getOrDefault("name", "");
        this.tag = (String) data.getOrDefault("tag", "");
        this.color = (String) data.getOrDefault("color", "");
        this.photoUrl = (String) data.getOrDefault("photoUrl", "");
        this.url = (String) data.getOrDefault("url", "");
        // Numbers arrive as Double, so sortOrder is truncated (3.9 becomes 3); createdAt and
        // updatedAt have no default, so both keys must be present.
        this.sortOrder = ((Double) data.getOrDefault("sortOrder", 10000.0)).intValue();
        this.createdAt = ((Double) data.get("createdAt")).longValue();
        this.updatedAt = ((Double) data.get("updatedAt")).longValue();
    }

    public Date getCreatedAt() {
        // Stored values are seconds, and multiplying by 1000 gives the milliseconds Date expects,
        // e.g. 90 becomes 90000.
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }
}
