/*
 * A two-button comment dialog built from dialog_evaluate: no cancels it, and yes forwards the
 * click to the listener held at that moment, which reads pl_ET and closes the dialog itself if it
 * wants to.
 */
package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldetix.chain.R;

/** Asks for a comment; the yes listener may be replaced before each show and reads pl_ET. */
public class EvaluateDialog extends Dialog {

    private Button no;
    private Button yes;

    /**
     * Looked up in onCreate, so it is null before the first show.
     */
    public EditText pl_ET;

    private View.OnClickListener yesLister;

    public EvaluateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluate);

        no = (Button) findViewById(R.id.no_BT);
        yes = (Button) findViewById(R.id.yes_BT);
        pl_ET = (EditText) findViewById(R.id.pl_ET);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so any cancel listener the caller set also runs.
                cancel();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesLister != null) {
                    yesLister.onClick(v);
                }
            }
        });
    }

    /**
     * Can be swapped between shows; the yes button looks it up again on each click.
     */
    public void setYesLister(View.OnClickListener yesLister) {
        this.yesLister = yesLister;
    }
}
