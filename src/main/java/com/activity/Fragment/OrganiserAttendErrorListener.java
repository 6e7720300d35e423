/*
 * On a failed attend request this dismisses the progress dialog opened by the fragment's stall
 * booking choice; Volley calls either this or AttendResponseListener, and both close that same
 * dialog.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class OrganiserAttendErrorListener implements Response.ErrorListener {
    final OrganiserFragment fragment;
    final ProgressDialog progressDialog;

    OrganiserAttendErrorListener(OrganiserFragment organiserFragment, ProgressDialog progressDialog) {
        fragment = organiserFragment;

        this.progressDialog = progressDialog;

    }


    @Override
    public final void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();

    }
}
