/*
 * Tests how the settings controller loads, caches and waits, using the backend replacement as the
 * settings service. Each test seeds its own service data and then builds a fresh controller.
 * status reads the "status" value of the loaded settings, or "none" when nothing is loaded.
 * Several tests reseed between loads, which shows whether an answer came from the cache or from a
 * new fetch.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.prefs.PreferenceStore;
import app.vendor.sdk.core.services.common.AppData;
import app.vendor.sdk.core.services.network.ConfigProvider;

import com.activity.AppTestBase;
import com.d.a.a_2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The settings loader against the backend's settings service (seed key "app_settings"), and its preferences store. */
public class SettingsControllerTest extends AppTestBase {
    /**
     * The %s fills the status and the %d fills cache_duration for app "com.events.app"; NO_APP
     * leaves that app out, so the service has nothing for it.
     */
    private static final String SEED =
            "{\"users\": [], \"app_settings\": {\"com.events.app\": {\"status\": \"%s\", \"cache_duration\": %d}}}";
    private static final String NO_APP = "{\"users\": [], \"app_settings\": {}}";

    private Context context;
    private a_2 kit;

    @Before
    public void handKitToFabric() {
        context = RuntimeEnvironment.getApplication();
        kit = new a_2();
        b.a.a.a.c.a(context, kit);
    }

    /** A fresh controller (the app's one is a process-wide singleton), initialised as a caller does. */
    private SettingsController newController() throws Exception {
        // setAccessible lets newInstance call the constructor even when it is not public.
        Constructor<SettingsController> constructor = SettingsController.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance().init(kit, new AppData(context), new ConfigProvider(), "1", "1.0", null);
    }

    private static String status(SettingsController settings) {
        return settings.getValue(s -> s.values.optString("status"), "none");
    }

    @Test
    public void loadsFromServiceThenServesFromCache() throws Exception {
        seed(String.format(SEED, "activated", 3600));
        SettingsController settings = newController();
        // Before any load, getValue falls back to the given default.
        assertEquals("none", status(settings));

        assertTrue(settings.loadFromCache());
        assertEquals("activated", status(settings));

        // Reseeding does not change what loadFromCache returns within the 3600 duration; only
        // loadSkippingCache fetches "disabled".
        seed(String.format(SEED, "disabled", 3600));
        assertTrue(settings.loadFromCache());
        assertEquals("activated", status(settings));
        assertTrue(settings.loadSkippingCache());
        assertEquals("disabled", status(settings));

        // With the app missing, a load that skips the cache fails and leaves no settings, but the
        // cache still holds "disabled" for loadFromCache.
        seed(NO_APP);
        assertFalse(settings.loadSkippingCache());
        assertEquals("none", status(settings));
        assertTrue(settings.loadFromCache());
        assertEquals("disabled", status(settings));
    }

    @Test
    public void expiredCacheIsFetchedAnew() throws Exception {
        // A cache_duration of 0 makes the cached entry stale at once, so the second loadFromCache
        // fetches the reseeded "disabled".
        seed(String.format(SEED, "activated", 0));
        SettingsController settings = newController();
        assertTrue(settings.loadFromCache());

        seed(String.format(SEED, "disabled", 0));
        assertTrue(settings.loadFromCache());
        assertEquals("disabled", status(settings));
    }

    @Test
    public void awaitSettingsReturnsNullAfterAFailedLoad() throws Exception {
        seed(NO_APP);
        SettingsController settings = newController();
        // awaitSettings blocks on its own thread until a load ends, so the waiter must still be
        // pending before any load.
        FutureTask<Settings> waiter = new FutureTask<>(settings::awaitSettings);
        new Thread(waiter).start();
        assertFalse(waiter.isDone());

        assertFalse(settings.loadFromCache());
        // A failed load must wake the waiter with null; the 10 s limit turns a hang into a
        // TimeoutException.
        assertNull(waiter.get(10, TimeUnit.SECONDS));
        assertEquals("none", status(settings));
    }

    @Test
    public void initRunsOnlyOnce() throws Exception {
        seed(String.format(SEED, "activated", 3600));
        SettingsController settings = newController();
        // A second init with another kit and null arguments returns the same controller and keeps
        // the first setup, as the load that follows shows.
        assertSame(settings, settings.init(new a_2(), null, null, null, null, null));

        assertTrue(settings.loadFromCache());
        assertEquals("activated", status(settings));
    }

    @Test
    public void preferenceStoreSavesToTheKitsFile() {
        PreferenceStore store = new PreferenceStore(kit);
        assertTrue(store.save(store.edit().putString("key", "value")));
        // The store writes to the SharedPreferences file named after the kit's class, opened in
        // mode 0.
        assertEquals("value", context.getSharedPreferences(a_2.class.getName(), 0).getString("key", null));
    }
}
