package com.teldetix.chain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Row holder for BaseRecyclerAdapter and MultipleItemAdapter: finds each view once and fills
 * texts and images by id.
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    private Context context;

    private BaseRecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public static BaseRecyclerHolder getRecyclerHolder(Context context, View itemView) {
        return new BaseRecyclerHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setImageResource(int viewId, int drawableId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(drawableId);
    }

    /** Loads a network image at its own size. */
    public void setImageBigUrl(int viewId, String url) {
        ImageView iv = getView(viewId);
        Picasso.with(context).load(orNull(url)).into(iv);
    }

    /** Loads a network image scaled to w x h px. */
    public void setImageUrl(int viewId, String url, int w, int h) {
        ImageView iv = getView(viewId);
        Picasso.with(context).load(orNull(url)).resize(w, h).centerCrop().into(iv);
    }

    public void setImageByFile(int viewId, File file) {
        ImageView iv = getView(viewId);
        Picasso.with(context).load(file).into(iv);
    }

    // Picasso throws on an empty path; a null one just leaves the image empty.
    private static String orNull(String url) {
        return TextUtils.isEmpty(url) ? null : url;
    }
}
