package app.settings;

import android.content.SharedPreferences;

import app.prefs.PreferenceProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last fetched settings in a preferences file, with the time they were fetched and the
 * identity of the kit build that fetched them.
 */
public final class SettingsCache {
    private static final String KEY_JSON = "settings_json";
    private static final String KEY_FETCHED_AT = "settings_fetched_at";
    private static final String KEY_IDENTITY = "settings_kit_identity";

    /** The cached settings, or null if none were kept for this kit build. */
    Settings read(PreferenceProvider store, String identity) {
        SharedPreferences prefs = store.getPreferences();
        String json = prefs.getString(KEY_JSON, null);
        // Nothing kept, or kept by another kit build or app version: treated as empty so the
        // caller fetches.
        if (json == null || !identity.equals(prefs.getString(KEY_IDENTITY, null))) {
            return null;
        }
        try {
            // A missing fetch time reads as 0, so such an entry is expired at any realistic
            // current time.
            return new Settings(new JSONObject(json), prefs.getLong(KEY_FETCHED_AT, 0L));
        } catch (JSONException e) {
            // Unparseable JSON counts the same as no cache.
            return null;
        }
    }

    void write(PreferenceProvider store, String identity, JSONObject json, long fetchedAtMillis) {
        // All three keys go in one edit so JSON, fetch time and identity are saved together.
        store.save(store.edit()
                .putString(KEY_JSON, json.toString())
                .putLong(KEY_FETCHED_AT, fetchedAtMillis)
                .putString(KEY_IDENTITY, identity));
    }
}
