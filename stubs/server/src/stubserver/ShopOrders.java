package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shop orders, made from the member's cart lines and priced here: status 1 unpaid, 2 paid, 3
 * shipped, 4 received, 5 evaluated, 6 cancelled. Payment and shipping happen outside the app, so
 * no endpoint moves an order to 2 or 3.
 */
class ShopOrders {

    private static final String[] STATUS = {"", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消"};

    static void register(final StubServer s) {
        final Db db = s.db;
        // What an order of these cart lines would be: the lines, their total and the default address.
        s.route("/api/shop/order/confirm", req -> {
            JsonObject m = req.member();
            JsonArray items = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject line : lines(db, m, req.p("skuIds"))) {
                JsonObject item = Shop.item(db, line);
                JsonObject sku = db.find("shopSkus", Db.s(line, "skuId"));
                item.addProperty("isOutStock", Integer.parseInt(Db.s(line, "num")) > Integer.parseInt(Db.s(sku, "stock")) ? "1" : "0");
                item.addProperty("isUnShow", "0");
                items.add(item);
                total = total.add(lineTotal(item));
            }
            JsonObject address = Addresses.byDefault(db, m);
            JsonObject o = new JsonObject();
            o.add("address", address == null ? null : Addresses.brief(address));
            o.add("items", items);
            o.addProperty("total", Shop.money(total));
            return o;
        });
        // An unpaid order of the cart lines: their stock is taken and the lines leave the cart.
        s.route("/api/shop/order/create", req -> {
            JsonObject m = req.member();
            JsonObject address = Addresses.own(db, m, req.p("addressId"));
            List<JsonObject> lines = lines(db, m, req.p("skuIds"));
            for (JsonObject line : lines) {
                Shop.inStock(db.find("shopSkus", Db.s(line, "skuId")), Integer.parseInt(Db.s(line, "num")));
            }
            JsonArray items = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject line : lines) {
                JsonObject item = Shop.item(db, line);
                item.addProperty("totalPrice", Shop.money(lineTotal(item)));
                items.add(item);
                total = total.add(lineTotal(item));
                restock(db, item, -1);
                db.remove("shopCarts", line);
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", Db.s(m, "id"));
            o.addProperty("status", "1");
            o.addProperty("createTime", Db.now());
            o.add("items", items);
            o.addProperty("productsPrice", Shop.money(total));
            o.addProperty("orderPrice", Shop.money(total));
            o.addProperty("receiverName", Db.s(address, "consigner"));
            o.addProperty("receiverMobile", Db.s(address, "mobile"));
            o.addProperty("receiverAddress", Addresses.full(address));
            db.insert("shopOrders", o);
            o.addProperty("orderNo", Db.now().replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(Db.s(o, "id"))));
            JsonObject created = new JsonObject();
            created.addProperty("id", Db.s(o, "id"));
            created.addProperty("orderNo", Db.s(o, "orderNo"));
            return created;
        });
        // The order string for the Alipay SDK's payV2 (unsigned: there is no merchant key here).
        // The order stays unpaid until Alipay reports the payment, which nothing here does.
        s.route("/api/shop/order/pay", req -> {
            JsonObject o = own(db, req.member(), req.p("id"));
            if (!Db.s(o, "status").equals("1")) throw ApiError.fail("订单已支付或已关闭");
            if (!req.p("type").equals("1")) throw ApiError.fail("暂时只支持支付宝付款");
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", Db.s(o, "orderNo"));
            biz.addProperty("total_amount", Db.s(o, "orderPrice"));
            biz.addProperty("subject", "行业商城订单" + Db.s(o, "orderNo"));
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            return "app_id=chain&biz_content=" + encode(biz.toString()) + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&timestamp=" + encode(Db.now()) + "&version=1.0";
        });
        s.route("/api/member/order/shop/details", req -> view(own(db, req.member(), req.p("id"))));
        // The member's orders in one status, newest first.
        s.route("/api/member/order/shop/list", req -> {
            JsonObject m = req.member();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> all = db.table("shopOrders");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject o = all.get(i);
                if (Db.s(o, "userId").equals(Db.s(m, "id")) && Db.s(o, "status").equals(req.p("status"))) rows.add(view(o));
            }
            return Db.page(rows, req);
        });
        s.route("/api/shop/order/cancel", req -> {
            JsonObject o = move(own(db, req.member(), req.p("id")), "1", "6", "只有待付款的订单可以取消");
            for (JsonElement item : o.getAsJsonArray("items")) restock(db, item.getAsJsonObject(), 1);
            return null;
        });
        s.route("/api/shop/order/receipt", req -> {
            move(own(db, req.member(), req.p("id")), "3", "4", "订单尚未发货或已收货");
            return null;
        });
        // Received to evaluated: the comment becomes an evaluation of each product of the order.
        s.route("/api/shop/order/evaluate", req -> {
            JsonObject m = req.member();
            JsonObject o = own(db, m, req.p("id"));
            String content = req.p("content").trim();
            if (content.isEmpty()) throw ApiError.fail("请先输入评论");
            move(o, "4", "5", "该订单不能评价");
            Set<String> products = new HashSet<>();
            for (JsonElement item : o.getAsJsonArray("items")) {
                String productId = Db.s(item.getAsJsonObject(), "productId");
                if (!products.add(productId)) continue;
                JsonObject e = new JsonObject();
                e.addProperty("productId", productId);
                e.addProperty("orderId", Db.s(o, "id"));
                e.addProperty("userId", Db.s(m, "id"));
                e.addProperty("content", content);
                e.addProperty("explain", "");
                e.addProperty("createTime", Db.now());
                db.insert("shopEvaluates", e);
            }
            return null;
        });
    }

    /** The member's cart lines of a comma list of sku ids. */
    private static List<JsonObject> lines(Db db, JsonObject m, String skuIds) throws ApiError {
        List<JsonObject> lines = new ArrayList<>();
        for (String skuId : skuIds.split(",")) {
            if (!skuId.trim().isEmpty()) lines.add(Shop.ownLine(db, m, skuId.trim()));
        }
        if (lines.isEmpty()) throw ApiError.fail("请选择要结算的商品");
        return lines;
    }

    private static BigDecimal lineTotal(JsonObject item) {
        return new BigDecimal(Db.s(item, "price")).multiply(new BigDecimal(Db.s(item, "num")));
    }

    /** Gives an order item's quantity back to its sku's stock (sign 1) or takes it (sign -1). */
    private static void restock(Db db, JsonObject item, int sign) {
        JsonObject sku = db.find("shopSkus", Db.s(item, "skuId"));
        int stock = Integer.parseInt(Db.s(sku, "stock")) + sign * Integer.parseInt(Db.s(item, "num"));
        sku.addProperty("stock", String.valueOf(stock));
    }

    private static JsonObject own(Db db, JsonObject m, String id) throws ApiError {
        JsonObject o = db.find("shopOrders", id);
        if (o == null || !Db.s(o, "userId").equals(Db.s(m, "id"))) throw ApiError.fail("订单不存在");
        return o;
    }

    private static JsonObject move(JsonObject o, String from, String to, String refusal) throws ApiError {
        if (!Db.s(o, "status").equals(from)) throw ApiError.fail(refusal);
        o.addProperty("status", to);
        return o;
    }

    /** An order as the lists and the details show it. */
    private static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("userId");
        v.addProperty("statusName", STATUS[Integer.parseInt(Db.s(o, "status"))]);
        // The time left to pay, as the second-hand orders show it (nothing here closes a late order).
        v.addProperty("countdown", Db.s(o, "status").equals("1") ? "剩余" + Math.max(0, Second.minutesLeft(o)) + "分钟" : "");
        int totalNum = 0;
        for (JsonElement item : o.getAsJsonArray("items")) totalNum += Integer.parseInt(Db.s(item.getAsJsonObject(), "num"));
        v.addProperty("totalNum", String.valueOf(totalNum));
        return v;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
