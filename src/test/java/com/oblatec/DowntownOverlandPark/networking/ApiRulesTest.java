/*
 * Tests networking under Robolectric in three parts. First, Api.all refreshes against the test
 * backend, whose rows the test edits through backend.rows, while idleUntil waits until the Realm
 * store shows the result. Second, GsonRequest.parseNetworkResponse is fed hand-built responses.
 * Third, models are built from Gson-parsed attributes. The refresh steps depend on their order,
 * since each one starts from the store the previous step left.
 */
package com.oblatec.DowntownOverlandPark.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.oblatec.DowntownOverlandPark.AppTest;
import com.oblatec.DowntownOverlandPark.data.Event;
import com.oblatec.DowntownOverlandPark.data.Help;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.data.UserEvent;
import com.oblatec.DowntownOverlandPark.data.Vendor;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest extends AppTest {

    @Test
    public void refreshDropsRowsNoLongerServedAndKeepsTheRest() throws Exception {
        startApp();
        // Assumes two help rows are served, so after dropping the first, the refresh must delete
        // its local copy and keep only the second.
        backend.rows("help").remove(0);
        Api.all(RuntimeEnvironment.getApplication(), Help.class, "");
        // Waits on the stored count itself rather than reading the store as soon as Api.all
        // returns.
        idleUntil(() -> Realm.getDefaultInstance().where(Help.class).findAll().size() == 1);
        assertEquals("4e1900000000000000000002", Realm.getDefaultInstance().where(Help.class).findFirst().getId());

        backend.rows("help").clear();
        Api.all(RuntimeEnvironment.getApplication(), Help.class, "");
        idleUntil(() -> Realm.getDefaultInstance().where(Help.class).findAll().isEmpty());
        // Refreshing help with no rows served leaves other types alone, so both vendors are still
        // stored.
        assertEquals(2, Realm.getDefaultInstance().where(Vendor.class).findAll().size());

        // Messages of kind "local" are the app's own and outlive a refresh.
        Message local = new Message();
        local.setId("local1");
        local.setKind("local");
        // The stored ETag row for messages is removed in the same transaction, so its
        // reappearance, awaited below, signals that the message refresh has finished.
        Realm.getDefaultInstance().executeTransaction(r -> {
            r.copyToRealmOrUpdate(local);
            r.where(ApiEtag.class).equalTo("id", "message").findAll().deleteAllFromRealm();
        });
        Api.all(RuntimeEnvironment.getApplication(), Message.class, "");
        idleUntil(() -> Realm.getDefaultInstance().where(ApiEtag.class).equalTo("id", "message").findFirst() != null);
        assertNotNull(Realm.getDefaultInstance().where(Message.class).equalTo("id", "local1").findFirst());
    }

    /**
     * Runs the request's parse step directly on a made-up response that carries an ETag header;
     * the request is never queued, so the URL is never contacted.
     */
    private static Response<ApiObjects> parse(int status, String body) {
        GsonRequest<ApiObjects> request = new GsonRequest<>("http://127.0.0.1/", ApiObjects.class, null, null);
        return request.parseNetworkResponse(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("ETag", "\"7\""), false));
    }

    @Test
    public void answersWithoutBodiesSucceedWithNothingToUpdateAndUnreadableOnesFail() {
        // The response has no Content-Type header, so reading back é intact shows that the body is
        // decoded as UTF-8 and not with Volley's ISO-8859-1 default.
        Response<ApiObjects> read = parse(200, "{\"data\":[{\"id\":\"a\",\"type\":\"help\",\"attributes\":{\"question\":\"Caf\u00e9?\"}}]}");
        assertEquals("\"7\"", read.result.getEtag());
        assertEquals("a", read.result.getObjects().get(0).getId());
        assertEquals("Caf\u00e9?", read.result.getObjects().get(0).getAttributes().get("question"));

        // A 304 and a 204 with empty bodies must both give a successful response with a null
        // result, meaning there is nothing to update.
        for (Response<ApiObjects> nothing : new Response[]{parse(304, ""), parse(204, "")}) {
            assertNotNull(nothing);
            assertNull(nothing.error);
            assertNull(nothing.result);
        }
        // A body that isn't JSON must come back as an error response, not as a thrown exception.
        assertNotNull(parse(200, "<html>oops").error);
    }

    @Test
    public void modelsReadGsonAttributesWithTheirDefaults() {
        // A null photoUrl and a missing venue become empty strings; startAt in seconds becomes
        // 1800000000 × 1000 = 1800000000000 ms; a missing endAt gives 0 ms; the string TRUE for
        // allDay reads as true.
        ApiObject object = new Gson().fromJson("{\"id\":\"e1\",\"attributes\":{\"name\":\"Walk\",\"photoUrl\":null,"
                + "\"startAt\":1800000000,\"allDay\":\"TRUE\",\"createdAt\":1,\"updatedAt\":2}}", ApiObject.class);
        Event event = new Event(object.getId(), object.getAttributes());
        assertEquals("Walk", event.getName());
        assertEquals("", event.getPhotoUrl());
        assertEquals("", event.getVenue());
        assertEquals(1800000000000L, event.getStartAt().getMillis());
        assertEquals(0L, event.getEndAt().getMillis());
        assertEquals(Boolean.TRUE, event.getIsAllDay());

        // An empty-string lat falls back to 0.0, while a numeric lon is kept as it is.
        object = new Gson().fromJson("{\"id\":\"v1\",\"attributes\":{\"lat\":\"\",\"lon\":-94.5,\"createdAt\":1,\"updatedAt\":2}}", ApiObject.class);
        Vendor vendor = new Vendor(object.getId(), object.getAttributes());
        assertEquals(0.0, vendor.getLat(), 0);
        assertEquals(-94.5, vendor.getLon(), 0);

        // A user event with no wishlist attribute defaults to not wishlisted.
        object = new Gson().fromJson("{\"id\":\"u1\",\"attributes\":{\"eventId\":\"e1\",\"createdAt\":1,\"updatedAt\":2}}", ApiObject.class);
        assertFalse(new UserEvent(object.getId(), object.getAttributes()).isWishlist());
    }
}
