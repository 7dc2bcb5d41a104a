/*
 * Creates or edits a delivery address. When started with an "id" extra, initView loads that
 * address from the server through info and fills the form, including the three CityCode
 * selections; without it the form starts empty. Province, city and district are picked one level
 * at a time in AearListActivity, and onActivityResult stores each pick and clears the levels below
 * it. Saving runs check, derives area from the deepest real selection, posts the form with save,
 * and finishes with RESULT_OK on success so the caller can reload.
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
import com.teldetix.chain.response.AddressInfo;
import com.teldetix.chain.response.AllCity;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AddAddrActivity extends BaseActivity implements View.OnClickListener{
    private TextView center_TV;
    private LinearLayout back_LL;
    private LoadingDialog loading;
    /**
     * Id of the address being edited; null means a new address, and save then sends no id.
     */
    private String id;
    /**
     * Default flag sent to the server as "0" or "1"; the switch image is kept in step with it in
     * info and onClick.
     */
    private String isDefault="0";
    private TextView addaddr_TV;
    private RelativeLayout sel_Rl;
    private EditText consigner_ET;
    private EditText mobile_ET;
    private EditText address_ET;
    private ImageView switchView;
    private TextView p_TV;
    private TextView c_TV;
    private TextView d_TV;
    /**
     * Area code posted by save; set in onClick just before save, from the district or, for the
     * "全部" entry, from the city.
     */
    private String area;
    /**
     * Selected province, city and district. Null means that level is not chosen yet; onClick only
     * opens a lower level's picker once the levels above it are set.
     */
    public AllCity.CityCode pcode;
    public AllCity.CityCode ccode;
    public AllCity.CityCode dcode;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_addaddr;
    }

    @Override
    protected void initView() {
        center_TV=(TextView)getView(R.id.center_TV);
        center_TV.setText("新建地址");
        back_LL=(LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading=new LoadingDialog(this,R.style.loading);
        id=getIntent().getStringExtra("id");
        addaddr_TV=(TextView)getView(R.id.addaddr_TV);
        addaddr_TV.setOnClickListener(this);
        sel_Rl=(RelativeLayout)getView(R.id.sel_Rl);
        sel_Rl.setOnClickListener(this);
        consigner_ET=(EditText)getView(R.id.consigner_ET);

        mobile_ET=(EditText)getView(R.id.mobile_ET);

        address_ET=(EditText)getView(R.id.address_ET);
        switchView=(ImageView)getView(R.id.switchView);
        switchView.setOnClickListener(this);
        p_TV=(TextView)getView(R.id.p_TV);
        p_TV.setOnClickListener(this);
        c_TV=(TextView)getView(R.id.c_TV);
        c_TV.setOnClickListener(this);
        d_TV=(TextView)getView(R.id.d_TV);
        d_TV.setOnClickListener(this);
        // Editing an existing address: show the loading dialog and fetch its fields before the
        // user changes them.
        if(id!=null){
            loading.show();
            isloading=true;
            info();
        }
    }

    /**
     * Posts id, userId and token to the address info endpoint. On a "200" result it fills every
     * field and rebuilds the three CityCode objects from the returned names and codes, so check
     * and the later pickers behave as if the user had chosen them.
     */
    private void info(){
        Map<String, String> param = new HashMap<>();
        param.put("id",id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/express/address/info", new OkHttpClientManager.ResultCallback<AddressInfo>() {
            @Override
            public void onError(Res res) {
                isloading=false;
                loading.cancel();
                MsgUtil.showToast(AddAddrActivity.this,res.msg);
                // Result code "4011" sends the user to LoginActivity; the toast is shown either
                // way.
                if(res.sc.equals("4011")){
                    startActivity(new Intent(AddAddrActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(AddressInfo response) {
                isloading=false;
                loading.cancel();

                if(!response.sc.equals("200")){
                    MsgUtil.showToast(AddAddrActivity.this,response.msg);
                }else{
                    consigner_ET.setText(response.data.consigner);
                    mobile_ET.setText(response.data.mobile);

                    p_TV.setText(response.data.provname);
                    c_TV.setText(response.data.cityname);
                    d_TV.setText(response.data.adname);
                    // CityCode is an inner class, so each instance needs an enclosing AllCity
                    // object.
                    pcode=(new AllCity()).new CityCode();
                    pcode.name=response.data.provname;
                    pcode.adcode=response.data.provcode;
                    ccode=(new AllCity()).new CityCode();
                    ccode.name=response.data.cityname;
                    ccode.adcode=response.data.citycode;
                    dcode=(new AllCity()).new CityCode();
                    dcode.name=response.data.adname;
                    dcode.adcode=response.data.adcode;

                    address_ET.setText(response.data.address);
                    // Any value other than "0" is treated as default and stored as "1".
                    if(response.data.isDefault.equals("0")){
                        switchView.setImageResource(R.drawable.ios7_switch_off);
                        isDefault="0";
                    }else{
                        switchView.setImageResource(R.drawable.ios7_switch_on);
                        isDefault="1";
                    }
                }
            }
        }, tag, param);
    }


    /**
     * Posts the trimmed form values together with area and isDefault. id is added only when
     * editing, so without it the request describes a new address. Callers must set area and show
     * the loading dialog first, as onClick does.
     */
    private void save(){
        Map<String, String> param = new HashMap<>();
        if(id!=null){
            param.put("id",id);
        }
        param.put("consigner",consigner_ET.getText().toString().trim());
        param.put("mobile",mobile_ET.getText().toString().trim());
        param.put("address",address_ET.getText().toString().trim());
        param.put("area",area);
        param.put("isDefault",isDefault);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/express/address/save", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading=false;
                loading.cancel();
                MsgUtil.showToast(AddAddrActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(AddAddrActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading=false;
                loading.cancel();
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(AddAddrActivity.this,response.msg);
                }else{
                    // RESULT_OK tells the opening screen to refresh; AddressListActivity reloads
                    // its list for request code 0.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.p_TV:
                // Province picker (type "1", request 1); the current name is passed so the list
                // can mark it.
                Intent i=new Intent(this,AearListActivity.class);
                if (pcode != null) {
                    i.putExtra("name", pcode.name);
                }
                i.putExtra("type","1");
                startActivityForResult(i,1);
                break;
            case R.id.c_TV:
                // The city list is keyed by the province adcode, so it cannot open before a
                // province is chosen.
                if(pcode==null){
                    MsgUtil.showToast(this,"请先选择省份");
                    return;
                }
                Intent c=new Intent(this,AearListActivity.class);
                if(ccode!=null) {
                    c.putExtra("name", ccode.name);
                }
                c.putExtra("code",pcode.adcode);
                c.putExtra("type","2");
                startActivityForResult(c,2);
                break;
            case R.id.d_TV:
                if(pcode==null){
                    MsgUtil.showToast(this,"请先选择省份");
                    return;
                }
                if(ccode==null){
                    MsgUtil.showToast(this,"请先选择城市");
                    return;
                }
                // District picker (type "3", request 3) lists the districts of the chosen city,
                // found by its adcode.
                Intent d=new Intent(this,AearListActivity.class);
                if(dcode!=null) {
                    d.putExtra("name", dcode.name);
                }
                d.putExtra("code",ccode.adcode);
                d.putExtra("type","3");
                startActivityForResult(d,3);
                break;
            case R.id.switchView:
                if(isDefault.equals("0")){
                    switchView.setImageResource(R.drawable.ios7_switch_on);
                    isDefault="1";
                }else{
                    switchView.setImageResource(R.drawable.ios7_switch_off);
                    isDefault="0";
                }
                break;
            case R.id.addaddr_TV:
                if(check()){
                    // The district picker puts a "全部" entry with an empty adcode first; choosing
                    // it posts the city's adcode instead. Example: province, city, then "全部" gives
                    // area = ccode.adcode rather than "".
                    if(dcode.name.equals("全部")){
                        area=ccode.adcode;
                    }else {
                        area = dcode.adcode;
                    }
                    loading.show();
                    isloading=true;
                    save();
                }
                break;
        }
    }

    /**
     * Validates fields in screen order and toasts only the first problem found, returning true
     * only when all six are filled. Whether a text field counts as empty is decided by
     * StringUtil.isEmpty.
     */
    public boolean check(){
        boolean result=false;
        if(StringUtil.isEmpty(consigner_ET)){
            MsgUtil.showToast(this,"收货人不能为空");
        }else if(StringUtil.isEmpty(mobile_ET)){
            MsgUtil.showToast(this,"联系方式不能为空");
        }else if(pcode==null){
            MsgUtil.showToast(this,"请选择省份");
        }else if(ccode==null){
            MsgUtil.showToast(this,"请选择城市");
        }else if(dcode==null){
            MsgUtil.showToast(this,"请选择区域");
        }else if(StringUtil.isEmpty(address_ET)){
            MsgUtil.showToast(this,"详细地址不能为空");
        }else{
            result=true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1, 2 and 3 match the picker types; the picked CityCode arrives in the
        // "data" extra.
        if (resultCode == RESULT_OK) {
            if(requestCode==1){
                pcode = (AllCity.CityCode) data.getExtras().get("data");
                p_TV.setText(pcode.name);
                // A new province makes the previous city and district meaningless, so both are
                // cleared and their hint texts restored; check then blocks saving until they are
                // picked again.
                ccode=null;
                c_TV.setText("选择城市");
                dcode=null;
                d_TV.setText("选择区域");
            }else if(requestCode==2){
                ccode=(AllCity.CityCode) data.getExtras().get("data");
                c_TV.setText(ccode.name);
                // A new city likewise clears only the district.
                dcode=null;
                d_TV.setText("选择区域");
            }else if(requestCode==3){
                dcode=(AllCity.CityCode) data.getExtras().get("data");
                d_TV.setText(dcode.name);
            }
        }
    }
}
