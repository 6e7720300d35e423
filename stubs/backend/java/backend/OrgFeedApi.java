// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// OrgFeedApi: an event's sponsors, the contacts of its organiser, enquiries to the organiser and stall booking
// requests (attend with source=stall), and the event's feed. Seed keys: "sponsors" [{event_id, company, title,
// logo?}] (logo: an image name served by EventsApi), "organizer_contacts" [{company_id, name, email, phone}] (the
// organiser's company_id as in the event's "organizer"), "feed" [{event_id, user_id, title, content, date, image?}].
// The feed also tells who attends the event (EventsApi's attendance); each item offers "connect" or "chat" towards
// its user as ConnectionsApi knows them. Feed connect requests go to PeopleApi's connect.
// "orgfeed_unreachable": true makes the sponsors, contacts and feed go unanswered (the app sees a network error);
// "sponsors_error_page": true makes the sponsors answer an HTML error page with status 200, as a failing PHP script does.
// Register before EventsApi: the stall route (source=stall) must win over its action=attend route.
package backend;

import com.google.gson.*;
import java.util.*;

import static backend.Json.*;

public final class OrgFeedApi {
    /** Enquiries sent to organisers: {user_id, entity_id, entity_type, message, created}. */
    public static final List<JsonObject> ENQUIRIES = new ArrayList<>();
    /** Stall booking requests: {user_id, event_id, company_id, created}. */
    public static final List<JsonObject> STALLS = new ArrayList<>();
    private static boolean unreachable, sponsorsErrorPage;

    private OrgFeedApi() {}

    static void register() {
        Backend.onReset(() -> {
            ENQUIRIES.clear();
            STALLS.clear();
            JsonElement down = Backend.seedData().get("orgfeed_unreachable");
            unreachable = down != null && down.getAsBoolean();
            JsonElement broken = Backend.seedData().get("sponsors_error_page");
            sponsorsErrorPage = broken != null && broken.getAsBoolean();
        });
        Backend.on("/index.php/v2/listing", "type", "sponsor", req -> unreachable ? Reply.DROP : sponsors(req));
        Backend.on("/index.php/listing/organizer_contacts", req -> unreachable ? Reply.DROP : contacts(req));
        Backend.on("/index.php/v2/auth", "action", "enquiry", OrgFeedApi::enquiry);
        Backend.on("/index.php/v2/auth", "source", "stall", OrgFeedApi::stall);
        Backend.on("/index.php/v2/listing", "type", "feed", req -> unreachable ? Reply.DROP : feed(req));
    }

    /** GET v2/listing?type=sponsor&event_id=: {"data": [{company, title, logo}]} of the event's sponsors (no title if none). */
    private static Reply sponsors(Req req) {
        if (sponsorsErrorPage) {
            return Reply.text(200, "text/html; charset=utf-8", "<html><body><b>Fatal error</b> in " + req.path + "</body></html>");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : Backend.list("sponsors")) {
            JsonObject s = e.getAsJsonObject();
            if (!str(s, "event_id").equals(req.p("event_id"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("company", str(s, "company"));
            if (s.has("title")) row.addProperty("title", str(s, "title"));
            // A sponsor seeded with logo "" has none: its logo is answered "".
            row.addProperty("logo", s.has("logo") && str(s, "logo").isEmpty() ? ""
                    : EventsApi.imageUrl(s.has("logo") ? str(s, "logo") : str(s, "company")));
            data.add(row);
        }
        return Reply.json(wrap("data", data));
    }

    /** GET listing/organizer_contacts?event=: {"contacts": [{name, email, phone}]} of the event's organiser. */
    private static Reply contacts(Req req) {
        String company = organiser(req.p("event"));
        JsonArray contacts = new JsonArray();
        for (JsonElement e : Backend.list("organizer_contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (company == null || !str(c, "company_id").equals(company)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", str(c, "name"));
            row.addProperty("email", str(c, "email"));
            row.addProperty("phone", str(c, "phone"));
            contacts.add(row);
        }
        return Reply.json(wrap("contacts", contacts));
    }

    /** POST auth action=enquiry (user, entity_id, entity_type, message): records the enquiry, "1". */
    private static Reply enquiry(Req req) {
        JsonObject me = Users.of(req);
        Reply refused = refused(me);
        if (refused != null) return refused;
        if (str(req.p("message")).isBlank()) {
            return Reply.json(invalid("Could not send", new String[] {"message", "Please enter a message"}));
        }
        JsonObject enquiry = new JsonObject();
        enquiry.addProperty("user_id", str(me, "id"));
        enquiry.addProperty("entity_id", str(req.p("entity_id")));
        enquiry.addProperty("entity_type", str(req.p("entity_type")));
        enquiry.addProperty("message", req.p("message"));
        enquiry.addProperty("created", now());
        ENQUIRIES.add(enquiry);
        return Reply.json(status("1", "Enquiry sent"));
    }

    /** POST auth action=attend&source=stall (user, event_id): records a stall booking request to the organiser, "1". */
    private static Reply stall(Req req) {
        JsonObject me = Users.of(req);
        Reply refused = refused(me);
        if (refused != null) return refused;
        String company = organiser(req.p("event_id"));
        if (company == null) return Reply.json(invalid("Could not send", new String[] {"event", "No such event"}));
        for (JsonObject s : STALLS) {
            if (str(s, "user_id").equals(str(me, "id")) && str(s, "event_id").equals(req.p("event_id"))) {
                return Reply.json(status("1", "Stall request already sent"));
            }
        }
        JsonObject stall = new JsonObject();
        stall.addProperty("user_id", str(me, "id"));
        stall.addProperty("event_id", req.p("event_id"));
        stall.addProperty("company_id", company);
        stall.addProperty("created", now());
        STALLS.add(stall);
        return Reply.json(status("1", "Stall request sent"));
    }

    /**
     * GET v2/listing?type=feed&event_id=&user_id=&ctoken=: {"data": [item]}, the event's posts (newest first), then one
     * item per other attendee; item = {title, content, date, user_image, image, action: {activity, label, id, name}}, the
     * action being "connect" (id: that user) or "chat" (id: the connection) towards the item's user, or "".
     */
    private static Reply feed(Req req) {
        JsonObject me = Users.of(req);
        if (me == null) return Reply.status(401, status("0", "not signed in"));
        String eventId = req.p("event_id");
        JsonObject event = EventsApi.find(eventId);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : Backend.list("feed")) {
            if (str(e.getAsJsonObject(), "event_id").equals(eventId)) posts.add(e.getAsJsonObject());
        }
        posts.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray data = new JsonArray();
        for (JsonObject p : posts) {
            data.add(item(me, Users.find(str(p, "user_id")), str(p, "title"), str(p, "content"), str(p, "date"),
                    p.has("image") ? EventsApi.imageUrl(str(p, "image")) : ""));
        }
        for (JsonObject u : Users.all()) {
            if (u == me || event == null || !EventsApi.attends(eventId, str(u, "id"))) continue;
            String work = String.join(", ", nonBlank(str(u, "designation"), ConnectionsApi.either(u, "company", "userCompany")));
            data.add(item(me, u, str(u, "name") + " is attending " + str(event, "event_name"), work, "", ""));
        }
        return Reply.json(wrap("data", data));
    }

    private static JsonObject item(JsonObject me, JsonObject user, String title, String content, String date, String image) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("content", content);
        item.addProperty("date", date);
        item.addProperty("user_image", user == null ? "" : ConnectionsApi.picture(user));
        item.addProperty("image", image);
        String activity = "";
        String id = "";
        if (user != null && user != me) {
            JsonObject c = ConnectionsApi.between(str(me, "id"), str(user, "id"));
            if (c == null) {
                activity = "connect";
                id = str(user, "id");
            } else if (str(c, "status").equals("1")) {
                activity = "chat";
                id = str(c, "connect_id");
            }
        }
        JsonObject action = new JsonObject();
        action.addProperty("activity", activity);
        action.addProperty("label", activity);
        action.addProperty("id", id);
        action.addProperty("name", user == null ? "" : str(user, "name"));
        item.add("action", action);
        return item;
    }

    /** The company_id of the event's organiser, or null. */
    private static String organiser(String eventId) {
        JsonObject event = eventId == null ? null : EventsApi.find(eventId);
        return event == null || !event.has("organizer") ? null : str(event.getAsJsonObject("organizer"), "company_id");
    }

    /** The "0" answer for a request the user may not send (not signed in, city or country missing), else null. */
    private static Reply refused(JsonObject me) {
        if (me == null) return Reply.json(invalid("Could not send", new String[] {"user", "Please log in again"}));
        List<String[]> problems = new ArrayList<>();
        if (str(me, "city").isBlank()) problems.add(new String[] {"city", "Your city is missing"});
        if (str(me, "country").isBlank()) problems.add(new String[] {"country", "Your country is missing"});
        return problems.isEmpty() ? null : Reply.json(invalid("Could not send", problems.toArray(new String[0][])));
    }

    private static List<String> nonBlank(String... values) {
        List<String> kept = new ArrayList<>();
        for (String v : values) {
            if (!v.isBlank()) kept.add(v);
        }
        return kept;
    }
}
