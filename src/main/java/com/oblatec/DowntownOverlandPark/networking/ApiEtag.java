/*
 * Realm record holding the last ETag seen for one class, written by Api.saveETag.
 */
package com.oblatec.DowntownOverlandPark.networking;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ApiEtag extends RealmObject {

    /**
     * Lowercased class simple name, such as "menuslide"; as the primary key it keeps one row per
     * class.
     */
    @PrimaryKey
    private String id;
    private String value;

    public ApiEtag() {
    }

    public ApiEtag(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
