/*
 * Reacts to a failed contact list request from OrganiserFragment.loadOrganiser by changing the
 * fragment's shared views. The offline case is told apart only by comparing the text from
 * BaseActivity.errorMessage with a fixed string.
 */
package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixreVex.BaseActivity;

/**
 * Handles failures of the contact list request; the no-connection message gets the retry view or a
 * snackbar, every other error stops the progress bar and shows its message in a snackbar.
 */
final class ContactsErrorListener implements Response.ErrorListener {
    final OrganiserFragment fragment;

    ContactsErrorListener(OrganiserFragment organiserFragment) {
        fragment = organiserFragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String errorMessage = BaseActivity.errorMessage(error);
        if (errorMessage.equals("No Internet connection.")) {

            // With no contacts loaded there is nothing worth keeping on screen, so the details
            // give way to the problem view, whose click retries loadOrganiser.
            if (fragment.contacts.size() == 0) {
                if (fragment.detailLayout.getVisibility() == View.VISIBLE) {
                    fragment.detailLayout.setVisibility(View.GONE);
                }
                if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                    fragment.progressBar.setVisibility(View.GONE);
                }
                if (fragment.problemView.getVisibility() == View.GONE) {
                    fragment.problemView.setVisibility(View.VISIBLE);
                }
            } else {
                // Contacts already shown stay visible; the indefinite snackbar stays up until it
                // is dismissed or replaced.
                Snackbar.make(fragment.coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            fragment.progressBar.setVisibility(View.GONE);
            Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
        }
    }
}
