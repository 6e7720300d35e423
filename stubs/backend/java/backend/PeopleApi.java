// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// PeopleApi: an event's speakers (seed key "speakers": [{event_id, name, headline, location, linkedin_url, summary,
// picture?}], picture being an image name served by EventsApi), its visitors (the users attending it, EventsApi's
// attendance) with the connect state towards the asking user, and the connect request (action=connect) that records
// a pending request in ConnectionsApi's shared connections. Seed key "connect_daily_limit": requests a user may send
// per day (default 25).
package backend;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;

import static backend.Json.*;

final class PeopleApi {
    /** Visitors per page of the listing; the app asks for more only once a page has ApiConfig.requestTimeout rows. */
    private static final int VISITORS_PAGE = 10;

    private PeopleApi() {}

    static void register() {
        Backend.on("/index.php/get/widget", "for", "speakers", PeopleApi::speakers);
        Backend.on("/index.php/v2/listing", "type", "visitor", PeopleApi::visitors);
        Backend.on("/index.php/v2/auth", "action", "connect", PeopleApi::connect);
    }

    /** GET get/widget?for=speakers&max_result=&page=&event_id=: a page of the event's speakers, a JSON array. */
    private static Reply speakers(Req req) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : Backend.list("speakers")) {
            if (str(e.getAsJsonObject(), "event_id").equals(req.p("event_id"))) all.add(e.getAsJsonObject());
        }
        int size = Math.max(1, number(req.p("max_result"), 10));
        int page = Math.max(1, number(req.p("page"), 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject s = all.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("name", str(s, "name"));
            row.addProperty("headline", str(s, "headline"));
            if (s.has("picture")) row.addProperty("pictureUrl", EventsApi.imageUrl(str(s, "picture")));
            JsonObject location = new JsonObject();
            location.addProperty("name", str(s, "location"));
            row.add("location", location);
            if (s.has("linkedin_url")) row.addProperty("linkedin_url", str(s, "linkedin_url"));
            row.addProperty("summary", str(s, "summary"));
            rows.add(row);
        }
        return Reply.json(rows);
    }

    /**
     * GET v2/listing?type=visitor&page=&event_id=: a page of the event's attendees, stats.next_page "" on the last;
     * 401 unless the user_id and ctoken are a signed-in user's; an empty body for an event it doesn't know.
     */
    private static Reply visitors(Req req) {
        JsonObject me = Users.of(req);
        if (me == null) return Reply.status(401, status("0", "not signed in"));
        String eventId = req.p("event_id");
        if (EventsApi.find(eventId) == null) return Reply.text(200, "application/json; charset=utf-8", "");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : Users.all()) {
            if (EventsApi.attends(eventId, str(u, "id"))) all.add(u);
        }
        int page = Math.max(1, number(req.p("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * VISITORS_PAGE; i < Math.min(all.size(), page * VISITORS_PAGE); i++) {
            JsonObject u = all.get(i);
            JsonObject user = new JsonObject();
            user.addProperty("id", str(u, "id"));
            user.addProperty("name", str(u, "name"));
            user.addProperty("city", str(u, u.has("cityName") ? "cityName" : "city"));
            user.addProperty("country", str(u, u.has("countryName") ? "countryName" : "country"));
            user.addProperty("designation", str(u, "designation"));
            user.addProperty("company", str(u, "userCompany"));
            if (!str(u, "profilepicture").isEmpty()) user.addProperty("pic", str(u, "profilepicture"));
            user.addProperty("title", str(u, "title"));
            JsonObject c = ConnectionsApi.between(str(me, "id"), str(u, "id"));
            String status = c == null ? "connect" : str(c, "status").equals("1") ? "friend" : "pending";
            user.addProperty("connect_status", status);
            user.addProperty("connect_id", c == null ? "" : str(c, "connect_id"));
            JsonObject entry = new JsonObject();
            entry.add("user", user);
            data.add(entry);
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("next_page", page * VISITORS_PAGE < all.size() ? String.valueOf(page + 1) : "");
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("stats", stats);
        return Reply.json(reply);
    }

    /**
     * POST auth action=connect (user=encode_<id>_<token>, receiver, message): a pending request from the user to the
     * receiver, "1"; "0" with invalidData when the user's city or country is missing or the day's limit is used up.
     */
    private static Reply connect(Req req) {
        JsonObject me = Users.of(req);
        JsonObject receiver = Users.find(req.p("receiver"));
        if (me == null) return Reply.json(invalid("user", "Please log in again"));
        if (receiver == null || receiver == me) return Reply.json(invalid("receiver", "No such visitor"));
        if (str(me, "city").isBlank()) return Reply.json(invalid("city", "Your city is missing"));
        if (str(me, "country").isBlank()) return Reply.json(invalid("country", "Your country is missing"));
        JsonObject live = ConnectionsApi.between(str(me, "id"), str(receiver, "id"));
        if (live == null && sentToday(str(me, "id")) >= number(str(Backend.seedData(), "connect_daily_limit"), 25)) {
            return Reply.json(invalid("exceed-limit", "You have exhausted your daily limit"));
        }
        JsonObject c = ConnectionsApi.request(str(me, "id"), str(receiver, "id"), req.p("message"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("connect_id", str(c, "connect_id"));
        return Reply.json(reply);
    }

    /** Requests the user sent today, answered or not. */
    private static int sentToday(String userId) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int n = 0;
        for (JsonObject c : ConnectionsApi.CONNECTIONS.values()) {
            if (str(c, "sender").equals(userId) && str(c, "created").startsWith(today)) n++;
        }
        return n;
    }
}
