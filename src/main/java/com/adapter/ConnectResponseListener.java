/*
 * Handles the JSON reply to a connect request sent by VisitorListAdapter. Status 1 marks the
 * speaker as pending and refreshes the list so its row shows the pending icon. Status 0 copies the
 * error's invalidData entries into the adapter's invalidField and invalidReason, then shows a
 * profile or limit dialog.
 */
package com.adapter;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.model.Speaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConnectResponseListener implements Response.Listener {
    final VisitorListAdapter adapter;
    final ProgressDialog dialog;
    final Speaker speaker;
    ConnectResponseListener(final VisitorListAdapter visitorListAdapter, ProgressDialog progressDialog, Speaker speaker) {
        adapter = visitorListAdapter;
        dialog = progressDialog;
        this.speaker = speaker;
    }

    @Override
    public final void onResponse(Object response) {
        // Volley delivers the body as Object, which is cast to JSONObject; a missing error or
        // invalidData key throws JSONException, which is only printed.
        JSONObject jsonObject = (JSONObject) response;
        JSONArray invalidData;
        if (jsonObject != null) {
            String status = jsonObject.optString("status");
            try {
                if (status.equals("1")) {
                    dialog.dismiss();
                    speaker.connectionStatus = "pending";
                    adapter.notifyDataSetChanged();
                } else if (status.equals("0")) {
                    dialog.dismiss();
                    JSONObject error = jsonObject.getJSONObject("error");
                    invalidData = error.getJSONArray("invalidData");
                    // Each entry overwrites the adapter fields, so after the loop they hold the
                    // last entry only; e.g. entries city then country leave invalidField as
                    // country.
                    for (int i = 0; i < invalidData.length(); i++) {
                        JSONObject entry = invalidData.getJSONObject(i);
                        adapter.invalidField = entry.getString("what");
                        adapter.invalidReason = entry.getString("why");
                    }
                    // city or country asks the user to complete their profile with Complete and
                    // Cancel buttons; exceed-limit shows the daily-limit notice; any other field
                    // shows nothing.
                    if (adapter.invalidField.equals("city") || adapter.invalidField.equals("country")) {
                        new android.support.v7.app.AlertDialog.Builder(adapter.getContext(), com.events.app.R.style.AppCompatAlertDialogStyle).setTitle("Please complete your profile!!").setMessage("To make connection's you need to complete your profile").setPositiveButton("Complete", new CompleteProfileListener(this)).setNegativeButton("Cancel", new CancelDialogListener(this)).show();
                    } else if (adapter.invalidField.equals("exceed-limit")) {
                        new android.support.v7.app.AlertDialog.Builder(adapter.getContext(), com.events.app.R.style.AppCompatAlertDialogStyle).setTitle("Limit exceed!!").setMessage("You have exhausted your daily limit").show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
