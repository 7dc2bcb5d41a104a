package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishing demands, a demand's details with its bids, bidding, confirming, and the member's own
 * demand lists. A demand's progress: "1" 竞标中, "2" 已中标 (a bid won), "3" 已完成 (closed by its
 * publisher). A bid's status: "1" 未中标 (open or lost), "2" 已中标.
 */
class Bidding {

    static void register(final StubServer s) {
        s.route("/api/demand/publish", req -> {
            JsonObject m = req.member();
            String type = req.p("type");
            JsonObject c = s.db.find("demandClasses", req.p("demandClass"));
            need(req, "title", "标题不能为空");
            need(req, "description", "请输入数量、故障描述");
            if (c == null || !Db.s(c, "type").equals(type)) throw ApiError.fail("请选择分类");
            if (type.equals("2")) {
                need(req, "brand", "请输入品牌");
                need(req, "kinds", "请输入型号");
                need(req, "life", "请输入使用年限");
            } else {
                need(req, "term", "请输入交期天数");
                need(req, "payment", "请输入付款期限");
            }
            JsonArray files = new JsonArray();
            try {
                for (JsonElement url : JsonParser.parseString(req.p("demandFile")).getAsJsonArray()) files.add(url);
            } catch (RuntimeException e) {
                // not a JSON array of URLs: no images
            }
            if (files.size() == 0) throw ApiError.fail("请选择图片，并确定上传！");
            if (Regions.lookup(req.p("gdArea")) == null) throw ApiError.fail("请先选择区域");
            JsonArray equipment = new JsonArray();
            for (String id : req.all("mainEquipment")) {
                JsonObject e = s.db.find("equipments", id);
                if (e != null && Db.s(e, "type").equals(type)) equipment.add(id);
            }
            if (equipment.size() == 0) throw ApiError.fail("请选择主营业务");
            String start = req.p("startDate"), end = req.p("endDate"), date = "\\d{4}-\\d{2}-\\d{2}";
            if (!start.matches(date) || !end.matches(date) || start.compareTo(end) >= 0) {
                throw ApiError.fail("结束日期大于开始日期！");
            }
            JsonObject d = new JsonObject();
            d.addProperty("ownerUserId", Db.s(m, "id"));
            d.addProperty("type", type);
            d.addProperty("classId", Db.s(c, "id"));
            for (String k : new String[]{"title", "description", "term", "payment", "brand", "kinds", "life"}) {
                d.addProperty(k, req.p(k).trim());
            }
            d.addProperty("isOffer", type.equals("2") ? "0" : req.p("isOffer").equals("1") ? "1" : "0");
            d.add("demandFile", files);
            d.addProperty("gdArea", req.p("gdArea"));
            d.add("mainEquipment", equipment);
            d.addProperty("startDate", start);
            d.addProperty("endDate", end);
            d.addProperty("progress", "1");
            d.addProperty("number", "");
            d.addProperty("createTime", Db.now());
            s.db.insert("demands", d);
            return new JsonObject();
        });
        s.route("/api/demand/details", req -> {
            JsonObject m = req.member();
            JsonObject d = s.db.find("demands", req.p("id"));
            if (d == null) throw ApiError.fail("需求不存在");
            String me = Db.s(m, "id");
            boolean owner = me.equals(Db.s(d, "ownerUserId"));
            List<JsonObject> bids = bids(s.db, d);
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "type", "title", "description", "term", "payment", "brand", "kinds",
                    "life", "number", "startDate", "endDate", "progress"}) {
                o.addProperty(k, Db.s(d, k));
            }
            JsonObject region = Regions.lookup(Db.s(d, "gdArea")), area = new JsonObject();
            area.addProperty("adcode", Db.s(d, "gdArea"));
            area.addProperty("name", region == null ? "" : Db.s(region, "provname") + Db.s(region, "cityname")
                    + (Db.s(region, "adcode").equals(Db.s(region, "citycode")) ? "" : Db.s(region, "adname")));
            o.add("area", area);
            JsonObject c = s.db.find("demandClasses", Db.s(d, "classId")), cls = new JsonObject();
            for (String k : new String[]{"id", "name", "type"}) cls.addProperty(k, c == null ? "" : Db.s(c, k));
            o.add("demandClass", cls);
            JsonArray files = new JsonArray();
            for (JsonElement url : d.getAsJsonArray("demandFile")) {
                JsonObject f = new JsonObject();
                f.addProperty("id", String.valueOf(files.size() + 1));
                f.add("path", url);
                files.add(f);
            }
            o.add("demandFile", files);
            o.add("mainEquipment", Accounts.equipment(s.db, d.getAsJsonArray("mainEquipment")));
            o.addProperty("publisher", Db.s(s.db.find("members", Db.s(d, "ownerUserId")), "name"));
            o.addProperty("bidNumber", String.valueOf(bids.size()));
            JsonArray offers = new JsonArray();
            for (JsonObject b : bids) {
                JsonObject u = s.db.find("members", Db.s(b, "userId"));
                JsonObject level = s.db.find("levels", Db.s(u, "levelId"));
                JsonObject row = new JsonObject();
                row.addProperty("id", Db.s(b, "id"));
                row.addProperty("userId", Db.s(b, "userId"));
                row.addProperty("companyName", Db.s(u, Db.s(u, "companyName").isEmpty() ? "name" : "companyName"));
                row.addProperty("bidCount", String.valueOf(Accounts.wonBids(s.db, Db.s(b, "userId"))));
                row.addProperty("levelName", level == null ? "" : Db.s(level, "name"));
                // Offers are public when the publisher chose so; else only the publisher and the bidder see one.
                boolean shown = owner || Db.s(d, "isOffer").equals("1") || me.equals(Db.s(b, "userId"));
                row.addProperty("price", shown ? Db.s(b, "price") : "");
                row.addProperty("status", Db.s(b, "status"));
                offers.add(row);
            }
            o.add("offerCompany", offers);
            o.addProperty("canBid", refusal(m, d, bids) == null ? "1" : "0");
            boolean canConfirm = owner && open(d) && !bids.isEmpty();
            o.addProperty("canConfirm", canConfirm ? "1" : "0");
            // The bid rows' confirm buttons send only the bidder's userId: remember which demand they are for.
            if (canConfirm) m.addProperty("confirmDemand", Db.s(d, "id"));
            return o;
        });
        s.route("/api/demand/bid", req -> {
            JsonObject m = req.member();
            JsonObject d = s.db.find("demands", req.p("id"));
            if (d == null) throw ApiError.fail("需求不存在");
            String why = refusal(m, d, bids(s.db, d));
            if (why != null) throw ApiError.fail(why);
            BigDecimal price;
            try {
                price = new BigDecimal(req.p("price").trim());
            } catch (NumberFormatException e) {
                price = BigDecimal.ZERO;
            }
            if (price.signum() <= 0) throw ApiError.fail("请输入正确的金额");
            JsonObject b = new JsonObject();
            b.addProperty("demandId", Db.s(d, "id"));
            b.addProperty("userId", Db.s(m, "id"));
            b.addProperty("price", price.toPlainString());
            b.addProperty("status", "1");
            b.addProperty("createTime", Db.now());
            s.db.insert("bids", b);
            return new JsonObject();
        });
        // id is a bidder's userId (the bid rows of the demand whose details the publisher opened last)
        // or one of the publisher's demands (the list closes it as found); no member has a demand's id (Db).
        s.route("/api/demand/confirm", req -> {
            JsonObject m = req.member();
            String me = Db.s(m, "id"), id = req.p("id");
            JsonObject viewed = s.db.find("demands", Db.s(m, "confirmDemand"));
            if (viewed != null && open(viewed) && me.equals(Db.s(viewed, "ownerUserId"))) {
                for (JsonObject b : bids(s.db, viewed)) {
                    if (Db.s(b, "userId").equals(id)) {
                        b.addProperty("status", "2");
                        viewed.addProperty("progress", "2");
                        m.remove("confirmDemand");
                        return new JsonObject();
                    }
                }
            }
            JsonObject d = s.db.find("demands", id);
            if (d == null || !me.equals(Db.s(d, "ownerUserId"))) throw ApiError.fail("需求不存在");
            if (!open(d)) throw ApiError.fail("该需求已结束");
            d.addProperty("progress", "3");
            return new JsonObject();
        });
        s.route("/api/member/demand/publish_list", req -> {
            String me = Db.s(req.member(), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : Demands.newest(s.db)) {
                if (me.equals(Db.s(d, "ownerUserId")) && in(req, d)) rows.add(Demands.listRow(s.db, d));
            }
            return Db.page(rows, req);
        });
        s.route("/api/member/demand/bid_list", req -> {
            String me = Db.s(req.member(), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : Demands.newest(s.db)) {
                if (!in(req, d)) continue;
                for (JsonObject b : bids(s.db, d)) {
                    // 已中标 lists only the demands whose chosen bid is this member's.
                    boolean won = !Db.s(d, "progress").equals("2") || Db.s(b, "status").equals("2");
                    if (me.equals(Db.s(b, "userId")) && won) rows.add(Demands.listRow(s.db, d));
                }
            }
            return Db.page(rows, req);
        });
    }

    private static void need(Req req, String key, String msg) throws ApiError {
        if (req.p(key).trim().isEmpty()) throw ApiError.fail(msg);
    }

    static boolean open(JsonObject d) {
        return Db.s(d, "progress").equals("1");
    }

    /** Whether the demand is in the one state that the list tab's code names: "1" 竞标中, "3" 已中标, "6" 已完成. */
    static boolean in(Req req, JsonObject d) {
        String tab = req.p("progress");
        return Db.s(d, "progress").equals(tab.equals("3") ? "2" : tab.equals("6") ? "3" : tab);
    }

    /** The demand's bids, oldest first. */
    static List<JsonObject> bids(Db db, JsonObject d) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : db.table("bids")) {
            if (Db.s(b, "demandId").equals(Db.s(d, "id"))) rows.add(b);
        }
        return rows;
    }

    /** Why the member may not bid on the demand, or null: approved companies bid once on others' open demands. */
    static String refusal(JsonObject m, JsonObject d, List<JsonObject> bids) {
        if (Db.s(m, "id").equals(Db.s(d, "ownerUserId"))) return "不能竞标自己发布的需求";
        if (!open(d)) return "该需求已停止竞标";
        if (!Db.s(m, "type").equals("2")) return "只有企业用户可以竞标";
        if (!Db.s(m, "status").equals("正常")) return "企业审核通过后才能竞标";
        for (JsonObject b : bids) {
            if (Db.s(b, "userId").equals(Db.s(m, "id"))) return "您已竞标过该需求";
        }
        return null;
    }
}
