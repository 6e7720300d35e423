/*
 * Volley GET request for the designation suggestion array, built each time the designation field
 * gains focus; replies go to DesignationListener and failures to DesignationErrorListener.
 */
package com.activity.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

final class DesignationRequest extends JsonArrayRequest {

    final EditProfileFragment fragment;

    DesignationRequest(EditProfileFragment editProfileFragment, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.fragment = editProfileFragment;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap();


        // The map holds only User-Agent, read from the fragment when Volley asks for the headers.
        params.put("User-Agent", fragment.userAgent);

        return params;
    }

}
