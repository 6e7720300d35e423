package com.activity.Fragment;

import android.view.View;

/**
 * The click handler does nothing, so pressing this retry action has no effect.
 */
final class RetryListener implements View.OnClickListener {
    final VisitorsFragment fragment;

    RetryListener(VisitorsFragment visitorsFragment) {
        this.fragment = visitorsFragment;
    }

    @Override
    public void onClick(View view) {
    }
}
