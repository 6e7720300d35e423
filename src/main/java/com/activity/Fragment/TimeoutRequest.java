/*
 * Exhibitor-list request built on ApiRequest. It passes the URL, the value 60000L and the
 * listeners to the superclass. Its only header is a User-Agent read from the fragment when the
 * headers are built.
 */
package com.activity.Fragment;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.network.ApiRequest;

final class TimeoutRequest extends ApiRequest {
	final AllExhibitorsFragment fragment;
	TimeoutRequest(AllExhibitorsFragment fragment, String url, Response.Listener<NetworkResponse> responseListener,
	               Response.ErrorListener errorListener) {
		super(url, 60000L, responseListener, errorListener);
		this.fragment = fragment;
	}

	@Override public Map<String, String> getHeaders() throws AuthFailureError {
		final Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent",fragment.userAgent);
		return headers;
	}
}
