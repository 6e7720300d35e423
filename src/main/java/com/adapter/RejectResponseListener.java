/*
 * Handles the server reply to a reject request. Every branch dismisses the progress dialog. A JSON
 * reply with status "1" removes the request from the adapter without a toast. Any other status, or
 * a null reply, shows an error toast naming the person.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.model.PendingConnection;

import org.json.JSONObject;

final class RejectResponseListener implements Response.Listener
{
	final RequestListAdapter adapter;
	final ProgressDialog dialog;
	final PendingConnection request;

	RejectResponseListener(RequestListAdapter adapter, ProgressDialog dialog, PendingConnection request)
	{
		this.adapter = adapter;
		this.dialog = dialog;
		this.request = request;
	}

	@Override
	public final void onResponse(Object response)
	{
		JSONObject json = (JSONObject) response;

		if (json != null)
		{
			// optString returns an empty string for a missing status, so the equals check below
			// cannot throw.
			String status = json
					.optString("status");

			if (status.equals("1"))
			{
				dialog.dismiss();
				
				// Rejected: drop this request from the pending list
				adapter.remove(request);
				adapter.notifyDataSetChanged();
			}
			else
			{
				dialog.dismiss();
				Toast.makeText(adapter.getContext(),
						"Problem while connecting with"
								+ request.name, Toast.LENGTH_SHORT)
						.show();
			}
		}
		else
		{
			dialog.dismiss();
			Toast.makeText(adapter.getContext(),
					"Problem while connecting with"
							+ request.name, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
