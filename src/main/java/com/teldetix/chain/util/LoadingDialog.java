package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.teldetix.chain.R;

/** A spinner with "加载中..." shown while a request runs. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    // Callers cancel when nothing is showing or after their Activity has finished.
    @Override
    public void cancel() {
        if (!isShowing()) {
            return;
        }
        try {
            super.cancel();
        } catch (IllegalArgumentException e) {
            // the window was already gone with its Activity
        }
    }
}
