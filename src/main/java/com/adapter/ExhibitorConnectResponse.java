/*
 * Handles the server's JSON reply to an exhibitor connect request, branching on its status field.
 * Status "1" dismisses the progress dialog, marks the stored exhibitor as connected and refreshes
 * the adapter, so that row's icon turns checked. Status "0" dismisses the dialog and copies the
 * error's invalidData entries into the adapter's invalidField and invalidReason. It then shows a
 * complete-profile dialog or a daily-limit dialog, depending on that field.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.events.app.R;
import com.model.Exhibitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ExhibitorConnectResponse implements Response.Listener {
    final ExhibitorAdapter adapter;
    final ProgressDialog dialog;
    final Exhibitor exhibitor;

    ExhibitorConnectResponse(ExhibitorAdapter adapter,
                             ProgressDialog progressDialog,
                             Exhibitor exhibitor) {
        this.adapter = adapter;
        dialog = progressDialog;
        this.exhibitor = exhibitor;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        if (json != null) {
            // optString returns an empty string when status is missing, and an empty string
            // matches neither branch below.
            String status = json.optString("status");
            if (status.equals("1")) {
                dialog.dismiss();
                // Setting connectStatus on the shared Exhibitor object makes the next getView show
                // the checked icon and makes later taps show the already-connected toast.
                exhibitor.connectStatus = "1";
                Toast.makeText(adapter.getContext(), "Successfully sent", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return;
            }
            if (status.equals("0")) {
                dialog.dismiss();
                try {
                    // the last entry of error.invalidData decides which dialog is shown
                    JSONArray invalidData = json.getJSONObject("error").getJSONArray("invalidData");
                    // For invalidData [{what: city}, {what: exceed-limit}] the loop ends with
                    // invalidField set to exceed-limit, so the limit dialog is shown, not the
                    // profile one.
                    for (int i = 0; i < invalidData.length(); i++) {
                        JSONObject entry = invalidData.getJSONObject(i);
                        adapter.invalidField = entry.getString("what");
                        adapter.invalidReason = entry.getString("why");
                    }
                    if (adapter.invalidField.equals("city") || adapter.invalidField.equals("country")) {
                        new AlertDialog.Builder(adapter.getContext(), R.style.AppCompatAlertDialogStyle)
                                .setTitle("Please complete your profile!!")
                                .setMessage("To make connection's you need to complete your profile")
                                .setPositiveButton("Complete", new ExhibitorCompleteClickListener(this))
                                .setNegativeButton("Cancel", new ExhibitorCancelClickListener(this))
                                .show();
                        return;
                    }
                    if (adapter.invalidField.equals("exceed-limit")) {
                        new AlertDialog.Builder(adapter.getContext(), R.style.AppCompatAlertDialogStyle)
                                .setTitle("Limit exceed!!")
                                .setMessage("You have exhausted your daily limit")
                                .show();
                    }
                } catch (JSONException e) {
                    // A missing error object, invalidData array, or what/why key throws
                    // JSONException. The exception is printed and no dialog is shown; the progress
                    // dialog was already dismissed above.
                    e.printStackTrace();
                }
            }
        }
    }
}
