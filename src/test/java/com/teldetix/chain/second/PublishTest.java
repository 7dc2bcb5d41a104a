/*
 * Publishes a second-hand product through FBHXProductActivity as member 13800000001 and checks
 * that it lands under review in FBProductMangerActivity. The class and region fields are filled
 * through picker screens answered as results. The image comes from a camera intent answered with a
 * resource picture. Publishing is refused until a picture has been taken and uploaded. takePhoto
 * is public so other tests can reuse it.
 */
package com.teldetix.chain.second;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.AearListActivity;
import com.teldetix.chain.FBHXProductActivity;
import com.teldetix.chain.FBProductMangerActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.SecondClassActivity;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() {
        TestServer.restart();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Taps a view that opens the region picker and picks a row of it. */
    private static void area(Activity a, int id, int row) throws Exception {
        a.findViewById(id).performClick();
        // The picker is answered as a result activity; row is an adapter position counted from 0.
        Ui.forResult(a, AearListActivity.class, s -> Ui.row((RecyclerView) s.findViewById(R.id.recyclerView_RV), row).performClick());
    }

    /** The camera's part: a picture at the path the screen asked for. */
    public static void takePhoto(Activity a) throws Exception {
        // sel_TV opens the image-source dialog, and its take-photo button starts the capture
        // intent checked below.
        a.findViewById(R.id.sel_TV).performClick();
        Ui.dialog().findViewById(R.id.takephoto_BT).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Files.copy without options throws if the target already exists, so the screen must name
        // a fresh output path each time.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (InputStream in = StubServer.class.getResourceAsStream("img/sh1.png")) {
            Files.copy(in, out.toPath());
        }
        // RESULT_OK with no data intent: the screen has to find the picture at the path it chose
        // itself.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void publishesAProductUnderReviewAndOpensItsTab() throws Exception {
        Api.login("13800000001");
        FBHXProductActivity a = Robolectric.buildActivity(FBHXProductActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.title_ET)).setText("闲置台虎钳");
        ((EditText) a.findViewById(R.id.content_ET)).setText("150mm，九成新。");
        ((EditText) a.findViewById(R.id.price_ET)).setText("120");
        a.findViewById(R.id.secondClass_TV).performClick();
        // The class picker is answered once its three sections have loaded; row 0 of the second
        // section is 刀具.
        Ui.forResult(a, SecondClassActivity.class, s -> {
            TestServer.idleUntil(() -> ((LinearLayout) s.findViewById(R.id.ch_LL)).getChildCount() == 3);
            LinearLayout sections = s.findViewById(R.id.ch_LL);
            Ui.row((RecyclerView) sections.getChildAt(1).findViewById(R.id.recyclerView_RV), 0).performClick();
        });
        assertEquals("刀具", ((TextView) a.findViewById(R.id.secondClass_TV)).getText().toString());
        // Province row 0, then city row 0, then district row 3 give 余杭区.
        area(a, R.id.p_TV, 0);
        area(a, R.id.c_TV, 0);
        area(a, R.id.d_TV, 3);
        assertEquals("余杭区", ((TextView) a.findViewById(R.id.d_TV)).getText().toString());

        // Publishing before any upload only shows a toast asking for an image.
        a.findViewById(R.id.fb_TV).performClick();
        assertEquals("请选择图片，并确定上传！", ShadowToast.getTextOfLatestToast());
        takePhoto(a);
        // upload_TV sends the picture, and publishing waits for the 上传成功！ toast.
        a.findViewById(R.id.upload_TV).performClick();
        TestServer.idleUntil(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.fb_TV).performClick();
        // Waits until the showing dialog has a yes button and reads 恭喜你，发布成功！; confirming it
        // starts the manager screen.
        TestServer.idleUntil(() -> Ui.dialog().isShowing() && Ui.dialog().findViewById(R.id.yes_BT) != null
                && "恭喜你，发布成功！".equals(Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.message_TV)));
        Ui.dialog().findViewById(R.id.yes_BT).performClick();

        // The manager activity is built from the intent the app started, so its extras choose the
        // opening tab; progress1_TV must carry the selected colour #E58016.
        Intent tab = Ui.started(a, FBProductMangerActivity.class);
        FBProductMangerActivity m = Ui.open(FBProductMangerActivity.class, tab);
        assertEquals(Color.parseColor("#E58016"), ((TextView) m.findViewById(R.id.progress1_TV)).getCurrentTextColor());
        RecyclerView rv = m.findViewById(R.id.recyclerView_RV);
        // The tab holds one row under review: the new product, with 120 shown as 120.00.
        Ui.waitRows(rv, 1);
        assertEquals("闲置台虎钳", Ui.text(Ui.row(rv, 0), R.id.title_TV));
        assertEquals("审核中", Ui.text(Ui.row(rv, 0), R.id.statusName_TV));
        assertEquals("120.00", Ui.text(Ui.row(rv, 0), R.id.price_TV));
    }

    @Test
    public void classesOpenWithNoClassChosenBefore() throws Exception {
        Api.login("13800000001");
        SecondClassActivity s = Robolectric.buildActivity(SecondClassActivity.class).setup().get();
        TestServer.idleUntil(() -> ((LinearLayout) s.findViewById(R.id.ch_LL)).getChildCount() == 3);
    }
}
