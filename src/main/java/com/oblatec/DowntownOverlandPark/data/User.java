/*
 * Keeps the app user's identity and profile, stores it through Common under fixed keys and
 * registers it with the backend over Volley. current() rebuilds a User from the stored values, and
 * save() writes them back. anonymous() obtains a token for the user, and update() later sends the
 * profile with that token in the Authorization header. Both requests save the user and run the
 * caller's callback only on success.
 */
package com.oblatec.DowntownOverlandPark.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblatec.DowntownOverlandPark.BuildConfig;
import com.oblatec.DowntownOverlandPark.common.interfaces.Callback;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.networking.AuthResponse;
import com.oblatec.DowntownOverlandPark.networking.GsonRequest;
import com.oblatec.DowntownOverlandPark.networking.VolleyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;

@Data
public class User {

    private String anonymousId;
    private String token;
    private String name;
    private String email;
    private String username;
    /**
     * receiveNews and accountCreated are kept as strings, and current() defaults both to "0" when
     * nothing is stored.
     */
    private String receiveNews;
    private String accountCreated;

    /**
     * Writes each field under its own key, and current() reads the same keys, so a key renamed
     * here must be renamed there too.
     */
    public void save(Context context) {
        Common.saveData(context, "USER_ID", anonymousId);
        Common.saveData(context, "USER_TOKEN", token);
        Common.saveData(context, "USER_NAME", name);
        Common.saveData(context, "USER_EMAIL", email);
        Common.saveData(context, "USER_USER_NAME", username);
        Common.saveData(context, "USER_RECEIVE_NEWS", receiveNews);
        Common.saveData(context, "USER_ACCOUNT_CREATED", accountCreated);
    }

    public static User current(Context context) {
        // The default is a new random UUID on every call, so until save() stores an id, each call
        // can give a different anonymous id.
        String anonId = Common.getData(context, "USER_ID", UUID.randomUUID().toString());
        String token = Common.getData(context, "USER_TOKEN", "");
        String name = Common.getData(context, "USER_NAME", "");
        String email = Common.getData(context, "USER_EMAIL", "");
        String username = Common.getData(context, "USER_USER_NAME", "");
        String receiveNews = Common.getData(context, "USER_RECEIVE_NEWS", "0");
        String accountCreated = Common.getData(context, "USER_ACCOUNT_CREATED", "0");

        if (anonId != null) {
            User user = new User();
            user.setAnonymousId(anonId);
            user.setToken(token);
            user.setName(name);
            user.setEmail(email);
            user.setUsername(username);
            user.setReceiveNews(receiveNews);
            user.setAccountCreated(accountCreated);
            return user;
        }

        return null;
    }

    /**
     * Both a null and an empty token count as logged out, and current() yields "" when no token
     * has been stored.
     */
    public Boolean loggedIn() {
        return token != null && !token.isEmpty();
    }

    /**
     * POSTs this user to users/anonymous; success adopts the returned token, persists the whole
     * user and then runs the callback.
     */
    public void anonymous(final Context context, final Callback callback) {
        // Headers for request
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");

        GsonRequest<AuthResponse> req = new GsonRequest<AuthResponse>(
                Request.Method.POST,
                BuildConfig.BaseUrl + "users/anonymous",
                AuthResponse.class,
                this,
                new Response.Listener<AuthResponse>() {
                    @Override
                    public void onResponse(AuthResponse response) {
                        // The token is set before save() so that it is persisted, and before the
                        // callback so that loggedIn() already reports true there when the token is
                        // non-empty.
                        setToken(response.getToken());
                        save(context);
                        callback.callback();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the error is only logged, the token stays unchanged and the
                        // callback is not invoked.
                        Log.e("SAVE", "error");
                    }
                },
                headers
        );
        // Access the RequestQueue through your singleton class.
        VolleyHelper.getInstance(context).addToRequestQueue(req);
    }

    /**
     * POSTs this user's profile to users/register, authenticated by the token stored from
     * anonymous().
     */
    public void update(final Context context, final Callback callback) {
        // Headers for request
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/x.p3.v1+json");
        headers.put("Content-Type", "application/json");
        // With no token this header carries only the "Bearer " prefix.
        headers.put("Authorization", "Bearer " + getToken());

        GsonRequest<AuthResponse> req = new GsonRequest<AuthResponse>(
                Request.Method.POST,
                BuildConfig.BaseUrl + "users/register",
                AuthResponse.class,
                this,
                new Response.Listener<AuthResponse>() {
                    @Override
                    public void onResponse(AuthResponse response) {
                        // The response body is not read, and the local fields as sent are what
                        // gets saved.
                        save(context);
                        callback.callback();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error shows this same message, and the callback is not run.
                        Toast.makeText(context, "Email address already used. Try another.", Toast.LENGTH_SHORT).show();
                    }
                },
                headers
        );
        // Access the RequestQueue through your singleton class.
        VolleyHelper.getInstance(context).addToRequestQueue(req);
    }
}
