package stubserver;

import com.google.gson.JsonObject;

/** Members: login, tokens and the member's own data. */
class Accounts {

    static void register(final StubServer s) {
        s.route("/api/member/info", req -> {
            JsonObject m = req.member();
            JsonObject o = new JsonObject();
            o.addProperty("name", Db.s(m, "name"));
            o.add("headImg", m.get("headImg"));
            o.addProperty("type", "2".equals(Db.s(m, "type")) ? "企业" : "个人");
            o.addProperty("status", Db.s(m, "status"));
            o.addProperty("serviceType", Db.s(m, "serviceTypeName"));
            return o;
        });
    }
}
