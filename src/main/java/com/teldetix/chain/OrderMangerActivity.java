/*
 * Menu screen titled 订单管理 with two rows: bid_RL opens OrderListActivity, and fb_RL opens
 * OrderList2Activity.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OrderMangerActivity extends BaseActivity implements View.OnClickListener {
    private TextView center_TV;
    private LinearLayout back_LL;
    private RelativeLayout bid_RL,fb_RL;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ordermanger;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("订单管理");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bid_RL = (RelativeLayout) getView(R.id.bid_RL);
        fb_RL = (RelativeLayout) getView(R.id.fb_RL);
        bid_RL.setOnClickListener(this);
        fb_RL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two rows are registered with this listener. Each tap starts a new list screen,
        // which loads its own data from page one.
        switch (view.getId()){
            case R.id.bid_RL:
                startActivity(new Intent(this,OrderListActivity.class));
                break;
            case R.id.fb_RL:
                startActivity(new Intent(this,OrderList2Activity.class));
                break;
        }
    }
}
