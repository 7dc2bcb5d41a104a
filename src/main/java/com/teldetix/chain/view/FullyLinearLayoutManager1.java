package com.teldetix.chain.view;

import android.content.Context;

/** Same as FullyLinearLayoutManager; used by the product detail pages. */
public class FullyLinearLayoutManager1 extends FullyLinearLayoutManager {

    public FullyLinearLayoutManager1(Context context) {
        super(context);
    }
}
