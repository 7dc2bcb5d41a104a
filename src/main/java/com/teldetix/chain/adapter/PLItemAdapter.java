/*
 * Binds the replies under one review, with each row showing the replier's name, time, text and
 * avatar. PLAdapter creates one instance per review row that has a children list. Rows are
 * recycled through a view holder stored as the row tag, and avatars load through Picasso.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Product2Details;
import com.teldetix.chain.util.EvaluateDialog;
import com.teldetix.chain.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class PLItemAdapter extends BaseAdapter {

    public class Holder {
        TextView creatorName_TV, createTime_TV, content_TV;
        CircleImageView headImg_IMG;
    }

    /**
     * Must be non-null because getCount reads its size; PLAdapter only builds this adapter when
     * children is present.
     */
    private List<Product2Details.Children> list;
    private Context context;
    private int itemLayoutId;
    EvaluateDialog dialog;

    public PLItemAdapter(Context context, List<Product2Details.Children> list, int itemLayoutId) {
        this.list = list;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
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
        // The id is the row position within this review's replies.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Holder holder;
        // Inflate and scale only when no recycled row is given; otherwise the stored holder is
        // reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(itemLayoutId, null);
            holder.creatorName_TV = (TextView) convertView.findViewById(R.id.creatorName_TV);
            holder.createTime_TV = (TextView) convertView.findViewById(R.id.createTime_TV);
            holder.content_TV = (TextView) convertView.findViewById(R.id.content_TV);
            holder.headImg_IMG = (CircleImageView) convertView.findViewById(R.id.headImg_IMG);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Each field is reset on every bind so a reused row does not keep the previous reply's
        // text.
        holder.creatorName_TV.setText(list.get(position).creatorName);
        holder.createTime_TV.setText(list.get(position).createTime);
        holder.content_TV.setText(list.get(position).content);
        // Picasso replaces any pending load for this image view, so a recycled row ends up with
        // the avatar of the reply it is now showing.
        Picasso.with(context).load(list.get(position).headImg).into(holder.headImg_IMG);
        return convertView;
    }
}
