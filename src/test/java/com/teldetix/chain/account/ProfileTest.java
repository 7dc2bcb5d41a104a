/*
 * Covers the profile screen. The avatar is changed from the album through a crop step and an
 * upload, and the name through the edit-name screen. Each camera, album, crop or edit step is
 * answered by feeding a result to the info screen. Server answers are waited on through dialog
 * text, stored values or the edit screen finishing. The test ends by checking the new name on
 * screen, in local storage and on the server.
 */
package com.teldetix.chain.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.EditNameActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics: the screen shows the cropped file through ImageView.setImageURI. Decoding a file
 * needs the test JVM to run with --add-opens java.base/java.io=ALL-UNNAMED (Robolectric moves
 * FileDescriptor.fd by reflection when the file is closed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestServer.restart();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void avatarFromTheAlbumAndANewName() throws Exception {
        Screens.mountSdCard();
        TestServer.login("13800000001");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waiting on the name means the info answer has been bound, so the type and status fields
        // are read after it.
        TestServer.idleUntil(() -> text(info, R.id.name_TV).equals("张工"));
        assertEquals("个人用户", text(info, R.id.type_TV));
        assertEquals("正常", text(info, R.id.status_TV));

        // A photo not taken leaves nothing to crop.
        info.findViewById(R.id.upload_RL).performClick();
        Screens.clickInDialog(R.id.takephoto_BT);
        shadowOf(info).receiveResult(Screens.request(info), Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(info).getNextStartedActivityForResult());

        // The album hands back a picture of the media store; the crop screen its 250x250 bitmap.
        info.findViewById(R.id.upload_RL).performClick();
        Screens.clickInDialog(R.id.choosephoto_BT);
        Intent pick = Screens.request(info);
        // Choosing the album starts an ACTION_PICK request.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("album", ".png");
        Screens.writePng(photo, "cc6633");
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by a generated PNG file, so the screen can read the picked
        // image.
        shadowOf(ctx.getContentResolver()).registerInputStream(picture, new FileInputStream(photo));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = Screens.request(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        // The cropped bitmap is uploaded, and success shows a dialog. After it is confirmed, the
        // stored head image becomes a URL under the server's files path.
        TestServer.idleUntil(() -> "上传成功！".equals(Screens.dialogMessage()));
        Screens.clickInDialog(R.id.yes_BT);
        TestServer.idleUntil(() -> ShareUtils.getHeadImg(ctx).startsWith(server.host() + "/files/"));

        info.findViewById(R.id.edit_RL).performClick();
        Intent request = Screens.request(info);
        final EditNameActivity edit = Screens.open(request, EditNameActivity.class);
        edit.findViewById(R.id.edit_BT).performClick();
        // An empty name is refused on the edit screen with a toast.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.name_ET)).setText(" 张建国 ");
        // The name is typed with spaces around it, and it is stored and shown trimmed.
        edit.findViewById(R.id.edit_BT).performClick();
        TestServer.idleUntil(edit::isFinishing);
        // The edit screen's result is handed back to the info screen, which then shows the new
        // name.
        Screens.back(info, request, edit);
        assertEquals("张建国", text(info, R.id.name_TV));
        assertEquals("张建国", ShareUtils.getUserName(ctx));
        assertEquals("张建国", Api.data(Api.post(server, "/api/member/info", "userId", "1",
                "token", ShareUtils.getToken(ctx))).get("name").getAsString());
    }
}
