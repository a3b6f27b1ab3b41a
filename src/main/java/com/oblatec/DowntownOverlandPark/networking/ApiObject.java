package com.oblatec.DowntownOverlandPark.networking;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import lombok.Data;

/**
 * Gson shape of one API object: its id, its type and its attributes.
 */
@Data
public class ApiObject {
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("attributes")
    private ApiMap<String, Object> attributes;
}
