package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The industry shop: classes, products with their spec groups and a sku for each combination,
 * evaluations, and each member's cart. Orders are in ShopOrders, addresses in Addresses.
 */
class Shop {

    static void register(final StubServer s) {
        final Db db = s.db;
        s.route("/api/shop/class", req -> {
            JsonArray all = new JsonArray();
            for (JsonObject c : db.table("shopClasses")) all.add(c);
            return all;
        });
        // key: part of the title; classId: a class with its sub-classes; sortName "1" 综合 (sales),
        // "2" time, "3" price; sortType "0" ascending, else descending.
        s.route("/api/shop/product/list", req -> {
            Set<String> classes = withChildren(db, req.p("classId"));
            String key = req.p("key").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : db.table("shopProducts")) {
                if (Db.s(p, "title").toLowerCase().contains(key)
                        && (classes == null || classes.contains(Db.s(p, "classId")))) {
                    found.add(p);
                }
            }
            Comparator<JsonObject> order;
            if (req.p("sortName").equals("2")) {
                order = Comparator.comparing((JsonObject p) -> Db.s(p, "createTime"));
            } else if (req.p("sortName").equals("3")) {
                order = Comparator.comparing((JsonObject p) -> price(db, p));
            } else {
                order = Comparator.comparingInt((JsonObject p) -> Integer.parseInt(Db.s(p, "sales")));
            }
            if (!req.p("sortType").equals("0")) order = order.reversed();
            found.sort(order.thenComparingInt(p -> Integer.parseInt(Db.s(p, "id"))));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : found) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Db.s(p, "id"));
                o.addProperty("title", Db.s(p, "title"));
                o.add("img", p.getAsJsonArray("imgArray").get(0));
                o.addProperty("price", money(price(db, p)));
                o.addProperty("sales", Db.s(p, "sales"));
                o.addProperty("evaluates", String.valueOf(evaluates(db, Db.s(p, "id")).size()));
                rows.add(o);
            }
            return Db.page(rows, req);
        });
        // The product page: its images, lowest price and the three latest evaluations.
        s.route("/api/shop/product/details", req -> {
            JsonObject p = product(db, req.p("id"));
            List<JsonObject> evaluates = evaluates(db, Db.s(p, "id"));
            JsonArray latest = new JsonArray();
            for (int i = 0; i < Math.min(3, evaluates.size()); i++) latest.add(evaluate(db, evaluates.get(i)));
            JsonObject o = new JsonObject();
            o.addProperty("id", Db.s(p, "id"));
            o.addProperty("title", Db.s(p, "title"));
            o.addProperty("price", money(price(db, p)));
            o.add("imgArray", p.get("imgArray"));
            o.addProperty("evaluates", String.valueOf(evaluates.size()));
            o.add("evaluateList", latest);
            return o;
        });
        s.route("/api/shop/product/params", req -> product(db, req.p("id")).get("params"));
        s.route("/api/shop/product/content", req -> Db.s(product(db, req.p("id")), "content"));
        // Spec groups and every sku, whose specItems "group:value,group:value" name its combination.
        s.route("/api/shop/product/spec", req -> {
            JsonObject p = product(db, req.p("id"));
            JsonArray skus = new JsonArray();
            for (JsonObject sku : db.table("shopSkus")) {
                if (Db.s(sku, "productId").equals(Db.s(p, "id"))) skus.add(sku);
            }
            JsonObject o = new JsonObject();
            o.add("specs", p.get("specs"));
            o.add("skus", skus);
            return o;
        });
        s.route("/api/shop/product/evaluates", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : evaluates(db, Db.s(product(db, req.p("id")), "id"))) rows.add(evaluate(db, e));
            JsonObject page = Db.page(rows, req);
            page.addProperty("evaluates", String.valueOf(rows.size()));
            return page;
        });

        // The cart: one line per member and sku, never more than the sku's stock.
        s.route("/api/shop/add_cart", req -> {
            JsonObject m = req.member();
            JsonObject sku = sku(db, req.p("skuId"));
            JsonObject line = line(db, m, Db.s(sku, "id"));
            int num = count(req.p("num")) + (line == null ? 0 : Integer.parseInt(Db.s(line, "num")));
            inStock(sku, num);
            if (line == null) {
                line = new JsonObject();
                line.addProperty("userId", Db.s(m, "id"));
                line.addProperty("skuId", Db.s(sku, "id"));
                db.insert("shopCarts", line);
            }
            line.addProperty("num", String.valueOf(num));
            return null;
        });
        s.route("/api/shop/cart", req -> {
            JsonObject m = req.member();
            JsonArray rows = new JsonArray();
            for (JsonObject line : db.table("shopCarts")) {
                if (Db.s(line, "userId").equals(Db.s(m, "id"))) rows.add(item(db, line));
            }
            return rows;
        });
        s.route("/api/shop/modify_cart_num", req -> {
            JsonObject line = ownLine(db, req.member(), req.p("skuId"));
            int num = count(req.p("num"));
            inStock(sku(db, Db.s(line, "skuId")), num);
            line.addProperty("num", String.valueOf(num));
            return null;
        });
        s.route("/api/shop/delete_cart", req -> {
            db.remove("shopCarts", ownLine(db, req.member(), req.p("skuId")));
            return null;
        });
        ShopOrders.register(s);
        Addresses.register(s);
    }

    static JsonObject product(Db db, String id) throws ApiError {
        JsonObject p = db.find("shopProducts", id);
        if (p == null) throw ApiError.fail("商品不存在");
        return p;
    }

    static JsonObject sku(Db db, String id) throws ApiError {
        JsonObject sku = db.find("shopSkus", id);
        if (sku == null) throw ApiError.fail("请选择产品规格");
        return sku;
    }

    /** A product's price: the lowest of its skus. */
    static BigDecimal price(Db db, JsonObject p) {
        BigDecimal low = null;
        for (JsonObject sku : db.table("shopSkus")) {
            if (!Db.s(sku, "productId").equals(Db.s(p, "id"))) continue;
            BigDecimal price = new BigDecimal(Db.s(sku, "price"));
            if (low == null || price.compareTo(low) < 0) low = price;
        }
        return low;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The values a sku stands for, e.g. "YT15 20mm". */
    static String skuTitle(Db db, JsonObject sku) {
        JsonObject p = db.find("shopProducts", Db.s(sku, "productId"));
        StringBuilder title = new StringBuilder();
        for (String pair : Db.s(sku, "specItems").split(",")) {
            String[] ids = pair.split(":");
            for (JsonElement g : p.getAsJsonArray("specs")) {
                if (!Db.s(g.getAsJsonObject(), "id").equals(ids[0])) continue;
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("children")) {
                    if (Db.s(c.getAsJsonObject(), "id").equals(ids[1])) {
                        title.append(title.length() > 0 ? " " : "").append(Db.s(c.getAsJsonObject(), "value"));
                    }
                }
            }
        }
        return title.toString();
    }

    /** A cart line as the cart and the order confirmation show it. */
    static JsonObject item(Db db, JsonObject line) {
        JsonObject sku = db.find("shopSkus", Db.s(line, "skuId"));
        JsonObject p = db.find("shopProducts", Db.s(sku, "productId"));
        JsonObject o = new JsonObject();
        o.addProperty("skuId", Db.s(sku, "id"));
        o.addProperty("skuTitle", skuTitle(db, sku));
        o.addProperty("productId", Db.s(p, "id"));
        o.addProperty("productTitle", Db.s(p, "title"));
        o.add("img", p.getAsJsonArray("imgArray").get(0));
        o.addProperty("price", Db.s(sku, "price"));
        o.addProperty("num", Db.s(line, "num"));
        return o;
    }

    static JsonObject line(Db db, JsonObject m, String skuId) {
        for (JsonObject line : db.table("shopCarts")) {
            if (Db.s(line, "userId").equals(Db.s(m, "id")) && Db.s(line, "skuId").equals(skuId)) return line;
        }
        return null;
    }

    static JsonObject ownLine(Db db, JsonObject m, String skuId) throws ApiError {
        JsonObject line = line(db, m, skuId);
        if (line == null) throw ApiError.fail("购物车中没有该商品");
        return line;
    }

    static void inStock(JsonObject sku, int num) throws ApiError {
        int stock = Integer.parseInt(Db.s(sku, "stock"));
        if (num > stock) throw ApiError.fail("库存不足，仅剩" + stock + "件");
    }

    private static int count(String num) throws ApiError {
        int n = Db.parse(num, 0);
        if (n < 1) throw ApiError.fail("请输入正确的购买数量");
        return n;
    }

    /** A class id with the ids of all classes under it; null (every class) for "". */
    private static Set<String> withChildren(Db db, String classId) {
        if (classId.isEmpty()) return null;
        Set<String> ids = new HashSet<>();
        ids.add(classId);
        for (int before = 0; before < ids.size(); ) {
            before = ids.size();
            for (JsonObject c : db.table("shopClasses")) {
                if (ids.contains(Db.s(c, "parentId"))) ids.add(Db.s(c, "id"));
            }
        }
        return ids;
    }

    /** A product's evaluations, newest first. */
    static List<JsonObject> evaluates(Db db, String productId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : db.table("shopEvaluates")) {
            if (Db.s(e, "productId").equals(productId)) rows.add(e);
        }
        rows.sort(Comparator.comparing((JsonObject e) -> Db.s(e, "createTime")).reversed());
        return rows;
    }

    /** An evaluation with its author's name and head image. */
    private static JsonObject evaluate(Db db, JsonObject e) {
        JsonObject m = db.find("members", Db.s(e, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Db.s(e, "id"));
        o.addProperty("content", Db.s(e, "content"));
        o.addProperty("explain", Db.s(e, "explain"));
        o.addProperty("createTime", Db.s(e, "createTime"));
        o.addProperty("name", Db.s(m, "name"));
        o.add("headImg", m.get("headImg"));
        return o;
    }
}
