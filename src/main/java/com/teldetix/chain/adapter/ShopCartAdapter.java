/*
 * Shows shopping cart lines with title, price, quantity, SKU label and image, and lets the user
 * raise or lower a line's quantity. A tap reads the current number from the row's num_TV, computes
 * the new count and posts it through modify_cart_num while the ShopCartListActivity loading
 * indicator is shown. The shown count and the model change only after the server answers "200".
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.ShopCartListActivity;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.ShopCart;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartAdapter extends BaseRecyclerAdapter<ShopCart.Data> {
    private ShopCartListActivity activity;
    private List<ShopCart.Data> list;
    /**
     * Holds the quantity text from the last tap; it is shared by all rows and overwritten on each
     * tap.
     */
    public String amount;

    public ShopCartAdapter(Context context, List<ShopCart.Data> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.list = list;
        // The cast throws unless the context is a ShopCartListActivity, which supplies loading,
        // isloading and tag.
        this.activity = (ShopCartListActivity) context;
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, final ShopCart.Data item, final int position, boolean isScrollIng) {
        holder.setText(R.id.productTitle_TV, list.get(position).productTitle);
        holder.setText(R.id.price_TV, list.get(position).price);
        holder.setText(R.id.num_TV, list.get(position).num);
        holder.setText(R.id.skuTitle_TV, list.get(position).skuTitle);
        holder.setImageUrl(R.id.img_IMG, list.get(position).img, 165, 165);

        holder.getView(R.id.add_TV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loading.show();
                activity.isloading = true;
                // The quantity is read from the view rather than the model; e.g. "3" becomes 4 and
                // is sent as "4". Text that is not an integer throws NumberFormatException.
                amount = ((TextView) holder.getView(R.id.num_TV)).getText().toString().trim();
                int number = Integer.parseInt(amount);
                number++;
                modify_cart_num(list.get(position).skuId, number + "", (TextView) holder.getView(R.id.num_TV));
            }
        });

        holder.getView(R.id.reduce_TV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. "2" sends "1", while "1" fails the check, so no request is made and no
                // loading indicator is shown; the quantity cannot go below 1 from this button.
                amount = ((TextView) holder.getView(R.id.num_TV)).getText().toString().trim();
                int number = Integer.parseInt(amount);
                if (number > 1) {
                    number--;
                    activity.loading.show();
                    activity.isloading = true;
                    modify_cart_num(list.get(position).skuId, number + "", (TextView) holder.getView(R.id.num_TV));
                }
            }
        });
    }

    /**
     * Posts num for skuId. On "200" num is written into num_TV and the row's model. Other codes
     * and errors leave the shown quantity unchanged, and "4011" opens the login screen.
     */
    private void modify_cart_num(final String skuId, final String num, final TextView num_TV) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", ShareUtils.getUserId(activity));
        params.put("token", ShareUtils.getToken(activity));
        params.put("skuId", skuId);
        params.put("num", num);
        // The request carries the activity's tag along with the credentials, SKU and new count.
        OkHttpClientManager.getInstance().postAsyn("/api/shop/modify_cart_num", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res response) {
                activity.isloading = false;
                activity.loading.cancel();
                MsgUtil.showToast(activity, response.msg);
                if (response.sc.equals("4011")) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                activity.isloading = false;
                activity.loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(activity, response.msg);
                } else {
                    // Every cart entry with this skuId is updated, so a model rebind shows the
                    // same count that num_TV now displays.
                    for (ShopCart.Data data : list) if (data.skuId.equals(skuId)) data.num = num;
                    num_TV.setText(num);
                }
            }
        }, activity.tag, params);
    }
}
