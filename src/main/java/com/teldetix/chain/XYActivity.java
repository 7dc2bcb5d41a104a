/*
 * Shows the user registration agreement screen; the code only sets the title and makes the back
 * area act like the system back button.
 */
package com.teldetix.chain;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 协议
 */
public class XYActivity extends BaseActivity {
    private TextView center_TV;
    private LinearLayout back_LL;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_xy;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("用户注册协议");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
