/*
 * Loads the user's activity feed from the listing API into a RecyclerView with pull-to-refresh.
 * onCreateView builds the view once and calls loadFeeds. loadFeeds builds the URL from the API key
 * resources, the session token and the user query, evicts any cached copy when online, and calls
 * requestFeed. requestFeed sends an ApiRequest carrying a User-Agent header and parses the
 * response's "data" array into Feed objects held in a new list. An empty or unparsable result
 * shows "No feeds". The swipe, the problem view and the Retry Snackbar reach loadFeeds again
 * through onRefresh or retryLoading.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.FeedAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.events.app.R;
import com.ixreVex.BaseActivity;
import com.model.Feed;
import com.model.UserSession;
import com.network.ApiRequest;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private RecyclerView feedList;
    private ProgressBar progressBar;
    private FeedAdapter feedAdapter;
    private TextView defaultMessage;
    /**
     * Replaced by a new list on each response; it is null until the first one arrives, which is
     * why onRefresh checks it before clearing.
     */
    private List<Feed> feedItems;
    private String feedUrl;
    private int pageNumber = 1;
    private View problemView;
    private String eventQuery;
    private String userQuery;
    /**
     * Set in onCreateView before loadFeeds is called, and sent as the request's only header.
     */
    private String userAgent;
    private boolean isLoadingMore = false;
    private View footerLoading;
    private View footerNoData;
    private TextView footerNoDataText;
    /**
     * Taken from the host activity's layout; every Snackbar in this fragment attaches to it.
     */
    private CoordinatorLayout snackbarParent;
    private SwipeRefreshLayout refreshLayout;
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            // A repeated call detaches and returns the cached view, so re-creating the view does
            // not fetch the feed again.
            viewGroup.removeView(rootView);
            return rootView;
        } else {
            rootView = layoutInflater.inflate(R.layout.feeds, viewGroup, false);
            feedList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            feedList.setLayoutManager(new LinearLayoutManager(getActivity()));
            problemView = rootView.findViewById(R.id.con_problem_view);
            progressBar=(ProgressBar)rootView.findViewById(R.id.progress_bar);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
            eventQuery = AppController.getInstance().getEventQuery();
            userQuery = AppController.getInstance().getUserQuery();
            userAgent = AppController.getInstance().getUserAgent();
            snackbarParent = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);
            footerLoading = View.inflate(getActivity(), R.layout.view_footerloading, null);
            footerNoData = View.inflate(getActivity(), R.layout.view_footernodata, null);
            footerNoDataText = (TextView) footerNoData.findViewById(R.id.no_data_footer_txt);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
            refreshLayout.setOnRefreshListener(this);
            loadFeeds();
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoading();
                }
            });
            return rootView;
        }
    }
    private void loadFeeds() {
        UserSession loginInfo = AppController.getInstance().getLoginInfo();
        // userQuery is appended directly after user_token, so any separator must
        // come from the query value itself.
        feedUrl = "https://api.events.example/index.php/v2/listing?type=feed&key="+getString(R.string.api_key)+"&keyuser="+getString(R.string.api_user)+"&user_token="+loginInfo.token+userQuery;
        // Online, the cached entry for this URL is evicted and the progress bar shown. Offline,
        // the same request is still queued, with the cache entry left in place and no progress bar
        // shown.
        if (NetworkUtils.isConnected(getContext())) {
            AppController.getInstance().getRequestQueue().getCache().remove(feedUrl);
            if(progressBar.getVisibility()==View.GONE){
                progressBar.setVisibility(View.VISIBLE);
            }
            requestFeed(feedUrl);
        } else {
            requestFeed(feedUrl);
        }
    }

    private void requestFeed(String feedUrl) {
        final ApiRequest currentRequest = new ApiRequest(feedUrl,
                60000L, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                NetworkResponse networkResponse = (NetworkResponse) response;
                // A null response is ignored entirely, leaving both loading indicators as they
                // were.
                if (networkResponse != null) {
                    String json = null;
                    try {
                        json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        JSONObject jsonObject = new JSONObject(json);
                        // optJSONArray returns null when "data" is missing or not an array; the
                        // length call then throws a NullPointerException, and the outer catch
                        // shows "No feeds".
                        JSONArray jArrayList = jsonObject.optJSONArray("data");
                        // A fresh list per response, so rows from an earlier load are never
                        // carried into this one.
                        feedItems = new ArrayList<>();
                        for (int i = 0; i < jArrayList.length(); i++) {
                            // A non-object entry gives null here. The NullPointerException from
                            // the first getString is not a JSONException, so it escapes the inner
                            // catches and ends the whole parse in the outer catch.
                            JSONObject object = jArrayList.optJSONObject(i);
                            Feed feedItem = new Feed();
                            // title, content and date share one try, so a missing key skips the
                            // keys after it in the group: a missing title leaves content and
                            // timestamp unset as well. The two image fields and the action object
                            // each have their own try, so one of them missing affects only itself.
                            try {
                                feedItem.title = object.getString("title");
                                feedItem.content = object.getString("content");
                                feedItem.timestamp = object.getString("date");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            try {
                                feedItem.profilePic = object.getString("user_image");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            try {
                                feedItem.fullImage = object.getString("image");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            try {
                                JSONObject actionJson = object.getJSONObject("action");
                                feedItem.action = actionJson.getString("activity");
                                feedItem.actionType = actionJson.getString("label");
                                feedItem.receiverId = actionJson.getString("id");
                                feedItem.receiverName = actionJson.optString("name");
                            }catch (JSONException e){
                                // An item without an "action" object gets an empty action.
                                // actionType, receiverId and receiverName stay unset.
                                feedItem.action="";
                                e.printStackTrace();
                            }
                            if(defaultMessage.getVisibility()==View.VISIBLE){
                                defaultMessage.setVisibility(View.GONE);
                            }
                            feedItems.add(feedItem);
                            // These steps run once per item, so the adapter is rebuilt and set
                            // after each add; the one left after the last item covers the whole
                            // list.
                            refreshLayout.setRefreshing(false);
                            feedAdapter = new FeedAdapter(getContext(), feedItems,FeedFragment.this);
                            feedList.setAdapter(feedAdapter);
                            if (feedList.getVisibility()==View.GONE){
                                feedList.setVisibility(View.VISIBLE);
                            }
                            if (progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                        }
                        // An empty list also ends in the "No feeds" message below.
                        if (feedItems.isEmpty()) throw new JSONException("No feeds");

                    } catch (Exception ex) {
                        // Besides the empty-list throw, this also catches decode and parse
                        // failures and the null cases above, and each of them stops both
                        // indicators.
                        refreshLayout.setRefreshing(false);
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                        if(defaultMessage.getVisibility()==View.GONE){
                            defaultMessage.setVisibility(View.VISIBLE);
                        }
                        defaultMessage.setText("No feeds");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message= BaseActivity.errorMessage(error);
                // The Retry Snackbar appears only for the no-connection message. Other errors just
                // hide the spinners.
                refreshLayout.setRefreshing(false);
                if(message.equals("No Internet connection.")) {
                    Snackbar.make(snackbarParent, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                        public void onClick(View v) {
                            retryLoading();
                        }
                    }).show();
                }
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(currentRequest);
    }
    /**
     * Unlike onRefresh, this does not clear feedItems, since each response builds a new list
     * anyway. Offline, it shows a Snackbar whose action calls this method again.
     */
    public void retryLoading() {
        if (NetworkUtils.isConnected(getContext())) {
        if (problemView.getVisibility() == View.VISIBLE) {
            problemView.setVisibility(View.GONE);
        }
        // The list is made visible before the reload, so rows from the last load stay on screen
        // until a new adapter replaces them.
        if(feedList.getVisibility()==View.GONE){
            feedList.setVisibility(View.VISIBLE);
        }
        loadFeeds();
        }else {
        Snackbar.make(snackbarParent, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
            public void onClick(View v) {
                retryLoading();
            }
        }).show();
    }
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        if (NetworkUtils.isConnected(getContext())) {
        if (feedItems != null) {
            feedItems.clear();
        }
        // The list stays hidden until the response handler makes it visible again, and stays
        // hidden if that handler ends in "No feeds".
        if (feedList.getVisibility() == View.VISIBLE) {
            feedList.setVisibility(View.GONE);
        }
        loadFeeds();
        } else {
            Snackbar.make(snackbarParent, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                public void onClick(View v) {
                    retryLoading();
                }
            }).show();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

    }
    @Override
    public void onResume() {
        // Reports a screen view each time the fragment resumes, using the readPackageName value
        // plus the screen label.
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + ",Feed's");
        super.onResume();
    }
}
