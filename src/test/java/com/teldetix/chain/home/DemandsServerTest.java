/*
 * Starts StubServer once with port 0 for the class, with no Robolectric, and posts form-encoded
 * bodies to host() over HttpURLConnection. post returns the raw body, data also asserts sc "200"
 * and unwraps the data object, and field pulls one key from every content row. All tests share the
 * one server and only read from it. They check hasNext paging, newest-first ids, class filtering,
 * the home list, and the sc code for an unknown article.
 */
package com.teldetix.chain.home;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The replacement server's home, demand and information lists: filters, order and paging. */
public class DemandsServerTest {

    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
        // setDoOutput makes the request a POST. The body is written as UTF-8 so Chinese values
        // arrive intact.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole stream a single token, and an empty body gives "". An
        // HTTP status of 400 or more makes getInputStream throw, so the sc "500" check below needs
        // the error reported inside a normal response.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    static JsonObject data(String path, String form) throws Exception {
        JsonObject o = JsonParser.parseString(post(path, form)).getAsJsonObject();
        // A reply with another sc fails here before any content is read.
        assertEquals("200", o.get("sc").getAsString());
        return o.getAsJsonObject("data");
    }

    static List<String> field(JsonObject page, String key) {
        List<String> v = new ArrayList<>();
        // Every row needs the key. Gson's get returns null for a missing one, and getAsString then
        // throws.
        for (JsonElement e : page.getAsJsonArray("content")) v.add(e.getAsJsonObject().get(key).getAsString());
        return v;
    }

    @Test
    public void demandListFiltersByTypeAndClassNewestFirstInPages() throws Exception {
        // Twelve type-1 demands at size 10 give page 1 ten rows with hasNext "1" and page 2 the
        // last two with "0". Joined, the ids run from 112 down to 101.
        JsonObject p1 = data("/api/demand/list", "type=1&page=1&size=10");
        JsonObject p2 = data("/api/demand/list", "type=1&page=2&size=10");
        assertEquals("1", p1.get("hasNext").getAsString());
        assertEquals("0", p2.get("hasNext").getAsString());
        List<String> ids = field(p1, "id");
        ids.addAll(field(p2, "id"));
        assertEquals("[112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101]", ids.toString());

        // Class 2 keeps 111, 108, 105 and 102, still in descending order, each with its own stored
        // progress.
        JsonObject milled = data("/api/demand/list", "type=1&classId=2&page=1&size=10");
        assertEquals("[111, 108, 105, 102]", field(milled, "id").toString());
        assertEquals("[铣削加工, 铣削加工, 铣削加工, 铣削加工]", field(milled, "className").toString());
        assertEquals("[竞标中, 竞标中, 已中标, 竞标中]", field(milled, "progress").toString());
        // An empty classId (the class list's "全部") lists the whole type; a class of another type none.
        assertEquals(4, data("/api/demand/list", "type=2&classId=&page=1&size=10").getAsJsonArray("content").size());
        // Class 2 belongs to type 1, so paired with type 2 it matches nothing.
        assertEquals(0, data("/api/demand/list", "type=2&classId=2&page=1&size=10").getAsJsonArray("content").size());
        assertEquals("[已完成, 竞标中, 竞标中]", field(data("/api/demand/list", "type=3&page=1&size=10"), "progress").toString());
    }

    @Test
    public void homeListsOpenDemandsAndClassesFollowTheType() throws Exception {
        // An empty form is enough for the home list.
        JsonObject home = data("/api/home/list", "");
        assertEquals(10, home.getAsJsonArray("content").size());
        assertTrue(field(home, "progress").stream().allMatch("竞标中"::equals));
        // 116, a service demand, sits between 111 and 110, so the home list mixes types and is not
        // ordered by id alone.
        assertEquals("[112, 111, 116, 110]", field(home, "id").subList(0, 4).toString());

        // Read with post, because data here is an array that data() would reject when it calls
        // getAsJsonObject.
        JsonArray classes = JsonParser.parseString(post("/api/demand/class", "type=3")).getAsJsonObject().getAsJsonArray("data");
        // The first entry has an empty id; sent back as classId= it lists the whole type.
        assertEquals("[{\"id\":\"\",\"name\":\"全部\"},{\"id\":\"7\",\"name\":\"注塑成型\"},{\"id\":\"8\",\"name\":\"模具制造\"}]", classes.toString());
    }

    @Test
    public void informationPagesAndAnswersArticlesAsHtml() throws Exception {
        // Page 2 at size 5 holds ids 6 to 10, ascending here unlike the demand lists. Page 3 is
        // the last one.
        JsonObject p2 = data("/api/information/list", "page=2&size=5");
        assertEquals("[6, 7, 8, 9, 10]", field(p2, "id").toString());
        assertEquals("1", p2.get("hasNext").getAsString());
        assertEquals("0", data("/api/information/list", "page=3&size=5").get("hasNext").getAsString());
        // An article without an image has no img (null to the app).
        assertNull(p2.getAsJsonArray("content").get(0).getAsJsonObject().get("img"));

        assertTrue(post("/api/information/details", "id=3").contains("<h3>冬季设备保养要点</h3>"));
        // Unknown id 99 answers with sc "500" in the body.
        assertTrue(post("/api/information/details", "id=99").contains("\"sc\":\"500\""));
    }
}
