/*
 * Payment-method screen. Tapping the method row only shows a fixed toast and selects nothing. The
 * pay button returns RESULT_OK to the caller and closes, so the caller learns only that the user
 * confirmed.
 */
package com.teldetix.chain;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.util.MsgUtil;

public class PayTypeActivity extends BaseActivity {

    private LinearLayout back_LL;
    private TextView center_TV;
    private LinearLayout zfb_LL;

    private TextView pay_TV;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_paytype;
    }

    @Override
    protected void initView() {

        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("支付方式");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The row has no selected state. Every tap shows the same message and changes nothing else
        // on the screen.
        zfb_LL = (LinearLayout) getView(R.id.zfb_LL);
        zfb_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MsgUtil.showToast(PayTypeActivity.this, "很抱歉，暂时只支持支付宝付款方式！");
            }
        });

        pay_TV = (TextView) getView(R.id.pay_TV);
        pay_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No data Intent is attached. A caller that started this screen for a result gets
                // RESULT_OK with null data and must already know which method was meant.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
