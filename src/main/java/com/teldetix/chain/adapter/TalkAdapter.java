/*
 * Shows each string of the given list as one row inflated from item_talk, with the text placed in
 * its talk_TV view. The adapter keeps the caller's list object itself, so later changes to it show
 * up once the adapter is notified.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetix.chain.R;

import java.util.ArrayList;

/** The talk lines under a circle post: one text row per string. */
public class TalkAdapter extends RecyclerView.Adapter<TalkAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<String> list;

    public TalkAdapter(Context context, ArrayList<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself.
        return new ViewHolder(inflater.inflate(R.layout.item_talk, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.talk_TV.setText(list.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView talk_TV;

        public ViewHolder(View view) {
            super(view);
            talk_TV = (TextView) view.findViewById(R.id.talk_TV);
        }
    }
}
