package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The second-hand market: classes, products with their comments, publishing and editing, the
 * seller's list, shipping, and orders. A product is 1 under review, 2 on sale, 3 taken down or 4
 * sold; an order is 1 unpaid, 2 paid, 3 shipped, 5 received or 6 cancelled. Nothing here approves
 * a product or pays an order: there is no review desk and no payment notice.
 */
class Second {

    static final String[] PRODUCT_STATUS = {"", "审核中", "出售中", "已下架", "已售出"};
    static final String[] ORDER_STATUS = {"", "待付款", "待发货", "待收货", "", "已完成", "已取消"};
    /** Minutes an unpaid order holds its product before it is cancelled. */
    static final long PAY_MINUTES = 30;

    private final Db db;

    private Second(Db db) {
        this.db = db;
    }

    static void register(final StubServer s) {
        final Second m = new Second(s.db);
        s.route("/api/second/home/banner", req -> array(s.db.table("secondBanners")));
        s.route("/api/second/class", req -> array(s.db.table("secondClasses")));
        s.route("/api/second/home/list", req -> m.home());
        s.route("/api/second/product/list", m::list);
        s.route("/api/second/product/details", m::details);
        s.route("/api/comment/reply", m::reply);
        s.route("/api/second/product/publish", req -> {
            JsonObject p = new JsonObject();
            p.addProperty("userId", Db.s(req.member(), "id"));
            m.fill(p, req);
            p.addProperty("status", "1");
            p.addProperty("createTime", Db.now());
            s.db.insert("secondProducts", p);
            return null;
        });
        s.route("/api/second/product/edit_info", m::editInfo);
        s.route("/api/second/product/update", req -> {
            JsonObject p = m.editable(req);
            m.fill(p, req);
            // A product on sale goes back under review; a taken-down one stays down.
            if (Db.s(p, "status").equals("2")) p.addProperty("status", "1");
            return null;
        });
        s.route("/api/member/second/publish_list", m::publishList);
        s.route("/api/second/unshow", req -> {
            JsonObject p = m.mine(req);
            if (!Db.s(p, "status").equals("2")) throw ApiError.fail("只有出售中的商品可以下架");
            if (m.unpaid(Db.s(p, "id")) != null) throw ApiError.fail("商品有待付款的订单，暂不能下架");
            p.addProperty("status", "3");
            return null;
        });
        // Put back on the shelf, it is reviewed again.
        s.route("/api/second/show", req -> {
            JsonObject p = m.mine(req);
            if (!Db.s(p, "status").equals("3")) throw ApiError.fail("只有已下架的商品可以上架");
            p.addProperty("status", "1");
            return null;
        });
        s.route("/api/member/second/publish_order_details", m::sale);
        s.route("/api/second/get_express", req -> {
            JsonObject o = m.sold(m.mine(req)), w = new JsonObject();
            w.add("shipmentType", o.get("shipmentType"));
            w.add("expressCompany", o.get("expressCompany"));
            w.add("expressNo", o.get("expressNo"));
            return w;
        });
        s.route("/api/second/shipment", req -> {
            JsonObject o = m.sold(m.mine(req));
            if (!Db.s(o, "status").equals("2")) throw ApiError.fail("订单不是待发货状态");
            express(o, req);
            o.addProperty("status", "3");
            o.addProperty("shipTime", Db.now());
            return null;
        });
        s.route("/api/second/update_express", req -> {
            JsonObject o = m.sold(m.mine(req));
            if (!Db.s(o, "status").equals("3")) throw ApiError.fail(Db.s(o, "status").equals("2") ? "订单尚未发货" : "订单已完成，不能修改物流信息");
            express(o, req);
            return null;
        });
        s.route("/api/second/order/confirm", m::confirm);
        s.route("/api/second/order/create", m::create);
        s.route("/api/second/order/pay", m::pay);
        s.route("/api/member/order/second/details", req -> m.orderView(m.myOrder(req), true));
        s.route("/api/member/order/second/list", req -> {
            String userId = Db.s(req.member(), "id"), status = req.p("status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : m.orders()) {
                if (Db.s(o, "userId").equals(userId) && (status.isEmpty() || Db.s(o, "status").equals(status))) rows.add(m.orderView(o, false));
            }
            Collections.reverse(rows);
            return Db.page(rows, req);
        });
        s.route("/api/second/order/cancel", req -> {
            JsonObject o = m.myOrder(req);
            if (!Db.s(o, "status").equals("1")) throw ApiError.fail("只有待付款的订单可以取消");
            o.addProperty("status", "6");
            return null;
        });
        s.route("/api/second/order/receipt", req -> {
            JsonObject o = m.myOrder(req);
            if (!Db.s(o, "status").equals("3")) throw ApiError.fail("订单不是待收货状态");
            o.addProperty("status", "5");
            return null;
        });
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    // ---- products

    /** One section for each top-level class with products on sale: its six newest. */
    private JsonArray home() {
        JsonArray out = new JsonArray();
        for (JsonObject c : db.table("secondClasses")) {
            if (!Db.s(c, "parentId").isEmpty()) continue;
            List<JsonObject> rows = onSale(Db.s(c, "id"), "");
            rows.sort(NEWEST);
            JsonArray newList = new JsonArray();
            for (JsonObject p : rows.subList(0, Math.min(6, rows.size()))) {
                JsonObject n = new JsonObject();
                n.addProperty("id", Db.s(p, "id"));
                n.addProperty("title", Db.s(p, "title"));
                n.add("img", img(p));
                newList.add(n);
            }
            if (newList.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Db.s(c, "id"));
            o.addProperty("name", Db.s(c, "name"));
            o.add("newList", newList);
            out.add(o);
        }
        return out;
    }

    /** Newest first; equal times by the later id. */
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject p) -> Db.s(p, "createTime"))
            .thenComparing(p -> Long.parseLong(Db.s(p, "id"))).reversed();

    /** Products on sale in a class (a top-level class takes in its children) whose title or content holds the key. */
    private List<JsonObject> onSale(String classId, String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : db.table("secondProducts")) {
            if (!Db.s(p, "status").equals("2")) continue;
            JsonObject c = db.find("secondClasses", Db.s(p, "secondClass"));
            boolean inClass = classId.isEmpty() || classId.equals(Db.s(p, "secondClass")) || (c != null && classId.equals(Db.s(c, "parentId")));
            if (inClass && (Db.s(p, "title").contains(key) || Db.s(p, "content").contains(key))) rows.add(p);
        }
        return rows;
    }

    /** sortName 1 overall (most comments, then newest), 2 time, 3 price; sortType "0" ascending, else descending. */
    private Object list(Req req) {
        List<JsonObject> rows = onSale(req.p("classId"), req.p("key").trim());
        Comparator<JsonObject> by;
        if (req.p("sortName").equals("3")) {
            by = Comparator.comparing((JsonObject p) -> Double.parseDouble(Db.s(p, "price")));
        } else if (req.p("sortName").equals("2")) {
            by = Comparator.comparing((JsonObject p) -> Db.s(p, "createTime"));
        } else {
            by = Comparator.comparing((JsonObject p) -> comments(Db.s(p, "id")).size()).thenComparing(p -> Db.s(p, "createTime"));
        }
        by = by.thenComparing(p -> Long.parseLong(Db.s(p, "id")));
        rows.sort(req.p("sortType").equals("0") ? by : by.reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Db.s(p, "id"));
            o.addProperty("title", Db.s(p, "title"));
            o.addProperty("price", Db.s(p, "price"));
            o.add("img", img(p));
            o.addProperty("evaluates", String.valueOf(comments(Db.s(p, "id")).size()));
            items.add(o);
        }
        return Db.page(items, req);
    }

    /** A product anyone may see when on sale or sold; its seller alone when under review or taken down. */
    private JsonObject visible(String id, JsonObject viewer) throws ApiError {
        JsonObject p = db.find("secondProducts", id);
        if (p == null) throw ApiError.fail("商品不存在");
        String st = Db.s(p, "status");
        if ((st.equals("1") || st.equals("3")) && !own(p, viewer)) throw ApiError.fail("商品已下架");
        return p;
    }

    private static boolean own(JsonObject p, JsonObject member) {
        return member != null && Db.s(p, "userId").equals(Db.s(member, "id"));
    }

    private Object details(Req req) throws ApiError {
        JsonObject viewer = req.memberOrNull();
        JsonObject p = visible(req.p("id"), viewer), seller = db.find("members", Db.s(p, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Db.s(p, "id"));
        o.addProperty("title", Db.s(p, "title"));
        o.addProperty("content", Db.s(p, "content"));
        o.addProperty("price", Db.s(p, "price"));
        o.addProperty("costPrice", Db.s(p, "costPrice"));
        o.add("imgArray", p.get("imgArray"));
        o.addProperty("userId", Db.s(seller, "id"));
        o.addProperty("userName", Db.s(seller, "name"));
        o.add("userHeadImg", seller.get("headImg"));
        o.addProperty("canBuy", Db.s(p, "status").equals("2") && !own(p, viewer) ? "1" : "0");
        List<JsonObject> all = comments(Db.s(p, "id"));
        o.addProperty("evaluates", String.valueOf(all.size()));
        // Top-level comments newest first, each with its replies in the order written.
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i);
            if (!Db.s(c, "parent").isEmpty()) continue;
            JsonObject e = comment(c);
            JsonArray children = new JsonArray();
            for (JsonObject r : all) {
                if (!Db.s(r, "parent").equals(Db.s(c, "id"))) continue;
                JsonObject ch = comment(r);
                ch.addProperty("parent", Db.s(r, "parent"));
                ch.addProperty("becomment", Db.s(r, "becomment"));
                ch.addProperty("becommentName", Db.s(db.find("members", Db.s(r, "becomment")), "name"));
                children.add(ch);
            }
            e.add("children", children);
            list.add(e);
        }
        o.add("evaluateList", list);
        return o;
    }

    private List<JsonObject> comments(String productId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : db.table("secondComments")) {
            if (Db.s(c, "targetId").equals(productId)) rows.add(c);
        }
        return rows;
    }

    private JsonObject comment(JsonObject c) {
        JsonObject m = db.find("members", Db.s(c, "creator")), o = new JsonObject();
        o.addProperty("id", Db.s(c, "id"));
        o.addProperty("targetId", Db.s(c, "targetId"));
        o.addProperty("content", Db.s(c, "content"));
        o.addProperty("createTime", Db.s(c, "createTime"));
        o.addProperty("creator", Db.s(m, "id"));
        o.addProperty("creatorName", Db.s(m, "name"));
        o.add("headImg", m.get("headImg"));
        return o;
    }

    /** A comment on a product (type "3"), or a reply to one of its top-level comments. */
    private Object reply(Req req) throws ApiError {
        JsonObject member = req.member();
        if (!req.p("type").equals("3")) throw ApiError.fail("不支持的评论类型");
        JsonObject p = visible(req.p("targetId"), member);
        String content = req.p("content").trim(), parentId = req.p("parentId");
        if (content.isEmpty()) throw ApiError.fail("请先输入留言");
        JsonObject c = new JsonObject();
        c.addProperty("targetId", Db.s(p, "id"));
        c.addProperty("type", "3");
        c.addProperty("parent", parentId);
        c.addProperty("creator", Db.s(member, "id"));
        if (!parentId.isEmpty()) {
            JsonObject parent = db.find("secondComments", parentId);
            if (parent == null || !Db.s(parent, "targetId").equals(Db.s(p, "id")) || !Db.s(parent, "parent").isEmpty()) {
                throw ApiError.fail("评论不存在");
            }
            c.addProperty("becomment", Db.s(parent, "creator"));
        }
        c.addProperty("content", content);
        c.addProperty("createTime", Db.now());
        db.insert("secondComments", c);
        return null;
    }

    /** Checks and stores the fields of the publish and edit forms. */
    private void fill(JsonObject p, Req req) throws ApiError {
        String title = req.p("title").trim(), content = req.p("content").trim();
        if (title.isEmpty()) throw ApiError.fail("标题不能为空");
        if (content.isEmpty()) throw ApiError.fail("内容不能为空");
        String price = money(req.p("price"), "价格");
        String costPrice = req.p("costPrice").trim().isEmpty() ? "" : money(req.p("costPrice"), "原价");
        JsonObject c = db.find("secondClasses", req.p("secondClass"));
        if (c == null || Db.s(c, "parentId").isEmpty()) throw ApiError.fail("请选择分类");
        if (Regions.lookup(req.p("area")) == null) throw ApiError.fail("请选择区域");
        JsonArray imgs = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(req.p("imgArray")).getAsJsonArray()) {
                if (e.getAsString().startsWith("http")) imgs.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            imgs = new JsonArray();
        }
        if (imgs.size() == 0) throw ApiError.fail("请选择图片，并确定上传！");
        p.addProperty("title", title);
        p.addProperty("content", content);
        p.addProperty("price", price);
        p.addProperty("costPrice", costPrice);
        p.addProperty("secondClass", Db.s(c, "id"));
        p.addProperty("area", req.p("area"));
        p.add("imgArray", imgs);
    }

    private static String money(String v, String name) throws ApiError {
        try {
            double d = Double.parseDouble(v.trim());
            if (d > 0 && d < 1e9) return String.format(Locale.ROOT, "%.2f", d);
        } catch (NumberFormatException e) {
            // told below
        }
        throw ApiError.fail(name + "格式不正确");
    }

    /** The caller's own product named by id. */
    private JsonObject mine(Req req) throws ApiError {
        JsonObject member = req.member(), p = db.find("secondProducts", req.p("id"));
        if (p == null || !own(p, member)) throw ApiError.fail("商品不存在");
        return p;
    }

    /** The caller's product when it may be edited: not sold, and no order waiting for payment. */
    private JsonObject editable(Req req) throws ApiError {
        JsonObject p = mine(req);
        if (Db.s(p, "status").equals("4")) throw ApiError.fail("已售出的商品不能编辑");
        if (unpaid(Db.s(p, "id")) != null) throw ApiError.fail("商品有待付款的订单，暂不能编辑");
        return p;
    }

    private Object editInfo(Req req) throws ApiError {
        JsonObject p = editable(req), o = new JsonObject();
        for (String k : new String[]{"id", "title", "content", "price", "costPrice", "secondClass"}) o.addProperty(k, Db.s(p, k));
        o.addProperty("secondClassName", Db.s(db.find("secondClasses", Db.s(p, "secondClass")), "name"));
        o.add("imgArray", p.get("imgArray"));
        JsonObject r = Regions.lookup(Db.s(p, "area")), a = new JsonObject();
        for (String k : new String[]{"provcode", "provname", "citycode", "cityname", "adcode"}) a.addProperty(k, Db.s(r, k));
        a.addProperty("name", Db.s(r, "adname"));
        a.addProperty("level", Db.s(r, "adcode").equals(Db.s(r, "citycode")) ? "city" : "district");
        o.add("area", a);
        return o;
    }

    private Object publishList(Req req) throws ApiError {
        JsonObject member = req.member();
        String status = req.p("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : db.table("secondProducts")) {
            if (own(p, member) && (status.isEmpty() || Db.s(p, "status").equals(status))) rows.add(p);
        }
        rows.sort(NEWEST);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : rows) {
            String id = Db.s(p, "id"), st = Db.s(p, "status");
            JsonObject o = new JsonObject(), sold = paid(id);
            o.addProperty("id", id);
            o.addProperty("title", Db.s(p, "title"));
            o.addProperty("price", Db.s(p, "price"));
            o.add("img", img(p));
            o.addProperty("evaluates", String.valueOf(comments(id).size()));
            o.addProperty("status", st);
            o.addProperty("statusName", PRODUCT_STATUS[Integer.parseInt(st)]);
            o.addProperty("canEdit", unpaid(id) == null ? "1" : "0");
            o.addProperty("canShipment", st.equals("4") && sold != null && Db.s(sold, "status").equals("2") ? "1" : "0");
            items.add(o);
        }
        return Db.page(items, req);
    }

    private static JsonElement img(JsonObject p) {
        JsonArray imgs = p.getAsJsonArray("imgArray");
        return imgs.size() > 0 ? imgs.get(0) : null;
    }

    // ---- orders

    /** Every order, after cancelling those left unpaid for longer than PAY_MINUTES. */
    private List<JsonObject> orders() {
        List<JsonObject> rows = db.table("secondOrders");
        for (JsonObject o : rows) {
            if (Db.s(o, "status").equals("1") && minutesLeft(o) <= 0) o.addProperty("status", "6");
        }
        return rows;
    }

    static long minutesLeft(JsonObject o) {
        try {
            long made = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Db.s(o, "createTime")).getTime();
            return PAY_MINUTES - (System.currentTimeMillis() - made) / 60000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The product's order waiting for payment, or null. */
    private JsonObject unpaid(String productId) {
        for (JsonObject o : orders()) {
            if (Db.s(o, "productId").equals(productId) && Db.s(o, "status").equals("1")) return o;
        }
        return null;
    }

    /** The product's paid order (paid, shipped or received), or null. */
    private JsonObject paid(String productId) {
        for (JsonObject o : orders()) {
            if (Db.s(o, "productId").equals(productId) && Db.s(o, "status").matches("[235]")) return o;
        }
        return null;
    }

    private JsonObject sold(JsonObject product) throws ApiError {
        JsonObject o = paid(Db.s(product, "id"));
        if (o == null) throw ApiError.fail("该商品还没有已付款的订单");
        return o;
    }

    /** Stores how the order travels: "1" by courier with company and number, "2" handed over in person. */
    private static void express(JsonObject o, Req req) throws ApiError {
        String type = req.p("shipmentType"), company = req.p("expressCompany").trim(), no = req.p("expressNo").trim();
        if (!type.equals("1") && !type.equals("2")) throw ApiError.fail("请选择发货方式");
        if (type.equals("1") && company.isEmpty()) throw ApiError.fail("物流公司不能为空");
        if (type.equals("1") && no.isEmpty()) throw ApiError.fail("物流单号不能为空");
        o.addProperty("shipmentType", type);
        o.addProperty("expressCompany", type.equals("1") ? company : null);
        o.addProperty("expressNo", type.equals("1") ? no : null);
    }

    /** The seller's view of a sold product: ManageProduct2 shows orderNo as 物流单号 and createTime as 物流日期. */
    private Object sale(Req req) throws ApiError {
        JsonObject o = sold(mine(req)), v = orderView(o, true);
        v.addProperty("userName", Db.s(o, "receiverName"));
        v.add("shipmentType", o.get("shipmentType"));
        if (Db.s(o, "shipmentType").equals("1")) {
            v.addProperty("orderNo", Db.s(o, "expressNo"));
            v.addProperty("createTime", Db.s(o, "shipTime"));
        }
        return v;
    }

    /** A product the caller may buy: on sale and someone else's. */
    private JsonObject buyable(Req req) throws ApiError {
        JsonObject member = req.member(), p = db.find("secondProducts", req.p("id"));
        if (p == null) throw ApiError.fail("商品不存在");
        if (own(p, member)) throw ApiError.fail("不能购买自己的商品");
        if (!Db.s(p, "status").equals("2")) throw ApiError.fail(Db.s(p, "status").equals("4") ? "商品已售出" : "商品已下架");
        return p;
    }

    private Object confirm(Req req) throws ApiError {
        JsonObject p = buyable(req), seller = db.find("members", Db.s(p, "userId")), o = new JsonObject();
        for (String k : new String[]{"id", "title", "price", "costPrice"}) o.addProperty(k, Db.s(p, k));
        o.add("img", img(p));
        o.addProperty("userName", Db.s(seller, "name"));
        o.addProperty("canBuy", unpaid(Db.s(p, "id")) == null ? "1" : "0");
        JsonObject address = null;
        for (JsonObject a : db.table("addresses")) {
            if (Db.s(a, "userId").equals(req.p("userId")) && Db.s(a, "isDefault").equals("1")) {
                address = new JsonObject();
                for (String k : new String[]{"id", "consigner", "mobile", "isDefault"}) address.addProperty(k, Db.s(a, k));
                address.addProperty("address", Addresses.full(a));
            }
        }
        o.add("address", address);
        return o;
    }

    /** An unpaid order of one product; the product stays on sale, held by the order until it is paid or cancelled. */
    private Object create(Req req) throws ApiError {
        JsonObject p = buyable(req), held = unpaid(Db.s(p, "id"));
        if (held != null) {
            throw ApiError.fail(Db.s(held, "userId").equals(req.p("userId")) ? "您已下单，请到订单列表中支付" : "该商品已被他人下单");
        }
        JsonObject a = db.find("addresses", req.p("addressId"));
        if (a == null || !Db.s(a, "userId").equals(req.p("userId"))) throw ApiError.fail("请选择默认收货地址");
        JsonObject o = new JsonObject();
        o.addProperty("productId", Db.s(p, "id"));
        o.addProperty("userId", req.p("userId"));
        o.addProperty("sellerId", Db.s(p, "userId"));
        o.addProperty("orderPrice", Db.s(p, "price"));
        o.addProperty("productTitle", Db.s(p, "title"));
        o.add("img", img(p));
        o.addProperty("receiverName", Db.s(a, "consigner"));
        o.addProperty("receiverMobile", Db.s(a, "mobile"));
        o.addProperty("receiverAddress", Addresses.full(a));
        o.addProperty("status", "1");
        o.addProperty("createTime", Db.now());
        db.insert("secondOrders", o);
        String no = "S" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", Long.parseLong(Db.s(o, "id")));
        o.addProperty("orderNo", no);
        JsonObject r = new JsonObject();
        r.addProperty("id", Db.s(o, "id"));
        r.addProperty("orderNo", no);
        return r;
    }

    /** The order string the app hands to Alipay's PayTask; the order stays unpaid until a payment notice, which never comes here. */
    private Object pay(Req req) throws ApiError {
        JsonObject o = myOrder(req);
        if (!Db.s(o, "status").equals("1")) throw ApiError.fail("订单不是待付款状态");
        o.addProperty("outTradeNo", Db.s(o, "orderNo"));
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", Db.s(o, "outTradeNo"));
        biz.addProperty("total_amount", Db.s(o, "orderPrice"));
        biz.addProperty("subject", Db.s(o, "productTitle"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        try {
            // Unlike a real Alipay app-pay order string, this one has a fixed app_id and no
            // sign_type or sign parameter, both of which Alipay requires, so the string PayTask
            // receives is unsigned.
            return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&version=1.0&timestamp="
                    + URLEncoder.encode(Db.now(), "UTF-8") + "&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The caller's own order (as buyer) named by id. */
    private JsonObject myOrder(Req req) throws ApiError {
        String userId = Db.s(req.member(), "id");
        for (JsonObject o : orders()) {
            if (Db.s(o, "id").equals(req.p("id")) && Db.s(o, "userId").equals(userId)) return o;
        }
        throw ApiError.fail("订单不存在");
    }

    private JsonObject orderView(JsonObject o, boolean full) {
        JsonObject v = new JsonObject();
        String st = Db.s(o, "status");
        for (String k : new String[]{"id", "orderNo", "orderPrice", "productId", "productTitle", "status"}) v.addProperty(k, Db.s(o, k));
        v.add("img", o.get("img"));
        v.addProperty("statusName", ORDER_STATUS[Integer.parseInt(st)]);
        if (full) {
            for (String k : new String[]{"createTime", "outTradeNo", "receiverName", "receiverMobile", "receiverAddress"}) v.addProperty(k, Db.s(o, k));
            v.addProperty("userName", Db.s(db.find("members", Db.s(o, "sellerId")), "name"));
            v.addProperty("countdown", st.equals("1") ? "剩余" + minutesLeft(o) + "分钟" : "");
        }
        return v;
    }
}
