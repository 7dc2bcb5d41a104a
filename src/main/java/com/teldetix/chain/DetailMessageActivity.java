/*
 * Shows one message and lets the user follow a link that the message carries. initView reads the
 * message id from the launching Intent, shows the loading dialog and calls details. details posts
 * that id, with the stored user id and token, to /api/letter/details. The reply is AES-encrypted,
 * so it is decrypted and parsed before the title and content are filled and the message type
 * decides whether look_TV is shown. The type and attr fields written by that callback are what
 * onClick later reads, so a tap on look_TV only opens a web page or an order detail screen after a
 * successful load.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.util.AppConfig;
import com.teldetix.chain.util.Cryptos;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMessageActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back_LL;
    private TextView center_TV;
    private TextView title_TV,content_TV,look_TV;
    private LoadingDialog loading;
    private String id;
    /**
     * attr holds the JSON text of the message's extra payload and type holds its type code; attr
     * is set only when details succeeds for type "2" or "3".
     */
    private String attr,type;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailmessage;
    }

    @Override
    protected void initView() {
        center_TV = (TextView)getView(R.id.center_TV);
        center_TV.setText("消息详情");
        back_LL = (LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);
        title_TV = (TextView)getView(R.id.title_TV);
        content_TV  = (TextView)getView(R.id.content_TV);
        look_TV  = (TextView)getView(R.id.look_TV);
        look_TV.setOnClickListener(this);
        // Sent unchanged as the "id" request parameter; the caller must pass it under the key
        // "id".
        id = getIntent().getStringExtra("id");
        loading.show();
        details();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.look_TV:
                try {
                    // Because attr is set only for types "2" and "3", a tap before the response
                    // arrives, or on any other type, does nothing.
                    if(attr != null){
                        JSONObject jo = new JSONObject(attr);
                        // Type "2" carries a url in attr, which HtmlActivity opens; type "3"
                        // carries an id, which DetailMakeActivity opens with isGone set to "1".
                        if(type.equals("2")){
                            Intent intent = new Intent(this,HtmlActivity.class);
                            String url = jo.getString("url");
                            intent.putExtra("url",url);
                            startActivity(intent);
                        }else if(type.equals("3")){
                            String serviceType = jo.getString("serviceType");
                            // This local id comes from attr and hides the activity's id field, so
                            // the next screen gets the linked record's id rather than the message
                            // id.
                            String id = jo.getString("id");

                            Intent intent = new Intent(this,DetailMakeActivity.class);
                            intent.putExtra("id",id);
                            intent.putExtra("isGone","1");
                            startActivity(intent);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    private void details(){
        Map<String,String> param = new HashMap<String,String>();
        param.put("id",id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/letter/details", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailMessageActivity.this,res.msg);
                // When the server status is "4011", LoginActivity is opened after the toast.
                if(res.sc.equals("4011")){
                    startActivity(new Intent(DetailMessageActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(String response) {
                isloading = false;
                loading.cancel();
                try {
                    // The body is ciphertext and must be decrypted with AppConfig.AES_PASSWORD
                    // before JSON parsing; any decrypt or parse error goes to the empty catch
                    // below, and the views keep what they showed.
                    String s = Cryptos.aesDecrypt(response, AppConfig.AES_PASSWORD);
                    JSONObject jo = new JSONObject(s);
                    String sc = jo.getString("sc");
                    if(sc.equals("200")){
                        JSONObject data = jo.getJSONObject("data");
                        String title = data.getString("title");
                        title_TV.setText(title);
                        type = data.getString("type");
                        // Only types "2" and "3" read attr and show look_TV; "0", "1" and any
                        // other value hide it.
                        if(type.equals("0") || type.equals("1")){
                            look_TV.setVisibility(View.GONE);
                        }else if(type.equals("2")){
                            attr = data.getString("attr");
                            look_TV.setVisibility(View.VISIBLE);
                        }else if(type.equals("3")){
                            attr = data.getString("attr");
                            look_TV.setVisibility(View.VISIBLE);
                        }else{
                            look_TV.setVisibility(View.GONE);
                        }
                        String content = data.getString("content");
                        content_TV.setText(content);
                    }else{
                        // A non-200 reply opens the login screen for "4011"; any other code shows
                        // the server's msg in a toast.
                        if(sc.equals("4011")){
                            startActivity(new Intent(DetailMessageActivity.this,LoginActivity.class));
                        }else{
                            String msg = jo.getString("msg");
                            MsgUtil.showToast(DetailMessageActivity.this,msg);
                        }
                    }
                }catch (Exception e){}
            }
        }, tag, param);
    }
}
