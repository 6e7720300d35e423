package app.settings;

/**
 * Gives the app settings, or null if they couldn't be had.
 */
public interface SettingsSource {

    Settings loadSettings();

    /**
     * USE_CACHE may answer with unexpired cached settings; null means none could be had.
     */
    Settings loadSettings(CacheMode cacheMode);
}
