/*
 * Gson target for collection replies, where "data" holds the primary records and "included" holds
 * the related ones; GsonRequest sets the ETag after parsing.
 */
package com.oblatec.DowntownOverlandPark.networking;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.interfaces.ETaggable;

import java.util.List;

public class ApiObjects implements ETaggable {
    @SerializedName("data")
    private List<ApiObject> objects;

    @SerializedName("included")
    private List<ApiObject> included;

    /**
     * Not read from the JSON body. It stays "" until GsonRequest sets it, and becomes null when
     * the reply has no ETag header.
     */
    private String etag = "";

    public List<ApiObject> getObjects() {
        return this.objects;
    }

    public List<ApiObject> getIncluded() {
        return this.included;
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
