/*
 * Shows the sponsor list in a RecyclerView, fetched in a single request without paging.
 * loadSponsors builds the URL and queues a SponsorListRequest. SponsorListResponseListener appends
 * parsed entries to the shared sponsors list and attaches the adapter, while
 * SponsorListErrorListener shows the problem view or a Snackbar. Those helpers read and write this
 * fragment's package-private views and fields directly. Refresh empties the list before reloading,
 * so the listener's appends start from nothing.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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
import com.events.app.R;
import com.model.Sponsor;
import com.model.SponsorsAdapter;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SponsorListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String url;
    private View rootView;
    private Toolbar toolbar;

    View problemView;
    String responseText;
    JSONObject jsonResponse;
    SwipeRefreshLayout refreshLayout;
    CoordinatorLayout coordinatorLayout;

    private String sessionParam;
    private String eventQuery;
    String userAgent;

    RecyclerView recyclerView;
    SponsorsAdapter adapter;
    ProgressBar progressBar;
    TextView defaultMessage;

    /**
     * Owned here and passed to SponsorsAdapter in onCreateView; the response listener appends to
     * it, onRefresh clears it, and the error listener checks its size to tell an empty screen from
     * one that has rows.
     */
    List<Sponsor> sponsors = new ArrayList<>();


    /**
     * Set up the layout; called at the initial load
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view reuses the cached tree after detaching it from the container, so the
        // sponsors are not fetched again.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.sponsors, container, false);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
            problemView = rootView.findViewById(R.id.con_problem_view);

            toolbar.setTitle("Media Partner & Sponsors");

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);

            eventQuery = AppController.getInstance().getEventQuery();
            sessionParam = AppController.getInstance().getUserQuery();
            userAgent = AppController.getInstance().getUserAgent();

            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

            refreshLayout.setOnRefreshListener(this);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

            // The adapter is built around the sponsors list here, but the response listener
            // attaches it to the RecyclerView only once entries have arrived.
            adapter = new SponsorsAdapter(getContext(), sponsors);

            loadSponsors();

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });

            return rootView;
        }
        return rootView;
    }


    /**
     * Network call for loading sponsors list
     */
    private void loadSponsors() {
        // The query carries two string resources and the stored user query suffix; the same string
        // is used for the cache removal and for the request.
        url = "https://api.listings.example/index.php/v2/listing?type=sponsor&key=" + getString(R.string.api_key) +
            "&keyuser=" + getString(R.string.api_user) + sessionParam;

        // Every load shows the progress bar; the response and error listeners hide it again.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (NetworkUtils.isConnected(getContext())) {
            // When online, any cached entry for this URL is removed before the request is queued.
            AppController.getInstance().getRequestQueue().getCache().remove(url);
        }

        SponsorListRequest sponsorListRequest = new SponsorListRequest(this, url, new SponsorListResponseListener(this),
                new SponsorListErrorListener(this));

        AppController.getInstance().addToRequestQueue(sponsorListRequest);
    }


    /**
     * Callback for network call for retrying fetching; hides the view with retry button and calls loadSponsors for refreshing list
     */
    public void retry() {
        // Online, the problem view is swapped back for the list before the reload starts.
        if (NetworkUtils.isConnected(getContext())) {
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }

            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            loadSponsors();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retry();
                    }
                }).show();

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }


    /**
     * Called when the swipe-to-refresh action is performed
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isConnected(getContext())) {
            // Emptying the shared list first lets the response listener rebuild it from scratch;
            // the list stays hidden until a non-empty response shows it.
            sponsors.clear();

            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }

            loadSponsors();
        } else {
            // While offline the refresh spinner is stopped here; online, the response and error
            // listeners stop it.
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retry();
                    }
                }).show();

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {

        // Reports a screen view named by the result of readPackageName followed by ,Sponsors.
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc")+",Sponsors");

        super.onResume();

    }
}
