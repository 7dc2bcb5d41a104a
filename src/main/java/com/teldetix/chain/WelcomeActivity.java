package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.teldetix.chain.util.ShareUtils;

/**
 * First-use page shown by LoadActivity. "立即体验" marks the app as used, so later launches go
 * straight to MainHomeActivity.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        Button start_BT = getView(R.id.start_BT);
        start_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.setNotFirst(WelcomeActivity.this);
                startActivity(new Intent(WelcomeActivity.this, MainHomeActivity.class));
                finish();
            }
        });
    }
}
