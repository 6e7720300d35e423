/*
 * Handles a successful visitors response. It decodes the raw body with the charset from its
 * headers, parses it with the fragment's Gson into an AttendeeResponse and stores that on the
 * fragment. It then posts a VisitorsUpdater to the UI thread to add the rows. A body that cannot
 * be decoded or parsed shows No Visitor Found instead.
 */
package com.activity.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.model.AttendeeResponse;
import com.network.NetworkUtils;

import java.io.UnsupportedEncodingException;

        final class VisitorsResponseListener implements Response.Listener {
                final VisitorsFragment fragment;
            VisitorsResponseListener(VisitorsFragment visitorsFragment) {
                this.fragment = visitorsFragment;
            }
            @Override
            public void onResponse(Object response) {
                            // The delivered response must be a NetworkResponse, or this cast
                            // throws ClassCastException.
                            NetworkResponse networkResponse = (NetworkResponse) response;
                            if (networkResponse != null) {
                                AttendeeResponse visitorResponse;
                                String responseBody = null;
                                try {
                                    // If the charset is unsupported, responseBody stays null and
                                    // the else branch below shows the no-result message.
                                    responseBody = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                                } catch (UnsupportedEncodingException unsupportedEncodingEx) {
                                    unsupportedEncodingEx.printStackTrace();
                                }
                                if (responseBody != null) {
                                    try {

                                        // Gson returns null for an empty body; the updater then
                                        // shows "No Visitor Found".
                                        visitorResponse = fragment.gson.fromJson(responseBody, AttendeeResponse.class);
                                        // The response is stored before the updater is posted,
                                        // because VisitorsUpdater reads its rows from this field.
                                        fragment.visitorResponse = visitorResponse;

                                        if (visitorResponse!= null) {
                                            // This marks the end of the list as reached, so the
                                            // next idle scroll can request the next page once the
                                            // updater sets hasMore.
                                            fragment.lastItemVisible = true;
                                        }
                                    // When the fragment is no longer attached to an activity, the
                                    // response is stored but nothing is shown.
                                    if(fragment.getActivity()!=null) {
                                        fragment.getActivity().runOnUiThread(new VisitorsUpdater
                                                        (fragment,visitorResponse));
                                    }
                                        // The flag is cleared whether or not the updater was
                                        // posted, which lets onScrollStateChanged page again.
                                        fragment.isLoading = false;

                                    } catch (JsonSyntaxException jsonSyntaxEx) {
                                        jsonSyntaxEx.printStackTrace();
                                        // Malformed JSON hides the loading bar and shows No
                                        // Visitor Found, leaving the rows and footers unchanged.
                                        if (fragment.loadingBar.getVisibility() == LinearLayout.VISIBLE) {

                                            fragment.loadingBar.setVisibility(LinearLayout.GONE);
                                        }
                                        fragment.defaultMessage.setVisibility(View.VISIBLE);
                                        fragment.defaultMessage.setText("No Visitor Found");

                                    }
                                } else {
                                    if (fragment.loadingBar.getVisibility() == LinearLayout.VISIBLE) {

                                        fragment.loadingBar.setVisibility(LinearLayout.GONE);
                                    }
                                    fragment.defaultMessage.setVisibility(View.VISIBLE);
                                    fragment.defaultMessage.setText("No Visitor Found");

                                }
                            } else {
                                // A null response only queries network availability, and no view
                                // changes.
                                NetworkUtils.isNetworkAvailable(fragment.getContext());
                            }
                        }



        }
