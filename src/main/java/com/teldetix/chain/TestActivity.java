/*
 * Shows a screen titled "测试" whose back image returns to the previous screen.
 */
package com.teldetix.chain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TestActivity extends BaseActivity {

    private ImageView back_IMG;
    private TextView center_TV;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("测试");

        back_IMG = (ImageView) getView(R.id.back_IMG);
        back_IMG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is attached only to back_IMG here, so the id check selects that
                // view and calls onBackPressed.
                switch (v.getId()) {
                    case R.id.back_IMG:
                        onBackPressed();
                        break;
                }
            }
        });
    }

}
