/*
 * Login screen that validates a phone number and password, posts them to the login endpoint,
 * stores the returned user and opens the home screen. initView wires the views. When a stored user
 * id exists and getAliase returns true for it, initView queues deletion of that push alias. A
 * successful login queues setting an alias for the new user id when getAliase returns false for
 * it. onClick sends the login button through check before login, and the two text links open
 * registration and password reset.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.jpush.TagAliasOperatorHelper;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.User;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loading;

    private LinearLayout back_LL;
    private TextView center_TV;

    private EditText name_ET;
    private EditText pwd_ET;
    private Button login_BT;
    private TextView register_TV;
    private TextView forgetPwd_TV;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("登陆");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shown only after validation passes and cancelled in both server callbacks, so it never
        // outlives the request.
        loading = new LoadingDialog(this, R.style.loading);
        name_ET = (EditText) getView(R.id.name_ET);
        pwd_ET = (EditText) getView(R.id.pwd_ET);
        login_BT = (Button) getView(R.id.login_BT);
        login_BT.setOnClickListener(this);
        register_TV = (TextView) getView(R.id.register_TV);
        register_TV.setOnClickListener(this);
        forgetPwd_TV = (TextView) getView(R.id.forgetPwd_TV);
        forgetPwd_TV.setOnClickListener(this);
        // Runs each time the screen is built: a delete action for the stored user id's alias is
        // handed to TagAliasOperatorHelper with the stored sequence number.
        if (!ShareUtils.getUserId(this).equals("") && ShareUtils.getAliase(this, ShareUtils.getUserId(this))) {
            //删除别名
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
            tagAliasBean.alias = ShareUtils.getUserId(this);
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), ShareUtils.getSequence(this), tagAliasBean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_BT:
                // A rejected form only shows a toast and never displays the loading dialog.
                if (check()) {
                    loading.show();
                    login();
                }
                break;
            case R.id.register_TV:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forgetPwd_TV:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    /**
     * Checks in order and reports only the first failure: empty phone, then phone format, then
     * empty password.
     */
    private boolean check() {
        boolean flag = false;
        if (StringUtil.isEmpty(name_ET)) {
            MsgUtil.showToast(this, "手机号码不能为空");
        } else if (!StringUtil.isEL(name_ET, "^(13|15|18|14|17|16|19)[0-9]{9}$")) {
            MsgUtil.showToast(this, "手机号码格式不正确");
        } else if (StringUtil.isEmpty(pwd_ET)) {
            MsgUtil.showToast(this, "密码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    private void login() {
        Map<String, String> param = new HashMap<>();
        // Both values are trimmed, so leading or trailing spaces in the password are not sent.
        param.put("mobilephone", name_ET.getText().toString().trim());
        param.put("password", pwd_ET.getText().toString().trim());
        OkHttpClientManager.getInstance().postAsyn("/api/member/login", new OkHttpClientManager.ResultCallback<User>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(LoginActivity.this, res.msg);
                // Code 4011 opens another instance of this login screen on top of the current one.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(User response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(LoginActivity.this, response.msg);
                } else {
                    // The user is stored before MainHomeActivity starts; this login screen is not
                    // finished here.
                    ShareUtils.setUser(LoginActivity.this,response.data.userId,response.data.name,response.data.token,
                            response.data.headImg,response.data.type,response.data.typeName);
                    startActivity(new Intent(LoginActivity.this, MainHomeActivity.class));
                    if(!ShareUtils.getAliase(LoginActivity.this, response.data.userId)){//没有设置别名
                        //设置别名
                        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                        // The alias is the userId from the reply, not the one read from storage in
                        // initView.
                        tagAliasBean.alias = response.data.userId;
                        tagAliasBean.isAliasAction = true;
                        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), ShareUtils.getSequence(LoginActivity.this), tagAliasBean);
                    }
                }
            }
        }, tag, param);
    }
}
