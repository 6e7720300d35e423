/*
 * Attend request that EventDetailFragment builds with the attend URL, the form params and the two
 * attend listeners, all passed on to ApiRequest2. Its getHeaders builds a new map on each call
 * holding only AppController's User-Agent.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class AttendRequest extends ApiRequest2 {
    final EventDetailFragment fragment;

    AttendRequest(EventDetailFragment fragment, String url, Map<String, String> params, Response.Listener attendSuccessListener, Response.ErrorListener attendErrorListener) {
        super(url,params, attendSuccessListener, attendErrorListener);
        this.fragment = fragment;
    }

    @Override
    public  Map<String,String> getHeaders() throws AuthFailureError
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AppController.getInstance().getUserAgent());
        return headers;
    }
}
