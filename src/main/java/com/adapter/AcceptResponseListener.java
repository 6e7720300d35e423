/*
 * Handles the server reply to an accept request. Every branch dismisses the progress dialog. Only
 * a JSON reply whose status is "1" shows a connected toast and removes the request from the
 * adapter. Any other status, or a null reply, shows an error toast naming the person.
 */
package com.adapter;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.model.PendingConnection;

import org.json.JSONObject;

final class AcceptResponseListener implements Response.Listener
{
	final RequestListAdapter adapter;
	final ProgressDialog dialog;
	final PendingConnection request;

	AcceptResponseListener(RequestListAdapter adapter, ProgressDialog dialog, PendingConnection request)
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
			// optString yields an empty string when status is absent, so the equals check below
			// cannot throw.
			String status = json
					.optString("status");

			if (status.equals("1"))
			{
				dialog.dismiss();
				
				// Accepted: drop this request from the pending list
				Toast.makeText(adapter.getContext(),
						"You are now connected with "
								+ request.name, Toast.LENGTH_SHORT)
						.show();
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
