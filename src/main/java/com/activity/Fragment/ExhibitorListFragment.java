/*
 * Fetches the current event's product list from the listing API, shows it in a filterable
 * ListView, and opens a per-product screen when a row is tapped. onCreateView builds the view once
 * and starts loadProducts. loadProducts builds the URL from the session's event id and the
 * app-wide user query, then queues an ApiRequest. On success the JSON array is parsed into Link
 * entries that are appended to the shared products list, and a fresh ProductAdapter is installed.
 * Pull-to-refresh (onRefresh) and the problem view or Snackbar retry (retryLoading) both clear
 * that list before calling loadProducts again. The search watcher and the clear button both call
 * the adapter's filter.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.ProductAdapter;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.events.app.R;
import com.model.Link;
import com.model.UserSession;
import com.network.ApiRequest;
import com.network.NetworkUtils;
import com.analytics.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreateView as both the swipe-refresh listener and the list's item-click
 * listener, so onRefresh and onItemClick below are the entry points for those gestures.
 */
public final class ExhibitorListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Once set, onCreateView hands back this same view, so the listeners and the loaded rows
     * survive view re-creation without a second fetch.
     */
    private View rootView;
    private String eventQuery;
    private String userQuery;
    private String userAgent;
    private String listUrl;
    boolean dataLoaded;
    private int pageNumber = 1;
    private String eventId;
    private boolean isLoadingMore = false;
    View problemView;
    private final String screenTitle = "Exhibitor-LIST SCREEN";
    ListView listView;
    RelativeLayout loadingLayout;
    View footerLoading;
    private View footerNoData;
    private TextView footerNoDataText;
    TextView defaultMessage;
    private EditText searchField;
    private Button clearButton;
    RelativeLayout mainView;
    private CoordinatorLayout mCoordinatorLayout;
    SwipeRefreshLayout refreshLayout;
    List<Link> products;
    /**
     * Null until the first successful response; each later response replaces it with a new adapter
     * over products.
     */
    ProductAdapter productAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {
        // A repeated call detaches the cached view from the container passed in and returns it,
        // skipping inflation, listener setup and loadProducts.
        if (rootView != null) {
            viewGroup.removeView(rootView);
            return rootView;
        } else {
            rootView = layoutInflater.inflate(R.layout.exhibitors, viewGroup, false);
            // The list is created here and never replaced; onRefresh and retryLoading clear it and
            // loadProducts appends to it, and each adapter is built over this same list.
            products=new ArrayList<>();
            clearButton = (Button) rootView.findViewById(R.id.clearable_button_clear);
            mainView= (RelativeLayout) rootView.findViewById(R.id.main_view);
            problemView = rootView.findViewById(R.id.con_problem_view);
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.grey_dark);
            eventQuery = AppController.getInstance().getEventQuery();
            userQuery = AppController.getInstance().getUserQuery();
            userAgent = AppController.getInstance().getUserAgent();
            // Looked up in the host activity rather than in this layout, so every Snackbar below
            // attaches to the activity's coordinator layout.
            mCoordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);
            refreshLayout.setOnRefreshListener(this);
            listView = (ListView) rootView.findViewById(R.id.speaker_and_visitor_list);
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_bar_inspeaker);
            footerLoading = View.inflate(getActivity(), R.layout.view_footerloading, null);
            footerNoData = View.inflate(getActivity(), R.layout.view_footernodata, null);
            footerNoDataText = (TextView) footerNoData.findViewById(R.id.no_data_footer_txt);
            searchField = (EditText) rootView.findViewById(R.id.search_exhibitors);
            // The loading footer is added before any adapter is set and removed in the success
            // handler; refresh and retry never re-add it, so only the first load shows it.
            listView.addFooterView(footerLoading);
            listView.setOnItemClickListener(this);

            // The fetch starts before the search and clear listeners are attached. Until a
            // response arrives productAdapter is null, which the clear button checks.
            loadProducts();
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing before the first response calls filter on a null adapter; the
                    // resulting NullPointerException is caught here and only printed.
                    try {
                        productAdapter.filter(String.valueOf(s));
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }
            });
            problemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The problem view is hidden before retryLoading runs, so when offline the
                    // Snackbar that retryLoading shows is the only remaining way to retry.
                    if (problemView.getVisibility() == View.VISIBLE) {
                        problemView.setVisibility(View.GONE);
                    }
                    retryLoading();
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires the watcher above, which already filters with an
                    // empty string; the guarded call repeats that once an adapter exists.
                    searchField.setText("");
                    if (productAdapter != null)
                        productAdapter.filter("");

                }
            });
            return rootView;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes the whole host activity instead of popping this fragment.
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    private void loadProducts() {
        UserSession loginInfo = AppController.getInstance().getLoginInfo();
        eventId = loginInfo.eventId;
        // Re-read on every load and shadows the field of the same name, so a change to the
        // app-wide user query takes effect on the next refresh or retry.
        String userQuery = AppController.getInstance().getUserQuery();
        // The event id is taken from the session on each call, and the user query string is
        // concatenated straight after orderby=count with nothing added between them.
        listUrl = "https://api.events.example/index.php/listing/products?event=" + loginInfo.eventId + "&authkey="+getString(R.string.api_key)+"&orderby=count" + userQuery;
        if (NetworkUtils.isConnected(getContext())) {
            // When connected, the cache entry for this exact URL is evicted so the request is not
            // answered from cache; offline the entry is left in place.
            AppController.getInstance().getRequestQueue().getCache().remove(listUrl);
        }
        AppController.getInstance().getRequestQueue().getCache().get(listUrl);
        // The listener receives the raw NetworkResponse, hence the cast below and the manual
        // charset decoding.
        ApiRequest jsonReq = new ApiRequest(listUrl, 0L, new Response.Listener() {
            public void onResponse(Object response) {
                NetworkResponse networkResponse = (NetworkResponse) response;
                String json = "";
                try {
                    // The charset comes from the response headers; an unknown one raises
                    // UnsupportedEncodingException, which the second catch handles.
                    json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    // The body must be a top-level JSON array; anything else throws JSONException,
                    // which is only printed, so the loading layout and spinner stay as they were.
                    JSONArray jsonArray = new JSONArray(json);
                    if (StringUtils.isNotBlank(json)) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Link product=new Link() ;
                            JSONObject productJson = jsonArray.getJSONObject(i);
                            // Fields are stored under other names: id goes into label, name into
                            // url and exhibitor_count into type, and onItemClick reads label and
                            // url back as the product id and name. A missing key throws and ends
                            // the loop, leaving the rows added so far in products with no new
                            // adapter set.
                            product.label=productJson.getString("id");
                            product.url=productJson.getString("name");
                            product.type=productJson.getString("exhibitor_count");
                            products.add(product);

                        }
                        // The new adapter wraps the shared products list. onRefresh and
                        // retryLoading clear that list before reloading, so it holds only this
                        // response's rows.
                        productAdapter=new ProductAdapter(getActivity(), R.layout.product_row, products);
                        listView.setAdapter(productAdapter);
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        dataLoaded = true;
                        // Removing the footer and showing mainView and listView undoes the hidden
                        // state that onRefresh and retryLoading set before reloading.
                        listView.removeFooterView(footerLoading);
                        loadingLayout.setVisibility(View.GONE);
                        mainView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        productAdapter.notifyDataSetChanged();

                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        if (defaultMessage.getVisibility() == View.GONE) {
                            defaultMessage.setVisibility(View.VISIBLE);
                            defaultMessage.setText("No Exhibitor found");
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (UnsupportedEncodingException uje) {
                    // A decode failure leads to the empty message when online and to the tappable
                    // problem view when offline.
                    if (NetworkUtils.isConnected(getContext())) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // The empty message appears only if the current adapter holds
                                    // no rows; rows already on screen stay as they are.
                                    if (productAdapter.getCount() == 0) {
                                        loadingLayout.setVisibility(View.GONE);
                                        if (defaultMessage.getVisibility()==View.GONE){
                                            defaultMessage.setVisibility(View.VISIBLE);
                                            defaultMessage.setText("No Exhibitor found");
                                        }

                                    }
                                }
                            });
                        }
                    } else {
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        if (problemView.getVisibility() == View.GONE) {
                            problemView.setVisibility(View.VISIBLE);
                        }
                    }
                    uje.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed fetch stops the spinner and the loading layout and shows the tappable
            // problem view, which retries.
            public void onErrorResponse(VolleyError error) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (problemView.getVisibility() == View.GONE) {
                    problemView.setVisibility(View.VISIBLE);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonReq);
    }



    @Override
    public void onRefresh() {
        // Online, the rows are cleared and the list hidden until the new response shows it.
        // Offline, the current rows stay, the spinner is stopped and a Snackbar offers a retry.
        if (NetworkUtils.isConnected(getContext())) {
            pageNumber = 1;
            products.clear();
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
            loadProducts();
        } else {
            Snackbar.make(mCoordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                public void onClick(View v) {
                    retryLoading();
                }
            }).show();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Retries the load from an empty list when online, showing the loading layout again. When
     * offline it shows a persistent Snackbar whose action calls this method again.
     */
    public void retryLoading() {
        if (NetworkUtils.isConnected(getActivity())) {
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }
            // Unlike onRefresh, which relies on the swipe spinner, a retry brings the full loading
            // layout back while the list is empty.
            if(loadingLayout.getVisibility()==View.GONE)
                loadingLayout.setVisibility(View.VISIBLE);
            products.clear();
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
            loadProducts();
        } else {
            Snackbar.make(mCoordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                public void onClick(View v) {
                    retryLoading();
                }
            }).show();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap on the loading footer yields a null item, which this check skips.
        Link product =(Link) adapterView.getItemAtPosition(i);
        if(product!=null) {
            if(product.label!=null) {
                // label and url hold the product id and name, as mapped in loadProducts.
                Intent productExhibitors = new Intent(getContext(), ExhibitorProductList.class);
                productExhibitors.putExtra("product_id", product.label);
                productExhibitors.putExtra("product_name", product.url);
                startActivity(productExhibitors);
            }
        }
    }
    @Override
    public void onResume() {
        // Sends a screen view on every resume, labelled with the value readPackageName returns
        // followed by this screen's name.
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + ",Exhibitors");
        super.onResume();
    }



}
