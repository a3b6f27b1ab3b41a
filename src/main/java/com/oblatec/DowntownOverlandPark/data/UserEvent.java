/*
 * Stores one user's wishlist flag for one event as a Realm object, and sends it to the backend
 * through Api. Instances come from the API's attribute map via the constructor, or are created
 * locally by get() for an event that has none yet. toggleWishlist() flips the flag inside a Realm
 * transaction and then saves the object remotely. equals and hashCode use the same fields,
 * comparing the timestamps as Dates.
 */
package com.oblatec.DowntownOverlandPark.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.interfaces.UserApiObject;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.oblatec.DowntownOverlandPark.networking.ApiCallback;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor
public class UserEvent extends RealmObject implements Serializable, UserApiObject {

    /**
     * The server's id; get() leaves it null, and toggleWishlist() chooses how to send the object
     * based on it.
     */
    @Getter
    @Setter
    @SerializedName("id")
    private String id;

    /**
     * Realm primary key, created on the device by get() so the object has a key before the server
     * knows it.
     */
    @Getter
    @Setter
    @PrimaryKey
    private String localId;

    @Getter
    @Setter
    private String userId;

    @Getter
    @Setter
    private String eventId;

    @Getter
    @Setter
    private boolean wishlist;

    /**
     * createdAt and updatedAt hold seconds since the epoch; the getters convert them to Dates.
     */
    @Setter
    private long createdAt;

    @Setter
    private long updatedAt;

    /**
     * Scales seconds to milliseconds; for example, a createdAt of 2 becomes Date(2000), two
     * seconds after the epoch.
     */
    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

    /**
     * Builds from an API record whose numbers arrive as Double values, which is why the numeric
     * fields are unboxed from double.
     */
    public UserEvent(String id, ApiMap<String, Object> attributes) {
        this.id = id;
        // In a newly constructed object localId is null, so this always reads it from the
        // attributes, using "" when the key is absent.
        if (this.localId == null) {
            this.localId = (String) attributes.getOrDefault("localId", "");
        }
        this.userId = (String) attributes.getOrDefault("userId", "");
        this.eventId = (String) attributes.getOrDefault("eventId", "");
        // Accepts wishlist as a Boolean or a number: 1.0 gives true, 0.0 gives false, and an
        // absent key falls back to 0.0, giving false.
        if(attributes.get("wishlist") instanceof Boolean) {
            this.wishlist = (Boolean) attributes.get("wishlist");
        } else if(attributes.get("wishlist") instanceof Double) {
            this.wishlist = (double) attributes.get("wishlist") == 0 ? false : true;
        } else {
            this.wishlist = ((int) (double) attributes.getOrDefault("wishlist", 0.0)) == 0 ? false : true;
        }
        // Both timestamps must be present as Double values; any fractional seconds are truncated,
        // so 5.9 becomes 5.
        this.createdAt = (long) (double) attributes.get("createdAt");
        this.updatedAt = (long) (double) attributes.get("updatedAt");
    }

    /**
     * Lets a subclass refuse equality, so equals stays symmetric when a subclass is involved.
     */
    protected boolean canEqual(Object o) {
        return o instanceof UserEvent;
    }

    // Timestamps are compared as dates
    @Override
    public boolean equals(Object o) {
        // Compares every stored field in turn and returns false at the first one that differs.
        if (o == this) {
            return true;
        }
        if (!(o instanceof UserEvent)) {
            return false;
        }
        UserEvent other = (UserEvent) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String thisId = getId();
        String otherId = other.getId();
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        String thisLocalId = getLocalId();
        String otherLocalId = other.getLocalId();
        if (thisLocalId == null ? otherLocalId != null : !thisLocalId.equals(otherLocalId)) {
            return false;
        }
        String thisUserId = getUserId();
        String otherUserId = other.getUserId();
        if (thisUserId == null ? otherUserId != null : !thisUserId.equals(otherUserId)) {
            return false;
        }
        String thisEventId = getEventId();
        String otherEventId = other.getEventId();
        if (thisEventId == null ? otherEventId != null : !thisEventId.equals(otherEventId)) {
            return false;
        }
        if (isWishlist() != other.isWishlist()) {
            return false;
        }
        // Date equality compares milliseconds, so equal second counts give equal Dates.
        Date thisCreatedAt = getCreatedAt();
        Date otherCreatedAt = other.getCreatedAt();
        if (thisCreatedAt == null ? otherCreatedAt != null : !thisCreatedAt.equals(otherCreatedAt)) {
            return false;
        }
        Date thisUpdatedAt = getUpdatedAt();
        Date otherUpdatedAt = other.getUpdatedAt();
        if (thisUpdatedAt == null ? otherUpdatedAt != null : !thisUpdatedAt.equals(otherUpdatedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hashes; a null
        // field contributes 43 and the wishlist flag 79 or 97.
        int result = 1;
        String thisId = getId();
        result = result * 59 + (thisId == null ? 43 : thisId.hashCode());
        String thisLocalId = getLocalId();
        result = result * 59 + (thisLocalId == null ? 43 : thisLocalId.hashCode());
        String thisUserId = getUserId();
        result = result * 59 + (thisUserId == null ? 43 : thisUserId.hashCode());
        String thisEventId = getEventId();
        result = result * 59 + (thisEventId == null ? 43 : thisEventId.hashCode());
        result = result * 59 + (isWishlist() ? 79 : 97);
        Date thisCreatedAt = getCreatedAt();
        result = result * 59 + (thisCreatedAt == null ? 43 : thisCreatedAt.hashCode());
        Date thisUpdatedAt = getUpdatedAt();
        result = result * 59 + (thisUpdatedAt == null ? 43 : thisUpdatedAt.hashCode());
        return result;
    }

    /**
     * Returns the UserEvent already attached to the event, or else a new one that has not been
     * written to Realm or sent to the server.
     */
    public static UserEvent get(Context context, Event event) {
        if(event.getUserEvent() != null) {
            return event.getUserEvent();
        } else {
            UserEvent userEvent = new UserEvent();

            userEvent.setLocalId(Common.getUuid());
            // Links the record to the stored user's anonymous id.
            userEvent.setUserId(User.current(context)
                    .getAnonymousId());
            userEvent.setEventId(event.getId());

            return userEvent;
        }
    }

    public void toggleWishlist(Context context, ApiCallback callback) {
        Log.d("EVENT", "Toggling Wishlist");
        Realm realm = Realm.getDefaultInstance();
        // The flag is changed inside a write transaction because a Realm-managed object may only
        // be modified within one.
        realm.beginTransaction();
        this.setWishlist(!this.isWishlist());
        realm.commitTransaction();
        // A record that the server already knows is sent as a detached copy, while one without a
        // server id is sent as it is.
        if (this.getId() != null) {
            Api.save(context, UserEvent.class, this.toUnmanaged(realm), callback);
        } else {
            Api.save(context, UserEvent.class, this, callback);
        }
    }

    /**
     * When isValid() reports true, returns a detached copy made by copyFromRealm that can be used
     * outside the Realm; otherwise returns this object.
     */
    public UserEvent toUnmanaged(Realm realm) {
        return this.isValid() ? realm.copyFromRealm(this) : this;
    }
}
