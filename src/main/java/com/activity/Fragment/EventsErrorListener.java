package com.activity.Fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed event request stops the progress bar and refresh spinner and shows the connection-problem
 * view in place of the list; tapping it loads again.
 */
final class EventsErrorListener implements Response.ErrorListener {
	final SponsorsFragment fragment;
	EventsErrorListener(SponsorsFragment fragment) {this.fragment = fragment;}

	@Override public void onErrorResponse(@SuppressWarnings("NullableProblems") final VolleyError error) {
		if (fragment.progressBar.getVisibility() == View.VISIBLE) {
			fragment.progressBar.setVisibility(View.GONE);
		}
		if (fragment.refreshLayout.isRefreshing()) {
			fragment.refreshLayout.setRefreshing(false);
		}
		if (fragment.recyclerView.getVisibility() == View.VISIBLE) {
			fragment.recyclerView.setVisibility(View.GONE);
		}
		if (fragment.connectionProblemView.getVisibility() == View.GONE) {
			fragment.connectionProblemView.setVisibility(View.VISIBLE);
		}
	}
}
