/*
 * Lets the user change their display name. The edit button checks that the field is not empty,
 * shows the loading dialog and posts the trimmed name with userId and token to
 * /api/member/modify_name. On status "200" the name is saved locally through ShareUtils.setName,
 * returned to the caller as the "name" extra with RESULT_OK, and the screen finishes. Other
 * statuses show the server message, and an error with "4011" opens the login screen.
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
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView center_TV;
    private LinearLayout back_LL;
    private EditText name_ET;
    private Button edit_BT;
    private LoadingDialog  loading;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_editname;
    }

    @Override
    protected void initView() {
        center_TV =(TextView) getView(R.id.center_TV);
        center_TV.setText("登陆");
        back_LL = (LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading =  new LoadingDialog(this,R.style.loading);
        name_ET = (EditText) getView(R.id.name_ET);
        edit_BT = (Button) getView(R.id.edit_BT);
        edit_BT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_BT:
                if(check()){
                    loading.show();
                    modify_name();
                }
                break;
        }
    }
    /**
     * Blocks the request when StringUtil.isEmpty reports the field empty and shows a toast. The
     * loading dialog is shown only after this passes.
     */
    private boolean check(){
        if(StringUtil.isEmpty(name_ET)){
            MsgUtil.showToast(EditNameActivity.this,"用户名不能为空");
            return false;
        }
        return true;
    }
    /**
     * The name is trimmed before sending. On success it is read and trimmed again from the field,
     * so the saved and returned value is whatever the field holds when the reply arrives.
     */
    private void modify_name(){
        Map<String,String> param = new HashMap<String, String>();
        param.put("name",name_ET.getText().toString().trim());
        param.put("userId",ShareUtils.getUserId(EditNameActivity.this));
        param.put("token",ShareUtils.getToken(EditNameActivity.this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/modify_name", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(EditNameActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(EditNameActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                // Any status other than "200" keeps the screen open with the server message, so
                // the user can correct the name and retry.
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(EditNameActivity.this,response.msg);
                }else {
                    ShareUtils.setName(EditNameActivity.this,name_ET.getText().toString().trim());
                    Intent intent = new Intent();
                    intent.putExtra("name",name_ET.getText().toString().trim());
                    // The result is set before finish so the calling screen receives the new name
                    // when it resumes.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        },tag,param);
    }

}
