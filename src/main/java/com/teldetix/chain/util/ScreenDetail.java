/*
 * Reads the default display's metrics, such as pixel size and density, by having the WindowManager
 * fill a new DisplayMetrics, which it then returns.
 */
package com.teldetix.chain.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenDetail {

    public static DisplayMetrics getScreenDetail(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
