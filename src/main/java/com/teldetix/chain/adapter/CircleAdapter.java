/*
 * Binds a list of title strings and gives each row a nested vertical list of talk lines shown by
 * TalkAdapter. The talk lines are the same two fixed strings for every row, held in one list built
 * in the constructor. onBindViewHolder creates a new layout manager and a new TalkAdapter on every
 * bind, and the talkAdapter field keeps only the last one.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetix.chain.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mDatas;
    private Context context;
    private  TalkAdapter  talkAdapter;
    private ArrayList<String> list;

    public CircleAdapter(Context context, List<String> datats) {

        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        this.context = context;
        list = new ArrayList<>(Arrays.asList("我们是广州的公司，联系一下吧","求合作求合作"));
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list, which is held by reference, so after changing
        // that list the caller must notify the adapter.
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_circle,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mTxt = (TextView) view
                .findViewById(R.id.title_TV);
        viewHolder.recycler_RV = (RecyclerView) view
                .findViewById(R.id.recycler_RV);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mTxt.setText(mDatas.get(position));
        // The nested list's manager and adapter are set on every bind, because holders are reused
        // for other rows.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_RV.setLayoutManager(linearLayoutManager1);
        talkAdapter = new TalkAdapter(context,list);
        viewHolder.recycler_RV.setAdapter(talkAdapter);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recycler_RV;
        public TextView mTxt;

        public ViewHolder(View view) {
            super(view);
            // Scales the inflated row with AutoUtils from the autolayout library before its views
            // are used.
            AutoUtils.autoSize(itemView);
        }
    }
}
