/*
 * An AlertDialog whose body is a custom progress layout showing a bar, a percentage and a KB
 * count. Each constructor inflates the layout and installs it through setView before the dialog is
 * shown. Callers then set the maximum and push progress values, and each value updates all three
 * views.
 */
package com.teldetix.chain.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldetix.chain.R;

public class TextProgressDialog extends AlertDialog {
    private Context mContext;
    private ProgressBar progressbar;
    private TextView tv_percent;
    private TextView tv_progress;

    public TextProgressDialog(Context context) {
        super(context);
        initViews(context);
    }

    public TextProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews(context);
    }

    public TextProgressDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    public void initViews(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_progress_dialog, null);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_percent = (TextView) view.findViewById(R.id.tv_percent);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        setView(view);
    }

    public void setMax(int max) {
        progressbar.setMax(max);
    }

    public int getMax() {
        return progressbar.getMax();
    }

    public void setProgress(int progress) {
        progressbar.setProgress(progress);
        // Prevents division by zero; with a max of 0 the percent text keeps its previous value.
        if (progressbar.getMax() > 0) {
            // Integer division happens before the conversion to double, so the fraction is
            // dropped: progress 37 of max 80 gives 3700/80 = 46, shown as 46.0%.
            double percent = ((progress * 100) / progressbar.getMax());
            tv_percent.setText(percent + "%");
        }
        // Both numbers are printed unchanged with a KB label, for example 37KB/80KB.
        tv_progress.setText(progress + "KB/" + progressbar.getMax() + "KB");
    }
}
