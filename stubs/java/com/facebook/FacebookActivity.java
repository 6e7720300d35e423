// Stand-in for the Facebook SDK (not served): FacebookActivity, the login / share dialog the SDK starts for a result.
// Plain: it finishes at once with RESULT_OK: "login" signs in with the account of the stand-in's settings file
// (assets/facebook_stand_in.json, from stubs/assets), "share" posts the link; an unreadable file gives an "error"
// extra. The result reaches the callbacks through CallbackManager.onActivityResult, as with the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l.a(this);
        // Unlike the SDK, this shows nothing and never cancels, and errors come back as RESULT_OK.
        Intent result = new Intent();
        try {
            String id = l.account().getString("id");
            result.putExtra("userId", id);
            if ("share".equals(getIntent().getAction())) {
                result.putExtra("postId", id + "_" + Math.abs(getIntent().getStringExtra("link").hashCode()));
            }
        } catch (Exception e) {
            result.putExtra("error", String.valueOf(e));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
