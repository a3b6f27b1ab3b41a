/*
 * Gson target for an auth reply carrying a token and a username; Lombok generates the accessors,
 * including the ETag setter that GsonRequest calls.
 */
package com.oblatec.DowntownOverlandPark.networking;

import com.google.gson.annotations.SerializedName;
import com.oblatec.DowntownOverlandPark.common.interfaces.ETaggable;

import lombok.Data;

@Data
public class AuthResponse implements ETaggable {
    @SerializedName("token")
    private String token;

    @SerializedName("username")
    private String username;

    private String etag = "";
}
