/*
 * Volley error callback for a reject request: it only closes the progress dialog, so the request
 * stays in the list and no message is shown.
 */
package com.adapter;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RejectErrorListener implements Response.ErrorListener
{
	final RequestListAdapter adapter;
	final ProgressDialog dialog;

	RejectErrorListener(RequestListAdapter adapter, ProgressDialog dialog)
	{
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public final void onErrorResponse(VolleyError error)
	{
		dialog.dismiss();
	}
}
