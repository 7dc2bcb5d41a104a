/*
 * Shows the category groups from /api/second/class as five-column grids and returns the tapped
 * category to the caller. initView reads an optional previous choice, secondBean, from the Intent,
 * shows the loading dialog and starts shopClass(). On success, each group gets a heading and its
 * own CHAdapter grid, and the previous choice's id is passed to each adapter. Tapping an item
 * sends it back as the secondBean extra with RESULT_OK and closes the activity.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.CHAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.ShopClass;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;

import java.util.ArrayList;
import java.util.List;


public class SecondClassActivity extends BaseActivity implements View.OnClickListener{

    private LayoutInflater inflater;
    private LinearLayout ch_LL,back_LL;
    private RecyclerView ch_RV;

    private View area_item;
    private TextView areaName_TV;

    private TextView center_TV;
    private LoadingDialog loading;

    public String type;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_secondclass;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("分类");

        loading = new LoadingDialog(this, R.style.loading);


        inflater = LayoutInflater.from(this);

        ch_LL = (LinearLayout) getView(R.id.ch_LL);

        type = getIntent().getStringExtra("type");

        // getExtras() returns null when the Intent has no extras, and the cast can also fail.
        // Either exception is swallowed, leaving secondBean null, so no id is passed to the
        // adapters.
        try {
            secondBean = (ShopClass.Data) getIntent().getExtras().getSerializable("secondBean");
        }catch (Exception e){

        }
        loading.show();
        isloading = true;
        shopClass();
    }


    /**
     * The caller's current choice. It is used only to give each grid adapter its id.
     */
    ShopClass.Data secondBean;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
        }
    }

    private void shopClass() {
        OkHttpClientManager.getInstance().postAsyn("/api/second/class", new OkHttpClientManager.ResultCallback<ShopClass>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(SecondClassActivity.this, res.msg);
                // Status 4011 also opens LoginActivity after the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(SecondClassActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(ShopClass response) {
                // The loading state is cleared for both success and a non-200 status, before the
                // status is checked.
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(SecondClassActivity.this, response.msg);
                } else {
                    // Removes old groups so a repeated load does not stack them.
                    ch_LL.removeAllViewsInLayout();
                    List<ShopClass.Data> allData = response.allData;
                    for (int i = 0; i < allData.size(); i++) {
                        final ShopClass.Data bean = allData.get(i);

                        area_item = inflater.inflate(R.layout.item_areaspec, null);
                        ch_LL.addView(area_item);

                        areaName_TV = (TextView) area_item.findViewById(R.id.name_TV);
                        areaName_TV.setText(bean.name);

                        ch_RV = (RecyclerView) area_item.findViewById(R.id.recyclerView_RV);
                        ch_RV.setLayoutManager(new GridLayoutManager(SecondClassActivity.this, 5));
                        final List<ShopClass.Data> ch_list = new ArrayList<ShopClass.Data>();
                        // Unlike the product list's drawer, no entry for the group itself is
                        // added; only its child categories are offered.
                        ch_list.addAll(bean.list);
                        final CHAdapter chadapter = new CHAdapter(SecondClassActivity.this, ch_list, R.layout.item_spec);
                        if (secondBean != null) chadapter.setId(secondBean.id);
                        ch_RV.setAdapter(chadapter);

                        chadapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(RecyclerView parent, View view, int position) {
                                // Redraws the selection in this grid only, just before the
                                // activity finishes.
                                chadapter.setId(ch_list.get(position).id);
                                chadapter.notifyDataSetChanged();

                                Intent i = new Intent();
                                // The tapped item is sent as a Serializable extra under the same
                                // "secondBean" key that initView reads.
                                i.putExtra("secondBean", ch_list.get(position));
                                setResult(RESULT_OK,i);
                                finish();
                            }
                        });

                    }
                }
            }
        }, tag);
    }
}
