/*
 * Holds one vendor as a Realm-stored, serializable record built from an API key-value record, with
 * text fields read using empty-string defaults. Coordinates are parsed into a LatLng, and
 * timestamps kept in seconds become Joda DateTime values when read.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;
import lombok.Setter;

import org.joda.time.DateTime;

@Data
public class Vendor extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    @Setter
    private String vendorCategoryId;
    @Setter
    private String name;
    private String sortName;

    @Setter
    private String address;
    @Setter
    private String photoUrl;
    @Setter
    private String about;

    @Setter
    private String fbUrl;
    @Setter
    private String twUrl;

    @Setter
    private String inUrl;
    @Setter
    private String siteUrl;

    @Setter
    private Double lat;
    @Setter
    private Double lon;

    @Setter
    private long createdAt;
    @Setter
    private long updatedAt;

    /**
     * Realm needs this public no-argument constructor to create instances when loading from the
     * database.
     */
    public Vendor(){

    }

    /**
     * Each text field is cast to String, so a non-String value in the record throws
     * ClassCastException.
     */
    public Vendor(String id, ApiMap<String, Object> record){
        this.id = id;
        this.name = (String)record.getOrDefault("name", "");
        // sortName starts as a copy of the name.
        this.sortName = this.name;
        this.vendorCategoryId = (String)record.getOrDefault("vendorCategoryId", "");
        this.photoUrl = (String)record.getOrDefault("photoUrl", "");
        this.about = (String)record.getOrDefault("about", "");
        this.fbUrl = (String)record.getOrDefault("fbUrl", "");
        this.twUrl = (String)record.getOrDefault("twUrl", "");
        this.address = (String)record.getOrDefault("address", "");
        this.inUrl = (String)record.getOrDefault("inUrl", "");
        this.siteUrl = (String)record.getOrDefault("siteUrl", "");
        // Coordinates go through toString so numeric and text values both work, e.g. a Double
        // 38.98 or the string "38.98" both end up as 38.98.
        String lat = record.getOrDefault("lat", "0.0").toString();
        String lon = record.getOrDefault("lon", "0.0").toString();

        // An empty string, which parseDouble would reject, maps to 0.0; other non-numeric text
        // throws NumberFormatException.
        if (lat.isEmpty()) {
            this.lat = 0.0;
        } else {
            this.lat = Double.parseDouble(lat);
        }

        if (lon.isEmpty()) {
            this.lon = 0.0;
        } else {
            this.lon = Double.parseDouble(lon);
        }

        // The record must hold these timestamps as Doubles; the double cast unboxes, then the long
        // cast drops any fraction, e.g. 1500000000.7 becomes 1500000000.
        this.createdAt = (long)(double)record.get("createdAt");
        this.updatedAt = (long)(double)record.get("updatedAt");
    }

    public LatLng getLatLng() {
        return new LatLng(this.lat, this.lon);
    }

    // Timestamps are stored in seconds
    public DateTime getCreatedAt(){
        // Multiplying by 1000 turns seconds into the milliseconds DateTime expects, e.g.
        // 1500000000 becomes 1500000000000.
        return new DateTime(this.createdAt * 1000L);
    }

    public DateTime getUpdatedAt(){
        return new DateTime(this.updatedAt * 1000L);
    }
}
