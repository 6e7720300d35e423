/*
 * Volley error listener for the exhibitor connect request. On any request failure it dismisses the
 * progress dialog that the adapter showed before queuing the request.
 */
package com.adapter;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ExhibitorConnectError implements Response.ErrorListener {
    final ExhibitorAdapter adapter;
    final ProgressDialog dialog;

    ExhibitorConnectError(ExhibitorAdapter adapter, ProgressDialog progressDialog) {
        this.adapter = adapter;
        dialog = progressDialog;
    }

    @Override
    final public void onErrorResponse(VolleyError error) {
        dialog.dismiss();
    }
}
