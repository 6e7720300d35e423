/*
 * ApiRequest2 subclass used for the profile refresh: it passes the URL, form map and callbacks
 * through unchanged and adds one header read from the fragment.
 */
package com.activity.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class UpdateHeaderRequest extends ApiRequest2 {
    final EditProfileFragment fragment;

    UpdateHeaderRequest(EditProfileFragment editProfileFragment, String url, Map map, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(url, map, responseListener, errorListener);
        this.fragment=editProfileFragment;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap();

        // The map holds only User-Agent, read from the fragment when Volley asks for the headers
        // rather than when the request is built.
        params.put("User-Agent", fragment.userAgent);

        return params;
    }

}
