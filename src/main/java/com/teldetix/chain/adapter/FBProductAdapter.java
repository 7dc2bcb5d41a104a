/*
 * Renders a seller's product rows and sets up each row's actions from its status code. convert
 * fills the title, price, comment count, status name and image. It then decides which of the
 * edit_TV and down_TV buttons show and what they do: open FBEditHXProductActivity, open
 * EditWLinfoActivity for a result, or post to the unshow or show endpoint. The two network methods
 * share the hosting FBProductMangerActivity's isloading flag and loading dialog, which are raised
 * before the request and cleared in both callbacks. On success they drop the row from the list and
 * simulate a click on one of the activity's views.
 */
package com.teldetix.chain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.EditWLinfoActivity;
import com.teldetix.chain.FBEditHXProductActivity;
import com.teldetix.chain.FBProductMangerActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.PublishProduct;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBProductAdapter extends BaseRecyclerAdapter<PublishProduct.Content>{

    /**
     * The same list reference the base adapter was given; rows are read from it by position at
     * bind time, and the network callbacks remove rows from it.
     */
    private List<PublishProduct.Content> list;
    /**
     * Holds the hosting activity so its isloading flag, loading dialog, tag and progress views can
     * be used directly.
     */
    private FBProductMangerActivity context;


    public FBProductAdapter(Context context, List<PublishProduct.Content> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.list = dataList;
        // The cast means this adapter only works inside FBProductMangerActivity; any other Context
        // throws ClassCastException here.
        this.context = (FBProductMangerActivity) context;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, PublishProduct.Content item, final int position, boolean isScrolling) {
        holder.setText(R.id.title_TV, list.get(position).title);

        holder.setText(R.id.price_TV, list.get(position).price);

        // The count is shown with 评论 appended, so an evaluates value of 5 displays as 5评论.
        holder.setText(R.id.pl_TV, list.get(position).evaluates+"评论");

        holder.setText(R.id.statusName_TV, list.get(position).statusName);

        holder.setImageUrl(R.id.product_IMG, list.get(position).img,230,180);

        // status is compared with equals, so it must be non-null. Each of the four branches sets
        // the visibility of both buttons, because row views are recycled and would otherwise keep
        // an earlier row's state. Status "1" offers editing only.
        if (list.get(position).status.equals("1")){
            holder.getView(R.id.edit_TV).setVisibility(View.VISIBLE);
            holder.getView(R.id.edit_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the row at the position captured when this row was bound, and passes
                    // its id under the extra key "id".
                    PublishProduct.Content data = list.get(position);

                    Intent intent = new Intent(context, FBEditHXProductActivity.class);
                    intent.putExtra("id",data.id);
                    context.startActivity(intent);
                }
            });
            holder.getView(R.id.down_TV).setVisibility(View.GONE);
        }else if (list.get(position).status.equals("2")){
            // For status "2", a canEdit of "0" hides both actions; any other canEdit value shows
            // the edit button and the 下架 action.
            if (list.get(position).canEdit.equals("0")){
                holder.getView(R.id.edit_TV).setVisibility(View.GONE);
                holder.getView(R.id.down_TV).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.edit_TV).setVisibility(View.VISIBLE);
                holder.getView(R.id.edit_TV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PublishProduct.Content data = list.get(position);

                        Intent intent = new Intent(context, FBEditHXProductActivity.class);
                        intent.putExtra("id",data.id);
                        context.startActivity(intent);
                    }
                });
                ((TextView)holder.getView(R.id.down_TV)).setText("下架");
                holder.getView(R.id.down_TV).setVisibility(View.VISIBLE);
                holder.getView(R.id.down_TV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag and dialog are raised before the request is sent; both of
                        // unshow's callbacks lower them again.
                        context.isloading = true;
                        context.loading.show();
                        unshow(list.get(position).id,position);
                    }
                });
            }
        }else if (list.get(position).status.equals("3")){
            //表示当前是已下架
            holder.getView(R.id.edit_TV).setVisibility(View.VISIBLE);
            // Status "3" keeps editing and relabels down_TV as 上架, which calls show instead of
            // unshow.
            holder.getView(R.id.edit_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProduct.Content data = list.get(position);

                    Intent intent = new Intent(context, FBEditHXProductActivity.class);
                    intent.putExtra("id",data.id);
                    context.startActivity(intent);
                }
            });

            ((TextView)holder.getView(R.id.down_TV)).setText("上架");
            holder.getView(R.id.down_TV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.isloading = true;
                    context.loading.show();
                    show(list.get(position).id,position);
                }
            });
            holder.getView(R.id.down_TV).setVisibility(View.VISIBLE);

        }else if (list.get(position).status.equals("4")){
            // Status "4" never offers editing; down_TV becomes the 发货 action only when canShipment
            // is "1".
            if (list.get(position).canShipment.equals("1")){
                holder.getView(R.id.down_TV).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.down_TV)).setText("发货");
                holder.getView(R.id.down_TV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PublishProduct.Content data = list.get(position);
                        Intent intent = new Intent(context, EditWLinfoActivity.class);
                        intent.putExtra("id",data.id);
                        // Started for a result with request code 0, so the reply arrives in the
                        // activity's onActivityResult, not in this adapter.
                        context.startActivityForResult(intent,0);
                    }
                });
            }else{
                holder.getView(R.id.down_TV).setVisibility(View.GONE);
            }

            holder.getView(R.id.edit_TV).setVisibility(View.GONE);
        }

    }

    //下架
    private void unshow(String id, final int position) {
        // Sends the row id together with the stored user id and token as request parameters.
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        params.put("userId", ShareUtils.getUserId(context));
        params.put("token",ShareUtils.getToken(context));
        // The post is asynchronous, so the dialog stays up until one of these callbacks runs.
        OkHttpClientManager.getInstance().postAsyn("/api/second/unshow", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context,res.msg);
                // After the error toast, an sc of "4011" also opens LoginActivity.
                if (res.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res res) {
                context.isloading = false;
                context.loading.cancel();
                // Only sc "200" counts as success. The row at the bound position is removed, the
                // whole list is rebound, and then progress3_TV is clicked so that view's own
                // handler runs.
                if (res.sc.equals("200")){
                    list.remove(position);
                    notifyDataSetChanged();
                    context.progress3_TV.performClick();
                }else{
                    MsgUtil.showToast(context,res.msg);
                }
            }
        },context.tag,params);
    }

    //上架
    private void show(String id, final int position) {
        // Mirrors unshow against /api/second/show, with the same parameters and error handling.
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        params.put("userId", ShareUtils.getUserId(context));
        params.put("token",ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/second/show", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                context.isloading = false;
                context.loading.cancel();
                MsgUtil.showToast(context,res.msg);
                if (res.sc.equals("4011")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res res) {
                context.isloading = false;
                context.loading.cancel();
                if (res.sc.equals("200")){
                    list.remove(position);
                    notifyDataSetChanged();
                    // On success it clicks progress1_TV, where unshow clicks progress3_TV.
                    context.progress1_TV.performClick();
                }else{
                    MsgUtil.showToast(context,res.msg);
                }
            }
        },context.tag,params);
    }

}
