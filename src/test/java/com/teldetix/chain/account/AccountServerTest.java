/*
 * Exercises the stub server's account endpoints directly, with no activity involved. Each test
 * gets a freshly restarted server in setUp, and the server is stopped in tearDown, so every test
 * expects the same starting members. This is why a member registered in a test is expected to be
 * userId 4. Requests go through the Api helpers, which post a form and parse the JSON envelope: sc
 * and msg read its status code and message, and data fails the test unless sc is 200. Verify codes
 * are read back from the server itself, so the register and reset flows can be driven end to end.
 */
package com.teldetix.chain.account;

import com.google.gson.JsonObject;
import com.teldetix.chain.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

import static com.teldetix.chain.account.Api.data;
import static com.teldetix.chain.account.Api.post;
import static com.teldetix.chain.account.Api.sc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The replacement server's account rules: passwords, tokens, verify codes, reset, company data. */
public class AccountServerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.restart();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static String msg(JsonObject envelope) {
        return envelope.get("msg").getAsString();
    }

    /**
     * Returns the token of a fresh login. data throws an AssertionError carrying the server's msg
     * if the login fails, so callers can use the result directly.
     */
    private String login(String phone, String password) throws Exception {
        return data(post(server, "/api/member/login", "mobilephone", phone, "password", password)).get("token").getAsString();
    }

    @Test
    public void passwordIsCheckedAndANewLoginEndsTheOldToken() throws Exception {
        // A wrong password gets sc 500 with the combined phone-or-password message. An
        // unregistered phone, on the next check, gets the same 500.
        JsonObject wrong = post(server, "/api/member/login", "mobilephone", "13800000001", "password", "654321");
        assertEquals("500", sc(wrong));
        assertEquals("手机号或密码错误", msg(wrong));
        assertEquals("500", sc(post(server, "/api/member/login", "mobilephone", "13900000000", "password", "123456")));

        // Two logins for the same member yield different tokens, and only the latest stays valid.
        String first = login("13800000001", "123456"), second = login("13800000001", "123456");
        assertNotEquals(first, second);
        // The older token now gets 4011 for reads and writes alike. 4011 also answers a request
        // with no token, and a valid token sent with another member's userId.
        assertEquals("4011", sc(post(server, "/api/member/info", "userId", "1", "token", first)));
        assertEquals("4011", sc(post(server, "/api/member/modify_name", "userId", "1", "token", first, "name", "x")));
        assertEquals("4011", sc(post(server, "/api/member/info", "userId", "1")));
        assertEquals("4011", sc(post(server, "/api/member/info", "userId", "3", "token", second)));
        // Only the newest token, paired with its own userId, reaches the member data.
        assertEquals("张工", data(post(server, "/api/member/info", "userId", "1", "token", second)).get("name").getAsString());
    }

    @Test
    public void verifyCodeRulesForRegister() throws Exception {
        // Type 1 refuses a phone that is already registered, type 2 refuses one that is not, and a
        // seven-digit number fails the format check.
        assertEquals("该手机号已注册", msg(post(server, "/api/member/send_verify_code", "type", "1", "mobilephone", "13800000001")));
        assertEquals("该手机号未注册", msg(post(server, "/api/member/send_verify_code", "type", "2", "mobilephone", "13900000009")));
        assertEquals("手机号码格式不正确", msg(post(server, "/api/member/send_verify_code", "type", "1", "mobilephone", "1390000")));

        data(post(server, "/api/member/send_verify_code", "type", "1", "mobilephone", "13900000009"));
        // The server keeps the code it generated per phone and per type, so the test reads it back
        // instead of receiving it.
        String code = server.verifyCode("13900000009", "1");
        assertEquals(6, code.length());
        // Picks a six-digit guess that surely differs from the real code: if the code happens to
        // be 000000, 111111 is used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", msg(post(server, "/api/member/register", "type", "1", "mobilephone", "13900000009", "password", "123456", "verifyCode", wrong)));
        // The right code sent with a different phone is refused too, so a code only works for the
        // phone it was sent to.
        assertEquals("验证码错误", msg(post(server, "/api/member/register", "type", "1", "mobilephone", "13900000008", "password", "123456", "verifyCode", code)));
        // A five-character password fails the length rule, while the six characters used below
        // pass.
        assertEquals("密码长度要大于6位小于18位", msg(post(server, "/api/member/register", "type", "1", "mobilephone", "13900000009", "password", "12345", "verifyCode", code)));

        JsonObject user = data(post(server, "/api/member/register", "type", "1", "mobilephone", "13900000009", "password", "123456", "verifyCode", code));
        // The first registration after the seeded members gets userId 4 and the personal type
        // name.
        assertEquals("4", user.get("userId").getAsString());
        assertEquals("个人", user.get("typeName").getAsString());
        // With no name given, the name is the phone with its middle four digits masked:
        // 13900000009 keeps 139 and 0009, giving 139****0009.
        assertEquals("139****0009", data(post(server, "/api/member/info", "userId", "4", "token", user.get("token").getAsString())).get("name").getAsString());
        // The code served once; the phone is now taken.
        assertEquals("验证码错误", msg(post(server, "/api/member/register", "type", "1", "mobilephone", "13900000009", "password", "123456", "verifyCode", code)));
        assertEquals("该手机号已注册", msg(post(server, "/api/member/send_verify_code", "type", "1", "mobilephone", "13900000009")));
    }

    @Test
    public void resetNeedsStepOneAndChangesThePassword() throws Exception {
        // The token is taken before the reset, to show later that a new password ends the old
        // session.
        String token = login("13800000003", "123456");
        // Step two is refused until step one has passed for this phone.
        assertEquals("请先验证手机号", msg(post(server, "/api/member/reset_password_two", "mobilephone", "13800000003", "newPassword", "654321")));
        data(post(server, "/api/member/send_verify_code", "type", "2", "mobilephone", "13800000003"));
        String code = server.verifyCode("13800000003", "2");
        // The real code with an extra digit appended does not pass step one.
        assertEquals("验证码错误", msg(post(server, "/api/member/reset_password_one", "mobilephone", "13800000003", "verifyCode", code + "1")));
        data(post(server, "/api/member/reset_password_one", "mobilephone", "13800000003", "verifyCode", code));
        // A code that has passed step one cannot pass it again.
        assertEquals("验证码错误", msg(post(server, "/api/member/reset_password_one", "mobilephone", "13800000003", "verifyCode", code)));
        // Another phone has no grant.
        assertEquals("请先验证手机号", msg(post(server, "/api/member/reset_password_two", "mobilephone", "13800000001", "newPassword", "654321")));

        // With the grant from step one, step two sets the new password.
        data(post(server, "/api/member/reset_password_two", "mobilephone", "13800000003", "newPassword", "654321"));
        // The old password now fails, and the token issued before the reset gets 4011.
        assertEquals("500", sc(post(server, "/api/member/login", "mobilephone", "13800000003", "password", "123456")));
        assertEquals("4011", sc(post(server, "/api/member/info", "userId", "3", "token", token)));
        login("13800000003", "654321");
        // One reset spends the grant, so a second step two needs a fresh step one.
        assertEquals("请先验证手机号", msg(post(server, "/api/member/reset_password_two", "mobilephone", "13800000003", "newPassword", "111111")));
    }

    @Test
    public void companyRegisterLevelUpAndCompanyInfo() throws Exception {
        data(post(server, "/api/member/send_verify_code", "type", "1", "mobilephone", "13900000007"));
        String code = server.verifyCode("13900000007", "1");
        // The company form is alternating keys and values. form.length - 1 indexes the licence
        // image value and form.length - 3 the equipment value, and the lines below overwrite both
        // by index.
        String[] form = {"type", "2", "mobilephone", "13900000007", "password", "123456", "verifyCode", code,
                "companyName", "新锐电子", "companyLegal", "赵一", "companyAddress", "深圳市宝安区", "companyTel", "0755-1234",
                "serviceType", "4", "levelId", "3", "companyEquipment", "10,12", "companyLicenseImg", "[]"};
        // An empty licence list is refused.
        assertEquals("请上传公司营业执照", msg(post(server, "/api/member/register", form)));
        form[form.length - 1] = "[\"" + server.host() + "/img/license2.png\"]";
        // Equipment ids 1,2 are refused with service type 4, while 10,12, restored two lines
        // below, are accepted.
        form[form.length - 3] = "1,2";
        assertEquals("请先选择公司主营业务", msg(post(server, "/api/member/register", form)));
        form[form.length - 3] = "10,12";
        JsonObject user = data(post(server, "/api/member/register", form));
        assertEquals("企业", user.get("typeName").getAsString());
        String token = user.get("token").getAsString();
        JsonObject info = data(post(server, "/api/member/info", "userId", "4", "token", token));
        // A new company member starts in review, and service type 4 is reported by its name.
        assertEquals("审核中", info.get("status").getAsString());
        assertEquals("电子", info.get("serviceType").getAsString());
        // Level-up is refused for a member who is already of company type.
        assertEquals("您已是企业用户", msg(post(server, "/api/member/levelup", "userId", "4", "token", token)));

        // Two bids for member 4 go straight into the server's bids table, with status 2 and status
        // 1. The deep copy drops the id field the first insert left on the object, so the second
        // insert is stored as its own row.
        JsonObject bid = new JsonObject();
        bid.addProperty("userId", "4");
        bid.addProperty("status", "2");
        server.db().insert("bids", bid);
        bid = bid.deepCopy();
        bid.remove("id");
        bid.addProperty("status", "1");
        server.db().insert("bids", bid);
        JsonObject company = data(post(server, "/api/member/company_info", "id", "4", "userId", "4", "token", token));
        // Only one of the two inserted bids is counted, so bidCount depends on the bid status.
        assertEquals("1", company.get("bidCount").getAsString());
        assertEquals(server.host() + "/img/license2.png", company.get("companyLicenseImg").getAsString());
        // levelId 3 comes back as a level name, and companyEquipment comes back as an array of
        // named objects rather than the id string.
        assertEquals("钻石", company.get("levelName").getAsString());
        assertEquals("波峰焊", company.getAsJsonArray("companyEquipment").get(1).getAsJsonObject().get("name").getAsString());
        // Member 1 is not a company, so company_info with id 1 fails with the no-such-company
        // message.
        assertEquals("该企业不存在", msg(post(server, "/api/member/company_info", "id", "1", "userId", "4", "token", token)));
    }
}
