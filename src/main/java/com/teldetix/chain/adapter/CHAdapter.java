/*
 * Binds category names and highlights the row whose id equals id with a tinted background, giving
 * every other row the plain grey; both branches set a color, so recycled rows never keep a stale
 * highlight.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.graphics.Color;

import com.teldetix.chain.R;
import com.teldetix.chain.response.ShopClass;

import java.util.List;

public class CHAdapter extends BaseRecyclerAdapter<ShopClass.Data> {
    public List<ShopClass.Data> list;
    public String id;

    public CHAdapter(Context context, List<ShopClass.Data> datas, int layoutId) {
        super(context, datas, layoutId);
        // Starts as an empty string, not null, so getId().equals in convert does not throw before
        // any selection is made.
        this.id="";
        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShopClass.Data item, final int position, boolean isScrolling) {
        holder.setText(R.id.value_TV, list.get(position).name);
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
