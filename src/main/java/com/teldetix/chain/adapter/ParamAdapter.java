/*
 * Shows key–value parameter pairs, writing each entry's name and value into the name_TV and
 * value_TV text views; BaseRecyclerAdapter handles row creation and view lookup.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.KVBean;

import java.util.List;

public class ParamAdapter extends BaseRecyclerAdapter<KVBean.Data> {
    private List<KVBean.Data> list;

    public ParamAdapter(Context context, List<KVBean.Data> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final KVBean.Data item, final int position, boolean isScrollIng) {
        // The row is read from the stored list at position rather than through the item argument.
        holder.setText(R.id.name_TV, list.get(position).name);
        holder.setText(R.id.value_TV, list.get(position).value);
    }
}
