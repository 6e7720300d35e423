package app.settings;

import android.content.Context;

import app.vendor.sdk.core.services.common.AppData;
import app.vendor.sdk.core.services.network.ConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Example: the settings loader called as its caller would, with the backend replacement as the settings service
 * (seed key "app_settings"). Run: mvn -o -q test -Dtest=SettingsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {

    @Test
    public void loadAndRead() {
        // Started first, because loading reads the settings from the backend.
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        // The Crashlytics kit, handed to Fabric as AppController does.
        com.d.a.a_2 kit = new com.d.a.a_2();
        b.a.a.a.c.a(context, kit);
        AppData appData = new AppData(context);
        // A later init call on this instance returns it unchanged.
        SettingsController settings = SettingsController.InstanceHolder.getInstance()
                .init(kit, appData, new ConfigProvider(), appData.getAppBuild(), appData.getAppVersion(), null);
        // Serves the cached copy while it is valid, otherwise asks the backend.
        settings.loadFromCache();
        // The fallback is printed when no settings are loaded.
        System.out.println("Settings of " + appData.appId + ": status = "
                + settings.getValue(s -> s.values.optString("status"), "(none loaded)"));
    }
}
