/*
 * Shows a speaker list for the event that loads one page at a time, with swipe-to-refresh and a
 * detail dialog per speaker. loadSpeakers puts the current page number into the URL and queues a
 * SpeakersRequest. SpeakersResponseListener parses the reply and posts SpeakersUpdateTask, which
 * appends rows and reopens paging. SpeakersErrorListener shows the problem view or a Snackbar
 * instead. Those helpers read and write this fragment's package-private fields directly (page,
 * atListEnd, canLoadMore, isLoading, adapter and views). The scroll callbacks request the next
 * page when the list rests at its end, and refresh restarts from page 1.
 */
package com.activity.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.UserCardAdapter;
import com.analytics.ApiConfig;
import com.analytics.CircleTransform;
import com.events.app.R;
import com.google.gson.Gson;
import com.model.EventInfo;
import com.model.LinkedInProfile;
import com.model.Speaker;
import com.model.UserSession;
import com.network.ApiRequest;
import com.network.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Fragment displaying speaker list for an event
 */
public final class SpeakersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private View rootView;
    View loadingFooter;
    private View noDataFooter;
    private View problemView;

    String responseBody;
    SwipeRefreshLayout refreshLayout;
    CoordinatorLayout coordinatorLayout;

    private String url;
    private String userQuery;
    private String eventQuery;
    String userAgent;

    Gson gson;
    List<LinkedInProfile> speakers;
    UserCardAdapter adapter;

    ListView listView;
    TextView defaultMessage;
    LinearLayout loadingBar;
    private ProgressDialog progressDialog;
    private TextView noDataText;
    private EventInfo eventInfo;

    private LinearLayout buttonLayout;
    private int scrollState;

    private UserSession userSession;

    /**
     * While true, onScrollStateChanged requests no further page; SpeakersResponseListener sets it
     * back to false after each response.
     */
    boolean isLoading = false;
    /**
     * 1-based page number read by loadSpeakers; onScrollStateChanged increments it before each
     * next-page load, and onCreateView and onRefresh reset it to 1.
     */
    int page = 1;
    /**
     * Rewritten by onScroll on every scroll event, cleared by SpeakersErrorListener and set by
     * SpeakersResponseListener after a parse.
     */
    boolean atListEnd;
    /**
     * Gate against overlapping page loads: SpeakersUpdateTask sets it once a page has been added,
     * and onScrollStateChanged clears it when asking for the next page, so each loaded page allows
     * at most one further request.
     */
    boolean canLoadMore;


    /**
     * Set up the root view, onClick listener etc and load the first page
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the cached tree is detached from the container and returned
        // again, so views, adapter rows and page state survive without a reload.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.speakers, container, false);

            gson = new Gson();

            userSession = AppController.getInstance().getLoginInfo();
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);

            eventQuery = AppController.getInstance().getEventQuery();
            userQuery = AppController.getInstance().getUserQuery();
            userAgent = AppController.getInstance().getUserAgent();

            refreshLayout.setOnRefreshListener(this);

            problemView = rootView.findViewById(R.id.con_problem_view);

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }

                    retry();
                }
            });

            buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_);

            eventInfo = ((MainActivity) getActivity()).eventInfo;

            listView = (ListView) rootView.findViewById(R.id.speaker_and_visitor_list);
            loadingBar = (LinearLayout) rootView.findViewById(R.id.loading_bar_inspeaker);
            // This footer is added before the adapter is set, so ListView.getCount() counts one
            // extra row from the start; the error listener and retry treat a count of 1 as no
            // speakers.
            loadingFooter = View.inflate(getActivity(), R.layout.view_footerloading, null);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            noDataFooter = View.inflate(getActivity(), R.layout.view_footernodata, null);
            noDataText = (TextView) noDataFooter.findViewById(R.id.no_data_footer_txt);

            listView.addFooterView(loadingFooter);
            listView.setOnScrollListener(this);

            listView.setOnItemClickListener(this);

            adapter = new UserCardAdapter(getActivity(), R.layout.speakers_row);
            listView.setAdapter(adapter);

            page = 1;

            loadSpeakers();

            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }

                    retry();
                }
            });
        }

        return rootView;
    }

    /**
     * Network call for loading speaker list
     */
    private void loadSpeakers() {
        // The constant after max_result is the same one onScrollStateChanged compares the adapter
        // count with, so it serves as the page size; for page 3 the URL ends with &page=3 followed
        // by the user query.
        url = ApiConfig.apiBaseUrl+"index.php/get/widget?&for=speakers&max_result="+ApiConfig.requestTimeout+"&page="+page+
               userQuery;

        if (NetworkUtils.isConnected(getContext())) {
            // When online, any cached entry for this URL is removed before the fresh request is
            // queued.
            AppController.getInstance().getRequestQueue().getCache().remove(url);
        }

        // The request and both listeners hold this fragment; a successful reply is applied on the
        // UI thread through SpeakersUpdateTask.
        ApiRequest request = new SpeakersRequest(this, url, new SpeakersResponseListener(this), new SpeakersErrorListener(this));

        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Items are cast to Speaker, so the adapter must only ever hold Speaker objects; a
        // footer row gives null.
        Speaker speaker = (Speaker) adapterView.getItemAtPosition(i);

        // The detail dialog opens only for a speaker with a non-empty summary and a LinkedIn URL;
        // any other tap does nothing.
        if (speaker != null && speaker.summary != null && !speaker.summary.isEmpty() && speaker.linkedinUrl != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.view_speaker_more, null);

            layout.findViewById(R.id.layout_root);

            TextView designation;
            TextView summary;
            TextView location;
            ImageView speakerImage;
            TextView dismissButton;

            speakerImage = (ImageView) layout.findViewById(R.id.profile_pic);

            // The photo loads asynchronously, resized to 100 by 100 and passed through
            // CircleTransform before it is set on the image view.
            Picasso.with(getContext()).load(speaker.pictureUrl)
                    .resize(100, 100)
                    .transform(new CircleTransform())
                    .into(speakerImage, null);

            dismissButton = (TextView) layout.findViewById(R.id.btn_dismiss);

            TextView name = (TextView) layout.findViewById(R.id.name);

            ImageView linkedInImageView = (ImageView) layout.findViewById(R.id.iv_linkedin);

            if (speaker.linkedinUrl != null) {
                linkedInImageView.setVisibility(View.VISIBLE);

                linkedInImageView.setOnClickListener(new SpeakersLinkedInClickListener(this, speaker));
            } else {
                linkedInImageView.setVisibility(View.GONE);
            }

            designation = (TextView) layout.findViewById(R.id.designation);
            summary = (TextView) layout.findViewById(R.id.tv_summary);
            location = (TextView) layout.findViewById(R.id.location);

            name.setText(speaker.name);

            if (speaker.designation != null) {
                designation.setText(speaker.designation);
            }

            if (speaker.summary != null) {
                summary.setText(speaker.summary);
            }

            if (speaker.location != null) {
                location.setText(speaker.location);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(layout);

            final android.app.AlertDialog dialog = builder.create();
            dialog.show();

            // The listener gets this dialog instance, so the button closes exactly the dialog it
            // belongs to.
            dismissButton.setOnClickListener(new SpeakersDismissListener(this, dialog));
        }
    }


    /**
     * Records whether the list is scrolled to its end; used by onScrollStateChanged to load more items
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the last visible row is the last row, footers included: first 10 plus 5
        // visible of 15 total gives true, of 16 total gives false.
        atListEnd = ((firstVisibleItem + visibleItemCount) == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // Paging is considered only once the adapter holds at least one full page (the constant
        // sent as max_result), no load is running and scrolling has stopped; a shorter first page
        // never triggers paging or the end footer.
        if (adapter.getCount() >= ApiConfig.requestTimeout && !isLoading && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (atListEnd && canLoadMore) {
                // Footer swap: the no-more footer is removed and the loading footer is added back
                // only if no footer remains, so at most one footer shows.
                listView.removeFooterView(noDataFooter);

                if ((listView.getFooterViewsCount()) == 0) {
                    listView.addFooterView(loadingFooter);
                }

                if (NetworkUtils.isConnected(getActivity())) {
                    // The page advances and the gate closes before the request, so later idle
                    // events cannot ask for the same page again until SpeakersUpdateTask reopens
                    // it.
                    page++;
                    canLoadMore = false;

                    loadSpeakers();

                } else {
                    listView.removeFooterView(loadingFooter);
                    Toast.makeText(getActivity(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();

                }
            } else {
                // Reached whenever the idle list is not at its end or a load is still outstanding;
                // the loading footer gives way to a No More Result footer if no other footer
                // remains.
                listView.removeFooterView(loadingFooter);

                if (listView.getFooterViewsCount() == 0) {
                    noDataText.setText("No More Result");
                    listView.addFooterView(noDataFooter);
                }
            }
        }
    }


    /**
     * Replaces the loading bar with the full-screen problem view; tapping that view hides it again
     * and calls retry.
     */
    public void showProblemView() {

        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }

        if (problemView.getVisibility() == View.GONE) {
            problemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Online, it reloads the current page and shows the loading bar in place of the problem view.
     * Offline, a list with only the footer row gets the problem view; otherwise an indefinite
     * Snackbar appears whose Retry action calls this method again, and any refresh spinner is
     * stopped.
     */
    public void retry() {
        if (NetworkUtils.isConnected(getActivity())) {
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }
            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            loadSpeakers();
        } else {
            if (listView.getCount() == 1) {
                showProblemView();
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
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {

        // Reports a screen view named by the result of readPackageName followed by ,Speakers.
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc")+",Speakers");

        super.onResume();

    }

    /**
     * Called when swipe-to-refresh called
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isConnected(getContext())) {
            // An online refresh restarts from page 1 and empties the adapter; the list stays
            // hidden until SpeakersUpdateTask shows it again and stops the spinner.
            page = 1;

            adapter.clear();

            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }

            loadSpeakers();
        } else {
            // Offline, nothing is cleared, so the existing rows stay, and the spinner is stopped
            // here because no response will arrive to stop it.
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
}
