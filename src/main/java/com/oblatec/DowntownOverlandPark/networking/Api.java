/*
 * Fetches collections and single records from the server, posts new records, and mirrors the
 * replies into the default Realm. Each public method builds a URL from BuildConfig.BaseUrl and a
 * path derived from the class name. It adds JSON headers, plus a bearer token when the current
 * User is logged in, and queues a GsonRequest on the VolleyHelper queue. On a fetch the reply's
 * ETag is stored, the primary records are upserted through each class's (String, ApiMap)
 * constructor, and included tier records are upserted too. Fetches replace the local set of a
 * class; posts only add to it.
 */
package com.oblatec.DowntownOverlandPark.networking;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblatec.DowntownOverlandPark.BuildConfig;
import com.oblatec.DowntownOverlandPark.common.interfaces.UserApiObject;
import com.oblatec.DowntownOverlandPark.common.utilities.ApiMap;
import com.oblatec.DowntownOverlandPark.data.About;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.data.Help;
import com.oblatec.DowntownOverlandPark.data.Installation;
import com.oblatec.DowntownOverlandPark.data.MenuSlide;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.data.Sponsor;
import com.oblatec.DowntownOverlandPark.data.Tier;
import com.oblatec.DowntownOverlandPark.data.User;
import com.oblatec.DowntownOverlandPark.data.UserEvent;
import com.oblatec.DowntownOverlandPark.data.Vendor;
import com.oblatec.DowntownOverlandPark.data.VendorCategory;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds requests against BuildConfig.BaseUrl, sends them through the VolleyHelper queue and mirrors
 * the replies into the default Realm.
 */
public class Api {
    /**
     * Queues one collection fetch per listed class, each with no suffix; the requests are
     * independent, so one failing leaves the stored data of the others untouched.
     */
    public static void refreshAll(Context context) {
        all(context, MenuSlide.class, "");
        all(context, Message.class, "");
        all(context, Help.class, "");
        all(context, Tier.class, "");
        all(context, Sponsor.class, "");
        all(context, About.class, "");
        all(context, Event.class, "");
        all(context, Vendor.class, "");
        all(context, VendorCategory.class, "");
        all(context, UserEvent.class, "");

    }

    /**
     * Builds its URL from the short class-name mapping plus suffix only, without the classes/
     * prefix that all() adds through endpointForClass(Class). A reply is handled the same way as
     * in all(), so local records missing from it are deleted.
     */
    public static <T extends RealmObject> void single(Context context, final Class<T> clazz, String suffix) {
        String url = BuildConfig.BaseUrl + endpointForClass(clazz.getSimpleName()) + suffix;

        Map<String, String> headers = new HashMap<>();
        // Asks for the server's versioned JSON media type; all() and save() build the same header
        // set.
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        User user = User.current(context);

        if (user.loggedIn()) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }

        Log.d("API CONNECTION", "STARTING");

        Response.Listener<ApiObjects> successListener = new Response.Listener<ApiObjects>() {
            @Override
            public void onResponse(ApiObjects response) {
                // A null response comes from a 304 or an empty body, and then nothing is saved or
                // deleted.
                if (response != null) {
                    Log.e("API SUCCESS ", clazz.getSimpleName() + " " + response.getObjects().toString() + " items.");
                    // The ETag, the records and the included objects are written in three separate
                    // transactions, not one.
                    saveETag(clazz, response.getEtag());
                    parseData(clazz, response.getObjects(), true);
                    parseIncluded(response.getIncluded());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("API FAIL ", clazz.getSimpleName());
                if (error != null) {
                    Log.e("MainActivity", String.valueOf(error.getMessage()));
                }
            }
        };

        GsonRequest<ApiObjects> getRequest = new GsonRequest<>(url, ApiObjects.class, successListener, errorListener, headers);
        VolleyHelper.getInstance(context).addToRequestQueue(getRequest);
    }

    /**
     * Fetches the full collection for a class and replaces that class's local records with the
     * reply; for example, VendorCategory with suffix "" requests BaseUrl +
     * "classes/vendor_category".
     */
    public static <T extends RealmObject> void all(Context context, final Class<T> clazz, String suffix) {
        String url = BuildConfig.BaseUrl + endpointForClass(clazz) + suffix;
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        User user = User.current(context);

        if (user.loggedIn()) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }

        Response.Listener<ApiObjects> successListener = new Response.Listener<ApiObjects>() {
            @Override
            public void onResponse(ApiObjects response) {
                if (response != null) {
                    Log.e("UPDATE", clazz.getSimpleName());
                    saveETag(clazz, response.getEtag());
                    parseData(clazz, response.getObjects(), true);
                    parseIncluded(response.getIncluded());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("MainActivity", clazz.getSimpleName() + error.getMessage());
                }
            }
        };

        GsonRequest<ApiObjects> getRequest = new GsonRequest<>(url, ApiObjects.class, successListener, errorListener, headers);
        VolleyHelper.getInstance(context).addToRequestQueue(getRequest);
    }

    /**
     * Posts realmObject, serialized by Gson, as the body. On a reply it stores the returned record
     * without deleting others, then passes the record's server id to callback. The callback is not
     * called on an error or an empty reply.
     */
    public static <T extends RealmObject> void save(Context context, final Class<T> clazz, T realmObject, final ApiCallback callback) {
        String url = BuildConfig.BaseUrl + endpointForClass(clazz);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        User user = User.current(context);

        if (user.loggedIn()) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }

        Response.Listener<ApiUserObjects> successListener = new Response.Listener<ApiUserObjects>() {
            @Override
            public void onResponse(ApiUserObjects response) {
                if (response != null) {
                    // shouldDelete is false so that a single posted record does not wipe the rest
                    // of the class.
                    parseData(clazz, Arrays.asList(response.getObject()), false);
                    callback.complete(response.getObject().getId());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    try {
                        Log.e("MainActivity", error.getMessage());
                    } catch (Exception e) {
                        Log.e("Volley Error", e.getLocalizedMessage());
                    }
                }
            }
        };

        GsonRequest<ApiUserObjects> getRequest = new GsonRequest<>(Request.Method.POST, url, ApiUserObjects.class, realmObject, successListener, errorListener, headers);
        VolleyHelper.getInstance(context).addToRequestQueue(getRequest);
    }

    /**
     * Keeps one ETag row per class, keyed by the lowercased simple name, so "MenuSlide" is stored
     * under "menuslide" and each new fetch overwrites the last value. A reply without an ETag
     * header stores null.
     */
    private static <T extends RealmObject> void saveETag(final Class<T> clazz, final String etag) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(new ApiEtag(clazz.getSimpleName().toLowerCase(), etag));
            }
        });
    }

    /**
     * Included records are only upserted, never deleted, and a null list is skipped.
     */
    private static <T extends RealmObject> void parseIncluded(final List<ApiObject> objects) {
        if (objects != null) {

            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (ApiObject object : objects) {

                        RealmObject obj = null;
                        String type = object.getType();

                        switch (type) {
                            case "tier":
                                obj = new Tier(object.getId(), object.getAttributes());
                                break;
                        }
                        // Included types other than the ones handled above are skipped
                        if (obj != null) {
                            realm.copyToRealmOrUpdate(obj);
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors a list of API objects into Realm in one transaction. With shouldDelete, local
     * records of the class whose id is not in the list are removed first; then every object is
     * rebuilt and upserted by primary key.
     */
    private static <T extends RealmObject> void parseData(final Class<T> clazz, final List<ApiObject> objects, final Boolean shouldDelete) {
        Realm realm = Realm.getDefaultInstance();

        final List<String> nonDeleteIds = new ArrayList<>();
        for (ApiObject apiObject : objects) {
            nonDeleteIds.add(apiObject.getId());
        }



        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                if (shouldDelete) {
                    // Starts from all records of the class and narrows them with one not-equal
                    // condition per returned id, so ids "a" and "b" delete every record whose id
                    // is neither. For Message the loop also keeps rows whose kind is "local". With
                    // an empty list no condition is added and every record of the class is
                    // deleted, local messages included.
                    RealmQuery<T> realmQuery = realm.where(clazz).findAll().where();

                    for (String id : nonDeleteIds) {
                        realmQuery = realmQuery.notEqualTo("id", id);

                        if(clazz.equals(Message.class))
                        {
                            realmQuery = realmQuery.notEqualTo("kind", "local");
                        }
                    }

                    realmQuery.findAll().deleteAllFromRealm();
                }

                for (ApiObject apiObject : objects) {
                    //Get the ID
                    String id = apiObject.getId();

                    //create the incoming object
                    ApiMap attributes = apiObject.getAttributes();

                    T obj;
                    try {

                        // Each class needs a public constructor taking (String id, ApiMap
                        // attributes). If it is missing or throws, that object is logged and
                        // skipped, and the rest of the transaction, including the deletion, still
                        // commits.
                        Constructor<T> cons = clazz.getConstructor(String.class, ApiMap.class);
                        obj = cons.newInstance(id, attributes);

                        realm.copyToRealmOrUpdate(obj);
                    } catch (Exception e) {
                        Log.e("Class Error", clazz.getSimpleName(), e);
                    }
                }
            }
        });
    }

    /**
     * Prefixes the mapped name with a base path. Installation gives "users/installation", classes
     * implementing UserApiObject give "classes/user/<name>", and all others give "classes/<name>".
     * The Installation check runs first, so it wins over the interface check.
     */
    private static String endpointForClass(Class clazz) {
        String baseEndpoint = "classes";

        if (clazz.getSimpleName().equals(Installation.class.getSimpleName())) {
            baseEndpoint = "users";
        } else if (UserApiObject.class.isAssignableFrom(clazz)) {
            baseEndpoint = "classes/user";
        }

        return baseEndpoint + "/" + endpointForClass(clazz.getSimpleName());
    }

    /**
     * Returns snake_case for the four listed multi-word names and the lowercased simple name
     * otherwise, so "Event" becomes "event".
     */
    private static String endpointForClass(String simpleName) {

        switch (simpleName) {
            case "MenuSlide":
                return "menu_slide";
            case "MessageChannel":
                return "message_channel";
            case "VendorCategory":
                return "vendor_category";
            case "UserEvent":
                return "user_event";
        }

        return simpleName.toLowerCase();
    }
}
