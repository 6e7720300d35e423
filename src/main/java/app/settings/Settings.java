package app.settings;

import org.json.JSONObject;

/**
 * The app settings as the settings service sent them, usable until they expire
 * ("cache_duration" seconds after they were fetched).
 */
public final class Settings {
    private static final int DEFAULT_CACHE_DURATION = 3600;

    public final JSONObject values;
    private final long expiresAtMillis;

    Settings(JSONObject values, long fetchedAtMillis) {
        this.values = values;
        // Multiplying by 1000L keeps the sum in long. Fetched at 1,000,000 with cache_duration 60,
        // they expire at 1,060,000; without the key the duration is 3600 s, one hour.
        this.expiresAtMillis = fetchedAtMillis + values.optInt("cache_duration", DEFAULT_CACHE_DURATION) * 1000L;
    }

    /**
     * True from the expiry instant itself onward, not only after it.
     */
    boolean isExpired(long nowMillis) {
        return nowMillis >= this.expiresAtMillis;
    }
}
