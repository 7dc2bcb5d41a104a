/*
 * Shows a shop order with its line items and pays for it through the Alipay SDK. initView reads
 * the order id and status from the Intent, sets up the item list backed by list and
 * ConfirmAdapter, and calls details. details appends the server's items to list and fills the
 * order number, status, countdown and price views. Payment runs in a fixed order. pay_TV or the
 * dialog's yes button opens PayTypeActivity with request code 3, and a RESULT_OK result calls pay.
 * The returned order string is stored in orderInfo and passed to PayTask on a worker thread, and
 * mHandler then shows payMessage on the main thread.
 */
package com.teldetix.chain;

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

public class DetailOrderActivity extends BaseActivity implements View.OnClickListener{
    /**
     * mHandler switches on these values: SDK_PAY_FLAG for a finished payV2 call and SDK_AUTH_FLAG
     * for an authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private LinearLayout back_LL;
    private TextView center_TV;
    private LoadingDialog loading;

    private String id,status;

    private TextView orderNo_TV,status_TV,countdown_TV,total_TV,allPrice_TV;

    private RecyclerView recyclerView_RV;
    /**
     * Shared with adapter: details appends to it and the no button clears it, and the adapter is
     * notified after each change.
     */
    private List<Confirm.Items> list;
    private ConfirmAdapter adapter;
    private LinearLayout add_LL;
    private TextView pay_TV,orderPrice_TV;

    private PayMessage payMessage;

    /**
     * Set by the success callback in pay and read by payRunnable on a worker thread; empty until
     * then.
     */
    private String orderInfo = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailorder;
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

        id = getIntent().getStringExtra("id");
        status = getIntent().getStringExtra("status");

        status_TV = (TextView)getView(R.id.status_TV);
        orderNo_TV = (TextView)getView(R.id.orderNo_TV);
        orderPrice_TV = (TextView) getView(R.id.orderPrice_TV);
        countdown_TV = (TextView) getView(R.id.countdown_TV);
        total_TV = (TextView) getView(R.id.total_TV);
        allPrice_TV = (TextView) getView(R.id.allPrice_TV);
        add_LL = (LinearLayout) getView(R.id.add_LL);
        // The status extra is required, because equals is called on it directly; status "1" shows
        // the pay bar until details reapplies the rule with server data.
        if(status.equals("1")){
            add_LL.setVisibility(View.VISIBLE);
        }else{
            add_LL.setVisibility(View.GONE);
        }
        pay_TV = (TextView)getView(R.id.pay_TV);
        pay_TV.setOnClickListener(this);
        list = new ArrayList<>();
        recyclerView_RV = (RecyclerView)getView(R.id.recyclerView_RV);
        // Lays the order's items out in a vertical list inside recyclerView_RV.
        FullyLinearLayoutManager linearLayoutManager1 = new FullyLinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter = new ConfirmAdapter(this,list,R.layout.confirm_item);
        recyclerView_RV.setAdapter(adapter);
        // The item listener has an empty body, so tapping a row has no effect.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {

            }
        });
        loading.show();
        isloading = true;

        details();

        // Built once and shown after each payment attempt; each button dismisses it first.
        payMessage = new PayMessage(this,R.style.selectDialog,true);
        payMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMessage.cancel();
                // Reuses request code 3, so a confirmed choice goes through onActivityResult to
                // pay exactly as a tap on pay_TV does.
                startActivityForResult(new Intent(DetailOrderActivity.this,PayTypeActivity.class),3);
            }
        });
        payMessage.setNoLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMessage.cancel();
                // details only appends items, so the list must be emptied before a reload;
                // otherwise every reload would show each item once more.
                list.clear();
                adapter.notifyDataSetChanged();

                loading.show();
                isloading = true;
                details();
            }
        });
    }

    private void details(){
        Map<String,String> param=new HashMap<String,String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("id", id);
        // Scalar fields are overwritten on every call, but items are added to list, which is why
        // callers clear list before calling again.
        OkHttpClientManager.getInstance().postAsyn("/api/member/order/shop/details", new OkHttpClientManager.ResultCallback<OrderDetail>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailOrderActivity.this,res.msg);
                // When the status is "4011", LoginActivity is opened after the toast.
                if(res.sc.equals("4011")){
                    startActivity(new Intent(DetailOrderActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(OrderDetail response) {
                isloading = false;
                loading.cancel();
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(DetailOrderActivity.this,response.msg);
                }else{

                    // A null or empty items list leaves the rows as they were.
                    if(response.data.items != null && response.data.items.size() > 0){
                        list.addAll(response.data.items);
                        adapter.notifyDataSetChanged();
                    }

                    orderNo_TV.setText(response.data.orderNo);
                    status_TV.setText(response.data.statusName);
                    countdown_TV.setText(response.data.countdown);
                    // All three views use the same orderPrice; for "30" they read ￥30 in total_TV
                    // and ￥30 after their labels in the other two.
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

        OkHttpClientManager.getInstance().postAsyn("/api/shop/order/pay", new OkHttpClientManager.ResultCallback<com.teldetix.chain.response.Alipay>() {//订单支付
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailOrderActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(DetailOrderActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(com.teldetix.chain.response.Alipay response) {
                isloading = false;
                loading.cancel();
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(DetailOrderActivity.this,response.msg);
                }else{
                    // data is the order string that PayTask needs; it is stored in the field first
                    // because payRunnable reads orderInfo when it runs.
                    orderInfo = response.data;
                    // payV2 blocks until the user leaves the Alipay flow, so it is run on a new
                    // thread and not on the main thread.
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
            PayTask alipay = new PayTask(DetailOrderActivity.this);
            // Passing true lets the SDK show its loading view; the returned map holds the SDK's
            // result entries by name.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            // The result is handed to mHandler because the dialog can only be shown from the main
            // thread.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as the user backing out of PayTypeActivity, leaves
        // the screen as it is.
        if(resultCode == RESULT_OK){
            if(requestCode == 3){
                isloading = true;
                loading.show();
                pay();
            }
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The dialog is shown whatever the result map holds; the user either pays
                    // again or reloads to see the order's current state.
                    payMessage.show();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus "9000" with result_code "200" means authorization succeeded
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(DetailOrderActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(DetailOrderActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
