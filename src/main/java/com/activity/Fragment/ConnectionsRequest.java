/*
 * Volley request for one page of connections. Its only header is the User-Agent, read from the
 * fragment's userAgent field each time Volley asks for headers.
 */
package com.activity.Fragment;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

final class ConnectionsRequest extends ApiRequest {
    final ConnectionListFragment fragment;

    ConnectionsRequest(ConnectionListFragment fragment, String connectionsUrl, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(connectionsUrl, 60000L, responseListener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call and super.getHeaders is not used, so no header from
        // ApiRequest is sent along with this one.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", fragment.userAgent);
        return headers;
    }
}
