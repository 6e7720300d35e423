// Stand-in for the OneSignal push SDK (not served): keeps the short member names the app calls on OneSignal.
// No push service: a notification is "opened" only through openNotification(..), which tests and the start use.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class OneSignal {

    /** The init builder (`startInit`): b = opened handler, c = location prompt. */
    public static final class a_2 {
        public e b;
        public boolean c;
    }

    /** Handler of an opened notification; gets its additional data. */
    public interface e {
        void a(JSONObject additionalData);
    }

    /** Callback of idsAvailable. */
    public interface c {
        void a();
    }

    private static a_2 initialised;
    private static boolean subscribed = true;
    private static final JSONObject TAGS = new JSONObject();

    private OneSignal() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    /** init */
    public static void a(a_2 builder) {
        initialised = builder;
    }

    /** idsAvailable */
    public static void a(c handler) {
        // Called at once on the caller's thread; OneSignal waits until the device is registered.
        handler.a();
    }

    /** setSubscription */
    public static void b(boolean subscribe) {
        subscribed = subscribe;
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    public static void sendTags(JSONObject tags) {
        try {
            for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                String key = keys.next();
                TAGS.put(key, tags.get(key));
            }
        } catch (JSONException ignored) {
        }
    }

    public static JSONObject getTags() {
        return TAGS;
    }

    /** Delivers an opened notification with its additional data to the app's handler, as the SDK would. */
    public static void openNotification(JSONObject additionalData) {
        if (initialised != null && initialised.b != null) {
            initialised.b.a(additionalData);
        }
    }
}
