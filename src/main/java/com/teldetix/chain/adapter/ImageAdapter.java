/*
 * Shows one image per DemandFile, loading each file's path through the holder's setImageBigUrl
 * into image_IMG.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.DetailMake;

import java.util.List;

public class ImageAdapter extends BaseRecyclerAdapter<DetailMake.DemandFile> {

    private List<DetailMake.DemandFile> list;

    public ImageAdapter(Context context, List<DetailMake.DemandFile> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DetailMake.DemandFile item, final int position, boolean isScrolling) {

        // The path is read from the adapter's own list by position rather than from the item
        // argument.
        holder.setImageBigUrl(R.id.image_IMG, list.get(position).path);
    }

}
