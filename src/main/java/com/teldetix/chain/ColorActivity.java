/*
 * Screen with an empty initView whose one public View-taking method shows a short toast.
 */
package com.teldetix.chain;

import android.view.View;
import android.widget.Toast;

public class ColorActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_color;
    }

    public void showMsg(View view) {
        Toast.makeText(this, "这是纯色界面", Toast.LENGTH_SHORT).show();
    }
}
