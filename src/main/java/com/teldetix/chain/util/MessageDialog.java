/*
 * A two-button message dialog built from the dialog_message layout. setTitle and setMessage work
 * before or after the dialog is shown: each stores its value in a field and also writes the
 * TextView once onCreate has found it, while onCreate copies whatever was stored by then. The no
 * button cancels the dialog before calling its listener. The yes button only calls its listener,
 * so closing the dialog after yes is up to that listener.
 */
package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldetix.chain.R;

public class MessageDialog extends Dialog {

    private Button no;
    private Button yes;
    private TextView title_TV;
    private TextView message_TV;

    private CharSequence title;
    private String message;

    private View.OnClickListener noLister;
    private View.OnClickListener yesLister;

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * canceltouch decides whether a touch outside the window cancels the dialog; the two-argument
     * constructor keeps the platform default.
     */
    public MessageDialog(Context context, int theme, boolean canceltouch) {
        super(context, theme);
        setCanceledOnTouchOutside(canceltouch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);

        no = (Button) findViewById(R.id.no_BT);
        yes = (Button) findViewById(R.id.yes_BT);
        title_TV = (TextView) findViewById(R.id.title_TV);
        message_TV = (TextView) findViewById(R.id.message_TV);
        // Without a stored title, the layout's own title text stays.
        if (title != null) {
            title_TV.setText(title);
        }
        message_TV.setText(message);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first means the dialog is already closing when noLister runs.
                cancel();
                if (noLister != null) {
                    noLister.onClick(v);
                }
            }
        });
        // The listener may be replaced between shows, so it is looked up on each click.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesLister != null) {
                    yesLister.onClick(v);
                }
            }
        });
    }

    /** Shown in the dialog's own title line instead of the window title. */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // title_TV is null until onCreate runs, so the field alone carries the title there.
        if (title_TV != null) {
            title_TV.setText(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (message_TV != null) {
            message_TV.setText(message);
        }
    }

    public void setNoLister(View.OnClickListener noLister) {
        this.noLister = noLister;
    }

    public void setYesLister(View.OnClickListener yesLister) {
        this.yesLister = yesLister;
    }
}
