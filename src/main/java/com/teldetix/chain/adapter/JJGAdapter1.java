/*
 * Displays each string of its list as the title_TV text of one row, with no other views bound.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;

import java.util.List;

public class JJGAdapter1 extends BaseRecyclerAdapter<String> {

    private List<String> list;

    public JJGAdapter1(Context context, List<String> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, String item, final int position, boolean isScrolling) {

        holder.setText(R.id.title_TV, list.get(position));

    }

}
