package com.activity.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Failed event requests are ignored, so the progress bar and refresh spinner stay as they were.
 */
final class EventsErrorListener implements Response.ErrorListener {
	final SponsorsFragment fragment;
	EventsErrorListener(SponsorsFragment fragment) {this.fragment = fragment;}

	@Override public void onErrorResponse(@SuppressWarnings("NullableProblems") final VolleyError error) {
	}
}
