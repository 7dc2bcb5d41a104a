/*
 * Generic adapter over a caller-owned list and a single row layout, where subclasses only
 * implement convert. It remembers the RecyclerView it is attached to, so the click handlers can
 * ask for the row's position at click time and binding can tell convert whether the list is
 * scrolling. Both listeners are optional, and the click handlers are set again on every bind.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetix.chain.R;

import java.util.List;

/**
 * Single-layout RecyclerView adapter: subclasses fill each row in convert(). Clicks and long
 * presses report the row's current adapter position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    private Context context;
    /**
     * Kept as given; callers change it and then call the notify methods themselves.
     */
    private List<T> list;
    private int itemLayoutId;
    /**
     * Set while the adapter is attached and null after it is detached; clicks and long presses are
     * ignored while it is null.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public BaseRecyclerAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return BaseRecyclerHolder.getRecyclerHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        if (listener != null) {
            // The click background is applied only if an item-click listener exists at bind time,
            // so rows bound before setOnItemClickListener keep their old background until they are
            // bound again.
            holder.itemView.setBackgroundResource(R.drawable.recycler_bg);
        }
        // The position is asked for at click time, since rows may have moved since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && recyclerView != null) {
                    // getChildAdapterPosition returns NO_POSITION (-1) for a row that is being
                    // removed, and that value reaches the listener unchanged.
                    listener.onItemClick(recyclerView, v, recyclerView.getChildAdapterPosition(v));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null && recyclerView != null) {
                    longClickListener.onItemLongClick(recyclerView, v, recyclerView.getChildAdapterPosition(v));
                    // Consumed whatever the listener says, so no click follows the long press.
                    return true;
                }
                // Returning false lets the view handle the long press in its usual way.
                return false;
            }
        });
        // This is false whenever the adapter is detached, so convert then behaves as for an idle
        // list.
        boolean isScrolling = recyclerView != null
                && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        convert(holder, list.get(position), position, isScrolling);
    }

    /**
     * Fills one row.
     *
     * @param isScrolling true while the RecyclerView is scrolling
     */
    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list can be supplied before it is loaded.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View itemView, int position);
    }
}
