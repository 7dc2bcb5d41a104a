package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One request: its form fields (urlencoded or multipart, a key may repeat) and uploaded files. */
public class Req {

    private final StubServer server;
    private final Map<String, List<String>> fields = new LinkedHashMap<>();
    /** Uploaded files by part name, each already stored and served under /app/files/. */
    private final Map<String, List<String>> files = new LinkedHashMap<>();

    Req(StubServer server, HttpExchange ex) {
        this.server = server;
        try {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query);
            byte[] body = StubServer.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first value of a field, "" when it is absent. */
    public String p(String key) {
        List<String> v = fields.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    /** Every value of a field, in the order sent. */
    public List<String> all(String key) {
        List<String> v = fields.get(key);
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** URLs of the files sent under a part name. */
    public List<String> files(String key) {
        List<String> v = files.get(key);
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** The member whose userId and token were sent; sc "4011" when they don't match. */
    public JsonObject member() throws ApiError {
        JsonObject m = memberOrNull();
        if (m == null) throw ApiError.expired();
        return m;
    }

    /** The member whose userId and token were sent, or null for a visitor or a stale token. */
    public JsonObject memberOrNull() {
        String userId = p("userId"), token = p("token");
        if (userId.isEmpty() || token.isEmpty()) return null;
        JsonObject m = server.db.find("members", userId);
        return m != null && token.equals(Db.s(m, "token")) ? m : null;
    }

    private void parseForm(String text) {
        if (text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            add(fields, k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (filename == null) {
                add(fields, name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            } else {
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : ".png";
                String stored = UUID.randomUUID().toString().replace("-", "") + ext;
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                Files.write(new File(server.uploads, stored).toPath(), data);
                add(files, name, server.host + "/files/" + stored);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        String mark = " " + key + "=\"";
        int i = headers.indexOf(mark);
        if (i < 0) mark = ";" + key + "=\"";
        i = headers.indexOf(mark);
        if (i < 0) return null;
        int from = i + mark.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void add(Map<String, List<String>> map, String k, String v) {
        List<String> list = map.get(k);
        if (list == null) map.put(k, list = new ArrayList<>());
        list.add(v);
    }
}
