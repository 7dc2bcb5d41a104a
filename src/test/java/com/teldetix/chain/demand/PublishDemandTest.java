/*
 * Drives both publish forms in Robolectric against a restarted test server with a member logged
 * in. Each test types its own fields, then fillTheRest picks the class, area and equipment through
 * picker screens, uploads a photo and sets an end date. publish taps the publish button, confirms
 * the success dialog and reads row 0 of the list screen it starts. firstOfList then asks the
 * server's list API directly, so the new demand is checked both on screen and in the public list
 * of its type. setUp has to run first, since the restart and login give every test fresh data and
 * a session.
 */
package com.teldetix.chain.demand;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.AearListActivity;
import com.teldetix.chain.BaseActivity;
import com.teldetix.chain.DemandClassActivity;
import com.teldetix.chain.EquipmentActivity;
import com.teldetix.chain.FBMaintenanceXQActivity;
import com.teldetix.chain.FBMakeXQActivity;
import com.teldetix.chain.FullScreenImgsActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.XQListActivity;
import com.teldetix.chain.second.Api;
import com.teldetix.chain.second.PublishTest;
import com.teldetix.chain.second.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** Publishing a machining demand and an equipment-service demand, seen in the member's own list. */
@RunWith(RobolectricTestRunner.class)
public class PublishDemandTest {

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        // Storage reads as mounted for the whole test, so screens that check the external storage
        // state see it available when photos are taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The login comes after the restart, so the session belongs to the fresh server data.
        TestServer.login("13800000001");
    }

    private static void type(BaseActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap that opens a picker, then a row of its list (after pick's extra taps, if any). */
    private static void pick(BaseActivity a, int id, Class<? extends BaseActivity> picker, int row) throws Exception {
        a.findViewById(id).performClick();
        // The click starts the picker for a result, and the lambda receives that picker screen as
        // s, so the row tap happens on the picker and not on a.
        Ui.forResult(a, picker, s -> {
            RecyclerView rv = s.findViewById(R.id.recyclerView_RV);
            Ui.row(rv, row).performClick();
            // EquipmentActivity also needs its confirm button after the row. The other pickers
            // need only the row tap.
            if (s instanceof EquipmentActivity) s.findViewById(R.id.sure_TV).performClick();
        });
    }

    /** What both forms share: the class, an uploaded photo, the area, equipment, and an end date a month on. */
    private static void fillTheRest(BaseActivity a, int classRow) throws Exception {
        pick(a, R.id.fl_TV, DemandClassActivity.class, classRow);
        PublishTest.takePhoto(a);
        a.findViewById(R.id.upload_TV).performClick();
        // The upload finishes only while the server runs, so the test idles until the success
        // toast appears before it goes on to the area.
        TestServer.idleUntil(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The three area fields p_TV, c_TV and d_TV are picked in this order, the first two at row
        // 0 and d_TV at row 3.
        pick(a, R.id.p_TV, AearListActivity.class, 0);
        pick(a, R.id.c_TV, AearListActivity.class, 0);
        pick(a, R.id.d_TV, AearListActivity.class, 3);
        pick(a, R.id.sbcontent_TV, EquipmentActivity.class, 0);
        a.findViewById(R.id.endDate_RL).performClick();
        DatePickerDialog date = (DatePickerDialog) Ui.dialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over the year, so a run in December sets January of the next year.
        // The zero-based month goes to updateDate unchanged, and updateDate also counts months
        // from zero.
        c.add(Calendar.MONTH, 1);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is closed, so the chosen date is in the form before the caller
        // publishes.
        TestServer.idleUntil(() -> !date.isShowing());
    }

    /** Publishes, says yes to the dialog and returns the first row's title of the list it opens. */
    private static String publish(BaseActivity a, String message) throws Exception {
        a.findViewById(R.id.fb_TV).performClick();
        // The dialog can show before its message is set, so the wait checks that it is showing,
        // that it has message_TV and that the expected text is there. The two forms word their
        // success message differently, which is why it is a parameter.
        TestServer.idleUntil(() -> Ui.dialog().isShowing() && Ui.dialog().findViewById(R.id.message_TV) != null
                && message.equals(Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.message_TV)));
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        Intent list = Ui.started(a, XQListActivity.class);
        // The list screen is started with progress "1", checked on the intent before the screen is
        // built from it.
        assertEquals("1", list.getStringExtra("progress"));
        XQListActivity x = Ui.open(XQListActivity.class, list);
        RecyclerView rv = x.findViewById(R.id.recyclerView_RV);
        // Waits for six rows before reading row 0, which has to be the demand just published.
        Ui.waitRows(rv, 6);
        return Ui.text(Ui.row(rv, 0), R.id.title_TV);
    }

    @Test
    public void publishesAMachiningDemand() throws Exception {
        // The "type" extra "1" picks the machining variant; FBManagerTest opens the same screen
        // with "3" and "4".
        FBMakeXQActivity a = Robolectric.buildActivity(FBMakeXQActivity.class, new Intent().putExtra("type", "1")).setup().get();
        a.findViewById(R.id.fb_TV).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // A count of 1 proves the empty-title toast came alone, with no other validation toast
        // after it.
        assertEquals(1, ShadowToast.shownToastCount());
        type(a, R.id.title_ET, "轴承座车削");
        type(a, R.id.description_ET, "HT200轴承座，200件，内孔精车。");
        type(a, R.id.term_ET, "15");
        type(a, R.id.payment_ET, "月结");

        // A photo: a tap shows it full screen, a long press deletes it.
        PublishTest.takePhoto(a);
        RecyclerView images = a.findViewById(R.id.image_RV);
        Ui.row(images, 0).performClick();
        FullScreenImgsActivity full = Ui.open(FullScreenImgsActivity.class, Ui.started(a, FullScreenImgsActivity.class));
        assertEquals("1/1", Ui.text(full.getWindow().getDecorView(), R.id.index_TV));
        // The long press asks for confirmation. After yes the adapter is empty, so the photo
        // fillTheRest takes is the only one published.
        Ui.row(images, 0).performLongClick();
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        assertEquals(0, images.getAdapter().getItemCount());

        // Class row 1 gives 车削加工 on this form. The service form gets a different name for the same
        // row, so the picker list differs between the forms.
        fillTheRest(a, 1);
        assertEquals("车削加工", ((TextView) a.findViewById(R.id.fl_TV)).getText().toString());
        assertEquals("数控车床", ((TextView) a.findViewById(R.id.sbcontent_TV)).getText().toString());
        assertEquals("轴承座车削", publish(a, "恭喜你，已发布成功！"));
        // Read from the server, independent of the app's screens, in the type "1" list.
        assertEquals("轴承座车削", firstOfList("1"));
    }

    @Test
    public void publishesAnEquipmentServiceDemand() throws Exception {
        // No "type" extra; FBManagerTest reaches this screen with none either.
        FBMaintenanceXQActivity a = Robolectric.buildActivity(FBMaintenanceXQActivity.class).setup().get();
        a.findViewById(R.id.fb_TV).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        type(a, R.id.title_ET, "加工中心换刀故障");
        type(a, R.id.brand_ET, "大连机床");
        type(a, R.id.kinds_ET, "VMC850");
        type(a, R.id.life_ET, "5");
        type(a, R.id.description_ET, "刀库换刀卡滞，需上门维修。");
        fillTheRest(a, 1);
        assertEquals("机床维修", ((TextView) a.findViewById(R.id.fl_TV)).getText().toString());
        assertEquals("示波器", ((TextView) a.findViewById(R.id.sbcontent_TV)).getText().toString());
        // a photo added after the upload has to go up too
        PublishTest.takePhoto(a);
        a.findViewById(R.id.fb_TV).performClick();
        // Publishing is refused while a photo is not uploaded. A second upload, waited for by the
        // same toast, lets it through.
        assertEquals("请选择图片，并确定上传！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.upload_TV).performClick();
        TestServer.idleUntil(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加工中心换刀故障", publish(a, "恭喜你，发布成功！"));
        // The service demand lands in the type "2" list.
        assertEquals("加工中心换刀故障", firstOfList("2"));
    }

    /** The first title of the public list of a type. */
    private static String firstOfList(String type) throws Exception {
        // Takes content[0].title of page 1 at size 10. An empty content array makes get(0) throw
        // instead of returning null.
        return Api.ok("/api/demand/list", new String[0], "type", type, "page", "1", "size", "10")
                .getAsJsonArray("content").get(0).getAsJsonObject().get("title").getAsString();
    }
}
