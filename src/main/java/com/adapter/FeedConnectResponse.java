/*
 * Handles the JSON reply to a feed connect request, branching on its status field. Status "1"
 * dismisses the progress dialog and shows a sent toast. Status "0" dismisses it and records the
 * invalidData entries on the adapter. It then shows either a complete-profile dialog, whose
 * Complete button opens the profile editor, or a daily-limit dialog.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.events.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedConnectResponse implements Response.Listener {
    final FeedAdapter feedAdapter;
    final ProgressDialog dialog;

    FeedConnectResponse(FeedAdapter feedAdapter, ProgressDialog progressDialog) {
        this.feedAdapter = feedAdapter;
        dialog = progressDialog;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        if (json != null) {
            // optString returns an empty string when status is missing, and an empty string
            // matches neither branch.
            String status = json.optString("status");
            // Unlike the exhibitor flow, success changes no item state and does not refresh the
            // adapter.
            if (status.equals("1")) {
                dialog.dismiss();
                Toast.makeText(feedAdapter.context, "Successfully sent", Toast.LENGTH_SHORT).show();
                return;
            }
            if (status.equals("0")) {
                dialog.dismiss();
                try {
                    // the last entry of error.invalidData decides which dialog is shown
                    JSONArray invalidData = json.getJSONObject("error").getJSONArray("invalidData");
                    // With one entry whose what is "country" the profile dialog appears; with
                    // "exceed-limit" the limit dialog appears, and it has no buttons set.
                    for (int i = 0; i < invalidData.length(); i++) {
                        JSONObject entry = invalidData.getJSONObject(i);
                        feedAdapter.invalidField = entry.getString("what");
                        feedAdapter.invalidReason = entry.getString("why");
                    }
                    if (feedAdapter.invalidField.equals("city") || feedAdapter.invalidField.equals("country")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(feedAdapter.context, R.style.AppCompatAlertDialogStyle)
                                .setTitle("Please complete your profile!!")
                                .setMessage("To make connection's you need to complete your profile")
                                .setPositiveButton("Complete", new FeedCompleteClickListener(this))
                                .setNegativeButton("Cancel", new FeedCancelClickListener(this));
                        builder.show();
                        return;
                    }
                    if (feedAdapter.invalidField.equals("exceed-limit")) {
                        new AlertDialog.Builder(feedAdapter.context, R.style.AppCompatAlertDialogStyle).setTitle("Limit exceed!!").setMessage("You have exhausted your daily limit").show();
                    }
                } catch (JSONException e) {
                    // A missing error object, invalidData array, or what/why key lands here. The
                    // exception is printed and no dialog is shown, after the progress dialog has
                    // already been dismissed.
                    e.printStackTrace();
                }
            }
        }
    }
}
