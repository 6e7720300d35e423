/*
 * Drives the login screen, where a user signs up with a Google account, Facebook or LinkedIn. Each
 * path ends by posting the identity to the same sign-up endpoint through ApiRequest2 on the
 * AppController request queue. On status "1", the reply's userData becomes a UserSession saved
 * through AppController, device tags go to OneSignal, islogout is cleared and MainActivity
 * replaces the host activity. When the LinkedIn app is installed, the LinkedIn path runs through
 * d_2 callbacks. Otherwise it uses a Scribe OAuth 1.0a flow: AuthUrlTask gets a request token and
 * authorization URL, LoginWebViewClient catches the callback URL, and LinkedInProfileTask trades
 * the verifier for an access token and fetches the profile. The oauthService and requestToken
 * fields carry state between those steps, and the request token is also saved to the
 * linkedin_login preferences, where onResume reads it back when the activity's intent carries a
 * URI.
 */
package com.activity.Fragment;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DordaNex.Facebook_Login;
import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.events.app.R;
import com.google.android.gms.common.AccountPicker;
import com.h.b.d_2;
import com.model.UserSession;
import com.network.ApiRequest2;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references set in onCreateView plus the LinkedIn OAuth state. The task, WebView
 * and response callbacks below use progressBarLayout, loginButtonLayout and coordinatorLayout
 * directly, so they assume onCreateView has already run.
 */
public final class LoginFragment extends Fragment {
    ProgressBar progressBar;
    LinearLayout progressBarLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Private linkedin_login preferences. They hold the OAuth request token and secret between
     * getAuthorizationUrl and onResume, and the access token and secret once onResume's exchange
     * succeeds.
     */
    private SharedPreferences loginPreferences;
    /**
     * App version read once in onCreateView; both success handlers send it later as the
     * version_num OneSignal tag.
     */
    String versionNumber;
    /**
     * Default shared preferences; the only key written through them here is islogout, set to false
     * after a successful sign-up.
     */
    SharedPreferences preferences;
    /**
     * Saved login info read in onCreateView; onResume handles a callback URI only when this is
     * non-null. The success handlers declare a local UserSession with the same name, so they leave
     * this field unchanged.
     */
    UserSession currentUser;
    LinearLayout webViewLayout;
    /**
     * Query part of the latest sign-up URL; each email or social sign-up rebuilds it from scratch,
     * so no value carries over between attempts.
     */
    String queryString;
    int progressState = 0;
    private TextView versionText;
    private Button emailLoginButton;
    WebView webView;
    private LinearLayout loginButtonLayout;
    /**
     * Built by getAuthorizationUrl, or by onResume when still null; LinkedInProfileTask and the
     * onResume thread both use it to trade a verifier for an access token.
     */
    private org.scribe.oauth.OAuthService oauthService;
    /**
     * Request token from the latest getAuthorizationUrl call; LinkedInProfileTask pairs it with
     * the callback verifier, while onResume overwrites it with the copy rebuilt from preferences.
     */
    private org.scribe.model.Token requestToken;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group,
                                   Bundle bundle) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.login_page, group, false);
        progressBarLayout = view
                .findViewById(R.id.ll_progress_bar);
        coordinatorLayout = view
                .findViewById(R.id.coordinatorLayout);
        // Read once here for the OneSignal tags; the same call is repeated below to fill the
        // version label.
        versionNumber = AppController.getInstance().getAppVersion("abc");
        currentUser = AppController.getInstance().getLoginInfo();
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        loginPreferences = getActivity().getSharedPreferences("linkedin_login", Context.MODE_PRIVATE);

        versionText = view.findViewById(R.id.version_number);
        emailLoginButton = view.findViewById(R.id.email_login_btn);

        ImageButton facebookLoginButton = view
                .findViewById(R.id.fb_login_button);
        ImageButton linkedInLoginButton = view
                .findViewById(R.id.linkedin_login_btn);

        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only accounts of these two types are offered. Passing false for
                // alwaysPromptForAccount lets the picker skip its prompt when exactly one account
                // qualifies.
                String[] accountTypes = new String[]{"com.google", "com.google.android.legacyimap"};
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null,
                        null, null);
                // 29740 is the request code that onActivityResult checks, together with RESULT_OK,
                // before it runs the email sign-up.
                startActivityForResult(intent, 29740);
            }
        });
        webViewLayout = view
                .findViewById(R.id.ll_webview);
        webView = view.findViewById(R.id.webview);
        loginButtonLayout = (LinearLayout) view.findViewById(R.id.ll_login_btn);

        RelativeLayout loginParentLayout = view
                .findViewById(R.id.loginLayout);
        Animation loginParentAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.zoom_in);
        AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_left_to_right);

        // The zoom-in animation plays on the whole login layout each time the view is created.
        loginParentLayout.startAnimation(loginParentAnim);

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                loginWithFacebook();
            }
        });
        linkedInLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                loginWithLinkedIN();
            }
        });

        // Any failure while reading or showing the version is only logged, so the screen still
        // opens.
        try {
            String version = AppController.getInstance().getAppVersion("abc");
            versionText.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Starts Facebook_Login for a result. onActivityResult routes the answer by its result code,
     * not by the 1001 request code used here: result 1001 signs up, and 1002 or 1003 shows an
     * error.
     */
    public final void loginWithFacebook() {

        progressBar = new ProgressBar(getContext());

        Intent fbService = new Intent(getActivity(), Facebook_Login.class);
        // fblogin=true is the only extra handed to Facebook_Login.
        fbService.putExtra("fblogin", true);
        startActivityForResult(fbService, 1001);

    }

    /**
     * Picks one of two LinkedIn paths. With the LinkedIn app installed, the d_2 callbacks below
     * obtain the profile and pass it to signUpWithSocial. Without it, AuthUrlTask starts the OAuth
     * flow inside the in-layout WebView.
     */
    public final void loginWithLinkedIN() {

        if (isPackageInstalled("com.linkedin.android")) {

            final d_2 linkedInOperations = d_2.a(getContext());
            final Activity activity = getActivity();
            // Combines three b_2 constants into the object passed to init with the listener below.
            final com.h.b.d.b_2 scope = com.h.b.d.b_2
                    .a(com.h.b.d.b_2.a, com.h.b.d.b_2.f,
                            com.h.b.d.b_2.c);

            // On a(), the listener checks d_2.a(getContext()).b.b() and requests the profile only
            // when that is true. Otherwise nothing further happens and no message appears.
            final com.h.b.c.c authListener = new com.h.b.c.c() {
                @Override
                public final void a() {

                    if (d_2.a(getContext()).b.b()) {

                        Context context = getContext();
                        com.h.b.c.a_2 listener = new com.h.b.c.a_2() {
                            @Override
                            public final void a(com.h.b.c.b_2 linkedInResponse) {
                                // The response returned by a() is turned into a string and sent as
                                // metadata with login type li, the same type the WebView path
                                // uses.
                                String query = linkedInResponse.a().toString();
                                signUpWithSocial(query, "li");

                            }

                            @Override
                            public final void a(com.h.b.a.b_2 error) {
                                // profile request errors are ignored
                            }
                        };
                        // The selector inside ~:(...) names the profile fields to return,
                        // including nested education fields. This list adds summary, specialties
                        // and positions, which the WebView path does not request.
                        com.h.b.a_2.a(context).getRequest(context,
                                    "https://api.linkedin.com/v1/people/~:("
                                            + "id" + ",first-name"
                                            + ",email-address" + ",location"
                                            + ",phone-numbers"
                                            + ",last-name" + ",summary"
                                            + ",specialties"
                                            + ",positions" + ",picture-url"
                                            + ",public-profile-url"
                                            + ",date-of-birth" + ",headline"
                                            + ",educations:(school-name,field-of-study,start-date,end-date,degree,activities)"
                                            + ")",
                                    listener);
                    }

                }

                // An error on this listener shows an indefinite Snackbar; the login buttons keep
                // their current state, since this path never hides them.
                @Override
                public final void a(com.h.b.a.d liAuthError) {
                    Snackbar.make(coordinatorLayout, "Something went wrong. Please try again",
                            Snackbar.LENGTH_INDEFINITE).show();
                }
            };

            // Asks for an update when the installed LinkedIn app is not usable for authorization
            linkedInOperations.init(activity, scope, authListener, true);


        } else {
            // execute runs onPreExecute on the main thread, which hides the buttons and shows
            // progress, and then runs doInBackground on a worker thread.
            new AuthUrlTask().execute();
        }

    }

    // Fetching Linkedin user profile
    private final class LinkedInProfileTask extends AsyncTask<String, Integer, org.scribe.model.Response> {
        /**
         * Holds the latest result; doInBackground and fetchLinkedInProfile both write it.
         */
        org.scribe.model.Response response = null;

        @Override
        protected final org.scribe.model.Response doInBackground(
                String... params) {
            // params[0] must be the oauth_verifier; LoginWebViewClient passes exactly one value.
            response = fetchLinkedInProfile(params);
            return response;
        }

        @Override
        protected final void onPostExecute(
                org.scribe.model.Response result) {
            String query;

            // A null result means fetchLinkedInProfile caught an exception. The user then sees an
            // error and progress is hidden, while the login buttons stay hidden.
            if (result != null) {
                System.out.print("result is" + result);
                try {
                    // The body is parsed and serialized again, so only a valid JSON object reaches
                    // signUpWithSocial. A parse failure is only logged, and the progress layout
                    // stays visible.
                    JSONObject jsonObject = new JSONObject(result.getBody());

                    query = jsonObject.toString();

                    signUpWithSocial(query, "li");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Snackbar.make(coordinatorLayout, "Something went wrong. Please try again",
                        Snackbar.LENGTH_INDEFINITE).show();
                hideProgressLayout();
            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            // Hides the login buttons and shows progress before the network work starts; the
            // visibility checks only skip calls that would change nothing.
            if (loginButtonLayout.getVisibility() == View.VISIBLE) {
                loginButtonLayout.setVisibility(View.GONE);
            }
            if (progressBarLayout.getVisibility() == View.GONE) {
                progressBarLayout
                        .setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        /**
         * Trades requestToken plus the verifier for an access token, then signs and sends a GET
         * for the profile fields. Requires AuthUrlTask to have set oauthService and requestToken
         * in this fragment instance. Any exception, including one from a null service, makes the
         * result null.
         */
        private org.scribe.model.Response fetchLinkedInProfile(
                String[] params) {
            try {
                org.scribe.model.Verifier verifierToken = new org.scribe.model.Verifier(params[0]);
                org.scribe.model.Token accessToken = oauthService.getAccessToken(requestToken, verifierToken);
                org.scribe.model.OAuthRequest oAuthRequest = new org.scribe.model.OAuthRequest(org.scribe.model.Verb.GET,
                        "https://api.linkedin.com/v1/people/~:("
                                + "id"
                                + ",first-name"
                                + ",last-name"
                                + ",industry"
                                + ",headline"
                                + ",email-address"
                                + ",phone-numbers"
                                + ",picture-url"
                                + ",location:(name)"
                                + ",public-profile-url"
                                + ",date-of-birth"
                                + ",educations:(school-name,field-of-study,start-date,end-date,degree,activities)"
                                + ")");
                // Signing has to follow getAccessToken, because it uses the access token to add
                // the OAuth authorization to this request.
                oauthService.signRequest(accessToken, oAuthRequest);
                // Asks for a JSON body, which onPostExecute then parses with JSONObject.
                oAuthRequest.addHeader("x-li-format", "json");
                response = oAuthRequest.send();
                // reads the body while still on the background thread
                response.getBody();

            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }
    }

    // Setting Authorization URL for LinkedIn login

    final class AuthUrlTask extends
            AsyncTask<Object, Integer, String> {

        @Override
        protected final String doInBackground(
                Object... params) {
            // The network calls inside getAuthorizationUrl block, so they stay on this worker
            // thread.
            return getAuthorizationUrl();
        }

        @Override
        protected final void onPostExecute(
                String result) {
            // getAuthorizationUrl returns the literal "error" after any exception, and the check
            // ignores case. On that path progress hides and the login buttons come back.
            if (result.equalsIgnoreCase("error")) {
                Snackbar.make(coordinatorLayout, "Something went wrong please try again Later ",
                        Snackbar.LENGTH_INDEFINITE).show();
                hideProgressLayout();
                if (loginButtonLayout.getVisibility() == View.GONE) {
                    loginButtonLayout
                            .setVisibility(View.VISIBLE);
                }

            } else {
                // The URL is loaded first, then the WebView layout is shown and LoginWebViewClient
                // is installed. That client hides progress when its first page finishes.
                webView.loadUrl(result);
                webViewLayout.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new LoginWebViewClient());

            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            // Same visibility switch as LinkedInProfileTask.onPreExecute in the opposite order;
            // both end with the buttons hidden and progress shown.
            super.onPreExecute();
            if (progressBarLayout.getVisibility() == View.GONE) {
                progressBarLayout
                        .setVisibility(View.VISIBLE);
            }
            if (loginButtonLayout.getVisibility() == View.VISIBLE) {
                loginButtonLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a Scribe LinkedIn service from the key, secret and callback string resources. It
         * then fetches a request token over the network and returns the URL that authorizes it, or
         * "error" after any exception.
         */
        private String getAuthorizationUrl() {
            try {
                String apiKey = getString(R.string.linkedInApiKey);
                String apiSecret = getString(R.string.linkedInSecretKey);
                String callback = getString(R.string.callback);
                // Each call replaces the previous service, so a later LinkedInProfileTask always
                // works with the latest service and request token.
                oauthService = new org.scribe.builder.ServiceBuilder().provider(org.scribe.builder.api.LinkedInApi.class)
                        .apiKey(apiKey).apiSecret(apiSecret).callback(callback).build();
                requestToken = oauthService.getRequestToken();
                // Kept for the callback URL that may open the activity again (see onResume)
                loginPreferences.edit().putString("requestToken", requestToken.getToken())
                        .putString("requestSecret", requestToken.getSecret()).commit();
                return oauthService.getAuthorizationUrl(requestToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "error";

        }

    }

    /**
     * WebViewClient for the LinkedIn login WebView.
     */
    private final class LoginWebViewClient extends
            WebViewClient {
        /**
         * Flips on each onPageFinished. At 0 the next finished page hides progress; at 1 it shows
         * progress again. Pages finishing in order 1, 2, 3 give hide, show, hide.
         */
        int loadStage = 0;

        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view, String url) {
            // Returning true keeps the WebView from loading the callback URL; the code reads the
            // verifier instead.
            boolean result = true;
            // Any URL starting with the callback string matches, whatever its query. Without an
            // oauth_verifier parameter, no task starts and the WebView stays on the current page.
            if (url.startsWith(getString(R.string.callback))) {
                Uri uri = Uri.parse(url);
                String verifier = uri.getQueryParameter("oauth_verifier");
                if (verifier != null) {
                    new LinkedInProfileTask().execute(verifier);
                }

            } else {
                // Other URLs go to the default WebViewClient, which returns false, so the WebView
                // loads them normally.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        public final void onReceivedLoginRequest(
                WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public final void onPageFinished(
                WebView view, String url) {
            try {
                if (loadStage == 0) {
                    hideProgressLayout();
                    loadStage = 1;
                } else {
                    loadStage = 0;

                    if (progressBarLayout.getVisibility() == View.GONE) {
                        progressBarLayout
                                .setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                hideProgressLayout();
                if (loginButtonLayout.getVisibility() == View.GONE) {
                    loginButtonLayout
                            .setVisibility(View.VISIBLE);
                }
            }

            // Once the authorization form has been submitted, progress is hidden regardless of
            // loadStage.
            if (url.equals("https://www.linkedin.com/uas/oauth/authorize/submit")) {
                hideProgressLayout();
            }


            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(
                WebView view, int errorCode, String description, String failingUrl) {
            // A load error hides progress and shows the login buttons again so the user can start
            // over; the WebView layout keeps its visibility.
            hideProgressLayout();
            if (loginButtonLayout.getVisibility() == View.GONE) {
                loginButtonLayout.setVisibility(View.VISIBLE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Touches only the progress layout; callers that want the buttons back show loginButtonLayout
     * themselves.
     */
    private void hideProgressLayout() {
        if (progressBarLayout.getVisibility() == View.VISIBLE) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles results from three sources. Every result first goes to
     * d_2.a(getContext()).onActivityResult. Result codes 1001, 1002 and 1003 are then checked
     * without regard to request code. Finally, the account picker result is handled when the
     * request code is 29740 and the result is RESULT_OK.
     */
    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        d_2.a(getContext()).onActivityResult(getActivity(), requestCode, resultCode, intent);

        if (resultCode == 1001) {
            // The callBack extra from the result intent goes unchanged to signUpWithSocial as
            // metadata for login type fb.
            String fb_metadata = intent.getStringExtra("callBack");
            signUpWithSocial(fb_metadata, "fb");

        } else if (resultCode == 1003) {

            // Result codes 1003 and 1002 show the same short Snackbar, and both hide progress.
            Snackbar.make(coordinatorLayout, "Something went wrong. Please try again",
                    Snackbar.LENGTH_LONG).show();
            hideProgressLayout();
        } else if (resultCode == 1002) {
            Snackbar.make(coordinatorLayout, "Something went wrong. Please try again",
                    Snackbar.LENGTH_LONG).show();
            hideProgressLayout();
        }
        // Backing out of the account picker returns RESULT_CANCELED, so this branch is skipped.
        if (requestCode == 29740 && resultCode == Activity.RESULT_OK) {
            intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // The account name is appended as GmailId exactly as returned, followed by the event
            // id and auth key resources. For example, an account named x yields
            // ?Screen=Signup&LoginType=Gmail&GmailId=x&event_id=… .
            queryString = "?Screen=Signup&LoginType=Gmail&GmailId=" + accountName + "&event_id=" + getString(R.string.app_id) + "&auth_key=" + getString(R.string.api_key);
            String signUpUrl = "https://api.events.example/index.php/v2/auth/" + queryString;
            // The dialog is made non-cancelable right after it is shown, so the user cannot leave
            // while the request is pending; both listeners dismiss it.
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage("Please Wait...");
            dialog.show();
            dialog.setCancelable(false);
            Map<String, String> params = new HashMap<>();
            params.put("key", getString(R.string.api_key));
            // The account name gets the prefix em_, so x becomes em_x.
            params.put("user", "em_" + accountName);
            params.put("action", "signup");
            params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
            params.put("source", getString(R.string.api_user));

            ApiRequest2 mSocialLoginJsonObjectRequest = new ApiRequest2(signUpUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject responce) {
                    try {
                        // A failure while dismissing is swallowed, so the response is still
                        // processed after the dialog's window is gone.
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                    if (responce != null) {
                        // optString gives an empty string when status is missing, so a reply
                        // without it counts as a failure; on the email path a failure shows
                        // nothing further.
                        String status = responce.optString("status");
                        // encodeuser is read before status is checked; when it is absent, the
                        // session stores null for it.
                        String encodeUserData = null;
                        try {
                            encodeUserData = responce
                                    .getString("encodeuser");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status.equals("1")) {

                            // Each userData field below is read in its own try block. A missing
                            // key leaves only that field null, and the remaining fields are still
                            // read.
                            JSONObject jObjectData = null;
                            try {
                                jObjectData = responce
                                        .getJSONObject("userData");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String userId = null;
                            try {
                                userId = jObjectData
                                        .getString("id");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String userName = null;
                            try {
                                userName = jObjectData
                                        .getString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String userCity = null;
                            try {
                                userCity = jObjectData
                                        .getString("city");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String userCountry = null;
                            try {
                                userCountry = jObjectData
                                        .getString("country");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String userCompany = null;
                            try {

                                userCompany = jObjectData
                                        .getString("userCompany");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String userAbout = null;
                            try {

                                userAbout = jObjectData
                                        .getString("about");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String userProfilePic = null;
                            try {

                                userProfilePic = jObjectData
                                        .getString("profilepicture");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String designation = null;
                            try {

                                designation = jObjectData
                                        .getString("designation");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String cityname = null;
                            try {

                                cityname = jObjectData
                                        .getString("cityName");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String countryName = null;
                            try {

                                countryName = jObjectData
                                        .getString("countryName");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String userPhone = null;
                            try {

                                userPhone = jObjectData
                                        .getString("phone");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String userEmail = null;
                            try {

                                userEmail = jObjectData
                                        .getString("email");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A local UserSession, separate from the currentUser field, is filled
                            // in and saved.
                            UserSession currentUser = new UserSession();
                            currentUser.setUserId(userId);
                            currentUser.setUsername(userName);
                            currentUser.setCityname(cityname);
                            currentUser.setCountryname(countryName);
                            currentUser.setUserCity(userCity);
                            currentUser.setUserCountry(userCountry);
                            currentUser.setUserCompany(userCompany);
                            currentUser.setUserDesignation(designation);
                            String image_url = userProfilePic;
                            if (image_url != null && image_url.contains("graph.facebook.com")) {
                                image_url = image_url.replace("http", "https");
                                image_url.trim();
                            }
                            currentUser.setUserProfilePic(image_url);
                            currentUser.setUserAbout(userAbout);
                            currentUser.setUserEmail(userEmail);
                            currentUser.setUserPhone(userPhone);
                            currentUser.setUserEncodeData(encodeUserData);


                            // The session is stored through AppController before tagging and
                            // navigation begin.
                            AppController.getInstance().saveLoginInfo(currentUser);

                            // ANDROID_ID identifies this device in the device_id tag below.
                            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            // Tags are keyed user_id, device_id, login_value, version_num and
                            // package_name. Each put has its own try block, so one failure does
                            // not drop the others.
                            JSONObject deviceIdJson = new JSONObject();
                            try {
                                deviceIdJson.put("user_id", userId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                deviceIdJson.put("device_id", android_id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                deviceIdJson.put("login_value", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                deviceIdJson.put("version_num", versionNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                String package_name = AppController.getInstance().readPackageName("abc");
                                deviceIdJson.put("package_name", package_name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // OneSignal.sendTags attaches these key-value pairs to this device's
                            // OneSignal record.
                            OneSignal.sendTags(deviceIdJson);


                            SharedPreferences.Editor editor = preferences.edit();
                            // islogout=false is written with commit, so it reaches disk before
                            // MainActivity starts.
                            editor.putBoolean("islogout", false);
                            editor.commit();

                            // Starting MainActivity and then finishing the host activity takes the
                            // login screen off the back stack.
                            Intent i = new Intent(getContext(), MainActivity.class);
                            startActivity(i);
                            try {
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // A network or HTTP error dismisses the dialog and shows an indefinite
                    // Snackbar; the user retries from the button.
                    dialog.dismiss();
                    Snackbar.make(coordinatorLayout, "Error In Connection", Snackbar.LENGTH_INDEFINITE).show();
                }
            }
            ) {
                // The header map holds only User-Agent from AppController; headers the request
                // would otherwise send are not merged in.
                @Override
                public final Map<String, String> getHeaders()
                        throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", AppController.getInstance().getUserAgent());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(mSocialLoginJsonObjectRequest);
        }

    }

    /**
     * Posts a LinkedIn or Facebook profile to the sign-up endpoint. On status "1" it stores the
     * session, sends OneSignal tags and opens MainActivity. metadata is the profile or callback
     * text as received; loginType is li or fb and goes into both the URL and the loginMethod
     * parameter.
     */
    final void signUpWithSocial(String metadata, String loginType) {
        // For fb the query reads ?Screen=Signup&LoginType=fb&event_id=…&auth_key=…; unlike the
        // email path, it carries no account id.
        queryString = "?Screen=Signup&LoginType=" + loginType + "&event_id=" + getString(R.string.app_id) + "&auth_key=" + getString(R.string.api_key);
        String signUpUrl = "https://api.events.example/index.php/v2/auth/" + queryString;
        final ProgressDialog dialog = new ProgressDialog(getContext());
        // Made non-cancelable before it is shown, so the user cannot dismiss it while waiting.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setMessage("Please wait.....");

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", getString(R.string.api_key));
        params.put("metadata", metadata);
        params.put("loginMethod", loginType);
        params.put("source", getString(R.string.api_user));
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");

        ApiRequest2 mSocialLoginJsonObjectRequest = new ApiRequest2(signUpUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject responce) {

                if (responce != null) {
                    String status = responce.optString("status");
                    String encodeUserData = null;
                    try {
                        encodeUserData = responce
                                .getString("encodeuser");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Parsing here matches the email path. The differences are a guarded
                    // ANDROID_ID read, the isAdded check before dismissing, and a Snackbar on
                    // failure.
                    if (status.equals("1")) {

                        JSONObject jObjectData = null;
                        try {
                            jObjectData = responce
                                    .getJSONObject("userData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String userId = null;
                        try {
                            userId = jObjectData
                                    .getString("id");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String userName = null;
                        try {
                            userName = jObjectData
                                    .getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String userCity = null;
                        try {
                            userCity = jObjectData
                                    .getString("city");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String userCountry = null;
                        try {
                            userCountry = jObjectData
                                    .getString("country");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String userCompany = null;
                        try {

                            userCompany = jObjectData
                                    .getString("userCompany");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String userAbout = null;
                        try {

                            userAbout = jObjectData
                                    .getString("about");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String userProfilePic = null;
                        try {

                            userProfilePic = jObjectData
                                    .getString("profilepicture");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String designation = null;
                        try {

                            designation = jObjectData
                                    .getString("designation");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String cityname = null;
                        try {

                            cityname = jObjectData
                                    .getString("cityName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String countryName = null;
                        try {

                            countryName = jObjectData
                                    .getString("countryName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String userPhone = null;
                        try {

                            userPhone = jObjectData
                                    .getString("phone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        String userEmail = null;
                        try {

                            userEmail = jObjectData
                                    .getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserSession currentUser = new UserSession();
                        currentUser.setUserId(userId);
                        currentUser.setUsername(userName);
                        currentUser.setCityname(cityname);
                        currentUser.setCountryname(countryName);
                        currentUser.setUserCity(userCity);
                        currentUser.setUserCountry(userCountry);
                        currentUser.setUserCompany(userCompany);
                        currentUser.setUserDesignation(designation);
                        String image_url = userProfilePic;
                        if (image_url != null && image_url.contains("graph.facebook.com")) {
                            image_url = image_url.replace("http", "https");
                            image_url.trim();
                        }
                        currentUser.setUserProfilePic(image_url);
                        currentUser.setUserAbout(userAbout);
                        currentUser.setUserEmail(userEmail);
                        currentUser.setUserPhone(userPhone);
                        currentUser.setUserEncodeData(encodeUserData);


                        AppController.getInstance().saveLoginInfo(currentUser);

                        // Wrapped in a try block because getContext() returns null once the
                        // fragment is detached. device_id then stays null, and JSONObject.put with
                        // a null value leaves that key out.
                        String android_id = null;
                        try {
                            android_id = Settings.Secure.getString(getContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        JSONObject deviceIdJson = new JSONObject();
                        try {
                            deviceIdJson.put("user_id", userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            deviceIdJson.put("device_id", android_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            deviceIdJson.put("login_value", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            deviceIdJson.put("version_num", versionNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String package_name = AppController.getInstance().readPackageName("abc");
                            deviceIdJson.put("package_name", package_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed only while the fragment is still attached, and
                        // before the tags are sent.
                        if (isAdded()) {
                            dialog.dismiss();
                        }
                        OneSignal.sendTags(deviceIdJson);


                        // Marks the user as logged in
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putBoolean("islogout", false);
                        editor.commit();
                        Intent i = new Intent(getContext(), MainActivity.class);
                        startActivity(i);
                        getActivity().finish();

                    } else {
                        // Any status other than "1" closes the dialog and names the provider: li
                        // shows LinkedIn, any other type shows Facebook.
                        dialog.dismiss();
                        Snackbar.make(coordinatorLayout, "Unable to sign-up using " + ("li".equals(loginType) ? "LinkedIn" : "Facebook") + ". Please try using other methods.",
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // An error only cancels the dialog. No message is shown, and the progress and
                // button layouts stay as they were.
                dialog.cancel();
            }
        }
        ) {
            // Starts from the request's own headers when there are any, then sets User-Agent,
            // which replaces a default with the same name.
            @Override
            public final Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                Map<String, String> defaultHeaders = super.getHeaders();
                if (defaultHeaders != null) {
                    headers.putAll(defaultHeaders);
                }
                headers.put("User-Agent", AppController.getInstance().getUserAgent());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(mSocialLoginJsonObjectRequest);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * into false; any other exception propagates.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void onResume() {
        // Reports the screen view before super.onResume, joining the package name and the screen
        // label with a comma.
        AppController.getInstance().sendScreenView(AppController.getInstance().readPackageName("abc") + "," + "Login Screen");
        super.onResume();
        // A callback URI is handled only when saved login info existed at onCreateView. onResume
        // runs on every return to the fragment, so the same URI is processed again for as long as
        // the activity's intent carries it.
        if (currentUser != null) {

            // Completes the OAuth flow when the activity was opened through the callback URL
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // Null when the URI has no oauth_verifier parameter; any exception the
                    // exchange then raises inside the thread is only logged.
                    String oauthVerifier = uri
                            .getQueryParameter("oauth_verifier");
                    // Rebuilt from the same resources as getAuthorizationUrl when this fragment
                    // instance never ran AuthUrlTask.
                    if (oauthService == null) {
                        oauthService = new org.scribe.builder.ServiceBuilder().provider(org.scribe.builder.api.LinkedInApi.class)
                                .apiKey(getString(R.string.linkedInApiKey)).apiSecret(getString(R.string.linkedInSecretKey))
                                .callback(getString(R.string.callback)).build();
                    }
                    // The token exchange is a network call, so it runs off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                org.scribe.model.Verifier verifier = new org.scribe.model.Verifier(
                                        oauthVerifier);
                                // The request token comes from preferences rather than the field,
                                // so the exchange also works in a fragment instance that never ran
                                // AuthUrlTask; it overwrites the requestToken field.
                                requestToken = new org.scribe.model.Token(
                                        loginPreferences.getString("requestToken", null),
                                        loginPreferences.getString("requestSecret", null));
                                org.scribe.model.Token accessToken = oauthService.getAccessToken(
                                        requestToken, verifier);
                                // The request token is removed and the access token stored only
                                // after getAccessToken succeeds; on failure the saved request
                                // token stays.
                                SharedPreferences.Editor editor = loginPreferences.edit();
                                editor.remove("requestToken");
                                editor.remove("requestSecret");
                                editor.putString("accessToken", accessToken.getToken());
                                editor.putString("accessSecret",
                                        accessToken.getSecret());
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        // Adds nothing beyond the base implementation.
        super.onAttach(context);

    }


}
