/*
 * Binds order confirmation items: each row shows its image, loaded from a URL by setImageBigUrl,
 * plus the product title, SKU title and price, all exactly as received, with the price left
 * unformatted.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Confirm;

import java.util.List;

/**
 * 确认订单
 */
public class ConfirmAdapter extends BaseRecyclerAdapter<Confirm.Items> {
    private List<Confirm.Items> list;

    public ConfirmAdapter(Context context, List<Confirm.Items> datas, int layoutId) {
        super(context, datas, layoutId);
        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Confirm.Items item, final int position, boolean isScrolling) {
        holder.setImageBigUrl(R.id.img_IMG, list.get(position).img);
        holder.setText(R.id.productTitle_TV,list.get(position).productTitle);
        holder.setText(R.id.skuTitle_TV,list.get(position).skuTitle);
        holder.setText(R.id.price_TV,list.get(position).price);

    }
}
