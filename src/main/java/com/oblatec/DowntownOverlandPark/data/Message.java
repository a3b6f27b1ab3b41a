/*
 * Holds one message record persisted in Realm. The empty constructor serves Realm, and the other
 * builds the record from an API property map. Send, creation and update times are kept as whole
 * seconds and returned as Date values, and messages order themselves by send time.
 */
package com.oblatec.DowntownOverlandPark.data;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class Message extends RealmObject implements  Serializable,Comparable<Message> {

    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String messageType;
    private String uaId;
    private String kind;
    private String channels;
    private String message;
    private String photoUrl;
    private String spacerUrl;
    private long sendAt;
    private long createdAt;
    private long updatedAt;

    public Message(){ }

    /**
     * Missing text keys fall back to empty strings. A failing cast or an absent timestamp throws
     * inside the try and is only logged, so every field after it keeps its Java default (null or
     * 0).
     */
    public Message(String id, ApiMap<String, Object> map) {
        try {
            setId(id);
            setMessageType((String) map.getOrDefault("messageType", ""));
            setUaId((String) map.getOrDefault("uaId", ""));
            setKind((String) map.getOrDefault("kind", ""));
            setChannels((String) map.getOrDefault("channels", ""));
            setMessage((String) map.getOrDefault("message", ""));
            setPhotoUrl((String) map.getOrDefault("photoUrl", ""));
            setSpacerUrl((String) map.getOrDefault("spacerUrl", ""));
            // Numbers arrive as Double, so the value is unboxed and then truncated to long; for
            // example, 1500000000.7 becomes 1500000000.
            setSendAt((long)(double) map.get("sendAt"));
            setCreatedAt((long)(double) map.get("createdAt"));
            setUpdatedAt((long)(double) map.get("updatedAt"));
        } catch (Exception e) {
            Log.d("MESSAGE", e.getMessage() + " " + toString());
        }
    }

    // timestamps are stored in seconds
    public Date getSendAt() {
        // Seconds are scaled to milliseconds for Date; for example, 1500000000 becomes
        // 1500000000000.
        return new Date(sendAt * 1000);
    }

    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

    @Override
    public int compareTo(@NonNull Message otherNote) {
        return getLocalSendAt().compareTo(otherNote.getLocalSendAt());
    }

    public Date getLocalSendAt(){
        return getSendAt();
    }
}
