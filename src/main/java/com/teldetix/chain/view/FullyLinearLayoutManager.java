package com.teldetix.chain.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager for a RecyclerView inside a ScrollView: the list takes the full height of
 * its rows and the ScrollView does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // A ScrollView measures its child with an unbounded height but still passes its own height
        // as a hint, and auto-measure would stop filling rows there. Lay out all of them instead.
        int mode = getOrientation() == VERTICAL ? getHeightMode() : getWidthMode();
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            return Integer.MAX_VALUE / 2;
        }
        return super.getExtraLayoutSpace(state);
    }
}
