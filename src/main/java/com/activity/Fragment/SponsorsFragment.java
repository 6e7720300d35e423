/*
 * Shows the list of events to choose from. onCreateView wires the views, caches the query strings
 * and User-Agent from AppController, and builds the adapter over the shared events list. It loads
 * at once when the network is up and otherwise shows the connection-problem view. Package-private
 * fields are read and changed directly by SponsorsRequest and by the events listeners.
 * Pull-to-refresh clears the list and loads again.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.EventAdapter;
import com.events.app.R;
import com.models.EventItem;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public final class SponsorsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
	RecyclerView recyclerView;
	EventAdapter adapter;
	Toolbar toolbar;
	TextView messageView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * SponsorsRequest reads this when its headers are built, so it is set in onCreateView before
	 * the first loadEvents.
	 */
	String userAgent;
	ProgressBar progressBar;
	/**
	 * This list is shared with the adapter and appended to by EventsResponseListener. Only
	 * onRefresh clears it, so a retry through the connection-problem view adds to whatever is
	 * already here.
	 */
	List<EventItem> events = new ArrayList<>();

	View connectionProblemView;

	private String eventsUrl;
	private String eventQuery, userQuery;

	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container,
		@SuppressWarnings("NullableProblems") final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.sponsors, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		messageView = (TextView) view.findViewById(R.id.defualt_message);
		connectionProblemView =
			view.findViewById(R.id.con_problem_view);
		eventQuery = AppController.getInstance().getEventQuery();
		userQuery = AppController.getInstance().getUserQuery();
		userAgent = AppController.getInstance().getUserAgent();
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.grey_dark);
		refreshLayout.setOnRefreshListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// The adapter is built before any load so that the response listener can attach it once
		// events arrive.
		adapter = new EventAdapter(getContext(), events);
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			loadEvents();
		} else {
			if (recyclerView.getVisibility() == View.VISIBLE) {
				recyclerView.setVisibility(View.GONE);
			}
			if (connectionProblemView.getVisibility() == View.GONE) {
				connectionProblemView.setVisibility(View.VISIBLE);
			}
		}
		// Tapping the connection-problem view retries only when a network is available; otherwise
		// the view just stays visible.
		connectionProblemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getContext())) {
					if (connectionProblemView.getVisibility() == View.VISIBLE) {
						connectionProblemView.setVisibility(View.GONE);
					}
					if (recyclerView.getVisibility() == View.GONE) {
						recyclerView.setVisibility(View.VISIBLE);
					}
					loadEvents();
				} else {
					if (connectionProblemView.getVisibility() == View.GONE) {
						connectionProblemView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		return view;
	}

	final void loadEvents() {
		// The app id and API key string resources go into the query string, and the URL is rebuilt
		// on every load.
		eventsUrl =
			"https://api.eventsapp.example/index.php/v2/app_events?appid=" + getString(
				R.string.app_id) + "&appkey=" + getString(
				R.string.api_key);
		if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Both listeners hold this fragment and update its views and list when the reply arrives.
		final SponsorsRequest eventsRequest =
			new SponsorsRequest(SponsorsFragment.this, eventsUrl,
				new EventsResponseListener(SponsorsFragment.this),
				new EventsErrorListener(SponsorsFragment.this));
		AppController.getInstance().addToRequestQueue(eventsRequest);
	}

	@Override
	public final void onResume() {
		// The screen name is the package name read with "abc" plus ",Events List", and it is
		// reported before the superclass resumes.
		AppController.getInstance()
			.sendScreenView(AppController.getInstance().readPackageName("abc") + ",Events List");
		super.onResume();
	}

	@Override
	public final void onRefresh() {
		// The list is cleared before reloading so the fresh reply replaces the old items; the
		// listeners stop the refresh spinner.
		events.clear();
		if (recyclerView.getVisibility() == View.VISIBLE) {
			recyclerView.setVisibility(View.GONE);
		}
		loadEvents();
	}
}
