/*
 * Binds equipment names with a tick driven by each item's own sel flag, so the selection lives in
 * the data and not in the adapter. Toggling sel and then notifying redraws the icon, and both
 * branches set the image, so recycled rows stay correct.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Equipment;

import java.util.List;

/**
 * 生产设备
 */
public class EquipmentAdapter extends BaseRecyclerAdapter<Equipment.Data> {
    private List<Equipment.Data> list;

    public EquipmentAdapter(Context context, List<Equipment.Data> datas, int layoutId) {
        super(context, datas, layoutId);

        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Equipment.Data item, final int position, boolean isScrolling) {
        holder.setText(R.id.name_TV, list.get(position).name);
        if (list.get(position).sel) {
            holder.setImageResource(R.id.tip_IMG, R.drawable.selecton);
        } else {
            holder.setImageResource(R.id.tip_IMG, R.drawable.selectoff);
        }

    }
}
