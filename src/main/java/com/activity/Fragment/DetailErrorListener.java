/*
 * Error callback for the exhibitor-list request: it marks loading as stopped, hides the
 * connection-problem view if it is showing, and shows an indefinite Snackbar with the text that
 * BaseActivity.errorMessage derives from the error.
 */
package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixreVex.BaseActivity;

final class DetailErrorListener implements Response.ErrorListener {
	final AllExhibitorsFragment fragment;
	DetailErrorListener(AllExhibitorsFragment fragment) {this.fragment = fragment;}

	@Override public void onErrorResponse(@SuppressWarnings("NullableProblems") final VolleyError error) {
		fragment.loadingStopped = true;
		if (fragment.connectionProblemView.getVisibility() == View.VISIBLE) {
			fragment.connectionProblemView.setVisibility(View.GONE);
		}
		final String errorMessage = BaseActivity.errorMessage(error);
		// LENGTH_INDEFINITE keeps the Snackbar up until it is dismissed or replaced.
		Snackbar.make(fragment.snackbarParent, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
	}
}
