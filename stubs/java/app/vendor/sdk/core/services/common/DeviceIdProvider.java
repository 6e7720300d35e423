// Stand-in for the crash-reporting kit's installation id (vendor SDK, not served): a random id made on first use
// and kept in the app's preferences.
package app.vendor.sdk.core.services.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdProvider {
    private static final String PREFS = "app.vendor.sdk.core.device";
    private static final String KEY = "installation_id";

    public synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
