// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// Users: the backend's users, shared by every area. Seeded from the seed key "users"; made at sign-up by create().
// The stored JsonObjects are live: change one to change that user.
package backend;

import com.google.gson.*;
import java.security.SecureRandom;
import java.util.*;

public final class Users {
    private static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextId = 1;

    private Users() {}

    /** Clears the users and adds copies of the seeded ones. */
    static synchronized void reset(JsonArray seeded) {
        USERS.clear();
        nextId = 1;
        for (JsonElement e : seeded) create(e.getAsJsonObject().deepCopy());
    }

    /** Stores fields as a user, giving it a new string "id" and a random hex "token" unless present. */
    public static synchronized JsonObject create(JsonObject fields) {
        if (!fields.has("id")) fields.addProperty("id", String.valueOf(nextId));
        if (!fields.has("token")) fields.addProperty("token", token());
        String id = fields.get("id").getAsString();
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException notNumeric) {
            // non-numeric ids don't move the counter
        }
        USERS.put(id, fields);
        return fields;
    }

    public static synchronized JsonObject find(String id) {
        return id == null ? null : USERS.get(id);
    }

    public static synchronized JsonObject byEmail(String email) {
        for (JsonObject u : USERS.values()) {
            if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    public static synchronized List<JsonObject> all() {
        return new ArrayList<>(USERS.values());
    }

    /** The request's user: "user=encode_<id>_<token>", or "user_id" + "ctoken"; null unless the token matches. */
    public static synchronized JsonObject of(Req r) {
        String encoded = r.p("user");
        if (encoded != null && encoded.startsWith("encode_")) {
            int sep = encoded.indexOf('_', "encode_".length());
            JsonObject u = sep < 0 ? null : check(encoded.substring("encode_".length(), sep), encoded.substring(sep + 1));
            if (u != null) return u;
        }
        return check(r.p("user_id"), r.p("ctoken"));
    }

    private static JsonObject check(String id, String token) {
        JsonObject u = find(id);
        return u != null && token != null && u.has("token") && token.equals(u.get("token").getAsString()) ? u : null;
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
