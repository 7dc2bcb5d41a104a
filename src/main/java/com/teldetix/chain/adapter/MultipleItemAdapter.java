/*
 * A generic RecyclerView adapter that chooses among up to three item layouts by view type and
 * leaves row binding to subclasses through convert. onCreateViewHolder maps the ordinal of an
 * ITEM_TYPE value, as returned by a subclass's getItemViewType, to one of the layout ids given to
 * the constructor. onBindViewHolder attaches click and long-click handlers and then calls convert.
 * The RecyclerView reference held between attach and detach lets those handlers find a row's
 * current adapter position at click time.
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
 * 描述 :多种不同的item布局
 */

public abstract class MultipleItemAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    private Context context;
    private List<T> list;
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; while it is null, clicks and long
     * clicks are ignored.
     */
    private RecyclerView recyclerView;
    private int itemLayoutId;
    private int itemLayoutId1;
    private int itemLayoutId2;
    private BaseRecyclerAdapter.OnItemClickListener listener;
    private BaseRecyclerAdapter.OnItemLongClickListener longClickListener;
    private boolean isScrolling;
    private LayoutInflater inflater;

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

    public void insert(T data, int position) {
        list.add(position, data);
        /*使用notifyItemInserted/notifyItemRemoved会有默认动画效果，而使用notifyDataSetChanged则没有*/
        notifyItemInserted(position);
    }

    /**
     * Removing a row shifts every later row down by one; notifyItemRemoved lets RecyclerView
     * update just that range.
     */
    public void delete(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * At least two layout ids are required, because indices 0 and 1 are read unconditionally. A
     * third is stored only when exactly three are passed; otherwise itemLayoutId2 stays 0.
     */
    public MultipleItemAdapter(Context context, List<T> list, int... itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId[0];
        this.itemLayoutId1 = itemLayoutId[1];
        if (itemLayoutId.length == 3) {
            this.itemLayoutId2 = itemLayoutId[2];
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder recyclerHolder;
        // Ordinals 0 and 1 pick the first and second layout, and any other view type falls through
        // to the third. Without a getItemViewType override, RecyclerView.Adapter reports 0 for
        // every row, so every row gets the first layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_ONE.ordinal()) {
            View view = inflater.inflate(itemLayoutId, parent, false);
            recyclerHolder = BaseRecyclerHolder.getRecyclerHolder(context, view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_TWO.ordinal()) {
            View view = inflater.inflate(itemLayoutId1, parent, false);
            recyclerHolder = BaseRecyclerHolder.getRecyclerHolder(context, view);
        } else {
            View view = inflater.inflate(itemLayoutId2, parent, false);
            recyclerHolder = BaseRecyclerHolder.getRecyclerHolder(context, view);
        }
        return recyclerHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position) {
        //给ItemView加入点击事件
        //这里不用position的原因是，前面可能随时插入数据position需要及时更新
        if (listener != null) {
            // The selectable background is applied only if a click listener was already set when
            // this row was bound.
            holder.itemView.setBackgroundResource(R.drawable.recycler_bg);
        }
        // The click handlers are created again on every bind and read the listener fields at click
        // time, so a listener set after binding still receives events.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && v != null && recyclerView != null) {
                    int position = recyclerView.getChildAdapterPosition(v);
                    listener.onItemClick(recyclerView, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null && v != null && recyclerView != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view
                    // that is being removed, and that value is passed to the listener unchanged.
                    int position = recyclerView.getChildAdapterPosition(v);
                    longClickListener.onItemLongClick(recyclerView, v, position);
                    return true;
                }
                // Returning false leaves the long press unconsumed when there is no listener or no
                // attached RecyclerView.
                return false;
            }
        });
        // The item handed to convert is list.get(position) for the position being bound.
        convert(holder, list.get(position), position, isScrolling);
    }

    /**
     * 创建ITEM模板
     *
     * @param holder     BaseRecyclerHolder
     * @param item       相应的Bean
     * @param position   下标
     * @param isScrolling 是否滑动
     */
    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * 添加ItemView的点击事件监听
     *
     * @param listener 监听回调
     */
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加ItemView的长按事件监听
     *
     * @param longClickListener 监听回调
     */
    public void setOnItemLongClickListener(BaseRecyclerAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * 提供点击的监听回调
     */
    public interface OnItemClickListener {
        /**
         * 点击的回调
         *
         * @param parent     RecyclerView
         * @param itemView   ItemView
         * @param position   下标
         */
        void onItemClick(RecyclerView parent, View itemView, int position);
    }

    /**
     * 提供长按的监听回调
     */
    public interface OnItemLongClickListener {
        /**
         * 长按的回调
         *
         * @param parent     RecyclerView
         * @param itemView   ItemView
         * @param position   下标
         */
        boolean onItemLongClick(RecyclerView parent, View itemView, int position);
    }

    /**
     * Only the ordinals matter here: 0, 1 and 2 are the view type ids that onCreateViewHolder
     * matches.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_ONE,
        ITEM_TYPE_TWO,
        ITEM_TYPE_THREE,
    }

}
