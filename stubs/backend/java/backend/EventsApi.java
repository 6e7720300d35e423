// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// EventsApi: the events of the app and what belongs to one event (detail, "about" with agenda, floor plan, timing and
// stats), attending an event, the user's badge for it, and the images those answers point at.
// Catalogue: seed key "events" (one object per event, see stubs/backend/seed.json); state: who attends which event.
// "events_maintenance": true makes the event detail and its "about" info answer an HTML maintenance page (status 200).
package backend;

import com.google.gson.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import javax.imageio.ImageIO;

import static backend.Json.*;

public final class EventsApi {
    /** Event id -> ids of the users attending it. */
    private static final Map<String, Set<String>> ATTENDEES = new HashMap<>();
    private static final String IMAGES = "/images/events/";
    private static boolean maintenance;

    private EventsApi() {}

    static void register() {
        Backend.onReset(EventsApi::reset);
        Backend.on("/index.php/v2/app_events", EventsApi::events);
        Backend.on("/index.php/get/event", req -> maintenance ? maintenancePage() : detail(req));
        Backend.on("/index.php/get/event", "info_type", "about", req -> maintenance ? maintenancePage() : about(req));
        Backend.on("/index.php/v2/auth", "action", "attend", EventsApi::attend);
        Backend.on("/index.php/v2/get", "badge", "true", EventsApi::badge);
        Backend.onPrefix(IMAGES, EventsApi::image);
    }

    private static void reset() {
        JsonElement down = Backend.seedData().get("events_maintenance");
        maintenance = down != null && down.getAsBoolean();
        ATTENDEES.clear();
        for (JsonElement e : Backend.list("events")) {
            JsonObject event = e.getAsJsonObject();
            Set<String> users = new LinkedHashSet<>();
            if (event.has("attendees")) {
                for (JsonElement id : event.getAsJsonArray("attendees")) users.add(id.getAsString());
            }
            ATTENDEES.put(str(event, "event_id"), users);
        }
    }

    /** Whether the user attends the event. */
    public static boolean attends(String eventId, String userId) {
        Set<String> users = ATTENDEES.get(eventId);
        return users != null && users.contains(userId);
    }

    static JsonObject find(String eventId) {
        for (JsonElement e : Backend.list("events")) {
            if (str(e.getAsJsonObject(), "event_id").equals(eventId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** GET app_events?appid=: the events of that app. */
    private static Reply events(Req req) {
        JsonArray events = new JsonArray();
        for (JsonElement e : Backend.list("events")) {
            JsonObject event = e.getAsJsonObject();
            if (!str(event, "app_id").equals(req.p("appid"))) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[] {"event_id", "event_name", "event_city", "event_country",
                    "event_start_date", "event_end_date"}) {
                row.addProperty(key, str(event, key));
            }
            if (event.has("logo")) row.addProperty("event_logo_450", imageUrl(str(event, "logo")));
            events.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("events", events);
        return Reply.json(reply);
    }

    /**
     * GET get/event?id=: the event with the user's connection counters, and "attend" "1" when the requesting user attends
     * it; "0" without data for an unknown event or a user_id that names no user.
     */
    private static Reply detail(Req req) {
        JsonObject event = find(req.p("id"));
        if (event == null) return Reply.json(status("0", "No event with id " + req.p("id")));
        if (req.p("user_id") != null && Users.find(req.p("user_id")) == null) return Reply.json(status("0", "No user with id " + req.p("user_id")));
        JsonObject user = Users.of(req);
        JsonObject e = new JsonObject();
        e.addProperty("event_id", str(event, "event_id"));
        e.addProperty("event_name", str(event, "event_name"));
        if (event.has("wrapper")) e.addProperty("event_large_wrapper", imageUrl(str(event, "wrapper")));
        e.addProperty("event_summary", str(event, "summary"));
        e.addProperty("event_type", str(event, "type"));
        e.addProperty("event_frequency", str(event, "frequency"));
        e.addProperty("event_startdate", epochSeconds(str(event, "event_start_date")));
        e.addProperty("event_enddate", epochSeconds(str(event, "event_end_date")));
        JsonArray organizers = new JsonArray();
        if (event.has("organizer")) {
            JsonObject org = event.getAsJsonObject("organizer").deepCopy();
            if (org.has("logo")) org.addProperty("logo", imageUrl(str(org, "logo")));
            organizers.add(org);
        }
        e.add("organizer", organizers);

        JsonObject data = new JsonObject();
        data.add("event", e);
        JsonObject industry = new JsonObject();
        industry.addProperty("industry_name", str(event, "industry"));
        data.add("industry_id", industry);
        JsonObject city = new JsonObject();
        city.addProperty("city_name", str(event, "event_city"));
        city.addProperty("city_geolat", str(event, "city_geolat"));
        city.addProperty("city_geolong", str(event, "city_geolong"));
        data.add("city", city);
        JsonObject country = new JsonObject();
        country.addProperty("country_name", str(event, "event_country"));
        data.add("country", country);
        if (event.has("venue")) data.add("venue", event.get("venue"));
        data.add("counters", ConnectionsApi.counters(user == null ? "" : str(user, "id")));
        boolean attending = user != null && attends(str(event, "event_id"), str(user, "id"));

        JsonObject reply = new JsonObject();
        reply.addProperty("attend", attending ? "1" : "0");
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** GET get/event?id=&info_type=about: description, agenda, floor plan, timing and stats. */
    private static Reply about(Req req) {
        JsonObject event = find(req.p("id"));
        if (event == null) return Reply.json(status("0", "No event with id " + req.p("id")));
        JsonObject data = new JsonObject();
        data.addProperty("desc", str(event, "desc"));
        data.add("agenda", event.has("agenda") ? event.get("agenda") : new JsonArray());
        if (event.has("floor_plan")) {
            JsonArray plans = new JsonArray();
            for (JsonElement p : event.getAsJsonArray("floor_plan")) {
                JsonObject plan = new JsonObject();
                plan.addProperty("title", str(p.getAsJsonObject(), "title"));
                plan.addProperty("value", imageUrl(str(p.getAsJsonObject(), "image")));
                plans.add(plan);
            }
            JsonObject floorPlan = new JsonObject();
            floorPlan.add("data", plans);
            data.add("floor_plan", floorPlan);
        }
        if (event.has("timing")) data.add("timing", event.get("timing"));
        if (event.has("stats")) {
            JsonObject s = event.getAsJsonObject("stats");
            JsonObject stats = new JsonObject();
            stats.add("exhibitor", one("total_count", str(s, "exhibitors")));
            stats.add("visitor", one("total_count", str(s, "visitors")));
            stats.add("area", one("total_area", str(s, "area")));
            data.add("stats", stats);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /**
     * POST auth action=attend: records the user as attending. "0" with invalidData when the event is full
     * ("exceed-limit", seed key "attend_limit") or the user's profile lacks its city or country.
     */
    private static Reply attend(Req req) {
        JsonObject user = Users.of(req);
        JsonObject event = find(req.p("event_id"));
        if (user == null) return Reply.json(invalid("Could not attend", new String[] {"user", "Please log in again"}));
        if (event == null) return Reply.json(invalid("Could not attend", new String[] {"event", "No such event"}));
        String eventId = str(event, "event_id");
        Set<String> users = ATTENDEES.computeIfAbsent(eventId, k -> new LinkedHashSet<>());
        if (users.contains(str(user, "id"))) return Reply.json(status("1", "Already attending"));
        if (event.has("attend_limit") && users.size() >= event.get("attend_limit").getAsInt()) {
            return Reply.json(invalid("Could not attend", new String[] {"exceed-limit",
                    "This event has reached its limit of " + event.get("attend_limit").getAsInt() + " attendees"}));
        }
        List<String[]> problems = new ArrayList<>();
        if (str(user, "city").isBlank()) problems.add(new String[] {"city", "Your city is missing"});
        if (str(user, "country").isBlank()) problems.add(new String[] {"country", "Your country is missing"});
        if (!problems.isEmpty()) return Reply.json(invalid("Could not attend", problems.toArray(new String[0][])));
        users.add(str(user, "id"));
        return Reply.json(status("1", "You are attending " + str(event, "event_name")));
    }

    /** GET get?type=user&badge=true: the badge of the user (id) for the event, if the user attends it; "0" for an unknown event. */
    private static Reply badge(Req req) {
        JsonObject user = Users.of(req);
        String eventId = req.p("event_id");
        if (find(eventId) == null) return Reply.json(status("0", "No event with id " + eventId));
        JsonArray badges = new JsonArray();
        if (user != null && str(user, "id").equals(req.p("id")) && attends(eventId, req.p("id"))) {
            String badgeId = "EV" + eventId + "-" + String.format("%6s", req.p("id")).replace(' ', '0');
            JsonObject badge = new JsonObject();
            badge.addProperty("badge_id", badgeId);
            badge.addProperty("qr_code", imageUrl("qr-" + badgeId));
            badge.addProperty("bar_code", imageUrl("bar-" + badgeId));
            badges.add(badge);
        }
        JsonObject data = new JsonObject();
        data.add("badge_detail", badges);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    private static Reply maintenancePage() {
        return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>Down for maintenance</h1></body></html>");
    }

    /** GET /images/events/<name>.png: a plain picture in a colour taken from the name. */
    private static Reply image(Req req) throws Exception {
        String name = req.path.substring(IMAGES.length());
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) picture.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return Reply.bytes(200, "image/png", png.toByteArray());
    }

    static String imageUrl(String name) {
        return "http://api.events.example" + IMAGES + name + ".png";
    }

    /** A "yyyy-MM-dd" date as epoch seconds at noon UTC, so that it stays the same day in any time zone. */
    private static String epochSeconds(String date) {
        return String.valueOf(LocalDate.parse(date).atTime(12, 0).toEpochSecond(ZoneOffset.UTC));
    }

    private static JsonObject one(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
