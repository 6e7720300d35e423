/*
 * Shows the chosen event's exhibitors in a paged list. loadExhibitors queues a request for the
 * current page, and once a page is in the list, onExhibitorsLoaded turns paging back on. When a
 * scroll stops at the last row, page advances and the next request is queued. A swipe refresh
 * starts over from page 1 with an empty list. When offline, the connection-problem view takes the
 * loading bar's place and retries on tap.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.analytics.ApiConfig;
import com.analytics.StringUtils;
import com.events.app.R;
import com.model.ExhibitorDetails;
import com.model.ExhibitorResponse;
import com.model.UserSession;
import com.network.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All exhibitors of the chosen event, a page at a time (tab 0 of ExhibitorsFragment). The page
 * request is a TimeoutRequest answered into DetailResponseListener / DetailErrorListener; each row
 * can send a connection request to its exhibitor.
 */
public class AllExhibitorsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    String responseJson;
    ExhibitorResponse exhibitorResponse;
    /** Set when a page arrives and, while scrolling, when the last row is on screen. */
    boolean isLastItemVisible;
    /**
     * While true, a scroll that stops at the end asks for no further page and removes the footer
     * instead.
     */
    boolean loadingStopped;
    /**
     * Guards against overlapping page requests. It is false until the first page arrives, cleared
     * when a next page is asked for, and set again by onExhibitorsLoaded.
     */
    private boolean canLoadMore;
    View connectionProblemView;
    View snackbarParent;
    String userAgent;
    List<ExhibitorDetails> exhibitorList;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    View footerView;
    /** The content layout (main_view), shown once a page is in. */
    View contentView;
    RelativeLayout loadingBar;
    ConnectionAdapter adapter;
    /**
     * The 1-based page number sent with each request; scrolling raises it and a refresh resets it
     * to 1.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitors, container, false);
        exhibitorList = new ArrayList<ExhibitorDetails>();
        contentView = rootView.findViewById(R.id.main_view);
        connectionProblemView = rootView.findViewById(R.id.con_problem_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.speaker_and_visitor_list);
        loadingBar = (RelativeLayout) rootView.findViewById(R.id.loading_bar_inspeaker);
        rootView.findViewById(R.id.search_box).setVisibility(View.GONE);
        footerView = View.inflate(getActivity(), R.layout.view_footerloading, null);
        // Looked up in the hosting activity, not in this fragment's layout.
        snackbarParent = getActivity().findViewById(R.id.coordinatorLayout);
        userAgent = AppController.getInstance().getUserAgent();

        adapter = new ConnectionAdapter(getActivity(), exhibitorList);
        // The footer goes on before setAdapter, since older Android versions allow no footer
        // change after it; the loading row therefore shows from the start.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // The request is queued even when offline; the check below then swaps the loading bar for
        // the connection-problem view.
        loadExhibitors();
        if (!NetworkUtils.isConnected(getContext())) {
            loadingBar.setVisibility(View.GONE);
            connectionProblemView.setVisibility(View.VISIBLE);
        }
        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only once a connection is back; otherwise the problem view stays.
                if (NetworkUtils.isConnected(getContext())) {
                    connectionProblemView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadExhibitors();
                }
            }
        });
        return rootView;
    }

    /**
     * Queues the request for the current page; the cached copy is dropped first when online.
     */
    void loadExhibitors() {
        // The page number is part of the URL, so each page is a separate request and a separate
        // cache entry.
        String url = "https://api.eventlisting.example/index.php/listing/exhibitors?event="
                + AppController.getInstance().getLoginInfo().eventId + "&edition=current=1"
                + "&max_result=" + ApiConfig.requestTimeout + "&page=" + page
                + AppController.getInstance().getUserQuery();
        if (NetworkUtils.isConnected(getContext())) {
            // When online, the stored answer for this exact URL is removed so a fresh one is
            // fetched; offline it is left in place.
            AppController.getInstance().getRequestQueue().getCache().remove(url);
        }
        AppController.getInstance().addToRequestQueue(new TimeoutRequest(this, url,
                new DetailResponseListener(this), new DetailErrorListener(this)));
    }

    /**
     * Called by UpdateListRunnable once a page is in the list: the next page may be asked for and
     * the loading bar goes.
     */
    static void onExhibitorsLoaded(AllExhibitorsFragment fragment) {
        // Paging stays off from the moment a next page is asked for until this runs.
        fragment.canLoadMore = true;
        fragment.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row. With 10 exhibitors plus the footer (11 items), first visible
        // 4 and 7 visible give 11, so the last row is on screen.
        isLastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is decided only once the list comes to rest, not on each scroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (!loadingStopped && isLastItemVisible && canLoadMore
                    && NetworkUtils.isConnected(getContext())) {
                page++;
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                // Cleared before the request, so a second stop at the end cannot queue the same
                // page again before onExhibitorsLoaded runs.
                canLoadMore = false;
                loadExhibitors();
            } else if (listView.getFooterViewsCount() != 0) {
                // When no further page is asked for, the loading footer is removed; the next page
                // request puts it back.
                listView.removeFooterView(footerView);
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Clearing the list and notifying the adapter before the request leaves the list empty
        // until page 1 is back.
        exhibitorList.clear();
        adapter.notifyDataSetChanged();
        loadExhibitors();
    }

    @Override
    public void onResume() {
        AppController.getInstance().sendScreenView(
                AppController.getInstance().readPackageName("abc") + ",Exhibitors");
        super.onResume();
    }

    /**
     * Exhibitor rows (exhibitors_row) with a connect button; the connect answer comes to
     * ConnectionResponseListener, which writes the rejected field into errorField/errorReason.
     */
    static final class ConnectionAdapter extends ArrayAdapter<ExhibitorDetails> {
        String errorField, errorReason;

        ConnectionAdapter(Context context, List<ExhibitorDetails> exhibitors) {
            super(context, R.layout.exhibitors_row, exhibitors);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows come back with an earlier exhibitor's content, so every view below is
            // set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.exhibitors_row, parent, false);
            }
            final ExhibitorDetails exhibitor = getItem(position);
            ImageView logo = (ImageView) convertView.findViewById(R.id.exhibitor_logo);
            ImageView connectButton = (ImageView) convertView.findViewById(R.id.connect_btn);
            // A blank logo hides the image view, so a recycled row does not keep an earlier
            // exhibitor's logo.
            if (StringUtils.isNotBlank(exhibitor.logo)) {
                logo.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(exhibitor.logo).into(logo, null);
            } else {
                logo.setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(exhibitor.name);
            ((TextView) convertView.findViewById(R.id.content)).setText(
                    exhibitor.city != null ? exhibitor.city + ", " + exhibitor.country : exhibitor.country);
            ((TextView) convertView.findViewById(R.id.boothnmbr)).setText(
                    exhibitor.boothNo != null ? "Booth# " + exhibitor.boothNo : "Booth#");
            // Status "1" means already connected and shows the checked image; any other value,
            // null included, shows the unchecked one.
            connectButton.setImageResource("1".equals(exhibitor.connectStatus)
                    ? R.drawable.exhibitor_chk : R.drawable.exhibitor_unchk);
            // A new listener on each bind ties the button to the exhibitor now at this position,
            // not to the row's earlier one.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connect(exhibitor);
                }
            });
            return convertView;
        }

        /**
         * The same connection request as ExhibitorAdapter's, sent as a FormRequest.
         */
        void connect(ExhibitorDetails exhibitor) {
            // An exhibitor that is already connected gets a toast and no request.
            if ("1".equals(exhibitor.connectStatus)) {
                Toast.makeText(getContext(), "Already connect", Toast.LENGTH_SHORT).show();
                return;
            }
            UserSession loginInfo = AppController.getInstance().getLoginInfo();
            String url = "https://api.events.example/index.php/v2/auth/?Screen=Exhibitor_list&User="
                    + loginInfo.userId + "&ReceiverID=" + exhibitor.id + "&EventId=" + loginInfo.eventId
                    + "&action=exhibitorconnect" + AppController.getInstance().getUserQuery();
            // The dialog goes to both listeners along with the adapter, so the answer has it at
            // hand whether the request succeeds or fails.
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage("Please wait");
            dialog.show();
            Map<String, String> params = new HashMap<>();
            // The user value joins a prefix, the user id and the session token with underscores,
            // for example "encode_42_abc".
            params.put("user", "encode_" + loginInfo.userId + "_" + loginInfo.token);
            params.put("key", getContext().getString(R.string.api_key));
            params.put("meinfo", "YOUR_MEINFO_KEY");
            params.put("action", "exhibitorconnect");
            params.put("source", getContext().getString(R.string.api_user));
            params.put("exhibitor", exhibitor.id);
            params.put("status", "1");
            // User, receiver and event travel in the URL query, while the form body carries the
            // exhibitor id and status "1" among its fields.
            AppController.getInstance().addToRequestQueue(new FormRequest(this, url, params,
                    new ConnectionResponseListener(this, dialog, exhibitor), new ConnectionErrorListener(this, dialog)));
        }
    }
}
