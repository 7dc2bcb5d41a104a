/*
 * Binds comment rows: content, explain text, creation time as received, and the poster's head
 * image loaded from its URL by setImageBigUrl. Fields are read from the list held by reference at
 * the given position, and the item parameter is not used.
 */
package com.teldetix.chain.adapter;

import android.content.Context;

import com.teldetix.chain.R;
import com.teldetix.chain.response.ProductDetails;

import java.util.List;

/**
 * 留言
 */
public class EvaluateAdapter extends BaseRecyclerAdapter<ProductDetails.Evaluate> {
    private List<ProductDetails.Evaluate> list;

    public EvaluateAdapter(Context context, List<ProductDetails.Evaluate> datas, int layoutId) {
        super(context, datas, layoutId);

        this.list = datas;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ProductDetails.Evaluate item, final int position, boolean isScrolling) {
        holder.setText(R.id.content_TV,list.get(position).content);
        holder.setText(R.id.explain_TV,list.get(position).explain);
        holder.setText(R.id.createTime_TV,list.get(position).createTime);
        holder.setImageBigUrl(R.id.headImg_IMG,list.get(position).headImg);

    }
}
