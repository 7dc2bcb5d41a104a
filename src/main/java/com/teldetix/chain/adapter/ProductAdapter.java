/*
 * Fills product cards with title, price, buyer count, review count and image, reading each field
 * from the stored list by position. Row views are reached through the base recycler holder's
 * helpers.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Product;

import java.util.List;

public class ProductAdapter extends BaseRecyclerAdapter<Product.Content> {
    private List<Product.Content> list;

    public ProductAdapter(Context context, List<Product.Content> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final Product.Content item, final int position, boolean isScrollIng) {
        holder.setText(R.id.title_TV, list.get(position).title);
        holder.setText(R.id.price_TV, list.get(position).price);
        // A null sales value blanks the buyer line instead of printing the word null before the
        // suffix.
        if (list.get(position).sales != null) {
            holder.setText(R.id.fk_TV, list.get(position).sales + "人付款");
        } else {
            holder.setText(R.id.fk_TV, "");
        }
        holder.setText(R.id.pl_TV, list.get(position).evaluates + "评论");
        // The image URL goes to the holder's setImageUrl along with the size arguments 230 and
        // 180.
        holder.setImageUrl(R.id.product_IMG, list.get(position).img, 230, 180);
    }
}
