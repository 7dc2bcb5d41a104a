/*
 * A two-button dialog built from dialog_bid: the no button cancels it, and the yes button forwards
 * the click to whatever listener was last set through setYesLister, leaving the reading of
 * money_ET and the closing of the dialog to that listener.
 */
package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldetix.chain.R;

/** Asks for a bid amount; the caller reads money_ET in its yes listener. */
public class BidDialog extends Dialog {

    private Button no;
    private Button yes;

    /**
     * Stays null until onCreate runs on the first show, so callers read it only from the yes
     * listener or after showing.
     */
    public EditText money_ET;

    private View.OnClickListener yesLister;

    public BidDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bid);

        no = (Button) findViewById(R.id.no_BT);
        yes = (Button) findViewById(R.id.yes_BT);
        money_ET = (EditText) findViewById(R.id.money_ET);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after the dialog was built still takes
                // effect; with none set the click does nothing and the dialog stays open.
                if (yesLister != null) {
                    yesLister.onClick(v);
                }
            }
        });
    }

    public void setYesLister(View.OnClickListener yesLister) {
        this.yesLister = yesLister;
    }
}
