/*
 * Builds the settings URL from the params plus build_key, opens it through the ConfigProvider and
 * parses a 200 response body as a JSON object. A non-200 status, an I/O error or unparsable JSON
 * all come back as null rather than as an exception.
 */
package app.settings;

import app.vendor.sdk.core.Kit;
import app.vendor.sdk.core.services.network.ConfigProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET of the settings URL with the params as its query, through the caller's ConfigProvider.
 */
public final class SettingsRequest {
    private final Kit kit;
    private final String buildKey;
    private final String url;
    private final ConfigProvider configProvider;

    public SettingsRequest(Kit kit, String buildKey, String url, ConfigProvider configProvider) {
        this.kit = kit;
        this.buildKey = buildKey;
        this.url = url;
        this.configProvider = configProvider;
    }

    /** The settings the service answers, or null if the request failed. */
    JSONObject invoke(SettingsParams params) {
        Map<String, String> query = params.toMap();
        query.put("build_key", this.buildKey);
        StringBuilder url = new StringBuilder(this.url);
        // The first kept pair gets '?' and every later one '&'. Pairs with a null value are
        // skipped, so with device_id "a b", build_key "k" and all other values null, the URL ends
        // "?device_id=a+b&build_key=k".
        char separator = '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() != null) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = this.configProvider.open(url.toString());
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", this.kit.getClass().getName());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read as UTF-8 text before it is parsed.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            // The connection is released on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
