/*
 * Binds demand category names with a selection icon: a row is ticked when its name equals name,
 * which starts empty. Matching is by name, not id, so rows that share a name are marked together.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.DemandClass;

import java.util.List;

/**
 * 需求大类
 */
public class DemandClassAdapter extends BaseRecyclerAdapter<DemandClass.Data> {
    private List<DemandClass.Data> list;
    public String  name="";

    public DemandClassAdapter(Context context, List<DemandClass.Data> datas, int layoutId) {
        super(context, datas, layoutId);

        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DemandClass.Data item, final int position, boolean isScrolling) {
        holder.setText(R.id.name_TV, list.get(position).name);
        if (name.equals(list.get(position).name)) {
            holder.setImageResource(R.id.tip_IMG, R.drawable.selecton);
        } else {
            holder.setImageResource(R.id.tip_IMG, R.drawable.selectoff);
        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
