/*
 * Checks the login screen's local validation, a failed and a successful login against the stub
 * server, and that an outdated token sends the user back to login. Validation messages appear as
 * toasts straight after the click. Server answers arrive later, so those steps wait on a toast, on
 * stored login state or on a started activity before asserting.
 */
package com.teldetix.chain.account;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.UserInfoActivity;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestServer.restart();
    }

    @Test
    public void loginChecksTheFormThenStoresTheUserAndSetsTheAlias() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.name_ET), pwd = login.findViewById(R.id.pwd_ET);
        // The checks come in order: empty phone, phone format, then empty password. A ten-digit
        // number fails the format check, while the eleven-digit number starting with 199 passes
        // it.
        login.findViewById(R.id.login_BT).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000000");
        login.findViewById(R.id.login_BT).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("19912345678");
        login.findViewById(R.id.login_BT).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000002");
        login.findViewById(R.id.login_BT).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        pwd.setText("654321");
        login.findViewById(R.id.login_BT).performClick();
        // A wrong password shows the server's message and starts no activity.
        TestServer.idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        pwd.setText("123456");
        login.findViewById(R.id.login_BT).performClick();
        // Waits until the alias for user 2 is recorded. It then checks the home screen, the stored
        // id and type name, and that the server accepts the stored token.
        TestServer.idleUntil(() -> ShareUtils.getAliase(ctx, "2"));
        assertEquals(MainHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", ShareUtils.getUserId(ctx));
        assertEquals("企业", ShareUtils.getTypeName(ctx));
        assertEquals("200", Api.sc(Api.post(server, "/api/member/info", "userId", "2", "token", ShareUtils.getToken(ctx))));
    }

    @Test
    public void aStaleTokenOpensLogin() throws Exception {
        TestServer.login("13800000001");
        // Logging in elsewhere replaces the token the app holds.
        Api.data(Api.post(server, "/api/member/login", "mobilephone", "13800000001", "password", "123456"));
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The info screen's request is answered with the stale-token code, so the screen starts
        // login and shows an expired-session toast.
        TestServer.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
