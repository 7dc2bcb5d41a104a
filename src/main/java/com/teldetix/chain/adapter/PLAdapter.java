/*
 * Binds product reviews to rows that show the reviewer's name, time, text and avatar, and places a
 * list of replies under each review through PLItemAdapter. Rows are recycled through a view holder
 * kept as the row's tag. The avatar is loaded asynchronously by Picasso.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Product2Details;
import com.teldetix.chain.util.EvaluateDialog;
import com.teldetix.chain.view.CircleImageView;
import com.teldetix.chain.view.ListViewForScrollView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class PLAdapter extends BaseAdapter {

    /**
     * Caches the child views of one review row, including the nested reply list.
     */
    public class Holder {
        TextView creatorName_TV, createTime_TV, content_TV;
        ListViewForScrollView listView_LV;
        CircleImageView headImg_IMG;
    }

    /**
     * Must be non-null, since getCount reads its size directly.
     */
    private List<Product2Details.Evaluate> list;
    private int itemLayoutId;
    private PLItemAdapter adapter;
    private ListView listView_LV;
    public Context context;
    EvaluateDialog dialog;

    public PLAdapter(Context context, List<Product2Details.Evaluate> list, int itemLayoutId) {
        this.list = list;
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        dialog = new EvaluateDialog(context, R.style.selectDialog);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; reviews have no stable id here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Holder holder;
        // Inflate once with no parent and scale with AutoUtils; recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(itemLayoutId, null);
            holder.creatorName_TV = (TextView) convertView.findViewById(R.id.creatorName_TV);
            holder.createTime_TV = (TextView) convertView.findViewById(R.id.createTime_TV);
            holder.content_TV = (TextView) convertView.findViewById(R.id.content_TV);
            holder.headImg_IMG = (CircleImageView) convertView.findViewById(R.id.headImg_IMG);
            holder.listView_LV = (ListViewForScrollView) convertView.findViewById(R.id.listView_LV);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // All fields are rewritten on every bind so a recycled row never shows the previous
        // review's text.
        holder.creatorName_TV.setText(list.get(position).creatorName);
        holder.createTime_TV.setText(list.get(position).createTime);
        holder.content_TV.setText(list.get(position).content);
        // Picasso loads the avatar URL off the main thread; a new request for the same image view
        // replaces any pending one, which keeps recycled rows from showing a stale avatar.
        Picasso.with(context).load(list.get(position).headImg).into(holder.headImg_IMG);
        // The nested reply list is bound only when children is non-null, and emptied otherwise. A
        // bound list is disabled so it takes no focus or taps.
        if (list.get(position).children != null) {
            // A new PLItemAdapter is made for each bind, using the item_plchild2 row layout for
            // the replies.
            adapter = new PLItemAdapter(context, list.get(position).children, R.layout.item_plchild2);
            holder.listView_LV.setAdapter(adapter);
            holder.listView_LV.setFocusable(false);
            holder.listView_LV.setClickable(false);
            holder.listView_LV.setPressed(false);
            holder.listView_LV.setEnabled(false);
        } else {
            holder.listView_LV.setAdapter(null);
        }
        return convertView;
    }
}
