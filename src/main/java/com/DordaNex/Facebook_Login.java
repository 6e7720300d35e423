/*
 * Runs one of two social-login flows chosen by boolean intent extras and reports back through the
 * activity result: with "fblogin" it asks for read permissions, requests profile fields and
 * returns the profile JSON; with "postWall" it asks for publish permission and shows a link share
 * built from the "facebookMessage" and "shareURL" extras. Both the login callback and the share
 * callback are tied to callbackManager, and onActivityResult feeds every result into it. Result
 * codes are 1001 from each callback's result method, 1002 from its method taking an i, and 1003
 * from its no-argument method and from Back.
 */
package com.DordaNex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.events.app.R;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.d;
import com.facebook.f;
import com.facebook.i;
import com.facebook.l;
import com.facebook.q;
import com.facebook.share.a.a_2;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.w;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Facebook_Login extends FragmentActivity {
    private d callbackManager;
    private w profileTracker;
    private a_2 shareDialog;

    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l.a(getApplicationContext());
        this.callbackManager = new com.facebook.b.f();
        this.shareDialog = new a_2(this);
        this.shareDialog.a(this.callbackManager, this.shareCallback);
        this.profileTracker = new w() {
        };
        // Both extras default to false; if both are set, both flows start in this onCreate, and if
        // neither is, the activity waits until Back returns 1003.
        if (getIntent().getBooleanExtra("fblogin", false)) {
            com.facebook.login.f loginManager = com.facebook.login.f.a();
            List<String> permissions = Arrays.asList(new String[]{"public_profile", "email", "user_friends", "user_location", "user_about_me", "user_work_history"});
            loginManager.logInWithReadPermissions(this, permissions);
            com.facebook.login.f callbackLoginManager = com.facebook.login.f.a();
            f loginCallback = new f() {
                public void a(Object loginResult) {
                    AccessToken.a();
                    Profile.a();
                    GraphRequest newMeRequest = GraphRequest.a(AccessToken.a(), new GraphRequest.c() {
                        public void a(JSONObject object, q response) {
                            try {
                                // A missing location object or name throws inside the try and is
                                // swallowed, so the profile JSON is still returned.
                                Object city = object.getJSONObject("location").getString("name");
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            Intent intent = new Intent();
                            // The whole response object travels as a string under the "callBack"
                            // extra with code 1001.
                            intent.putExtra("callBack", object.toString());
                            Facebook_Login.this.setResult(1001, intent);
                            Facebook_Login.this.finish();
                        }
                    });
                    Bundle parameters = new Bundle();
                    // The requested fields include location, the object the completion handler
                    // reads above.
                    parameters.putString("fields", "id,name,email,location,bio,work");
                    newMeRequest.d = parameters;
                    newMeRequest.b();
                }

                public void a() {
                    Facebook_Login.this.setResult(1003);
                    Facebook_Login.this.finish();
                }

                public void a(i exception) {
                    Facebook_Login.this.setResult(1002);
                    Facebook_Login.this.finish();
                }
            };
            // Register the login callback with the callback manager
            callbackLoginManager.registerCallback(this.callbackManager, loginCallback);
        }
        // Asks for publish permission, then shows a link share if the dialog supports it; its
        // result reaches shareCallback through onActivityResult.
        if (getIntent().getBooleanExtra("postWall", false)) {
            com.facebook.login.f loginManager = com.facebook.login.f.a();
            List<String> permissions = Arrays.asList(new String[]{"publish_actions"});
            // Publish login starts before the check below, so it runs even when no share dialog is
            // shown.
            loginManager.logInWithPublishPermissions(this, permissions);
            String msgText = getIntent().getStringExtra("facebookMessage");
            String url = getIntent().getStringExtra("shareURL");
            if (a_2.a(ShareLinkContent.class)) {
                ShareLinkContent.a_2 contentBuilder = new ShareLinkContent.a_2();
                contentBuilder.f = "Example Event Discovery";
                contentBuilder.e = msgText;
                // A missing "shareURL" extra concatenates as the text "null", and Uri.parse does
                // not reject the result.
                contentBuilder.a = Uri.parse("http://events.example/" + url);
                contentBuilder.g = Uri.parse("http://a4.mzstatic.com/us/r30/Purple5/v4/ea/f4/3a/eaf43a3a-e369-b86b-5965-612ddca0c25d/icon175x175.png");
                shareDialog.a(new ShareLinkContent(contentBuilder, (byte) 0));
            }
        }
        this.canShareLink = a_2.a(ShareLinkContent.class);
        this.canSharePhoto = a_2.a(SharePhotoContent.class);
    }

    protected void onResume() {
        super.onResume();
        com.facebook.a.a_2.a(this);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to callbackManager, the object both loginCallback and
        // shareCallback were registered with.
        this.callbackManager.a(requestCode, resultCode, data);
    }

    public void onPause() {
        super.onPause();
        com.facebook.a.a_2.b(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stop tracking profile changes
        w tracker = this.profileTracker;
        // Unregistering runs only while tracker.d is true, and clearing d afterwards makes a
        // repeated call do nothing.
        if (tracker.d) {
            tracker.c.unregisterReceiver(tracker.b);
            tracker.d = false;
        }
    }

    public void onBackPressed() {
        // The code is set before super.onBackPressed and finish, since a result set after the
        // activity finishes is not delivered to the caller.
        setResult(1003);
        super.onBackPressed();
        finish();
    }

    private boolean canShareLink;
    private boolean canSharePhoto;

    /**
     * Initialized during construction, before onCreate runs, so it is non-null when onCreate
     * registers it with shareDialog.
     */
    private f<com.facebook.share.a_2.a_3> shareCallback =
            new f<com.facebook.share.a_2.a_3>() {
                @Override
                public void a(com.facebook.share.a_2.a_3 sharerResult) {
                    // No data Intent is attached, so unlike the login path the caller gets 1001
                    // with null data.
                    setResult(1001);
                    finish();

                }

                @Override
                public void a() {
                    setResult(1003);
                    finish();

                }

                @Override
                public void a(i error) {
                    String.format("Error: %s", error.toString());
                    String title = getString(R.string.error);
                    // An error returns 1002 with no data Intent.
                    setResult(1002);
                    finish();
                }
            };
}
