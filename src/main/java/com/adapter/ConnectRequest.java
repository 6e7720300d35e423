package com.adapter;

import com.activity.AppController;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class ConnectRequest extends ApiRequest2 {
    final VisitorListAdapter adapter;

    ConnectRequest(VisitorListAdapter visitorListAdapter, String url, Map<String, String> params, com.android.volley.n.b_2 objectListener, com.android.volley.n.a_2 listener) {
        super(url, params, objectListener, listener);
        adapter = visitorListAdapter;
    }

    @Override
    public final Map<String, String> a() throws com.android.volley.a_2 {
        Map<String, String> params = new HashMap<>();
        String ua = AppController.getInstance().getUserAgent("abc");
        params.put("User-Agent",ua);
        return params;
    }
}
