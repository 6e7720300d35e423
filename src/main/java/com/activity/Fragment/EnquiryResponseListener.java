/*
 * Handles the reply to an enquiry sent from SendClickListener, in the same way
 * AttendResponseListener handles attend replies. It closes the shared progress dialog first, then
 * branches on the status field: "1" reports success and "0" acts on the invalidData entries
 * through the fragment's errorWhat and errorWhy fields.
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

final class EnquiryResponseListener implements Response.Listener {
    final OrganiserFragment fragment;
    final ProgressDialog progressDialog;

    EnquiryResponseListener(OrganiserFragment organiserFragment, ProgressDialog progressDialog) {
        fragment = organiserFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onResponse(Object result) {
        JSONObject response = (JSONObject) result;
        // Closed before anything else so the dialog never stays up, even when the reply is null.
        progressDialog.dismiss();
        if (response != null) {
            // A missing status gives an empty string, which matches neither branch and shows
            // nothing.
            String status = response.optString("status");
            if (status.equals("1")) {
                Snackbar.make(fragment.coordinatorLayout, "Successfully sent", Snackbar.LENGTH_LONG).show();
            } else if (status.equals("0")) {
                try {
                    JSONObject error = response.getJSONObject("error");
                    JSONArray invalidData = error.getJSONArray("invalidData");
                    // Every invalid entry is handled in turn, so several errors can each open
                    // their own message; errorWhat and errorWhy keep the last one handled. A
                    // missing city or country ends the loop, so the profile editor opens once.
                    for (int i = 0; i < invalidData.length(); i++) {
                        JSONObject invalidEntry = invalidData.getJSONObject(i);
                        fragment.errorWhat = invalidEntry.getString("what");
                        fragment.errorWhy = invalidEntry.getString("why");

                        if (fragment.errorWhat.equals("city") || fragment.errorWhat.equals("country")) {

                            if (fragment.progressBar.getVisibility() == View.VISIBLE) {
                                fragment.progressBar.setVisibility(View.GONE);
                            }

                            // The profile editor is added, not swapped in, inside the
                            // add_more_fragment container of the host activity.
                            fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.add_more_fragment, new EditProfileFragment()).commit();
                            Toast.makeText(fragment.getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                            break;

                        } else if (fragment.errorWhat.equals("exceed-limit")) {
                            // The dialog title is the error code itself and the message is the
                            // server's reason.
                            new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle).setTitle(fragment.errorWhat).setMessage(fragment.errorWhy).show();
                        } else {
                            Snackbar.make(fragment.coordinatorLayout, "Failed to send", Snackbar.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    // A malformed error object is only logged here; no message reaches the user in
                    // this case.
                    e.printStackTrace();
                }
            }
        }
    }
}
