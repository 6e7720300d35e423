package com.analytics;

/**
 * Base URLs of the backend (each ends with '/') and the page size of the paged lists.
 */
public final class ApiConfig {

    public static String apiBaseUrl = "https://api.events.example/";
    public static String serveBaseUrl = "https://serve.events.example/";
    /**
     * In seconds; callers multiply by 1000 where a millisecond timeout is needed.
     */
    public static int requestTimeout = 10;

    private ApiConfig() {
    }
}
