/*
 * Shows a user's orders as recycler rows and lets them pay for an order, cancel it or confirm its
 * receipt, depending on its status code. For status "1" the status button reads 去支付 and opens
 * DetailOrder2Activity, and a cancel button posts to /api/second/order/cancel. For status "3" the
 * status button reads 确认收货 and posts to /api/second/order/receipt, while the cancel button is
 * hidden. Rows with any other status hide both buttons. Both requests raise the host
 * OrderList2Activity's loading dialog and isloading flag, lower them in every callback, and on
 * code "200" remove the row from the adapter's list and refresh it. A successful receipt also taps
 * the host's progress5_TV view.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.DetailOrder2Activity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.OrderList2Activity;
import com.teldetix.chain.R;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.OrderList2;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderList2Adapter extends BaseRecyclerAdapter<OrderList2.Content> {

    /**
     * This is the list passed to super; the cancel and receipt callbacks remove rows from it by
     * position.
     */
    private List<OrderList2.Content> list;
    /**
     * The host is cast from the constructor's Context; its loading, isloading, tag and
     * progress5_TV members are used here.
     */
    private OrderList2Activity context;

    public OrderList2Adapter(Context context, List<OrderList2.Content> list, int layoutId) {
        super(context, list, layoutId);
        this.list = list;
        this.context = (OrderList2Activity) context;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, OrderList2.Content item, final int position, boolean isScrolling) {
        holder.setText(R.id.productTitle_TV, list.get(position).productTitle);
        holder.setText(R.id.orderNO_TV, list.get(position).orderNo);
        holder.setText(R.id.price_TV, list.get(position).orderPrice);
        // The raw status code is written first; the branches below replace it for "1" and "3" and
        // hide the view for every other code.
        holder.setText(R.id.status_TV, list.get(position).status);
        holder.setImageBigUrl(R.id.img_IMG,list.get(position).img);
        // status must not be null, since equals is called on it directly.
        if (list.get(position).status.equals("1")) {
            holder.getView(R.id.status_TV).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.status_TV)).setText("去支付");
            holder.getView(R.id.status_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The DetailOrder2Activity intent carries the order's id and status as the
                    // "id" and "status" extras.
                    OrderList2.Content bean = list.get(position);
                    Intent intent = new Intent(context, DetailOrder2Activity.class);
                    intent.putExtra("id", bean.id);
                    intent.putExtra("status", bean.status);
                    context.startActivity(intent);
                }
            });
            holder.getView(R.id.cancel_TV).setVisibility(View.VISIBLE);
            holder.getView(R.id.cancel_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the dialog is shown; both callbacks of cancel clear
                    // them again.
                    context.isloading = true;
                    context.loading.show();
                    cancel(list.get(position).id, position);
                }
            });
        } else if (list.get(position).status.equals("3")) {
            holder.getView(R.id.status_TV).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.status_TV)).setText("确认收货");
            holder.getView(R.id.status_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.isloading = true;
                    context.loading.show();
                    receipt(list.get(position).id, position);
                }
            });
            // A cancel button hidden here stays hidden when this holder is recycled for another
            // status "3" row.
            holder.getView(R.id.cancel_TV).setVisibility(View.GONE);
        } else {
            // Any status other than "1" or "3" shows no action buttons at all.
            holder.getView(R.id.status_TV).setVisibility(View.GONE);
            holder.getView(R.id.cancel_TV).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the order id with the stored user id and token; position is the row index captured
     * when the row was bound.
     */
    private void cancel(String id, final int position) {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(context));
        param.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/second/order/cancel", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context, res.msg);
                // Code "4011" opens LoginActivity after the error message is shown.
                if (res.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res res) {
                context.isloading = false;
                context.loading.cancel();
                if (!res.sc.equals("200")) {
                    MsgUtil.showToast(context, res.msg);
                } else {
                    // The row is removed by its bound index and all rows are rebound, so later
                    // orders move up one place.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        }, context.tag, param);
    }

    /**
     * Works like cancel against the receipt endpoint and also removes the row on success.
     */
    private void receipt(String id, final int position) {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(context));
        param.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/second/order/receipt", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context, res.msg);
                // As in cancel, "4011" sends the user to LoginActivity.
                if (res.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res res) {
                context.isloading = false;
                context.loading.cancel();
                if (!res.sc.equals("200")) {
                    MsgUtil.showToast(context, res.msg);
                } else {
                    list.remove(position);
                    notifyDataSetChanged();
                    // After the row is gone, this fires the click handler of the host's
                    // progress5_TV view, as if the user had tapped it.
                    context.progress5_TV.performClick();
                }
            }
        }, context.tag, param);
    }

}
