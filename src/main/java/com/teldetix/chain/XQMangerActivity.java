/*
 * Shows the demand-management menu with two entries: one opens BDListActivity and the other opens
 * XQListActivity with no progress extra, so that list starts on filter "1". The back area acts
 * like the back button.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 需求管理
 */
public class XQMangerActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    private RelativeLayout bid_RL, fb_RL;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_xqmanger;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("需求管理");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bid_RL=(RelativeLayout) getView(R.id.bid_RL);
        fb_RL=(RelativeLayout)getView(R.id.fb_RL);
        bid_RL.setOnClickListener(this);
        fb_RL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen on top of this one without finishing it, so pressing back
        // returns here.
        switch (v.getId()){
            case R.id.bid_RL:
                startActivity(new Intent(this,BDListActivity.class));
                break;
            case R.id.fb_RL:
                startActivity(new Intent(this,XQListActivity.class));
                break;
        }
    }
}
