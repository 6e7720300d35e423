/*
 * Shows the signed-in user's connections as a list that is loaded 20 rows per page from the events
 * API through the shared Volley queue. Swipe-to-refresh starts again at page 1, and stopping the
 * scroll with the last row visible asks for the next page. Each request carries a
 * ConnectionsResponseListener and a ConnectionsErrorListener that write straight into this
 * fragment's package-private fields: the shared connections list, the canLoadMore and noMorePages
 * flags, and the loading, empty and default-message views. Requests are tagged so that onStop can
 * cancel them, and onResume sends the cancelled page again. Tapping a row opens ChatActivity for
 * that connection.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.adapter.ContactAdapter;
import com.events.app.R;
import com.model.PendingConnection;
import com.model.UserSession;
import com.network.NetworkUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConnectionListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    ListView listView;
    ContactAdapter adapter;
    View emptyView;
    /**
     * The same tag is used to queue every request and to cancel them in onStop, so it must not
     * change between the two calls.
     */
    private final String requestTag = "connection_req";
    /**
     * Backing list of the adapter. It is cleared and appended in place, by onRefresh and the
     * response listener, so the adapter always sees the current rows.
     */
    ArrayList<PendingConnection> connections;
    /**
     * Also used by the response listener as the row being parsed, so until a tap it holds the last
     * parsed row.
     */
    PendingConnection selectedConnection;
    private String eventQuery;
    private String userQuery;
    View footerView;
    private Context context;
    private SharedPreferences prefs;
    private UserSession userSession;
    /**
     * Set true by the response listener when next_page comes back empty, and false when a page has
     * rows.
     */
    boolean noMorePages;
    private int scrollState;
    boolean isLastItemVisible;
    private String filterText = null;
    /**
     * One-element holder for the latest response body as text, written by the response listener
     * before parsing.
     */
    final String responseBody [] = new String[1];
    String userAgent;
    LinearLayout loadingBar;

    /**
     * 1-based page number appended to the request URL. It moves forward only in
     * onScrollStateChanged and goes back to 1 only in onRefresh.
     */
    int page = 1;

    SwipeRefreshLayout refreshLayout;
    CoordinatorLayout coordinatorLayout;

    private View rootView;
    RelativeLayout defaultMessageView;

    /**
     * Set true by the response listener after a page with rows, and false when the next page is
     * requested, so repeated idle scroll events cannot ask for the same page twice.
     */
    boolean canLoadMore;
    // Set when the fragment stops while a page is loading: its cancelled request is sent again on resume.
    boolean reloadOnResume;

    public ConnectionListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.swipe_tab, null);

        eventQuery = AppController.getInstance().getEventQuery();
        userQuery = AppController.getInstance().getUserQuery();
        userAgent = AppController.getInstance().getUserAgent();
        // The list must exist before the adapter is built, because the adapter is given this same
        // instance.
        connections = new ArrayList<>();
        prefs = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);

        context = getContext();
        listView = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new ContactAdapter(getActivity(), R.layout.myconnection_row, connections);

        emptyView = rootView.findViewById(R.id.con_problem_view);

        defaultMessageView = (RelativeLayout) rootView.findViewById(R.id.default_connection_msg);

        // Looked up in the activity, not in this fragment's view, because every snackbar in this
        // fragment and its error listener is anchored there.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        footerView = View.inflate(context, R.layout.view_footerloading, null);

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.grey_dark);
        refreshLayout.setOnRefreshListener(this);
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(footerView);
        page = 1;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        loadingBar = (LinearLayout) rootView.findViewById(R.id.loading_bar);
        userSession = AppController.getInstance().getLoginInfo();
        // Runs only after loadingBar and userSession are assigned, because loadConnections reads
        // both.
        loadConnections();

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
                loadConnections();
            }
        });


        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the current time plus 6000 ms under a key without the user id. onItemClick writes
        // the key with the user id appended, so the two values are separate.
        editor.putLong("connection_last_seen", time + 6000);
        editor.commit();

        defaultMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds VisitorsFragment over main_view without adding to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_view, new VisitorsFragment()).commit();
            }
        });

        return rootView;
    }

    /**
     * Builds and queues the request for the current page; the page number is not changed here.
     * With page 2 the URL ends in "max_result=20&page=2" followed by userQuery. The result arrives
     * later through the listeners.
     */
    final void loadConnections() {
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Takes off the paging footer, so the loading bar is the indicator shown while a request
        // runs.
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
        String connectionsUrl = "https://api.events.example/index.php/v2/get?type="
                + "user&id="+ userSession.userId
                + "&key=" + getString(R.string.api_key)
                + "&keyuser=" + getString(R.string.api_user)
                + "&connect=friends&max_result=20&page="+page+"" + userQuery;
        // When online, the queue's cached entry for this URL is removed before the request is
        // queued.
        if(NetworkUtils.isNetworkAvailable(getContext())){
            AppController.getInstance().getRequestQueue().getCache().remove(connectionsUrl);
        }
        ConnectionsRequest request = new ConnectionsRequest(this, connectionsUrl,
                new ConnectionsResponseListener(this), new ConnectionsErrorListener(this));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueueWithTag(request, requestTag);
    }

    /**
     * When online, hides the problem view and asks again for the current page. When offline, shows
     * an indefinite snackbar whose Retry calls this method again.
     */
    public final void reloadConnections(){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if(emptyView.getVisibility() == View.VISIBLE){
                emptyView.setVisibility(View.GONE);
            }
            if(loadingBar.getVisibility() == View.GONE){
                loadingBar.setVisibility(View.VISIBLE);
            }
            loadConnections();
        } else {
            if(loadingBar.getVisibility() == View.VISIBLE){
                loadingBar.setVisibility(View.GONE);
            }

            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadConnections();
                }
            }).show();
        }
    }

    @Override
    public void onStop() {
        // Cancels every in-flight request carrying this tag so responses do not arrive after the
        // fragment has stopped; a page still loading is asked for again in onResume.
        reloadOnResume = loadingBar.getVisibility() == View.VISIBLE;
        AppController.getInstance().cancelPendingRequests(requestTag);
        super.onStop();
    }

    /**
     * Turns a "yyy-MM-dd hh:mm:ss" timestamp into a short label: hours and minutes for today's
     * date, or day plus full month name for any other date.
     */
    static String formatMessageDate(String inputDateString) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
        Date inputDate = new Date();
        try{
            inputDate = inputDateFormat.parse(inputDateString);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        String inputDayString  = new SimpleDateFormat("yyyy-MM-dd").format(inputDate);


        //to get current time
        Date date=new Date();
        String todayDateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String outputDateString;
        // Days are compared as "yyyy-MM-dd" strings, so only the calendar day decides the branch
        // and the time of day does not.
        if (todayDateString==inputDayString||todayDateString.equals(inputDayString)){
            outputDateString = new SimpleDateFormat("hh:mm").format(inputDate);
        }
        else {
            String monthString;
            String monthFormat = new SimpleDateFormat("MM").format(inputDate);
            int month = Integer.parseInt(monthFormat);
            DateFormatSymbols symbols = new DateFormatSymbols();
            String months[] = symbols.getMonths();
            // The month parsed from "MM" is 1 to 12, and getMonths is 0-based. For month 03,
            // months[2] is used: the third month name in the default locale.
            monthString=months[month-1];
            //to format Date
            String dateString = new SimpleDateFormat("dd").format(inputDate);
            outputDateString = dateString+" "+monthString;
        }
        return outputDateString;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        prefs = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // The click time is saved per user, under a key that ends with the signed-in user's id.
        editor.putLong("connection_last_seen"+userSession.userId, time);
        editor.commit();
        // Reads the row from the adapter view at the clicked position, so this is the tapped
        // connection and not the row left over from parsing.
        selectedConnection = (PendingConnection) adapterView.getItemAtPosition(i);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("Connection_Pending_model", selectedConnection);
        startActivity(intent);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, counting the footer, is on screen. For example, first 10 plus
        // visible 10 equals total 20.
        isLastItemVisible = (firstVisibleItem + visibleItemCount) == totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {

        scrollState = newState;
        // Paging is decided only once scrolling stops, not on every scroll callback.
        if (scrollState == SCROLL_STATE_IDLE) {

            if (noMorePages == false && isLastItemVisible && canLoadMore) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    // The page is advanced before the request, so loadConnections puts the new
                    // number in the URL. If that request times out, the error listener's Retry
                    // asks for this same page.
                    page = page + 1;
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                    canLoadMore = false;
                    loadConnections();
                } else {
                    // When offline, the footer is removed and the page number stays, so a later
                    // idle scroll tries the same next page again.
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
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so a later resume does not send the request again
        // unless onStop set it once more.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadConnections();
        }

        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + ",My Connection");
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            page = 1;
            // The list is cleared in place, so the adapter empties with it. The list stays hidden
            // until the response listener gets rows back and shows it again.
            connections.clear();
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }

            loadConnections();
        } else {

            Snackbar snackbar =
                    Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    reloadConnections();
                                }
                            });
            snackbar.show();

            // When offline no request is sent, so the spinner is stopped here because no listener
            // will stop it.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
