/*
 * Lets the user record how an order was shipped, either by carrier with a company name and
 * tracking number or as a face-to-face handover, and lets them edit that record later. When an
 * "id" extra is present, initView fetches the current record through get_express. Its response
 * decides whether the confirm button calls shipment (no type stored yet) or update_express (type
 * already stored). Both submit paths run check first and read the shared shipmentType field and
 * the two text fields. On success they return RESULT_OK and close the screen; errors show a toast
 * instead.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.WLinfo;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改物流信息
 */
public class EditWLinfoActivity extends BaseActivity {


    private RelativeLayout com_RL;
    private RelativeLayout No_RL;
    private TextView sure_TV;
    private TextView center_TV;
    private TextView wj_TV;
    private LinearLayout back_LL;
    private EditText expressCompany_ET;
    private EditText expressNo_ET;
    private LoadingDialog loading;
    private String id;
    private ImageView switchView;
    /**
     * Shared by the switch handler, get_express, check, shipment and update_express; any value
     * other than "1" is handled as face-to-face, so the carrier fields are neither validated nor
     * sent.
     */
    private String shipmentType = "1";//1物流 2见面交易

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_editwlinfo;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("物流信息");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);

        // Without an id no fetch happens, and sure_TV gets its click listener only inside the
        // fetch response.
        id = getIntent().getStringExtra("id");

        expressCompany_ET = (EditText) getView(R.id.expressCompany_ET);
        expressNo_ET = (EditText) getView(R.id.expressNo_ET);
        wj_TV = (TextView) getView(R.id.wj_TV);
        sure_TV = (TextView) getView(R.id.sure_TV);
        com_RL = (RelativeLayout) getView(R.id.com_RL);
        No_RL = (RelativeLayout) getView(R.id.No_RL);
        switchView = (ImageView) getView(R.id.switchView);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the two modes. Hiding the company and number rows leaves
                // their text in place, but that text is ignored while the mode is "2".
                if (shipmentType.equals("1")) {
                    switchView.setImageResource(R.drawable.ios7_switch_off);
                    shipmentType = "2";
                    wj_TV.setText("注:见面交易，无需物流");
                    com_RL.setVisibility(View.GONE);
                    No_RL.setVisibility(View.GONE);
                } else {
                    switchView.setImageResource(R.drawable.ios7_switch_on);
                    shipmentType = "1";
                    wj_TV.setText("注:物流信息");
                    com_RL.setVisibility(View.VISIBLE);
                    No_RL.setVisibility(View.VISIBLE);
                }

            }
        });

        // The loading dialog and isloading flag are set here before the request; every callback of
        // the request clears both.
        if (id != null) {
            loading.show();
            isloading = true;
            get_express();
        }
    }


    /**
     * Posts the order id together with the stored userId and token, and configures the screen from
     * the returned record.
     */
    private void get_express() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/second/get_express", new OkHttpClientManager.ResultCallback<WLinfo>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(EditWLinfoActivity.this, res.msg);
                // A "4011" status also opens LoginActivity on top of this screen, which itself
                // stays open.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(EditWLinfoActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(WLinfo response) {
                isloading = false;
                loading.cancel();
                // Any status other than "200" stops here, leaving sure_TV without a click
                // listener.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(EditWLinfoActivity.this, response.msg);
                    return;
                }

                // A null shipmentType is treated as "not shipped yet": the button creates a
                // shipment, and the switch keeps its initial "1" state.
                if (response.data.shipmentType == null) {
                    sure_TV.setText("确定已经发货");
                    sure_TV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Validation runs before the dialog is shown, so a rejected form never
                            // leaves a loading dialog behind.
                            if (check()) {

                                isloading = true;
                                loading.show();

                                shipment();
                            }
                        }
                    });
                } else {
                    sure_TV.setText("编辑发货信息");
                    sure_TV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (check()) {

                                isloading = true;
                                loading.show();

                                update_express();
                            }
                        }
                    });
                    // The server value replaces the local toggle state. For example, "2" turns the
                    // switch off and hides both rows, leaving the text fields empty; "1" fills
                    // them with the stored company and number.
                    shipmentType = response.data.shipmentType;
                    if (shipmentType.equals("1")) {
                        switchView.setImageResource(R.drawable.ios7_switch_on);
                        expressCompany_ET.setText(response.data.expressCompany);
                        expressNo_ET.setText(response.data.expressNo);
                        wj_TV.setText("注:物流信息");
                        com_RL.setVisibility(View.VISIBLE);
                        No_RL.setVisibility(View.VISIBLE);
                    } else {
                        switchView.setImageResource(R.drawable.ios7_switch_off);
                        wj_TV.setText("注:见面交易，无需物流");
                        com_RL.setVisibility(View.GONE);
                        No_RL.setVisibility(View.GONE);
                    }
                }
            }
        }, tag, param);
    }

    /**
     * Sends the current mode. Only for mode "1" are the trimmed company and number added; for mode
     * "2" those keys are left out of the request.
     */
    private void shipment() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("shipmentType", shipmentType);
        if (shipmentType.equals("1")) {
            param.put("expressCompany", expressCompany_ET.getText().toString().trim());
            param.put("expressNo", expressNo_ET.getText().toString().trim());
        }
        OkHttpClientManager.getInstance().postAsyn("/api/second/shipment", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(EditWLinfoActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(EditWLinfoActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(EditWLinfoActivity.this, response.msg);
                    return;
                }
                // The launching activity receives RESULT_OK with no data intent.
                setResult(RESULT_OK);
                finish();
            }
        }, tag, param);
    }

    /**
     * Builds exactly the same parameters as shipment but posts them to the update endpoint, for
     * records that already have a shipment type.
     */
    private void update_express() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        param.put("shipmentType", shipmentType);
        if (shipmentType.equals("1")) {
            param.put("expressCompany", expressCompany_ET.getText().toString().trim());
            param.put("expressNo", expressNo_ET.getText().toString().trim());
        }
        OkHttpClientManager.getInstance().postAsyn("/api/second/update_express", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(EditWLinfoActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(EditWLinfoActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();

                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(EditWLinfoActivity.this, response.msg);
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }
        }, tag, param);
    }

    /**
     * Only mode "1" is validated. The company is checked before the number, and the first empty
     * field shows its toast and returns false, so at most one message appears per tap.
     */
    public boolean check() {
        if (shipmentType.equals("1")) {
            if (StringUtil.isEmpty(expressCompany_ET)) {
                MsgUtil.showToast(this, "物流公司不能为空");
                return false;
            }

            if (StringUtil.isEmpty(expressNo_ET)) {
                MsgUtil.showToast(this, "物流单号不能为空");
                return false;
            }
        }

        return true;
    }

}
