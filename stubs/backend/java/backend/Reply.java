// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// Reply: the status code, content type and bytes a handler answers with.
package backend;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;

public final class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    public final int code;
    public final String contentType;
    public final byte[] data;
    /** Milliseconds the backend waits, outside its lock, before it sends this reply (a slow server). */
    long delay;

    private Reply(int code, String contentType, byte[] data) {
        this.code = code;
        this.contentType = contentType;
        this.data = data;
    }

    /** 200 with body as JSON: a JsonElement as it is, anything else through Gson. */
    public static Reply json(Object body) {
        return status(200, body);
    }

    /** code with body as JSON. */
    public static Reply status(int code, Object body) {
        String s = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return text(code, JSON, s);
    }

    public static Reply text(int code, String contentType, String body) {
        return bytes(code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int code, String contentType, byte[] data) {
        return new Reply(code, contentType, data);
    }

    /** This reply, sent only after ms milliseconds. */
    public Reply after(long ms) {
        Reply late = new Reply(code, contentType, data);
        late.delay = ms;
        return late;
    }

    /** No answer at all: the server closes the connection (the app sees a network error). */
    public static final Reply DROP = new Reply(0, "", new byte[0]);
}
