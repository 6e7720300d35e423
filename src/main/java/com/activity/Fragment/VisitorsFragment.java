/*
 * Shows a paged, pull-to-refresh list of event visitors and opens a chat for visitors already
 * connected as friends. onCreateView builds the view once and calls loadVisitors, which queues a
 * VisitorsRequest. VisitorsResponseListener stores the parsed response on the fragment and posts
 * VisitorsUpdater to the UI thread, which appends rows, sets hasMore and restores the views.
 * VisitorsErrorListener hides the loading bar and shows a snackbar. These helpers read and write
 * the package-visible fields directly, so those fields are shared state.
 */
package com.activity.Fragment;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.adapter.VisitorListAdapter;
import com.events.app.R;
import com.analytics.ApiConfig;
import com.enums.ConnectionStatus;
import com.google.gson.Gson;
import com.model.AttendeeResponse;
import com.model.EventInfo;
import com.model.PendingConnection;
import com.model.Speaker;
import com.model.UserSession;
import com.network.NetworkUtils;

/**
 *<h1>VisitorsFragment.java</h1>
 * Visitors screen, extends {@link Fragment}.
 * This fragment is used to display Visitors of Event.
 *
 * @see Fragment
 */
public final class VisitorsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	View connectionProblemView;
	/**
	 * Last parsed response, written by VisitorsResponseListener before VisitorsUpdater runs. The
	 * updater reads its rows from here, and the field is null after an empty body.
	 */
	AttendeeResponse visitorResponse;
	Gson gson;
	private View rootView;
	View footerLoading;
	VisitorListAdapter visitorAdapter;
    SwipeRefreshLayout refreshLayout;
    CoordinatorLayout coordinatorLayout;
	LinearLayout loadingBar;
    private Button inviteButton,attendButton;
	ListView listView;
	Toolbar toolbar;
    RelativeLayout mainView;
    /**
     * lastItemVisible is set by onScroll and forced true on each parsed response. hasMore is set
     * by VisitorsUpdater from the next-page value and cleared as soon as a next page is requested,
     * so repeated idle scrolls do not request another page before the response arrives.
     */
    boolean lastItemVisible, hasMore;
	private String url;
	TextView defaultMessage;
	UserSession currentUser;
	EventInfo eventInfo;
	String userAgent;
	private String eventQuery, userQuery;
    private TextView noDataText;
	private int scrollState;
	private View footerNoData;
    private int status;
	private Speaker selectedVisitor;
	/**
	 * Pagination counter <i>Initialize With 1</i>
	 */
	private int page = 1;

	/**
	 * Check if {@link ListView} is loading more data from server
	 */
	boolean isLoading = false;

	private boolean initialized = false;

	
	/**
	 * Override method to inflate xml Layout
	 * Using Android's {@link View} referrals for accessing components.
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return view
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)  {

		// The view is built only once per fragment instance. On later calls the cached root is
		// removed from container and returned, so the rows and page counter are kept and
		// loadVisitors runs only on the first creation.
		if (rootView != null) {
			container.removeView(rootView);

		} else {

			rootView = inflater.inflate(R.layout.visitors,
					container, false);
            coordinatorLayout = (CoordinatorLayout)getActivity().findViewById(R.id.coordinatorLayout);
			toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
			gson = new Gson();

            inviteButton = (Button)rootView.findViewById(R.id.invite_btn);
            attendButton = (Button)rootView.findViewById(R.id.attend_btn);
            mainView = (RelativeLayout)rootView.findViewById(R.id.main_view);
			defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
			refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);
			refreshLayout.setColorSchemeResources(R.color.colorPrimary,
					R.color.grey_dark);
			eventQuery = AppController.getInstance()
					.getEventQuery();
			userQuery = AppController.getInstance().getUserQuery();
			userAgent = AppController.getInstance().getUserAgent();
			refreshLayout.setOnRefreshListener(this);

            connectionProblemView = rootView.findViewById(R.id.con_problem_view);
			defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);

			// The host activity must be MainActivity, or this cast throws ClassCastException. Its
			// eventInfo supplies the event id and name copied into each row.
			eventInfo=((MainActivity)getActivity()).eventInfo;

            status = getActivity().getIntent().getIntExtra("status", 0);

			listView = (ListView) rootView.findViewById(R.id.speaker_and_visitor_list);
			loadingBar = (LinearLayout) rootView.findViewById(R.id.loading_bar_inspeaker);
			footerLoading = View.inflate(getActivity(),
					R.layout.view_footerloading, null);
			footerNoData = View.inflate(getActivity(),
					R.layout.view_footernodata, null);
			noDataText = (TextView) footerNoData.findViewById(R.id.no_data_footer_txt);
			// The loading footer is shown from the start. VisitorsUpdater removes it once rows
			// arrive, and onScrollStateChanged swaps it with the no-data footer.
			listView.addFooterView(footerLoading);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(this);

			gson = new Gson();
			visitorAdapter = new VisitorListAdapter(getActivity(),
					R.layout.visitors_row);
			listView.setAdapter(visitorAdapter);
			currentUser = AppController.getInstance().getLoginInfo();

            page = 1;
			// This replaces the listener set a few lines above and hands each tap on to the
			// fragment's own onItemClick.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					VisitorsFragment.this.onItemClick(adapterView, view, i, l);
				}
			});
			loadVisitors();

		}
		return rootView;
	}

	/**
	 * Method to Make Json request to server using Volley for Visitors Listing.
	 */
	final void loadVisitors() {
		// The loading bar is shown only for a logged-in user with a user id, but the URL is the
		// same in both branches. For example, page 2 gives the listing path with key, keyuser and
		// "&page=2", followed by userQuery.
		if (currentUser!=null && currentUser.userId!=null) {

			if (loadingBar.getVisibility() == LinearLayout.GONE) {
				loadingBar.setVisibility(LinearLayout.VISIBLE);
			}
			url =  ApiConfig.apiBaseUrl + "index.php/v2/listing?type=visitor&key="
					+ getString(R.string.api_key) + "&keyuser="
					+ getString(R.string.api_user) + "&page=" + page + userQuery;
		}else{

			url = ApiConfig.apiBaseUrl + "index.php/v2/listing?type=visitor&key="
					+ getString(R.string.api_key) + "&keyuser="
					+ getString(R.string.api_user) + "&page=" + page + userQuery;
		}


                // When a network is available the cached entry for the URL is removed before the
                // request is queued; with no network the request is still queued and will fail
                // through the error listener.
                if(NetworkUtils.isNetworkAvailable(getContext()))
                AppController.getInstance().getRequestQueue().getCache().remove(url);
                // The fragment is passed so VisitorsRequest can send userAgent as its User-Agent
                // header. The two listeners receive the result.
                VisitorsRequest visitorsRequest=new VisitorsRequest(this,url,
                                                                    new
                                                                            VisitorsResponseListener(this),
                                                                    new
                                                                            VisitorsErrorListener(this));
                                AppController.getInstance().addToRequestQueue(
				visitorsRequest);

	}

    @Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging runs only when the list holds at least ApiConfig.requestTimeout rows, no load is
        // flagged and scrolling has stopped.
        this.scrollState =   scrollState;
	    if (visitorAdapter.getCount() >= ApiConfig.requestTimeout && !isLoading) {
			if (this.scrollState == SCROLL_STATE_IDLE) {
				// Example: after page 1 returns a non-empty next page, hasMore is true. When the
				// user stops at the bottom, the no-data footer gives way to the loading footer,
				// page becomes 2, and hasMore is cleared before the request is queued.
				if (lastItemVisible && hasMore) {
					listView.removeFooterView(footerNoData);
					// The footer is added only when the list has none left, which avoids attaching
					// a second footer.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerLoading);
					}
					page++;
					hasMore = false;
					loadVisitors();
				} else {
					// Otherwise, at the end with no further page, the loading footer is replaced
					// by the no-data footer reading No More Result.
					listView.removeFooterView(footerLoading);
					if(listView.getFooterViewsCount()==0){
                        noDataText.setText("No More Result");
						listView.addFooterView(footerNoData);
					}
				}
			}
		}

	}

    @Override
	public final  void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// totalItemCount includes footer views. For example, first 10, visible 5 and total 15
		// gives true, because 10 + 5 equals 15.
		lastItemVisible = ((firstVisibleItem + visibleItemCount) == totalItemCount);
	}

	@Override
	public final  void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public final void onResume() {
        AppController.getInstance().sendScreenView(AppController.getInstance()
                .readPackageName("abc")+",Visitors");
		super.onResume();
	}


	@Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The login is read again on each tap, so the self and friend checks use the current
		// session.
		currentUser = AppController.getInstance().getLoginInfo();
		try{
            // Any exception in the checks below, such as a null connection status or user id, is
            // caught and ignored, and the tap then does nothing.
            selectedVisitor = (Speaker) adapterView.getItemAtPosition(i);
            // A pending visitor only gets a toast, and only when the row is the current user.
            if(selectedVisitor.connectionStatus
                    .equals(ConnectionStatus.PENDING.label)){

                showSelfToast();
            }else if(currentUser!=null && !currentUser.userId
                    .equals(selectedVisitor.userId)
                    && selectedVisitor.connectionStatus.equals(ConnectionStatus.FRIEND.label)){

                PendingConnection pendingConnection=new PendingConnection();
                pendingConnection.title = selectedVisitor.title;
                pendingConnection.connectionId = selectedVisitor.connectionId;
                pendingConnection.profilePicture =
                        selectedVisitor.pictureUrl;
                pendingConnection.name = selectedVisitor.name;

                // A friend other than the current user opens ChatActivity, passing the visitor's
                // connection id as the id extra.
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("id", selectedVisitor.connectionId);
                startActivity(intent);
    }else{

                // Any other status also ends in the self toast, which appears only for the user's
                // own row.
                showSelfToast();
            }
        }catch (Exception e){
        }



	}

    private  void showSelfToast(){

        // User ids are compared, so the toast shows only on the user's own row and never when
        // currentUser is null.
        if(currentUser!=null && selectedVisitor.userId
                .equals(currentUser.userId)){
            Toast.makeText(getActivity(),"This is you.Connect to people from the visitor list.",Toast.LENGTH_SHORT).show();
        }
    }

	@Override
    public final void onRefresh() {
		// With a network, a refresh restarts paging: page goes back to 1, the rows are cleared,
		// and the list stays hidden until VisitorsUpdater shows it again.
		if (NetworkUtils.isNetworkAvailable(getContext())) {
            page = 1;
            visitorAdapter.clear();
			visitorAdapter.notifyDataSetChanged();
            if(listView.getVisibility()== android.widget.ListView.VISIBLE){
                listView.setVisibility(android.widget.ListView.GONE);
			}

			loadVisitors();

		} else {
			// Without a network, an indefinite snackbar offers Retry. That retry checks the
			// network again and, if it is present, hides the connection problem view, shows the
			// loading bar and calls loadVisitors with page and rows left as they are.
			Snackbar.make(coordinatorLayout,"No Internet connection.",Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {

                        if (connectionProblemView.getVisibility() == View.VISIBLE) {
                            connectionProblemView.setVisibility(View.GONE);
                        }
                        if (loadingBar.getVisibility() == LinearLayout.GONE) {
                            loadingBar.setVisibility(LinearLayout.VISIBLE);
                        }

                        loadVisitors();
                    }
                    else{
                        // If still offline, a new snackbar's Retry goes through RetryListener back
                        // into onRefresh, so the next try takes the full refresh path.
                        Snackbar.make(coordinatorLayout,"No Internet connection.",Snackbar.LENGTH_INDEFINITE).setAction("Retry", new RetryListener(VisitorsFragment.this)).show();

                    }
				}
			}).show();
			// No load was started, so the pull-to-refresh spinner is stopped here.
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}

		}
	}
}
