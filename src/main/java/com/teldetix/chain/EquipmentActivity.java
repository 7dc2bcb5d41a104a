/*
 * Lets the user pick several main-business entries from a server list and returns the picks to the
 * caller. initView reads a "type" filter and any earlier selection passed as the Serializable
 * "ids" extra, then loads the list with equipment_list. The loaded entries whose id matches an
 * earlier pick start with their sel flag set. Taps flip sel on the entry in list. Confirm collects
 * every entry with sel set, in list order, and returns them as "ids" with RESULT_OK.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.EquipmentAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.DemandClass;
import com.teldetix.chain.response.Equipment;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择主营业务
 */
public class EquipmentActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView_RV;
    private EquipmentAdapter adapter;
    private List<Equipment.Data> list;
    private TextView sure_TV;
    private String type;
    private LoadingDialog loading;
    private LinearLayout back_LL;
    private TextView center_TV;
    DemandClass.Data demandClassbean;
    /**
     * Holds the earlier selection on entry and is replaced by the new selection on confirm.
     */
    private List<Equipment.Data> ids;//已选择的设备

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_selequipment;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("主营业务");
        loading = new LoadingDialog(this, R.style.loading);
        sure_TV = (TextView) getView(R.id.sure_TV);
        sure_TV.setOnClickListener(this);

        type = getIntent().getStringExtra("type");

        // If there are no extras or the value is not a List, the exception is swallowed and ids
        // stays null, so nothing is pre-selected.
        try {
            ids = (List<Equipment.Data>) getIntent().getExtras().getSerializable("ids");
        } catch (Exception e) {
        }

        // The adapter keeps this same list instance; it is later filled with addAll rather than
        // reassigned, which keeps the adapter in sync.
        list=new ArrayList<>();

        recyclerView_RV=(RecyclerView)getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager1=new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter=new EquipmentAdapter(this,list,R.layout.item_demandclass);
        recyclerView_RV.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Equipment.Data data = list.get(position);
                      // Flips the selection of the tapped entry; notifyDataSetChanged then redraws
                      // every row.
                      if(!data.sel){
                          data.sel=true;
                      }else{
                          data.sel=false;
                      }
                adapter.notifyDataSetChanged();
            }
        });

        loading.show();
        equipment_list();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
            case R.id.sure_TV:
                // The selection is rebuilt only from the sel flags. If confirm is tapped before
                // the list has loaded, an empty list is returned.
                ids = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Equipment.Data data = list.get(i);
                    if(data.sel){
                        ids.add(data);
                    }
                }
                Intent i = new Intent();
                // The cast compiles because the ArrayList created above is Serializable.
                i.putExtra("ids", (Serializable) ids);
                setResult(RESULT_OK,i);
                finish();
                break;
        }
    }


    /**
     * Sends only the type filter, with no userId or token.
     */
    private void equipment_list() {
        Map<String, String> param = new HashMap<>();
        param.put("type", type);
        OkHttpClientManager.getInstance().postAsyn("/api/demand/equipment_list", new OkHttpClientManager.ResultCallback<Equipment>() {
            @Override
            public void onError(Res res) {
                loading.cancel();
                isloading = false;
                MsgUtil.showToast(EquipmentActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(EquipmentActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Equipment response) {
                loading.cancel();
                isloading = false;
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(EquipmentActivity.this, response.msg);
                    return;
                }

               List<Equipment.Data> items=response.data;

                // Marks each loaded entry whose id equals the id of any earlier pick; the ids null
                // check sits in the inner loop condition. For example, loaded ids A, B and C with
                // earlier picks [C] leave only C selected. The break stops at the first match.
                for(int j=0;j<items.size();j++){
                    Equipment.Data item=items.get(j);
                    for(int k=0;ids!=null&&k<ids.size();k++){
                        Equipment.Data chosen= ids.get(k);
                        if(item.id.equals(chosen.id)){
                            item.sel=true;
                            break;
                        }
                    }
                }

            // Appends to the list; equipment_list is called once per screen, from initView, so
            // entries are not duplicated.
            list.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }, tag, param);
    }



}
