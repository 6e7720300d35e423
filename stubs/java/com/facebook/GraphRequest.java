// Stand-in for the Facebook SDK (not served): GraphRequest (a = newMeRequest, d = parameters, b() = executeAsync).
// Answers "me" with the requested fields of the stand-in's account (l.account()), later on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {
    /** GraphJSONObjectCallback (a = onCompleted). */
    public interface c {
        void a(JSONObject object, q response);
    }

    public Bundle d;
    private final AccessToken token;
    private final c callback;

    private GraphRequest(AccessToken token, c callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest a(AccessToken token, c callback) {
        return new GraphRequest(token, callback);
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                try {
                    JSONObject account = l.account();
                    if (token != null && token.userId.equals(account.getString("id"))) {
                        me = new JSONObject();
                        String fields = d == null ? null : d.getString("fields");
                        for (String field : (fields == null ? "id,name" : fields).split(",")) {
                            if (account.has(field)) {
                                me.put(field, account.get(field));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failure gives a null object and an empty q, where the SDK's GraphResponse
                // would carry the error.
                callback.a(me, new q());
            }
        });
    }
}
