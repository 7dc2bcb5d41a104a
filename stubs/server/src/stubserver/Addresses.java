package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The members' delivery addresses, at most one of them the default. "area" is the adcode of a
 * district, or of a city as a whole, in Regions.
 */
class Addresses {

    static void register(final StubServer s) {
        final Db db = s.db;
        // The member's addresses, the default first.
        s.route("/api/member/express/address/list", req -> {
            JsonObject m = req.member();
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject a : db.table("addresses")) {
                if (Db.s(a, "userId").equals(Db.s(m, "id"))) own.add(a);
            }
            own.sort(Comparator.comparing((JsonObject a) -> !Db.s(a, "isDefault").equals("1")));
            JsonArray rows = new JsonArray();
            for (JsonObject a : own) rows.add(brief(a));
            return rows;
        });
        // One address for editing: its region's codes and names, and the detail line alone.
        s.route("/api/member/express/address/info", req -> {
            JsonObject a = own(db, req.member(), req.p("id"));
            JsonObject o = Regions.lookup(Db.s(a, "area"));
            o.addProperty("id", Db.s(a, "id"));
            o.addProperty("consigner", Db.s(a, "consigner"));
            o.addProperty("mobile", Db.s(a, "mobile"));
            o.addProperty("address", Db.s(a, "address"));
            o.addProperty("isDefault", Db.s(a, "isDefault"));
            return o;
        });
        // Adds an address, or changes the member's address of the "id" sent.
        s.route("/api/member/express/address/save", req -> {
            JsonObject m = req.member();
            String consigner = req.p("consigner").trim(), mobile = req.p("mobile").trim(), address = req.p("address").trim();
            if (consigner.isEmpty()) throw ApiError.fail("收货人不能为空");
            if (mobile.isEmpty()) throw ApiError.fail("联系方式不能为空");
            if (Regions.lookup(req.p("area")) == null) throw ApiError.fail("请选择所在地区");
            if (address.isEmpty()) throw ApiError.fail("详细地址不能为空");
            JsonObject a = req.p("id").isEmpty() ? new JsonObject() : own(db, m, req.p("id"));
            String isDefault = req.p("isDefault").equals("1") ? "1" : "0";
            if (isDefault.equals("1")) {
                for (JsonObject other : db.table("addresses")) {
                    if (Db.s(other, "userId").equals(Db.s(m, "id"))) other.addProperty("isDefault", "0");
                }
            }
            a.addProperty("userId", Db.s(m, "id"));
            a.addProperty("consigner", consigner);
            a.addProperty("mobile", mobile);
            a.addProperty("area", req.p("area"));
            a.addProperty("address", address);
            a.addProperty("isDefault", isDefault);
            if (!a.has("id")) db.insert("addresses", a);
            return null;
        });
    }

    static JsonObject own(Db db, JsonObject m, String id) throws ApiError {
        JsonObject a = db.find("addresses", id);
        if (a == null || !Db.s(a, "userId").equals(Db.s(m, "id"))) throw ApiError.fail("请选择收货地址");
        return a;
    }

    static JsonObject byDefault(Db db, JsonObject m) {
        for (JsonObject a : db.table("addresses")) {
            if (Db.s(a, "userId").equals(Db.s(m, "id")) && Db.s(a, "isDefault").equals("1")) return a;
        }
        return null;
    }

    /** An address as lists show it, with the whole address in one line. */
    static JsonObject brief(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Db.s(a, "id"));
        o.addProperty("consigner", Db.s(a, "consigner"));
        o.addProperty("mobile", Db.s(a, "mobile"));
        o.addProperty("address", full(a));
        o.addProperty("isDefault", Db.s(a, "isDefault"));
        return o;
    }

    /** Province, city, district (unless the area is a whole city) and the detail line. */
    static String full(JsonObject a) {
        JsonObject r = Regions.lookup(Db.s(a, "area"));
        String district = Db.s(r, "adcode").equals(Db.s(r, "citycode")) ? "" : Db.s(r, "adname");
        return Db.s(r, "provname") + Db.s(r, "cityname") + district + Db.s(a, "address");
    }
}
