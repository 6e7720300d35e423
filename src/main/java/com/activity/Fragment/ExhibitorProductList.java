/*
 * An activity that lists the exhibitors linked to one product, with paging on scroll and
 * pull-to-refresh. The product id and name come from the launching intent. loadExhibitors builds
 * the URL from the session's event id, the product id and the current page. Gson parses the
 * response into ExhibitorResponse, and each item is copied into an Exhibitor appended to the
 * exhibitors list the adapter displays. onScroll records whether the last row is on screen, and
 * onScrollStateChanged advances the page and loads again when scrolling stops there and
 * canLoadMore is set. onRefresh restarts at page 1, and tapping a row opens its website.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.adapter.ExhibitorAdapter;
import com.analytics.ApiConfig;
import com.events.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixreVex.BaseActivity;
import com.model.Exhibitor;
import com.model.ExhibitorResponse;
import com.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExhibitorProductList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private Toolbar toolbar;
	ListView listView;
	View connectionProblemView;
	private String eventId;
	ExhibitorResponse response;
	private TextView productNameText, noDataText;
	private String productId;
	RelativeLayout loadingBar;
	TextView defaultMessageText;
	RelativeLayout contentLayout;
	private EditText searchField;
	/**
	 * Set true when a page comes back empty, which stops further paging; it is only set false
	 * again while items of a non-empty page are copied.
	 */
	boolean isListEmpty;
	private View noDataFooter;
	ExhibitorAdapter adapter;
	View loadingFooter;
	private String url, eventQuery, userQuery, userAgent;
	List<Exhibitor> exhibitors;
	/**
	 * Starts false and is cleared when a page is requested, so paging waits for a response; it is
	 * set true again when a page with items arrives or a later page fails.
	 */
	boolean canLoadMore;

	private int scrollState;
	private boolean loading = false;
	/**
	 * A 1-based page number sent in the URL; it is raised before each load-more request, lowered
	 * again if that request fails, and reset to 1 by onRefresh.
	 */
	int page = 1;
	private Gson gson2;
	/**
	 * Written by onScroll on every scroll callback, and also set true whenever a response parses
	 * into a non-null object.
	 */
	boolean isLastItemVisible;
	SwipeRefreshLayout swipeRefresh;

	private final String screenName = "Exhibitor-LIST SCREEN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitors);

		gson2 = new Gson();
		productNameText = (TextView) findViewById(R.id.product_name);
		exhibitors = new ArrayList<Exhibitor>();
		toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);

		contentLayout = (RelativeLayout) findViewById(R.id.main_view);
		connectionProblemView = findViewById(R.id.con_problem_view);
		defaultMessageText = (TextView) findViewById(R.id.defualt_message);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);


		Intent i = getIntent();
		productId = i.getStringExtra("product_id");
		String productName = i.getStringExtra("product_name");

		if (productNameText.getVisibility() == View.GONE)
			productNameText.setVisibility(View.VISIBLE);
		productNameText.setText(productName);

		if (toolbar.getVisibility() == View.GONE)
			toolbar.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		eventQuery = AppController.getInstance().getEventQuery();
		userQuery = AppController.getInstance().getUserQuery();
		userAgent = AppController.getInstance().getUserAgent();
		swipeRefresh.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.speaker_and_visitor_list);
		loadingBar = (RelativeLayout) findViewById(R.id.loading_bar_inspeaker);

		// Each footer is inflated once, so the same instance can be added and removed repeatedly.
		loadingFooter = View.inflate(getApplicationContext(),
				R.layout.view_footerloading, null);
		noDataFooter = View.inflate(getApplicationContext(),
				R.layout.view_footernodata, null);
		noDataText = (TextView) noDataFooter
				.findViewById(R.id.no_data_footer_txt);
		searchField = (EditText) findViewById(R.id.search_exhibitors);
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.search_box);
		// The search box in the shared layout is hidden on this screen.
		if (searchLayout.getVisibility() == View.VISIBLE)
			searchLayout.setVisibility(View.GONE);

		adapter = new ExhibitorAdapter(ExhibitorProductList.this,
				R.layout.exhibitors_row, exhibitors);

		listView.setAdapter(adapter);
		// The loading footer shows a loading row under the first page until a page with items
		// removes it.
		listView.addFooterView(loadingFooter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(ExhibitorProductList.this);

		gson2 = new Gson();

		listView.setAdapter(adapter);

		// The request is queued even when offline; the check below only changes which views are
		// shown, and a failure reaches the error listener with page still at 1.
		loadExhibitors();
		if (!NetworkUtils
				.isNetworkAvailable(ExhibitorProductList.this.getApplicationContext())) {
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
			if (connectionProblemView.getVisibility() == View.GONE)
				connectionProblemView.setVisibility(View.VISIBLE);
		}

		connectionProblemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (connectionProblemView.getVisibility() == View.VISIBLE)
					connectionProblemView.setVisibility(View.GONE);
				if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
					if (connectionProblemView.getVisibility() == View.VISIBLE)
						connectionProblemView.setVisibility(View.GONE);
					if (loadingBar.getVisibility() == View.GONE)
						loadingBar.setVisibility(View.VISIBLE);
					loadExhibitors();
				} else {
					if (connectionProblemView.getVisibility() == View.GONE)
						connectionProblemView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Load Exhibitors
	 */

	void loadExhibitors() {

		// The event id is re-read from the login info on every call, so the login info must be
		// non-null.
		eventId = AppController.getInstance().getLoginInfo().eventId;

		// Each call uses the current value of page, so paging and refresh only need to change that
		// field before calling.
		url = "https://api.eventlisting.example/index.php/listing/exhibitors?event="
				+ eventId + "&edition=current=1&product_id=" + productId
				+ "&max_result=" + ApiConfig.requestTimeout + "&page=" + page
				+ userQuery;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						try {
							if (response != null) {
								Gson gson = new Gson();
								// Gson maps the whole JSON text onto ExhibitorResponse; a type
								// mismatch throws JsonSyntaxException, which the handler below
								// turns into "Please try again later".
								ExhibitorProductList.this.response = gson
										.fromJson(response.toString(),
												ExhibitorResponse.class);
								if ((ExhibitorProductList.this.response) != null)
									isLastItemVisible = true;
								// runOnUiThread runs the block at once when it is already on the
								// UI thread and posts it otherwise; every view change below
								// therefore happens on the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {

										try {
											List<ExhibitorResponse.Exhibitor> pageExhibitors;
											// A null exhibitors field makes size() throw
											// NullPointerException, which the catch below shows as
											// "No exhibitor found".
											pageExhibitors = ExhibitorProductList.this.response.exhibitors;
											if (pageExhibitors.size() > 0) {
												for (ExhibitorResponse.Exhibitor item : pageExhibitors) {
													isListEmpty = false;

													Exhibitor exhibitor = new Exhibitor();

													exhibitor.logoUrl = item.logo;
													exhibitor.website = item.website;
													exhibitor.id = item.id;
													exhibitor.title = item.name;
													exhibitor.city = item.city;
													exhibitor.country = item.country;
													exhibitor.booth = item.boothNo;
													exhibitor.connectStatus = item.connectStatus;
													try {
														// A null description becomes an empty string, so
														// each row gets a non-null description.
														if (item.description != null)
															exhibitor.description = item.description;
														else
															exhibitor.description = "";
													} catch (Exception e) {
														e.printStackTrace();
														if (loadingBar
																.getVisibility() == View.VISIBLE)
															loadingBar
																	.setVisibility(View.GONE);
														if (listView
																.getVisibility() == View.VISIBLE)
															listView.setVisibility(View.GONE);
														if (defaultMessageText
																.getVisibility() == View.GONE)
															defaultMessageText
																	.setVisibility(View.VISIBLE);
														defaultMessageText
																.setText("No exhibitor found");
														if (contentLayout
																.getVisibility() == View.GONE)
															contentLayout
																	.setVisibility(View.VISIBLE);
													}
													// Rows are appended to those of earlier pages; only
													// onRefresh clears the list.
													exhibitors.add(exhibitor);

												}
												if (swipeRefresh.isRefreshing()) {
													swipeRefresh
															.setRefreshing(false);
												}

												// This reopens paging and drops the loading footer;
												// the scroll listener adds the footer back when it
												// requests the next page.
												canLoadMore = true;
												listView.removeFooterView(loadingFooter);
												loadingBar
														.setVisibility(View.GONE);
												contentLayout
														.setVisibility(View.VISIBLE);
												listView.setVisibility(View.VISIBLE);
												adapter.notifyDataSetChanged();

											} else {

												if (swipeRefresh.isRefreshing())
													swipeRefresh.setRefreshing(false);
												if (loadingBar
														.getVisibility() == View.VISIBLE)
													loadingBar
															.setVisibility(View.GONE);
												if (defaultMessageText
														.getVisibility() == View.GONE)
													defaultMessageText
															.setVisibility(View.VISIBLE);
												// An empty page stops paging through isListEmpty and
												// makes the message visible on any page; only on
												// page 1 is the list hidden and the product-specific
												// text set.
												isListEmpty = true;

												if (page == 1
														&& pageExhibitors.size() == 0) {
													if (loadingBar
															.getVisibility() == View.VISIBLE)
														loadingBar
																.setVisibility(View.GONE);
													if (listView
															.getVisibility() == View.VISIBLE)
														listView.setVisibility(View.GONE);
													if (defaultMessageText
															.getVisibility() == View.GONE)
														defaultMessageText
																.setVisibility(View.VISIBLE);
													defaultMessageText
															.setText("no exhibitor for this product");
													if (contentLayout
															.getVisibility() == View.GONE)
														contentLayout
																.setVisibility(View.VISIBLE);
												}

											}

										} catch (NullPointerException e) {
											if (loadingBar.getVisibility() == View.VISIBLE)
												loadingBar
														.setVisibility(View.GONE);
											if (listView.getVisibility() == View.VISIBLE)
												listView.setVisibility(View.GONE);
											if (defaultMessageText
													.getVisibility() == View.GONE)
												defaultMessageText
														.setVisibility(View.VISIBLE);
											defaultMessageText
													.setText("No exhibitor found");
											if (contentLayout.getVisibility() == View.GONE)
												contentLayout
														.setVisibility(View.VISIBLE);
										}

									}
								});

							} else {
								// A null response object is shown the same way as an empty first
								// page, with its own text.
								if (ExhibitorProductList.this.loadingBar
										.getVisibility() == View.VISIBLE)
									ExhibitorProductList.this.loadingBar
											.setVisibility(View.GONE);

								if (ExhibitorProductList.this.listView
										.getVisibility() == View.VISIBLE)
									ExhibitorProductList.this.listView
											.setVisibility(View.GONE);
								if (ExhibitorProductList.this.defaultMessageText
										.getVisibility() == View.GONE)
									ExhibitorProductList.this.defaultMessageText
											.setVisibility(View.VISIBLE);
								ExhibitorProductList.this.defaultMessageText
										.setText("No Exhibitor for this product");
								if (ExhibitorProductList.this.contentLayout
										.getVisibility() == View.GONE)
									ExhibitorProductList.this.contentLayout
											.setVisibility(View.VISIBLE);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							if (ExhibitorProductList.this.loadingBar
									.getVisibility() == View.VISIBLE)
								ExhibitorProductList.this.loadingBar
										.setVisibility(View.GONE);
							if (ExhibitorProductList.this.listView
									.getVisibility() == View.VISIBLE)
								ExhibitorProductList.this.listView
										.setVisibility(View.GONE);
							if (ExhibitorProductList.this.defaultMessageText
									.getVisibility() == View.GONE)
								ExhibitorProductList.this.defaultMessageText
										.setVisibility(View.VISIBLE);
							ExhibitorProductList.this.defaultMessageText
									.setText("Please try again later");
							if (ExhibitorProductList.this.contentLayout
									.getVisibility() == View.GONE)
								ExhibitorProductList.this.contentLayout
										.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The text from BaseActivity.errorMessage appears as a toast for later
						// pages and as the default message for page 1.
						String errorMessage = BaseActivity.errorMessage(error);
						if (swipeRefresh.isRefreshing())
							swipeRefresh.setRefreshing(false);
						if (ExhibitorProductList.this.loadingBar
								.getVisibility() == View.VISIBLE)
							ExhibitorProductList.this.loadingBar
									.setVisibility(View.GONE);
						if (page > 1) {
							// A later page failed: the rows loaded so far stay, and scrolling to
							// the end asks for that page again.
							page--;
							// Setting the flag again lets the next idle scroll retry: for example,
							// a failed page 3 leaves page at 2, and the next idle scroll at the
							// end raises it back to 3.
							canLoadMore = true;
							listView.removeFooterView(loadingFooter);
							Toast.makeText(ExhibitorProductList.this, errorMessage,
									Toast.LENGTH_SHORT).show();
							return;
						}

						// When the first page fails, there are no rows to keep, so the list is
						// hidden and the error text replaces it.
						if (ExhibitorProductList.this.listView.getVisibility() == View.VISIBLE)
							ExhibitorProductList.this.listView
									.setVisibility(View.GONE);
						if (ExhibitorProductList.this.defaultMessageText
								.getVisibility() == View.GONE)
							ExhibitorProductList.this.defaultMessageText
									.setVisibility(View.VISIBLE);
						ExhibitorProductList.this.defaultMessageText
								.setText(errorMessage);
						if (ExhibitorProductList.this.contentLayout
								.getVisibility() == View.GONE)
							ExhibitorProductList.this.contentLayout
									.setVisibility(View.VISIBLE);
					}
				});

		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Code to check scrollceasing, so that data can be loaded on scrollup.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The count includes footer rows. For example, with the first visible row at 10, 5 rows
		// visible and 15 in total, 10 + 5 = 15 and the flag is true.
		this.isLastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			// All three conditions must hold: the last page was not empty, the end of the list is
			// on screen, and no page request is pending.
			if (!isListEmpty && isLastItemVisible && canLoadMore) {
				if (loadingBar.getVisibility() == View.GONE)
					loadingBar.setVisibility(View.VISIBLE);
				if (NetworkUtils.isNetworkAvailable(ExhibitorProductList.this
						.getApplicationContext())) {
					// The page is advanced before the load, and the error listener lowers it again
					// if that load fails.
					page++;

					// The footer is added only when the list has none, so it is never attached
					// twice.
					if (listView.getFooterViewsCount() == 0) {

						listView.addFooterView(loadingFooter);
					}
					canLoadMore = false;

					loadExhibitors();

				} else {
					// Offline, nothing is requested and page and canLoadMore are left unchanged,
					// so the next idle scroll at the end tries again.
					try {
						listView.removeFooterView(loadingFooter);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				// When paging is not allowed, any footer is removed once scrolling stops.
				if (listView.getFooterViewsCount() != 0) {
					try {
						listView.removeFooterView(loadingFooter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	@Override
	public void onRefresh() {

		// Resetting the page and clearing the rows makes the refreshed first page replace the old
		// list; the list stays hidden until a response with items shows it again.
		page = 1;
		exhibitors.clear();
		if (listView.getVisibility() == View.VISIBLE)
			listView.setVisibility(View.GONE);
		loadExhibitors();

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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// On the footer row this returns the footer's data, which is null for a footer added
		// without data, so the null check covers it.
		Exhibitor exhibitor = (Exhibitor) parent.getItemAtPosition(position);
		if (exhibitor != null && exhibitor.website != null) {
			// The site opens in whichever app handles ACTION_VIEW for that URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibitor.website));
			startActivity(intent);

		}

	}

	@Override
	public void onResume() {
		// The screen name is the package name read under "abc", joined to "Exhibitors" by a comma.
		AppController.getInstance().sendScreenView(
				AppController.getInstance().readPackageName("abc") + "," + "Exhibitors");
		super.onResume();
	}
}
