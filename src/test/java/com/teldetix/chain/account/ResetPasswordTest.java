/*
 * Drives the two-step password reset through both screens against the stub server, then checks the
 * outcome over the API. Step one rejects an empty phone number, requests a code, reads that code
 * back from the server and moves on. Step two rejects two passwords that differ and, once they
 * match, sends the user to the login screen. The server is restarted before the test, so the
 * changed password starts from seeded data.
 */
package com.teldetix.chain.account;

import android.content.Intent;
import android.widget.EditText;

import com.teldetix.chain.ForgetPwdActivity;
import com.teldetix.chain.ForgetPwdTwoActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Kept from the restart so the test can read back the verification code the server issued.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.restart();
    }

    @Test
    public void resetByVerifyCodeThenTheNewPasswordLogsIn() throws Exception {
        final ForgetPwdActivity one = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        one.findViewById(R.id.next_BT).performClick();
        // Clicking next with no phone number must only raise this toast and start nothing.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) one.findViewById(R.id.mobilephone_ET)).setText("13800000003");
        one.findViewById(R.id.getYZM_TV).performClick();
        // The code button turning disabled is the visible sign that the code request was handled;
        // reading the code from the server before that could find none.
        TestServer.idleUntil(() -> !one.findViewById(R.id.getYZM_TV).isEnabled());
        ((EditText) one.findViewById(R.id.yzm_ET)).setText(server.verifyCode("13800000003", "2"));
        one.findViewById(R.id.next_BT).performClick();
        // Peek leaves the started intent queued, so the get on the next line can still take it.
        TestServer.idleUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(ForgetPwdTwoActivity.class.getName(), next.getComponent().getClassName());

        // Step two is built from the intent step one started, so whatever extras step one passed
        // reach it.
        final ForgetPwdTwoActivity two = Robolectric.buildActivity(ForgetPwdTwoActivity.class, next).setup().get();
        ((EditText) two.findViewById(R.id.pwd_ET)).setText("newpass1");
        ((EditText) two.findViewById(R.id.pwd1_ET)).setText("newpass2");
        two.findViewById(R.id.suer_BT).performClick();
        // The mismatch must be caught on the screen with a toast, before any request is made.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) two.findViewById(R.id.pwd1_ET)).setText("newpass1");
        two.findViewById(R.id.suer_BT).performClick();
        TestServer.idleUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());

        // After the reset the password 123456 is refused with sc "500"; the next line logs in with
        // the new password instead.
        assertEquals("500", Api.sc(Api.post(server, "/api/member/login", "mobilephone", "13800000003", "password", "123456")));
        Api.data(Api.post(server, "/api/member/login", "mobilephone", "13800000003", "password", "newpass1"));
    }
}
