/*
 * Registers the member routes on the StubServer. Handlers read form fields, check them, read and
 * change rows in the server's db tables (members, verifyCodes, resetGrants, levelups, levels,
 * equipments, bids), and either return JSON or throw ApiError.fail with a message. Calls must come
 * in order: send_verify_code stores a code that register or reset_password_one checks and then
 * removes, and reset_password_one's grant is what lets reset_password_two run. user() gives the
 * member a new token on each register or login, so an earlier token stops working.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Members: verify codes, register, login, password reset, tokens, the member's own data, levels,
 * level-up applications and company details.
 */
class Accounts {

    static final String PHONE = "^(13|15|18|14|17|16|19)[0-9]{9}$";
    /** How long a verify code or a reset grant lasts. */
    static final long CODE_MS = 10 * 60 * 1000;
    static final String[] SERVICE_TYPES = {"", "五金", "维修", "塑胶", "电子"};

    private static final Random RANDOM = new Random();

    static void register(final StubServer s) {
        // type "1" register (phone must be new), "2" reset password (phone must be known).
        s.route("/api/member/send_verify_code", req -> {
            String phone = req.p("mobilephone"), type = req.p("type");
            if (!phone.matches(PHONE)) throw ApiError.fail("手机号码格式不正确");
            JsonObject m = byPhone(s.db, phone);
            if ("1".equals(type) && m != null) throw ApiError.fail("该手机号已注册");
            if ("2".equals(type) && m == null) throw ApiError.fail("该手机号未注册");
            if (!"1".equals(type) && !"2".equals(type)) throw ApiError.fail("验证码类型错误");
            JsonObject code = findCode(s.db, phone, type);
            if (code == null) code = s.db.insert("verifyCodes", new JsonObject());
            code.addProperty("mobilephone", phone);
            code.addProperty("type", type);
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            code.addProperty("expires", String.valueOf(System.currentTimeMillis() + CODE_MS));
            // No SMS here: the code is shown on the console (and read by tests through verifyCode).
            System.out.println("验证码 " + phone + " (type " + type + "): " + Db.s(code, "code"));
            return new JsonObject();
        });
        s.route("/api/member/register", req -> {
            String phone = req.p("mobilephone"), type = req.p("type");
            if (!phone.matches(PHONE)) throw ApiError.fail("手机号码格式不正确");
            checkPassword(req.p("password"));
            JsonObject code = checkCode(s.db, phone, "1", req.p("verifyCode"));
            if (byPhone(s.db, phone) != null) throw ApiError.fail("该手机号已注册");
            JsonObject m = new JsonObject();
            m.addProperty("mobilephone", phone);
            m.addProperty("password", req.p("password"));
            m.add("headImg", JsonNull.INSTANCE);
            m.addProperty("createTime", Db.now());
            if ("2".equals(type)) {
                company(s.db, m, req);
                m.addProperty("name", req.p("companyName"));
                m.addProperty("type", "2");
                m.addProperty("typeName", "企业");
                m.addProperty("status", "审核中");
            } else if ("1".equals(type)) {
                m.addProperty("name", phone.substring(0, 3) + "****" + phone.substring(7));
                m.addProperty("type", "1");
                m.addProperty("typeName", "个人");
                m.addProperty("status", "正常");
                m.addProperty("serviceTypeName", "");
            } else {
                throw ApiError.fail("注册类型错误");
            }
            s.db.remove("verifyCodes", code);
            return user(s.db.insert("members", m));
        });
        s.route("/api/member/login", req -> {
            JsonObject m = byPhone(s.db, req.p("mobilephone"));
            if (m == null || !Db.s(m, "password").equals(req.p("password"))) {
                throw ApiError.fail("手机号或密码错误");
            }
            return user(m);
        });
        s.route("/api/member/reset_password_one", req -> {
            String phone = req.p("mobilephone");
            if (byPhone(s.db, phone) == null) throw ApiError.fail("该手机号未注册");
            s.db.remove("verifyCodes", checkCode(s.db, phone, "2", req.p("verifyCode")));
            JsonObject grant = new JsonObject();
            grant.addProperty("mobilephone", phone);
            grant.addProperty("expires", String.valueOf(System.currentTimeMillis() + CODE_MS));
            s.db.insert("resetGrants", grant);
            return new JsonObject();
        });
        // Needs the grant of step one; the new password ends every session of the member.
        s.route("/api/member/reset_password_two", req -> {
            String phone = req.p("mobilephone");
            JsonObject grant = null;
            for (JsonObject g : s.db.table("resetGrants")) {
                if (Db.s(g, "mobilephone").equals(phone)) grant = g;
            }
            if (grant == null || Long.parseLong(Db.s(grant, "expires")) < System.currentTimeMillis()) {
                throw ApiError.fail("请先验证手机号");
            }
            checkPassword(req.p("newPassword"));
            JsonObject m = byPhone(s.db, phone);
            m.addProperty("password", req.p("newPassword"));
            m.addProperty("token", "");
            for (JsonObject g : s.db.table("resetGrants")) {
                if (Db.s(g, "mobilephone").equals(phone)) s.db.remove("resetGrants", g);
            }
            return new JsonObject();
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
        s.route("/api/member/modify_name", req -> {
            JsonObject m = req.member();
            String name = req.p("name").trim();
            if (name.isEmpty()) throw ApiError.fail("用户名不能为空");
            m.addProperty("name", name);
            return new JsonObject();
        });
        s.route("/api/member/modify_head_img", req -> {
            JsonObject m = req.member();
            List<String> files = req.files("headImg");
            if (files.isEmpty()) throw ApiError.fail("请选择头像");
            m.addProperty("headImg", files.get(0));
            return new JsonObject();
        });
        s.route("/api/member/level/list", req -> {
            JsonArray all = new JsonArray();
            for (JsonObject l : s.db.table("levels")) all.add(l);
            return all;
        });
        // A personal member applies to become a company; the application waits for review.
        s.route("/api/member/levelup", req -> {
            JsonObject m = req.member();
            if ("2".equals(Db.s(m, "type"))) throw ApiError.fail("您已是企业用户");
            for (JsonObject a : s.db.table("levelups")) {
                if (Db.s(a, "userId").equals(Db.s(m, "id")) && "审核中".equals(Db.s(a, "status"))) {
                    throw ApiError.fail("您的升级申请正在审核中");
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("userId", Db.s(m, "id"));
            company(s.db, a, req);
            a.addProperty("status", "审核中");
            a.addProperty("createTime", Db.now());
            s.db.insert("levelups", a);
            m.addProperty("status", "审核中");
            return new JsonObject();
        });
        s.route("/api/member/company_info", req -> {
            req.member();
            JsonObject c = s.db.find("members", req.p("id"));
            if (c == null || !"2".equals(Db.s(c, "type"))) throw ApiError.fail("该企业不存在");
            JsonObject o = new JsonObject();
            o.addProperty("id", Db.s(c, "id"));
            o.addProperty("companyName", Db.s(c, "companyName"));
            o.addProperty("companyLegal", Db.s(c, "companyLegal"));
            o.addProperty("companyAdress", Db.s(c, "companyAddress"));
            o.addProperty("companyTel", Db.s(c, "companyTel"));
            o.addProperty("companyDesc", Db.s(c, "companyDesc"));
            o.add("companyUrl", c.has("companyUrl") ? c.get("companyUrl") : JsonNull.INSTANCE);
            JsonArray licence = array(c, "companyLicenseImg");
            o.add("companyLicenseImg", licence.size() > 0 ? licence.get(0) : JsonNull.INSTANCE);
            o.add("companyImgs", array(c, "companyImgs"));
            o.add("companyEquipment", equipment(s.db, array(c, "companyEquipment")));
            JsonObject level = s.db.find("levels", Db.s(c, "levelId"));
            o.addProperty("levelName", level == null ? "" : Db.s(level, "name"));
            o.addProperty("bidCount", String.valueOf(wonBids(s.db, Db.s(c, "id"))));
            return o;
        });
        s.route("/api/demand/equipment_list", req -> {
            JsonArray all = new JsonArray();
            for (JsonObject e : s.db.table("equipments")) {
                if (Db.s(e, "type").equals(req.p("type"))) all.add(e);
            }
            return all;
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

    /** The code last sent to the phone for the type, or null; for tests (there is no SMS). */
    static String code(Db db, String phone, String type) {
        JsonObject c = findCode(db, phone, type);
        return c == null ? null : Db.s(c, "code");
    }

    static JsonObject byPhone(Db db, String phone) {
        for (JsonObject m : db.table("members")) {
            if (Db.s(m, "mobilephone").equals(phone)) return m;
        }
        return null;
    }

    private static JsonObject findCode(Db db, String phone, String type) {
        for (JsonObject c : db.table("verifyCodes")) {
            if (Db.s(c, "mobilephone").equals(phone) && Db.s(c, "type").equals(type)) return c;
        }
        return null;
    }

    /** The code sent to the phone for the type if it matches and is unexpired; callers remove it once used. */
    private static JsonObject checkCode(Db db, String phone, String type, String code) throws ApiError {
        JsonObject c = findCode(db, phone, type);
        if (c == null || code.isEmpty() || !Db.s(c, "code").equals(code)) throw ApiError.fail("验证码错误");
        if (Long.parseLong(Db.s(c, "expires")) < System.currentTimeMillis()) throw ApiError.fail("验证码已过期");
        return c;
    }

    private static void checkPassword(String password) throws ApiError {
        if (password.length() < 6 || password.length() > 18) throw ApiError.fail("密码长度要大于6位小于18位");
    }

    /** The company fields of a register or level-up form, checked and put on the row. */
    private static void company(Db db, JsonObject row, Req req) throws ApiError {
        if (req.p("companyName").trim().isEmpty()) throw ApiError.fail("公司名字不能为空");
        if (req.p("companyLegal").trim().isEmpty()) throw ApiError.fail("公司法人不能为空");
        if (req.p("companyAddress").trim().isEmpty()) throw ApiError.fail("公司地址不能为空");
        int serviceType = Db.parse(req.p("serviceType"), 0);
        if (serviceType < 1 || serviceType > 4) throw ApiError.fail("请选择公司经营类型");
        JsonArray licence = new JsonArray();
        try {
            for (JsonElement url : JsonParser.parseString(req.p("companyLicenseImg")).getAsJsonArray()) licence.add(url);
        } catch (RuntimeException e) {
            // not a JSON array of URLs: no licence
        }
        if (licence.size() == 0) throw ApiError.fail("请上传公司营业执照");
        if (db.find("levels", req.p("levelId")) == null) throw ApiError.fail("请选择会员级别");
        // Sent as repeated fields, as "3,7" or as "[3, 7]".
        JsonArray equipment = new JsonArray();
        for (String v : req.all("companyEquipment")) {
            for (String id : v.replaceAll("[\\[\\] ]", "").split(",")) {
                JsonObject e = db.find("equipments", id);
                if (e != null && Db.s(e, "type").equals(String.valueOf(serviceType))) equipment.add(id);
            }
        }
        if (equipment.size() == 0) throw ApiError.fail("请先选择公司主营业务");
        for (String key : new String[]{"companyName", "companyLegal", "companyAddress", "companyTel", "levelId"}) {
            row.addProperty(key, req.p(key).trim());
        }
        row.addProperty("serviceType", String.valueOf(serviceType));
        row.addProperty("serviceTypeName", SERVICE_TYPES[serviceType]);
        row.add("companyLicenseImg", licence);
        row.add("companyEquipment", equipment);
        row.addProperty("companyDesc", "");
        row.add("companyUrl", JsonNull.INSTANCE);
        row.add("companyImgs", new JsonArray());
    }

    /** The equipment of the ids, as id and name; ids that name none are skipped. */
    static JsonArray equipment(Db db, JsonArray ids) {
        JsonArray equipment = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject e = db.find("equipments", id.getAsString());
            if (e == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Db.s(e, "id"));
            row.addProperty("name", Db.s(e, "name"));
            equipment.add(row);
        }
        return equipment;
    }

    private static JsonArray array(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Bids the member won: rows of "bids" with its userId and status "2" (已中标). */
    static int wonBids(Db db, String userId) {
        int won = 0;
        for (JsonObject b : db.table("bids")) {
            if (Db.s(b, "userId").equals(userId) && "2".equals(Db.s(b, "status"))) won++;
        }
        return won;
    }
}
