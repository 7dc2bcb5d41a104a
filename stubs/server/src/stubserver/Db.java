package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The server's data, in memory: tables of JSON rows loaded from the files of data/ (where "${HOST}"
 * stands for the server's own address), changed by what the app posts.
 */
public class Db {

    /** The starting data, one file for each part of the app. */
    private static final String[] FILES = {"data.json", "accounts.json", "second.json", "shop.json", "demands.json", "news.json", "letters.json"};

    /** Tables whose rows never share an id: /api/demand/confirm reads its id as a member's or a demand's. */
    private static final List<String> ONE_ID_SPACE = Arrays.asList("members", "demands");

    private final JsonObject root;

    private Db(JsonObject root) {
        this.root = root;
    }

    static Db load(String host) {
        JsonObject root = new JsonObject();
        for (String file : FILES) {
            try (InputStream in = Db.class.getResourceAsStream(file)) {
                String text = new String(StubServer.readAll(in), StandardCharsets.UTF_8).replace("${HOST}", host);
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    // A table named in several files holds the rows of all of them.
                    if (root.has(e.getKey()) && e.getValue().isJsonArray()) {
                        root.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        root.add(e.getKey(), e.getValue());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Db(root);
    }

    /** A top-level object of the data, such as "appVersion". */
    public JsonObject obj(String name) {
        return root.getAsJsonObject(name);
    }

    /** The rows of a table; an absent table starts empty. */
    public List<JsonObject> table(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(name)) rows.add(e.getAsJsonObject());
        return rows;
    }

    public JsonObject find(String table, String id) {
        for (JsonObject row : table(table)) {
            if (id.equals(s(row, "id"))) return row;
        }
        return null;
    }

    /** Adds a row, giving it the next numeric id when it has none (one that ONE_ID_SPACE leaves free). */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            long max = 0;
            for (JsonObject r : table(table)) max = Math.max(max, Long.parseLong(s(r, "id")));
            long id = max + 1;
            while (ONE_ID_SPACE.contains(table) && (find("members", String.valueOf(id)) != null
                    || find("demands", String.valueOf(id)) != null)) id++;
            row.addProperty("id", String.valueOf(id));
        }
        table(table);
        root.getAsJsonArray(table).add(row);
        return row;
    }

    public void remove(String table, JsonObject row) {
        table(table);
        root.getAsJsonArray(table).remove(row);
    }

    /** A field as a string, "" when it is absent or null. */
    public static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** One page of rows: {content, hasNext} with hasNext "1" while more rows follow. */
    public static JsonObject page(List<? extends JsonElement> rows, Req req) {
        int page = parse(req.p("page"), 1), size = parse(req.p("size"), 10);
        JsonArray content = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(rows.size(), from + size); i++) content.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("hasNext", from + size < rows.size() ? "1" : "0");
        return o;
    }

    static int parse(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
