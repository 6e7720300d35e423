/*
 * Events-list request built on Volley's JsonObjectRequest with no request body. It sends only a
 * User-Agent header, taken from the owning SponsorsFragment at the moment the headers are built.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class SponsorsRequest extends JsonObjectRequest {
	final SponsorsFragment fragment;
	SponsorsRequest(SponsorsFragment fragment,
	                String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.fragment = fragment;
	}

	@Override public Map<String, String> getHeaders() throws AuthFailureError {
		final Map<String, String> headers = new HashMap<>();
		AppController.getInstance().getAppVersion("abc");
		headers.put("User-Agent",fragment.userAgent);
		return headers;
	}
}
