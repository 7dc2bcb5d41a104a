/*
 * First step of a password reset. The code button checks the phone field and posts it with type
 * "2" to send_verify_code; on success it disables itself and runs a three-minute countdown. The
 * next button checks phone and code, posts them to reset_password_one and, on sc "200", opens
 * ForgetPwdTwoActivity with the trimmed phone number. Both requests share one loading dialog, and
 * each callback cancels it.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    private LoadingDialog loading;
    private EditText mobilephone_ET;
    private EditText yzm_ET;
    private TextView getYZM_TV;
    private Button next_BT;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgetpwd;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("忘记密码");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);
        mobilephone_ET=(EditText)getView(R.id.mobilephone_ET);
        yzm_ET=(EditText)getView(R.id.yzm_ET);

        next_BT=(Button)getView(R.id.next_BT);
        next_BT.setOnClickListener(this);
        getYZM_TV =(TextView)getView(R.id.getYZM_TV);
        getYZM_TV.setOnClickListener(this);
    }
    //验证码
    private void send_verify_code() {
        Map<String, String> param = new HashMap<>();
        // Trimmed, as reset_password_one and the extra passed to the next step also are, so the
        // same number is used in both steps.
        param.put("mobilephone",mobilephone_ET.getText().toString().trim());
        param.put("type", "2");
        OkHttpClientManager.getInstance().postAsyn("/api/member/send_verify_code", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(ForgetPwdActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(ForgetPwdActivity.this, response.msg);
                } else {
                    // Disabled first so no code can be requested again while the countdown runs;
                    // onFinish enables it again.
                    getYZM_TV.setEnabled(false);
                    timer.start();
                }
            }
        }, tag, param);

    }
    private void reset_password_one() {
        Map<String, String> param = new HashMap<>();
        param.put("mobilephone",mobilephone_ET.getText().toString().trim());
        param.put("verifyCode", yzm_ET.getText().toString().trim());
        OkHttpClientManager.getInstance().postAsyn("/api/member/reset_password_one", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(ForgetPwdActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(ForgetPwdActivity.this, response.msg);
                } else {
                    Intent i=new Intent(ForgetPwdActivity.this,ForgetPwdTwoActivity.class);
                    // Read from the field again rather than stored, so an edit made while the
                    // request was in flight is what the second step receives.
                    i.putExtra("mobilephone",mobilephone_ET.getText().toString().trim());
                    startActivity(i);
                }
            }
        }, tag, param);

    }
    /**
     * Runs for 1000 * 60 * 3 = 180000 ms and ticks every second. It is started only after a
     * successful send.
     */
    CountDownTimer timer = new CountDownTimer(1000 * 60 * 3, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 45600 ms left shows as "45s".
            getYZM_TV.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getYZM_TV.setText("获取验证码");
            getYZM_TV.setEnabled(true);
        }

    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getYZM_TV:
                // Requesting a code needs only the phone field.
                if (check()) {
                    loading.show();
                    send_verify_code();
                }
                break;
            case R.id.next_BT:
                if(check1()){
                    loading.show();
                    reset_password_one();
                }
                break;
        }
    }
    /**
     * Returns false, after a toast, when StringUtil.isEmpty reports the phone field empty.
     */
    private boolean check() {
        boolean is = true;
        if (StringUtil.isEmpty(mobilephone_ET)) {
            MsgUtil.showToast(this, "手机号不能为空");
            is = false;
        }
        return is;
    }
    /**
     * Checks the fields in order and toasts only the first one missing, so an empty phone hides a
     * missing code.
     */
    private boolean check1() {
        boolean is = false;
        if (StringUtil.isEmpty(mobilephone_ET)) {
            MsgUtil.showToast(this, "手机号不能为空");
        } else if (StringUtil.isEmpty(yzm_ET)) {
            MsgUtil.showToast(this, "验证码不能为空");
        } else {
            is = true;
        }
        return is;
    }
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick from updating getYZM_TV once the activity is gone.
        super.onDestroy();
        timer.cancel();
    }
}
