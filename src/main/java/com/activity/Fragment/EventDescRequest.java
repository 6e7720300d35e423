package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET request for the description with a User-Agent header. It passes 0L to ApiRequest, the same
 * as the detail request.
 */
final class EventDescRequest extends ApiRequest {
    final EventDetailFragment fragment;

    EventDescRequest(EventDetailFragment eventdetailfragment, String s,Response.Listener listener,Response.ErrorListener erroListner) {
        super(s,0L, listener, erroListner);
        fragment = eventdetailfragment;

    }

    @Override
    public  Map<String,String> getHeaders() throws AuthFailureError{
        final String s = "User-Agent";
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put(s, AppController.getInstance().getUserAgent());
        return hashmap;

    }
}
