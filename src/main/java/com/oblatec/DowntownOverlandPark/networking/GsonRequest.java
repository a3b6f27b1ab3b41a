/*
 * Volley JSON request that serializes an optional body with Gson, sends the caller's headers, and
 * deserializes the reply into the requested ETaggable class with the reply's ETag attached. Every
 * constructor funnels into the private one, which also turns caching off. A 304, an empty body, or
 * any 2xx on a muted request reaches the success listener as null, so listeners must check for
 * null. Parse failures and HTTP errors reach the error listener, with the message replaced by the
 * raw response body.
 */
package com.oblatec.DowntownOverlandPark.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.oblatec.DowntownOverlandPark.common.interfaces.ETaggable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T extends ETaggable> extends JsonRequest<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private boolean muteRequest = false;

    private GsonRequest(int method, Class<T> clazz, String url, String requestBody, Listener<T> listener, ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, requestBody, listener, errorListener);
        this.clazz = clazz;
        this.headers = headers;

        configureRequest();
    }

    public GsonRequest(int method, String url, Object postObject, Listener<T> listener, ErrorListener errorListener, Map<String, String> headers) {
        this(method, null, url, new Gson().toJson(postObject), listener, errorListener, headers);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Object postObject, Listener<T> listener, ErrorListener errorListener, Map<String, String> headers) {
        this(method, clazz, url, new Gson().toJson(postObject), listener, errorListener, headers);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Object postObject, Listener<T> listener, ErrorListener errorListener) {
        this(method, clazz, url, new Gson().toJson(postObject), listener, errorListener, new HashMap<String, String>());
    }

    public GsonRequest(int method, String url, Class<T> clazz, String postString, Listener<T> listener, ErrorListener errorListener) {
        this(method, clazz, url, postString, listener, errorListener, new HashMap<String, String>());
    }

    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener) {
        this(Method.GET, url, clazz, "", listener, errorListener);
    }

    /**
     * GET with an empty body and the given headers; Api uses this form for its fetches.
     */
    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener, Map<String, String> headers) {
        this(Method.GET, clazz, url, "", listener, errorListener, headers);
    }

    /**
     * muteRequest is assigned after the chained constructor returns; it is read only when the
     * reply is parsed.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Object postObject, Listener<T> listener, ErrorListener errorListener, Map<String, String> headers, boolean muteRequest) {
        this(method, clazz, url, new Gson().toJson(postObject), listener, errorListener, headers);
        this.muteRequest = muteRequest;
    }

    public GsonRequest(int method, String url, Class<T> clazz, Object postObject, Listener<T> listener, ErrorListener errorListener, boolean muteRequest) {
        this(method, clazz, url, new Gson().toJson(postObject), listener, errorListener, new HashMap<String, String>());
        this.muteRequest = muteRequest;
    }

    public GsonRequest(int method, String url, Class<T> clazz, String postString, Listener<T> listener, ErrorListener errorListener, boolean muteRequest) {
        this(method, clazz, url, postString, listener, errorListener, new HashMap<String, String>());
        this.muteRequest = muteRequest;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        // Checked first, so a 304 is a null success even on a muted request; Api treats null as
        // nothing to store.
        if (response.statusCode == 304) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        // A muted request never parses its body: any 2xx status succeeds with null, and other
        // statuses return no response object at all.
        if (muteRequest) {
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            return null;
        }

        // An empty body succeeds with null instead of being handed to Gson.
        if (response.data.length == 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        try {
            // Read before parsing; when the header is absent the value is null, and setEtag
            // replaces the "" default with null.
            String value = response.headers.get("ETag");
            // JSON without a charset in its Content-Type is read as UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, clazz);
            result.setEtag(value);

            return Response.success(
                    result,
                    HttpHeaderParser.parseCacheHeaders(response)
            );

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // A non-empty body that fails to parse, or parses to nothing, goes to the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> myHeaders = new HashMap<>();

        return this.headers != null ? this.headers : myHeaders;
    }

    /**
     * Turns off Volley's response cache, so replies are not stored and each request goes to the
     * network.
     */
    private void configureRequest() {
        setShouldCache(false);
    }
}
