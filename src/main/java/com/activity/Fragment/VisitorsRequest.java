package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * @see ApiRequest
 */
final class VisitorsRequest extends ApiRequest {
    final VisitorsFragment fragment;
    VisitorsRequest(VisitorsFragment visitorsFragment, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // 300000 ms, five minutes, is handed to ApiRequest with the URL and listeners.
        super(url,300000L,listener,errorListener);
        this.fragment=visitorsFragment;
    }
    /**
     * Method to set Header Parameters for Json Request
     * Set User-Agent with value of {@link VisitorsFragment}.userAgent
     *
     * @return headers
     * @throws AuthFailureError Volley Auth failure error
     */
    @Override
    public final Map<String, String> getHeaders()
            throws AuthFailureError {
        // Only the User-Agent header is sent, using the value read once when the fragment view was
        // created.
        Map<String, String> headers = new HashMap<>();
        AppController.getInstance()
                .getAppVersion("abc");
        headers.put("User-Agent", fragment.userAgent);
        return headers;
    }
}
