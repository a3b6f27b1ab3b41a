/*
 * Holds one vendor category, with its name, photo link and sort position, as a Realm-stored
 * serializable record built from an API key-value record.
 */
package com.oblatec.DowntownOverlandPark.data;

import android.util.Log;

import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;
import lombok.Setter;

@Data
public class VendorCategory extends RealmObject implements Serializable {
    @PrimaryKey
    private String id;

    @Setter
    private String name;
    @Setter
    private String photoUrl;

    @Setter
    int sortOrder;

    public VendorCategory(){
    }

    public VendorCategory(String id, ApiMap<String, Object> record){
        this.id = id;
        this.name = (String)record.getOrDefault("name", "");
        this.photoUrl = (String)record.getOrDefault("photoUrl", "");
        // sortOrder must arrive as a Double; it defaults to 10000 when absent, and the int cast
        // drops any fraction, e.g. 3.9 becomes 3.
        this.sortOrder = (int) (double) record.getOrDefault("sortOrder", 10000.0);
        Log.e("VENDOR", "Creating Vendor Category with name: " + this.name + " + and category ID: " + id + " And sortOrder: " + this.sortOrder);
    }
}
