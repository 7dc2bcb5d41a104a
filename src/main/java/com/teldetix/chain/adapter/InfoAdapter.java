/*
 * Binds news-style rows in two layouts: the first for type "1" rows and the second for all others.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.view.View;

import com.teldetix.chain.R;
import com.teldetix.chain.response.InfoBean;

import java.util.List;

public class InfoAdapter extends MultipleItemAdapter<InfoBean.Content>{

    private List<InfoBean.Content> list;

    public InfoAdapter(Context context, List<InfoBean.Content> list, int itemLayoutId, int itemLayoutId1) {
        super(context, list, itemLayoutId, itemLayoutId1);
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, InfoBean.Content item, int position, boolean isScrolling) {

        InfoBean.Content data = list.get(position);

        // Only type "1" rows fill date_TV, which matches the first layout chosen for them in
        // getItemViewType.
        if (data.type.equals("1")){
            holder.setText(R.id.title_TV,list.get(position).title);
            holder.setText(R.id.date_TV,list.get(position).updateTime);
        }else{
            holder.setText(R.id.title_TV,list.get(position).title);
        }
        // news_IMG's visibility is reset on every bind because recycled rows may still show an
        // earlier image; a null img and an empty img both hide it.
        if (list.get(position).img != null && !list.get(position).img.equals("")){
            holder.getView(R.id.news_IMG).setVisibility(View.VISIBLE);
            holder.setImageBigUrl(R.id.news_IMG,list.get(position).img);
        }else{
            holder.getView(R.id.news_IMG).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        InfoBean.Content data = list.get(position);
        // type must be non-null. "1" maps to ordinal 0 (the first layout) and any other value maps
        // to ordinal 1 (the second layout).
        if (data.type.equals("1")) {
            return ITEM_TYPE.ITEM_TYPE_ONE.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_TWO.ordinal();
        }
    }

}
