/*
 * Edits product 2 as its seller in FBEditHXProductActivity. The test waits for the loaded title,
 * changes the price, and swaps one of the two images for a new photo. It then widens the area to
 * the whole city, saves, and reads the product back from the server. setUp marks external storage
 * as mounted before each test.
 */
package com.teldetix.chain.second;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.teldetix.chain.AearListActivity;
import com.teldetix.chain.FBEditHXProductActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditProductTest {

    @Before
    public void setUp() {
        TestServer.restart();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void loadsTheProductAndSavesItsChanges() throws Exception {
        String[] seller = Api.login("13800000002");
        FBEditHXProductActivity a = Robolectric.buildActivity(FBEditHXProductActivity.class, new Intent().putExtra("id", "2")).setup().get();
        // Fields fill asynchronously; the title showing is the signal that the product has loaded.
        TestServer.idleUntil(() -> Ui.text(a.getWindow().getDecorView(), R.id.title_ET).equals("X6132万能升降台铣床"));
        assertEquals("铣床", Ui.text(a.getWindow().getDecorView(), R.id.secondClass_TV));
        assertEquals("余杭区", Ui.text(a.getWindow().getDecorView(), R.id.d_TV));
        RecyclerView imgs = a.findViewById(R.id.image_RV);
        assertEquals(2, imgs.getAdapter().getItemCount());

        ((EditText) a.findViewById(R.id.price_ET)).setText("9500");
        // A long press on the first image plus the confirm button drops it, and the photo brings
        // the count back to 2; the wait also requires the upload to finish.
        Ui.row(imgs, 0).performLongClick();
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        PublishTest.takePhoto(a);
        TestServer.idleUntil(() -> imgs.getAdapter().getItemCount() == 2 && !a.isloading);
        // The whole city: district "全部".
        a.findViewById(R.id.d_TV).performClick();
        // Row 0 of the district picker is the whole-city choice, which gives adcode 330100 below
        // rather than a district's code.
        Ui.forResult(a, AearListActivity.class, s -> Ui.row((RecyclerView) s.findViewById(R.id.recyclerView_RV), 0).performClick());
        a.findViewById(R.id.fb_TV).performClick();
        // Saving closes the screen, so isFinishing marks the end of the save before the toast is
        // read.
        TestServer.idleUntil(a::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        JsonObject p = Api.ok("/api/second/product/edit_info", seller, "id", "2");
        assertEquals("9500.00", p.get("price").getAsString());
        assertEquals("330100", p.getAsJsonObject("area").get("adcode").getAsString());
        assertEquals(System.getProperty("chain.host") + "/img/sh4.png", p.getAsJsonArray("imgArray").get(0).getAsString());
        // Edited while on sale, it goes back under review.
        assertEquals(1, Api.ok("/api/member/second/publish_list", seller, "status", "1").getAsJsonArray("content").size());
    }
}
