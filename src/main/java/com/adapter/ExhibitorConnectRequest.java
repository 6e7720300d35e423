package com.adapter;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect request for ExhibitorAdapter; getHeaders supplies the extra header map.
 */
final class ExhibitorConnectRequest extends ApiRequest2 {
    final ExhibitorAdapter adapter;

    ExhibitorConnectRequest(ExhibitorAdapter adapter1, String str, Map map, Response.Listener responseListener,
                            Response.ErrorListener errorListener) {
        super(str, map, responseListener, errorListener);
        adapter = adapter1;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Only User-Agent is sent, taken from AppController.
        Map hashMap = new HashMap();
        hashMap.put("User-Agent", AppController.getInstance().getUserAgent());
        return hashMap;
    }
}
