/*
 * On a failed enquiry this dismisses the progress dialog that SendClickListener opened; Volley
 * calls either this or EnquiryResponseListener, and both close that same dialog.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class EnquiryErrorListener implements Response.ErrorListener {
    final OrganiserFragment fragment;
    final ProgressDialog progressDialog;

    EnquiryErrorListener(OrganiserFragment organiserFragment, ProgressDialog progressDialog) {
        fragment = organiserFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();

    }
}
