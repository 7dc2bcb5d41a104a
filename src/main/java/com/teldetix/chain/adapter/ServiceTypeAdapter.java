/*
 * Lists service types by name and marks a row as selected by comparing each type's name with the
 * public name field. The matching row gets the selecton image and every other row gets selectoff.
 * Marks only change when rows are bound again after setName.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.ServiceType;

import java.util.List;

public class ServiceTypeAdapter extends BaseRecyclerAdapter<ServiceType> {
    private List<ServiceType> list;
    /**
     * Holds the selected type's name; it must not be null, because convert calls equals on it.
     */
    public String name = "";

    public ServiceTypeAdapter(Context context, List<ServiceType> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final ServiceType item, final int position, boolean isScrollIng) {
        holder.setText(R.id.name_TV, list.get(position).name);
        // e.g. with name set to a type's name, only rows whose name is equal show selecton; two
        // types with the same name would both be marked.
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
