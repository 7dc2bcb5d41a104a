/*
 * Settings screen that shows the installed version name, checks the server for a newer build,
 * opens the about screen, opens the dialer for the number shown on screen, and logs the user out.
 * An update check raises the loading dialog and isloading, then app_version posts to the server;
 * both callbacks clear the flag and the dialog before anything else. On success the local
 * versionCode is compared with the server's, and the download URL is opened when the server's is
 * higher. Logging out first asks the push helper to delete the alias registered for the stored
 * user id, then clears the stored session and opens the home screen.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetix.chain.jpush.TagAliasOperatorHelper;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.AppVersion;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView center_TV,phone_TV,version_TV;
    private RelativeLayout update_RL,kf_RL,gn_RL,about_RL;
    private Button loginOut_BT;
    private LoadingDialog loading;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        center_TV = (TextView)getView(R.id.center_TV);
        center_TV.setText("设置");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.onBackPressed();
            }
        });
        update_RL = (RelativeLayout) getView(R.id.update_RL);
        // One dialog instance is created here; the update click shows it and both request
        // callbacks cancel it.
        loading = new LoadingDialog(this,R.style.loading);
        loginOut_BT = (Button) getView(R.id.loginOut_BT);
        update_RL.setOnClickListener(this);
        loginOut_BT.setOnClickListener(this);

        kf_RL = (RelativeLayout) getView(R.id.kf_RL);
        kf_RL.setOnClickListener(this);
        gn_RL = (RelativeLayout) getView(R.id.gn_RL);
        gn_RL.setOnClickListener(this);

        phone_TV = (TextView)getView(R.id.phone_TV);
        version_TV = (TextView)getView(R.id.version_TV);
        version_TV.setText(getVersionName());

        about_RL = (RelativeLayout) getView(R.id.about_RL);
        about_RL.setOnClickListener(this);
    }
    /**
     * Reads this app's own package info; s stays null only when the package lookup throws, and a
     * null versionName becomes the text "null" through the string concatenation.
     */
    private String getVersionName() {//获取版本名
        String s = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            MsgUtil.showLog("=====packInfo.versionName======"+packInfo.versionName+"===packInfo.versionCode====="+packInfo.versionCode);
            s= packInfo.versionName+"";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_RL:{
                // Set before the request starts; onError and onResponse each reset it, so it stays
                // true only while the check is in flight.
                isloading = true;
                loading.show();
                app_version();
            }break;
            case  R.id.about_RL:{
                Intent intent = new Intent(this,AboutActivity.class);
                startActivity(intent);
            }break;
            case R.id.kf_RL:{
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+phone_TV.getText().toString().trim()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }break;
            case R.id.loginOut_BT:{
                // Alias removal runs only when a user id is stored and getAliase reports true for
                // that id; the alias removed is the user id itself, sent with the stored sequence
                // value.
                if(!ShareUtils.getUserId(this).equals("") && ShareUtils.getAliase(this,ShareUtils.getUserId(this))) {
                    TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                    tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
                    tagAliasBean.alias = ShareUtils.getUserId(this);
                    tagAliasBean.isAliasAction = true;
                    TagAliasOperatorHelper.getInstance().
                            handleAction(getApplicationContext(), ShareUtils.getSequence(this), tagAliasBean);
                }
                // The session is cleared after the alias request has been handed off, so the user
                // id read above is still available to it.
                ShareUtils.logout(this);
                startActivity(new Intent(this,MainHomeActivity.class));
            }break;
        }
    }
    //获取版本
    private void app_version() {
        // No parameter map is sent; the request carries only the path and the activity's tag.
        OkHttpClientManager.getInstance().postAsyn("/api/common/app_version", new OkHttpClientManager.ResultCallback<AppVersion>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(SettingActivity.this,res.msg);
                // A status code of "4011" also opens LoginActivity, after the error message is
                // shown.
                if(res.sc.equals("4011")){
                    startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(AppVersion response) {
                isloading = false;
                loading.cancel();
                // Only an sc of "200" counts as success; any other code shows the server's message
                // and nothing more.
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(SettingActivity.this,response.msg);
                }else{
                    //判断版本
                    float localVersion = Float.parseFloat(getVersionCode());
                    // Both codes are parsed as floats and compared; for example a local "12"
                    // against a server "13" gives 12.0 < 13.0 and opens the URL, while an equal or
                    // higher local code shows the up-to-date message.
                    float newVersion = Float.parseFloat(response.data.versionCode);
                    if(localVersion<newVersion){
                        // A plain VIEW intent on the server URL lets the system choose a handler,
                        // such as a browser, for the download.
                        Intent viewIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse(response.data.url));
                        startActivity(viewIntent);
                    }else{
                        MsgUtil.showToast(SettingActivity.this,"已是最新版本！");
                    }
                }
            }
        },tag);
    }
    /**
     * versionCode is an int, so the returned text is a whole number such as "12", which
     * Float.parseFloat in the update check accepts; s stays null only if the lookup throws.
     */
    private String getVersionCode() {//获取版本号
        String s = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            s= packInfo.versionCode+"";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

}
