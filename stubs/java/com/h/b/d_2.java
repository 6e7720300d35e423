// Stand-in for the LinkedIn mobile SDK (not served): LISessionManager, under the name the app's code uses
// (d_2.a = getInstance, b = session). Plain: init asks the installed LinkedIn app for a token (request 3672) and
// onActivityResult takes its answer; an older LinkedIn app gets the SDK's update dialog.
package com.h.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.h.a.a.a_2.a_3;

public final class d_2 {
    private static final int LI_SDK_AUTH_REQUEST_CODE = 3672;
    /** The oldest LinkedIn app version code that can authorize third-party apps. */
    private static final int LI_APP_SUPPORTED_VERSION_CODE = 3500;
    private static d_2 instance;

    public final c_2 b = new c_2();
    private com.h.b.c.c authListener;

    private d_2() {
    }

    /**
     * This stub ignores the context and keeps the token only in memory, in the session field; the
     * LinkedIn SDK keeps the application context and stores the token in shared preferences, so
     * there the token survives a restart.
     */
    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public void init(final Activity activity, com.h.b.d.b_2 scope, com.h.b.c.c callback, boolean showGoToAppStoreDialog) {
        if (!isLIAppCurrent(activity)) {
            if (showGoToAppStoreDialog) {
                new AlertDialog.Builder(activity)
                        .setMessage(a_3.update_linkedin_app_message)
                        .setTitle(a_3.update_linkedin_app_title)
                        .setPositiveButton(a_3.update_linkedin_app_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.linkedin.android")));
                            }
                        })
                        .setNegativeButton(a_3.update_linkedin_app_cancel, null)
                        .create().show();
            }
            return;
        }
        authListener = callback;
        Intent intent = new Intent();
        intent.setClassName("com.linkedin.android",
                "com.linkedin.android.liauthlib.thirdparty.LiThirdPartyAuthorizeActivity");
        intent.putExtra("com.linkedin.thirdpartysdk.SCOPE_DATA", scope.a());
        intent.setAction("com.linkedin.android.auth.AUTHORIZE_APP");
        intent.addCategory("com.linkedin.android.auth.thirdparty.authorize");
        try {
            activity.startActivityForResult(intent, LI_SDK_AUTH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authListener == null || requestCode != LI_SDK_AUTH_REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            b.a = new b_2(data.getStringExtra("token"), data.getLongExtra("expiresOn", 0));
            authListener.a();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            authListener.a(new com.h.b.a.d("USER_CANCELLED", "user canceled"));
        } else {
            authListener.a(new com.h.b.a.d(
                    data.getStringExtra("com.linkedin.thirdparty.authorize.RESULT_ACTION_ERROR_INFO"),
                    data.getStringExtra("com.linkedin.thirdparty.authorize.RESULT_ACTION_ERROR_DESCRIPTION")));
        }
        authListener = null;
    }

    private static boolean isLIAppCurrent(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.linkedin.android", 0).versionCode
                    >= LI_APP_SUPPORTED_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
