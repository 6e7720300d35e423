/*
 * Connect request queued by ExhibitorAdapter's connect tap. It passes the URL, POST parameters and
 * listeners to ApiRequest2 and sends a User-Agent taken from AppController.
 */
package com.adapter;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect request for ExhibitorAdapter; getHeaders supplies the extra header map.
 */
final class ExhibitorConnectRequest extends ApiRequest2 {
    final ExhibitorAdapter adapter;

    ExhibitorConnectRequest(ExhibitorAdapter adapter, String url, Map params, Response.Listener responseListener,
                            Response.ErrorListener errorListener) {
        super(url, params, responseListener, errorListener);
        this.adapter = adapter;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call and holds only User-Agent, so this override adds no
        // other header of its own.
        Map headers = new HashMap();
        headers.put("User-Agent", AppController.getInstance().getUserAgent());
        return headers;
    }
}
