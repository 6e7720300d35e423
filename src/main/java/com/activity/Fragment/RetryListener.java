/*
 * Snackbar Retry action that, when clicked, reruns the fragment's full pull-to-refresh path
 * through onRefresh.
 */
package com.activity.Fragment;

import android.view.View;

/**
 * Retries the pull-to-refresh load.
 */
final class RetryListener implements View.OnClickListener {
    final VisitorsFragment fragment;

    RetryListener(VisitorsFragment visitorsFragment) {
        this.fragment = visitorsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onRefresh();
    }
}
