// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// Req: one request, parsed: query, form (url-encoded body or multipart text parts), files (multipart file parts).
package backend;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.*;
import java.util.*;

public final class Req {
    /** The path, without a trailing '/'. */
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final byte[] body;

    public Req(URI uri, Map<String, String> headers, byte[] body) {
        this.path = Backend.norm(uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath());
        this.headers.putAll(headers);
        this.body = body;
        decode(uri.getRawQuery(), query);
        String type = header("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), form);
        } else if (lower.startsWith("multipart/form-data") && param(type, "boundary") != null) {
            multipart(("--" + param(type, "boundary")).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** The form value, else the query value, else null. */
    public String p(String name) {
        String v = form.get(name);
        return v != null ? v : query.get(name);
    }

    public String header(String name) {
        return headers.get(name);
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A parameter of a header value such as {@code form-data; name="x"} or {@code text/plain; charset=UTF-8}. */
    static String param(String headerValue, String key) {
        for (String part : headerValue.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0 || !part.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String v = part.substring(eq + 1).trim();
            return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
        }
        return null;
    }

    /** Parts are separated by delim ("--boundary"); each is headers, an empty line, the content, then CRLF. */
    private void multipart(byte[] delim) {
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return; // closing delimiter
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) return;
            int end = next;
            if (end - 1 >= start && body[end - 1] == '\n') end--;
            if (end - 1 >= start && body[end - 1] == '\r') end--;
            part(start, end);
            at = next;
        }
    }

    private void part(int start, int end) {
        int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (split < 0 || split > end) return;
        Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String line : new String(body, start, split - start, StandardCharsets.UTF_8).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) h.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        String disposition = h.get("Content-Disposition");
        String name = disposition == null ? null : param(disposition, "name");
        if (name == null) return;
        byte[] content = Arrays.copyOfRange(body, Math.min(split + 4, end), end);
        String filename = param(disposition, "filename");
        if (filename != null) {
            files.put(name, content);
        } else {
            String type = h.get("Content-Type");
            String charset = type == null ? null : param(type, "charset");
            form.put(name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
