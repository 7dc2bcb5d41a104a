/*
 * Exercises the stub server's demand rules directly over the API, with sessions for three seeded
 * members, and asserts Chinese error messages verbatim. It covers who may bid, how confirm chooses
 * between awarding a bidder and closing a demand, which demands each list tab returns, publish
 * validation, and encrypted letters. The server is restarted before each test and the three
 * sessions are opened again, so each test starts from the same seeded demands, bids and letters.
 */
package com.teldetix.chain.demand;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.second.Api;
import com.teldetix.chain.util.AppConfig;
import com.teldetix.chain.util.Cryptos;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The replacement server's demand rules: who may bid, confirming, the member's lists, letters. */
@RunWith(RobolectricTestRunner.class)
public class DemandRulesTest {

    /**
     * Login sessions for members 1, 2 and 3, passed as the credentials of every call; member 1
     * publishes the seeded demands used here and member 2 is an approved company.
     */
    private String[] one, two, three;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.restart();
        one = Api.session("13800000001");
        two = Api.session("13800000002");
        three = Api.session("13800000003");
    }

    /**
     * Collects one field from each element of the page's "content" array, in order, as strings, so
     * whole lists can be compared as text such as "[122, 105]".
     */
    private static List<String> ids(JsonObject page, String key) {
        List<String> v = new ArrayList<>();
        for (JsonElement e : page.getAsJsonArray("content")) v.add(e.getAsJsonObject().get(key).getAsString());
        return v;
    }

    /**
     * Only the first bidder of a demand is inspected; each demand checked here has a single bid.
     */
    private static JsonObject offer(JsonObject details) {
        return details.getAsJsonArray("offerCompany").get(0).getAsJsonObject();
    }

    @Test
    public void onlyApprovedCompaniesBidOnceOnOthersOpenDemands() throws Exception {
        // The checks run in this order: own demand, non-company member, closed demand, then a
        // price of "0". None of these failures creates a bid, so member 2's later bid on 108 is
        // its first.
        assertEquals("不能竞标自己发布的需求", Api.fail("/api/demand/bid", one, "id", "108", "price", "100"));
        assertEquals("只有企业用户可以竞标", Api.fail("/api/demand/bid", three, "id", "108", "price", "100"));
        assertEquals("该需求已停止竞标", Api.fail("/api/demand/bid", two, "id", "105", "price", "100"));
        assertEquals("请输入正确的金额", Api.fail("/api/demand/bid", two, "id", "108", "price", "0"));
        Api.ok("/api/demand/bid", two, "id", "108", "price", "1500");
        // Only now, after the successful bid, does a second bid from the same member get the
        // already-bid error.
        assertEquals("您已竞标过该需求", Api.fail("/api/demand/bid", two, "id", "108", "price", "1400"));

        // Demand 108 shows its offers to all; demand 102 (isOffer "0") only to its publisher and the bidder.
        JsonObject eight = Api.ok("/api/demand/details", three, "id", "108");
        // Member 3 is not a company, so canBid is "0" for it even on an open demand.
        assertEquals("0", eight.get("canBid").getAsString());
        assertEquals("1500", offer(eight).get("price").getAsString());
        assertEquals("1", offer(eight).get("status").getAsString());
        // Member 3 gets an empty price for demand 102, while member 2 sees its own 1800 on the
        // next line.
        assertEquals("", offer(Api.ok("/api/demand/details", three, "id", "102")).get("price").getAsString());
        assertEquals("1800", offer(Api.ok("/api/demand/details", two, "id", "102")).get("price").getAsString());
        // canConfirm is "1" only for the publisher, member 1; member 2, a bidder, gets "0".
        assertEquals("0", Api.ok("/api/demand/details", two, "id", "102").get("canConfirm").getAsString());
        assertEquals("1", Api.ok("/api/demand/details", one, "id", "102").get("canConfirm").getAsString());
    }

    @Test
    public void confirmAwardsABidderOfTheDetailsOpenedLastElseClosesADemandAsFound() throws Exception {
        // Opening 113 and then 102 leaves 102 as the demand whose details were opened last, and
        // that is what the bidder id sent to confirm is matched against.
        Api.ok("/api/demand/details", one, "id", "113");
        Api.ok("/api/demand/details", one, "id", "102");
        // A bid row's confirm sends the bidder's userId: member 2 wins demand 102, whose details were opened last.
        Api.ok("/api/demand/confirm", one, "id", "2");
        JsonObject won = Api.ok("/api/demand/details", one, "id", "102");
        assertEquals("2", won.get("progress").getAsString());
        assertEquals("2", offer(won).get("status").getAsString());
        assertEquals("0", won.get("canConfirm").getAsString());
        // Demand 113 keeps progress "1", so the award touched only demand 102.
        assertEquals("1", Api.ok("/api/demand/details", three, "id", "113").get("progress").getAsString());
        // The won demand is reflected in the winner's company_info bidCount.
        assertEquals("3", Api.ok("/api/member/company_info", one, "id", "2").get("bidCount").getAsString());
        // A second confirm on a finished demand fails with the ended message, not with a new
        // award.
        assertEquals("该需求已结束", Api.fail("/api/demand/confirm", one, "id", "102"));

        // A list row's confirm sends the demand's id: closed as found even right after its details, no bid won.
        Api.ok("/api/demand/details", one, "id", "113");
        // Although 113's details were opened last, "113" matches no bidder, so it is taken as a
        // demand id: progress becomes "3" and the single bid stays at status "1", not won.
        Api.ok("/api/demand/confirm", one, "id", "113");
        JsonObject found = Api.ok("/api/demand/details", three, "id", "113");
        assertEquals("3", found.get("progress").getAsString());
        assertEquals("1", offer(found).get("status").getAsString());
        assertEquals("该需求已结束", Api.fail("/api/demand/confirm", one, "id", "113"));
        // Member 3 did not publish 108, so confirm reports that the demand does not exist.
        assertEquals("需求不存在", Api.fail("/api/demand/confirm", three, "id", "108"));
    }

    @Test
    public void eachListTabHoldsTheOneStateItsLabelNames() throws Exception {
        // For member 1 the seeded publish list splits into five demands under progress "1", two
        // under "3" and one under "6", and the list rows carry the progress as a label, for
        // example 已完成.
        String path = "/api/member/demand/publish_list";
        assertEquals("[111, 116, 108, 113, 102]", ids(Api.ok(path, one, "progress", "1", "page", "1", "size", "10"), "id").toString());
        assertEquals("[122, 105]", ids(Api.ok(path, one, "progress", "3", "page", "1", "size", "10"), "id").toString());
        JsonObject done = Api.ok(path, one, "progress", "6", "page", "1", "size", "10");
        assertEquals("[119]", ids(done, "id").toString());
        assertEquals("[已完成]", ids(done, "progress").toString());

        // Member 3, made an approved company, wins demand 102 over member 2.
        server.db().find("members", "3").addProperty("type", "2");
        Api.ok("/api/demand/bid", three, "id", "102", "price", "1700");
        // Opening 102 first makes "3" on the next line count as a bidder of 102. "113" after it
        // matches no bidder of 102, so it closes demand 113 as found.
        Api.ok("/api/demand/details", one, "id", "102");
        Api.ok("/api/demand/confirm", one, "id", "3");
        Api.ok("/api/demand/confirm", one, "id", "113");
        path = "/api/member/demand/bid_list";
        // After losing 102 to member 3, member 2 has only 103 open; 102 is in none of its three
        // tabs, while 113, closed as found, is under "6".
        assertEquals("[103]", ids(Api.ok(path, two, "progress", "1", "page", "1", "size", "10"), "id").toString());
        assertEquals("[122, 105]", ids(Api.ok(path, two, "progress", "3", "page", "1", "size", "10"), "id").toString());
        assertEquals("[113]", ids(Api.ok(path, two, "progress", "6", "page", "1", "size", "10"), "id").toString());
        assertEquals("[102]", ids(Api.ok(path, three, "progress", "3", "page", "1", "size", "10"), "id").toString());
    }

    @Test
    public void publishChecksItsFieldsAndOpensTheDemandForBids() throws Exception {
        // Form fields as alternating key and value pairs; each failing call below changes exactly
        // one field through with, so each error comes from that field alone.
        String[] form = {"type", "1", "title", "齿轮加工", "description", "模数2，齿数40", "demandClass", "1", "term", "10",
                "payment", "月结", "isOffer", "1", "demandFile", "[\"http://h/a.png\"]", "gdArea", "330110",
                "mainEquipment", "1", "startDate", "2027-01-01", "endDate", "2027-02-01"};
        assertEquals("请选择分类", Api.fail("/api/demand/publish", three, with(form, "demandClass", "4")));
        // A term of only a space counts as missing.
        assertEquals("请输入交期天数", Api.fail("/api/demand/publish", three, with(form, "term", " ")));
        assertEquals("请选择图片，并确定上传！", Api.fail("/api/demand/publish", three, with(form, "demandFile", "[]")));
        assertEquals("请选择主营业务", Api.fail("/api/demand/publish", three, with(form, "mainEquipment", "5")));
        // An end date equal to the start date is rejected; it must be later.
        assertEquals("结束日期大于开始日期！", Api.fail("/api/demand/publish", three, with(form, "endDate", "2027-01-01")));
        // The next demand id, 123, is a member's here: a demand never takes one, as confirm reads either.
        JsonObject member = new JsonObject();
        member.addProperty("id", "123");
        server.db().insert("members", member);
        Api.ok("/api/demand/publish", three, form);

        JsonObject mine = Api.ok("/api/member/demand/publish_list", three, "progress", "1", "page", "1", "size", "10");
        assertEquals("齿轮加工", ids(mine, "title").get(0));
        assertEquals("124", ids(mine, "id").get(0));
        JsonObject d = Api.ok("/api/demand/details", two, "id", ids(mine, "id").get(0));
        // Member 2, an approved company that did not publish this demand, may bid on it.
        assertEquals("1", d.get("canBid").getAsString());
        // The server resolves the submitted codes into names: demandClass "1", gdArea "330110" and
        // mainEquipment "1" come back as the names asserted here.
        assertEquals("车削加工", d.getAsJsonObject("demandClass").get("name").getAsString());
        assertEquals("浙江省杭州市余杭区", d.getAsJsonObject("area").get("name").getAsString());
        assertEquals("数控车床", d.getAsJsonArray("mainEquipment").get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Returns a shallow copy of form with the value after key replaced, so form itself stays
     * unchanged for later calls. The loop steps over keys only (even indexes); an absent key
     * leaves the copy equal to form.
     */
    private static String[] with(String[] form, String key, String value) {
        String[] f = form.clone();
        for (int i = 0; i < f.length; i += 2) if (f[i].equals(key)) f[i + 1] = value;
        return f;
    }

    @Test
    public void letterDetailsAreEncryptedForTheAppsCryptosAndMarkTheLetterRead() throws Exception {
        // Unread letters of member 1 are 3, 4 and 2, in that order.
        assertEquals("[3, 4, 2]", ids(Api.ok("/api/letter/list", one, "status", "0", "page", "1", "size", "10"), "id").toString());
        // The details body is decrypted with the app's own Cryptos and AES_PASSWORD, so the test
        // checks what the app itself can read.
        JSONObject jo = new JSONObject(Cryptos.aesDecrypt(Api.body("/api/letter/details", one, "id", "4"), AppConfig.AES_PASSWORD));
        assertEquals("200", jo.getString("sc"));
        JSONObject data = jo.getJSONObject("data");
        assertEquals("3", data.getString("type"));
        assertEquals("102", new JSONObject(data.getString("attr")).getString("id"));
        // Reading letter 4 marked it read: it leaves the unread list, while status "" still lists
        // all four.
        assertEquals("[3, 2]", ids(Api.ok("/api/letter/list", one, "status", "0", "page", "1", "size", "10"), "id").toString());
        assertEquals(4, Api.ok("/api/letter/list", one, "status", "", "page", "1", "size", "10").getAsJsonArray("content").size());

        // Errors come encrypted too: another member's letter, a stale token.
        jo = new JSONObject(Cryptos.aesDecrypt(Api.body("/api/letter/details", two, "id", "4"), AppConfig.AES_PASSWORD));
        assertEquals("消息不存在", jo.getString("msg"));
        // A wrong token, still sent as the second key/value pair of the session array, yields sc
        // "4011", also encrypted.
        jo = new JSONObject(Cryptos.aesDecrypt(Api.body("/api/letter/details", new String[]{"userId", "1", "token", "x"}, "id", "4"), AppConfig.AES_PASSWORD));
        assertEquals("4011", jo.getString("sc"));
    }
}
