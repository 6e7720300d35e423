/*
 * Handles the JSON reply to a connection request for one exhibitor. Status "1" dismisses the
 * dialog, marks the exhibitor connected, shows a toast and redraws the adapter's rows. Status "0"
 * dismisses the dialog, reads the error details into the adapter and may open a follow-up dialog.
 * A null reply or any other status does nothing, so the progress dialog stays open.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.events.app.R;
import com.model.ExhibitorDetails;

final class ConnectionResponseListener implements Response.Listener<JSONObject> {
	final ExhibitorDetails exhibitor;
	final AllExhibitorsFragment.ConnectionAdapter adapter;
	final ProgressDialog dialog;
	ConnectionResponseListener(AllExhibitorsFragment.ConnectionAdapter connectionAdapter, ProgressDialog dialog, ExhibitorDetails exhibitor) {
		this.adapter = connectionAdapter;
		this.dialog = dialog;
		this.exhibitor = exhibitor;
	}

	@Override public void onResponse(@SuppressWarnings("NullableProblems") final JSONObject response) {
		if (response != null) {
			// optString yields an empty string for a missing key, so the comparisons below cannot
			// meet a null.
			final String statusValue = response.optString("status");
			//noinspection ConstantConditions
			if (statusValue.equals("1")) {
				dialog.dismiss();
				// The flag is set before notifyDataSetChanged so that the redraw already shows
				// this exhibitor as connected.
				exhibitor.connectStatus = "1";
				Toast.makeText(adapter.getContext(), "Successfully sent", Toast.LENGTH_SHORT)
					.show();
				adapter.notifyDataSetChanged();
			} else if (statusValue.equals("0")) {
				dialog.dismiss();
				JSONObject json = null;
				try {
					json = response.getJSONObject("error");
					final JSONArray jsonArray = json.getJSONArray("invalidData");
					// Each entry overwrites the adapter's fields, so only the last entry's
					// what/why pair remains; with entries A then B, the checks below see B.
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject errorObject = jsonArray.getJSONObject(i);
						adapter.errorField = errorObject.getString("what");
						adapter.errorReason = errorObject.getString("why");
					}
					//noinspection ConstantConditions
					if (adapter.errorField.equals("city") || adapter.errorField.equals("country")) {
						//noinspection ConstantConditions
						new AlertDialog.Builder(adapter.getContext(),
							R.style.AppCompatAlertDialogStyle).setTitle(
							"Please complete your profile!!")
							.setMessage("To make connection's you need to complete your profile")
							.setPositiveButton("Complete", new NoOpClickListener(ConnectionResponseListener.this))
							.setNegativeButton("Cancel", new DismissClickListener(ConnectionResponseListener.this)).show();
					} else if (adapter.errorField.equals("exceed-limit")) {
						//noinspection ConstantConditions
						new AlertDialog.Builder(adapter.getContext(),
							R.style.AppCompatAlertDialogStyle).setTitle(
							"Limit exceed!!")
							.setMessage("You have exhausted your daily limit")
							.show();
					}
				} catch (JSONException e) {
					// A missing "error" or "invalidData" key ends up here after the dialog has
					// been dismissed, so no follow-up dialog is shown.
					e.printStackTrace();
				}
			}
		}
	}
}
