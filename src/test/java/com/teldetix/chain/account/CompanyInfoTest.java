/*
 * Drives the company detail screen against the stub server. The Intent's id extra picks whose
 * company is shown, and each test logs in as a seeded member before building the screen. The
 * screen fills in after the server answers, so the test waits on one field before reading the
 * rest.
 */
package com.teldetix.chain.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.teldetix.chain.DetailQYinfoActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    private static String text(DetailQYinfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCompanyOfTheId() throws Exception {
        TestServer.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailQYinfoActivity.class).putExtra("id", "2");
        final DetailQYinfoActivity info = Robolectric.buildActivity(DetailQYinfoActivity.class, intent).setup().get();
        // The name field is the sign that the answer has been bound, so the other fields are read
        // only after it matches.
        TestServer.idleUntil(() -> text(info, R.id.companyName_TV).equals("精工机械有限公司"));
        assertEquals("王建国", text(info, R.id.companyLegal_TV));
        assertEquals("0571-88880000", text(info, R.id.companyTel_TV));
        assertEquals("2", text(info, R.id.bidCount_TV));
        // Equipment names are joined with a comma and no space.
        assertEquals("数控车床,加工中心", text(info, R.id.companyEquipment_TV));
        assertEquals("浙江省杭州市余杭区工业路8号", text(info, R.id.companyAdress_TV));
        assertEquals("正在建设中...", text(info, R.id.companyUrl_TV));
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.recyclerView_RV)).getAdapter().getItemCount());
    }

    @Test
    public void aSiteWithNoSchemeOpensOverHttp() throws Exception {
        // The seeded company's site is changed in the server's store, to a value without a scheme,
        // before the screen loads it.
        TestServer.restart().db().find("members", "2").addProperty("companyUrl", "www.jinggong.cn");
        TestServer.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailQYinfoActivity.class).putExtra("id", "2");
        final DetailQYinfoActivity info = Robolectric.buildActivity(DetailQYinfoActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> text(info, R.id.companyUrl_TV).equals("www.jinggong.cn"));
        info.findViewById(R.id.companyUrl_TV).performClick();
        assertEquals("http://www.jinggong.cn", shadowOf(info).getNextStartedActivity().getDataString());
    }
}
