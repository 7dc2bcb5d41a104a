/*
 * Lists the user's saved delivery addresses and lets one be picked. initView builds the
 * RecyclerView with AddressAdapter over a shared list and starts list, which appends the server's
 * addresses and refreshes the adapter. Tapping a row returns its id, address, mobile and consigner
 * with RESULT_OK and closes the screen. The add button opens AddAddrActivity with request code 0;
 * a successful save there clears and reloads the list.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.AddressAdapter;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Address;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListActivity extends BaseActivity  implements View.OnClickListener{
    private TextView center_TV;
    private RecyclerView recyclerView_RV;
    private AddressAdapter adapter;
    /**
     * Backing list shared with the adapter; list and onActivityResult change it and each follows
     * with notifyDataSetChanged.
     */
    private List<Address.Data> list;
    private LoadingDialog loading;
    /**
     * Taken from the "id" extra; when present it is handed to the adapter.
     */
    public String id;
    private TextView addaddr_TV;
    private LinearLayout back_LL;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_addresslist;
    }

    @Override
    protected void initView() {
        back_LL=(LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV=(TextView)getView(R.id.center_TV);
        center_TV.setText("地址列表");
        addaddr_TV=(TextView)getView(R.id.addaddr_TV);
        addaddr_TV.setOnClickListener(this);
        loading=new LoadingDialog(this,R.style.loading);
        id=getIntent().getStringExtra("id");
        list=new ArrayList<>();
        recyclerView_RV=(RecyclerView)getView(R.id.recyclerView_RV);
        FullyLinearLayoutManager linearLayoutManager=new FullyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter=new AddressAdapter(this,list,R.layout.item_address);

        if(id!=null){
            adapter.setId(id);
        }

        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // position indexes the same list the adapter displays, so the row's Address.Data
                // is read directly from it.
                Address.Data data=list.get(position);
                Intent i=new Intent();
                i.putExtra("id",data.id);
                i.putExtra("address",data.address);
                i.putExtra("mobile",data.mobile);
                i.putExtra("consigner",data.consigner);
                setResult(RESULT_OK,i);
                finish();
            }
        });
        loading.show();
        isloading=true;
        list();
    }


    /**
     * Posts userId and token to the address list endpoint. On "200" it appends the returned
     * addresses; null or empty data leaves the list unchanged. Because it appends, a reload must
     * clear list first, as onActivityResult does.
     */
    private void list(){
        Map<String, String> param = new HashMap<>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/express/address/list", new OkHttpClientManager.ResultCallback<Address>() {
            @Override
            public void onError(Res res) {
                loading.cancel();
                isloading=false;
                MsgUtil.showToast(AddressListActivity.this,res.msg);
                // Result code "4011" also opens LoginActivity after the toast.
                if(res.sc.equals("4011")){
                    startActivity(new Intent(AddressListActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Address response) {
                loading.cancel();
                isloading=false;
                if(!response.sc.equals("200")){
                    MsgUtil.showToast(AddressListActivity.this,response.msg);
                }else{
                    if(response.data!=null && response.data.size()>0){
                        list.addAll(response.data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, tag, param);
    }



    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.back_LL:
               onBackPressed();
               break;
           case R.id.addaddr_TV:
               Intent i=new Intent(AddressListActivity.this,AddAddrActivity.class);
               startActivityForResult(i,0);
               break;
       }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 is the add-address screen; clearing before list() keeps the old rows
            // from appearing twice.
            if (requestCode == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading=true;
                list();
            }
        }
    }
}
