package com.teldetix.chain.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.teldetix.chain.TestServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the home tests share: rows of a list, the screen a tap opened, frames drawn. */
final class Ui {

    /** The next activity the screen started, checked to be of the given class. */
    static Intent opened(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static RecyclerView list(Fragment f, int id) {
        return (RecyclerView) f.getView().findViewById(id);
    }

    /** Waits until the list holds count rows. */
    static RecyclerView rows(final RecyclerView rv, final int count) throws Exception {
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static void tap(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Lets the app run for a while, so the pull-to-refresh headers are back in place before
     * another activity is built (building one idles the looper, where a moving header never ends).
     */
    static void settle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the app, drawing a frame each step as a device does (a drawer slides while drawn). */
    static void drawUntil(Activity a, Callable<Boolean> condition) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        TestServer.idleUntil(() -> {
            a.getWindow().getDecorView().draw(canvas);
            return condition.call();
        });
    }
}
