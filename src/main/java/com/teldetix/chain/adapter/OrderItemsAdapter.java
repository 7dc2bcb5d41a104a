/*
 * ListView adapter that inflates itemLayoutId for each item of one order and fills it from
 * OrderList.Items. getView uses the convertView pattern: a recycled row reuses the Holder kept in
 * its tag, so findViewById runs only when a row is first inflated. Every field is written on every
 * call, so a recycled row never keeps values from an earlier item.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldetix.chain.R;
import com.teldetix.chain.response.OrderList;

import java.util.List;

/**
 * The items of one order, shown in the order row's nested list: image, title, sku, price and
 * count. Display only.
 */
public class OrderItemsAdapter extends BaseAdapter {

    /**
     * Caches the five views of one row and is stored as that row's tag.
     */
    public class Holder {
        ImageView img_IMG;
        TextView title_TV, sku_TV, price_TV, num_TV;
    }

    private Context context;
    private List<OrderList.Items> list;
    private int itemLayoutId;

    public OrderItemsAdapter(Context context, List<OrderList.Items> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // An order without items shows an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // The parent is passed with attachToRoot false, so the row's own layout params are
            // used without adding it to the list yet.
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            holder.img_IMG = (ImageView) convertView.findViewById(R.id.img_IMG);
            holder.title_TV = (TextView) convertView.findViewById(R.id.title_TV);
            holder.sku_TV = (TextView) convertView.findViewById(R.id.sku_TV);
            holder.price_TV = (TextView) convertView.findViewById(R.id.price_TV);
            holder.num_TV = (TextView) convertView.findViewById(R.id.num_TV);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a Holder, because every row is created by the branch
            // above, which sets the tag.
            holder = (Holder) convertView.getTag();
        }
        OrderList.Items item = list.get(position);
        // Picasso throws on an empty path; a null one leaves the image empty.
        Picasso.with(context).load(TextUtils.isEmpty(item.img) ? null : item.img).into(holder.img_IMG);
        holder.title_TV.setText(item.productTitle);
        holder.sku_TV.setText(item.skuTitle);
        // For example, a price of 12.5 and a num of 3 show as "¥12.5" and "x3".
        holder.price_TV.setText("¥" + item.price);
        holder.num_TV.setText("x" + item.num);
        return convertView;
    }
}
