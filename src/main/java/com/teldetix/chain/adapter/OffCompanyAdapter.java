/*
 * Binds the companies that made offers into recycler rows on the detail screen, and lets the user
 * confirm one of them as the winning bid. convert fills each row with the name, deal count, price,
 * status label and level badge. When canConfirm is "1" it also shows a confirm button, and a tap
 * posts that row's userId to /api/demand/confirm. The host must be a DetailMakeActivity, since the
 * adapter drives its loading dialog and its isloading and tag fields. A successful confirm sets
 * canConfirm to "0" and rebinds every row, which hides all the confirm buttons.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.DetailMake;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffCompanyAdapter extends BaseRecyclerAdapter<DetailMake.OfferCompany> {

    /**
     * This is the same list handed to super; convert reads each row from it by position instead of
     * using the item argument.
     */
    private List<DetailMake.OfferCompany> list;
    /**
     * The constructor casts to this type, so any other Context fails there with a
     * ClassCastException.
     */
    private DetailMakeActivity context;
    /**
     * Only "1" shows the confirm button on rows; every other value hides it.
     */
    public String canConfirm = "0";

    public OffCompanyAdapter(Context context, List<DetailMake.OfferCompany> list, int layoutId) {
        super(context, list, layoutId);
        this.list = list;
        this.context = (DetailMakeActivity) context;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DetailMake.OfferCompany item, final int position, boolean isScrolling) {
        holder.setText(R.id.companyName_TV, list.get(position).companyName);
        holder.setText(R.id.bidCount_TV, "成交数量:" + list.get(position).bidCount);
        // A null or empty price leaves the view INVISIBLE rather than GONE, so the row keeps the
        // same layout with or without a price.
        if(list.get(position).price != null && !list.get(position).price.equals("")){
            holder.getView(R.id.price_TV).setVisibility(View.VISIBLE);
            holder.setText(R.id.price_TV, "￥" + list.get(position).price);
        }else{
            holder.getView(R.id.price_TV).setVisibility(View.INVISIBLE);
        }
        // status must not be null; "1" gives the 未中标 label and any other value gives 已中标.
        if (list.get(position).status.equals("1")) {
            holder.setText(R.id.status_TV, "未中标");
        } else {
            holder.setText(R.id.status_TV, "已中标");
        }

        if(getCanConfirm().equals("1")){
            holder.getView(R.id.confirm_TV).setVisibility(View.VISIBLE);
            // The listener is set again on each bind because holders are recycled; position is the
            // one captured for this bind.
            holder.getView(R.id.confirm_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog and flag are raised before the request, and both
                    // callbacks in confirm lower them again.
                    context.loading.show();
                    context.isloading = true;
                    confirm(list.get(position).userId);
                }
            });
        }else{
            holder.getView(R.id.confirm_TV).setVisibility(View.GONE);
        }
        // levelName must not be null; only these three values set a badge drawable.
        if(list.get(position).levelName.equals("白银")){
            holder.getView(R.id.dj_IMG).setBackgroundResource(R.drawable.lv_silver);
        }else if(list.get(position).levelName.equals("黄金")){
            holder.getView(R.id.dj_IMG).setBackgroundResource(R.drawable.lv_golden);
        }else if(list.get(position).levelName.equals("钻石")){
            holder.getView(R.id.dj_IMG).setBackgroundResource(R.drawable.lv_diamond);
        }
    }

    public String getCanConfirm() {
        return canConfirm;
    }

    public void setCanConfirm(String canConfirm) {
        this.canConfirm = canConfirm;
    }

    //确认中标
    private void confirm(String id) {
        // Sends the stored user id and token, with the clicked row's userId as "id".
        Map<String, String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(context));
        param.put("token", ShareUtils.getToken(context));
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/demand/confirm", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context, res.msg);
                // Code "4011" also opens LoginActivity after the toast.
                if (res.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                context.isloading = false;
                context.loading.cancel();
                // Any code other than "200" only shows the server message and leaves the buttons
                // in place.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Turning the flag off before the refresh means every row rebinds with its
                    // confirm button GONE.
                    setCanConfirm("0");
                    notifyDataSetChanged();
                }
            }
        }, context.tag, param);
    }

}
