package app.settings;

/**
 * Whether a load may answer with cached settings that have not expired.
 */
public enum CacheMode {
    USE_CACHE,
    /**
     * Skips only the read; a fresh result is still written to the cache.
     */
    SKIP_CACHE_LOOKUP
}
