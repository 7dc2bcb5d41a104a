/*
 * Adapter for a strip of menu titles in which the position sp is marked as selected. Binding shows
 * sp_IMG only on that row, so the marker moves only after setSp followed by a rebind. The click
 * listener is attached once per holder and reads the holder's current position when the click
 * happens.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetix.chain.R;

import java.util.List;

/**
 * The horizontal menu strip: one title per item. The selected item (getSp, 0 at first) shows its
 * sp_IMG marker.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<String> list;
    /**
     * This value is not checked against the list size; a value out of range simply marks no row.
     */
    private int sp = 0;
    private OnItemClickLitener onItemClickLitener;

    public MenuAdapter(Context context, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public int getSp() {
        return sp;
    }

    /** Callers call notifyDataSetChanged afterwards to move the marker. */
    public void setSp(int sp) {
        this.sp = sp;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list must be non-null from construction on.
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_menu, parent, false));
        // The listener is set once per holder rather than on every bind, so it reads the position
        // when the click happens and skips clicks while that position is NO_POSITION.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickLitener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickLitener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.menu_TV.setText(list.get(position));
        // INVISIBLE keeps the marker's space, so the titles do not shift when the selection moves.
        holder.sp_IMG.setVisibility(position == sp ? View.VISIBLE : View.INVISIBLE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView menu_TV;
        View sp_IMG;

        public ViewHolder(View view) {
            super(view);
            menu_TV = (TextView) view.findViewById(R.id.menu_TV);
            sp_IMG = view.findViewById(R.id.sp_IMG);
        }
    }
}
