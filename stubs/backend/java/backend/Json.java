// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// Json: the small JSON and value helpers the area Apis share (they import them statically).
package backend;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;

final class Json {
    private Json() {}

    /** The value under key as a string; "" when o or the value is missing, null or not a plain value. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static String str(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** The "0" answer with error.invalidData [{what, why}]. */
    static JsonObject invalid(String what, String why) {
        return invalid(null, new String[] {what, why});
    }

    /** The "0" answer with the message (none if null) and error.invalidData [{what, why}...]. */
    static JsonObject invalid(String message, String[]... problems) {
        JsonArray list = new JsonArray();
        for (String[] p : problems) {
            JsonObject entry = new JsonObject();
            entry.addProperty("what", p[0]);
            entry.addProperty("why", p[1]);
            list.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        if (message != null) reply.addProperty("message", message);
        reply.add("error", wrap("invalidData", list));
        return reply;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
