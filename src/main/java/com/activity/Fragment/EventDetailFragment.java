/*
 * Shows the detail screen of the event whose id comes from the login session. onCreateView builds
 * the detail and description URLs, and initDefaults resets the per-load objects and queues both
 * requests at once: the detail request is handled by the anonymous listeners in loadEventDetails,
 * the description request by EventDetailListener and EventDetailErrorListener. When the detail
 * response has attendCount "1", it fills eventInfo and eventSummary, hands eventSummary and
 * organizer to MainActivity and calls loadFields. Otherwise it shows a status alert, opens login,
 * or sends an AttendRequest whose success path calls retryLoad. Both listeners write shared fields
 * such as eventJson and flags, in whichever order the responses arrive.
 */
package com.activity.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.events.app.R;
import com.models.EventDetail;
import com.model.EventResponse;
import com.model.UserSession;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.myscroll.ScrollRefreshable;
import com.network.ApiRequest;
import com.network.NetworkUtils;
import com.analytics.ApiConfig;
import com.analytics.EventDate;
import com.analytics.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class EventDetailFragment extends Fragment implements AbsListView.OnScrollListener, GoogleMap.SnapshotReadyCallback, ScrollRefreshable {

    ProgressBar loadingBarAnim;
    /**
     * Rebuilt from every detail response; loadFields reads its name, dates, counts, city and
     * country.
     */
    EventDetail eventInfo;
    TextView monthView, dateView, venueView, nameView;
    /**
     * Starts as the session's eventId for the URLs, then takes the id from the detail response,
     * which the attend query and params use.
     */
    String eventId;
    /**
     * Login info from AppController. Its eventId goes into both URLs, and its userId and token go
     * into the detail URL and the attend request.
     */
    UserSession user;
    /**
     * The "data" object of whichever response was parsed last; the detail handler and
     * EventDetailListener each clear and refill it.
     */
    JSONObject eventJson;
    String eventDesUrl;
    private ProgressBar desLoadingBar;
    String descriptionHtml;
    TextView descriptionText, timerText;
    /**
     * Filled from the first organizer of the detail response and handed to MainActivity as
     * userProfile; initDefaults recreates it.
     */
    com.model.SocialProfile organizer;
    private LinearLayout orgDetailLayout;
    private ImageView wrapperImage;
    LinearLayout detailLayout, loadingLayout;
    private long startTime;
    private long endTime;
    CoordinatorLayout coordinatorLayout;
    LinearLayout eventNameLayout;
    RelativeLayout descriptionLayout, backgroundLayout, statsLayout, timingLayout;
    String userQuery,appVersion;
    /**
     * Recreated by initDefaults. The detail response sets isFriend, loadFields sets isPending and
     * isApproved, and EventDetailListener sets isConnected when the agenda has entries.
     */
    public com.model.ConnectFlags flags;
    private TextView orgLocationView;
    JSONObject responseJson;
    LinearLayout extraLayout;
    TextView timerDayView;
    TableLayout timingTable,statsTable;
    /**
     * Recreated by initDefaults. The detail response copies the shown fields into it, sets
     * attending, and hands it to MainActivity as eventInfo.
     */
    com.model.EventInfo eventSummary;
    /**
     * Shared by every timing and stats row that EventDetailListener adds: full width, weight 1 and
     * a margin of 1 on each side, all set in initDefaults.
     */
    TableRow.LayoutParams rowParams;
    private String eventDetailUrl;
    /**
     * Only 1 and 2 are tested: for a user who does not attend, they show the event status alert
     * instead of sending an attend request.
     */
    int state;
    String attendQuery;
    /**
     * Written by AttendSuccessListener from each invalidData entry of a refused attend.
     */
    String invalidWhat, invalidWhy;
    String statusText;
    public Gson gson;
    View connectionProblemView,rootView;
    private boolean loaded = false;
    private AlertDialog alertDialog2;
    ScrollView scrollView = null;
    /**
     * Only detailRequestTag is given to requests here; both the detail and the description request
     * carry it, and onDestroy cancels both tags.
     */
    private final String detailRequestTag = "load event detail req", descRequestTag = "load event des req";
    private String sessionParams;
    JSONObject pendingJson = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // A view tree kept from an earlier call is detached from the container and returned, so
        // its fields and data stay and no new request is sent.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.eventdetail, container, false);

        connectionProblemView = rootView.findViewById(R.id.con_problem_view);
        // The same getUserQuery() value is read again below into sessionParams, and that
        // later copy is the one the URLs use.
        appVersion = AppController.getInstance().getAppVersion("abc");
        // Looked up in the activity, not in rootView; the Snackbars of this screen and of its
        // listeners are anchored here.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);
        wrapperImage = (ImageView) rootView.findViewById(R.id.wrapper_image);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview1);
        userQuery = AppController.getInstance().getUserQuery();
        desLoadingBar = (ProgressBar) rootView.findViewById(R.id.des_loading);
        loadingBarAnim = (ProgressBar) rootView.findViewById(R.id.loadingbar_anim);
        eventNameLayout = (LinearLayout) rootView.findViewById(R.id.eventNameAdd);
        timerText = (TextView) rootView.findViewById(R.id.txtTimerDay);
        orgDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_org_detail);
        orgLocationView = (TextView) rootView.findViewById(R.id.tv_org_loc);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_view);
        dateView = (TextView) rootView.findViewById(R.id.event_date);
        nameView = (TextView) rootView.findViewById(R.id.event_name);
        timerDayView = (TextView) rootView.findViewById(R.id.txt_TimerDay);
        venueView = (TextView) rootView.findViewById(R.id.vanue_name);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_bar);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_event_des);
        monthView = (TextView) rootView.findViewById(R.id.event_month);
        descriptionLayout = (RelativeLayout) rootView.findViewById(R.id.descriptionView);
        extraLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout10);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.bacground_image);
        timingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_timing);
        timingTable = (TableLayout) rootView.findViewById(R.id.tl_timing);
        statsLayout = (RelativeLayout)rootView.findViewById(R.id.rl_stats);
        statsTable = (TableLayout)rootView.findViewById(R.id.tl_stats);
        user = AppController.getInstance().getLoginInfo();

        sessionParams = AppController.getInstance().getUserQuery();

        // The event to show comes from the session, not from fragment arguments.
        eventId = user.eventId;

        // The description URL queries id=eventId with info_type=about, followed by the session
        // query string.
        eventDesUrl = ApiConfig.serveBaseUrl + "index.php/get/event"+"?id="+eventId+"&info_type=about"+sessionParams;

        // With a known user the detail URL adds user_id and the session query; without one it
        // carries only the id.
        if (user != null && user.userId!= null){
            eventDetailUrl = ApiConfig.serveBaseUrl + "index.php/get/event"+"?id="+eventId+"&user_id="+user.userId+sessionParams;
        }
        else {
            eventDetailUrl = ApiConfig.serveBaseUrl + "index.php/get/event"+"?id="+eventId;
        }

        // The cached answers of both URLs are removed before loading. This happens only while
        // a network is available.
        if (NetworkUtils.isNetworkAvailable(getContext())){
            AppController.getInstance().getRequestQueue().getCache().remove(eventDetailUrl);
            AppController.getInstance().getRequestQueue().getCache().remove(eventDesUrl);
        }
        // Starts the first load; retryLoad later reaches the same code.
        initDefaults();

        // Tapping the connection-problem view retries the same way RetryClickListener does.
        rootView.findViewById(R.id.con_problem_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                retryLoad();
            }
        });
        return rootView;
    }

    /**
     * Resets the state that one load fills and starts both requests. The background stays
     * unclickable until EventDetailListener makes it clickable at the end of the description
     * response.
     */
    private void initDefaults() {

        backgroundLayout.setClickable(false);
         rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(1,1,1,1);
        rowParams.weight = 1;
        // These are new objects on every call, so a retry does not mix data of an earlier load
        // into eventSummary, organizer or flags.
        eventSummary = new com.model.EventInfo();
        organizer = new com.model.SocialProfile();
        flags = new com.model.ConnectFlags();
        loadEventDetails();

    }

    /**
     * Queues the detail request and the description request together. The detail handler gets the
     * raw NetworkResponse and decodes the body itself, using the charset named in the response
     * headers.
     */
    private void loadEventDetails() {

        ApiRequest detailRequest = new ApiRequest(eventDetailUrl, 0L, new Response.Listener(){
            @Override
            public void onResponse(Object object) {


                final NetworkResponse response = (NetworkResponse)object;
                String body = null;
                try {
                    // If the charset is unsupported, body stays null and the whole response is
                    // ignored.
                    body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                gson = new Gson();
                if (body != null) {
                    EventResponse eventResponse = new EventResponse();
                    // The body is parsed twice: Gson gives typed fields, and JSONObject is used
                    // only to test for a "data" object. A body that is not JSON keeps the empty
                    // EventResponse and leaves rootJson null.
                    try {
                        eventResponse = (gson.fromJson(body, EventResponse.class));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    JSONObject rootJson=null;
                    try {
                        rootJson = new JSONObject(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new EventDetail for each response, so fields this response lacks are not
                    // carried over from an earlier load.
                    eventInfo = new EventDetail();
                    eventJson = null;

                    try {
                        // When the body is not valid JSON, rootJson is null and eventJson stays null.
                        if (rootJson != null) eventJson = rootJson.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // eventJson is a field that the description listener sets too, so it is
                    // cleared above and only this response's "data" object gets past this check.
                    if (eventJson == null){

                        // Without a "data" object only the description spinner is hidden; the
                        // loading layout stays on screen.
                        Toast.makeText(getActivity(),"No Event found for this code",Toast.LENGTH_LONG).show();
                        desLoadingBar.setVisibility(View.GONE);
                        return;
                    }
                    // Each text field falls back to "" when null, so the later setText calls and
                    // the summary copy get empty text rather than null.
                    if (eventResponse.eventData.event.id !=null) {
                        eventInfo.id = eventResponse.eventData.event.id;
                    }
                    else {
                        eventInfo.id = "";
                    }
                    if (eventResponse.eventData.event.name != null) {
                        eventInfo.name = eventResponse.eventData.event.name;
                    }
                    else {
                        eventInfo.name = "";
                    }
                    if (eventResponse.eventData.event.largeWrapper != null){
                        eventInfo.imageUrl = eventResponse.eventData.event.largeWrapper;
                    }
                    else {
                        eventInfo.imageUrl = "";
                    }
                    if (eventResponse.eventData.industry.industryName != null){
                        eventInfo.categoryName = eventResponse.eventData.industry.industryName;
                    }
                    else {
                        eventInfo.categoryName = "";
                    }
                    if (eventResponse.eventData.event.summary != null){
                        eventInfo.summary = eventResponse.eventData.event.summary;
                    }else {
                        eventInfo.summary = "";
                    }

                    if (eventResponse.eventData.event.typeName != null){
                        eventInfo.typeName = eventResponse.eventData.event.typeName;
                    }
                    else {
                        eventInfo.typeName = "";
                    }
                    if (eventResponse.eventData.event.frequency != null){
                        eventInfo.frequency = eventResponse.eventData.event.frequency;
                    }
                    else {
                        eventInfo.frequency = "";
                    }
                    if (eventResponse.eventData.city.name != null){
                        eventInfo.cityName = eventResponse.eventData.city.name;
                    }
                    else {
                        eventInfo.cityName = "";
                    }
                    if (eventResponse.eventData.country.name != null){
                        eventInfo.countryName = eventResponse.eventData.country.name;
                    }
                    else {
                        eventInfo.countryName = "";
                    }
                    if (eventResponse.eventData.event.endDate != null){
                        endTime = Long.parseLong(eventResponse.eventData.event.endDate);
                    }
                    if (eventResponse.eventData.event.startDate != null){
                        startTime = Long.parseLong(eventResponse.eventData.event.startDate);
                    }
                    // The attend request below uses this id from the response in place of the
                    // session's eventId.
                    eventId = eventInfo.id;

                    // Any exception from here to the end of the branch is caught and ignored,
                    // leaving the screen as it was. This covers, for example, a null attendCount
                    // or a counter that is not a number.
                    try{
                        // An attendCount of "1" marks the summary as attending and shows the
                        // detail; any other value takes the non-attending branch below.
                        if (eventResponse.attendCount.equals("1")){

                            eventSummary.attending = true;

                            // Only the first organizer is read. Any exception inside is ignored,
                            // and organizer still goes to MainActivity with whatever fields were
                            // set.
                            try {
                                new StringBuilder().append(eventResponse.eventData.event.organizers.size()).append(eventResponse.eventData.event.organizers.get(0).companyId).append(eventResponse.eventData.event.organizers.get(0).name);
                                if (eventResponse.eventData.event.organizers.size() != 0 ){
                                    String organizerCity,organizerCountry;
                                    if (eventResponse.eventData.event.organizers.get(0).companyId != null){
                                  eventResponse.eventData.event.organizers.get(0);
                                        organizer.location = eventResponse.eventData.event.organizers.get(0).companyId;
                                    }else {
                                        organizer.location = "";
                                    }
                                    if (eventResponse.eventData.event.organizers.get(0).name != null){
                                        eventResponse.eventData.event.organizers.get(0);
                                        try{
                                            organizer.name = eventResponse.eventData.event.organizers.get(0).name;
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }else {
                                        organizer.name = "";
                                    }
                                    organizerCity = eventResponse.eventData.event.organizers.get(0).city;
                                    organizer.pictureUrl = organizerCity;
                                    organizerCountry = eventResponse.eventData.event.organizers.get(0).country;
                                    organizer.headline = eventResponse.eventData.event.organizers.get(0).address;
                                    organizer.linkedinUrl = eventResponse.eventData.event.organizers.get(0).logo;
                                    organizer.summary = organizerCountry;
                                    // orgLocationView gets the organizer's city ("cty", held in
                                    // organizerCity) and country ("cntry", organizerCountry) as
                                    // "city, country", or the one value that is not null. If both
                                    // are null it is set to null.
                                    if(organizerCity == null || organizerCountry == null  ) {
                                        if (organizerCity == null) {
                                            orgLocationView.setText(organizerCountry);
                                        }
                                        if (organizerCountry == null) {
                                            orgLocationView.setText(organizerCity);
                                        }
                                    } else {
                                        orgLocationView.setText(organizerCity + ", " + organizerCountry);
                                    }
                                }else {
                                    if (orgDetailLayout.getVisibility() == View.VISIBLE){
                                        orgDetailLayout.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {

                            }

                    ((MainActivity) getActivity()).userProfile = organizer;

                    // startDate and endDate are seconds, so they are multiplied by 1000 to give
                    // the milliseconds Timestamp needs: 86400 seconds becomes 86400000
                    // milliseconds.
                    Timestamp stamp = new Timestamp(Long.parseLong(eventResponse.eventData.event.startDate)*1000);
                    Date date = new Date(stamp.getTime());
                    // Both dates are formatted in the device's default time zone, so EventDate
                    // receives the local day.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String strDate = fmt.format(date);

                    Timestamp endStamp = new Timestamp(Long.parseLong(eventResponse.eventData.event.endDate)*1000);
                    Date endDate = new Date(endStamp.getTime());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String endString =sdf.format(endDate);


                    EventDate eventDate = new EventDate(strDate,endString);

                            // dateKey is built as shortYear-monthText-dayNumber, and loadFields
                            // parses it back with the pattern yyyy-MMMM-dd to run the countdown.
                            eventInfo.monthText = eventDate.monthText;
                            eventInfo.yearText = eventDate.shortYear;
                            eventInfo.dateText = eventDate.dayNumber+" - "+eventDate.dayText;
                            eventInfo.dateKey = eventDate.shortYear+"-"+eventDate.monthText+"-"+eventDate.dayNumber;
                    // Without a venue the city's coordinates are used, and venueName and
                    // venueAddress are not set.
                    if (eventResponse.eventData.venue == null){
                        eventInfo.latitude = eventResponse.eventData.city.latitude;
                        eventSummary.latitude = eventResponse.eventData.city.latitude;
                        eventInfo.longitude = eventResponse.eventData.city.longitude;
                        eventSummary.longitude = eventResponse.eventData.city.longitude;

                    }
                    else {

                        if (eventResponse.eventData.venue.name != null) {

                            eventInfo.venueName = eventResponse.eventData.venue.name;
                        }else {
                            eventInfo.venueName = "";
                        }
                        if (eventResponse.eventData.venue.address != null) {
                            eventInfo.venueAddress = eventResponse.eventData.venue.address;
                            eventSummary.venueAddress = eventResponse.eventData.venue.address;
                        }else {
                            eventInfo.venueAddress = "";
                            eventSummary.venueAddress = "";
                        }
                        eventInfo.latitude = eventResponse.eventData.venue.latitude;
                        eventSummary.latitude = eventResponse.eventData.venue.latitude;
                        eventInfo.longitude = eventResponse.eventData.venue.longitude;
                        eventSummary.longitude = eventResponse.eventData.venue.longitude;
                    }

                    eventInfo.categoryName = eventResponse.eventData.industry.industryName;
                    // Counters are parsed with Integer.parseInt, and a missing counter counts as
                    // 0. Text that is not a number throws into the catch of the outer try, so
                    // loadFields is not reached.
                    if (eventResponse.eventData.counters.pending!= null)
                        eventInfo.pendingCount = Integer.parseInt(eventResponse.eventData.counters.pending);
                    else {
                        eventInfo.pendingCount = 0;
                    }
                    if (eventResponse.eventData.counters.approved!= null)
                        eventInfo.approvedCount = Integer.parseInt(eventResponse.eventData.counters.approved);
                    else {
                        eventInfo.approvedCount = 0;
                    }
                    // isFriend follows the presence of the friends counter, not its value: a
                    // counter of "0" still sets it true.
                    if (eventResponse.eventData.counters.friends!= null){
                        eventInfo.friendCount = Integer.parseInt(eventResponse.eventData.counters.friends);
                        flags.isFriend = true;
                    }
                    else {
                        eventInfo.friendCount = 0;
                        flags.isFriend = false;
                    }
                    eventSummary.id = eventInfo.id;
                    eventSummary.name = eventInfo.name;
                    eventSummary.typeName = eventInfo.typeName;
                    eventSummary.venueName = eventInfo.venueName;
                    eventSummary.dateText = eventInfo.dateText;
                    eventSummary.monthText = eventInfo.monthText;
                    eventSummary.summary = eventInfo.summary;
                    eventSummary.frequency = eventInfo.frequency;

                    //Image Fetching
                    if (eventInfo.imageUrl != null) {
                        // Picasso shows dummy_image in wrapperImage until the wrapper image has
                        // loaded.
                        com.squareup.picasso.Picasso.with(getContext()).load(eventInfo.imageUrl)
                                .placeholder(R.drawable.dummy_image).into(wrapperImage, null);
                    }
                    ((MainActivity) getActivity()).eventInfo = eventSummary;

                    EventDetailFragment.this.loadFields();
                }else {
                    // For a user who does not attend, the screen is not filled. The branch below
                    // shows the status alert, opens the login screen or sends the attend request.
                    eventSummary.attending = false;

                    if (state == 1 || state == 2){

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                        alertDialog.setTitle("Event Status");
                        alertDialog.setMessage("The current status for this event is "+statusText).setCancelable(false)
                                .setPositiveButton("Ok", new DismissDialogListener(EventDetailFragment.this));
                        alertDialog.create().show();
                    }
                    else {


                        // A known user is signed up for the event straight away; without user
                        // info, LoginFragment is added in add_more_fragment.
                        if (user != null) {
                            // The query is built with user.token as the c_token value.
                            attendQuery = "?Screen=Event_Detail" + "&user_id=" + user.userId + "&event_id=" + eventId + "&action=attend&c_token=" + user.token;

                            String attendUrl = "https://api.events.example/index.php/v2/auth/" + attendQuery;

                            // One progress dialog is shared by AttendSuccessListener and
                            // AttendErrorListener. Each dismisses it first, so it closes on either
                            // outcome.
                            final ProgressDialog pDialog = new ProgressDialog(getActivity());
                            pDialog.setMessage("Please Wait.....");
                            pDialog.show();
                            // Because it is not cancelable, the user cannot close the dialog while
                            // the request runs.
                            pDialog.setCancelable(false);

                            Response.Listener responseListener  = new AttendSuccessListener(EventDetailFragment.this, pDialog);
                            Response.ErrorListener errorListener = new AttendErrorListener(EventDetailFragment.this, pDialog);
                            // For user id 42 and token abc, the user param is encode_42_abc.
                            String encodeKey = "encode_"+user.userId+"_"+user.token;
                            // event_id and action appear both in these params and in the query
                            // string of attendUrl.
                            Map<String, String> params = new HashMap<>();
                            params.put("user",encodeKey);
                            params.put("key",getString(R.string.api_key));
                            params.put("meinfo","YOUR_MEINFO_KEY");
                            params.put("event_id", eventId);
                            params.put("action", "attend");
                            params.put("attendFlag", "1");
                            params.put("source", getString(R.string.api_user));

                            AttendRequest attendRequest = new AttendRequest(EventDetailFragment.this,attendUrl, params,responseListener, errorListener);

                            // Queued through addToRequestQueue, not with either of this fragment's
                            // tags.
                            AppController.getInstance().addToRequestQueue(attendRequest);
                        }
                        else {
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.add_more_fragment, new LoginFragment()).commit();
                        }
                    }
                }
                    } catch (Exception e) {
                    }
                }
                }
        },new Response.ErrorListener(){
            // Runs for any failure of the detail request, without checking the error message as
            // EventDetailErrorListener does.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (loadingLayout.getVisibility() == View.VISIBLE)
                    loadingLayout.setVisibility(View.GONE);
                // The problem view is shown only when no detail is on screen and the view is not
                // shown already.
                if(detailLayout.getVisibility() == View.GONE && connectionProblemView.getVisibility() == View.GONE){
                    connectionProblemView.setVisibility(View.VISIBLE);
                    Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry",new RetryClickListener(EventDetailFragment.this));

                }
            }
        }){
            // Headers are a new map holding only AppController's User-Agent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", AppController.getInstance().getUserAgent());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueueWithTag(detailRequest,detailRequestTag);


        // EventDetailListener fills the description, agenda, timing and stats from this response,
        // and it writes eventJson too.
        EventDescRequest request = new EventDescRequest(EventDetailFragment.this,eventDesUrl,new EventDetailListener(EventDetailFragment.this),new EventDetailErrorListener(EventDetailFragment.this));
        // Tagged with detailRequestTag, the same tag as the detail request.
        AppController.getInstance().addToRequestQueueWithTag(request,detailRequestTag);

    }

    /**
     * Shows the detail layout and fills the countdown, the pending and approved flags, the name,
     * the dates and the venue line from eventInfo. It runs only after a detail response with
     * attendCount "1".
     */
    private void loadFields() {

            if (eventNameLayout.getVisibility() == View.GONE)
            eventNameLayout.setVisibility(View.VISIBLE);
            if(connectionProblemView.getVisibility() == View.VISIBLE)
            connectionProblemView.setVisibility(View.GONE);
            if (loadingLayout.getVisibility() == View.VISIBLE){
                loadingLayout.setVisibility(View.GONE);
            }
            if (detailLayout.getVisibility() == View.GONE)
            detailLayout.setVisibility(View.VISIBLE);

        // Event Timer

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMMM-dd");
            // Parses back the dateKey made in loadEventDetails. If it does not match the pattern,
            // the exception is only printed and the timer keeps its previous text.
            Date startDate = sdf.parse( eventInfo.dateKey);
            new StringBuilder().append(eventInfo.dateText).append("-").append(eventSummary.dateText);
            Date currentDate = new Date();
            // startDate is the start day at local midnight. The count therefore shows "Tomorrow"
            // during the last 24 hours before that day begins, and from midnight on the event
            // shows as started.
            if (!currentDate.after(startDate)) {
                long diff = startDate.getTime() - currentDate.getTime();

                // Whole days left, rounded down: 36 hours gives 1, shown as "01". 10 hours gives
                // 0, shown as "Tomorrow" with the day label hidden.
                long diffDays = diff / (24 * 60 * 60 * 1000);

                // %02d pads to two digits, so 5 becomes "05" while 120 stays "120".
                String day = String.format("%02d", diffDays);

                if (day.equals("00")){
                    timerText.setText("Tomorrow");
                    if (timerDayView.getVisibility() == View.VISIBLE)
                        timerDayView.setVisibility(View.GONE);
                }

                else {
                    timerText.setText("" + String.format("%02d", diffDays));
                }

            }
            else if (!currentDate.before(startDate)) {
                if (timerDayView.getVisibility() == View.VISIBLE)
                    timerDayView.setVisibility(View.GONE);
                timerText.setText("Event is started!");
            }
            else {
                if (timerDayView.getVisibility() == View.VISIBLE)
                    timerDayView.setVisibility(View.GONE);
                if (timerText.getVisibility() == View.VISIBLE)
                    timerText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extraLayout.getVisibility() == View.GONE)
        extraLayout.setVisibility(View.VISIBLE);


        // isPending is true whenever the pending count is not zero.
        if (eventInfo.pendingCount != 0) {

            flags.isPending = true;
        } else {

            flags.isPending = false;
        }


        // connectFlags is published only when approvedCount is 0. When there is an approved count,
        // the flags are not handed to the activity here.
        if (eventInfo.approvedCount != 0) {

            flags.isApproved = true;
        } else {

            flags.isApproved = false;

            ((MainActivity) getActivity()).connectFlags = flags;

        }

        nameView.setText(eventInfo.name);
        dateView.setText(eventInfo.dateText);

            // The month and year are shown after a leading space.
            monthView.setText(" " + eventInfo.monthText +" "+ eventInfo.yearText);


        new StringBuilder().append(organizer.pictureUrl).append(organizer).append(eventInfo.dateText).append(eventInfo.monthText);

        // isNotBlank decides the venue line: city X with a blank country gives "X", and a blank
        // city gives the no_venue string whatever the country.
        if (StringUtils.isNotBlank(eventInfo.cityName)) {
            if (StringUtils.isNotBlank(eventInfo.countryName)) {
                venueView.setText(eventInfo.cityName + ", " + eventInfo.countryName);
            } else {
                venueView.setText(eventInfo.cityName);
            }

        } else {
            venueView.setText(R.string.no_venue);
        }
    }


    /**
     * The list scroll callbacks are empty; the fragment implements the interface without acting on
     * it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {

        // The screen name is the package name followed by ",Event Detail", and it is sent before
        // super.onResume().
        String packageName = AppController.getInstance().readPackageName("abc");
        String screenName = packageName+","+"Event Detail";
        AppController.getInstance().sendScreenView(screenName);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {

        // The detail and description requests both carry detailRequestTag, so the second call is
        // the one that cancels them.
        AppController.getInstance().cancelPendingRequests(descRequestTag);
        AppController.getInstance().cancelPendingRequests(detailRequestTag);
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);


        // Both results reload the event; a cancelled result first cancels alertDialog2 if it is
        // showing.
        if (requestCode == 1121) {
            if (resultCode == Activity.RESULT_CANCELED){

                if (alertDialog2 != null && alertDialog2.isShowing()){
                    alertDialog2.cancel();
                }
                loadEventDetails();

            }else {

                loadEventDetails();
            }
        }
    }

   /**
    * Holds the views of one inflated table row. A timing row uses labelView, timeView and yearView
    * for the type, hours and days. The stats row reuses the same three for exhibitors, visitors
    * and area and also fills the three layouts.
    */
   public final class RowHolder {
        public TextView timeView;
        public TextView yearView;
        public TextView labelView;


        public LinearLayout exhibitorsLayout;
        public LinearLayout visitorsLayout;
        public LinearLayout areaLayout;

    }

    /**
     * Reloads only while a network is available. It hides the problem view, shows the loading
     * layout and scroll view, then initDefaults resets the state and sends both requests. Offline,
     * it only shows the problem view. The problem view, RetryClickListener and
     * AttendSuccessListener call it.
     */
    public void retryLoad(){
        if(NetworkUtils.isNetworkAvailable(getContext())){
            if (connectionProblemView.getVisibility()==View.VISIBLE)
                connectionProblemView.setVisibility(View.GONE);
            if (loadingLayout.getVisibility()==View.GONE)
                loadingLayout.setVisibility(View.VISIBLE);
            if (scrollView.getVisibility()==View.GONE)
                scrollView.setVisibility(View.VISIBLE);

            initDefaults();
        }else{
            if (connectionProblemView.getVisibility()==View.GONE)
                connectionProblemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshScroll(){
        scrollView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {

    }

}
