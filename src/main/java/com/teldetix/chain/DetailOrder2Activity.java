/*
 * Shows a second-hand order and pays for it through the Alipay SDK. initView takes the order id
 * and status from the Intent, uses that status to set the pay bar and calls details to fetch and
 * draw the order. Payment is a chain of steps. pay_TV opens PayTypeActivity with request code 3,
 * and a RESULT_OK result calls pay. The server's order string is stored in orderInfo and handed to
 * PayTask by payRunnable on a worker thread. mHandler then shows payMessage on the main thread,
 * where the user can pay again or reload the order.
 */
package com.teldetix.chain;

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
import com.teldetix.chain.response.OrderDetail2;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.PayMessage;
import com.teldetix.chain.util.ShareUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class DetailOrder2Activity extends BaseActivity implements View.OnClickListener{
    /**
     * mHandler switches on these values: SDK_PAY_FLAG marks a finished payV2 call and
     * SDK_AUTH_FLAG an authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private LinearLayout back_LL;
    private TextView center_TV;
    private LoadingDialog loading;
   private String id,status;
    private ImageView img_IMG;
    private TextView orderNo_TV,orderPrice_TV,status_TV,price_TV,countdown_TV,total_TV,allPrice_TV,productTitle_TV,pay_TV;
    private LinearLayout add_LL;

    private PayMessage payMessage;

    /**
     * Written by the success callback in pay and read by payRunnable on its own thread; it stays
     * empty until the server returns an order string.
     */
    private String orderInfo = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailorder2;
    }

    @Override
    protected void initView() {
        center_TV = (TextView)getView(R.id.center_TV);
        center_TV.setText("订单详情");
        back_LL = (LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);

        add_LL = (LinearLayout) getView(R.id.add_LL);
        id = getIntent().getStringExtra("id");
        // Callers must pass "status", because equals is called on it directly below.
        status = getIntent().getStringExtra("status");

        status_TV = (TextView)getView(R.id.status_TV);
        img_IMG = (ImageView)getView(R.id.img_IMG);
        productTitle_TV = (TextView)getView(R.id.productTitle_TV);
        price_TV = (TextView)getView(R.id.price_TV);
        orderNo_TV = (TextView)getView(R.id.orderNo_TV);
        orderPrice_TV = (TextView) getView(R.id.orderPrice_TV);
        countdown_TV = (TextView) getView(R.id.countdown_TV);
        total_TV = (TextView) getView(R.id.total_TV);
        allPrice_TV = (TextView) getView(R.id.allPrice_TV);
        add_LL = (LinearLayout) getView(R.id.add_LL);
        // Status "1" shows the bottom pay bar before any network reply; details applies the same
        // rule again to the server's status.
        if(status.equals("1")){
            add_LL.setVisibility(View.VISIBLE);
        }else{
            add_LL.setVisibility(View.GONE);
        }
        pay_TV = (TextView)getView(R.id.pay_TV);
        pay_TV.setOnClickListener(this);
        loading.show();
        isloading = true;

        details();

        // Built once and shown after every payment attempt; each button dismisses the dialog
        // before acting.
        payMessage = new PayMessage(this,R.style.selectDialog,true);
        payMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMessage.cancel();
                // Yes repeats the pay-type choice with the same request code 3 as pay_TV, so
                // onActivityResult runs pay again.
                startActivityForResult(new Intent(DetailOrder2Activity.this,PayTypeActivity.class),3);
            }
        });
        payMessage.setNoLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMessage.cancel();
                loading.show();
                isloading = true;
                // No fetches the order again so that the status, countdown and pay bar show
                // whatever the payment changed.
                details();
            }
        });
    }

    private void details(){
        Map<String,String> param=new HashMap<String,String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        // Every call rewrites every field, so a later reload replaces what was shown instead of
        // adding to it.
        OkHttpClientManager.getInstance().postAsyn("/api/member/order/second/details", new OkHttpClientManager.ResultCallback<OrderDetail2>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailOrder2Activity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(DetailOrder2Activity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(OrderDetail2 response) {
                isloading = false;
                loading.cancel();
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(DetailOrder2Activity.this,response.msg);
                }else{
                    // The server's status overrides the one from the Intent and keeps the pay bar
                    // in step with the current order state.
                    if(response.data.status.equals("1")){
                        add_LL.setVisibility(View.VISIBLE);
                    }else{
                        add_LL.setVisibility(View.GONE);
                    }
                    orderNo_TV.setText(response.data.orderNo);
                    status_TV.setText(response.data.statusName);

                    productTitle_TV.setText(response.data.productTitle);
                    // One orderPrice fills four views; for "12.50" price_TV and total_TV read
                    // ￥12.50, and the other two add their labels before ￥12.50.
                    price_TV.setText("￥" + response.data.orderPrice);
                    // Picasso loads the image asynchronously and sets it into img_IMG when it is
                    // ready.
                    Picasso.with(DetailOrder2Activity.this).load(response.data.img).into(img_IMG);
                    countdown_TV.setText(response.data.countdown);
                    orderPrice_TV.setText("需付款：￥" + response.data.orderPrice);
                    total_TV.setText("￥" + response.data.orderPrice);
                    allPrice_TV.setText("合计：￥" + response.data.orderPrice);
                }
            }
        }, tag, param);
    }

    private void pay(){
        Map<String,String> param=new HashMap<String,String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        // The type parameter is always "1"; the Intent returned by PayTypeActivity is not read.
        param.put("type","1");

        OkHttpClientManager.getInstance().postAsyn("/api/second/order/pay", new OkHttpClientManager.ResultCallback<com.teldetix.chain.response.Alipay>() {//订单支付
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailOrder2Activity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(DetailOrder2Activity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(com.teldetix.chain.response.Alipay response) {
                isloading = false;
                loading.cancel();
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(DetailOrder2Activity.this,response.msg);
                }else{
                    // The order string must be stored before the thread starts, because
                    // payRunnable reads this field rather than a parameter.
                    orderInfo = response.data;
                    // PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on a
                    // new thread instead of the main thread.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pay_TV:
                startActivityForResult(new Intent(this,PayTypeActivity.class),3);
                break;
            default:
                break;
        }
    }
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            PayTask alipay = new PayTask(DetailOrder2Activity.this);
            // The SDK returns its result as a map of named entries; passing true lets the SDK show
            // its own loading view during the call.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            // The result goes back through mHandler because dialogs and views may only be touched
            // on the main thread.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Created during field initialization, which runs on the main thread, so handleMessage runs
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The dialog appears whatever the result map contains; the user then either
                    // chooses to pay again or reloads the order to see the real state.
                    payMessage.show();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus "9000" with result_code "200" means authorization succeeded
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(DetailOrder2Activity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(DetailOrder2Activity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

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
        if(resultCode == RESULT_OK){
            // Request code 3 belongs to PayTypeActivity, whether it was opened by pay_TV or by the
            // dialog's yes button; a cancelled choice does nothing.
            if(requestCode == 3){
                isloading = true;
                loading.show();
                pay();
            }
        }
    }
}
