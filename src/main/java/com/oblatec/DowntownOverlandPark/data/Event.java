/*
 * Stores one event as a Realm-persisted record built from an API map keyed by id, with text and
 * link fields defaulting to empty and start and end times to zero. Timestamps are kept as epoch
 * seconds and returned as Joda DateTime values. An event is linked to its UserEvent by matching
 * that record's eventId against this id through the default Realm.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

import org.joda.time.DateTime;

@Data
public class Event extends RealmObject implements Serializable {
    // -- Api fields
    @SerializedName("id")
    @PrimaryKey
    private String id;

    private String name;
    private String photoUrl;
    private String from;
    private String about;
    private String venue;
    private String address;

    private String fbUrl;
    private String twUrl;
    private String inUrl;
    private String siteUrl;

    private long startAt;
    private long endAt;
    private Boolean allDay;
    private long createdAt;
    private long updatedAt;

    public Event() { }

    public Event(String id, ApiMap<String,Object> data) {
        this.id = id;
        this.name = (String) data.getOrDefault("name", "");
        this.photoUrl = (String) data.getOrDefault("photoUrl", "");
        this.from = (String) data.getOrDefault("from", "");
        this.about = (String) data.getOrDefault("about", "");
        this.venue = (String) data.getOrDefault("venue", "");
        this.address = (String) data.getOrDefault("address", "");

        this.fbUrl = (String) data.getOrDefault("fbUrl", "");
        this.twUrl = (String) data.getOrDefault("twUrl", "");
        this.inUrl = (String) data.getOrDefault("inUrl", "");
        this.siteUrl = (String) data.getOrDefault("siteUrl", "");

        // Going through String.valueOf lets allDay accept either a Boolean or a string; only a
        // case-insensitive "true" yields true.
        this.allDay = Boolean.parseBoolean(String.valueOf(data.getOrDefault("allDay", false)));
        // A missing startAt or endAt stays 0, which the getters turn into the epoch instant.
        this.startAt = ((Double) data.getOrDefault("startAt", 0.0)).longValue();
        this.endAt = ((Double) data.getOrDefault("endAt", 0.0)).longValue();
        this.createdAt = ((Double) data.get("createdAt")).longValue();
        this.updatedAt = ((Double) data.get("updatedAt")).longValue();
    }

    // - Event - Instance Methods
    public DateTime getStartAt() {
        // Seconds times 1000 gives milliseconds, e.g. 60 becomes 60000.
        return new DateTime(startAt * 1000);
    }

    public DateTime getEndAt() {
        return new DateTime(endAt * 1000);
    }

    public DateTime getCreatedAt() {
        return new DateTime(createdAt * 1000);
    }

    public DateTime getUpdatedAt() {
        return new DateTime(updatedAt * 1000);
    }

    // Picks one of three kinds at random
    public String getKind() {
        // Taking 0 to 99 mod 3 gives 34 zeros and 33 each of one and two, so Local is slightly
        // likeliest, and repeated calls may return different kinds.
        int n = ((int)(Math.random() * 100d)) % 3;

        if (n == 0) return "Local";
        return (n == 1) ? "Happy Hours" : "Sales";
    }

    public Boolean getIsAllDay() {
        return allDay;
    }

    public UserEvent getUserEvent() {
        Realm defaultRealm = Realm.getDefaultInstance();
        // Returns the first matching UserEvent, or null when none exists.
        return defaultRealm.where(UserEvent.class)
                .equalTo("eventId", this.id)
                .findFirst();
    }
}
