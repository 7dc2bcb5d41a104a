package com.teldetix.chain.second;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.BaseActivity;
import com.teldetix.chain.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reading and tapping the app's screens as a person would. */
public final class Ui {

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at a position, once the list has laid it out. */
    public static View row(final RecyclerView rv, final int position) throws Exception {
        TestServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the screen's first load (posted at 100 ms) to have started and ended. */
    public static void loaded(final BaseActivity a) throws Exception {
        final long start = SystemClock.uptimeMillis() + 300;
        TestServer.idleUntil(() -> SystemClock.uptimeMillis() > start && !a.isloading);
    }

    public static void waitRows(final RecyclerView rv, final int count) throws Exception {
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == count);
    }

    /**
     * Lets running work end (a pull-to-refresh header scrolling back) before another screen is
     * set up, since setup() runs the looper without moving the clock.
     */
    public static void settle() throws Exception {
        TestServer.idleUntil(() -> shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Sets a screen up as Android would start it, after the screens before it have settled. */
    public static <T extends Activity> T open(Class<T> type, Intent i) throws Exception {
        settle();
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The next activity the screen started, checked to be of the given class. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Runs the screen a tap started for a result, lets pick() choose, and hands its result back. */
    public static <T extends Activity> void forResult(Activity from, Class<T> type, Pick<T> pick) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        T screen = open(type, i);
        pick.on(screen);
        TestServer.idleUntil(screen::isFinishing);
        shadowOf(from).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public interface Pick<T> {
        void on(T screen) throws Exception;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
