/*
 * Request for the organiser contact list, built by OrganiserFragment.loadOrganiser with the user
 * agent it read from AppController.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

final class ContactsRequest extends ApiRequest {
    final OrganiserFragment fragment;
    final String userAgent;


    ContactsRequest(OrganiserFragment organiserFragment, String url, Response.Listener listener, Response.ErrorListener errorListener, String useragent) {
        super(url, 0L, listener, errorListener);
        fragment = organiserFragment;
        userAgent = useragent;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call, holding only the User-Agent value that was fixed when the
        // request was built.
        Map<String, String> headers = new HashMap<>();
        AppController.getInstance().getAppVersion("abc");
        headers.put("User-Agent", userAgent);
        return headers;
    }
}
