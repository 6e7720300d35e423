/*
 * Volley error callback for a connection request: whatever the failure, it only dismisses the
 * progress dialog it was given, and leaves the exhibitor and the adapter as they were.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ConnectionErrorListener implements Response.ErrorListener {
	final AllExhibitorsFragment.ConnectionAdapter adapter;
	final ProgressDialog dialog;
	ConnectionErrorListener(AllExhibitorsFragment.ConnectionAdapter connectionAdapter, ProgressDialog dialog) {
		this.adapter = connectionAdapter;
		this.dialog = dialog;
	}

	@Override public void onErrorResponse(@SuppressWarnings("NullableProblems") final VolleyError error) {
		dialog.dismiss();
	}
}
