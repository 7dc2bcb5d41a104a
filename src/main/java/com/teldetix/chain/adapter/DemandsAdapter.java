/*
 * Binds demand rows with title, class name, description and progress text, plus a validity line
 * made of the 有效期 prefix, the start date, a hyphen and the end date, each shown as received. For
 * start S and end E the line reads 有效期S-E.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Demands;

import java.util.List;

/**
 * 需求列表
 */
public class DemandsAdapter extends BaseRecyclerAdapter<Demands.Content> {
    private List<Demands.Content> list;

    public DemandsAdapter(Context context, List<Demands.Content> datas, int layoutId) {
        super(context, datas, layoutId);

        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Demands.Content item, final int position, boolean isScrolling) {
        holder.setText(R.id.title_TV, list.get(position).title);
        holder.setText(R.id.className_TV, list.get(position).className);
        holder.setText(R.id.description_TV, list.get(position).description);
        holder.setText(R.id.date_TV, "有效期"+list.get(position).startDate + "-" + list.get(position).endDate);
        holder.setText(R.id.progress_TV,list.get(position).progress);

    }
}
