// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// ExhibitorsApi: the exhibitors area. Catalogue from the seed keys "exhibitors" and "products"; state: the
// exhibitor connection requests users sent.
//   GET  /index.php/listing/exhibitors?event=&page=&max_result=[&product_id=][&search=]  {"data":[exhibitor...]}
//   GET  /index.php/listing/products?event=&orderby=count        [{"id","name","exhibitor_count"}...]
//   POST /index.php/v2/auth/?action=exhibitorconnect (form: user, exhibitor)  {"status":"1"} or status "0" + invalidData
//   GET  /exhibitor/logo/<exhibitor_id>.png                       a solid placeholder logo
// Seed: "exhibitors": [{"exhibitor_id","event_id","exhibitor_name","exhibitor_city","exhibitor_country",
// "exhibitor_website","exhibitor_booth_no","exhibitor_description","products":[product id...],
// "exhibitor_logo"?: "" for an exhibitor without a logo}],
// "products": [{"id","event_id","name"}].
package backend;

import com.google.gson.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.*;
import javax.imageio.ImageIO;

import static backend.Json.*;

public final class ExhibitorsApi {
    /** Largest page the all-exhibitors list accepts. */
    static final int MAX_PAGE = 30;
    /** Exhibitor connection requests one user may send a day. */
    static final int DAILY_LIMIT = 10;
    static final String LOGO_BASE = "https://serve.events.example/exhibitor/logo/";

    /** One sent request: user id, exhibitor id, day. */
    public record ConnectRequest(String userId, String exhibitorId, LocalDate day) {}

    private static final List<ConnectRequest> REQUESTS = new ArrayList<>();

    private ExhibitorsApi() {}

    static void register() {
        Backend.onReset(REQUESTS::clear);
        Backend.on("/index.php/listing/exhibitors", ExhibitorsApi::exhibitors);
        Backend.on("/index.php/listing/products", ExhibitorsApi::products);
        Backend.on("/index.php/v2/auth", "action", "exhibitorconnect", ExhibitorsApi::connect);
        Backend.onPrefix("/exhibitor/logo/", ExhibitorsApi::logo);
    }

    /** The connection requests held, oldest first. */
    public static List<ConnectRequest> requests() {
        synchronized (Backend.class) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static Reply exhibitors(Req req) {
        JsonObject user = Users.of(req);
        if (user == null) return Reply.status(401, invalid("user", "not logged in"));
        String product = req.p("product_id");
        String search = req.p("search");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : ofEvent("exhibitors", req.p("event"))) {
            if (product != null && !productIds(e).contains(product)) continue;
            if (search != null && !str(e, "exhibitor_name").toLowerCase().contains(search.toLowerCase())) continue;
            found.add(e);
        }
        int size = Math.min(MAX_PAGE, Math.max(1, number(req.p("max_result"), MAX_PAGE)));
        int page = Math.max(1, number(req.p("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            data.add(row(found.get(i), user.get("id").getAsString()));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        return Reply.json(body);
    }

    private static JsonObject row(JsonObject e, String userId) {
        JsonObject o = new JsonObject();
        String id = str(e, "exhibitor_id");
        for (String key : List.of("exhibitor_id", "exhibitor_name", "exhibitor_city", "exhibitor_country",
                "exhibitor_website", "exhibitor_booth_no", "exhibitor_description")) {
            if (e.has(key)) o.add(key, e.get(key));
        }
        o.addProperty("exhibitor_logo", e.has("exhibitor_logo") && str(e, "exhibitor_logo").isEmpty() ? ""
                : LOGO_BASE + id + ".png");
        boolean sent = false;
        for (ConnectRequest r : REQUESTS) sent |= r.userId.equals(userId) && r.exhibitorId.equals(id);
        o.addProperty("connect_status", sent ? "1" : "0");
        return o;
    }

    private static Reply products(Req req) {
        if (Users.of(req) == null) return Reply.status(401, invalid("user", "not logged in"));
        String event = req.p("event");
        List<JsonObject> exhibitors = ofEvent("exhibitors", event);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : ofEvent("products", event)) {
            int count = 0;
            for (JsonObject e : exhibitors) if (productIds(e).contains(str(p, "id"))) count++;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            o.addProperty("exhibitor_count", String.valueOf(count));
            rows.add(o);
        }
        if ("count".equals(req.p("orderby"))) {
            rows.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(o.get("exhibitor_count").getAsString())).reversed());
        }
        JsonArray body = new JsonArray();
        rows.forEach(body::add);
        return Reply.json(body);
    }

    private static Reply connect(Req req) {
        JsonObject user = Users.of(req);
        if (user == null) return Reply.json(invalid("user", "not logged in"));
        String exhibitorId = req.p("exhibitor");
        JsonObject exhibitor = null;
        for (JsonElement e : Backend.list("exhibitors")) {
            if (str(e.getAsJsonObject(), "exhibitor_id").equals(exhibitorId)) exhibitor = e.getAsJsonObject();
        }
        if (exhibitor == null) return Reply.json(invalid("exhibitor", "unknown exhibitor"));
        if (str(user, "city").isBlank()) return Reply.json(invalid("city", "city is missing"));
        if (str(user, "country").isBlank()) return Reply.json(invalid("country", "country is missing"));
        String userId = user.get("id").getAsString();
        LocalDate today = LocalDate.now();
        long sentToday = REQUESTS.stream().filter(r -> r.userId.equals(userId) && r.day.equals(today)).count();
        if (sentToday >= DAILY_LIMIT) return Reply.json(invalid("exceed-limit", "daily limit reached"));
        boolean known = REQUESTS.stream().anyMatch(r -> r.userId.equals(userId) && r.exhibitorId.equals(exhibitorId));
        if (!known) REQUESTS.add(new ConnectRequest(userId, exhibitorId, today));
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "1");
        return Reply.json(ok);
    }

    /** A solid square whose colour follows the exhibitor id. */
    private static Reply logo(Req req) throws Exception {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".png", "");
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x1565C0 ^ (name.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes(200, "image/png", out.toByteArray());
    }

    private static List<JsonObject> ofEvent(String key, String event) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Backend.list(key)) {
            if (str(e.getAsJsonObject(), "event_id").equals(event)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static Set<String> productIds(JsonObject exhibitor) {
        Set<String> ids = new HashSet<>();
        if (exhibitor.has("products")) for (JsonElement p : exhibitor.getAsJsonArray("products")) ids.add(p.getAsString());
        return ids;
    }
}
