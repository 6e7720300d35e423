// Stand-in for the Facebook SDK (not served): LoginManager (a() = getInstance). Login starts the SDK's dialog
// (FacebookActivity) for a result; registerCallback hears its answer through the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.d;
import com.facebook.i;

import java.util.ArrayList;
import java.util.Collection;

public final class f {
    private static final f INSTANCE = new f();
    private static final int LOGIN_REQUEST = 64206;

    public static f a() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Read and publish logins take the same path here: the permissions go along as an extra
     * without any check, whereas the SDK throws if a publish permission is passed to a read login.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction("login")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void registerCallback(d callbackManager, final com.facebook.f<AccessToken> callback) {
        if (!(callbackManager instanceof com.facebook.b.f)) {
            throw new i("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((com.facebook.b.f) callbackManager).b(LOGIN_REQUEST, new com.facebook.f<Intent>() {
            @Override
            public void a(Intent data) {
                AccessToken token = new AccessToken(data.getStringExtra("userId"));
                AccessToken.setCurrentAccessToken(token);
                callback.a(token);
            }

            @Override
            public void a() {
                callback.a();
            }

            @Override
            public void a(i error) {
                callback.a(error);
            }
        });
    }
}
