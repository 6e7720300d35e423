/*
 * Volley error listener for the feed connect request. On any request failure it dismisses the
 * progress dialog shown before the request was queued, without showing a message.
 */
package com.adapter;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FeedConnectError implements Response.ErrorListener {
    final FeedAdapter feedAdapter;
    final ProgressDialog dialog;

    FeedConnectError(FeedAdapter feedAdapter, ProgressDialog progressDialog) {
        this.feedAdapter = feedAdapter;
        dialog = progressDialog;
    }

    @Override
    final public void onErrorResponse(VolleyError error) {
        dialog.dismiss();
    }
}
