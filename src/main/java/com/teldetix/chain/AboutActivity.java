/*
 * Shows the static about screen: initView sets the title text and makes the back bar call
 * onBackPressed, and the layout supplies the rest of the content.
 */
package com.teldetix.chain;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private TextView center_TV;
    private LinearLayout back_LL;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        // getView comes from BaseActivity; its result is cast to the widget type used in
        // activity_about.
        center_TV=(TextView)getView(R.id.center_TV);
        center_TV.setText("关于我们");
        back_LL=(LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
