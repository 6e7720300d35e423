// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// LoginApi: sign-up (Screen=Signup: the Google account e-mail "user=em_<account>", or loginMethod=fb|li with the
// social profile JSON in "metadata"), which finds or makes the user and answers its token ("encodeuser") and userData;
// and the LinkedIn sign-in stand-in the real Scribe library and the LinkedIn SDK stand-in talk to on api.linkedin.com /
// www.linkedin.com: OAuth 1.0a request token, authorize page (the member signs in with an e-mail and a name),
// access token, and the v1 profile "people/~:(fields)" for an OAuth 1.0a or a Bearer token. Seed key
// "linkedinMembers": [{accessToken, id, firstName, lastName, emailAddress, headline, location: {name}, ...}], members
// whose token the LinkedIn app holds.
package backend;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.*;

import static backend.Json.*;

final class LoginApi {
    private static final String[] USER_DATA = {"id", "name", "city", "country", "userCompany", "about",
            "profilepicture", "designation", "cityName", "countryName", "phone", "email"};
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** LinkedIn members; tokens (OAuth 1.0a access tokens and the LinkedIn app's) -> member. */
    private static final List<JsonObject> MEMBERS = new ArrayList<>();
    private static final Map<String, JsonObject> TOKENS = new HashMap<>();
    /** Request tokens not yet exchanged: token -> {secret, callback, verifier, member}. */
    private static final Map<String, JsonObject> REQUEST_TOKENS = new HashMap<>();

    private LoginApi() {}

    static void register() {
        Backend.on("/index.php/v2/auth", "Screen", "Signup", LoginApi::signup);
        Backend.on("/uas/oauth/requestToken", LoginApi::requestToken);
        Backend.on("/uas/oauth/authenticate", LoginApi::authorizePage);
        Backend.on("/uas/oauth/authorize/submit", LoginApi::authorize);
        Backend.on("/uas/oauth/accessToken", LoginApi::accessToken);
        Backend.onPrefix("/v1/people/", LoginApi::profile);
        Backend.onReset(() -> {
            MEMBERS.clear();
            TOKENS.clear();
            REQUEST_TOKENS.clear();
            for (JsonElement e : Backend.list("linkedinMembers")) {
                JsonObject member = e.getAsJsonObject().deepCopy();
                MEMBERS.add(member);
                if (member.has("accessToken")) TOKENS.put(member.get("accessToken").getAsString(), member);
            }
        });
    }

    /** POST v2/auth/?Screen=Signup: key, and user=em_<e-mail> or loginMethod + metadata. */
    private static Reply signup(Req req) {
        if (empty(req.p("key"))) return Reply.json(status("0", "key missing"));
        String method = req.p("loginMethod");
        JsonObject user;
        if (method == null) {
            String account = req.p("user");
            if (account == null || !account.startsWith("em_") || account.length() == 3) return Reply.json(status("0", "user missing"));
            String email = account.substring(3);
            user = Users.byEmail(email);
            if (user == null) {
                JsonObject fields = new JsonObject();
                fields.addProperty("email", email);
                user = Users.create(fields);
            }
        } else {
            JsonObject meta;
            try {
                meta = JsonParser.parseString(req.p("metadata")).getAsJsonObject();
            } catch (RuntimeException e) {
                return Reply.json(status("0", "metadata missing"));
            }
            JsonObject fields = "fb".equals(method) ? facebookUser(meta) : "li".equals(method) ? linkedInUser(meta) : null;
            if (fields == null || empty(str(meta, "id"))) return Reply.json(status("0", "unknown login"));
            user = social(fields);
        }
        return userAnswer(user);
    }

    /** The answer the app reads after a sign-up or a profile refresh: status "1", the token and the user's data (a user without a picture has no "profilepicture"). */
    static Reply userAnswer(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String key : USER_DATA) if (!key.equals("profilepicture") || !str(user, key).isEmpty()) data.addProperty(key, str(user, key));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("encodeuser", str(user, "token"));
        answer.add("userData", data);
        return Reply.json(answer);
    }

    private static JsonObject facebookUser(JsonObject me) {
        JsonObject u = new JsonObject();
        u.addProperty("fbId", str(me, "id"));
        u.addProperty("name", str(me, "name"));
        u.addProperty("email", str(me, "email"));
        u.addProperty("about", str(me, "bio"));
        u.addProperty("cityName", str(obj(me, "location"), "name"));
        JsonArray work = me.has("work") ? me.getAsJsonArray("work") : new JsonArray();
        if (work.size() > 0) {
            u.addProperty("userCompany", str(obj(work.get(0).getAsJsonObject(), "employer"), "name"));
            u.addProperty("designation", str(obj(work.get(0).getAsJsonObject(), "position"), "name"));
        }
        u.addProperty("profilepicture", "http://graph.facebook.com/" + str(me, "id") + "/picture?type=large");
        return u;
    }

    private static JsonObject linkedInUser(JsonObject p) {
        JsonObject u = new JsonObject();
        u.addProperty("liId", str(p, "id"));
        u.addProperty("name", (str(p, "firstName") + " " + str(p, "lastName")).trim());
        u.addProperty("email", str(p, "emailAddress"));
        u.addProperty("designation", str(p, "headline"));
        u.addProperty("about", str(p, "summary"));
        u.addProperty("cityName", str(obj(p, "location"), "name"));
        u.addProperty("profilepicture", str(p, "pictureUrl"));
        JsonArray phones = obj(p, "phoneNumbers").has("values") ? obj(p, "phoneNumbers").getAsJsonArray("values") : new JsonArray();
        if (phones.size() > 0) u.addProperty("phone", str(phones.get(0).getAsJsonObject(), "phoneNumber"));
        JsonArray positions = obj(p, "positions").has("values") ? obj(p, "positions").getAsJsonArray("values") : new JsonArray();
        if (positions.size() > 0) u.addProperty("userCompany", str(obj(positions.get(0).getAsJsonObject(), "company"), "name"));
        return u;
    }

    /** The user with the same social id, else the one with the same e-mail (now linked), else a new one. */
    private static JsonObject social(JsonObject fields) {
        String idKey = fields.has("fbId") ? "fbId" : "liId";
        for (JsonObject u : Users.all()) {
            if (str(u, idKey).equals(str(fields, idKey))) return u;
        }
        JsonObject byEmail = empty(str(fields, "email")) ? null : Users.byEmail(str(fields, "email"));
        if (byEmail != null) {
            byEmail.add(idKey, fields.get(idKey));
            return byEmail;
        }
        return Users.create(fields);
    }

    /** POST uas/oauth/requestToken (OAuth header with consumer key and callback). */
    private static Reply requestToken(Req req) {
        Map<String, String> oauth = oauth(req);
        // Any consumer key is accepted here, and oauth_signature is never checked. A real OAuth
        // 1.0a provider verifies the signature against the consumer secret and rejects a request
        // whose signature is bad.
        if (empty(oauth.get("oauth_consumer_key")) || empty(oauth.get("oauth_callback"))) return oauthProblem();
        String token = random();
        JsonObject pending = new JsonObject();
        pending.addProperty("secret", random());
        pending.addProperty("callback", oauth.get("oauth_callback"));
        REQUEST_TOKENS.put(token, pending);
        return form("oauth_token=" + token + "&oauth_token_secret=" + str(pending, "secret") + "&oauth_callback_confirmed=true");
    }

    /** GET uas/oauth/authenticate?oauth_token=: LinkedIn's sign-in page, a form posting to authorize/submit. */
    private static Reply authorizePage(Req req) {
        String token = req.p("oauth_token");
        if (token == null || !REQUEST_TOKENS.containsKey(token)) return oauthProblem();
        return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>Sign in to LinkedIn</h1>"
                + "<form method=\"post\" action=\"https://www.linkedin.com/uas/oauth/authorize/submit\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                + "<input type=\"email\" name=\"email\"><input name=\"firstName\"><input name=\"lastName\">"
                + "<input type=\"submit\" value=\"Allow access\"></form></body></html>");
    }

    /** POST uas/oauth/authorize/submit: signs the member in and sends the page on to the callback with a verifier. */
    private static Reply authorize(Req req) {
        JsonObject pending = req.p("oauth_token") == null ? null : REQUEST_TOKENS.get(req.p("oauth_token"));
        String email = req.p("email");
        if (pending == null || empty(email)) return oauthProblem();
        JsonObject member = null;
        for (JsonObject m : MEMBERS) {
            if (str(m, "emailAddress").equalsIgnoreCase(email)) member = m;
        }
        if (member == null) {
            member = new JsonObject();
            member.addProperty("id", "li" + random().substring(0, 10));
            member.addProperty("firstName", str(req.form, "firstName"));
            member.addProperty("lastName", str(req.form, "lastName"));
            member.addProperty("emailAddress", email);
            MEMBERS.add(member);
        }
        pending.add("member", member);
        pending.addProperty("verifier", String.valueOf(10000 + RANDOM.nextInt(90000)));
        String callback = str(pending, "callback");
        String target = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + req.p("oauth_token")
                + "&oauth_verifier=" + str(pending, "verifier");
        return Reply.text(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + target + "\"></head><body><a href=\"" + target + "\">Continue</a></body></html>");
    }

    /** POST uas/oauth/accessToken (OAuth header with the authorized request token and its verifier). */
    private static Reply accessToken(Req req) {
        Map<String, String> oauth = oauth(req);
        JsonObject pending = oauth.get("oauth_token") == null ? null : REQUEST_TOKENS.get(oauth.get("oauth_token"));
        // Only the verifier is matched here. The signature is not checked, and neither is whether
        // this consumer asked for the request token; an OAuth 1.0a provider checks both.
        if (pending == null || !pending.has("member") || !str(pending, "verifier").equals(oauth.get("oauth_verifier"))) {
            return oauthProblem();
        }
        REQUEST_TOKENS.remove(oauth.get("oauth_token"));
        String token = random();
        TOKENS.put(token, pending.getAsJsonObject("member"));
        return form("oauth_token=" + token + "&oauth_token_secret=" + random() + "&oauth_expires_in=5184000");
    }

    /** GET v1/people/~:(field,...): the token's member with the fields asked for. */
    private static Reply profile(Req req) {
        String auth = req.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : oauth(req).get("oauth_token");
        // An OAuth 1.0a token is accepted on its oauth_token alone, with no signature check.
        JsonObject member = token == null ? null : TOKENS.get(token);
        if (member == null) {
            JsonObject error = new JsonObject();
            error.addProperty("status", 401);
            error.addProperty("message", "Invalid access token.");
            return Reply.status(401, error);
        }
        JsonObject answer = new JsonObject();
        String path = req.path;
        int open = path.indexOf(":(");
        String selector = open < 0 ? "id,first-name,last-name,headline" : path.substring(open + 2, path.lastIndexOf(')'));
        int depth = 0;
        StringBuilder name = new StringBuilder();
        for (char c : (selector + ",").toCharArray()) {
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (depth == 0 && c == ',') {
                String field = camel(name.toString().split("[:(]")[0].trim());
                if (member.has(field) && !"accessToken".equals(field)) answer.add(field, member.get(field));
                name.setLength(0);
            } else {
                name.append(c);
            }
        }
        return Reply.json(answer);
    }

    /** The oauth_* parameters of an "Authorization: OAuth ..." header. */
    private static Map<String, String> oauth(Req req) {
        Map<String, String> params = new HashMap<>();
        String auth = req.header("Authorization");
        // Only the Authorization header is read. OAuth 1.0a also lets these parameters come in the
        // form body or the query string, and this stub ignores them there.
        if (auth == null || !auth.startsWith("OAuth ")) return params;
        Matcher m = OAUTH_PARAM.matcher(auth);
        while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        return params;
    }

    private static String camel(String dashed) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : dashed.toCharArray()) {
            if (c == '-') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    private static Reply form(String body) {
        return Reply.text(200, "application/x-www-form-urlencoded", body);
    }

    private static Reply oauthProblem() {
        return Reply.text(401, "application/x-www-form-urlencoded", "oauth_problem=token_rejected");
    }

    private static String random() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
