package com.oblatec.DowntownOverlandPark.networking;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.interfaces.ETaggable;

/**
 * Gson shape of the reply to a save: "data" holds the one object the server stored.
 */
public class ApiUserObjects implements ETaggable {
    @SerializedName("data")
    private ApiObject object;

    private String etag = "";

    public ApiObject getObject() {
        return this.object;
    }

    @Override
    public String getEtag() {
        return this.etag;
    }

    @Override
    public void setEtag(String etag) {
        this.etag = etag;
    }
}
