/*
 * Shopping cart screen. It loads the stored user's cart items into list, then sums price times
 * quantity and joins the sku ids through a ThreadTask running allprice, showing the total and
 * keeping the joined ids for checkout. A long press asks for confirmation; a confirmed delete
 * posts the sku id, and on success the screen clears the list and total and reloads the cart. The
 * loading dialog and isloading stay on from the start of a request until the total has been
 * computed, or until a request fails or returns no items; a successful delete leaves them on for
 * the reload that follows.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ShopCartAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.RequestCallBack;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.network.ThreadTask;
import com.teldetix.chain.response.ShopCart;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MessageDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView center_TV,allPrice_TV,tojiesuan_TV;
    private RecyclerView recyclerView_RV;
    private List<ShopCart.Data> list;
    private ShopCartAdapter adapter;
    /**
     * Shown at the start of a load or delete and cancelled in the error branches, the empty-cart
     * branches, or in callInMain once the total is ready.
     */
    public LoadingDialog loading;
    private MessageDialog messageDialog;
    /**
     * Written by the long-press handler and read by the dialog's confirm button, so the delete
     * always targets the row pressed last.
     */
    private ShopCart.Data selData;
    /**
     * Comma-joined sku ids from the last total computation; this is what checkout sends.
     */
    private String skuIds;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shopcartlist;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("购物车");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this,R.style.loading);
        // One confirmation dialog is reused for every delete; its confirm handler is set once
        // here.
        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                isloading = true;
                loading.show();
                // The loading state raised here is not cleared on success inside delete_cart; it
                // carries through the reload and ends in callInMain or an empty-cart branch.
                delete_cart(selData.skuId);
            }
        });

        list = new ArrayList<>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new ShopCartAdapter(this, list, R.layout.item_shopcartlist);
        recyclerView_RV.setAdapter(adapter);
        // Tapping a row does nothing; only a long press acts on an item.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {

            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                // The message and show happen before selData is set, but the confirm button cannot
                // be pressed until this handler has returned, by which point selData is assigned.
                messageDialog.setMessage("是否删除购物车商品！");
                messageDialog.show();
                selData = list.get(position);
                return false;
            }
        });

        tojiesuan_TV = (TextView) getView(R.id.tojiesuan_TV);
        tojiesuan_TV.setOnClickListener(this);
        allPrice_TV = (TextView) getView(R.id.allPrice_TV);

        // The first cart load starts as soon as the views exist.
        loading.show();
        isloading = true;
        list();

        // onResponse calls task.execute, so this field must be set before the first non-empty cart
        // response is handled.
        task = new ThreadTask(allprice);
    }
    /**
     * Sends userId, token and skuId for a single item; the "4011" status also sends the user to
     * LoginActivity, as in list().
     */
    private void delete_cart(String skuId) {
        Map<String,String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        param.put("skuId",skuId);
        OkHttpClientManager.getInstance().postAsyn("/api/shop/delete_cart", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(ShopCartListActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(ShopCartListActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                if(!response.sc.equals("200")){
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(ShopCartListActivity.this,response.msg);
                }else{
                    // list() appends with addAll, so the old items must be cleared first or every
                    // remaining item would appear twice after the reload.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    // The total and skuIds are reset here; if the reloaded cart is empty,
                    // callInMain never runs, so the total stays at zero and skuIds stays null.
                    allPrice_TV.setText("合计：￥0");
                    skuIds = null;
                    list();
                }
            }
        },tag,param);
    }

    /**
     * Fetches the cart for the stored userId and token and appends the returned items to list; it
     * never clears the list itself.
     */
    private void list() {
        Map<String,String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/shop/cart", new OkHttpClientManager.ResultCallback<ShopCart>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(ShopCartListActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(ShopCartListActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(ShopCart response) {
                if(!response.sc.equals("200")){
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(ShopCartListActivity.this,response.msg);
                }else{
                    // A null or empty data list ends the loading state here, because the total
                    // computation that would otherwise end it is never started.
                    if(response.data!=null){
                        if(response.data.size()>0){
                            // The adapter shares this list, so notifying it shows the new rows;
                            // the same list is then passed to the task to total.
                            list.addAll(response.data);
                            adapter.notifyDataSetChanged();
                            //计算总价格
                            task.execute(list);
                        }else{
                            isloading = false;
                            loading.cancel();
                        }
                    }else{
                        isloading = false;
                        loading.cancel();
                    }
                }

            }
        },tag,param);
    }

    /**
     * ThreadTask is constructed with allprice; the list given to execute arrives as params[0] in
     * callInThread, and its return value is what callInMain receives.
     */
    ThreadTask task;
    RequestCallBack allprice = new RequestCallBack() {
        @Override
        public Object callInThread(Object... params) {
            List<ShopCart.Data> list = (List<ShopCart.Data>) params[0];
            // price and num are decimal strings multiplied per row; for example rows (12.5, 2) and
            // (3, 1) give 25.0 + 3.0 = 28.0.
            Float tatol = 0.0f;
            StringBuffer skuidsb = new StringBuffer("");
            for(int i=0;i<list.size();i++){
                ShopCart.Data data = list.get(i);
                tatol+=(Float.parseFloat(data.price)*Float.parseFloat(data.num));
                // Each id is followed by a comma and the trailing one is stripped below, so ids
                // "a" and "b" become "a,b"; an empty list yields "" and skips the strip.
                skuidsb.append(data.skuId+",");
            }
            String skuids = skuidsb.toString();
            if(skuids.length()>0){
                if( skuids.charAt(skuids.length()-1) == ','){
                    skuids = skuids.substring(0,skuids.length()-1);
                }
            }
            // Index 0 holds the total as text and index 1 the joined ids; callInMain reads them in
            // that order.
            return new String[]{""+tatol,skuids};
        }

        @Override
        public void callInMain(Object obj) {
            // On a successful load, this is where the loading state ends.
            isloading = false;
            loading.cancel();
            String[] data = (String[]) obj;
            // The total round-trips through text and is shown with Float's own formatting, so 28
            // appears as "合计：￥28.0".
            Float allprice = Float.parseFloat(data[0]);
            allPrice_TV.setText("合计：￥"+allprice);
            // Until a total has been computed, and after a delete, skuIds is null, and the checkout
            // intent carries that null.
            skuIds = data[1];
        }
    };


    @Override
    public void onClick(View view) {
        // tojiesuan_TV is the only view registered with this listener, so this case is the only
        // one.
        switch (view.getId()){
            case R.id.tojiesuan_TV:{
                Intent i = new Intent(this,FillOrderActivity.class);
                // The joined ids are sent under the key "skuIds" for the order screen.
                i.putExtra("skuIds",skuIds);
                startActivity(i);
            }
        }
    }
}
