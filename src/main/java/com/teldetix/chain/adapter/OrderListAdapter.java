/*
 * Binds each order in a list to a row showing its number, item count, price and a nested list of
 * its items, and turns the order's status code into action buttons. Status "1" offers pay and
 * cancel, "3" offers confirm receipt, "4" opens a review dialog, and any other status hides both
 * buttons. Cancel, confirm receipt and sending a review each set the hosting OrderListActivity's
 * isloading flag, show its loading indicator, then post to a shop order endpoint with the saved
 * user id and token. Each callback clears the flag and indicator, removes the order from the
 * shared list on code "200", and opens the login screen on error code "4011".
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.chain.DetailOrderActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.OrderListActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.OrderList;
import com.teldetix.chain.util.EvaluateDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;
import com.teldetix.chain.view.ListViewForScrollView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row is rebound without calling findViewById again.
     */
    public class Holder {
        TextView orderNO_TV, status_TV, orderPrice_TV, totalNum_TV, cancel_TV;
        ListViewForScrollView listView_LV;
    }

    private List<OrderList.Content> list;
    /**
     * Typed as OrderListActivity because the click handlers and callbacks read its loading,
     * isloading, tag and progress tab views.
     */
    private OrderListActivity context;
    private int itemLayoutId;
    private OrderItemsAdapter adapter;
    private ListView listView_LV;
    /**
     * One dialog is shared by every row; each review tap replaces its confirm listener so the
     * dialog acts on the order that was tapped.
     */
    EvaluateDialog dialog;

    public OrderListAdapter(Context context, List<OrderList.Content> list, int itemLayoutId) {
        this.list = list;
        // The cast throws ClassCastException when any Context other than an OrderListActivity is
        // passed.
        this.context = (OrderListActivity) context;
        this.itemLayoutId = itemLayoutId;
        dialog = new EvaluateDialog(context, R.style.selectDialog);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so it shifts whenever an order above is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Holder holder;
        // A null convertView means no recycled row is available: inflate the layout with no
        // parent, scale it once with AutoUtils and keep the holder as the view tag so later reuse
        // can read it back.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(itemLayoutId, null);
            holder.orderNO_TV = (TextView) convertView.findViewById(R.id.orderNO_TV);
            holder.status_TV = (TextView) convertView.findViewById(R.id.status_TV);
            holder.cancel_TV = (TextView) convertView.findViewById(R.id.cancel_TV);
            holder.orderPrice_TV = (TextView) convertView.findViewById(R.id.orderPrice_TV);
            holder.totalNum_TV = (TextView) convertView.findViewById(R.id.totalNum_TV);
            holder.listView_LV = (ListViewForScrollView) convertView.findViewById(R.id.listView_LV);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Every text, visibility and listener is set on each bind, because a recycled row still
        // carries the previous order's values and click handlers.
        holder.orderNO_TV.setText(list.get(position).orderNo);
        holder.totalNum_TV.setText("共" + list.get(position).totalNum + "件商品");
        holder.orderPrice_TV.setText("￥" + list.get(position).orderPrice);

        // Status is compared as a string and must be non-null, since equals is called on it.
        if (list.get(position).status.equals("1")) {
            holder.status_TV.setVisibility(View.VISIBLE);
            holder.status_TV.setText("去支付");
            // This button does not pay in place; it opens DetailOrderActivity with the order's id
            // and status as extras.
            holder.status_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderList.Content bean = list.get(position);
                    Intent intent = new Intent(context, DetailOrderActivity.class);
                    intent.putExtra("id", bean.id);
                    intent.putExtra("status", bean.status);
                    context.startActivity(intent);
                }
            });
            holder.cancel_TV.setVisibility(View.VISIBLE);
            holder.cancel_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and indicator are set before the request starts; both branches of
                    // the cancel callback clear them again.
                    context.isloading = true;
                    context.loading.show();
                    cancel(list.get(position).id, position);
                }
            });
        } else if (list.get(position).status.equals("3")) {
            holder.status_TV.setVisibility(View.VISIBLE);
            holder.status_TV.setText("确认收货");
            holder.status_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.isloading = true;
                    context.loading.show();
                    receipt(list.get(position).id, position);
                }
            });
            holder.cancel_TV.setVisibility(View.GONE);
        } else if (list.get(position).status.equals("4")) {
            holder.status_TV.setVisibility(View.VISIBLE);
            holder.status_TV.setText("待评价");
            holder.status_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm listener is installed at tap time, so it captures this row's
                    // position rather than that of an earlier tap.
                    dialog.setYesLister(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty input keeps the dialog open and shows a prompt; otherwise the
                            // dialog closes and the trimmed text is sent as the review.
                            if (!StringUtil.isEmpty(dialog.pl_ET)) {
                                dialog.cancel();
                                context.isloading = true;
                                context.loading.show();
                                evaluate(list.get(position).id, dialog.pl_ET.getText().toString().trim(), position);
                            } else {
                                MsgUtil.showToast(context, "请先输入评论");
                            }
                        }
                    });
                    dialog.show();
                }
            });
            holder.cancel_TV.setVisibility(View.GONE);
        } else {
            // Hiding both buttons here matters because a recycled row may still show buttons from
            // an order with an actionable status.
            holder.status_TV.setVisibility(View.GONE);
            holder.cancel_TV.setVisibility(View.GONE);
        }

        // A fresh OrderItemsAdapter is built on every bind for this order's items; the nested list
        // is disabled so it takes no focus or taps from the outer row.
        adapter = new OrderItemsAdapter(context, list.get(position).items, R.layout.item_orderitem);
        holder.listView_LV.setAdapter(adapter);
        holder.listView_LV.setFocusable(false);
        holder.listView_LV.setClickable(false);
        holder.listView_LV.setPressed(false);
        holder.listView_LV.setEnabled(false);

        return convertView;
    }

    /**
     * Posts a cancellation for the order id. pos is the position captured when the row was bound,
     * and on code "200" the entry at pos is removed and the list redrawn; any other code only
     * shows the server message.
     */
    private void cancel(String id, final int pos) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("userId", ShareUtils.getUserId(context));
        params.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/cancel", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res response) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context, response.msg);
                // The message is shown first, then code "4011" opens LoginActivity.
                if (response.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                context.isloading = false;
                context.loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    list.remove(pos);
                    notifyDataSetChanged();
                }
            }
        }, context.tag, params);
    }

    /**
     * Follows the same request and callback flow as cancel, but against the receipt endpoint. On
     * success, after removing the order, it triggers a click on the activity's progress4_TV so the
     * activity runs that tab's handler.
     */
    private void receipt(String id, final int pos) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("userId", ShareUtils.getUserId(context));
        params.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/receipt", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res response) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context, response.msg);
                if (response.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                context.isloading = false;
                context.loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    list.remove(pos);
                    notifyDataSetChanged();
                    context.progress4_TV.performClick();
                }
            }
        }, context.tag, params);
    }

    /**
     * Sends the review text along with the order id and credentials. On code "200" the order is
     * removed from this list and a click on progress5_TV is triggered, in the same way receipt
     * does.
     */
    private void evaluate(String id, String content, final int pos) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", content);
        params.put("userId", ShareUtils.getUserId(context));
        params.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/evaluate", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res response) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context, response.msg);
                if (response.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                context.isloading = false;
                context.loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    list.remove(pos);
                    notifyDataSetChanged();
                    context.progress5_TV.performClick();
                }
            }
        }, context.tag, params);
    }
}
