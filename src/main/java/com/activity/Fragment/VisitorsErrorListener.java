/*
 * Handles a failed visitors request. It hides the fragment's loading bar if it is shown and
 * reports the failure in a snackbar that stays until dismissed. The snackbar text comes from
 * BaseActivity.errorMessage applied to the Volley error.
 */
package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixreVex.BaseActivity;

        final class VisitorsErrorListener implements Response.ErrorListener {
                final VisitorsFragment fragment;
            VisitorsErrorListener(VisitorsFragment visitorsFragment) {
                this.fragment = visitorsFragment;
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                        if (fragment.loadingBar.getVisibility() == LinearLayout.VISIBLE) {
                            fragment.loadingBar.setVisibility(LinearLayout.GONE);
                        }

                        String errorString = BaseActivity.errorMessage(volleyError);
                        // The snackbar is anchored on the activity's coordinator layout, which the
                        // fragment looked up in onCreateView.
                        Snackbar.make(fragment.coordinatorLayout, errorString, Snackbar.LENGTH_INDEFINITE).show();

                    }

            }
