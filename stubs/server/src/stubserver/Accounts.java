package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Members: login, tokens and the member's own data. */
class Accounts {

    static void register(final StubServer s) {
        s.route("/api/member/login", req -> {
            for (JsonObject m : s.db.table("members")) {
                if (Db.s(m, "mobilephone").equals(req.p("mobilephone")) && Db.s(m, "password").equals(req.p("password"))) {
                    return user(m);
                }
            }
            throw ApiError.fail("手机号或密码错误");
        });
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

    /** A new token for the member (the old one stops working) and what the app stores of it. */
    static JsonObject user(JsonObject m) {
        m.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject o = new JsonObject();
        o.addProperty("userId", Db.s(m, "id"));
        o.addProperty("token", Db.s(m, "token"));
        o.addProperty("name", Db.s(m, "name"));
        o.add("headImg", m.get("headImg"));
        o.addProperty("type", Db.s(m, "type"));
        o.addProperty("typeName", Db.s(m, "typeName"));
        return o;
    }
}
