/*
 * Holds the device and app values for the settings query as string pairs, handed out as a map that
 * SettingsRequest turns into the URL query.
 */
package app.settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device and app values sent with the settings request.
 */
public final class SettingsParams {
    /**
     * Insertion order fixes the order of the query parameters; null values are kept here and
     * dropped when the URL is built.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public SettingsParams(String deviceId, String hardwareType, String osBuildVersion, String osDisplayVersion,
            String appVersion, String appName, String appBuild, String appOptInJson, String buildNumber,
            String revisionBuild, int appOptInCount, String androidId) {
        this.values.put("device_id", deviceId);
        this.values.put("hardware_type", hardwareType);
        this.values.put("os_build_version", osBuildVersion);
        this.values.put("os_display_version", osDisplayVersion);
        this.values.put("app_version", appVersion);
        this.values.put("app_name", appName);
        this.values.put("app_build", appBuild);
        this.values.put("app_opt_in", appOptInJson);
        this.values.put("build_number", buildNumber);
        this.values.put("revision_build", revisionBuild);
        // The count is turned into text here, so the map holds only strings.
        this.values.put("app_opt_in_count", String.valueOf(appOptInCount));
        this.values.put("android_id", androidId);
    }

    Map<String, String> toMap() {
        // A copy, so the build_key the request adds never ends up in these params.
        return new LinkedHashMap<>(this.values);
    }
}
