/*
 * Turns the contact list reply into Summary rows and shows them in OrganiserFragment's list. The
 * raw bytes are decoded with the charset from the response headers, parsed as JSON, and each
 * contacts entry is appended to the fragment's contacts list, which ContactsErrorListener also
 * reads. An empty result shows a No Contacts found message in place of the list.
 */
package com.activity.Fragment;

import java.io.UnsupportedEncodingException;

import android.view.View;

import com.adapter.OrganiserAdapter;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.events.app.R;
import com.model.Summary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ContactsResponseListener implements Response.Listener {
    final OrganiserFragment fragment;


    ContactsResponseListener(OrganiserFragment organiserFragment) {
        fragment = organiserFragment;
    }

    @Override
    public final void onResponse(Object result) {
        NetworkResponse response = (NetworkResponse) result;
        if (response != null) {

            try {
                // The decoded text is kept on the fragment; if the charset is unsupported the
                // field keeps whatever it held before.
                fragment.responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(fragment.responseBody);
                JSONArray contactArray = jsonObject.getJSONArray("contacts");
                // Fields map as name to title, email to description and phone to date; a missing
                // field throws, ending the loop with the rows added so far left in the list.
                for (int i = 0; i < contactArray.length(); i++) {
                    JSONObject contact = contactArray.optJSONObject(i);
                    Summary summary = new Summary();
                    summary.title = contact.getString("name");
                    summary.description = contact.getString("email");
                    summary.date = contact.getString("phone");
                    fragment.contacts.add(summary);
                }
                if (fragment.contacts.size() == 0) {
                    if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }
                    if (fragment.defaultMessage.getVisibility() == View.GONE) {
                        fragment.defaultMessage.setVisibility(View.VISIBLE);
                    }
                    fragment.defaultMessage.setText("No Contacts found");
                } else {

                    // A new adapter is built over the same contacts list each time a non-empty
                    // reply arrives, and the list view is made visible.
                    fragment.contactAdapter = new OrganiserAdapter(fragment.getContext(), R.layout.organiser_contact_row, fragment.contacts);
                    fragment.contactList.setAdapter(fragment.contactAdapter);
                    if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }

                    if (fragment.contactList.getVisibility() == View.GONE) {
                        fragment.contactList.setVisibility(View.VISIBLE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
