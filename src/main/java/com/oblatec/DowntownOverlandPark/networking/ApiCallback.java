/*
 * Receives the server-assigned id of a record once Api.save has stored it locally.
 */
package com.oblatec.DowntownOverlandPark.networking;

public interface ApiCallback {
    void complete(String newId);
}
