// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// ConnectionsApi: connections between users and their requests (shared with PeopleApi, which makes requests
// through request()), the lists of connections and pending requests, accept / reject / report, and messages.
// Seed keys: "connections" [{connect_id, sender, receiver, status, created, message?}] where status is
// "0" pending, "1" connected, "-1" rejected, "-2" reported; "messages" [{connect_id, sender, message, sent_on}];
// "connections_unreachable": true makes the lists and conversations go unanswered (the app sees a network error);
// "connections_delay_ms": n answers the lists only after n ms (a slow server).
package backend;

import com.google.gson.*;
import java.util.*;

import static backend.Json.*;

public final class ConnectionsApi {
    /** Connections and requests by connect_id; the sender asked the receiver. */
    public static final Map<String, JsonObject> CONNECTIONS = new LinkedHashMap<>();
    /** Messages in the order they were sent. */
    public static final List<JsonObject> MESSAGES = new ArrayList<>();
    /** The user who last loaded each conversation with credentials (older pages are asked for without). */
    private static final Map<String, String> VIEWERS = new HashMap<>();
    private static long nextId = 1;
    private static boolean unreachable;
    private static long delay;

    private ConnectionsApi() {}

    static void register() {
        Backend.onReset(ConnectionsApi::reset);
        Backend.on("/index.php/v2/get", "connect", "friends", req -> unreachable ? Reply.DROP : list(req, "1").after(delay));
        Backend.on("/index.php/v2/get", "connect", "sender", req -> unreachable ? Reply.DROP : list(req, "0").after(delay));
        Backend.on("/index.php/v2/auth", "action", "connect_response", ConnectionsApi::respond);
        Backend.on("/index.php/v2/auth", "action", "conversation", ConnectionsApi::send);
        Backend.on("/index.php/v2/conversation", req -> unreachable ? Reply.DROP : conversation(req));
    }

    private static void reset() {
        CONNECTIONS.clear();
        MESSAGES.clear();
        VIEWERS.clear();
        nextId = 1;
        JsonElement down = Backend.seedData().get("connections_unreachable");
        unreachable = down != null && down.getAsBoolean();
        JsonElement slow = Backend.seedData().get("connections_delay_ms");
        delay = slow == null ? 0 : slow.getAsLong();
        for (JsonElement e : Backend.list("connections")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (!c.has("connect_id")) c.addProperty("connect_id", String.valueOf(nextId));
            if (!c.has("created")) c.addProperty("created", now());
            String id = c.get("connect_id").getAsString();
            try {
                nextId = Math.max(nextId, Long.parseLong(id) + 1);
            } catch (NumberFormatException notNumeric) {
                // non-numeric ids don't move the counter
            }
            CONNECTIONS.put(id, c);
        }
        for (JsonElement e : Backend.list("messages")) MESSAGES.add(e.getAsJsonObject().deepCopy());
    }

    /** The connection or request between two users (either direction) that is pending or connected, or null. */
    public static synchronized JsonObject between(String a, String b) {
        for (JsonObject c : CONNECTIONS.values()) {
            String s = str(c, "status");
            if ((s.equals("0") || s.equals("1")) && (party(c, a) && party(c, b)) && !Objects.equals(a, b)) return c;
        }
        return null;
    }

    /** The user's counts: requests waiting for the user, the user's requests that were accepted, connections. */
    public static synchronized JsonObject counters(String me) {
        int pending = 0, approved = 0, friends = 0;
        for (JsonObject c : CONNECTIONS.values()) {
            String s = str(c, "status");
            if (s.equals("0") && str(c, "receiver").equals(me)) pending++;
            if (s.equals("1") && str(c, "sender").equals(me)) approved++;
            if (s.equals("1") && party(c, me)) friends++;
        }
        JsonObject counters = new JsonObject();
        counters.addProperty("pending", String.valueOf(pending));
        counters.addProperty("approved", String.valueOf(approved));
        counters.addProperty("friends", String.valueOf(friends));
        return counters;
    }

    /** A connect request from sender to receiver, with its message: the live one between them, or a new one. */
    public static synchronized JsonObject request(String sender, String receiver, String message) {
        JsonObject c = between(sender, receiver);
        if (c != null) return c;
        c = new JsonObject();
        c.addProperty("connect_id", String.valueOf(nextId++));
        c.addProperty("sender", sender);
        c.addProperty("receiver", receiver);
        c.addProperty("status", "0");
        c.addProperty("created", now());
        if (message != null) c.addProperty("message", message);
        CONNECTIONS.put(c.get("connect_id").getAsString(), c);
        return c;
    }

    /** Connections (status "1") or requests sent to the user (status "0"), newest activity first, paged. */
    private static Reply list(Req req, String status) {
        JsonObject me = Users.of(req);
        JsonObject data = new JsonObject();
        if (me == null || !id(me).equals(req.p("id"))) {
            data.addProperty("status", false);
            data.addProperty("message", "not signed in");
            return Reply.json(wrap("data", data));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : CONNECTIONS.values()) {
            if (!str(c, "status").equals(status)) continue;
            if (status.equals("0") ? !str(c, "receiver").equals(id(me)) : !party(c, id(me))) continue;
            JsonObject other = Users.find(otherId(c, id(me)));
            if (other == null) continue;
            JsonObject last = lastMessage(str(c, "connect_id"));
            JsonObject row = new JsonObject();
            row.addProperty("id", id(other));
            row.addProperty("name", str(other, "name"));
            row.addProperty("connect_id", str(c, "connect_id"));
            row.addProperty("last_message", last != null ? str(last, "message") : str(c, "message"));
            row.addProperty("profile_picture", picture(other));
            row.addProperty("unseen_message", String.valueOf(unseen(str(c, "connect_id"), id(me))));
            row.addProperty("title", title(other));
            row.addProperty("last_message_date", last != null ? str(last, "sent_on") : str(c, "created"));
            rows.add(row);
        }
        rows.sort((x, y) -> str(y, "last_message_date").compareTo(str(x, "last_message_date")));
        int size = number(req.p("max_result"), 20);
        int page = Math.max(1, number(req.p("page"), 1));
        JsonArray detail = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) detail.add(rows.get(i));
        JsonObject block = new JsonObject();
        block.add("detail", detail);
        block.addProperty("next_page", page * size < rows.size() ? String.valueOf(page + 1) : "");
        data.addProperty("status", true);
        data.add("connections", status.equals("0") ? wrap("pending", wrap("sender", block)) : wrap("friends", block));
        return Reply.json(wrap("data", data));
    }

    /** connect_response: the receiver of a pending request accepts (1), rejects (-1) or reports (-2) it. */
    private static Reply respond(Req req) {
        JsonObject me = Users.of(req);
        JsonObject c = CONNECTIONS.get(req.p("connection_id"));
        String status = req.p("status");
        if (me == null) return Reply.json(status("0", "not signed in"));
        if (c == null || !str(c, "receiver").equals(id(me)) || !str(c, "status").equals("0")) {
            return Reply.json(status("0", "no pending request"));
        }
        if (!Arrays.asList("1", "-1", "-2").contains(status)) return Reply.json(status("0", "unknown status"));
        c.addProperty("status", status);
        return Reply.json(status("1", status.equals("1") ? "connected" : "request closed"));
    }

    /** conversation: a message from one side of a connection to the other. */
    private static Reply send(Req req) {
        JsonObject me = Users.of(req);
        JsonObject c = CONNECTIONS.get(req.p("connection_id"));
        String text = req.p("message");
        if (me == null) return Reply.json(status("0", "not signed in"));
        if (c == null || !str(c, "status").equals("1") || !party(c, id(me))) {
            return Reply.json(status("0", "not connected"));
        }
        if (text == null || text.trim().isEmpty()) return Reply.json(status("0", "empty message"));
        JsonObject m = new JsonObject();
        m.addProperty("connect_id", str(c, "connect_id"));
        m.addProperty("sender", id(me));
        m.addProperty("message", text.trim());
        m.addProperty("sent_on", now());
        MESSAGES.add(m);
        return Reply.json(status("1", "sent"));
    }

    /** A page of a connection's messages, newest first, with the other user and the connection's status. */
    private static Reply conversation(Req req) {
        String connectId = req.p("connect_id");
        JsonObject c = CONNECTIONS.get(connectId);
        JsonObject signedIn = Users.of(req);
        String viewer = signedIn != null ? id(signedIn) : VIEWERS.get(connectId);
        String sender = req.p("sender");
        if (signedIn == null && sender != null) viewer = sender.replaceAll("=+$", "");
        if (c == null || viewer == null || !party(c, viewer)) return Reply.json(new JsonObject());
        int size = number(req.p("max_result"), 20);
        int page = Math.max(1, number(req.p("page"), 1));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : MESSAGES) if (str(m, "connect_id").equals(connectId)) all.add(m);
        Collections.reverse(all);
        if (page > 1 && (page - 1) * size >= all.size()) return Reply.json(new JsonObject());
        if (signedIn != null) {
            VIEWERS.put(connectId, viewer);
            if (page == 1) for (JsonObject m : all) if (!str(m, "sender").equals(viewer)) m.addProperty("seen", true);
        }
        JsonArray detail = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject m = all.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("id", str(m, "sender"));
            row.addProperty("message", str(m, "message"));
            row.addProperty("sent_on", str(m, "sent_on"));
            detail.add(row);
        }
        JsonObject other = Users.find(otherId(c, viewer));
        JsonObject user = new JsonObject();
        user.addProperty("id", otherId(c, viewer));
        user.addProperty("title", other == null ? "" : title(other));
        user.addProperty("name", other == null ? "" : str(other, "name"));
        user.addProperty("company", other == null ? "" : either(other, "company", "userCompany"));
        user.addProperty("city", other == null ? "" : either(other, "city", "cityName"));
        user.addProperty("profile_picture", picture(other));
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.addProperty("connect_status", str(c, "status"));
        data.add("conversation", wrap("detail", detail));
        return Reply.json(wrap("data", data));
    }

    private static JsonObject lastMessage(String connectId) {
        JsonObject last = null;
        for (JsonObject m : MESSAGES) if (str(m, "connect_id").equals(connectId)) last = m;
        return last;
    }

    private static int unseen(String connectId, String me) {
        int n = 0;
        for (JsonObject m : MESSAGES) {
            if (str(m, "connect_id").equals(connectId) && !str(m, "sender").equals(me) && !m.has("seen")) n++;
        }
        return n;
    }

    private static boolean party(JsonObject c, String userId) {
        return userId != null && (str(c, "sender").equals(userId) || str(c, "receiver").equals(userId));
    }

    private static String otherId(JsonObject c, String me) {
        return str(c, "sender").equals(me) ? str(c, "receiver") : str(c, "sender");
    }

    private static String id(JsonObject user) {
        return str(user, "id");
    }

    private static String title(JsonObject user) {
        return either(user, "title", "designation");
    }

    /** The user's picture, else a plain one EventsApi serves: never empty (the app can't load an empty address). */
    static String picture(JsonObject user) {
        String p = user == null ? "" : either(user, "profile_picture", "profilepicture");
        return p.isEmpty() ? EventsApi.imageUrl("user-" + (user == null ? "" : id(user))) : p;
    }

    /** The value under key, else under the sign-up's name for it. */
    static String either(JsonObject user, String key, String signupKey) {
        return str(user, key).isEmpty() ? str(user, signupKey) : str(user, key);
    }
}
