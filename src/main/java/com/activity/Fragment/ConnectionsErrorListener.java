package com.activity.Fragment;

import android.support.design.widget.Snackbar;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

final class ConnectionsErrorListener implements Response.ErrorListener {
    final ConnectionListFragment fragment;

    ConnectionsErrorListener(ConnectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(error instanceof NetworkError) {
            // With no rows loaded yet the empty state is shown; otherwise a snackbar is shown over
            // the existing rows.
            if (fragment.adapter.getCount() == 0) {
                fragment.getActivity().runOnUiThread(new EmptyStateUpdater(fragment));

            } else {
                Snackbar snackbar =
                        Snackbar.make(fragment.coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        }
        if (error instanceof TimeoutError) {
            // Steps back the page that the scroll handler advanced, so the retry requests the same
            // page again. Each such error triggers another request straight away.
            if(fragment.isLastItemVisible)
                fragment.page = fragment.page - 1;
            fragment.loadConnections();
        }
    }
}
