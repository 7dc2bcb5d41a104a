/*
 * Binds area names with a selection marker: a row gets the selected icon when its name equals
 * name. The name starts empty, so no row is marked until setName is called, and rows already on
 * screen change only after notifyDataSetChanged.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.AllCity;

import java.util.List;

/**
 * 地区选择列表
 */
public class AearAdapter extends BaseRecyclerAdapter<AllCity.CityCode> {
    private List<AllCity.CityCode> list;
    public String  name="";

    public AearAdapter(Context context, List<AllCity.CityCode> datas, int layoutId) {
        super(context, datas, layoutId);
        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, AllCity.CityCode item, final int position, boolean isScrolling) {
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
