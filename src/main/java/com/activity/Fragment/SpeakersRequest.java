/*
 * Volley request for one page of speakers, built by SpeakersFragment.loadSpeakers; its only header
 * is User-Agent, read from the fragment's userAgent field, which onCreateView fills before the
 * first request.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

final class SpeakersRequest extends ApiRequest {
    final SpeakersFragment fragment;

    SpeakersRequest(SpeakersFragment speakersFragment, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, 0L, listener, errorListener);

        fragment = speakersFragment;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        AppController.getInstance().getAppVersion("abc");
        headers.put("User-Agent", fragment.userAgent);

        return headers;
    }
}
