/*
 * Holds one process-wide settings loader: init builds a SettingsFetcher once from app, device and
 * OS data, the load methods fetch settings through it and publish them in an AtomicReference, and
 * a one-shot latch lets awaitSettings block until the first load finishes while getValue reads
 * without waiting. init must run before either load method, since both dereference the source it
 * creates.
 */
package app.settings;

import android.content.Context;

import app.vendor.sdk.core.Kit;
import app.vendor.sdk.core.Logger;
import app.vendor.sdk.core.services.common.AppData;
import app.vendor.sdk.core.services.common.DeviceIdProvider;
import app.vendor.sdk.core.services.common.DeviceInfo;
import app.vendor.sdk.core.services.common.TimeSource;
import app.vendor.sdk.core.services.common.VersionParser;
import app.vendor.sdk.core.services.network.ConfigProvider;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads the app settings from the settings service and hands them out to callers.
 */
public final class SettingsController {

    public interface SettingsMapper<T> {
        T apply(Settings settings);
    }

    /**
     * Class initialization of the holder creates INSTANCE the first time getInstance is called,
     * and every later call returns that same object.
     */
    public static final class InstanceHolder {
        // Singleton holder
        private static final SettingsController INSTANCE = new SettingsController();

        public static SettingsController getInstance() {
            return INSTANCE;
        }
    }

    private final AtomicReference<Settings> settingsRef = new AtomicReference<>();
    /**
     * Starts at one, so the first setSettings releases every current and future awaitSettings
     * call; later countDown calls leave it at zero.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private SettingsSource source;

    private boolean initialized = false;

    private SettingsController() {
        // instantiate from the holder only
    }

    public synchronized SettingsController init(
            Kit kit,
            AppData appData,
            ConfigProvider requestConfigProvider,
            String revisionBuild,
            String buildNumber,
            String buildKey) {
        // Repeated init calls return the same controller without rebuilding anything; the flag and
        // the null check both guard the single construction of source.
        if (!this.initialized) {
            if (this.source == null) {
                final Context context = kit.context;
                final String appId = appData.appId;
                final String deviceId = new DeviceIdProvider().getDeviceId(context);
                final String versionString = appData.getVersionString();
                final TimeSource timeSource = new TimeSource();
                final SettingsCache settingsCache = new SettingsCache();
                final KitIdentity kitIdentity = new KitIdentity(kit);
                final String androidId = DeviceInfo.getDeviceIdentifier(context);
                // Locale.US keeps String.format independent of the device locale; the app id fills
                // the single placeholder.
                final String settingsUrl = String.format(Locale.US, "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appId);
                final SettingsRequest settingsRequest = new SettingsRequest(kit, buildKey, settingsUrl, requestConfigProvider);
                final String hardwareType = AppData.getOsType();
                final String osBuildVersion = AppData.normalize(android.os.Build.VERSION.INCREMENTAL);
                final String osDisplayVersion = AppData.normalize(android.os.Build.VERSION.RELEASE);
                final String appOptInJson = DeviceInfo.join(new String[]{DeviceInfo.getAppPackage(context)});
                // The versionCode parsed from the app's version string is what goes into the count
                // argument of SettingsParams.
                final int appOptInCount = VersionParser.parse(versionString).versionCode;
                final SettingsParams settingsParams = new SettingsParams(deviceId, hardwareType, osBuildVersion, osDisplayVersion, appData.getAppVersion(), appData.getAppName(), appData.getAppBuild(), appOptInJson, buildNumber, revisionBuild, appOptInCount, androidId);
                this.source = new SettingsFetcher(kit, settingsParams, timeSource, settingsCache, kitIdentity, settingsRequest);
            }
            this.initialized = true;
        }
        return this;
    }

    /**
     * Applies the mapper to the loaded settings, or returns the fallback if no
     * settings have been loaded yet.
     */
    public <T> T getValue(SettingsMapper<T> mapper, T fallback) {
        Settings settings = this.settingsRef.get();
        // Does not wait: before any load, or after a load that produced null, the mapper is
        // skipped and fallback comes back.
        return settings != null ? mapper.apply(settings) : fallback;
    }

    /**
     * Waits for the settings to be loaded or failed, then returns them, or null if
     * the settings couldn't be retrieved/loaded for some reason.
     */
    public Settings awaitSettings() {
        Settings settings = null;
        try {
            // Blocks until some load has run, even one that stored null; an interrupt ends the
            // wait and the method returns null after logging.
            this.readyLatch.await();
            settings = this.settingsRef.get();
        } catch (InterruptedException ignored) {
            Logger.logError();
        }
        return settings;
    }

    public synchronized boolean loadFromCache() {
        // Uses the source's default lookup and returns false when it yields null, which is still
        // stored and still opens the latch.
        Settings settings = this.source.loadSettings();
        setSettings(settings);
        return settings != null;
    }

    public synchronized boolean loadSkippingCache() {
        // Same as loadFromCache but with SKIP_CACHE_LOOKUP, and a null result is logged as an
        // error.
        Settings settings = this.source.loadSettings(CacheMode.SKIP_CACHE_LOOKUP);
        setSettings(settings);
        if (settings == null) {
            Logger.logError();
        }
        return settings != null;
    }

    /**
     * Both load methods are synchronized on the controller, so reference updates and countDown
     * from separate loads don't interleave with each other or with init.
     */
    private void setSettings(Settings settings) {
        this.settingsRef.set(settings);
        this.readyLatch.countDown();
    }
}
