/*
 * Declares an activity that gives BaseActivity layout id 0 and sets up no views.
 */
package com.teldetix.chain;

public class GNActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initView() {

    }


}
