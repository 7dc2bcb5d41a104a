/*
 * Second step of a password reset. It takes the phone number from the "mobilephone" extra and
 * checks that both password fields are filled and match after trimming. It then posts the phone
 * and new password to reset_password_two. On sc "200" it opens LoginActivity; other codes toast
 * the server message, and error code 4011 also opens LoginActivity.
 */
package com.teldetix.chain;

import android.content.Intent;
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

public class ForgetPwdTwoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    private LoadingDialog loading;
    private EditText pwd1_ET;
    private EditText pwd_ET;
    private Button suer_BT;
    String mobilephone;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgetpwdtwo;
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
        // Comes from ForgetPwdActivity and is sent as it is; it is null if the extra is missing.
        mobilephone=getIntent().getStringExtra("mobilephone");
        pwd_ET=(EditText)getView(R.id.pwd_ET);
        pwd1_ET=(EditText)getView(R.id.pwd1_ET);
        suer_BT=(Button)getView(R.id.suer_BT);
        suer_BT.setOnClickListener(this);
    }
    //重置密码
    private void modify_password() {
        Map<String, String> param = new HashMap<>();
        param.put("mobilephone",mobilephone);
        // Only pwd_ET is sent; pwd1_ET is used only for the match check in check().
        param.put("newPassword", pwd_ET.getText().toString().trim());
        OkHttpClientManager.getInstance().postAsyn("/api/member/reset_password_two", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(ForgetPwdTwoActivity.this, res.msg);
                if (res.sc.equals("4011")) {

                    startActivity(new Intent(ForgetPwdTwoActivity.this, LoginActivity.class));

                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(ForgetPwdTwoActivity.this, response.msg);
                } else {
                    startActivity(new Intent(ForgetPwdTwoActivity.this,LoginActivity.class));
                }
            }
        }, tag, param);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suer_BT:
                if (check()) {
                    loading.show();
                    modify_password();
                }
        }
    }
    /**
     * Checks the fields in order and toasts only the first problem. Because of trimming, "abc "
     * and "abc" count as a match, and the trimmed value is what modify_password sends.
     */
    private boolean check() {
        boolean is = false;
        if (StringUtil.isEmpty(pwd_ET)) {
            MsgUtil.showToast(this, "密码不能为空");
        } else if (StringUtil.isEmpty(pwd1_ET)) {
            MsgUtil.showToast(this, "再次输入密码不能为空");
        } else if (!pwd_ET.getText().toString().trim().equals(pwd1_ET.getText().toString().trim())) {
            MsgUtil.showToast(this, "两次输入的密码不一致");
        } else {
            is = true;
        }
        return is;
    }

}
