package com.teldetix.chain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetix.chain.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs the replacement server, then launches the manifest's LAUNCHER activity
 * under Robolectric as Android would, letting the clock follow real time (the splash's
 * timer among others), and following each activity the app starts. It prints each screen's class and
 * visible texts and saves each screen as target/screens/N-Class.png. It clicks nothing and checks
 * nothing. Run it with the README's start command; it is not one of the tests. As on a device
 * where the app was used before, -Dchain.returning=true starts past the first-use welcome, and
 * -Dchain.user=PHONE with a member of the server's data already logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** How long the app may stay on one screen without starting another before the start ends. */
    private static final long SETTLE_MS = Long.getLong("chain.settle", 6000);

    @Test
    public void start() throws Exception {
        // -Dchain.host=URL uses a server started apart (or none, to see the app without one).
        if (System.getProperty("chain.host") == null) {
            System.out.println("Replacement server at " + TestServer.restart().host());
        }
        Application app = RuntimeEnvironment.getApplication();
        // The person installing the app allows what it asks for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        if (Boolean.getBoolean("chain.returning")) ShareUtils.setNotFirst(app);
        if (System.getProperty("chain.user") != null) TestServer.login(System.getProperty("chain.user"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();
        int n = 0;
        Intent next = launch;
        Activity current = null;
        while (next != null && n < 20) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            next = settle(app, current);
            show(++n, current, dir);
        }
    }

    /** Lets the screen work until it starts another activity, or until nothing has happened for a while. */
    private static Intent settle(Application app, Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            TestServer.step();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
        }
        return null;
    }

    private static void show(int n, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + n + " " + activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
        System.out.println(String.join(" | ", texts));
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
