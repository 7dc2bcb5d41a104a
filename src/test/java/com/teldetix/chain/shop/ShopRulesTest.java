/*
 * Calls TestServer's shop and address endpoints the way the app does, through ShopApi, and asserts
 * on the replies; no activity is built. Two sessions for different members show that carts, orders
 * and addresses stay with their owner. Each test restarts the server, so stock, seeded orders and
 * evaluation counts start from the seed. The asserts read ShopApi.refusal as the message of a
 * refused call, or an empty string when the call is accepted.
 */
package com.teldetix.chain.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The replacement server's shop rules, called as the app calls them (no screens, so no Robolectric). */
public class ShopRulesTest {

    /**
     * Sessions of two different members; li's cart starts empty.
     */
    private ShopApi zhang, li;

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        zhang = new ShopApi("13800000001");
        li = new ShopApi("13800000003");
    }

    @Test
    public void listFiltersSortsAndPages() throws Exception {
        // 刀具 holds its children's 14 products; price ascending, in pages of 10
        JsonObject page1 = list("classId", "1", "sortName", "3", "sortType", "0", "page", "1");
        assertEquals("1", page1.get("hasNext").getAsString());
        assertEquals("12.40", field(page1, "price").get(0));
        JsonObject page2 = list("classId", "1", "sortName", "3", "sortType", "0", "page", "2");
        assertEquals("0", page2.get("hasNext").getAsString());
        // Page 2 holds the remaining 4, the last being the dearest at 128.00.
        assertEquals(4, field(page2, "price").size());
        assertEquals("128.00", field(page2, "price").get(3));
        // a child class alone, newest first; the key searches titles within it
        assertEquals("[13, 14]", field(list("classId", "12", "sortName", "2", "sortType", "0"), "id").toString());
        assertEquals("[14, 13]", field(list("classId", "12", "sortName", "2", "sortType", "1"), "id").toString());
        // The key alone finds 15 and 16; adding classId 1 finds none, so the key narrows the class
        // rather than widening it.
        assertEquals("[15, 16]", field(list("key", "卡尺", "sortName", "1", "sortType", "1"), "id").toString());
        assertEquals("[]", field(list("key", "卡尺", "classId", "1"), "id").toString());
    }

    @Test
    public void cartAddsUpToStockPerMember() throws Exception {
        // The two adds sum to 50, the whole stock of sku 101, so one more is refused with the
        // remaining count.
        zhang.post("/api/shop/add_cart", "skuId", "101", "num", "20");
        zhang.post("/api/shop/add_cart", "skuId", "101", "num", "30");
        assertEquals("库存不足，仅剩50件", zhang.refusal("/api/shop/add_cart", "skuId", "101", "num", "1"));
        assertEquals("请输入正确的购买数量", zhang.refusal("/api/shop/modify_cart_num", "skuId", "101", "num", "0"));
        // Changing the amount sets it rather than adding to it, so the cart then shows 3, not 53.
        assertEquals("", zhang.refusal("/api/shop/modify_cart_num", "skuId", "101", "num", "3"));
        JsonArray cart = zhang.post("/api/shop/cart").getAsJsonArray("data");
        assertEquals("3", cart.get(0).getAsJsonObject().get("num").getAsString());
        // li sees none of zhang's lines and cannot delete them.
        assertEquals(0, li.post("/api/shop/cart").getAsJsonArray("data").size());
        assertEquals("购物车中没有该商品", li.refusal("/api/shop/delete_cart", "skuId", "101"));
        zhang.post("/api/shop/delete_cart", "skuId", "101");
        assertEquals(0, zhang.post("/api/shop/cart").getAsJsonArray("data").size());
        // A token the server never issued is refused with sc 4011.
        assertEquals("4011", ShopApi.call("/api/shop/cart", "userId=1&token=stale").get("sc").getAsString());
    }

    @Test
    public void ordersArePricedHereAndTakeTheirStock() throws Exception {
        zhang.post("/api/shop/add_cart", "skuId", "102", "num", "3");
        zhang.post("/api/shop/add_cart", "skuId", "140", "num", "1");
        // 3 × 42.00 for sku 102 plus 168.00 for sku 140 gives 294.00; the first line's 126.00 and
        // totalNum 4 below come from the same lines.
        assertEquals("294.00", zhang.post("/api/shop/order/confirm", "skuIds", "102,140")
                .getAsJsonObject("data").get("total").getAsString());
        // With addressId 9 the order is refused; with address 1 it is made.
        assertEquals("请选择收货地址", zhang.refusal("/api/shop/order/create", "skuIds", "102,140", "addressId", "9"));
        String id = zhang.post("/api/shop/order/create", "skuIds", "102,140", "addressId", "1")
                .getAsJsonObject("data").get("id").getAsString();
        JsonObject order = zhang.post("/api/member/order/shop/details", "id", id).getAsJsonObject("data");
        assertEquals("294.00", order.get("orderPrice").getAsString());
        assertEquals("126.00", order.getAsJsonArray("items").get(0).getAsJsonObject().get("totalPrice").getAsString());
        assertEquals("4", order.get("totalNum").getAsString());
        assertEquals("剩余30分钟", order.get("countdown").getAsString());
        // Creating the order takes its 3 of sku 102 from stock, 50 to 47, and cancelling gives
        // them back.
        assertEquals("47", stock("1", "102"));
        // the lines left the cart, so the same order can't be made twice
        assertEquals("购物车中没有该商品", zhang.refusal("/api/shop/order/create", "skuIds", "102,140", "addressId", "1"));
        // Another member's order is answered as not existing, and it stays open for its owner to
        // cancel.
        assertEquals("订单不存在", li.refusal("/api/shop/order/cancel", "id", id));
        zhang.post("/api/shop/order/cancel", "id", id);
        assertEquals("50", stock("1", "102"));
    }

    @Test
    public void statusMovesOnlyFromTheirOwnStatus() throws Exception {
        // seeded: 1 evaluated, 2 and 3 received, 4 and 5 shipped, 6 paid
        assertEquals("订单尚未发货或已收货", zhang.refusal("/api/shop/order/receipt", "id", "6"));
        assertEquals("订单已支付或已关闭", zhang.refusal("/api/shop/order/pay", "id", "6", "type", "1"));
        assertEquals("只有待付款的订单可以取消", zhang.refusal("/api/shop/order/cancel", "id", "4"));
        assertEquals("该订单不能评价", zhang.refusal("/api/shop/order/evaluate", "id", "4", "content", "好"));
        assertEquals("", zhang.refusal("/api/shop/order/receipt", "id", "4"));
        // A blank content is refused even though the order may now be evaluated.
        assertEquals("请先输入评论", zhang.refusal("/api/shop/order/evaluate", "id", "4", "content", " "));
        assertEquals("", zhang.refusal("/api/shop/order/evaluate", "id", "4", "content", "好"));
        JsonObject done = zhang.post("/api/member/order/shop/details", "id", "4").getAsJsonObject("data");
        assertEquals("已完成", done.get("statusName").getAsString());
        // A finished order gives an empty countdown, unlike the 30 minutes of an unpaid one.
        assertEquals("", done.get("countdown").getAsString());
        // one evaluation for each product of the order
        JsonObject evaluates = ShopApi.call("/api/shop/product/evaluates", "id=17&page=1&size=10").getAsJsonObject("data");
        assertEquals("1", evaluates.get("evaluates").getAsString());
        assertEquals("13", ShopApi.call("/api/shop/product/details", "id=1").getAsJsonObject("data").get("evaluates").getAsString());
        // The status 5 list now holds order 4 ahead of seeded order 1.
        assertEquals("[4, 1]", field(zhang.post("/api/member/order/shop/list", "status", "5").getAsJsonObject("data"), "id").toString());
    }

    @Test
    public void oneDefaultAddressAndItsRegion() throws Exception {
        // An area code the server has no region for is refused.
        assertEquals("请选择所在地区", li.refusal("/api/member/express/address/save", "consigner", "李", "mobile", "1",
                "address", "x", "area", "999999", "isDefault", "1"));
        li.post("/api/member/express/address/save", "consigner", "李", "mobile", "1", "address", "宝安大道1号", "area", "440306", "isDefault", "1");
        // Both saves ask to be the default; the newer one is listed first and the older one drops
        // to isDefault 0, leaving one default.
        li.post("/api/member/express/address/save", "consigner", "李", "mobile", "1", "address", "佛山大道2号", "area", "440600", "isDefault", "1");
        JsonArray list = li.post("/api/member/express/address/list").getAsJsonArray("data");
        assertEquals("广东省佛山市佛山大道2号", list.get(0).getAsJsonObject().get("address").getAsString());
        JsonObject first = list.get(list.size() - 1).getAsJsonObject();
        // In the list, the address is the region names followed by the street; info gives the city
        // and district separately.
        assertEquals("广东省深圳市宝安区宝安大道1号", first.get("address").getAsString());
        assertEquals("0", first.get("isDefault").getAsString());
        String id = first.get("id").getAsString();
        JsonObject info = li.post("/api/member/express/address/info", "id", id).getAsJsonObject("data");
        assertEquals("深圳市 宝安区 宝安大道1号", info.get("cityname").getAsString() + " " + info.get("adname").getAsString()
                + " " + info.get("address").getAsString());
        // zhang cannot read li's address.
        assertEquals("请选择收货地址", zhang.refusal("/api/member/express/address/info", "id", id));
    }

    private static JsonObject list(String... kv) throws IOException {
        // size=10 always comes first; values are URL-encoded because keys such as 卡尺 are not
        // ASCII.
        StringBuilder form = new StringBuilder("size=10");
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return ShopApi.call("/api/shop/product/list", form.toString()).getAsJsonObject("data");
    }

    /** One field of every row of a page. */
    private static List<String> field(JsonObject page, String key) {
        List<String> values = new ArrayList<>();
        for (JsonElement row : page.getAsJsonArray("content")) values.add(row.getAsJsonObject().get(key).getAsString());
        return values;
    }

    private static String stock(String productId, String skuId) throws IOException {
        // Walks the product's skus from the spec reply; returns null when the sku is not among
        // them.
        for (JsonElement sku : ShopApi.call("/api/shop/product/spec", "id=" + productId).getAsJsonObject("data").getAsJsonArray("skus")) {
            if (sku.getAsJsonObject().get("id").getAsString().equals(skuId)) return sku.getAsJsonObject().get("stock").getAsString();
        }
        return null;
    }
}
