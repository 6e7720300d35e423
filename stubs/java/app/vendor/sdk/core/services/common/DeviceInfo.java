// Stand-in for the crash-reporting kit's device helpers (vendor SDK, not served): Android id, package name, a JSON
// array of values.
package app.vendor.sdk.core.services.common;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;

import java.util.Arrays;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String join(String[] values) {
        return new JSONArray(Arrays.asList(values)).toString();
    }
}
