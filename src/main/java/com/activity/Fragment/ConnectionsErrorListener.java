package com.activity.Fragment;

import android.support.design.widget.Snackbar;

final class ConnectionsErrorListener implements com.android.volley.n.a_2 {
    final ConnectionListFragment fragment;

    ConnectionsErrorListener(ConnectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.android.volley.s error) {
        if(error instanceof com.android.volley.h) {
            // A count of 1 means only the footer row is in the list, so the empty state is shown;
            // otherwise a snackbar is shown over the existing rows.
            if (fragment.listView.getCount() == 1) {
                fragment.getActivity().runOnUiThread(new EmptyStateUpdater(fragment));

            } else {
                Snackbar snackbar =
                        Snackbar.a(fragment.coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_INDEFINITE);
                snackbar.b();
            }
        }
        if (error instanceof com.android.volley.r) {
            // Steps back the page that the scroll handler advanced, so the retry requests the same
            // page again. Each such error triggers another request straight away.
            if(fragment.isLastItemVisible)
                fragment.page = fragment.page - 1;
            fragment.loadConnections();
        }
    }
}
