package com.teldetix.chain.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.R;

import com.teldetix.chain.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** What a person and Android do around the account screens: pickers, dialogs, photos. */
final class Screens {

    /** An SD card is in, as the photo screens need. */
    static void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Clicks a row of a list once it is laid out. */
    static void clickRow(RecyclerView list, int position) throws Exception {
        row(list, position).performClick();
    }

    /** A row of a list, once it is laid out. */
    static View row(final RecyclerView list, final int position) throws Exception {
        TestServer.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent the screen last started for a result. */
    static Intent request(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null) throw new AssertionError("nothing started for a result");
        return next.intent;
    }

    /** Opens the picker screen the screen asked for. */
    static <A extends Activity> A open(Intent request, Class<A> type) {
        if (!type.getName().equals(request.getComponent().getClassName())) throw new AssertionError(request.toString());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the finished picker's result back to the screen that asked. */
    static void back(Activity from, Intent request, Activity picker) {
        ShadowActivity p = shadowOf(picker);
        shadowOf(from).receiveResult(request, p.getResultCode(), p.getResultIntent());
    }

    /** The camera: writes a photo where the app asked, then answers OK. */
    static void takePhoto(Activity from, Intent capture, String colour) throws IOException {
        Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        writePng(new File(out.getPath()), colour);
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static void writePng(File file, String colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, Integer.parseInt(colour, 16));
        }
        ImageIO.write(image, "png", file);
    }

    /** The message of the MessageDialog showing last, or "" when none (or another dialog) shows. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message_TV);
        return message == null ? "" : message.getText().toString();
    }

    /** Clicks a button of the dialog showing last. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog");
        dialog.findViewById(id).performClick();
    }
}
