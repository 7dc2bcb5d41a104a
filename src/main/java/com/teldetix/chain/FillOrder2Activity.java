/*
 * Runs checkout for one item, identified by the "id" extra. confirm() loads the item and the
 * default address, the address row lets the user pick another, and the settle button creates an
 * order and then opens a payment-type picker. State is carried in fields: confirm holds the
 * confirmed data, orderNo is set only once an order has been created, and id is replaced by the
 * order's id for later calls. When the picker returns OK, pay() fetches an order string and runs
 * the Alipay PayTask on a worker thread. Its result reaches mHandler, which shows the PayMessage
 * dialog. From that dialog the user either goes back to choosing a payment method or checks the
 * order through details().
 */
package com.teldetix.chain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.teldetix.chain.alipay.AuthResult;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Alipay;
import com.teldetix.chain.response.Confirm2;
import com.teldetix.chain.response.CreateOrder;
import com.teldetix.chain.response.OrderDetail2;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.PayMessage;
import com.teldetix.chain.util.ShareUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class FillOrder2Activity extends BaseActivity implements View.OnClickListener {

    private TextView name_TV;
    private TextView phone_TV;
    private TextView address_TV;

    private ImageView img_IMG;
    private TextView productTitle_TV;
    private TextView price_TV;

    private TextView total_TV;
    private TextView allPrice_TV;

    private TextView tojiesuan_TV;

    private TextView center_TV;

    private LinearLayout back_LL;

    private LoadingDialog loading;

    private LinearLayout adress_LL;
    private TextView adressTip_TV;


    /**
     * Starts as the item id from the intent. create() replaces it with the created order's id,
     * which pay() and details() then send.
     */
    private String id;

    /**
     * Stays null until confirm() succeeds. create() and the address row check it before using it.
     */
    private Confirm2 confirm;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fillorder2;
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

        id = getIntent().getStringExtra("id");

        img_IMG = (ImageView) getView(R.id.img_IMG);
        productTitle_TV = (TextView) getView(R.id.productTitle_TV);
        price_TV = (TextView) getView(R.id.price_TV);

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


        // Each request callback cancels this dialog and clears isloading, on success and on error
        // alike.
        loading.show();
        isloading = true;
        confirm();
        // The dialog is built once and shown again each time a payment attempt returns.
        payMessage = new PayMessage(FillOrder2Activity.this, R.style.selectDialog, true);
        payMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMessage.cancel();
                // Follows the same branch as the settle button: create the order if none exists
                // yet, otherwise go straight to the payment-type picker.
                if (orderNo == null || orderNo.equals("")) {
                    loading.show();
                    isloading = true;
                    create();
                } else {
                    startActivityForResult(new Intent(FillOrder2Activity.this, PayTypeActivity.class), 3);
                }
            }
        });
        payMessage.setNoLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server for the order's status, because this screen does not read the
                // payment result map itself.
                payMessage.cancel();
                isloading = true;
                loading.show();
                details();
            }
        });
    }

    private void confirm() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/second/order/confirm", new OkHttpClientManager.ResultCallback<Confirm2>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrder2Activity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrder2Activity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Confirm2 response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrder2Activity.this, response.msg);
                } else {
                    confirm = response;
                    // The address is shown only when both the address object and its text are
                    // present. Otherwise the tip asks the user to choose one.
                    if (confirm.data.address != null && confirm.data.address.address != null) {
                        name_TV.setText(confirm.data.address.consigner);
                        phone_TV.setText(confirm.data.address.mobile);
                        address_TV.setText(confirm.data.address.address);
                    } else {
                        adressTip_TV.setVisibility(View.VISIBLE);
                        adressTip_TV.setText("请选择默认收货地址");
                    }
                    Picasso.with(FillOrder2Activity.this).load(response.data.img).into(img_IMG);
                    productTitle_TV.setText(response.data.title);
                    price_TV.setText(response.data.price);
                    // Both the total and the sum are taken from the single item price, with no
                    // quantity applied.
                    total_TV.setText("￥" + confirm.data.price);
                    allPrice_TV.setText("合计：￥" + confirm.data.price);
                }
            }
        }, tag, param);
    }

    private void create() {
        // 未选择收货地址时无法创建订单
        if (confirm == null || confirm.data.address == null) {
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(this, "请选择默认收货地址");
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        // This id may have been replaced in onActivityResult by the address the user picked.
        param.put("addressId", confirm.data.address.id);
        OkHttpClientManager.getInstance().postAsyn("/api/second/order/create", new OkHttpClientManager.ResultCallback<CreateOrder>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrder2Activity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrder2Activity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(CreateOrder response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrder2Activity.this, response.msg);
                } else {
                    // Once orderNo is set, later taps on the settle button skip creation. For
                    // example, if the user backs out of the picker and taps again, the same order
                    // is reused.
                    orderNo = response.data.orderNo;
                    id = response.data.id;
                    // Request code 3 is handled in onActivityResult, which starts pay().
                    startActivityForResult(new Intent(FillOrder2Activity.this, PayTypeActivity.class), 3);
                }
            }
        }, tag, param);
    }

    private void pay() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        // type is always sent as "1".
        param.put("type", "1");
        OkHttpClientManager.getInstance().postAsyn("/api/second/order/pay", new OkHttpClientManager.ResultCallback<Alipay>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrder2Activity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrder2Activity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Alipay response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrder2Activity.this, response.msg);
                } else {
                    // Stored in a field because payRunnable reads it on the worker thread.
                    orderInfo = response.data;
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread rather
                    // than on the UI thread.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        }, tag, param);
    }


    private void details() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/member/order/second/details", new OkHttpClientManager.ResultCallback<OrderDetail2>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FillOrder2Activity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FillOrder2Activity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(OrderDetail2 response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FillOrder2Activity.this, response.msg);
                } else {
                    // Status "1" is treated as not yet paid, so the user stays on this screen. Any
                    // other status opens the result screen and finishes this one, so Back does not
                    // return to checkout.
                    if (response.data.status.equals("1")) {
                        MsgUtil.showToast(FillOrder2Activity.this, "支付失败，请重新支付！");
                    } else {
                        Intent i = new Intent(FillOrder2Activity.this, PaySucessActivity.class);
                        i.putExtra("id",id);
                        i.putExtra("status", response.data.status);
                        i.putExtra("type", "2");
                        startActivity(i);
                        finish();
                    }
                }
            }
        }, tag, param);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adress_LL:
                // Until confirm() succeeds there is no order to give an address to.
                if (confirm == null) break;
                Intent ads = new Intent(this, AddressListActivity.class);
                // The current address id is passed along when one exists. Request code 1 brings
                // the chosen address back.
                if (confirm.data.address != null) {
                    ads.putExtra("id", confirm.data.address.id);
                }
                startActivityForResult(ads, 1);
                break;
            case R.id.tojiesuan_TV:
                if (orderNo == null || orderNo.equals("")) {
                    loading.show();
                    isloading = true;
                    create();
                } else {
                    startActivityForResult(new Intent(FillOrder2Activity.this, PayTypeActivity.class), 3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick or picker leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // When confirm() returned no address, an Address is created as an inner instance
                // of this Confirm2. This lets create()'s null check pass afterwards.
                if (confirm.data.address == null) {
                    confirm.data.address = confirm.new Address();
                }
                confirm.data.address.id = data.getStringExtra("id");
                confirm.data.address.address = data.getStringExtra("address");
                confirm.data.address.mobile = data.getStringExtra("mobile");
                confirm.data.address.consigner = data.getStringExtra("consigner");
                adressTip_TV.setVisibility(View.GONE);
                name_TV.setText(confirm.data.address.consigner);
                phone_TV.setText(confirm.data.address.mobile);
                address_TV.setText(confirm.data.address.address);
            } else if (requestCode == 3) {
                // pay() runs only when an order number exists, since it pays the order created by
                // create().
                if (orderNo != null && !orderNo.equals("")) {
                    loading.show();
                    isloading = true;
                    pay();
                }
            }
        }
    }

    private PayMessage payMessage;//支付dialog

    /**
     * Message codes for mHandler. payRunnable sends SDK_PAY_FLAG, and SDK_AUTH_FLAG selects the
     * authorization branch.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Filled from the pay response before payRunnable starts. It starts empty.
     */
    private String orderInfo = "";

    /**
     * 用于记录创建订单后的订单编号
     **/
    private String orderNo;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The result map in msg.obj is not read here. The dialog lets the user retry or
                // confirm the status through details().
                case SDK_PAY_FLAG: {
                    //支付框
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
                        Toast.makeText(FillOrder2Activity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(FillOrder2Activity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            PayTask alipay = new PayTask(FillOrder2Activity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            // The raw result map travels to mHandler as the message object, tagged with
            // SDK_PAY_FLAG.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
}
