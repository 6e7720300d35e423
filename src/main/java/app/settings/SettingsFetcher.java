/*
 * Answers settings requests from the preferences cache when it holds an unexpired entry for this
 * kit build, and otherwise runs the SettingsRequest and caches what comes back. The cache lives in
 * a PreferenceStore made from the kit and is keyed by the KitIdentity string, so a different app
 * build misses and fetches anew.
 */
package app.settings;

import app.prefs.PreferenceStore;
import app.vendor.sdk.core.Kit;
import app.vendor.sdk.core.services.common.TimeSource;

import org.json.JSONObject;

/**
 * Cached settings first unless told to skip them; expired or missing ones are fetched and cached.
 * A failed fetch gives null.
 */
public final class SettingsFetcher implements SettingsSource {
    private final SettingsParams params;
    private final TimeSource timeSource;
    private final SettingsCache cache;
    private final KitIdentity kitIdentity;
    private final SettingsRequest request;
    private final PreferenceStore store;

    public SettingsFetcher(Kit kit, SettingsParams params, TimeSource timeSource, SettingsCache cache,
            KitIdentity kitIdentity, SettingsRequest request) {
        this.params = params;
        this.timeSource = timeSource;
        this.cache = cache;
        this.kitIdentity = kitIdentity;
        this.request = request;
        this.store = new PreferenceStore(kit);
    }

    @Override
    public Settings loadSettings() {
        return loadSettings(CacheMode.USE_CACHE);
    }

    @Override
    public Settings loadSettings(CacheMode cacheMode) {
        // One clock reading serves both as the expiry check and as the fetch time stored with new
        // settings.
        long now = this.timeSource.getCurrentTimeMillis();
        if (cacheMode != CacheMode.SKIP_CACHE_LOOKUP) {
            Settings cached = this.cache.read(this.store, this.kitIdentity.get());
            if (cached != null && !cached.isExpired(now)) {
                return cached;
            }
        }
        JSONObject json = this.request.invoke(this.params);
        // A failed request leaves the cached entry as it was, even an expired one, and yields
        // null.
        if (json == null) {
            return null;
        }
        // The new settings are stored with the same time they are stamped with, so they expire
        // together.
        this.cache.write(this.store, this.kitIdentity.get(), json, now);
        return new Settings(json, now);
    }
}
