/*
 * Lets the user pick one of four fixed service types from a vertical list and returns the pick to
 * the calling screen. On entry, a ServiceType passed under the "serviceType" extra is handed to
 * the adapter by name so the matching row can be marked. Tapping a row marks it, puts that
 * ServiceType in a RESULT_OK result under the same "serviceType" key and closes the screen, so the
 * caller receives the choice in its result callback.
 */
package com.teldetix.chain;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ServiceTypeAdapter;
import com.teldetix.chain.response.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout back_LL;
    private TextView center_TV,tip_TV;
    private RecyclerView recyclerView_RV;
    private List<ServiceType> list;
    private ServiceTypeAdapter adapter;
    ServiceType serviceType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_seloption;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView)getView(R.id.center_TV);
        center_TV.setText("业务类型");
        tip_TV = (TextView)getView(R.id.tip_TV);
        tip_TV.setText("请选择业务类型");
        try{
            // With no extras at all, getExtras() returns null and the call throws; the catch
            // swallows that and leaves serviceType null, so no row is preselected.
            serviceType = (ServiceType) getIntent().getExtras().getSerializable("serviceType");
        }catch (Exception e){
        }
        list = new ArrayList<>();
        // Each entry pairs a display label with a code string from "1" to "4", and list order is
        // the order shown on screen.
        list.add(new ServiceType("五金","1"));
        list.add(new ServiceType("维修","2"));
        list.add(new ServiceType("塑胶","3"));
        list.add(new ServiceType("电子","4"));

        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new ServiceTypeAdapter(this, list, R.layout.item_demandclass);
        // The incoming name is set before the adapter is attached, so the first bind of the rows
        // already sees it.
        if (serviceType!=null){adapter.setName(serviceType.name);}
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The adapter was built over this same list, so the clicked position indexes it
                // directly.
                ServiceType data = list.get(position);
                adapter.setName(data.name);
                adapter.notifyDataSetChanged();
                Intent i = new Intent();
                i.putExtra("serviceType",data);
                setResult(Activity.RESULT_OK,i);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back row behaves like the system back key; leaving this way sets no result for
            // the caller.
            case R.id.back_LL:onBackPressed();break;
        }
    }
}
