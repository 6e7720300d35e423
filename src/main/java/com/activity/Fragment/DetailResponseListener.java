/*
 * Decodes the raw response bytes with the charset named in the headers. It stores both the JSON
 * text and its Gson-parsed ExhibitorResponse on the fragment, then posts UpdateListRunnable to the
 * UI thread to fill the list.
 */
package com.activity.Fragment;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.ExhibitorResponse;

final class DetailResponseListener implements Response.Listener<NetworkResponse> {
	final AllExhibitorsFragment fragment;
	DetailResponseListener(AllExhibitorsFragment fragment) {this.fragment = fragment;}

	@Override public void onResponse(final NetworkResponse response) {
		if (response != null) {
			try {
				try {
					// The raw string is kept on the fragment alongside the parsed object.
					fragment.responseJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					final Gson gson = new Gson();
					final ExhibitorResponse exhibitorResponse =
						gson.fromJson(fragment.responseJson, ExhibitorResponse.class);
					fragment.exhibitorResponse = exhibitorResponse;
					if (exhibitorResponse != null) {
						// isLastItemVisible is set only when Gson returns an object; an empty body
						// yields null and leaves it unchanged.
						fragment.isLastItemVisible = true;
					}
					// The runnable is posted even when parsing gave null, and it absorbs the
					// resulting NullPointerException.
					fragment.getActivity().runOnUiThread(new UpdateListRunnable(fragment));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JsonSyntaxException parseException) {
				// On malformed JSON nothing is posted, and only the loading flag is reset.
				parseException.printStackTrace();
				fragment.loadingStopped = true;
			}
		}
	}
}
