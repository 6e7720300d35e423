// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// ProfileApi: the profile screens. v2/auth with Screen=Edit_Profile and action=Refresh_Details (the user's userData
// and token) or action=Update_Details (name, phone, company, designation, about stored on the user; place_id sets
// its city and country from the seed key "places", an unknown place_id is answered "0" and changes nothing); the photo upload (multipart "image" + "user", with
// action=photo_upload or with no query at all), answered 202 {"status":"1"}, the photo then served at the user's
// new profilepicture URL; the designation list (seed key "designations": [{text, code}]); the place search
// v2/places/autocomplete?input= over the seed key "places": [{place_id, city, country, countryCode}].
// An unknown user or token is answered 401 {"status":"0"}.
package backend;

import static backend.Json.*;

import com.google.gson.*;
import java.util.*;

final class ProfileApi {
    private static final String PHOTOS_PATH = "/index.php/v2/photo/";
    /** Uploaded photos: "<user id>/<n>.jpg" -> bytes. */
    private static final Map<String, byte[]> PHOTOS = new HashMap<>();

    private ProfileApi() {}

    static void register() {
        Backend.onReset(PHOTOS::clear);
        Backend.on("/index.php/v2/auth", "Screen", "Edit_Profile", ProfileApi::editProfile);
        Backend.on("/index.php/v2/auth", "action", "photo_upload", ProfileApi::upload);
        Backend.on("/index.php/v2/auth", ProfileApi::upload);
        Backend.onPrefix(PHOTOS_PATH, ProfileApi::photo);
        Backend.on("/json/autosuggest/designation/designation_autocomplete.json", req -> Reply.json(Backend.list("designations")));
        Backend.on("/index.php/v2/places/autocomplete", ProfileApi::places);
    }

    /** POST v2/auth/?Screen=Edit_Profile&action=Refresh_Details|Update_Details, user=encode_<id>_<token>. */
    private static Reply editProfile(Req req) {
        JsonObject user = Users.of(req);
        if (user == null) return status0(401, "unknown user");
        String action = req.query.get("action");
        if ("Update_Details".equals(action)) {
            if (empty(req.p("key"))) return status0(400, "key missing");
            JsonObject place = place(req.p("place_id"));
            if (place == null && !empty(req.p("place_id"))) return Reply.json(invalid("city", "Unknown place"));
            copy(req, "name", user, "name");
            copy(req, "phone", user, "phone");
            copy(req, "company", user, "userCompany");
            copy(req, "designation", user, "designation");
            copy(req, "about", user, "about");
            if (place != null) {
                user.addProperty("city", str(place, "place_id"));
                user.addProperty("cityName", str(place, "city"));
                user.addProperty("countryName", str(place, "country"));
                user.addProperty("country", str(place, "countryCode"));
            }
        } else if (!"Refresh_Details".equals(action)) {
            return status0(400, "unknown action");
        }
        return LoginApi.userAnswer(user);
    }

    /** Multipart POST v2/auth/: image (file), key, user=encode_<id>_<token>. */
    private static Reply upload(Req req) {
        byte[] image = req.files.get("image");
        if (image == null) return status0(400, "image missing");
        JsonObject user = Users.of(req);
        if (user == null) return status0(401, "unknown user");
        if (image.length == 0 || empty(req.p("key"))) return status0(400, "image or key missing");
        String id = str(user, "id");
        int n = 1;
        while (PHOTOS.containsKey(id + "/" + n + ".jpg")) n++;
        PHOTOS.put(id + "/" + n + ".jpg", image);
        user.addProperty("profilepicture", "https://serve.events.example" + PHOTOS_PATH + id + "/" + n + ".jpg");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        return Reply.status(202, answer);
    }

    /** GET v2/photo/<user id>/<n>.jpg: an uploaded photo. */
    private static Reply photo(Req req) {
        byte[] image = PHOTOS.get(req.path.substring(PHOTOS_PATH.length()));
        return image == null ? status0(404, "no such photo") : Reply.bytes(200, "image/jpeg", image);
    }

    /** GET v2/places/autocomplete?input=: the places whose "City, Country" contains the input. */
    private static Reply places(Req req) {
        String input = req.p("input") == null ? "" : req.p("input").trim().toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (JsonElement e : Backend.list("places")) {
            JsonObject place = e.getAsJsonObject();
            String description = str(place, "city") + ", " + str(place, "country");
            if (input.isEmpty() || !description.toLowerCase(Locale.ROOT).contains(input)) continue;
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", description);
            prediction.addProperty("place_id", str(place, "place_id"));
            predictions.add(prediction);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.add("predictions", predictions);
        return Reply.json(answer);
    }

    private static JsonObject place(String placeId) {
        for (JsonElement e : Backend.list("places")) {
            if (str(e.getAsJsonObject(), "place_id").equals(placeId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static void copy(Req req, String param, JsonObject user, String key) {
        String value = req.p(param);
        if (value != null) user.addProperty(key, value);
    }

    private static Reply status0(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", message);
        return Reply.status(code, o);
    }
}
