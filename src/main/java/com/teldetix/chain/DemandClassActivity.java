/*
 * Lets the user pick a demand category. It loads the categories for the intent's type from the
 * class endpoint and lists them, marking the previously chosen one by name. A tap returns the
 * chosen item to the caller as the result and closes the screen.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.DemandClassAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.DemandClass;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemandClassActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView center_TV;

    private RecyclerView recyclerView_RV;
    private DemandClassAdapter adapter;
    private List<DemandClass.Data> list;

    private LoadingDialog loading;

    /**
     * Read from the intent and sent unchanged as the only request parameter. It is null when the
     * caller passes none.
     */
    public String type; //需求类型
    /**
     * Category the caller passed in, used only to mark it in the list.
     */
    DemandClass.Data demandClassbean;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_seloption;
    }

    @Override
    protected void initView() {
        back_LL = getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = getView(R.id.center_TV);
        center_TV.setText("需求分类");

        loading = new LoadingDialog(this, R.style.loading);
        type = getIntent().getStringExtra("type");
        // With no extras, getExtras() returns null. The resulting exception is swallowed, and the
        // field stays null.
        try {
            demandClassbean= (DemandClass.Data)getIntent().getExtras().getSerializable("demandClassbean");
        }catch (Exception e){

        }
        list = new ArrayList<DemandClass.Data>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        FullyLinearLayoutManager linearLayoutManager1 = new FullyLinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter = new DemandClassAdapter(this, list, R.layout.item_demandclass);
        // The adapter marks a row whose name matches this one. With no earlier choice, no row is
        // marked.
        if(demandClassbean!=null){
            adapter.setName(demandClassbean.name);
        }
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // This local shadows the field; the tapped item, not the one passed in, is what
                // gets returned.
                DemandClass.Data demandClassbean = list.get(position);
                adapter.setName(demandClassbean.name);
                adapter.notifyDataSetChanged();
                Intent i=new Intent();
                // Sent with the Serializable overload, matching the getSerializable cast used when
                // this screen reads the same key.
                i.putExtra("demandClassbean",demandClassbean);
                // The caller receives RESULT_OK with the chosen item under "demandClassbean".
                setResult(RESULT_OK,i);
                finish();
            }
        });

        // The flag is set before the request so a back press while loading cancels it through the
        // tag.
        loading.show();
        isloading = true;
        demandClass();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the category list once per screen. The request carries only type, with no user id or
     * token.
     */
    private void demandClass() {
        Map<String, String> param = new HashMap<>();
        param.put("type", type);

        OkHttpClientManager.getInstance().postAsyn("/api/demand/class", new OkHttpClientManager.ResultCallback<DemandClass>() {
            @Override
            public void onError(Res res) {
                loading.cancel();
                isloading = false;
                MsgUtil.showToast(DemandClassActivity.this, res.msg);
                // Status code "4011" also opens the login screen after the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(DemandClassActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(DemandClass response) {
                loading.cancel();
                isloading = false;
                // A response whose sc is not "200" shows the server message and leaves the list
                // empty.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(DemandClassActivity.this, response.msg);
                    return;
                }
                // Null or empty data leaves the list blank without any message.
                if (response.data != null && response.data.size() > 0) {
                    list.addAll(response.data);
                    adapter.notifyDataSetChanged();
                }
            }
        }, tag, param);
    }
}
