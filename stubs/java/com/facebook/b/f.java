// Stand-in for the Facebook SDK (not served): CallbackManagerImpl (what CallbackManager.Factory.create() gives).
// Hands the results of the SDK's dialogs to the callback registered for their request code.
package com.facebook.b;

import android.app.Activity;
import android.content.Intent;

import com.facebook.d;
import com.facebook.i;

import java.util.HashMap;
import java.util.Map;

public final class f implements d {
    private final Map<Integer, com.facebook.f<Intent>> callbacks = new HashMap<>();

    /** registerCallback(requestCode, callback), used by LoginManager and ShareDialog. */
    public void b(int requestCode, com.facebook.f<Intent> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean a(int requestCode, int resultCode, Intent data) {
        com.facebook.f<Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.a();
        } else if (data.hasExtra("error")) {
            callback.a(new i(data.getStringExtra("error")));
        } else {
            callback.a(data);
        }
        return true;
    }
}
