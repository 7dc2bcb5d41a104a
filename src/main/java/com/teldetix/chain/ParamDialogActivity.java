/*
 * Displays key-value parameter entries handed over in the launch intent in a vertical
 * RecyclerView, and closes when the confirm view is tapped.
 */
package com.teldetix.chain;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.adapter.ParamAdapter;
import com.teldetix.chain.response.KVBean;

import java.util.List;

public class ParamDialogActivity extends BaseActivity{
    public RecyclerView param_RV;
    private TextView sure_TV;
    public ParamAdapter paramAdapter;
    private List<KVBean.Data> param_list;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_paramdialog;
    }

    @Override
    protected void initView() {
        // The caller must put a serializable List of KVBean.Data under "param_list". The cast is
        // unchecked, and if the intent carries no extras, getExtras returns null and this line
        // throws.
        param_list = (List<KVBean.Data>) getIntent().getExtras().getSerializable("param_list");
        param_RV = (RecyclerView) findViewById(R.id.param_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 设置RecyclerView 布局
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        param_RV.setLayoutManager(linearLayoutManager);
        paramAdapter = new ParamAdapter(this,param_list,R.layout.item_param);
        param_RV.setAdapter(paramAdapter);
        sure_TV = (TextView) getView(R.id.sure_TV);
        sure_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes the activity; no result is set for the caller.
                finish();
            }
        });
    }
}
