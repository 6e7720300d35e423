/*
 * Connection request built on ApiRequest2. The URL, form map and listeners go straight to the
 * superclass, and the headers are replaced with a User-Agent taken from AppController.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class FormRequest extends ApiRequest2 {
	final AllExhibitorsFragment.ConnectionAdapter adapter;
	FormRequest(AllExhibitorsFragment.ConnectionAdapter connectionAdapter,String url, Map map,
	            Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
		super(url, map, responseListener, errorListener);
		this.adapter=connectionAdapter;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map on each call means this request sends only the User-Agent header defined
		// here.
		final Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", AppController.getInstance().getUserAgent());
		return headers;
	}
}
