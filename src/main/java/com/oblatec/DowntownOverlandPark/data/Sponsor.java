/*
 * Models a sponsor persisted in Realm and built from an API property map. It is linked to its tier
 * by a stored tier id rather than by a Realm relation.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

@Data
public class Sponsor extends RealmObject implements Serializable {

    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String tierId;
    private String name;
    private String siteUrl;
    private String photoUrl;
    private int sortOrder;

    public Sponsor(){}

    public Sponsor(String id, ApiMap<String, Object> properties) {
        setId(id);
        setTierId((String) properties.getOrDefault("tierId", ""));
        setName((String)properties.getOrDefault("name", ""));
        setSiteUrl((String)properties.getOrDefault("siteUrl", ""));
        setPhotoUrl((String)properties.getOrDefault("photoUrl", ""));
        // The sort order arrives as Double and is truncated to int, so 3.0 gives 3. A missing key
        // yields 10000.
        setSortOrder((int)(double)properties.getOrDefault("sortOrder", 10000.0));
    }

    /**
     * Queries the default Realm for the tier whose id equals tierId and returns null when none
     * matches.
     */
    public Tier getTier(){
        return Realm.getDefaultInstance()
                .where(Tier.class)
                .equalTo("id", getTierId())
                .findFirst();
    }

}
