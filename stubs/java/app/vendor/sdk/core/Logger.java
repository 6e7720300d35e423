// Stand-in for the crash-reporting kit's core logger (vendor SDK, not served): writes to the Android log.
package app.vendor.sdk.core;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Kit";

    private Logger() {
    }

    public static void logError() {
        Log.e(TAG, "Settings could not be loaded");
    }
}
