/*
 * Shows the logged-in user's pending connections in a swipe-to-refresh list, fetched page by page
 * as JSON through the app's Volley queue. onCreateView builds the views once and starts the first
 * load. loadConnections builds the URL for the current page; its response handler appends each
 * parsed row to the adapter, and its error handler offers a Retry snackbar that calls retryLoad.
 * Shared flags drive paging: onScroll records whether the list end is visible,
 * onScrollStateChanged advances page when scrolling stops there, and canLoadMore and noMoreData
 * block duplicate or needless requests. onRefresh restarts from page 1, a tapped row opens a chat
 * whose result can trigger a refresh, and onStop and onResume cancel and then resume an unfinished
 * load.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.adapter.RequestListAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.events.app.R;
import com.model.PendingConnection;
import com.model.UserSession;
import com.network.ApiRequest;
import com.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, scroll and item-click listener, so the list callbacks all read and
 * write the fields below directly.
 */
public class PendingRequestFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    /**
     * Set once the server reports an empty next_page and cleared again by any non-empty page;
     * while it is true, reaching the list end loads nothing.
     */
    boolean noMoreData;
    SwipeRefreshLayout refreshLayout;
    protected View connectionProblemView;
    /**
     * Reused for each row parsed from a response, with a new instance created per row because the
     * adapter keeps every one added.
     */
    PendingConnection currentConnection;
    /**
     * Body of the last response, decoded with the charset named in its headers.
     */
    String responseJson;
    RequestListAdapter adapter;
    LinearLayout noRequestLayout;
    ListView listView;
    /**
     * Loading layout
     */
    LinearLayout loadingBar;
    /**
     * User session
     */
    private UserSession userInfo;
    String userAgent;

    private Context context;
    private String eventQuery;
    private String userQuery;
    private View rootView;
    /**
     * Tag under which every list request is queued, so onStop can cancel them as a group.
     */
    private String requestTag = "request json";
    /**
     * Only cancelled in onStop; this class queues nothing under it.
     */
    private final String confirmTag = "confirm_reqest";
    View footerView;
    /**
     * One-based page number sent with each request: onRefresh resets it to 1 and each idle scroll
     * at the list end adds one, so with at most 20 rows a page, rows 21 to 40 come from page 2.
     */
    int page = 1;

    /**
     * Written by onScroll: true while the last row is on screen.
     */
    boolean lastItemVisible;
    private int scrollState;
    /**
     * True after a non-empty page is shown and cleared when a scroll starts the next page, so a
     * second idle event cannot request that page again before it arrives.
     */
    boolean canLoadMore;
    // Set when the fragment stops while a page is loading: its cancelled request is sent again on resume.
    boolean reloadOnResume;
    CoordinatorLayout coordinatorLayout;

    public PendingRequestFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The view tree is built once and reused when the view is created again, so the adapter
        // keeps its loaded rows and no new first load starts; the kept tree is removed from the
        // container before it is returned.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(
                    R.layout.swipe_tab, null);
            listView = (ListView) rootView.findViewById(android.R.id.list);
            adapter = new RequestListAdapter(
                    getActivity(),
                    R.layout.myconnection_pending_row);
            connectionProblemView = rootView
                    .findViewById(R.id.con_problem_view);
            refreshLayout = (SwipeRefreshLayout) rootView
                    .findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.grey_dark);
            noRequestLayout = (LinearLayout) rootView
                    .findViewById(R.id.layout_no_request);

            refreshLayout.setOnRefreshListener(this);

            eventQuery = AppController.getInstance().getEventQuery();
            userQuery = AppController.getInstance().getUserQuery();

            userAgent = AppController.getInstance().getUserAgent();
            context = getContext();
            footerView = View.inflate(context,
                    R.layout.view_footerloading, null);
            // The footer is added before setAdapter so the list wraps the adapter with room for
            // it.
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);
            loadingBar = (LinearLayout) rootView
                    .findViewById(R.id.loading_bar);
            // The snackbars are anchored to a layout found in the host activity, not among this
            // fragment's views.
            coordinatorLayout = (CoordinatorLayout) getActivity()
                    .findViewById(R.id.coordinatorLayout);

            // Every freshly built view starts at the first page.
            page = 1;

            userInfo = AppController.getInstance().getLoginInfo();

            // With no session or no user id, the empty layout is shown and no request is made.
            if (userInfo == null || userInfo.userId == null) {
                if (noRequestLayout.getVisibility() == View.GONE) {
                    noRequestLayout.setVisibility(View.VISIBLE);
                }

                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                loadConnections();

            }

            // Tapping the connection-problem view hides it and asks for the current page again.
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    if (connectionProblemView.getVisibility() == View.VISIBLE) {
                        connectionProblemView.setVisibility(View.GONE);
                    }
                    loadConnections();
                }
            });
        }
        return rootView;
    }

    final void loadConnections() {
        // The page number and the per-user suffix are appended at the end, so a page must be set
        // before calling this; each call asks for at most 20 entries of the requests sent to
        // this user. Without a logged-in user nothing is loaded, as in onCreateView.
        if (userInfo == null) {
            loadingBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            return;
        }
        String url = "https://api.events.example/index.php/v2/get?type=user&id="
                + userInfo.userId + "&key="
                + getString(R.string.api_key)
                + "&keyuser="
                + getString(R.string.api_user)
                + "&connect=sender&max_result=20&page=" + page + userQuery;

        // The loading bar is shown for every request, first page or later, and the footer is taken
        // out while the request runs.
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }

        // The cached response for this exact URL is dropped only when online, so a fresh copy is
        // fetched; offline, the queue's cache entry is left in place.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            AppController.getInstance().getRequestQueue().getCache().remove(url);
        }

        ApiRequest requestGet = new ApiRequest(url,
                60000L, new Response.Listener<NetworkResponse>() {
            @Override
            public final void onResponse(final NetworkResponse networkResponse) {

                try {
                    if (networkResponse != null) {
                        try {
                            responseJson = new String(
                                    networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        JSONObject mainObject = new JSONObject(responseJson);

                        // The expected shape is data.status, then data.connections.pending.sender
                        // holding a detail array and a next_page string; a missing key raises a
                        // JSONException, which the catch below swallows, leaving the views as they
                        // are.
                        JSONObject dataObject = mainObject.getJSONObject("data");
                        if (dataObject.getBoolean("status")) {

                            JSONObject connectionObject = dataObject.getJSONObject(
                                    "connections").getJSONObject("pending").getJSONObject(
                                    "sender");

                            JSONArray detailArray = connectionObject.getJSONArray(
                                    "detail");

                            String nextPageUrl = connectionObject.getString(
                                    "next_page");
                            // Rows are appended, never replaced, so each later page extends the
                            // list; only onRefresh clears it.
                            if (detailArray.length() != 0) {
                                noMoreData = false;
                                for (int i = 0; i < detailArray.length(); i++) {
                                    JSONObject connectionObj = detailArray.getJSONObject(i);
                                    currentConnection = new PendingConnection();
                                    currentConnection.name = connectionObj.getString(
                                            "name");
                                    currentConnection.connectionId = connectionObj.getString(
                                            "connect_id");
                                    currentConnection.lastMessage = connectionObj.getString(
                                            "last_message");
                                    currentConnection.profilePicture = connectionObj.getString(
                                            "profile_picture");
                                    currentConnection.title = connectionObj.getString("title");
                                    String date = formatDate(connectionObj.getString("last_message_date"));
                                    currentConnection.lastMessageDate = date;

                                    adapter.add(currentConnection);

                                }//end for

                                adapter.notifyDataSetChanged();

                                // Reopens paging: the next idle scroll at the list end may now ask
                                // for page + 1.
                                canLoadMore = true;
                                refreshLayout.setRefreshing(false);

                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                    loadingBar.setVisibility(View.GONE);
                                }

                                // Shows the list again after onRefresh hid it.
                                listView.setVisibility(View.VISIBLE);
                                noRequestLayout.setVisibility(View.GONE);

                            } else {
                                // An empty page shows the no-request layout even when earlier
                                // pages filled the list, and canLoadMore stays false, so further
                                // scrolling asks for nothing.
                                if (noRequestLayout.getVisibility() == View.GONE) {
                                    noRequestLayout
                                            .setVisibility(View.VISIBLE);
                                }
                                refreshLayout.setRefreshing(false);

                                if (loadingBar.getVisibility() == View.VISIBLE) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }

                            // An empty next_page marks the last page whether or not this page had
                            // rows: paging stops and the footer goes.
                            if (nextPageUrl.equals("")) {
                                noMoreData = true;

                                if (listView.getFooterViewsCount() != 0) {
                                    listView.removeFooterView(footerView);
                                }

                                loadingBar.setVisibility(View.GONE);
                            }

                        } else {
                            // A list refused with status false ends the loading with the empty layout.
                            noRequestLayout.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }

                catch (JSONException ignored) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError error) {
                // The spinner stops for every error; error types other than the two handled below
                // change nothing else.
                refreshLayout.setRefreshing(false);
                if (error instanceof NetworkError) {

                    // With nothing in the list, the empty layout replaces the loading bar;
                    // otherwise the rows stay and only the snackbar appears.
                    if (listView.getCount() == 0) {

                        if (noRequestLayout.getVisibility() == View.GONE) {
                            noRequestLayout.setVisibility(View.VISIBLE);
                        }

                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }

                        Snackbar optionsSnack = Snackbar
                                .make(coordinatorLayout,
                                        "No Internet connection.",
                                        Snackbar.LENGTH_INDEFINITE)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        retryLoad();
                                    }
                                });
                        optionsSnack.show();
                    } else {
                        Snackbar optionsSnack = Snackbar
                                .make(coordinatorLayout,
                                        "No Internet connection.",
                                        Snackbar.LENGTH_INDEFINITE)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        retryLoad();
                                    }
                                });
                        optionsSnack.show();
                    }

                }

                else if (error instanceof TimeoutError) {
                    // AppController's retry policy has already asked once more, so the user is
                    // offered a retry; the page is kept, so the retry requests the page that timed out.
                    loadingBar.setVisibility(View.GONE);
                    Snackbar.make(coordinatorLayout, "Connection time out.Please try again.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    retryLoad();
                                }
                            }).show();
                }

            }
        }) {
            @Override
            public final Map<String, String> getHeaders()
                    throws AuthFailureError {
                // Only the User-Agent header is sent, with the value read from AppController when
                // the view was built.
                Map<String, String> headers = new HashMap<>();

                AppController.getInstance().getAppVersion("abc");
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueueWithTag(requestGet, requestTag);
    }

    @Override
    public void onItemClick(AdapterView<?> parentAdapter, View view,
                            int position, long id) {
        PendingConnection pendingConnection = (PendingConnection) parentAdapter.getItemAtPosition(position);

        Intent chatIntent = new Intent(getActivity(),
                ChatActivity.class);

        // The whole row model travels as an extra, so PendingConnection must be a type putExtra
        // accepts, such as Serializable or Parcelable.
        chatIntent.putExtra("Connection_Pending_model", pendingConnection);

        // The chat answers 1042 when the request was rejected or reported there.
        startActivityForResult(chatIntent, 1041);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh reloads from page 1, dropping the request that was settled in the chat; any
        // other result leaves the list as it is.
        if (requestCode == 1041 && resultCode == 1042) {
            onRefresh();
        }
    }

    /**
     * Turns a server timestamp into a list label: the time for a message from today, otherwise the
     * day and the month name. The input is parsed with the pattern yyy-MM-dd hh:mm:ss; if parsing
     * fails, date keeps the current time from new Date(), so the label becomes the current hh:mm.
     */
    static String formatDate(String messageDate) {

        SimpleDateFormat dformat = new SimpleDateFormat(
                "yyy-MM-dd hh:mm:ss");

        Date date = new Date();

        try {
            date = dformat.parse(messageDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String oldDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        Date now = new Date();

        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(now);

        // Both days are compared as yyyy-MM-dd strings, so any other day, past or future, takes
        // the day-and-month branch.
        if (!(todayDate == oldDate || todayDate.equals(oldDate))) {

            SimpleDateFormat sdfmonth = new SimpleDateFormat("MM");
            String month = sdfmonth.format(date);
            DateFormatSymbols dfs = new DateFormatSymbols();
            // Month names come from the default locale: a month field of 03 gives monthNumber 3
            // and picks months[2], the third month's full name, which follows the two-digit day.
            String[] months = dfs.getMonths();
            int monthNumber = Integer.parseInt(month);

            DateFormat dff = new SimpleDateFormat("dd");
            String day = dff.format(date);

            oldDate = day + " " + months[monthNumber - 1];

        } else {

            // Today's messages show a 12-hour hh:mm with no AM or PM marker, so a time of 3:07 in
            // the afternoon prints as 03:07.
            DateFormat dff = new SimpleDateFormat("hh:mm");
            oldDate = dff.format(date);

        }

        return oldDate;
    }

    @Override
    public void onStop() {

        // Both tags are cancelled so no response arrives to update views after the fragment has
        // stopped; a page still loading is asked for again in onResume.
        reloadOnResume = loadingBar.getVisibility() == View.VISIBLE;
        AppController.getInstance().cancelPendingRequests(confirmTag);
        AppController.getInstance().cancelPendingRequests(requestTag);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        // A screen view is reported on every resume, labelled with the package name read from
        // AppController followed by ",Pending Request".
        String packageName = AppController.getInstance()
                .readPackageName("abc");
        AppController.getInstance().sendScreenView(
                packageName + "," + "Pending Request");
        super.onResume();
        // The flag is cleared first so one stop leads to at most one reload; page is unchanged, so
        // the interrupted page is requested again.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadConnections();
        }
    }

    @Override
    public void onRefresh() {

        // Offline, the existing rows and page are kept and only a Retry snackbar appears.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            page = 1;
            // Clearing the adapter and hiding the list before the load makes page 1 replace the
            // rows rather than extend them.
            adapter.clear();

            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }

            loadConnections();
        } else {
            Snackbar optionsSnack = Snackbar
                    .make(coordinatorLayout, "No Internet connection.",
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryLoad();
                        }
                    });
            optionsSnack.show();

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // Loading is considered only when scrolling comes to rest, not on every scroll frame.
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            // All three must hold: more pages exist, the last row is visible and no page request
            // is in flight.
            if (!noMoreData && lastItemVisible && canLoadMore) {

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // page is advanced before loadConnections reads it, and canLoadMore is cleared
                    // so further idle events wait for this page.
                    page++;

                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }

                    canLoadMore = false;
                    loadConnections();
                } else {
                    // Offline at the list end, the footer is only removed and page is not
                    // advanced, so a later idle scroll tries the same next page again.
                    listView.removeFooterView(footerView);
                }

            } else {
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(footerView);
                }
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first item 14 with 6 visible out of 20 in total gives 14 + 6 = 20, so the
        // end of the list is on screen.
        lastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    /**
     * Asks for the current page again without resetting page or the adapter, so a failed later
     * page is retried where it stopped.
     */
    public final void retryLoad() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                connectionProblemView.setVisibility(View.GONE);
            }

            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            loadConnections();
        } else {
            // Offline, the snackbar's Retry action calls this method again, so each tap rechecks
            // the network.
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }

            Snackbar optionsSnack = Snackbar
                    .make(coordinatorLayout, "No Internet connection.",
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryLoad();
                        }
                    });
            optionsSnack.show();
        }
    }
}
