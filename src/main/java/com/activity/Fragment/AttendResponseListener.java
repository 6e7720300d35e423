/*
 * Handles the server reply to the attend request that OrganiserFragment sends for the stall
 * booking choice. It closes the progress dialog the fragment opened, then reads the status field:
 * "1" shows a success snackbar and "0" walks the error's invalidData entries. Each entry is
 * written into the fragment's errorWhat and errorWhy before it is acted on, so after the loop they
 * hold the last entry handled.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.events.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AttendResponseListener implements Response.Listener {
    /**
     * Fragment whose views, snackbar anchor and errorWhat and errorWhy fields this reply updates.
     */
    final OrganiserFragment fragment;
    final ProgressDialog progressDialog;
    final String eventId;

    AttendResponseListener(OrganiserFragment organiserFragment, ProgressDialog progressDialog, String eventId) {
        fragment = organiserFragment;
        this.progressDialog = progressDialog;
        this.eventId = eventId;
    }

    @Override
    public final void onResponse(Object result) {
        JSONObject response = (JSONObject) result;
        // Dismissed before the body is checked, so the dialog closes even for a null reply or an
        // unknown status.
        progressDialog.dismiss();
        if (response != null) {
            // optString gives an empty string for a missing status, which matches neither branch,
            // so nothing is shown.
            String status = response.optString("status");
            if (status.equals("1")) {
                Snackbar.make(fragment.coordinatorLayout, "Successfully send", Snackbar.LENGTH_LONG).show();
            } else if (status.equals("0")) {
                try {
                    JSONObject error = response.getJSONObject("error");
                    JSONArray invalidData = error.getJSONArray("invalidData");
                    for (int i = 0; i < invalidData.length(); i++) {
                        JSONObject invalidEntry = invalidData.getJSONObject(i);
                        fragment.errorWhat = invalidEntry.getString("what");
                        fragment.errorWhy = invalidEntry.getString("why");
                        // A city or country entry means the profile lacks that field: the spinner
                        // is hidden and the profile editor is added into the add_more_fragment
                        // container.
                        if (fragment.errorWhat.equals("city") || fragment.errorWhat.equals("country")) {

                            if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                                fragment.progressBar.setVisibility(View.GONE);
                            }
                            fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.add_more_fragment, new EditProfileFragment()).commit();
                            Toast.makeText(fragment.getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                        } else if (fragment.errorWhat.equals("exceed-limit")) {
                            // An exceed-limit entry becomes a dialog titled with the error code
                            // and carrying the server's reason as its message.
                            new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle).setTitle(fragment.errorWhat).setMessage(fragment.errorWhy).show();
                        } else {
                            Snackbar.make(fragment.coordinatorLayout, "Failed to send", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An error object shaped unlike the expected one is reported to the user the
                    // same way as a failed send.
                    Snackbar.make(fragment.coordinatorLayout, "Failed to send", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
