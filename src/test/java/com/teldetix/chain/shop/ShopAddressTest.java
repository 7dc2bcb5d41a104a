/*
 * Runs the address job screen by screen. Member 3 logs in, and the address list starts
 * AddAddrActivity. The form is filled, its region is picked through three AearListActivity
 * pickers, and it is saved as default. The result goes back to the list. Robolectric does not link
 * activities, so each screen is built from the intent the previous one recorded, and each result
 * is handed back with receiveResult. The same saved row is then opened for editing and finally
 * tapped to return it as the chosen address.
 */
package com.teldetix.chain.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.AddAddrActivity;
import com.teldetix.chain.AddressListActivity;
import com.teldetix.chain.AearListActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: the address list, a new address with its region picked, editing it, and choosing it. */
@RunWith(RobolectricTestRunner.class)
public class ShopAddressTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void addsEditsAndChoosesAnAddress() throws Exception {
        // Logs in before any screen is built, so the screens' requests are made as this member.
        TestServer.login("13800000003");
        // opened without an "id", as for a member with no default address
        final AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        final RecyclerView rv = list.findViewById(R.id.recyclerView_RV);
        list.findViewById(R.id.addaddr_TV).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The form is built from the intent the list's add button recorded.
        AddAddrActivity form = Robolectric.buildActivity(AddAddrActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.consigner_ET)).setText("李师傅");
        ((EditText) form.findViewById(R.id.mobile_ET)).setText("13800000003");
        ((EditText) form.findViewById(R.id.address_ET)).setText("西溪路18号");
        pick(form, R.id.p_TV, 0);  // 浙江省
        pick(form, R.id.c_TV, 0);  // 杭州市
        pick(form, R.id.d_TV, 2);  // 西湖区, after 全部
        // After this switch is tapped, the saved row reads 默认地址.
        form.findViewById(R.id.switchView).performClick();
        form.findViewById(R.id.addaddr_TV).performClick();
        // Saving is asynchronous; the form finishes only after the server answers.
        TestServer.idleUntil(form::isFinishing);
        // The list only reloads when it receives RESULT_OK from the form.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        TestServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("浙江省杭州市西湖区西溪路18号", text(rv, R.id.address_TV));
        // The row joins the phone number and the default label with two spaces.
        assertEquals("13800000003  默认地址", text(rv, R.id.mobile_TV));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_TV).performClick();
        final AddAddrActivity edit = Robolectric.buildActivity(AddAddrActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The edit form fills itself asynchronously, so the district text is awaited before the
        // other fields are read.
        TestServer.idleUntil(() -> ((TextView) edit.findViewById(R.id.d_TV)).getText().toString().equals("西湖区"));
        assertEquals("西溪路18号", ((EditText) edit.findViewById(R.id.address_ET)).getText().toString());

        // Because the list was opened without an "id", a tap on a row sets RESULT_OK with the full
        // address string as "address" instead of opening anything.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("浙江省杭州市西湖区西溪路18号", shadowOf(list).getResultIntent().getStringExtra("address"));
    }

    /** Opens the form's region picker and returns the row at position to the form. */
    private static void pick(AddAddrActivity form, int picker, int position) throws Exception {
        // Each region field opens its own picker activity.
        form.findViewById(picker).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        AearListActivity aear = Robolectric.buildActivity(AearListActivity.class, intent).setup().get();
        final RecyclerView rv = aear.findViewById(R.id.recyclerView_RV);
        // The picker loads its rows asynchronously, so the row at position must exist before it is
        // tapped.
        TestServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The picker's code and data go back to the form by hand, as the form's onActivityResult
        // would receive them.
        shadowOf(form).receiveResult(intent, shadowOf(aear).getResultCode(), shadowOf(aear).getResultIntent());
    }

    private static String text(RecyclerView rv, int id) {
        // Reads only the first row, the one these tests create.
        return ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }
}
