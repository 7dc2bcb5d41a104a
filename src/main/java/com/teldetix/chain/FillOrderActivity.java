/*
 * Drives checkout for the SKUs passed in the "skuIds" extra. confirm() loads the items, total and
 * default address, create() turns them into an order, pay() fetches an Alipay order string, and
 * details() checks the outcome. orderNo, id and confirm are shared state filled by those server
 * callbacks; once orderNo is set, later checkout taps go straight to PayTypeActivity instead of
 * creating another order. Address picking (request 1) and pay-type choice (request 3) come back
 * through onActivityResult. The Alipay call runs on a worker thread and hands back to mHandler,
 * which shows payMessage so the user can retry or have the order status checked.
 */
package com.teldetix.chain;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ConfirmAdapter;
import com.teldetix.chain.alipay.AuthResult;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Alipay;
import com.teldetix.chain.response.Confirm;
import com.teldetix.chain.response.CreateOrder;
import com.teldetix.chain.response.OrderDetail;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.PayMessage;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillOrderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    private LoadingDialog loading;
    /**
     * Read once from the launching Intent in initView and sent unchanged by both confirm() and
     * create().
     */
    private String skuIds;
    /**
     * Last successful confirm response, null until it arrives; create() and the address click
     * check it, and onActivityResult writes the picked address into it.
     */
    private Confirm confirm;
    private TextView name_TV;
    private TextView phone_TV;
    private TextView address_TV;
    private TextView total_TV;
    private TextView allPrice_TV;
    private LinearLayout adress_LL;
    private TextView adressTip_TV;
    private TextView tojiesuan_TV;
    /**
     * Backing list of the adapter; confirm() appends to this same instance, so the adapter only
     * needs notifying.
     */
    private List<Confirm.Items> list;
    private ConfirmAdapter adapter;
    private RecyclerView recyclerView_RV;
    private PayMessage payMessage;
    /**
     * Set together with orderNo by a successful create(); pay() and details() send it as the order
     * id.
     */
    private String id;
    /**
     * A non-empty value marks that the order already exists, which routes checkout to payment
     * instead of create().
     */
    private String orderNo;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fillorder;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("填写订单");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);
        skuIds = getIntent().getStringExtra("skuIds");
        name_TV = (TextView) getView(R.id.name_TV);
        phone_TV = (TextView) getView(R.id.phone_TV);
        address_TV = (TextView) getView(R.id.address_TV);
        total_TV = (TextView) getView(R.id.total_TV);
        allPrice_TV = (TextView) getView(R.id.allPrice_TV);
        adress_LL = (LinearLayout) getView(R.id.adress_LL);
        adress_LL.setOnClickListener(this);
        adressTip_TV = (TextView) getView(R.id.adressTip_TV);
        tojiesuan_TV = (TextView) getView(R.id.tojiesuan_TV);
        tojiesuan_TV.setOnClickListener(this);
        list = new ArrayList<>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new ConfirmAdapter(this, list,R.layout.confirm_item);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
            }
        });
        // Shown before the request so it covers the whole confirm round trip; each of its
        // callbacks cancels it.
        loading.show();
        isloading=true;
        confirm();

        // Shown by mHandler after each Alipay attempt. Yes either reopens pay-type choice for the
        // existing order or, if none exists yet, creates one; No asks the server for the order
        // status through details().
        payMessage = new PayMessage(this, R.style.selectDialog, true);
        payMessage.setYesLister(new View.OnClickListener() {

            public void onClick(View view) {
                payMessage.cancel();
                if (orderNo != null && !orderNo.equals("")) {
                    startActivityForResult(new Intent(FillOrderActivity.this, PayTypeActivity.class), 3);
                } else {
                    loading.show();
                    isloading = true;
                    create();
                }
            }
        });
        payMessage.setNoLister(new View.OnClickListener() {
            public void onClick(View view) {
                payMessage.cancel();
                isloading=true;
                loading.show();
                details();
            }
        });

    }
    /**
     * Posts userId, token and skuIds. On sc "200" it stores the response, appends its items, and
     * fills the address views, or shows the tip when the address or its address text is null.
     * Other codes and errors only toast, except error code 4011, which also opens LoginActivity.
     */
    private void confirm() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        param.put("skuIds", skuIds);
        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/confirm", new OkHttpClientManager.ResultCallback<Confirm>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrderActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrderActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(Confirm response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrderActivity.this, response.msg);
                } else {
                    confirm=response;
                    // The guard keeps a null or empty item list away from the adapter.
                    if (response.data.items != null && response.data.items.size() > 0) {
                        list.addAll(response.data.items);
                        adapter.notifyDataSetChanged();
                    }
                    if (confirm.data.address != null&&confirm.data.address.address!=null){
                        name_TV.setText(confirm.data.address.consigner);
                        phone_TV.setText(confirm.data.address.mobile);
                        address_TV.setText(confirm.data.address.address);
                    }else{
                        adressTip_TV.setVisibility(View.VISIBLE);
                        adressTip_TV.setText("请选择默认收货地址");
                    }
                    // Example: a total of 59.90 shows as "￥59.90" here and as "合计：￥59.90" below.
                    total_TV.setText("￥" + confirm.data.total);
                    allPrice_TV.setText("合计：￥" + confirm.data.total);
                }
            }
        }, tag, param);

    }
    /**
     * Expects the caller to have shown the loading dialog; every exit, including the early return,
     * cancels it. On success it stores orderNo and id and opens PayTypeActivity with request code
     * 3.
     */
    private void create() {
        // 未选择收货地址时无法创建订单
        if (confirm == null || confirm.data.address == null) {
            // Resets the loading state the caller set, since no request will run to clear it.
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(this, "请选择默认收货地址");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        param.put("skuIds", skuIds);
        // Taken from the confirm data, so an address picked in AddressListActivity is used once
        // onActivityResult has copied it in.
        param.put("addressId", confirm.data.address.id);
        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/create", new OkHttpClientManager.ResultCallback<CreateOrder>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrderActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrderActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(CreateOrder response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrderActivity.this, response.msg);
                } else {
                    orderNo = response.data.orderNo;
                    id = response.data.id;
                    startActivityForResult(new Intent(FillOrderActivity.this, PayTypeActivity.class), 3);

                }
            }
        }, tag, param);

    }
    /**
     * Called only from onActivityResult after a pay type is chosen for an existing order. The
     * response data is the order string for the Alipay SDK; it is stored in orderInfo before the
     * worker thread starts, so payRunnable reads the new value.
     */
    private void pay() {

        Map<String, String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        param.put("type", "1");
        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/pay", new OkHttpClientManager.ResultCallback<Alipay>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrderActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrderActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(Alipay response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrderActivity.this, response.msg);
                } else {
                    orderInfo = response.data;
                    // payV2 blocks until the Alipay flow ends, so it has to run off the main
                    // thread.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }


            }
        }, tag, param);

    }
    //支付信息
    private void details() {
        // Looks up the order by id after an Alipay attempt. Status "1" gives a retry toast and the
        // screen stays; any other status opens PaySucessActivity with id, status and type "1", and
        // finish() takes this screen off the stack so Back skips it.
        Map<String, String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/member/order/shop/details", new OkHttpClientManager.ResultCallback<OrderDetail>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrderActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrderActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(OrderDetail response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrderActivity.this, response.msg);
                } else {
                    if(response.data.status.equals("1")){
                        MsgUtil.showToast(FillOrderActivity.this, "支付失败，请重新支付！");
                    }else {
                        Intent i = new Intent(FillOrderActivity.this, PaySucessActivity.class);
                        i.putExtra("id", id);
                        i.putExtra("status", response.data.status);
                        i.putExtra("type", "1");
                        startActivity(i);
                        finish();
                    }
                }

            }
        }, tag, param);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adress_LL:
                // Until confirm() succeeds there is no order to give an address to.
                if (confirm == null) break;
                Intent ads = new Intent(this, AddressListActivity.class);
                if (confirm.data.address != null) {
                    ads.putExtra("id",confirm.data.address.id);
                }
                startActivityForResult(ads,1);
                break;
            case R.id.tojiesuan_TV:
                // Same rule as the Yes button: an order that already exists is paid instead of
                // recreated, so repeated taps don't create duplicate orders.
                if (orderNo != null && !orderNo.equals("")) {
                    startActivityForResult(new Intent(FillOrderActivity.this, PayTypeActivity.class), 3);
                } else {
                    loading.show();
                    isloading = true;
                    create();
                }
                break;
        }
    }

    /**
     * Message codes for mHandler; payRunnable sends only SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private String orderInfo = "";
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread started by pay(). The result map is logged and posted to
            // mHandler, because payMessage must be touched on the main thread.
            PayTask alipay = new PayTask(FillOrderActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Built during activity construction on the main thread, so handleMessage runs there. The pay
     * result in msg.obj is not inspected: each SDK_PAY_FLAG message just shows payMessage and
     * leaves the outcome to details().
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    payMessage.show();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(FillOrderActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(FillOrderActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if(confirm.data.address==null){
                    // Address is an inner class of Confirm, so building one needs an enclosing
                    // Confirm instance; this covers the case where confirm() found no default
                    // address.
                    confirm.data.address=(new Confirm()).new Address();
                }
                confirm.data.address.id=data.getStringExtra("id");
                confirm.data.address.address=data.getStringExtra("address");
                confirm.data.address.mobile=data.getStringExtra("mobile");
                confirm.data.address.consigner=data.getStringExtra("consigner");
                // Hiding the tip and overwriting the fields makes the picked address the one
                // create() will send.
                adressTip_TV.setVisibility(View.GONE);
                name_TV.setText(confirm.data.address.consigner);
                phone_TV.setText(confirm.data.address.mobile);
                address_TV.setText(confirm.data.address.address);
            }else if (requestCode == 3) {
                // Payment goes ahead only for an order that has already been created; pay() sends
                // type "1".
                if (orderNo != null && !orderNo.equals("")) {
                    loading.show();
                    isloading = true;
                    pay();
                }
            }
        }

    }
}
