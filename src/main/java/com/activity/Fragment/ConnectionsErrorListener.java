package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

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
        fragment.refreshLayout.setRefreshing(false);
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
            // AppController's retry policy has already asked once more, so the user is offered a
            // retry; the page is kept, so the retry requests the page that timed out.
            fragment.loadingBar.setVisibility(View.GONE);
            Snackbar.make(fragment.coordinatorLayout, "Connection time out.Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.reloadConnections();
                }
            }).show();
        }
    }
}
