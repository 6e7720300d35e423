/*
 * Request that posts the enquiry parameters built by SendClickListener, handing them and the two
 * listeners to ApiRequest2.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class EnquiryRequest extends ApiRequest2 {
    final OrganiserFragment fragment;

    EnquiryRequest(OrganiserFragment organiserFragment, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
        fragment = organiserFragment;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The user agent is read from AppController each time headers are built, and is the only
        // header sent.
        String useragent= AppController.getInstance().getUserAgent();
        headers.put("User-Agent", useragent);
        return headers;
    }
}
