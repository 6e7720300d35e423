/*
 * Error callback for the attend request that EventDetailFragment sends. It only dismisses the
 * progress dialog it shares with AttendSuccessListener, so a failed attend leaves the screen as it
 * was.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AttendErrorListener implements Response.ErrorListener {
    final EventDetailFragment fragment;
    final ProgressDialog pDialog;

    AttendErrorListener(EventDetailFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        pDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pDialog.dismiss();

    }
}
