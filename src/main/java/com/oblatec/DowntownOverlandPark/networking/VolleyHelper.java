/*
 * getInstance keeps a single queue bound to the application context, created on the first call.
 * Passing an activity still resolves to its application context, so the queue outlives any one
 * screen. A different application context object replaces the instance with a new queue.
 */
package com.oblatec.DowntownOverlandPark.networking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one RequestQueue.
 */
public class VolleyHelper {
    private static VolleyHelper instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * synchronized so that two threads can't both see null and build two queues.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new VolleyHelper(applicationContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
