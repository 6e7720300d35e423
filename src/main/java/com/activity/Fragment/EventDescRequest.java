/*
 * GET request for the event description. EventDetailFragment passes the about-info URL with
 * EventDetailListener and EventDetailErrorListener, and the 0L argument goes to ApiRequest
 * unchanged. Its headers are a new map holding only AppController's User-Agent.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

final class EventDescRequest extends ApiRequest {
    final EventDetailFragment fragment;

    EventDescRequest(EventDetailFragment fragment, String url,Response.Listener listener,Response.ErrorListener errorListener) {
        super(url,0L, listener, errorListener);
        this.fragment = fragment;

    }

    @Override
    public  Map<String,String> getHeaders() throws AuthFailureError{
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AppController.getInstance().getUserAgent());
        return headers;

    }
}
