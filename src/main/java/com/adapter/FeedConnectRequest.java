/*
 * Feed connect request that passes the URL, POST parameters and listeners to ApiRequest2. It sends
 * a User-Agent built from the app version given at construction rather than one read from
 * AppController.
 */
package com.adapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class FeedConnectRequest extends ApiRequest2 {
    final FeedAdapter feedAdapter;
    final String appVersion;

    FeedConnectRequest(FeedAdapter feedAdapter, String url, Map<String,String> params, Response.Listener responseListener,
                       Response.ErrorListener errorListener, String version) {
        super(url, params, responseListener, errorListener);
        this.feedAdapter = feedAdapter;
        appVersion = version;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // With a version value v the header reads EventApp(android,v).
        headers.put("User-Agent", "EventApp(android,"+appVersion+")");
        return headers;
    }
}
