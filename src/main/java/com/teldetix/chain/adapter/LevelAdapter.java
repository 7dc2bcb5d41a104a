/*
 * Lists level options with name, price and description. It marks as selected the row whose name
 * equals the public name field, and chooses a badge background for three fixed level names.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Level;

import java.util.List;

public class LevelAdapter extends BaseRecyclerAdapter<Level.Data> {

    /**
     * Starts empty, so no row is marked until setName stores a name; setName only stores it, so
     * the caller must rebind the list for the marks to change.
     */
    public String name = "";

    private List<Level.Data> list;

    public LevelAdapter(Context context, List<Level.Data> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Level.Data item, int position, boolean isScrolling) {
        holder.setText(R.id.name_TV,list.get(position).name);

        holder.setText(R.id.price_TV,list.get(position).price);

        holder.setText(R.id.description_TV,list.get(position).description);

        // Both drawables are set explicitly so that a recycled row never keeps a stale selection
        // mark.
        if (name.equals(list.get(position).name)){
            holder.setImageResource(R.id.tip_IMG,R.drawable.selecton);
        }else{
            holder.setImageResource(R.id.tip_IMG,R.drawable.selectoff);
        }
        // Names other than these three literals leave dj_IMG's background as it already was.
        if (list.get(position).name.equals("白银")){
            holder.getView(R.id.dj_IMG).setBackgroundResource(R.drawable.lv_silver);
        }else if (list.get(position).name.equals("黄金")){
            holder.getView(R.id.dj_IMG).setBackgroundResource(R.drawable.lv_golden);
        }else if (list.get(position).name.equals("钻石")){
            holder.getView(R.id.dj_IMG).setBackgroundResource(R.drawable.lv_diamond);
        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
