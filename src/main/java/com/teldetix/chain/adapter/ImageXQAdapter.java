/*
 * Shows a list of image path strings, one per row, each loaded into image_IMG with setImageBigUrl.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;

import java.util.List;

public class ImageXQAdapter extends BaseRecyclerAdapter<String>{

    private List<String> list;

    public ImageXQAdapter(Context context, List<String> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, String item, int position, boolean isScrolling) {
        holder.setImageBigUrl(R.id.image_IMG,list.get(position));
    }

}
