/*
 * Shows demand entries in a recycler list and lets the user confirm one whose progress text equals
 * the literal checked in convert. A row's button records its position and opens one shared dialog.
 * On yes, the dialog looks up that item, turns on the activity's loading flag and spinner, and
 * posts the item id with the stored user id and token. On success the row is removed from the list
 * given to the constructor and the list is redrawn. On error the server message is shown, and code
 * "4011" also opens the login screen.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.XQListActivity;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Demands;
import com.teldetix.chain.util.MessageDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XQAdapter extends BaseRecyclerAdapter<Demands.Content> {

    private XQListActivity activity;
    MessageDialog messageDialog;
    private List<Demands.Content> list;

    public XQAdapter(Context context, List<Demands.Content> list,int resId) {
        super(context, list, resId);
        this.list = list;
        // The cast requires the context to be an XQListActivity; any other context throws
        // ClassCastException here.
        activity = (XQListActivity) context;

        // One dialog is shared by all rows; selectedPosition gives the row confirmed when the
        // user says yes.
        messageDialog = new MessageDialog(context, R.style.selectDialog, true);
        messageDialog.setMessage("是否已找到合适的制造商！");
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                // selectedPosition was set by the row button just before the dialog opened, so
                // this is the last tapped row; a null entry leaves the dialog closed with no
                // request.
                Demands.Content selectedItem = list.get(selectedPosition);
                if (selectedItem != null) {
                    activity.isloading = true;
                    activity.loading.show();
                    confirm(selectedItem.id, selectedPosition);
                }
            }
        });
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Demands.Content item, int position, boolean isScrolling) {
        holder.setText(R.id.title_TV, list.get(position).title);
        holder.setText(R.id.className_TV, list.get(position).className);
        holder.setText(R.id.description_TV, list.get(position).description);
        // Joins the prefix, start and end with a hyphen, so startDate "A" and endDate "B" show as
        // the prefix followed by "A-B".
        holder.setText(R.id.date_TV, "有效期" + list.get(position).startDate + "-" + list.get(position).endDate);
        holder.setText(R.id.progress_TV, list.get(position).progress);
        // progress must be non-null, since equals is called on it; only an exact match of this
        // literal shows the confirm button.
        if (list.get(position).progress.equals("竞标中")) {
            holder.getView(R.id.sure_TV).setVisibility(View.VISIBLE);
            holder.getView(R.id.sure_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the row is bound, and each bind replaces the
                    // listener so it matches the row's current data.
                    selectedPosition = position;
                    messageDialog.show();
                }
            });
        } else holder.getView(R.id.sure_TV).setVisibility(View.GONE);
    }

    /**
     * Stays -1 until the first tap; the dialog can only be opened from a tap, so it is set before
     * the yes handler reads it.
     */
    private int selectedPosition = -1;

    private void confirm(String id, final int position) {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(activity));
        param.put("token", ShareUtils.getToken(activity));

        OkHttpClientManager.getInstance().postAsyn("/api/demand/confirm", new OkHttpClientManager.ResultCallback<Res>() {

            @Override
            public void onError(Res res) {
                activity.isloading = false;
                activity.loading.cancel();
                MsgUtil.showToast(activity, res.msg);
                // Only this status code leads to login; the login screen is started without
                // closing the current activity.
                if (res.sc.equals("4011")) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                activity.isloading = false;
                activity.loading.cancel();
                // Only "200" counts as success; any other status shows the message and leaves the
                // list unchanged.
                if (!response.sc.equals("200")) MsgUtil.showToast(activity, response.msg);
                else {
                    // The position is the one captured when the dialog opened;
                    // notifyDataSetChanged rebinds every row, so the positions held by the
                    // remaining listeners are refreshed after the shift.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        }, activity.tag, param);
    }
}
