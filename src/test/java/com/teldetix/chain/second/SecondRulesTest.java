/*
 * Checks the stub server's rules by calling its endpoints directly, as three members of the
 * starting data. Each test gets a fresh server and fresh sessions from setUp. form builds publish
 * and update bodies. content and field read list responses. status reads a product's stored status
 * straight from the server's database, so a check does not depend on who may see the product. Some
 * tests also write to that database to bring about states no endpoint offers.
 */
package com.teldetix.chain.second;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's rules for second-hand products and orders, called as the app calls them. */
public class SecondRulesTest {

    /**
     * Kept so tests can read and change the server's data directly, as status() and the backdated
     * order do.
     */
    private StubServer server;
    /**
     * In the starting data two sells products 1, 2 and 13, three buys, and one publishes new
     * products.
     */
    private String[] one, two, three;

    @Before
    public void setUp() throws Exception {
        server = TestServer.restart();
        // Sessions are opened after the restart, so each is held by the server this test uses.
        one = Api.session("13800000001");
        two = Api.session("13800000002");
        three = Api.session("13800000003");
    }

    /** A valid form of the publish screen, with some fields given other values. */
    private static String[] form(String... changed) {
        // Flat key/value pairs: keys at even indexes, values at the following odd index.
        String[] f = {"title", "台虎钳", "content", "九成新", "price", "120", "costPrice", "", "secondClass", "21",
                "area", "330110", "imgArray", "[\"http://h/a.png\"]", "id", ""};
        // For each pair in changed, overwrites the value of the matching key. Keys not in the form
        // are ignored, and a later duplicate wins. For example, form("price", "abc") sets f[5],
        // the value after "price", to "abc". An odd-length changed throws when it reads changed[c
        // + 1].
        for (int c = 0; c < changed.length; c += 2) {
            for (int i = 0; i < f.length; i += 2) {
                if (f[i].equals(changed[c])) f[i + 1] = changed[c + 1];
            }
        }
        // The literal is rebuilt on every call, so one test's changes never leak into another
        // form.
        return f;
    }

    private static JsonArray content(String path, String[] auth, String... kv) throws Exception {
        // Reads the "content" array from the object Api.ok returns, where the paged lists keep
        // their rows.
        return Api.ok(path, auth, kv).getAsJsonArray("content");
    }

    private static String field(JsonArray rows, int i, String key) {
        // Values come back through getAsString, so numeric fields are compared as strings such as
        // "120.00".
        return rows.get(i).getAsJsonObject().get(key).getAsString();
    }

    private String status(String productId) {
        return server.db().find("secondProducts", productId).get("status").getAsString();
    }

    @Test
    public void productsMoveThroughReviewSaleAndShelf() throws Exception {
        String publish = "/api/second/product/publish";
        // Each refused form differs from the valid one in a single field, so each message is tied
        // to that field alone.
        assertEquals("请选择分类", Api.fail(publish, one, form("secondClass", "2")));
        assertEquals("请选择区域", Api.fail(publish, one, form("area", "999999")));
        assertEquals("请选择图片，并确定上传！", Api.fail(publish, one, form("imgArray", "[]")));
        assertEquals("价格格式不正确", Api.fail(publish, one, form("price", "abc")));
        Api.ok(publish, one, form());
        // The seller's list filtered by status 1 shows the new product first, as 审核中.
        JsonArray mine = content("/api/member/second/publish_list", one, "status", "1");
        String id = field(mine, 0, "id");
        assertEquals("审核中", field(mine, 0, "statusName"));
        // A price given as "120" is returned with two decimals.
        assertEquals("120.00", field(mine, 0, "price"));
        // Under review: off the market, hidden from others, seen by its seller.
        assertEquals(12, content("/api/second/product/list", new String[0], "size", "50").size());
        assertEquals("商品已下架", Api.fail("/api/second/product/details", three, "id", id));
        assertEquals("0", Api.ok("/api/second/product/details", one, "id", id).get("canBuy").getAsString());
        // Unshow is refused because the product is under review, not on sale.
        assertEquals("只有出售中的商品可以下架", Api.fail("/api/second/unshow", one, "id", id));

        // A product of another seller is answered as not existing, rather than as not the
        // caller's.
        assertEquals("商品不存在", Api.fail("/api/second/unshow", three, "id", "1"));
        Api.ok("/api/second/unshow", two, "id", "1");
        // Stored status 3 follows an unshow, and the public list drops to 11.
        assertEquals("3", status("1"));
        assertEquals(11, content("/api/second/product/list", new String[0], "size", "50").size());
        Api.ok("/api/second/product/update", two, form("id", "1"));
        // Editing while off the shelf leaves the product at status 3.
        assertEquals("3", status("1"));
        Api.ok("/api/second/show", two, "id", "1");
        // Showing moves it from 3 to 1, so a second show is refused.
        assertEquals("1", status("1"));
        assertEquals("只有已下架的商品可以上架", Api.fail("/api/second/show", two, "id", "1"));
        // Edited on sale, a product is reviewed again; a sold one can't be edited.
        Api.ok("/api/second/product/update", two, form("id", "2"));
        assertEquals("1", status("2"));
        // Product 13 has a sale in the starting data, and edit_info refuses it.
        assertEquals("已售出的商品不能编辑", Api.fail("/api/second/product/edit_info", two, "id", "13"));
    }

    @Test
    public void ordersHoldTheProductUntilCancelledOrLapsed() throws Exception {
        // Member two sells product 1, so buying it is refused.
        assertEquals("不能购买自己的商品", Api.fail("/api/second/order/create", two, "id", "1", "addressId", "201"));
        // Address 201 works for member two but not for three, and the refusal comes back as the
        // address message.
        assertEquals("请选择默认收货地址", Api.fail("/api/second/order/create", three, "id", "1", "addressId", "201"));
        String order = Api.ok("/api/second/order/create", three, "id", "1", "addressId", "301").get("id").getAsString();
        // The same buyer ordering again is told to pay the order that exists; any other member is
        // told the product is taken.
        assertEquals("您已下单，请到订单列表中支付", Api.fail("/api/second/order/create", three, "id", "1", "addressId", "301"));
        // The hold message is returned even though addressId is empty.
        assertEquals("该商品已被他人下单", Api.fail("/api/second/order/create", one, "id", "1", "addressId", ""));
        JsonArray onSale = content("/api/member/second/publish_list", two, "status", "2");
        // Row 7 of the seller's on-sale list is read here and after the cancel: canEdit is 0 while
        // the order is pending and returns to 1 once it is cancelled.
        assertEquals("0", field(onSale, 7, "canEdit"));
        assertEquals("商品有待付款的订单，暂不能下架", Api.fail("/api/second/unshow", two, "id", "1"));

        // Paying hands out the order string; only a payment notice (none here) would pay it.
        String info = Api.post("/api/second/order/pay", three, "id", order, "type", "1").get("data").getAsString();
        // Api.post returns the whole envelope; its data is the payment string, which carries
        // out_trade_no.
        assertTrue(info.contains("out_trade_no"));
        // The pay call alone leaves the order at status 1.
        assertEquals("1", Api.ok("/api/member/order/second/details", three, "id", order).get("status").getAsString());
        // The seller cannot read the buyer's order through the member endpoint.
        assertEquals("订单不存在", Api.fail("/api/member/order/second/details", two, "id", order));
        // Receipt needs a shipped order, cancel needs an unpaid one, and pay needs an unpaid one,
        // so after one cancel both cancel and pay are refused.
        assertEquals("订单不是待收货状态", Api.fail("/api/second/order/receipt", three, "id", order));
        Api.ok("/api/second/order/cancel", three, "id", order);
        assertEquals("只有待付款的订单可以取消", Api.fail("/api/second/order/cancel", three, "id", order));
        assertEquals("订单不是待付款状态", Api.fail("/api/second/order/pay", three, "id", order, "type", "1"));
        assertEquals("1", field(content("/api/member/second/publish_list", two, "status", "2"), 7, "canEdit"));

        // An order left unpaid for half an hour lets the product go.
        String late = Api.ok("/api/second/order/create", three, "id", "1", "addressId", "301").get("id").getAsString();
        // Backdating createTime past half an hour is enough: the next details read reports the
        // order as 已取消.
        server.db().find("secondOrders", late).addProperty("createTime", "2024-01-01 00:00:00");
        assertEquals("已取消", Api.ok("/api/member/order/second/details", three, "id", late).get("statusName").getAsString());
        // The status 6 list holds both the cancelled order and the lapsed one.
        assertEquals(2, content("/api/member/order/second/list", three, "status", "6").size());
    }

    @Test
    public void shipmentsStartFromPaidAndExpressIsEditedUntilReceipt() throws Exception {
        // Flat key/value pairs for a courier shipment, passed whole or in parts to the calls
        // below.
        String[] courier = {"shipmentType", "1", "expressCompany", "中通快递", "expressNo", "ZT1"};
        // Express details can only be changed after a shipment.
        assertEquals("订单尚未发货", Api.fail("/api/second/update_express", two, courier[0], courier[1], "id", "13"));
        // Shipment type 1 needs an express number, and only the seller may ship.
        assertEquals("物流单号不能为空", Api.fail("/api/second/shipment", two, "id", "13", "shipmentType", "1", "expressCompany", "中通快递"));
        assertEquals("商品不存在", Api.fail("/api/second/shipment", three, "id", "13", "shipmentType", "2"));
        // Product 1 has no paid order, so there is nothing to ship.
        assertEquals("该商品还没有已付款的订单", Api.fail("/api/second/shipment", two, "id", "1", "shipmentType", "2"));
        // canShipment on the seller's status 4 list goes from 1 to 0 once product 13 ships with
        // type 2, which needs no express fields.
        assertEquals("1", field(content("/api/member/second/publish_list", two, "status", "4"), 0, "canShipment"));
        Api.ok("/api/second/shipment", two, "id", "13", "shipmentType", "2");
        assertEquals("0", field(content("/api/member/second/publish_list", two, "status", "4"), 0, "canShipment"));
        assertEquals("订单不是待发货状态", Api.fail("/api/second/shipment", two, "id", "13", "shipmentType", "2"));
        // The buyer's order 1 is the order for product 13 and now reads 待收货.
        assertEquals("待收货", Api.ok("/api/member/order/second/details", three, "id", "1").get("statusName").getAsString());

        Api.ok("/api/second/update_express", two, "id", "13", courier[0], courier[1], courier[2], courier[3], courier[4], courier[5]);
        JsonObject sale = Api.ok("/api/member/second/publish_order_details", two, "id", "13");
        // After update_express, the sale's orderNo field carries the express number ZT1.
        assertEquals("ZT1", sale.get("orderNo").getAsString());
        assertEquals("李师傅", sale.get("userName").getAsString());
        Api.ok("/api/second/order/receipt", three, "id", "1");
        // Once the buyer confirms receipt, express changes are refused and the seller sees 已完成.
        assertEquals("订单已完成，不能修改物流信息", Api.fail("/api/second/update_express", two, "id", "13", "shipmentType", "2"));
        assertEquals("已完成", Api.ok("/api/member/second/publish_order_details", two, "id", "13").get("statusName").getAsString());
    }

    @Test
    public void listsFilterSortAndPage() throws Exception {
        String list = "/api/second/product/list";
        String[] none = new String[0];
        // There are 12 public products; with size 5, pages hold 5, 5 and 2, so page 1 has a next
        // page and page 3 does not.
        JsonObject p1 = Api.ok(list, none, "page", "1", "size", "5"), p3 = Api.ok(list, none, "page", "3", "size", "5");
        assertEquals("1", p1.get("hasNext").getAsString());
        assertEquals(2, p3.getAsJsonArray("content").size());
        assertEquals("0", p3.get("hasNext").getAsString());
        // Overall: most comments first, then newest.
        JsonArray all = p1.getAsJsonArray("content");
        assertEquals("1", field(all, 0, "id"));
        assertEquals("10", field(all, 1, "id"));
        assertEquals("12", field(all, 2, "id"));

        // Filters by class, by keyword, and by both at once.
        assertEquals(5, content(list, none, "classId", "1").size());
        assertEquals(2, content(list, none, "classId", "12").size());
        assertEquals(2, content(list, none, "key", "电机").size());
        assertEquals(1, content(list, none, "key", "伺服", "classId", "31").size());
        // sortName 3 sorts by price: sortType 0 puts the cheapest (90.00) first and 1 the dearest
        // (12800.00).
        assertEquals("90.00", field(content(list, none, "sortName", "3", "sortType", "0"), 0, "price"));
        assertEquals("12800.00", field(content(list, none, "sortName", "3", "sortType", "1"), 0, "price"));
        // sortName 2 with sortType 1 puts product 12 first, and with 0 product 1.
        assertEquals("12", field(content(list, none, "sortName", "2", "sortType", "1"), 0, "id"));
        assertEquals("1", field(content(list, none, "sortName", "2", "sortType", "0"), 0, "id"));

        // Page 2 of size 5 holding 3 rows means member two has 8 products on sale.
        JsonObject mine = Api.ok("/api/member/second/publish_list", two, "status", "2", "page", "2", "size", "5");
        assertEquals(3, mine.getAsJsonArray("content").size());
        assertEquals("0", mine.get("hasNext").getAsString());
        // Order lists are per status and per member: three has one order at status 3, none at
        // status 1, and two has none at status 2.
        assertEquals(1, content("/api/member/order/second/list", three, "status", "3").size());
        assertEquals(0, content("/api/member/order/second/list", three, "status", "1").size());
        assertEquals(0, content("/api/member/order/second/list", two, "status", "2").size());

        // The home call returns three sections; the first section's newList starts with the newest
        // title.
        JsonArray sections = Api.post("/api/second/home/list", none).getAsJsonArray("data");
        assertEquals(3, sections.size());
        assertEquals("台式小铣床ZX7016", sections.get(0).getAsJsonObject().getAsJsonArray("newList").get(0).getAsJsonObject().get("title").getAsString());
    }
}
