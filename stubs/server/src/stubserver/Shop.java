package stubserver;

import com.google.gson.JsonArray;

/** The industry shop: classes, products, carts and orders. */
class Shop {

    static void register(final StubServer s) {
        s.route("/api/shop/class", req -> {
            JsonArray all = new JsonArray();
            for (com.google.gson.JsonObject c : s.db.table("shopClasses")) all.add(c);
            return all;
        });
    }
}
