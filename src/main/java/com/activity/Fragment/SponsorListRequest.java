/*
 * Volley request for the sponsor list; the only header it sends is User-Agent, taken from
 * SponsorListFragment.userAgent, which onCreateView sets before loadSponsors creates this request.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

final class SponsorListRequest extends ApiRequest {
    final SponsorListFragment fragment;

    SponsorListRequest(SponsorListFragment sponsorListFragment, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(url, 0L, responseListener, errorListener);

        fragment = sponsorListFragment;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        AppController.getInstance().getAppVersion("abc");
        headers.put("User-Agent", fragment.userAgent);

        return headers;
    }
}
