/*
 * Shows one published order, identified by the "id" argument, fetched from
 * /api/member/second/publish_order_details with the stored user id and token. initView binds the
 * views and starts the first fetch. details() fills the texts, image and logistics section from a
 * successful response and keeps that response for the dial button. The edit button opens the
 * logistics editor, and a RESULT_OK return from it calls details() again so the screen shows the
 * edited data.
 */
package com.teldetix.chain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.EditWLinfoActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Publish_order_details;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ManageProduct2 extends BaseFragment {
    private LoadingDialog loading;
    private String id;

    private TextView lx_TV, edit_TV, statusName_TV, orderPrice_TV, productTitle_TV, wltype_TV, userName_TV, orderNo_TV, receiverMobile_TV, receiverAddress_TV, createTime_TV;
    private LinearLayout wlinfo_LL;
    private ImageView img_IMG;
    /**
     * Last successful response; it stays null until the first load succeeds, so the dial button
     * does nothing before then.
     */
    Publish_order_details details;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_managerproduct2;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        // Requires an arguments Bundle; its "id" is sent with every details() request and is
        // handed to the editor.
        id = getArguments().getString("id");

        statusName_TV = (TextView) getView(R.id.statusName_TV);

        orderPrice_TV = (TextView) getView(R.id.orderPrice_TV);

        productTitle_TV = (TextView) getView(R.id.productTitle_TV);

        lx_TV = (TextView) getView(R.id.lx_TV);
        lx_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (details != null) {
                    // Opens the dialer with the receiver's number prefilled rather than placing
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + details.data.receiverMobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        wltype_TV = (TextView) getView(R.id.wltype_TV);

        edit_TV = (TextView) getView(R.id.edit_TV);
        edit_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detail = new Intent(context, EditWLinfoActivity.class);
                detail.putExtra("id", id);
                // Request code 0 matches the case in onActivityResult that reloads after editing.
                startActivityForResult(detail, 0);
            }
        });
        wlinfo_LL = (LinearLayout) getView(R.id.wlinfo_LL);

        userName_TV = (TextView) getView(R.id.userName_TV);

        orderNo_TV = (TextView) getView(R.id.orderNo_TV);

        receiverMobile_TV = (TextView) getView(R.id.receiverMobile_TV);

        receiverAddress_TV = (TextView) getView(R.id.receiverAddress_TV);

        createTime_TV = (TextView) getView(R.id.createTime_TV);

        img_IMG = (ImageView) getView(R.id.img_IMG);

        // The dialog and isloading are set before the asynchronous request; both callbacks undo
        // them.
        loading.show();
        isloading = true;
        details();
    }

    private void details() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(context));
        param.put("token", ShareUtils.getToken(context));

        OkHttpClientManager.getInstance().postAsyn("/api/member/second/publish_order_details", new OkHttpClientManager.ResultCallback<Publish_order_details>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, res.msg);
                // An error with sc 4011 also opens the login screen after the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Publish_order_details response) {
                isloading = false;
                loading.cancel();
                // An sc other than "200" only shows the message; the views keep what they showed
                // before and details is not replaced.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    details = response;

                    receiverMobile_TV.setText(response.data.receiverMobile);//电话
                    statusName_TV.setText(response.data.statusName);//订单状态
                    Picasso.with(context).load(response.data.img).into(img_IMG);//图片
                    orderPrice_TV.setText(response.data.orderPrice);//价格
                    productTitle_TV.setText(response.data.productTitle);//产品标题
                    // A status name of "已完成" (completed) hides the edit button; nothing in this
                    // fragment shows it again.
                    if (response.data.statusName.equals("已完成")) {
                        //已完成
                        edit_TV.setVisibility(View.GONE);
                    }

                    // A null shipmentType leaves the logistics label and section as laid out; "1"
                    // fills and shows the logistics fields; any other value shows a face-to-face
                    // message and hides them.
                    if (response.data.shipmentType != null) {
                        if (response.data.shipmentType.equals("1")) {
                            //物流信息
                            wltype_TV.setText("物流详情");
                            wlinfo_LL.setVisibility(View.VISIBLE);

                            userName_TV.setText(response.data.userName);//收货人
                            orderNo_TV.setText(response.data.orderNo);//物流单号
                            receiverAddress_TV.setText(response.data.receiverAddress);//收货地址
                            createTime_TV.setText(response.data.createTime);//物流日期
                        } else {
                            //线下交易
                            wltype_TV.setText("见面交易，无需物流");
                            wlinfo_LL.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, tag, param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the editor triggers a reload; cancelling leaves the shown
        // details unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //编辑了物流信息
            switch (requestCode) {
                case 0:
                    loading.show();
                    isloading = true;
                    details();
                    break;
            }
        }
    }
}
