package com.teldetix.chain.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/** Toasts for the user and log lines for the developer. */
public class MsgUtil {

    private static final String TAG = "chain";

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String msg) {
        Log.i(TAG, msg);
    }
}
