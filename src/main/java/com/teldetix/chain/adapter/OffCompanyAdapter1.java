/*
 * Binds offering companies into recycler rows for a DetailMaintenanceActivity host and lets the
 * user confirm a winning bid. convert fills the name, deal count, price and status label, and
 * shows a confirm button only while canConfirm is "1". A tap on that button shows the host's
 * loading dialog and posts the row's userId to /api/demand/confirm. On success canConfirm becomes
 * "0" and all rows are rebound with the button hidden.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teldetix.chain.DetailMaintenanceActivity;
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

public class OffCompanyAdapter1 extends BaseRecyclerAdapter<DetailMake.OfferCompany> {

    /**
     * Rows are read from this list by position in convert; the item argument is not used.
     */
    private List<DetailMake.OfferCompany> list;
    /**
     * The constructor casts the Context, so the adapter can only be built from a
     * DetailMaintenanceActivity.
     */
    private DetailMaintenanceActivity context;
    /**
     * Only "1" makes convert show the confirm button, and a successful confirm sets it back to
     * "0".
     */
    public String canConfirm = "0";

    public OffCompanyAdapter1(Context context, List<DetailMake.OfferCompany> list, int layoutId) {
        super(context, list, layoutId);
        this.list = list;
        this.context = (DetailMaintenanceActivity) context;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DetailMake.OfferCompany item, final int position, boolean isScrolling) {
        holder.setText(R.id.companyName_TV, list.get(position).companyName);
        holder.setText(R.id.bidCount_TV, "成交数量:" + list.get(position).bidCount);
        // INVISIBLE keeps the price view's space in the row when the price is null or empty.
        if(list.get(position).price != null && !list.get(position).price.equals("")){
            holder.getView(R.id.price_TV).setVisibility(View.VISIBLE);
            holder.setText(R.id.price_TV, "￥" + list.get(position).price);
        }else{
            holder.getView(R.id.price_TV).setVisibility(View.INVISIBLE);
        }
        // As in OffCompanyAdapter: status "1" shows 未中标 and any other value shows 已中标. status
        // must not be null.
        if (list.get(position).status.equals("1")) {
            holder.setText(R.id.status_TV, "未中标");
        } else {
            holder.setText(R.id.status_TV, "已中标");
        }

        if(getCanConfirm().equals("1")){
            holder.getView(R.id.confirm_TV).setVisibility(View.VISIBLE);
            // The click sends the userId of the row bound at this position as the id to confirm.
            holder.getView(R.id.confirm_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog and isloading are set here and are cleared in both callbacks of
                    // confirm.
                    context.loading.show();
                    context.isloading = true;
                    confirm(list.get(position).userId);
                }
            });
        }else{
            holder.getView(R.id.confirm_TV).setVisibility(View.GONE);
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
        // The request carries the stored user id and token plus the chosen row's userId as "id".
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
                // On code "4011" the login screen is started after the message toast.
                if (res.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                context.isloading = false;
                context.loading.cancel();
                // Only code "200" counts as success; anything else just shows the message.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Clearing the flag before notifyDataSetChanged hides the confirm button on
                    // every rebound row.
                    setCanConfirm("0");
                    notifyDataSetChanged();
                }
            }
        }, context.tag, param);
    }

}
