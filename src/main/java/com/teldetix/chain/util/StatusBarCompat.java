package com.teldetix.chain.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/** Gives the status bar the app's title colour where the system allows it. */
public class StatusBarCompat {

    private static final int COLOR = Color.parseColor("#1E81D2");

    public static void compat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(COLOR);
        }
    }
}
