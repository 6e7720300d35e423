/*
 * Runs a one-to-one chat screen for a single connection. It loads the conversation from the
 * server, fetches further pages when the user rests at the top of the list, and sends new
 * messages. While the connection status is not 1, it also lets the user accept, reject or report
 * the connection. onCreate wires the views and listeners and then calls loadMessages, whose
 * response fills the sender fields, chooses between the message form and the pending panel, and
 * sets canLoadMore so that onScrollStateChanged may request more pages. The page counter, the
 * message list and the flags canLoadMore, atTop and reachedEnd are shared between the scroll
 * callbacks and the network responses. Pushed messages arrive through a local broadcast receiver
 * that is registered in onResume and removed in onPause.
 */
package com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MessageAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixreVex.BaseActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.events.app.R;
import com.analytics.CircleTransform;
import com.network.ApiRequest2;
import com.network.NetworkUtils;
import com.model.PendingConnection;
import com.model.MessageRecord;
import com.model.Speaker;
import com.model.ChatMessage;
import com.model.UserSession;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own scroll listener, which drives paging, and as an item click listener, which
 * drives smooth scrolling.
 */
public class ChatActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * These sender fields are filled from server responses. senderId, company and city are set
     * only by the conversation responses, and the toolbar click needs all of them to be non-null.
     */
    String senderName, senderTitle, chatQuery, queryTail, senderId, appVersion, responseQuery, connectionAction, pictureUrl, responseAppVersion, eventQuery;
    CoordinatorLayout coordinatorLayout;
    /**
     * Set only when the starting intent carries a serialized model under Connection_Pending_model.
     * Otherwise the header details come from a separate request.
     */
    PendingConnection pendingConnection = null;
    private Button sendButton, acceptButton, cancelButton;
    RelativeLayout pendingLayout, formLayout;
    private String messageText;
    /**
     * Message rows in display order. Every server page is inserted at index 0, so the list grows
     * at the front.
     */
    ArrayList<MessageRecord> messages = new ArrayList<>();
    MessageAdapter messageAdapter;
    /**
     * Loading row inflated from the footer-loading layout but attached as a list header. It shows
     * at the top while a page loads and is removed once a response or failure settles.
     */
    ViewGroup footerView;
    /**
     * Static across instances. It is true from the first onCreate that gets past the reorder check
     * until that instance is destroyed.
     */
    private static boolean launched = false;
    /**
     * canLoadMore stays false until a load succeeds and while a page request is in flight. atTop
     * mirrors whether row 0 is the first visible item. reachedEnd is set when a page comes back
     * empty or unparsable, and it blocks further paging.
     */
    boolean canLoadMore, atTop, reachedEnd;
    private boolean initialized = false;
    private Toolbar toolbar;
    private int scrollState;
    /**
     * One-based page number used in the conversation URLs. It is advanced before each paging
     * request and stepped back on a timeout while at the top.
     */
    int page = 1;
    ListView listView;
    private String connectionId, userAgent;
    private Context appContext;
    String company, city;
    private EditText messageInput;
    TextView reportView, senderNameView, senderTitleView;
    UserSession session;
    private Speaker userProfile;
    ImageView senderImage;
    View connectionProblemView;
    /**
     * Duration in milliseconds and pixel offset used by onItemClick for smooth scrolling.
     */
    int scrollDuration = 500;
    int scrollOffset = 0;
    private View placeholderFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startingIntent = getIntent();

        // an already open chat that was only brought back to front
        if (launched && getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            // Finishing here leaves launched true for the chat that is already open. This instance
            // never sets appContext, so its onDestroy does not clear the flag.
            finish();
            return;
        }
        // Set only after the reorder check, so the first chat to open claims the flag.
        launched = true;
        // A non-null appContext marks this instance as the one that claimed launched; onDestroy
        // depends on it.
        appContext = getBaseContext();
        setContentView(R.layout.chat);

        session = AppController.getInstance().getLoginInfo();
        sendButton = (Button) findViewById(R.id.buttonSend);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pendingLayout = (RelativeLayout) findViewById(R.id.pending_layout);
        formLayout = (RelativeLayout) findViewById(R.id.form);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        acceptButton = (Button) findViewById(R.id.accept);
        cancelButton = (Button) findViewById(R.id.cancel);
        reportView = (TextView) findViewById(R.id.report);
        senderImage = (ImageView) findViewById(R.id.sender_img);
        // These values from the app controller are reused by every request built below. queryTail
        // is appended to the auth and conversation URLs, and userAgent goes into each request's
        // headers.
        eventQuery = AppController.getInstance().getEventQuery();
        queryTail = AppController.getInstance().getUserQuery();
        userAgent = AppController.getInstance().getUserAgent();
        listView = (ListView) findViewById(R.id.listView1);
        senderNameView = (TextView) findViewById(R.id.sender_name);
        senderTitleView = (TextView) findViewById(R.id.sender_title);
        messageInput = (EditText) findViewById(R.id.chatText);
        placeholderFooter = View.inflate(context, R.layout.view_footerloading, null);
        LayoutInflater layoutInflater = getLayoutInflater();
        connectionProblemView = findViewById(R.id.con_problem_view);
        // Inflated with listView as the parent but not attached, so addHeaderView below can attach
        // it.
        footerView = (ViewGroup) layoutInflater.inflate(R.layout.view_footerloading, listView, false);


        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getSerializableExtra returns null when the extra is absent, which sends control to the
        // else branch.
        pendingConnection = (PendingConnection) startingIntent.getSerializableExtra("Connection_Pending_model");
        messageAdapter = new MessageAdapter(getApplicationContext(), messages);

        // Pending path: the header fields come straight from the passed model, and the toolbar is
        // installed as the action bar here.
        if (pendingConnection != null) {
            senderNameView.setText(pendingConnection.name);
            senderTitleView.setText(pendingConnection.title);
            senderTitleView.setSelected(true);//For moving in toolbar
            connectionId = pendingConnection.connectionId;
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
            Picasso.with(context).load(pendingConnection.profilePicture).resize(50, 50).transform(new CircleTransform()).into(senderImage, null);
        } else {
            // Otherwise the connection id arrives as the id extra and the header is fetched
            // separately. This request reads only name, title and picture; senderId, company and
            // city are left to loadMessages.
            connectionId = getIntent().getStringExtra("id");
            String url = "https://api.eventsapp.example/index.php/v2/conversation?type=message&connect_id="+connectionId+"&key="+"API_KEY_PLACEHOLDER"+"&keyuser="+"demo_user"+"&page=1&sender="+session.userId+"=&action=&max_result=50";

            JsonObjectRequest senderRequest = new JsonObjectRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // An empty JSON object is ignored. A missing data, user or field key
                            // throws JSONException, which is only logged, so the header views stay
                            // empty.
                            if (response.length() != 0) {
                                try {
                                    JSONObject user = response.getJSONObject("data").getJSONObject("user");
                                    senderTitle = user.getString("title");
                                    senderName = user.getString("name");
                                    pictureUrl = user.getString("profile_picture");
                                    senderNameView.setText(senderName);
                                    senderTitleView.setText(senderTitle);
                                    senderTitleView.setSelected(true);
                                    Picasso.with(context).load(pictureUrl).resize(50, 50).transform(new CircleTransform()).into(senderImage, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            );
            AppController.getInstance().addToRequestQueueWithTag(senderRequest, "json_array_req");
        }

        // Added before setAdapter so it is in place from the first layout, where it acts as the
        // loading indicator for the first load.
        listView.addHeaderView(footerView);
        listView.setAdapter(messageAdapter);
        listView.setOnScrollListener(this);
        // The first load uses page 1, because page starts at 1.
        loadMessages();

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch on a fixed string always lands on case accept, so this button sends
                // status 1. The cancel and report handlers below follow the same shape, with -1
                // and -2.
                switch ("accept") {
                    case "accept":
                        connectionAction = "1";
                        break;
                    case "reject":
                        connectionAction = "-1";
                        break;
                    case "report":
                        connectionAction = "-2";
                        break;
                }

                // The action also goes into the URL query here, while the form parameters carry it
                // again as status.
                responseQuery = "?Screen=Chat_screen&SenderId="+session.userId+"&Connection_ID="+connectionId+"&action="+connectionAction+queryTail;
                String url = "https://api.eventsapp.example/index.php/v2/auth/" + responseQuery;
                responseAppVersion = AppController.getInstance().getAppVersion("abc");
                // The non-cancelable dialog blocks the screen until a response or an error
                // dismisses it.
                final ProgressDialog pDialog = new ProgressDialog(context);
                pDialog.setMessage("Please wait");
                pDialog.setCancelable(false);
                pDialog.show();

                // Form parameters for the connection response. user joins the user id and token
                // behind the encode_ prefix, and status carries the chosen action.
                Map<String, String> params = new HashMap<>();
                params.put("user", "encode_" + session.userId + "_" + session.token);
                params.put("key", getString(R.string.api_key));
                params.put("meinfo", "MEINFO_PLACEHOLDER");
                params.put("action", "connect_response");
                params.put("source", getString(R.string.api_user));
                params.put("status", connectionAction);
                params.put("connection_id", connectionId);

                ApiRequest2 request = new ApiRequest2(url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The outcome depends on both the server status and the action
                                // sent. Status 1 with action 1 swaps the pending panel for the
                                // message form and keeps the screen open. Status 1 with -1 or -2
                                // sets result code 1042 and finishes. Any other status shows a
                                // toast only.
                                if (response != null) {
                                    String status = response.optString("status");
                                    if (status.equals("1") && connectionAction.equals("1")) {
                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You are now connected with "+senderName, Toast.LENGTH_SHORT).show();
                                        pendingLayout.setVisibility(View.GONE);
                                        formLayout.setVisibility(View.VISIBLE);
                                    } else if (status.equals("1") && connectionAction.equals("-1")) {

                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You rejected connection with "+senderName, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(1042, intent);
                                        finish();

                                    } else if (status.equals("1") && connectionAction.equals("-2")) {

                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You reported "+senderName+" as a spam user", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(1042, intent);
                                        finish();

                                    } else {
                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // errorMessage turns the Volley error into the text of a long snackbar,
                        // and the pending panel stays visible.
                        String message  = errorMessage(error);
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", userAgent);
                        return headers;
                    }
                };

                // Queued under the tag request, separate from the json_array_req tag used for
                // conversation loads.
                AppController.getInstance().addToRequestQueueWithTag(request, "request");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always takes case reject, so status -1 is sent. Status 1 in reply then sets
                // result 1042 and closes the screen.
                switch ("reject") {
                    case "accept":
                        connectionAction = "1";
                        break;
                    case "reject":
                        connectionAction = "-1";
                        break;
                    case "report":
                        connectionAction = "-2";
                        break;
                }

                responseQuery = "?Screen=Chat_screen&SenderId="+session.userId+"&Connection_ID="+connectionId+"&action="+connectionAction+queryTail;
                String url = "https://api.eventsapp.example/index.php/v2/auth/" + responseQuery;
                responseAppVersion = AppController.getInstance().getAppVersion("abc");
                final ProgressDialog pDialog = new ProgressDialog(context);
                pDialog.setMessage("Please wait");
                pDialog.setCancelable(false);
                pDialog.show();

                Map<String, String> params = new HashMap<>();
                params.put("user", "encode_" + session.userId + "_" + session.token);
                params.put("key", getString(R.string.api_key));
                params.put("meinfo", "MEINFO_PLACEHOLDER");
                params.put("action", "connect_response");
                params.put("source", getString(R.string.api_user));
                params.put("status", connectionAction);
                params.put("connection_id", connectionId);

                ApiRequest2 request = new ApiRequest2(url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {
                                    String status = response.optString("status");
                                    if (status.equals("1") && connectionAction.equals("1")) {
                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You are now connected with "+senderName, Toast.LENGTH_SHORT).show();
                                        pendingLayout.setVisibility(View.GONE);
                                        formLayout.setVisibility(View.VISIBLE);
                                    } else if (status.equals("1") && connectionAction.equals("-1")) {

                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You rejected connection with "+senderName, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(1042, intent);
                                        finish();

                                    } else if (status.equals("1") && connectionAction.equals("-2")) {

                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You reported "+senderName+" as a spam user", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(1042, intent);
                                        finish();

                                    } else {
                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        String message  = errorMessage(error);
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", userAgent);
                        return headers;
                    }
                };

                AppController.getInstance().addToRequestQueueWithTag(request, "request");
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always takes case report, so status -2 is sent. Status 1 in reply shows the spam
                // toast, sets result 1042 and finishes.
                switch ("report") {
                    case "accept":
                        connectionAction = "1";
                        break;
                    case "reject":
                        connectionAction = "-1";
                        break;
                    case "report":
                        connectionAction = "-2";
                        break;
                }

                responseQuery = "?Screen=Chat_screen&SenderId="+session.userId+"&Connection_ID="+connectionId+"&action="+connectionAction+queryTail;
                String url = "https://api.eventsapp.example/index.php/v2/auth/" + responseQuery;
                responseAppVersion = AppController.getInstance().getAppVersion("abc");
                final ProgressDialog pDialog = new ProgressDialog(context);
                pDialog.setMessage("Please wait");
                pDialog.setCancelable(false);
                pDialog.show();

                Map<String, String> params = new HashMap<>();
                params.put("user", "encode_" + session.userId + "_" + session.token);
                params.put("key", getString(R.string.api_key));
                params.put("meinfo", "MEINFO_PLACEHOLDER");
                params.put("action", "connect_response");
                params.put("source", getString(R.string.api_user));
                params.put("status", connectionAction);
                params.put("connection_id", connectionId);


                ApiRequest2 request = new ApiRequest2(url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {
                                    String status = response.optString("status");
                                    if (status.equals("1") && connectionAction.equals("1")) {
                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You are now connected with "+senderName, Toast.LENGTH_SHORT).show();
                                        pendingLayout.setVisibility(View.GONE);
                                        formLayout.setVisibility(View.VISIBLE);
                                    } else if (status.equals("1") && connectionAction.equals("-1")) {

                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You rejected connection with "+senderName, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(1042, intent);
                                        finish();

                                    } else if (status.equals("1") && connectionAction.equals("-2")) {

                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(),"You reported "+senderName+" as a spam user", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(1042, intent);
                                        finish();

                                    } else {
                                        pDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        String message  = errorMessage(error);
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", userAgent);

                        return headers;
                    }
                };

                AppController.getInstance().addToRequestQueueWithTag(request, "request");
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input made only of whitespace trims to empty and sends nothing.
                String text = messageInput.getText().toString().trim();
                if (text!=null && text.length()!=0) {
                    // The input is cleared before the request. The text is kept in messageText for
                    // both the parameters and the local row.
                    messageInput.setText("");
                    messageText = text;
                    chatQuery = "?Screen=Chat&SenderId=" + session.userId + "&ConnectionID=" + connectionId + "&action=chat" + queryTail;
                    String url = "https://api.eventsapp.example/index.php/v2/auth/" + chatQuery;
                    appVersion = AppController.getInstance().getAppVersion("abc");
                    Map<String, String> params = new HashMap<>();
                    params.put("user", "encode_" + session.userId + "_" + session.token);
                    params.put("key", getString(R.string.api_key));
                    params.put("meinfo", "MEINFO_PLACEHOLDER");
                    params.put("source", getString(R.string.api_user));
                    params.put("action", "conversation");
                    params.put("connection_id", connectionId);
                    params.put("message", messageText);
                    // The local row is added only when NetworkUtils reports a connection; the
                    // request below is queued either way.
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        // show the own message right away
                        MessageRecord sent = new MessageRecord();
                        // Time is shown in 12-hour hh:mm form; for example, 15:30 displays as
                        // 03:30, the same form formatTime uses for messages from today.
                        String sentTime = new SimpleDateFormat("hh:mm").format(new Date());
                        // isRead true marks the row as the user's own, matching how loadMessages
                        // flags messages whose sender id equals the session user. id holds the
                        // message text and text holds the time.
                        sent.isRead = true;
                        sent.id = messageText;
                        sent.text = sentTime;
                        messageAdapter.messages.add(sent);
                        messageAdapter.notifyDataSetChanged();
                        // Jumps to the last row so the new message is in view.
                        listView.setSelection(messageAdapter.getCount() - 1);
                    }

                    ApiRequest2 request = new ApiRequest2(url,
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response != null) {
                                        String status = response.optString("status");
                                        // Any status other than 1 shows a snackbar; a null
                                        // response shows nothing.
                                        if (!status.equals("1") ) {
                                            Snackbar.make(coordinatorLayout, "Failed to send message,Please try again.", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String message  = errorMessage(error);
                            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", userAgent);
                            return headers;
                        }
                    };
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userProfile = new Speaker();
                // The profile is filled only when all six fields are non-null. senderId, company
                // and city are set only by the conversation responses, so a tap before the first
                // load succeeds shows Please wait.
                if (senderName != null && senderId != null && senderTitle != null && city != null && company != null && pictureUrl != null) {
                    userProfile.name = senderName;
                    userProfile.userId = senderId;
                    userProfile.title = senderTitle;
                    userProfile.city = city;
                    userProfile.company = company;
                    userProfile.pictureUrl = pictureUrl;
                } else {
                    Toast.makeText(ChatActivity.this, "Please wait", Toast.LENGTH_SHORT).show();
                }
            }
        });

        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path from the problem view: it undoes what showEmptyState hid, shows the
                // loading row and loads again with the current page.
                if (connectionProblemView.getVisibility() == View.VISIBLE) {
                    connectionProblemView.setVisibility(View.GONE);
                }
                if (footerView.getVisibility() == View.GONE) {
                    footerView.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.VISIBLE);

                loadMessages();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Paging is considered only once scrolling settles, never during a fling or drag.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            // All three conditions must hold: row 0 is visible, the previous load succeeded, and
            // no earlier page came back empty or broken.
            if (!reachedEnd && atTop && canLoadMore) {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // page is advanced before the URL is built, so the first paging request asks
                    // for page 2.
                    page++;

                    // An earlier response may have removed the loading row, so it is re-added to
                    // show during this request.
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(footerView);
                    }
                    // Cleared until the response succeeds, so further idle events at the top do
                    // not send duplicate requests.
                    canLoadMore = false;
                    String url =
                            "https://api.eventsapp.example/index.php/v2/conversation?type=message&connect_id=" + connectionId + "&key="+ getString(R.string.api_key)+"&keyuser=" + getString(R.string.api_user) + "&action=&max_result=20&page=" + page;
                    JsonObjectRequest messagesRequest = new JsonObjectRequest(url,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // An empty object, or a body that fails to parse, sets
                                    // reachedEnd and stops all later paging.
                                    if (response.length() != 0) {
                                        reachedEnd = false;
                                        if (connectionProblemView.getVisibility() == View.VISIBLE) {
                                            connectionProblemView.setVisibility(View.GONE);
                                        }
                                        if (listView.getHeaderViewsCount() != 0) {
                                            listView.removeHeaderView(footerView);
                                        }
                                        try {
                                            JSONObject data = response.getJSONObject("data");
                                            JSONObject user = data.getJSONObject("user");
                                            senderId = user.getString("id");
                                            senderTitle = user.getString("title");
                                            senderName = user.getString("name");
                                            company = user.getString("company");
                                            city = user.getString("city");
                                            pictureUrl = user.getString("profile_picture");
                                            JSONObject conversation = data.getJSONObject("conversation");
                                            JSONArray details = conversation.getJSONArray("detail");

                                            Gson gson = new Gson();
                                            // Gson maps the detail array onto ChatMessage objects
                                            // by reading the JSONArray's string form.
                                            List<ChatMessage> chatMessages = Arrays.asList(gson.fromJson(details.toString(), ChatMessage[].class));

                                            // Each entry is inserted at index 0, so the array
                                            // order is reversed ahead of the current rows. For
                                            // example, detail [A, B, C] ends up as C, B, A
                                            // followed by the earlier rows.
                                            for (ChatMessage entry : chatMessages) {
                                                MessageRecord model = new MessageRecord();
                                                String senderId = entry.messageId;
                                                String time = formatTime(entry.sentOn);

                                                // The entry's messageId is compared with the session
                                                // user id. A match marks the row as the user's own
                                                // by setting isRead to true.
                                                if (senderId.equals(session.userId)) {
                                                    model.isRead = true;
                                                    model.id = entry.text;
                                                    model.text = time;
                                                } else {
                                                    model.isRead = false;
                                                    model.id = entry.text;
                                                    model.text = time;
                                                }
                                                // Every row carries the other user's picture URL in
                                                // sentOn.
                                                model.sentOn = pictureUrl;
                                                messages.add(0, model);
                                            }
                                            // keep the visible row in place after older messages were prepended
                                            int position = listView.getFirstVisiblePosition();

                                            // y is the top offset of the first data row below the
                                            // header, or 0 when no child is laid out there.
                                            View child = listView.getChildAt(listView.getHeaderViewsCount());
                                            int y = (child == null ? 0 : child.getTop());


                                            messageAdapter.notifyDataSetChanged();
                                            // Paging is re-enabled only after the new rows are in
                                            // place.
                                            canLoadMore = true;
                                            // The selection is shifted by the number of inserted
                                            // rows so the same row stays on screen. For example,
                                            // first visible 3 plus 20 new rows selects 23 at
                                            // offset y.
                                            listView.setSelectionFromTop(position + chatMessages.size(), y);


                                        } catch (JSONException e1) {
                                            // A parse failure is treated the same as the end of
                                            // the conversation.
                                            reachedEnd = true;
                                            if (listView.getHeaderViewsCount() != 0) {
                                                listView.removeHeaderView(footerView);
                                            }
                                            e1.printStackTrace();
                                        }
                                    } else {
                                            reachedEnd = true;
                                        if (listView.getHeaderViewsCount() != 0) {
                                            listView.removeHeaderView(footerView);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are acted on only while the list is empty; once rows exist, a
                            // failed page is dropped.
                            if (messages.size() == 0) {
                                if (error instanceof NetworkError) {
                                    showEmptyState();
                                } else if (error instanceof TimeoutError) {
                                    // On a timeout while at the top, page is stepped back to undo
                                    // the increment, and loadMessages then requests that page
                                    // again.
                                    if (atTop) {
                                        page--;
                                    }
                                    loadMessages();

                                } else {
                                    // Other errors also call loadMessages, which uses the page
                                    // value as it now stands.
                                    loadMessages();
                                }
                            }
                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("User-Agent", userAgent);
                            return headers;
                        }
                    };

                    AppController.getInstance().addToRequestQueueWithTag(messagesRequest, "json_array_req");
                } else {
                    // Without a connection, only the loading row is removed; page and canLoadMore
                    // are left unchanged.
                    listView.removeHeaderView(footerView);
                }
            } else {
                // Any other idle case, and every non-idle state, removes the loading row if it is
                // attached.
                if (listView.getHeaderViewsCount() != 0) {
                    listView.removeHeaderView(footerView);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only the first visible index matters. At index 0 the loading row is shown and atTop
        // allows paging on the next idle state.
        if (firstVisibleItem == 0) {
            footerView.setVisibility(View.VISIBLE);
            atTop = true;
        } else {
            atTop = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Scrolls the tapped row to scrollOffset (0 px) from the top over scrollDuration (500
            // ms).
            listView.smoothScrollToPositionFromTop(position, this.scrollOffset, this.scrollDuration);
    }

    public final void loadMessages() {
        // Builds the URL from the current page and the session token. On the first call page is 1.
        String url = "https://api.eventsapp.example/index.php/v2/conversation?type=message&connect_id=" + connectionId + "&key="+ getString(R.string.api_key)+"&keyuser=" + getString(R.string.api_user) + "&page=1"+"&ctoken=" + session.token + "=&action=&max_result=20&page=" + page + queryTail;
        JsonObjectRequest messagesRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Same empty-response and parse-failure handling as the paging request:
                        // reachedEnd is set and the loading row removed.
                        if (response.length() != 0) {
                            reachedEnd = false;
                            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                                connectionProblemView.setVisibility(View.GONE);
                            }
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.removeHeaderView(footerView);
                            }
                            try {
                                JSONObject data = response.getJSONObject("data");
                                JSONObject user = data.getJSONObject("user");
                                senderId = user.getString("id");
                                senderTitle = user.getString("title");
                                senderName = user.getString("name");
                                company = user.getString("company");
                                city = user.getString("city");
                                pictureUrl = user.getString("profile_picture");
                                // connect_status 1 shows the message form; any other value shows
                                // the pending panel with its accept, cancel and report controls.
                                String status = data.getString("connect_status");

                                if (status.equals("1")) {
                                    formLayout.setVisibility(View.VISIBLE);
                                } else {
                                    pendingLayout.setVisibility(View.VISIBLE);
                                }
                                JSONObject conversation = data.getJSONObject("conversation");
                                JSONArray details = conversation.getJSONArray("detail");
                                Gson gson = new Gson();
                                List<ChatMessage> chatMessages = Arrays.asList(gson.fromJson(details.toString(), ChatMessage[].class));

                                for (ChatMessage entry : chatMessages) {
                                    MessageRecord model = new MessageRecord();
                                    String senderId = entry.messageId;
                                    String time = formatTime(entry.sentOn);
                                    if (senderId.equals(session.userId)) {
                                        model.isRead = true;
                                        model.id = entry.text;
                                        model.text = time;
                                    } else {
                                        model.isRead = false;
                                        model.id = entry.text;
                                        model.text = time;
                                    }
                                    model.sentOn = pictureUrl;
                                    // Same reversal as in paging: each entry goes to the front of
                                    // the list.
                                    messages.add(0, model);
                                }
                                // On the UI thread, this sets canLoadMore (which is what first
                                // enables paging), stacks rows from the bottom, selects the last
                                // row, hides the loading row and refreshes the adapter.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        canLoadMore = true;
                                        listView.setStackFromBottom(true);
                                        listView.setSelection(messageAdapter.getCount() - 1);
                                        if (footerView.getVisibility() == View.VISIBLE){
                                            footerView.setVisibility(View.GONE);
                                        }
                                        messageAdapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (JSONException e1) {
                                reachedEnd = true;
                                if (listView.getHeaderViewsCount() != 0) {
                                    listView.removeHeaderView(footerView);
                                }
                                e1.printStackTrace();
                            }
                        } else {
                            reachedEnd = true;
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.removeHeaderView(footerView);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an empty list reacts. A timeout retries, and NetworkError or any other
                // error shows the problem view.
                if (messages.size() == 0) {
                    if (error instanceof NetworkError) {
                        showEmptyState();
                    } else if (error instanceof TimeoutError) {
                        // Undoes a paging increment when the list is at the top before retrying.
                        if (atTop) {
                            page--;
                        }
                        loadMessages();

                    } else {
                        showEmptyState();
                    }
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueueWithTag(messagesRequest, "json_array_req");
    }

    public final void showEmptyState() {
        // Posts to the UI thread. The problem view replaces the list only when no messages are
        // loaded and the view is not already showing; otherwise only the loading row is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (footerView.getVisibility() == View.VISIBLE) {
                    footerView.setVisibility(View.GONE);
                }
                if (messages != null && messages.size() == 0) {
                    if (connectionProblemView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.GONE);
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Turns a server timestamp into a short label: hh:mm for today, or day and month name for any
     * other day.
     */
    static String formatTime(String stringDate) {
        String formatted;
        // Parses with a 12-hour hh field. If parsing fails, date stays at the current time, so the
        // row is labeled as today.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
        Date date = new Date();
        try {
            date = inputFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both days are formatted as yyyy-MM-dd and compared as strings to decide whether the
        // message is from today.
        String messageDate = dateFormat.format(date);

        Date currentTme = new Date();
        SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = todayFormat.format(currentTme);

        // today shows the time, older days show "dd Month"
        if (currentDate == messageDate || currentDate.equals(messageDate)) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
            formatted = timeFormat.format(date);
        } else {
            // The two-digit month, such as 03, becomes index 2 in the locale's month names, giving
            // March in an English locale, so the label reads like 07 March.
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
            String month = monthFormat.format(date);
            DateFormatSymbols dfs = new DateFormatSymbols();
            String months[] = dfs.getMonths();
            int monthNumber = Integer.parseInt(month);
            month = months[monthNumber - 1];
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            String dayOfMonth = dayFormat.format(date);
            formatted = dayOfMonth + " " + month;
        }
        return formatted;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with the base context; together with the unregister in onPause, pushes are
        // handled only while the screen is resumed.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("new_message"));
        // Reports a screen view named by the package plus Chat screen.
        AppController.getInstance().sendScreenView(getPackageName()+",Chat screen" );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must use the same LocalBroadcastManager instance and receiver object as the registration
        // in onResume.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a chat that got past the check in onCreate (appContext set) is no longer open
        if (appContext != null) {
            // Only the instance that set appContext clears the flag, leaving it intact for a chat
            // that is still open.
            launched = false;
        }
    }

    /**
     * Handles new_message broadcasts by appending a row for the current connection.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the message, time and conection_id extras from the broadcast.
            String message = intent.getStringExtra("message");
            String sentOn = intent.getStringExtra("time");
            String convoId = intent.getStringExtra("conection_id");
            // Broadcasts for any other connection are ignored.
            if (convoId.equals(connectionId) || convoId == connectionId) {
                // formatTime gives hh:mm for a message sent today, or day and month name for an
                // earlier day.
                String time = formatTime(sentOn);
                MessageRecord received = new MessageRecord();
                // Received rows carry the other user's picture, and isRead is not set on them,
                // unlike the user's own rows.
                received.sentOn = pictureUrl;
                received.text = time;
                received.id = message;
                // the adapter list receives a copy of the record
                MessageRecord copy = new MessageRecord();
                copy.id = received.id;
                copy.text = received.text;
                copy.sentOn = received.sentOn;
                messageAdapter.messages.add(copy);
                messageAdapter.notifyDataSetChanged();
                // Jumps to the last row so the incoming message is in view.
                listView.setSelection(messageAdapter.getCount() - 1);
            }
        }
    };
}
