package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Information articles: the paged list and each article as an HTML page. */
class News {

    static void register(final StubServer s) {
        // Newest first, without the article body.
        s.route("/api/information/list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : s.db.table("information")) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "type", "updateTime"}) o.addProperty(k, Db.s(a, k));
                o.add("img", a.get("img"));
                rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject a) -> Db.s(a, "updateTime")).reversed());
            return Db.page(rows, req);
        });
        // The app shows the body as it is, so the article is answered as HTML.
        s.route("/api/information/details", req -> {
            JsonObject a = s.db.find("information", req.p("id"));
            if (a == null) throw ApiError.fail("资讯不存在");
            return new StubServer.Raw("<html><head><meta charset=\"utf-8\"><title>" + Db.s(a, "title")
                    + "</title></head><body><h3>" + Db.s(a, "title") + "</h3><p>" + Db.s(a, "updateTime")
                    + "</p>" + Db.s(a, "content") + "</body></html>");
        });
    }
}
