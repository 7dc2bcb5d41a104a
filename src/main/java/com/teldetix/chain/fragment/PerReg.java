/*
 * Registers a personal account from a phone number, a password typed twice and an SMS code.
 * Tapping the code link runs check1 and then posts the phone number to the send-code endpoint. If
 * the reply's sc is "200", the link is disabled and the three-minute timer counts down on it until
 * it is enabled again. Tapping register runs check, which also requires the code, and then posts
 * all four values; on "200" the user is stored, the home screen opens and the push alias is set.
 * Both requests show the loading dialog and set the inherited isloading flag before posting, and
 * each callback clears both.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.XYActivity;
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

/**
 * 个人注册
 */
public class PerReg extends BaseFragment implements View.OnClickListener {
    /**
     * Input fields read by check1, check and the two request builders; every value is trimmed
     * before it is checked or sent.
     */
    private EditText phone_ET;
    private EditText pwd_ET;
    private EditText pwd1_ET;
    private EditText yzm_ET;
    private TextView xy_TV;
    /**
     * Acts as both the request-code button and the countdown label that the timer rewrites.
     */
    private TextView getYZM_TV;
    private Button register_BT;

    private LoadingDialog loading;

    /**
     * Runs 180000 ms (1000 * 60 * 3) and ticks every 1000 ms, so the label shows the remaining
     * whole seconds: 95000 ms left gives "95s". It starts only after a send-code reply with sc
     * "200", and it is cancelled on successful registration and in onDestroy.
     */
    CountDownTimer timer = new CountDownTimer(1000 * 60 * 3, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getYZM_TV.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label text and enables the link again, undoing what the success branch
            // of send_verify_code disabled, so another code can be requested.
            getYZM_TV.setText("获取验证码");
            getYZM_TV.setEnabled(true);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_perreg;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);

        phone_ET = getView(R.id.phone_ET);
        pwd_ET = getView(R.id.pwd_ET);
        pwd1_ET = getView(R.id.pwd1_ET);
        yzm_ET = getView(R.id.yzm_ET);

        xy_TV = getView(R.id.xy_TV);
        xy_TV.setOnClickListener(this);

        getYZM_TV = getView(R.id.getYZM_TV);
        getYZM_TV.setOnClickListener(this);

        register_BT = getView(R.id.register_BT);
        register_BT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getYZM_TV:
                if (check1()) {
                    // The flag and dialog are set before the asynchronous post, and both callbacks
                    // of send_verify_code reset them.
                    isloading = true;
                    loading.show();
                    send_verify_code();
                }
                break;
            case R.id.register_BT:
                // check repeats every check1 rule and also requires the code field, so
                // registration is never posted with an empty code.
                if (check()) {
                    isloading = true;
                    loading.show();
                    register();
                }
                break;
            case R.id.xy_TV:
                startActivity(new Intent(context, XYActivity.class));
                break;
        }
    }

    /**
     * Rules checked before a code can be requested. The phone must be 11 digits starting 13 to 19,
     * so 13812345678 passes and 12812345678 fails. The trimmed password must be 6 to
     * 18 characters inclusive, and the confirmation must equal it after trimming. Only the first
     * failing rule is shown as a toast.
     */
    private boolean check1() {
        boolean b = false;
        if (StringUtil.isEmpty(phone_ET)) {
            MsgUtil.showToast(context, "手机号码不能为空");
        } else if (!StringUtil.isEL(phone_ET, "^(13|15|18|14|17|16|19)[0-9]{9}$")) {
            MsgUtil.showToast(context, "手机号码格式不正确");
        } else if (StringUtil.isEmpty(pwd_ET)) {
            MsgUtil.showToast(context, "密码不能为空");
        } else if (pwd_ET.getText().toString().trim().length() < 6
                || pwd_ET.getText().toString().trim().length() > 18) {
            MsgUtil.showToast(context, "密码长度要大于6位小于18位");
        } else if (StringUtil.isEmpty(pwd1_ET)) {
            MsgUtil.showToast(context, "请确认密码");
        } else if (!pwd_ET.getText().toString().trim()
                .equals(pwd1_ET.getText().toString().trim())) {
            MsgUtil.showToast(context, "两次输入密码不一致");
        } else {
            b = true;
        }
        return b;
    }

    private void send_verify_code() {
        Map<String, String> param = new HashMap<>();
        param.put("type", "1"); //验证码类型：注册
        param.put("mobilephone", phone_ET.getText().toString().trim());
        OkHttpClientManager.ResultCallback<Res> resultCallback = new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res bean) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, bean.msg);
                // An sc of "4011" opens LoginActivity as well as showing the message; any other
                // error code only shows the toast.
                if (bean.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res bean) {
                isloading = false;
                loading.cancel();
                // Only sc "200" disables the link and starts the countdown; any other sc leaves
                // the link enabled and shows the server message.
                if (bean.sc.equals("200")) {
                    getYZM_TV.setEnabled(false);
                    timer.start();
                } else {
                    MsgUtil.showToast(context, bean.msg);
                }
            }
        };
        OkHttpClientManager.getInstance().postAsyn("/api/member/send_verify_code", resultCallback, tag, param);
    }

    /**
     * Applies the same ordered rules as check1 and stops at the first failure, then adds a final
     * rule that the code field must not be empty. For example, a valid phone and matching
     * passwords with a blank code field show only the code toast, and the method returns false.
     */
    private boolean check() {
        boolean b = false;
        if (StringUtil.isEmpty(phone_ET)) {
            MsgUtil.showToast(context, "手机号码不能为空");
        } else if (!StringUtil.isEL(phone_ET, "^(13|15|18|14|17|16|19)[0-9]{9}$")) {
            MsgUtil.showToast(context, "手机号码格式不正确");
        } else if (StringUtil.isEmpty(pwd_ET)) {
            MsgUtil.showToast(context, "密码不能为空");
        } else if (pwd_ET.getText().toString().trim().length() < 6
                || pwd_ET.getText().toString().trim().length() > 18) {
            MsgUtil.showToast(context, "密码长度要大于6位小于18位");
        } else if (StringUtil.isEmpty(pwd1_ET)) {
            MsgUtil.showToast(context, "请确认密码");
        } else if (!pwd_ET.getText().toString().trim()
                .equals(pwd1_ET.getText().toString().trim())) {
            MsgUtil.showToast(context, "两次输入密码不一致");
        } else if (StringUtil.isEmpty(yzm_ET)) {
            MsgUtil.showToast(context, "验证码不能为空");
        } else {
            b = true;
        }
        return b;
    }

    private void register() {
        Map<String, String> param = new HashMap<>();
        // Sends the same type value "1" as the send-code request, and sends the trimmed password
        // that check compared.
        param.put("type", "1");
        param.put("mobilephone", phone_ET.getText().toString().trim());
        param.put("password", pwd_ET.getText().toString().trim());
        param.put("verifyCode", yzm_ET.getText().toString().trim());
        OkHttpClientManager.ResultCallback<User> resultCallback = new OkHttpClientManager.ResultCallback<User>() {
            @Override
            public void onError(Res bean) {
                // This error callback receives a Res rather than a User, so only msg and sc are
                // read here.
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, bean.msg);
                if (bean.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(User bean) {
                isloading = false;
                loading.cancel();
                if (bean.sc.equals("200")) {
                    // Stops the countdown so its ticks no longer update the link label once
                    // registration has succeeded.
                    timer.cancel();
                    // Stores the returned user fields through ShareUtils before MainHomeActivity
                    // is started.
                    ShareUtils.setUser(context, bean.data.userId, bean.data.name, bean.data.token,
                            bean.data.headImg, bean.data.type, bean.data.typeName);
                    startActivity(new Intent(context, MainHomeActivity.class));
                    // The alias is registered only when ShareUtils.getAliase returns false for
                    // this userId; the userId itself becomes the alias, and ShareUtils supplies
                    // the sequence number.
                    if (!ShareUtils.getAliase(context, bean.data.userId)) {
                        //设置极光推送的Alias
                        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                        tagAliasBean.alias = bean.data.userId;
                        tagAliasBean.isAliasAction = true;
                        TagAliasOperatorHelper.getInstance().handleAction(context, ShareUtils.getSequence(context), tagAliasBean);
                    }
                } else {
                    MsgUtil.showToast(context, bean.msg);
                }
            }
        };
        OkHttpClientManager.getInstance().postAsyn("/api/member/register", resultCallback, tag, param);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer along with the fragment so onTick and onFinish stop running against
        // its views after destruction.
        timer.cancel();
    }
}
