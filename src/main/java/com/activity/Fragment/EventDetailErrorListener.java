/*
 * Error callback for the description request. It acts only when BaseActivity.errorMessage gives
 * exactly the network-settings text and the fragment's eventSummary is null. It then hides the
 * loading layout. If neither the detail layout nor the connection-problem view is visible, it also
 * shows the problem view and builds a no-internet Snackbar whose Retry action runs
 * RetryClickListener.
 */
package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixreVex.BaseActivity;

final class EventDetailErrorListener implements Response.ErrorListener {
    final EventDetailFragment fragment;

    EventDetailErrorListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (BaseActivity.errorMessage(error).equals("Please check your network setting!! ")&&
                (fragment.eventSummary == null)){

            if (fragment.loadingLayout.getVisibility() == View.VISIBLE)
                fragment.loadingLayout.setVisibility(View.GONE);

            if(fragment.detailLayout.getVisibility() == View.GONE && fragment.connectionProblemView.getVisibility() == View.GONE){
                fragment.connectionProblemView.setVisibility(View.VISIBLE);

                Snackbar.make(fragment.coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry",new RetryClickListener(fragment));

            }
        }

    }
}
