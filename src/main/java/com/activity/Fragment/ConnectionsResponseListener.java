/*
 * Handles a successful connections response. It decodes the body with the charset named in the
 * response headers, reads data.status, and then appends each entry of
 * data.connections.friends.detail to the fragment's shared list as a PendingConnection. It updates
 * the paging flags, the views and the adapter on the fragment directly. canLoadMore is set only
 * when the page had rows, and noMorePages only when next_page is the empty string.
 */
package com.activity.Fragment;

import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.model.PendingConnection;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConnectionsResponseListener implements Response.Listener {
    final ConnectionListFragment fragment;

    ConnectionsResponseListener(ConnectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object result) {
        // The result is cast to NetworkResponse, so the request must deliver raw network responses
        // to this listener.
        NetworkResponse response = (NetworkResponse) result;
        try {
            try {
                fragment.responseBody[0] = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject json = new JSONObject(fragment.responseBody[0]);
            JSONObject dataObj = json.getJSONObject("data");
            // A status of false sends control to the outer else branch, which hides the loading
            // bar and shows the default message.
            if (dataObj.getBoolean("status")) {
                JSONObject jsonConnections = dataObj.getJSONObject("connections").getJSONObject("friends");
                try {
                    JSONArray connectionRecord = jsonConnections.getJSONArray("detail");
                    // next_page is read before any rows are handled, so a missing key skips the
                    // whole page.
                    String nextPage = jsonConnections.getString("next_page");

                    // Rows are only ever appended here. Starting from an empty list on a refresh
                    // depends on onRefresh having cleared it first.
                    if (connectionRecord.length() != 0) {
                        fragment.noMorePages = false;

                        for (int i = 0; i < connectionRecord.length(); i++) {

                            JSONObject connectionObj = connectionRecord.getJSONObject(i);
                            // A new object is made for each row, so every list entry is separate
                            // even though the same field holds each one in turn.
                            fragment.selectedConnection = new PendingConnection();
                            fragment.selectedConnection.name = connectionObj.getString("name");
                            fragment.selectedConnection.connectionUserId = connectionObj.getString("id");
                            fragment.selectedConnection.connectionId = connectionObj.getString("connect_id");
                            fragment.selectedConnection.lastMessage = (connectionObj.getString("last_message"));
                            fragment.selectedConnection.profilePicture = connectionObj.getString("profile_picture");
                            fragment.selectedConnection.unseenMessage = connectionObj.getString("unseen_message");
                            fragment.selectedConnection.title = connectionObj.getString("title");
                            // The raw timestamp is turned into a display label here, so the list
                            // row only ever holds the short form.
                            fragment.selectedConnection.lastMessageDate = ConnectionListFragment.formatMessageDate(connectionObj.getString("last_message_date"));
                            fragment.connections.add(fragment.selectedConnection);

                        }
                        // Paging opens again only after a page that had rows.
                        fragment.canLoadMore = true;
                        fragment.listView.setVisibility(View.VISIBLE);
                        fragment.defaultMessageView.setVisibility(View.GONE);

                        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                            fragment.loadingBar.setVisibility(View.GONE);
                        }
                        fragment.refreshLayout.setRefreshing(false);
                        fragment.adapter.notifyDataSetChanged();
                    }

                    else {
                        if (fragment.defaultMessageView.getVisibility() == View.GONE) {
                            fragment.defaultMessageView.setVisibility(View.VISIBLE);
                        }
                        fragment.refreshLayout.setRefreshing(false);
                        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                            fragment.loadingBar.setVisibility(View.GONE);
                        }
                    }

                    // An empty next_page ends paging. The footer and the loading bar are removed
                    // whether or not this page had rows.
                    if (nextPage.equals("")) {
                        fragment.noMorePages = true;
                        if (fragment.listView.getFooterViewsCount() != 0) {
                            fragment.listView.removeFooterView(fragment.footerView);
                        }

                        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                            fragment.loadingBar.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A list refused with status false ends the loading with the default message.
                fragment.loadingBar.setVisibility(View.GONE);
                fragment.refreshLayout.setRefreshing(false);
                fragment.defaultMessageView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException pe) {
            // A malformed response is ignored
        }
    }
}
