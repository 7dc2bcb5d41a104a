/*
 * Shows a spec's option values and highlights the option whose id equals the public id field with
 * a light red background, leaving the others grey. setId changes the selection, and the colours
 * update when rows are bound again.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.graphics.Color;

import com.teldetix.chain.R;
import com.teldetix.chain.response.SpecBean;

import java.util.List;

public class SpecAdapter extends BaseRecyclerAdapter<SpecBean.SpecsChild> {
    public List<SpecBean.SpecsChild> list;
    /**
     * Holds the selected option id; it must not be null, because convert calls equals on it.
     */
    public String id = "";

    public SpecAdapter(Context context, List<SpecBean.SpecsChild> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final SpecBean.SpecsChild item, final int position, boolean isScrollIng) {
        holder.setText(R.id.value_TV, list.get(position).value);
        // e.g. after setId with an option's id, only rows with that id get the highlight colour
        // and every other row gets the grey one.
        if (getId().equals(list.get(position).id)) {
            holder.getView(R.id.value_TV).setBackgroundColor(Color.parseColor("#e3c5c5"));
        } else {
            holder.getView(R.id.value_TV).setBackgroundColor(Color.parseColor("#EFEFEF"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
