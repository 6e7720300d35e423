/*
 * Volley error callback for a connect request sent from VisitorListAdapter; on any network or
 * server failure it dismisses the progress dialog shown before sending.
 */
package com.adapter;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ConnectErrorListener implements Response.ErrorListener {
    final VisitorListAdapter adapter;
    final ProgressDialog dialog;

    ConnectErrorListener(VisitorListAdapter visitorListAdapter, ProgressDialog progressDialog) {
        adapter = visitorListAdapter;
        dialog =progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        dialog.dismiss();
    }
}
