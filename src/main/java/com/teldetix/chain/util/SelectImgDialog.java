/*
 * A centred dialog offering take-photo, choose-photo and cancel buttons. The two photo buttons
 * forward their click to listeners supplied through the setters, while cancel just cancels the
 * dialog. Neither photo path closes the dialog, which leaves that to the caller's listener.
 */
package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.teldetix.chain.R;

public class SelectImgDialog extends Dialog {

    private Button takephoto_BT;
    private Button choosephoto_BT;
    private Button canel_BT;

    /**
     * Both stay null until their setter is called.
     */
    private View.OnClickListener takephotoListener;
    private View.OnClickListener choosephotoListener;

    public SelectImgDialog(Context context) {
        super(context);
    }

    public SelectImgDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectImgDialog(Context context, int theme, boolean canceltouch) {
        super(context, theme);
        setCancelable(canceltouch);
    }

    /**
     * Protected, so only subclasses or same-package code can supply a cancel listener at
     * construction.
     */
    protected SelectImgDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selectimg);
        getWindow().setGravity(Gravity.CENTER);

        takephoto_BT = (Button) findViewById(R.id.takephoto_BT);
        choosephoto_BT = (Button) findViewById(R.id.choosephoto_BT);
        canel_BT = (Button) findViewById(R.id.canel_BT);

        // The wrappers read the listener fields at click time, so the setters can be called before
        // or after show.
        takephoto_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takephotoListener.onClick(v);
            }
        });
        choosephoto_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosephotoListener.onClick(v);
            }
        });
        canel_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }


    /**
     * Replaces any earlier listener; the new one takes effect on the next take-photo tap.
     */
    public void setTakephotoListener(View.OnClickListener listener) {
        this.takephotoListener = listener;
    }

    public void setChoosephotoListener(View.OnClickListener listener) {
        this.choosephotoListener = listener;
    }
}
