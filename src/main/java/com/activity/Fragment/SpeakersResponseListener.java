/*
 * Success callback for speaker requests: it decodes the raw bytes with the charset named in the
 * response headers, parses them with Gson into LinkedInProfile objects and stores that list on the
 * fragment, then posts SpeakersUpdateTask to the UI thread to turn it into rows.
 */
package com.activity.Fragment;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.model.LinkedInProfile;

/**
 * Callback for handling network response
 */
final class SpeakersResponseListener implements Response.Listener {
    final SpeakersFragment fragment;

    SpeakersResponseListener(SpeakersFragment speakersFragment) {
        fragment = speakersFragment;
    }

    @Override
    public void onResponse(Object response) {
        NetworkResponse resp = (NetworkResponse) response;

        try {
            fragment.responseBody = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));

            List speakers = Arrays.asList(fragment.gson.fromJson(fragment.responseBody, LinkedInProfile[].class));

            fragment.speakers = speakers;

            if (speakers != null) {
                fragment.atListEnd = true;
            }

            // A detached fragment has no activity, so the parsed list is stored but never shown.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new SpeakersUpdateTask(fragment));
            }

            fragment.isLoading = false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
