/*
 * Shows message rows with title, content and time, and uses ShareUtils to record whether any bound
 * row is unread.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.view.View;

import com.teldetix.chain.R;
import com.teldetix.chain.response.Message;
import com.teldetix.chain.util.ShareUtils;

import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<Message.Content>{

    private List<Message.Content> list;
    private Context context;

    public MessageAdapter(Context context, List<Message.Content> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
        this.context = context;
        // The stored read flag is cleared when the adapter is created and then set to true by the
        // first bound row with status "0". Only rows that have actually been bound count toward
        // it.
        ShareUtils.setRead(context,false);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Message.Content item, int position, boolean isScrolling) {

        holder.setText(R.id.title_TV,list.get(position).title);
        holder.setText(R.id.description_TV,list.get(position).content);
        holder.setText(R.id.createTime_TV,list.get(position).createTime);

        if (list.get(position).status.equals("0")){
            //设置状态为未读
            holder.getView(R.id.start_V).setVisibility(View.VISIBLE);
            if (!ShareUtils.getRead(context)){
                ShareUtils.setRead(context,true);
            }
        }else{
            // Hiding start_V on rows that are not "0" keeps a recycled view from showing a stale
            // unread marker.
            holder.getView(R.id.start_V).setVisibility(View.GONE);
        }

    }

}
