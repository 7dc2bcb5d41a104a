/*
 * Shows images from local File objects, one per row, through the holder's setImageByFile.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;

import java.io.File;
import java.util.List;

public class ImageUDAdapter extends BaseRecyclerAdapter<File> {

    private List<File> list;

    public ImageUDAdapter(Context context, List<File> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, File item, final int position, boolean isScrolling) {

        // The file is taken from the list by position, not from the item argument.
        holder.setImageByFile(R.id.image_IMG,list.get(position));
    }

}
