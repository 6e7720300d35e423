/*
 * ApiRequest2 subclass that VisitorListAdapter uses to send a connect request, with the User-Agent
 * from AppController.getUserAgent, built from the app id and installed version name.
 */
package com.adapter;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class ConnectRequest extends ApiRequest2 {
    final VisitorListAdapter adapter;

    ConnectRequest(VisitorListAdapter visitorListAdapter, String url, Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
        adapter = visitorListAdapter;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // The superclass's getHeaders is not called, so User-Agent is the only header this request
        // returns.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", AppController.getInstance().getUserAgent());
        return headers;
    }
}
