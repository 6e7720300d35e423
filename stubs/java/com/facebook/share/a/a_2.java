// Stand-in for the Facebook SDK (not served): ShareDialog (a(cm, cb) = registerCallback, static a(Class) = canShow,
// a(content) = show). Showing starts the SDK's dialog (FacebookActivity) for a result.
package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.d;
import com.facebook.i;
import com.facebook.share.model.ShareLinkContent;

public final class a_2 {
    private static final int SHARE_REQUEST = 64207;
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void a(d callbackManager, final com.facebook.f<com.facebook.share.a_2.a_3> callback) {
        ((com.facebook.b.f) callbackManager).b(SHARE_REQUEST, new com.facebook.f<Intent>() {
            @Override
            public void a(Intent data) {
                callback.a(new com.facebook.share.a_2.a_3(data.getStringExtra("postId")));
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

    /**
     * Always true here, for every content type; the SDK's answer depends on the content type and
     * on what the device can show.
     */
    public static boolean a(Class<?> contentType) {
        return true;
    }

    public void a(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction("share")
                .putExtra("link", String.valueOf(content.a))
                .putExtra("title", content.f)
                .putExtra("description", content.e)
                .putExtra("image", String.valueOf(content.g));
        activity.startActivityForResult(intent, SHARE_REQUEST);
    }
}
