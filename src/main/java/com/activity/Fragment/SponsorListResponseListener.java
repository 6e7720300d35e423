/*
 * Success callback for the sponsor request: it decodes the body with the charset from the headers,
 * parses it as a JSON object and appends one Sponsor for each element of its data array to the
 * fragment's sponsors list. It then leaves the screen in one of three states: the list with the
 * adapter attached, a No Sponsors found message for an empty result, or Please try again later
 * when the data array is missing or is not an array.
 */
package com.activity.Fragment;

import android.view.View;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.model.Sponsor;

final class SponsorListResponseListener implements Response.Listener {
    final SponsorListFragment fragment;

    SponsorListResponseListener(SponsorListFragment sponsorListFragment) {
        fragment = sponsorListFragment;
    }

    @Override
    public void onResponse(Object response) {
        NetworkResponse resp = (NetworkResponse) response;

        // A null response leaves every view unchanged, including the progress bar.
        if (resp != null) {
            try {
                // The decoded body is kept on the fragment for the parse below; a decoding failure
                // is only printed.
                fragment.responseText = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                // Text that fails to parse leaves an empty jsonResponse, without the "data" array.
                fragment.jsonResponse = new JSONObject(fragment.responseText);
            } catch (JSONException e) {
                e.printStackTrace();
                fragment.jsonResponse = new JSONObject();
            }

            try {
                JSONArray feedArray;

                // Expects a top-level "data" array; its absence throws JSONException, and the
                // catch below shows a message.
                feedArray = fragment.jsonResponse.getJSONArray("data");

                // For example, a data array of three objects appends three Sponsor entries after
                // any that are already in the list.
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = feedArray.optJSONObject(i);

                    Sponsor sponsor = new Sponsor();

                    // Each entry has "company", "title" and "logo"; a missing key leaves that
                    // field null.
                    sponsor.title = feedObj.optString("company", null);
                    // The entry's title becomes content, while its company name went into title
                    // above.
                    sponsor.content = feedObj.optString("title", null);

                    sponsor.imageUrl = feedObj.optString("logo", null);

                    fragment.sponsors.add(sponsor);
                }

                // The size check covers the whole shared list, so an empty data array still counts
                // as non-empty when earlier entries remain.
                if (fragment.sponsors.size() == 0) {
                    if (fragment.refreshLayout.isRefreshing()) {
                        fragment.refreshLayout.setRefreshing(false);
                    }
                    if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }

                    if (fragment.defaultMessage.getVisibility() == View.GONE) {
                        fragment.defaultMessage.setVisibility(View.VISIBLE);
                    }

                    fragment.defaultMessage.setText("No Sponsors found");
                } else {
                    if (fragment.refreshLayout.isRefreshing()) {
                        fragment.refreshLayout.setRefreshing(false);
                    }

                    // The adapter is attached only here, on a non-empty result; onCreateView built
                    // it around the same sponsors list.
                    fragment.recyclerView.setAdapter(fragment.adapter);

                    if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }

                    if (fragment.recyclerView.getVisibility() == View.GONE) {
                        fragment.recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The missing-array path also stops the spinner and hides the progress bar, like
                // the other outcomes, then shows a retry hint in place of the list.
                if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                }
                if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                    fragment.progressBar.setVisibility(View.GONE);
                }
                if (fragment.defaultMessage.getVisibility() == View.GONE) {
                    fragment.defaultMessage.setVisibility(View.VISIBLE);
                }
                fragment.defaultMessage.setText("Please try again later");
            }
        }
    }
}
