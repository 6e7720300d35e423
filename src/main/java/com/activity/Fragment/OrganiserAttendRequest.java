/*
 * Request that sends the attend parameters built for the stall booking choice in
 * OrganiserFragment, handing them and the listeners to ApiRequest2.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class OrganiserAttendRequest extends ApiRequest2 {
    final OrganiserFragment fragment;

    OrganiserAttendRequest(OrganiserFragment organiserFragment, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
        fragment = organiserFragment;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // Only the User-Agent header is sent, read fresh from AppController whenever Volley asks
        // for headers.
        String useragent = AppController.getInstance().getUserAgent();
        headers.put("User-Agent", useragent);
        return headers;
    }
}
