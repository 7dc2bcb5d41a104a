package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The home page and the public demand lists: banners, demands by type and class, demand classes. */
class Demands {

    static void register(final StubServer s) {
        s.route("/api/home/banner", req -> {
            JsonArray all = new JsonArray();
            for (JsonObject b : s.db.table("homeBanners")) all.add(b);
            return all;
        });
        // The newest demands still open for bids, one page.
        s.route("/api/home/list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : newest(s.db)) {
                if (Db.s(d, "progress").equals("1")) rows.add(listRow(s.db, d));
            }
            return Db.page(rows, req);
        });
        // An empty classId (the "全部" entry) lists every class of the type.
        s.route("/api/demand/list", req -> {
            String type = req.p("type"), classId = req.p("classId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : newest(s.db)) {
                if (!Db.s(d, "type").equals(type)) continue;
                if (!classId.isEmpty() && !Db.s(d, "classId").equals(classId)) continue;
                rows.add(listRow(s.db, d));
            }
            return Db.page(rows, req);
        });
        s.route("/api/demand/class", req -> {
            JsonArray all = new JsonArray();
            JsonObject any = new JsonObject();
            any.addProperty("id", "");
            any.addProperty("name", "全部");
            all.add(any);
            for (JsonObject c : s.db.table("demandClasses")) {
                if (Db.s(c, "type").equals(req.p("type"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Db.s(c, "id"));
                    o.addProperty("name", Db.s(c, "name"));
                    all.add(o);
                }
            }
            return all;
        });
    }

    /** Every demand, newest first (by createTime, then by id). */
    static List<JsonObject> newest(Db db) {
        List<JsonObject> rows = db.table("demands");
        rows.sort(Comparator.comparing((JsonObject d) -> Db.s(d, "createTime"))
                .thenComparingLong(d -> Long.parseLong(Db.s(d, "id"))).reversed());
        return rows;
    }

    /** A demand as the lists show it: its class name and its progress label. */
    static JsonObject listRow(Db db, JsonObject d) {
        JsonObject c = db.find("demandClasses", Db.s(d, "classId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Db.s(d, "id"));
        o.addProperty("title", Db.s(d, "title"));
        o.addProperty("className", c == null ? "" : Db.s(c, "name"));
        o.addProperty("description", Db.s(d, "description"));
        o.addProperty("startDate", Db.s(d, "startDate"));
        o.addProperty("endDate", Db.s(d, "endDate"));
        o.addProperty("progress", progressLabel(Db.s(d, "progress")));
        return o;
    }

    /** "1" 竞标中, "2" 已中标, anything else 已完成. */
    static String progressLabel(String code) {
        return code.equals("1") ? "竞标中" : code.equals("2") ? "已中标" : "已完成";
    }
}
