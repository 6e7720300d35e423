/*
 * Volley request that rejects a pending connection, sent through ApiRequest2 with the caller's
 * URL, parameters and listeners.
 */
package com.adapter;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

final class RejectRequest extends ApiRequest2
{
	final RequestListAdapter adapter;

	RejectRequest(RequestListAdapter adapter, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener)
	{
		super(url, params, listener, errorListener);
		
		this.adapter = adapter;
	}

	/**
	 * Builds a new map on each call without calling super.getHeaders, so User-Agent from
	 * AppController is the only header this method supplies.
	 */
	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", AppController.getInstance().getUserAgent());
		return headers;
	}
}
