/*
 * Drives the registration screen against the stub server through a personal and a company sign-up.
 * setUp restarts the server and builds a fresh RegisterActivity, kept in reg and shared by the
 * type, verifyCode and started helpers. The company path switches the form to its company fields.
 * It fills the business type, equipment and level through picker screens, then adds and uploads a
 * licence photo before submitting. Both paths end by checking the stored login state and what the
 * server recorded.
 */
package com.teldetix.chain.account;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teldetix.chain.EquipmentActivity;
import com.teldetix.chain.LevelActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.RegisterActivity;
import com.teldetix.chain.ServiceTypeActivity;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.XYActivity;
import com.teldetix.chain.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private RegisterActivity reg;

    @Before
    public void setUp() {
        server = TestServer.restart();
        reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) reg.findViewById(id)).setText(text);
    }

    /** Asks for a code and types in the one the server keeps for the phone. */
    private void verifyCode(String phone, int codeField) throws Exception {
        reg.findViewById(R.id.getYZM_TV).performClick();
        // The test waits for the code button to be disabled before reading the code back from the
        // server.
        TestServer.idleUntil(() -> !reg.findViewById(R.id.getYZM_TV).isEnabled());
        // The code is read under type 1, the register type, for the given phone.
        type(codeField, server.verifyCode(phone, "1"));
    }

    private String started() {
        // Each call takes the next started activity off Robolectric's queue, so the calls must
        // follow the order in which activities were started.
        return shadowOf(reg).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void personalRegisterLogsInWithTheAlias() throws Exception {
        reg.findViewById(R.id.xy_TV).performClick();
        // The agreement link opens XYActivity. Taking it off the queue here lets started() see the
        // home screen later.
        assertEquals(XYActivity.class.getName(), started());
        reg.findViewById(R.id.register_BT).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // The same password, mixing letters and digits, is typed into both password fields.
        type(R.id.phone_ET, "13900000011");
        type(R.id.pwd_ET, "abc123");
        type(R.id.pwd1_ET, "abc123");
        verifyCode("13900000011", R.id.yzm_ET);
        reg.findViewById(R.id.register_BT).performClick();
        // The new member is userId 4, and the wait ends once that member's alias is recorded.
        TestServer.idleUntil(() -> ShareUtils.getAliase(ctx, "4"));
        assertEquals(MainHomeActivity.class.getName(), started());
        assertEquals("个人", ShareUtils.getTypeName(ctx));
        // A fresh API login with the chosen password confirms the account was stored with it.
        Api.data(Api.post(server, "/api/member/login", "mobilephone", "13900000011", "password", "abc123"));
    }

    @Test
    public void companyRegisterWithLicenceEquipmentAndLevel() throws Exception {
        Screens.mountSdCard();
        // Switches the form to its company fields, waiting until the company name field exists.
        reg.findViewById(R.id.com_RL).performClick();
        TestServer.idleUntil(() -> reg.findViewById(R.id.companyName_ET) != null);
        // The company form has its own field ids for the phone, both passwords and the code.
        type(R.id.name_ET, "13900000012");
        type(R.id.password_ET, "123456");
        type(R.id.password1_ET, "123456");
        verifyCode("13900000012", R.id.verifyCode_ET);
        type(R.id.companyName_ET, "恒通塑胶");
        type(R.id.companyLegal_ET, "周六");
        type(R.id.companyAddress_ET, "宁波市北仑区");
        type(R.id.companyTel_ET, "0574-5555");
        // Submitting before a business type is chosen is refused with a toast.
        reg.findViewById(R.id.register_BT).performClick();
        assertEquals("请先选择公司经营类型", ShadowToast.getTextOfLatestToast());

        reg.findViewById(R.id.serviceType_TV).performClick();
        Intent request = Screens.request(reg);
        ServiceTypeActivity types = Screens.open(request, ServiceTypeActivity.class);
        // Row 2 of the business types comes back and is shown by its name.
        Screens.clickRow((RecyclerView) types.findViewById(R.id.recyclerView_RV), 2);
        Screens.back(reg, request, types);
        assertEquals("塑胶", ((TextView) reg.findViewById(R.id.serviceType_TV)).getText().toString());

        reg.findViewById(R.id.companyEquipment_TV).performClick();
        request = Screens.request(reg);
        final EquipmentActivity equipment = Screens.open(request, EquipmentActivity.class);
        final RecyclerView rows = equipment.findViewById(R.id.recyclerView_RV);
        // Two equipment rows load here, against three after a different business type in
        // LevelTest, so the list follows the chosen type.
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        Screens.clickRow(rows, 1);
        equipment.findViewById(R.id.sure_TV).performClick();
        Screens.back(reg, request, equipment);
        assertEquals("吹塑机", ((TextView) reg.findViewById(R.id.companyEquipment_TV)).getText().toString());

        reg.findViewById(R.id.level_TV).performClick();
        request = Screens.request(reg);
        final LevelActivity levels = Screens.open(request, LevelActivity.class);
        TestServer.idleUntil(() -> ((RecyclerView) levels.findViewById(R.id.recyclerView_RV)).getAdapter().getItemCount() == 3);
        // Row 0 picks the first level, which the server later reports by name.
        Screens.clickRow((RecyclerView) levels.findViewById(R.id.recyclerView_RV), 0);
        Screens.back(reg, request, levels);

        // a photo not taken adds nothing
        reg.findViewById(R.id.sel_TV).performClick();
        Screens.clickInDialog(R.id.takephoto_BT);
        shadowOf(reg).receiveResult(Screens.request(reg), Activity.RESULT_CANCELED, null);
        assertEquals(0, ((RecyclerView) reg.findViewById(R.id.image_RV)).getAdapter().getItemCount());

        reg.findViewById(R.id.sel_TV).performClick();
        Screens.clickInDialog(R.id.takephoto_BT);
        // The camera request is answered through Screens.takePhoto with a generated image before
        // the upload is clicked.
        Screens.takePhoto(reg, Screens.request(reg), "3366cc");
        reg.findViewById(R.id.upload_TV).performClick();
        TestServer.idleUntil(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

        reg.findViewById(R.id.register_BT).performClick();
        // After registering, the alias for member 4 is set and a success dialog is shown, and
        // confirming it opens the home screen.
        TestServer.idleUntil(() -> ShareUtils.getAliase(ctx, "4"));
        assertEquals("恭喜你，已申请成功，正在审核！", Screens.dialogMessage());
        Screens.clickInDialog(R.id.yes_BT);
        assertEquals(MainHomeActivity.class.getName(), started());
        assertEquals("企业", ShareUtils.getTypeName(ctx));

        // The server's company record holds the entered name, the picked equipment and level, and
        // a licence image stored under the server's files path.
        JsonObject company = Api.data(Api.post(server, "/api/member/company_info", "id", "4",
                "userId", "4", "token", ShareUtils.getToken(ctx)));
        assertEquals("恒通塑胶", company.get("companyName").getAsString());
        assertEquals("吹塑机", company.getAsJsonArray("companyEquipment").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("白银", company.get("levelName").getAsString());
        assertTrue(company.get("companyLicenseImg").getAsString().startsWith(server.host() + "/files/"));
    }
}
