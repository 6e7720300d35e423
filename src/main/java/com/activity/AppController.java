/*
 * Application subclass that holds process-wide services: a lazily created Volley request queue and
 * image loader, the saved login session in SharedPreferences, query and User-Agent strings built
 * from that session and the installed version, a push notification handler, and analytics screen
 * views. onCreate stores the instance that getInstance returns, so other classes can reach these
 * services only after the application has been created. The session is stored as Gson JSON under
 * one key and parsed again on each read, and getEventQuery, getUserQuery and the notification
 * handler all depend on it. The handler sends incoming notification data to the app store, to an
 * activity, or, when inForeground is set, to a toast and a local broadcast.
 */
package com.activity;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import b.a.a.a.c;

import com.analytics.AnalyticsTrackers;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.events.app.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.model.UserSession;
import com.onesignal.OneSignal;
import com.util.image.cache.BitmapCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends Application {

    /**
     * Default tag for queued requests; addToRequestQueueWithTag falls back to it, so
     * cancelPendingRequests(TAG) cancels everything added by addToRequestQueue.
     */
    public static final String TAG = AppController.class
            .getSimpleName();

    /**
     * Created on the first getRequestQueue call; cancelPendingRequests checks for null so it never
     * creates one.
     */
    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppController instance;

    /**
     * Read by the notification handler to choose between starting an activity and showing a toast;
     * it is not set anywhere in this class.
     */
    public boolean inForeground;

    String appVersion;
    Gson gson = new Gson();
    /**
     * Reset to null at the start of each notification and then set from its activity value; while
     * it stays null, routing falls to MainActivity.
     */
    String pendingActivity = null;
    /**
     * These two fields cache the last strings built by getEventQuery and getUserAgent; both are
     * rebuilt on every call.
     */
    String queryString;
    String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for everything set up after it.
        instance = this;
        c.a(this, new com.d.a.a_2());
        OneSignal.a_2 builder = OneSignal.a(this);
        builder.b = new NotificationHandler();
        builder.c = true;
        OneSignal.a(builder);
        // Trackers are initialised here so getTracker, used by sendScreenView, has an APP tracker
        // to return.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance()
                .get(AnalyticsTrackers.Target.APP);
    }

    public final  <T> void addToRequestQueue(Request<T> req) {

        req.setTag(TAG);
        // 15000 ms timeout, one retry, backoff multiplier 1.0; Volley adds timeout times
        // multiplier before retrying, so the first attempt times out at 15 s and the retry at 30
        // s.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

        getRequestQueue().add(req);
    }

    public final  <T> void addToRequestQueueWithTag(Request<T> req, String tag) {

        // A null or empty tag falls back to TAG, so such requests are cancelled together with
        // those from addToRequestQueue.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

        getRequestQueue().add(req);
    }


    public final void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }



    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context, so the queue does not depend on any activity's
            // lifetime.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public final void saveLoginInfo(UserSession model) {
        // The session is serialized with Gson and stored under key login_info in the preferences
        // file of the same name; apply writes to disk asynchronously.
        SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
        String json = gson.toJson(model);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("login_info", json);
        editor.apply();
    }


    public final UserSession getLoginInfo() {
        SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
        String json = sp.getString("login_info", null);

        // Null when nothing was saved or after clearLoginDetail; each call parses a new
        // UserSession, so changes to the result are kept only if passed back to saveLoginInfo.
        return json != null ? gson.fromJson(json, UserSession.class) : null;
    }




    /**
     * Returns the installed versionName, or name when the package lookup fails.
     */
    public final String getAppVersion(String name) {
        String version =name;
        try {
            version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    public final void clearLoginDetail() {
        SharedPreferences preferences = getSharedPreferences("login_info",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("login_info");
        // clear empties every key in the login_info file; commit writes synchronously before
        // returning.
        editor.clear();
        editor.commit();

    }




    public final ImageLoader getImageLoader() {
        // Called for its side effect, so the queue field exists before ImageLoader is built from
        // it.
        getRequestQueue();
        if (imageLoader == null) {
            // BitmapCache is the in-memory cache handed to ImageLoader for loaded images.
            imageLoader = new ImageLoader(this.requestQueue, new BitmapCache());
        }

        return this.imageLoader;
    }

    /**
     * Needs a saved session. The result starts with ?, e.g. eventId 3, token t and userId 7 give
     * ?event_id=3&ctoken=t&user_id=7&authkey= followed by the api_key string resource.
     */
    public final String getEventQuery(){
        UserSession userSession = getLoginInfo();
        queryString = "?event_id=" + userSession.eventId + "&ctoken=" + userSession.token + "&user_id=" + userSession.userId + "&authkey=" + getString(R.string.api_key);
        return queryString;
    }
    /**
     * Same parameters as getEventQuery but starting with &, for appending after an existing query
     * string as VisitorListAdapter does.
     */
    public final String getUserQuery() {
        UserSession userSession = getLoginInfo();
        return "&event_id=" + userSession.eventId + "&ctoken=" + userSession.token + "&user_id=" + userSession.userId + "&authkey=" + getString(R.string.api_key);
    }

    public final String getUserAgent() {
        // abc is used only when the version lookup fails; e.g. app_id X and version 2.1 give a
        // value ending in (X,android,2.1).
        appVersion = getAppVersion("abc");
        userAgent = "EventHubEApp(" + getString(R.string.app_id) + ",android," + appVersion + ")";
        return userAgent;
    }
    /**
     * Returns the running package's name, or text if the lookup fails.
     */
    public final String readPackageName(String text){
        String packageName = text;
        try {
            packageName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Handler given to the OneSignal builder in onCreate; its method receives a notification's
     * additional JSON data and decides where to send the user.
     */
    private final class NotificationHandler implements OneSignal.e {

        @Override
        public final void a(JSONObject additionalData) {
            // Stays null when no session is saved: getLoginInfo then returns null, and the
            // exception from reading userId is caught here.
            String currentUserId = null;
            pendingActivity = null;
            try {
                currentUserId = getLoginInfo().userId;
            } catch (Exception e) {
            }
            if (additionalData != null) {
                try {
                    // update_app opens the app's store page and returns before any other routing;
                    // if no app can handle the market: URI, the web store page is opened instead.
                    if (additionalData.getString("activity").equals("update_app")) {
                        final String appPackageName = getApplicationContext().getPackageName();
                        final Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(rateAppIntent);
                            return;
                        } catch (final ActivityNotFoundException anfe) {
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                            // Starting an activity from the application context needs a new task
                            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(storeIntent);
                            return;
                        }
                    }

                    // A missing activity key throws JSONException, which is caught below and
                    // leaves pendingActivity null.
                    pendingActivity = additionalData.getString("activity");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // receiver is compared with the logged-in user id to decide whether the notification
            // targets this user.
            String receiver = null;
            try {
                if (additionalData != null) {
                    receiver = additionalData.getString("receiver");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Background case: a receiver that matches the user opens the screen named by
            // pendingActivity; a receiver for another user opens MainActivity.
            if (pendingActivity != null && receiver != null && !inForeground) {
                if (pendingActivity != null && receiver.equals(currentUserId)) {
                    // chat opens ChatActivity with the id value, event passes id to MainActivity,
                    // and profile or any other value opens MainActivity without extras;
                    // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
                    // new one.
                    switch (pendingActivity) {
                        case "chat":
                            String connectionId;

                            try {
                                connectionId = additionalData.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                connectionId = null;
                            }
                            Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
                            chatIntent.putExtra("id", connectionId);
                            chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(chatIntent);
                            break;
                        case "event":
                            String id;

                            try {
                                id = additionalData.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                id = null;
                            }
                            Intent eventIntent = new Intent(getApplicationContext(), MainActivity.class);
                            eventIntent.putExtra("id", id);
                            eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(eventIntent);
                            break;
                        case "profile":
                            Intent profileIntent = new Intent(getApplicationContext(), MainActivity.class);
                            profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(profileIntent);
                            break;
                        default:
                            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(mainIntent);
                            break;
                    }
                } else {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mainIntent);
                }
            } else if (inForeground && pendingActivity != null && receiver != null && receiver.equals(currentUserId)) {
                String title = null;
                try {
                    title = additionalData.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
                if (pendingActivity.equals("chat")) {
                    String connectionId = null;
                    try {
                        connectionId = additionalData.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        // The new_message broadcast carries message, time and the connection id
                        // under the key conection_id, which receivers must use as spelled; if
                        // message or time is missing, nothing is sent.
                        Intent intent = new Intent("new_message");
                        String message = additionalData.getString("message");
                        String time = additionalData.getString("time");
                        intent.putExtra("message", message);
                        intent.putExtra("time", time);
                        intent.putExtra("conection_id", connectionId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Every other case, including null data, a missing activity or receiver, or the
                // foreground with another user's receiver, opens MainActivity.
                Intent mainIntent = new Intent(
                        getApplicationContext(),
                        MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mainIntent);
            }
        }

    }

    synchronized private Tracker getTracker() {

        return AnalyticsTrackers.getInstance()
                .get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Sets the screen name on the APP tracker, sends a screen view hit, and then asks the
     * analytics library to dispatch queued hits at once.
     */
    public final void sendScreenView(String screenName) {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

}
