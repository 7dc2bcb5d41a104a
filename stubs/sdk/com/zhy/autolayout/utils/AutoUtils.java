package com.zhy.autolayout.utils;

import android.view.View;

/** Stand-in for AutoLayout's size helper (the library is not served): sizes stay as laid out. */
public class AutoUtils {

    public static void autoSize(View view) {
    }
}
