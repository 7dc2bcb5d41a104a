/*
 * Walks through picking a membership level and through a personal member's application to become a
 * company. The level list loads from the stub server, and a clicked row is handed back with
 * RESULT_OK as a serializable Level.Data under the level extra. The application test fills the
 * level-up form by opening each picker from the request the form started, choosing rows, and
 * handing the picker's result back to the form. It then supplies a picture through a registered
 * content URI and uploads it before submitting. Finally it checks the server's record through the
 * Api helpers.
 */
package com.teldetix.chain.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.EquipmentActivity;
import com.teldetix.chain.LevelActivity;
import com.teldetix.chain.LevelUpActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.ServiceTypeActivity;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.response.Level;
import com.teldetix.chain.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    private StubServer server;
    /**
     * The application context, used to register the picture stream and to read the stored token.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestServer.restart();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void levelListPicksALevel() throws Exception {
        final LevelActivity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        final RecyclerView rows = levels.findViewById(R.id.recyclerView_RV);
        // The list fills only after the server answers, and three levels are expected.
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        View gold = Screens.row(rows, 1);
        assertEquals("黄金", ((TextView) gold.findViewById(R.id.name_TV)).getText().toString());
        assertEquals("1980", ((TextView) gold.findViewById(R.id.price_TV)).getText().toString());
        gold.performClick();
        // In the seed data, row 1 holds the level with id 2, and the click returns it as the
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(levels).getResultCode());
        Level.Data level = (Level.Data) shadowOf(levels).getResultIntent().getSerializableExtra("level");
        assertEquals("2", level.id);
    }

    @Test
    public void personalMemberAppliesForACompanyLevel() throws Exception {
        Screens.mountSdCard();
        TestServer.login("13800000003");
        final LevelUpActivity up = Robolectric.buildActivity(LevelUpActivity.class).setup().get();
        ((EditText) up.findViewById(R.id.companyName_ET)).setText("李氏维修");
        // With only the company name filled in, the first complaint is the missing business type.
        up.findViewById(R.id.level_BT).performClick();
        assertEquals("请选择业务类型", ShadowToast.getTextOfLatestToast());

        up.findViewById(R.id.serviceType_TV).performClick();
        // Each picker is driven the same way: take the Intent the form started, build that screen
        // from it, click rows, then hand its result back to the form.
        Intent request = Screens.request(up);
        ServiceTypeActivity types = Screens.open(request, ServiceTypeActivity.class);
        Screens.clickRow((RecyclerView) types.findViewById(R.id.recyclerView_RV), 1);
        Screens.back(up, request, types);
        up.findViewById(R.id.companyEquipment_TV).performClick();
        request = Screens.request(up);
        final EquipmentActivity equipment = Screens.open(request, EquipmentActivity.class);
        final RecyclerView rows = equipment.findViewById(R.id.recyclerView_RV);
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        // Two equipment rows are picked, and after confirming, the form shows their names joined
        // by a comma.
        Screens.clickRow(rows, 0);
        Screens.clickRow(rows, 1);
        equipment.findViewById(R.id.sure_TV).performClick();
        Screens.back(up, request, equipment);
        assertEquals("示波器,振动分析仪", text(up, R.id.companyEquipment_TV));
        ((EditText) up.findViewById(R.id.companyLegal_ET)).setText("李四");
        ((EditText) up.findViewById(R.id.companyAddress_ET)).setText("苏州市吴中区");
        up.findViewById(R.id.level_TV).performClick();
        request = Screens.request(up);
        final LevelActivity levels = Screens.open(request, LevelActivity.class);
        TestServer.idleUntil(() -> ((RecyclerView) levels.findViewById(R.id.recyclerView_RV)).getAdapter().getItemCount() == 3);
        // Row 2 is the third level, and the form shows it by name once the result comes back.
        Screens.clickRow((RecyclerView) levels.findViewById(R.id.recyclerView_RV), 2);
        Screens.back(up, request, levels);
        assertEquals("钻石", text(up, R.id.level_TV));

        up.findViewById(R.id.sel_TV).performClick();
        // Choosing the album starts a request that is answered with a content URI whose stream is
        // a small generated PNG.
        Screens.clickInDialog(R.id.choosephoto_BT);
        File photo = File.createTempFile("album", ".png");
        Screens.writePng(photo, "33aa66");
        Uri picture = Uri.parse("content://media/external/images/media/9");
        shadowOf(ctx.getContentResolver()).registerInputStream(picture, new FileInputStream(photo));
        // The latest request the form started is answered with that URI, as if the album had
        // returned it.
        shadowOf(up).receiveResult(Screens.request(up), Activity.RESULT_OK, new Intent().setData(picture));
        up.findViewById(R.id.upload_TV).performClick();
        // The upload has to succeed before the form is submitted.
        TestServer.idleUntil(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

        up.findViewById(R.id.level_BT).performClick();
        // A successful application shows a dialog, and confirming it finishes the screen.
        TestServer.idleUntil(() -> "恭喜你，已申请成功，请等待审核！".equals(Screens.dialogMessage()));
        Screens.clickInDialog(R.id.yes_BT);
        assertEquals(true, up.isFinishing());
        // The server now lists the member as in review and refuses a second level-up while the
        // review is pending.
        assertEquals("审核中", Api.data(Api.post(server, "/api/member/info", "userId", "3",
                "token", ShareUtils.getToken(ctx))).get("status").getAsString());
        assertEquals("您的升级申请正在审核中", Api.post(server, "/api/member/levelup", "userId", "3",
                "token", ShareUtils.getToken(ctx)).get("msg").getAsString());
    }
}
