/*
 * Lets the user pick a membership level from a list fetched from the server, then returns it to
 * the caller. initView reads any previously chosen Level.Data from the "level" extra and builds
 * the adapter over an empty shared list. It then shows the loading dialog and calls level(), whose
 * asynchronous callback fills that list and refreshes the adapter. Tapping a row returns that
 * row's Level.Data under the same "level" key with RESULT_OK and finishes, so the caller's
 * onActivityResult receives it.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.LevelAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Level;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择会员等级
 */
public class LevelActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private List<Level.Data> list;
    private LevelAdapter adapter;
    private LoadingDialog loading;
    private TextView center_TV;
    private TextView tip_TV;
    private RecyclerView recyclerView_RV;
    /**
     * This is the level the caller passed in. It is null when no extra was given or the extra
     * could not be read.
     */
    Level.Data level;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_seloption;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("会员级别");
        tip_TV = (TextView) getView(R.id.tip_TV);
        tip_TV.setText("请选择会员等级");
        loading = new LoadingDialog(this, R.style.loading);
        try {
            // getExtras() returns null when the intent carries no extras. The resulting exception
            // is swallowed, so level simply stays null instead of crashing the screen.
            level = (Level.Data) getIntent().getExtras().getSerializable("level");
        } catch (Exception e) {}
        list = new ArrayList<>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);

        adapter = new LevelAdapter(this, list, R.layout.item_level);
        if (level != null) {
            // The adapter receives the previous choice's name, so the list can reflect it as soon
            // as the rows arrive.
            adapter.setName(level.name);
        }
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The position indexes the same list instance the adapter displays. This holds
                // because onResponse appends to that list rather than replacing it.
                Level.Data data = list.get(position);
                adapter.setName(data.name);
                adapter.notifyDataSetChanged();
                Intent i = new Intent();
                i.putExtra("level", data);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        // The dialog is shown before the request starts, and both callbacks cancel it whether the
        // request succeeds or fails.
        loading.show();
        level();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
        }
    }

    private void level() {
        OkHttpClientManager.getInstance().postAsyn("/api/member/level/list", new OkHttpClientManager.ResultCallback<Level>() {
            @Override
            public void onError(Res res) {
                loading.cancel();
                isloading = false;
                MsgUtil.showToast(LevelActivity.this, res.msg);
                // Server code "4011" opens LoginActivity on top of this screen, after the error
                // message has been shown.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(LevelActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Level response) {
                loading.cancel();
                isloading = false;
                // Any sc other than "200" counts as failure, even when the callback is onResponse.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(LevelActivity.this, response.msg);
                } else {
                    // A null or empty data list leaves the list empty, and no message is shown.
                    if (response.data != null && response.data.size() > 0) {
                        list.addAll(response.data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, tag);

    }

}
