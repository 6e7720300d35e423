// Stand-in for the crash-reporting kit's app data (vendor SDK, not served): the app's id (its package), name and
// version, read from the package manager.
package app.vendor.sdk.core.services.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppData {
    public final String appId;
    private final String appName;
    private final String appVersion;
    private final String appBuild;

    public AppData(Context context) {
        this.appId = context.getPackageName();
        this.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(this.appId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = new PackageInfo();
        }
        this.appVersion = info.versionName;
        this.appBuild = String.valueOf(info.versionCode);
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getAppBuild() {
        return this.appBuild;
    }

    /** "versionName (versionCode)", which VersionParser reads back. */
    public String getVersionString() {
        return this.appVersion + " (" + this.appBuild + ")";
    }

    /** The device's make and model. */
    public static String getOsType() {
        return normalize(Build.MANUFACTURER) + "/" + normalize(Build.MODEL);
    }

    /** The value without '/', which separates parts of the values sent. */
    public static String normalize(String value) {
        return value == null ? "" : value.replace("/", "");
    }
}
