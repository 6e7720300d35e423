/*
 * Robolectric tests cover each login path in MainActivity: the e-mail account chooser, Facebook,
 * LinkedIn through its web page or through the LinkedIn app, plus the Facebook wall share. The
 * test takes the place of Android and the outside services: it takes the intent the app started
 * for a result, launches or answers it, and feeds the result back with receiveResult. Results are
 * passed innermost first, then nextMain follows the MainActivity a successful login starts.
 * Success is checked against AppController's session and the backend's stored users; failures
 * against on-screen text and a missing session.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.DordaNex.Facebook_Login;
import com.activity.Fragment.SponsorsFragment;
import com.events.app.R;
import com.google.gson.JsonObject;
import com.model.UserSession;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.Users;

public class LoginTest extends AppTestBase {

    @Test
    public void emailLoginSignsTheAccountUpAndShowsTheEventPicker() {
        // The seeded user matches the account picked below by e-mail, so the login should reuse
        // user 7.
        seed("{\"users\": [{\"id\": \"7\", \"token\": \"t7\", \"email\": \"ann@example.com\", \"name\": \"Ann\"}]}");
        MainActivity main = launch();
        main.findViewById(R.id.email_login_btn).performClick();
        chooseAccount(main, "ann@example.com");

        // A successful login finishes this activity and starts a new MainActivity.
        MainActivity next = nextMain(main);
        UserSession session = AppController.getInstance().getLoginInfo();
        assertEquals("7", session.userId);
        assertEquals("t7", session.token);
        assertEquals("Ann", session.userName);
        // Still one user, so signing up with a known e-mail adds no second record.
        assertEquals(1, Users.all().size());
        assertEquals("7", OneSignal.getTags().optString("user_id"));
        // The default of true makes the check fail if the flag was never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("islogout", true));
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof SponsorsFragment);
    }

    @Test
    public void facebookLoginSignsUpTheFacebookAccount() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.fb_login_button).performClick();
        // The Facebook button starts an activity for a result; that activity in turn starts a
        // dialog for a result.
        Intent fbRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity facebook = open(fbRequest);
        Intent dialog = shadowOf(facebook).getNextStartedActivityForResult().intent;
        // The dialog's result goes back to the Facebook activity first, and only then does that
        // activity's result go back to main.
        returnResult(facebook, dialog, open(dialog));
        returnResult(main, fbRequest, facebook);

        nextMain(main);
        UserSession session = AppController.getInstance().getLoginInfo();
        JsonObject user = Users.byEmail("fern.booker@example.com");
        assertEquals(user.get("id").getAsString(), session.userId);
        assertEquals("100200300", user.get("fbId").getAsString());
        assertEquals("Fern Booker", session.userName);
        assertEquals("Pune, India", session.cityName);
        // The picture URL holds the same Facebook id stored as fbId.
        assertEquals("https://graph.facebook.com/100200300/picture?type=large", session.imageUrl);
    }

    @Test
    public void facebookCancelShowsTryAgain() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.fb_login_button).performClick();
        Intent fbRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity facebook = open(fbRequest);
        Intent dialog = shadowOf(facebook).getNextStartedActivityForResult().intent;
        // The dialog is cancelled with no data, and that result is still handed back to main.
        shadowOf(facebook).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        returnResult(main, fbRequest, facebook);

        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Something went wrong. Please try again"));
        // The failed Facebook login must leave no session.
        assertNull(AppController.getInstance().getLoginInfo());
    }

    @Test
    public void linkedInLoginInTheWebPage() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.linkedin_login_btn).performClick();
        WebView webView = (WebView) main.findViewById(R.id.webview);
        // Waits until the button has loaded LinkedIn's sign-in page into the WebView.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        String next = signInAtLinkedIn(shadowOf(webView).getLastLoadedUrl(), "leo@example.com", "Leo", "Ink");
        // The WebView client must take over the callback URL, returning true, which is what
        // completes the login here.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next));

        nextMain(main);
        UserSession session = AppController.getInstance().getLoginInfo();
        JsonObject user = Users.byEmail("leo@example.com");
        assertEquals(user.get("id").getAsString(), session.userId);
        assertEquals("Leo Ink", session.userName);
        // The stored user gets an liId once it is signed up through LinkedIn.
        assertTrue(user.has("liId"));
    }

    @Test
    public void linkedInCallbackOpeningTheAppExchangesTheToken() throws Exception {
        logIn("1", "t1", null);
        // The session from logIn is marked as logged out before launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("islogout", true).commit();
        MainActivity main = launch();
        main.findViewById(R.id.linkedin_login_btn).performClick();
        WebView webView = (WebView) main.findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // This callback is not given to the WebView client; a second MainActivity below receives
        // it as a VIEW intent.
        String callback = signInAtLinkedIn(shadowOf(webView).getLastLoadedUrl(), "leo@example.com", "Leo", "Ink");

        // the page was left for the browser, which opens the app with the callback URL
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup();
        // The token exchange is checked in the linkedin_login preferences.
        SharedPreferences login = main.getSharedPreferences("linkedin_login", Context.MODE_PRIVATE);
        waitFor(() -> login.getString("accessToken", null) != null);
        // Once exchanged, the request token is cleared and only the access token stays.
        assertNull(login.getString("requestToken", null));
    }

    @Test
    public void linkedInLoginThroughTheLinkedInApp() {
        // The LinkedIn member is looked up by the token li-app-1, which answerLinkedInApp hands
        // back.
        seed("{\"users\": [], \"linkedinMembers\": [{\"accessToken\": \"li-app-1\", \"id\": \"Lm9\", \"firstName\": \"Lina\","
                + " \"lastName\": \"Park\", \"emailAddress\": \"lina@example.com\", \"headline\": \"Speaker\"}]}");
        // Version 4000 is the installed LinkedIn app that the login accepts;
        // anOlderLinkedInAppAsksForAnUpdate uses 100 for one it rejects.
        installLinkedInApp(4000);
        MainActivity main = launch();
        main.findViewById(R.id.linkedin_login_btn).performClick();
        answerLinkedInApp(main, "li-app-1");

        nextMain(main);
        UserSession session = AppController.getInstance().getLoginInfo();
        assertEquals("Lina Park", session.userName);
        // The member's headline becomes the session's designation.
        assertEquals("Speaker", session.designation);
        assertEquals(session.userId, Users.byEmail("lina@example.com").get("id").getAsString());
    }

    @Test
    public void anOlderLinkedInAppAsksForAnUpdate() {
        installLinkedInApp(100);
        MainActivity main = launch();
        main.findViewById(R.id.linkedin_login_btn).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_linkedin_app_title), shadowOf(dialog).getTitle().toString());
        // With the update prompt shown, no authorization request goes to the LinkedIn app.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void signUpStatus0ShowsUnableToSignUp() {
        // This member has no id, which the sign-up must refuse.
        seed("{\"users\": [], \"linkedinMembers\": [{\"accessToken\": \"li-app-2\", \"firstName\": \"No\", \"lastName\": \"Id\"}]}");
        installLinkedInApp(4000);
        MainActivity main = launch();
        main.findViewById(R.id.linkedin_login_btn).performClick();
        answerLinkedInApp(main, "li-app-2");

        waitFor(() -> texts(main.getWindow().getDecorView())
                .contains("Unable to sign-up using LinkedIn. Please try using other methods."));
        assertNull(AppController.getInstance().getLoginInfo());
        // The refused sign-up stores no user.
        assertEquals(0, Users.all().size());
    }

    @Test
    public void signUpNetworkErrorShowsErrorInConnection() {
        MainActivity main = launch();
        main.findViewById(R.id.email_login_btn).performClick();
        // The failure is armed before the account is picked, so the sign-up request that follows
        // is the one that fails.
        Backend.failNext("/index.php/v2/auth");
        chooseAccount(main, "ann@example.com");

        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Error In Connection"));
        assertNull(AppController.getInstance().getLoginInfo());
    }

    @Test
    public void facebookPostWallSharesTheLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Facebook_Login.class).putExtra("postWall", true)
                .putExtra("facebookMessage", "See you there").putExtra("shareURL", "events/52");
        Facebook_Login facebook = Robolectric.buildActivity(Facebook_Login.class, intent).setup().get();
        Intent share = shadowOf(facebook).getNextStartedActivityForResult().intent; // the latest, after the permission
        // The shared link is the shareURL extra with a base address prefixed.
        assertEquals("http://events.example/events/52", share.getStringExtra("link"));
        assertEquals("See you there", share.getStringExtra("description"));

        returnResult(facebook, share, open(share));
        assertTrue(facebook.isFinishing());
        // After the share dialog returns, Facebook_Login finishes with result code 1001.
        assertEquals(1001, shadowOf(facebook).getResultCode());
    }

    /** The user picks an account in the chooser the e-mail button opened. */
    private static void chooseAccount(MainActivity main, String account) {
        // Uses the latest activity started for a result, which the e-mail button opened.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers RESULT_OK with the account's name under KEY_ACCOUNT_NAME.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /**
     * Registers a package named com.linkedin.android with the given versionCode in Robolectric's
     * package manager.
     */
    private static void installLinkedInApp(int versionCode) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.linkedin.android";
        app.versionCode = versionCode;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The LinkedIn app authorizes the request (3672) the LinkedIn button started, with its token. */
    private static void answerLinkedInApp(MainActivity main, String token) {
        ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3672, auth.requestCode);
        // The token expires one hour ahead: now plus 3,600,000 ms.
        shadowOf(main).receiveResult(auth.intent, Activity.RESULT_OK, new Intent().putExtra("token", token)
                .putExtra("expiresOn", System.currentTimeMillis() + 3600000));
    }

    /** Launches the activity an intent names, as Android would. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name and must be an Activity, else
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Once `called` finishes, hands its result to the caller that started it with request. */
    private static void returnResult(Activity caller, Intent request, Activity called) {
        // Waits for the finish so the result code and intent are final before they are forwarded.
        waitFor(called::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** The MainActivity a login started (the login screen's own one finishing), shown as Android would. */
    private static MainActivity nextMain(MainActivity login) {
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains started intents until a MainActivity one turns up, skipping others; once one
            // is found it stops taking intents.
            for (Intent i; started[0] == null && (i = shadowOf(login).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // The login screen's own activity must be finishing.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /** What the browser does on LinkedIn's page: the member signs in with the form, the page moves on. */
    private static String signInAtLinkedIn(String pageUrl, String email, String first, String last) throws Exception {
        // The action URL and the hidden oauth_token value must sit on one line of the page, as the
        // pattern lacks DOTALL.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"oauth_token\" value=\"([^\"]+)\"")
                .matcher(read((HttpURLConnection) new URL(pageUrl).openConnection()));
        assertTrue(form.find());
        // Posts the member's details with the token to the form's action URL, as a submitted form
        // would.
        HttpURLConnection post = (HttpURLConnection) new URL(form.group(1)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("oauth_token=" + form.group(2) + "&email=" + email + "&firstName=" + first
                + "&lastName=" + last).getBytes(StandardCharsets.UTF_8));
        // The next address is the text after url= up to the closing quote in the response.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(read(post));
        assertTrue(next.find());
        return next.group(1);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is decoded as UTF-8.
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
