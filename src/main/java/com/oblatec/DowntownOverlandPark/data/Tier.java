/*
 * Models a sponsorship tier persisted in Realm and built from an API property map. It finds its
 * sponsors by querying on their stored tier id.
 */
package com.oblatec.DowntownOverlandPark.data;

import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

@Data
public class Tier extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String name;
    private int sortOrder;

    public Tier(){ }

    public Tier(String id, ApiMap<String, Object> properties) {
        setId(id);
        setName((String)(properties.getOrDefault("name", "")));
        // Uses the same Double-to-int conversion as sponsors, giving 10000 when the key is absent.
        setSortOrder((int)(double)(properties.getOrDefault("sortOrder", 10000.0)));
    }

    /**
     * Collects the sponsors carrying this tier's id, sorted alphabetically by name, into a new
     * list, which is empty if none match.
     */
    public RealmList<Sponsor> getSponsors(){
        RealmResults<Sponsor> items = Realm.getDefaultInstance().where(Sponsor.class)
                .equalTo("tierId", getId())
                .findAllSorted("name", Sort.ASCENDING);
        RealmList<Sponsor> res = new RealmList<>();
        res.addAll(items);
        return res;
    }

}
