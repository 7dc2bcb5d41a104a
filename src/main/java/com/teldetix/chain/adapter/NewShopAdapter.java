/*
 * Shows each ShopPop.NewShop as a row with its title and with its image loaded from its img URL
 * through setImageUrl.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.ShopPop;

import java.util.List;

public class NewShopAdapter extends BaseRecyclerAdapter<ShopPop.NewShop>{

    private List<ShopPop.NewShop> list;

    public NewShopAdapter(Context context, List<ShopPop.NewShop> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShopPop.NewShop item, int position, boolean isScrolling) {
        holder.setText(R.id.title_TV,list.get(position).title);
        // The image is looked up from the list by position rather than from the item argument.
        holder.setImageUrl(R.id.product_IMG,list.get(position).img,200,188);
    }

}
