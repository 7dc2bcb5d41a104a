/*
 * A confirm dialog for a payment step, with yes, no and a close control. The no and close taps
 * cancel the dialog, and the no tap then forwards to noLister if one is set. The yes tap goes
 * straight to yesLister, so callers set the listeners before showing the dialog.
 */
package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldetix.chain.R;

public class PayMessage extends Dialog {

    private Button no;
    private Button yes;

    public View.OnClickListener noLister;
    public View.OnClickListener yesLister;

    private TextView del;

    public PayMessage(Context context) {
        super(context);
    }

    public PayMessage(Context context, int theme) {
        super(context, theme);
    }

    public PayMessage(Context context, int theme, boolean canceltouch) {
        super(context, theme);
        setCancelable(canceltouch);
    }

    protected PayMessage(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paymessage);

        no = (Button) findViewById(R.id.no);
        yes = (Button) findViewById(R.id.yes);
        del = (TextView) findViewById(R.id.del);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before noLister runs, so the listener sees it already
                // closing; noLister is read at click time, so it may be set after showing.
                cancel();
                if (getNoLister() != null) {
                    getNoLister().onClick(v);
                }
            }
        });

        // yesLister is bound when onCreate runs, so assigning it after the first show does not
        // reach the button, and this path does not dismiss the dialog.
        yes.setOnClickListener(yesLister);

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public View.OnClickListener getNoLister() {
        return noLister;
    }

    public void setNoLister(View.OnClickListener noLister) {
        this.noLister = noLister;
    }

    public View.OnClickListener getYesLister() {
        return yesLister;
    }

    public void setYesLister(View.OnClickListener yesLister) {
        this.yesLister = yesLister;
    }
}
