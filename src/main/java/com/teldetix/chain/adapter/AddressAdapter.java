/*
 * Binds address rows for AddressListActivity: each shows consigner, address and mobile, and adds a
 * default-address label when isDefault is "1". A tick icon appears only on the row whose id equals
 * the id given through setId. Each row's edit control opens AddAddrActivity for that address id
 * with request code 0, started through the host activity, so the context passed in must be an
 * AddressListActivity.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teldetix.chain.AddAddrActivity;
import com.teldetix.chain.AddressListActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.response.Address;

import java.util.List;

/**
 * 地址列表
 */
public class AddressAdapter extends BaseRecyclerAdapter<Address.Data> {
    private Context context;
    private List<Address.Data> list;
    /**
     * Id of the selected address; null when the caller passed none, and then no row is ticked.
     */
    private String id;//地址的id

    public AddressAdapter(Context context, List<Address.Data> datas, int layoutId) {
        super(context, datas, layoutId);
        this.list = datas;
        this.context = context;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final Address.Data item, final int position, boolean isScrolling) {
        holder.setText(R.id.consigner_TV, list.get(position).consigner);
        holder.setText(R.id.address_TV, list.get(position).address);
        if (list.get(position).isDefault.equals("1")) {
            holder.setText(R.id.mobile_TV, list.get(position).mobile+"  默认地址");
        } else {
            holder.setText(R.id.mobile_TV, list.get(position).mobile);
        }
        // Compares the row id with getId, so a null selection matches no row. Each branch both
        // sets the image and its visibility, so a recycled holder never keeps an earlier tick.
        if (list.get(position).id.equals(getId())) {
            holder.getView(R.id.tip_IMG).setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.tip_IMG, R.drawable.selecton);
        } else {
            holder.setImageResource(R.id.tip_IMG, R.drawable.selectoff);
            holder.getView(R.id.tip_IMG).setVisibility(View.GONE);
        }
        holder.getView(R.id.edit_TV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AddAddrActivity.class);
                i.putExtra("id",list.get(position).id);
                ((AddressListActivity) context).startActivityForResult(i, 0);
            }
        });
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
