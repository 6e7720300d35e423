/*
 * Error callback for the sponsor request: it stops the progress bar and refresh spinner first,
 * whatever the error, and then picks what to show from the message text.
 */
package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixreVex.BaseActivity;

final class SponsorListErrorListener implements Response.ErrorListener {
    final SponsorListFragment fragment;

    SponsorListErrorListener(SponsorListFragment sponsorListFragment) {
        fragment = sponsorListFragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (fragment.progressBar.getVisibility() == View.VISIBLE) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.refreshLayout.isRefreshing()) {
            fragment.refreshLayout.setRefreshing(false);
        }

        String errorMessage = BaseActivity.errorMessage(volleyError);

        // The offline error gets the problem view or a Snackbar; all other errors a Snackbar.
        if (errorMessage.equals("No Internet connection.")) {
            // With no sponsors loaded, the list gives way to the problem view, whose click calls
            // retry; when sponsors are present the old rows stay and only a Snackbar appears.
            if (fragment.sponsors.size() == 0) {
                if (fragment.recyclerView.getVisibility() == View.VISIBLE) {
                    fragment.recyclerView.setVisibility(View.GONE);
                }
                if (fragment.problemView.getVisibility() == View.GONE) {
                    fragment.problemView.setVisibility(View.VISIBLE);
                }
            } else {
                Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
        }
    }
}
