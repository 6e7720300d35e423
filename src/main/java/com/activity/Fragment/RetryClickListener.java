/*
 * Click listener for the Retry action of the no-internet Snackbar. It calls retryLoad, which
 * reloads only while a network is available.
 */
package com.activity.Fragment;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final EventDetailFragment fragment;

    RetryClickListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.retryLoad();
    }
}
