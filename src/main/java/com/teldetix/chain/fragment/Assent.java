/*
 * Fragment that only inflates its own layout and sets up nothing on it.
 */
package com.teldetix.chain.fragment;

import android.view.View;

import com.teldetix.chain.R;

public class Assent extends BaseFragment {

    @Override
    protected void initView(View view) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_assent;
    }
}
