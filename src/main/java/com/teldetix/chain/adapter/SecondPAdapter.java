/*
 * Shows a list of image URLs one per row, each loaded into image_IMG by the holder's
 * setImageBigUrl.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;

import java.util.List;

public class SecondPAdapter extends BaseRecyclerAdapter<String> {
    private List<String> list;

    public SecondPAdapter(Context context, List<String> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final String item, final int position, boolean isScrollIng) {
        holder.setImageBigUrl(R.id.image_IMG, list.get(position));
    }
}
