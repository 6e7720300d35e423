package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

/**
 * Attend POST request; it sends the same User-Agent header as the detail requests.
 */
final class AttendRequest extends ApiRequest2 {
    final EventDetailFragment fragment;

    AttendRequest(EventDetailFragment eventdetailfragment, String s, Map<String, String> params, Response.Listener attendSuccessListener, Response.ErrorListener attendErrorListener) {
        super(s,params, attendSuccessListener, attendErrorListener);
        fragment = eventdetailfragment;
    }

    @Override
    public  Map<String,String> getHeaders() throws AuthFailureError
    {
        final String s = "User-Agent";
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put(s, AppController.getInstance().getUserAgent());
        return hashmap;
    }
}
