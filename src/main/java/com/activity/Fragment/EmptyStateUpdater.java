package com.activity.Fragment;

import android.view.View;

/**
 * Hides the loading bar and shows the problem view when the list has no entries.
 */
final class EmptyStateUpdater implements Runnable {
    final ConnectionListFragment fragment;

    EmptyStateUpdater(ConnectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
            fragment.loadingBar.setVisibility(View.GONE);
        }
        // Shows the problem view only when the adapter has no rows, so a failure on a later page
        // keeps the existing list.
        if (fragment.adapter.getCount() == 0 && fragment.emptyView.getVisibility() == View.GONE) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
