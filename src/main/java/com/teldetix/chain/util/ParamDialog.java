/*
 * A dialog that shows a vertical list driven by a ParamAdapter supplied from outside, and closes
 * when the confirm text is tapped. The caller sets the adapter and then shows the dialog. onCreate
 * inflates the layout and wires the RecyclerView to that adapter. It keeps the navigation bar
 * hidden by reapplying immersive flags whenever the system UI visibility changes.
 */
package com.teldetix.chain.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.R;
import com.teldetix.chain.adapter.ParamAdapter;

public class ParamDialog extends Dialog {

    /**
     * Kept for building the layout manager in onCreate.
     */
    private Context context;
    public RecyclerView param_RV;
    private TextView sure_TV;


    /**
     * Read only once, in onCreate, so setParamAdapter must run before the first show; later calls
     * change only what getParamAdapter returns.
     */
    private ParamAdapter paramAdapter;

    public ParamDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ParamDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ParamDialog(Context context, int theme, boolean canceltouch) {
        super(context, theme);
        this.context = context;
        // Passing false stops the back key from dismissing the dialog.
        setCancelable(canceltouch);
    }

    protected ParamDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_param);

        // At first this only hides the navigation bar; the fuller flag set is applied from the
        // listener below after the next visibility change.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View
                .OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                int imersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                // Sticky immersive mode needs KitKat; older devices fall back to dimming the
                // system bars with low profile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    imersive |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    imersive |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getWindow().getDecorView().setSystemUiVisibility(imersive);
            }
        });

        param_RV = (RecyclerView) findViewById(R.id.param_RV);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        param_RV.setLayoutManager(linearLayoutManager1);
        param_RV.setAdapter(paramAdapter);

        sure_TV = (TextView) findViewById(R.id.sure_TV);
        sure_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through cancel, so any OnCancelListener given to the protected
                // constructor also runs.
                cancel();
            }
        });
    }


    public ParamAdapter getParamAdapter() {
        return paramAdapter;
    }

    public void setParamAdapter(ParamAdapter paramAdapter) {
        this.paramAdapter = paramAdapter;
    }
}
