/*
 * Volley error callback for speaker requests: for any error it clears the at-end flag and hides
 * the loading bar, but it shows something only for the offline message.
 */
package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixreVex.BaseActivity;

/**
 * Callback for handling errors in the network call
 */
final class SpeakersErrorListener implements Response.ErrorListener {
    final SpeakersFragment fragment;

    SpeakersErrorListener(SpeakersFragment speakersFragment) {
        fragment = speakersFragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.atListEnd = false;

        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
            fragment.loadingBar.setVisibility(View.GONE);
        }

        String errorMessage = BaseActivity.errorMessage(volleyError);

        if (errorMessage.equals("No Internet connection.")) {
            // A count of 1 means the list holds just one footer row, such as the loading footer,
            // so no speakers are on screen and the full problem view replaces the list.
            if (fragment.listView.getCount() == 1) {
                fragment.showProblemView();
            } else {
                Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
            }
        }
    }
}
