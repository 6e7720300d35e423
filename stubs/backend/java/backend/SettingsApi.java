// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// SettingsApi: the settings service app/settings reads, GET /spi/v2/platforms/android/apps/<appId>/settings.
// Catalogue: seed key "app_settings", an object of app id -> that app's settings object; an unknown app gets 404.
package backend;

import com.google.gson.*;

import static backend.Json.*;

final class SettingsApi {
    private static final String APPS = "/spi/v2/platforms/android/apps/";

    private SettingsApi() {}

    static void register() {
        Backend.onPrefix(APPS, SettingsApi::settings);
    }

    private static Reply settings(Req req) {
        String[] parts = req.path.substring(APPS.length()).split("/");
        JsonObject apps = Backend.seedData().getAsJsonObject("app_settings");
        if (parts.length != 2 || !parts[1].equals("settings") || apps == null || !apps.has(parts[0])) {
            return Reply.status(404, status("0", "unknown app"));
        }
        return Reply.json(apps.get(parts[0]));
    }
}
