/*
 * Shows the current user's published demands as a paged list, filtered by one of three progress
 * tabs and fetched from the publish_list endpoint. initView wires up the list, the tabs and
 * pull-to-refresh, then auto-refreshes, so the first page loads through the same path as a manual
 * pull. Pull-to-refresh, tab clicks and scrolling to the end all lead into list(), which posts the
 * page number, page size, filter, user id and token. The callback appends the returned rows to the
 * shared list that the adapter renders. Every path sets the isloading flag and the PageBean page
 * counter before it calls list().
 */
package com.teldetix.chain;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.XQAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Demands;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.view.EndLessOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 需求列表
 */
public class XQListActivity extends BaseActivity implements View.OnClickListener {
    private TextView progress1_TV,progress2_TV, progress3_TV, center_TV;
    private PtrFrameLayout mPtrFrame;
    private RecyclerView recyclerView_RV;
    private LinearLayout back_LL;
    private XQAdapter adapter;
    /**
     * Set from each successful response's hasNext flag; while it is false, reaching the end shows
     * a last-page toast instead of requesting more. It starts true, so the first scroll to the end
     * may load.
     */
    private boolean hasNext = true;
    public LoadingDialog loading;
    /**
     * Page counter shared by every load path: restorePage before a fresh load, setNextPage before
     * loading more, and setPrePage when a load fails.
     */
    public PageBean bean;
    /**
     * Backing rows for the adapter; the same instance is handed to XQAdapter, so it is only
     * cleared or appended to in place, each change followed by notifyDataSetChanged.
     */
    private List<Demands.Content> list;
    /**
     * Filter code sent as the progress parameter; the three tabs map to "1", "3" and "6".
     */
    private String progress = "1";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_xqlist;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("发布的需求");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);
        bean = new PageBean();
        list = new ArrayList<>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter = new XQAdapter(this, list, R.layout.item_xq);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent i = new Intent(XQListActivity.this, DetailMakeActivity.class);
                i.putExtra("isGone", "0");
                // Reads the row from the activity's list at the clicked position, so the id passed
                // on is that of the row currently shown there.
                i.putExtra("id", list.get(position).id);
                startActivity(i);
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager1) {
            @Override
            public void onLoadMore() {
                // hasNext reflects only the last successful response, and before any response it
                // is still true.
                if (hasNext) {
                    bean.setNextPage();
                    loading.show();
                    // Marks a load as running, so a pull-to-refresh started meanwhile is refused
                    // with a toast.
                    isloading =true;
                    list();
                } else {
                    MsgUtil.showToast(XQListActivity.this, "已经是最后一页了");
                }
            }
        });
        progress1_TV = (TextView) getView(R.id.progress1_TV);
        progress2_TV = (TextView) getView(R.id.progress2_TV);
        progress3_TV = (TextView) getView(R.id.progress3_TV);
        progress1_TV.setOnClickListener(this);
        progress2_TV.setOnClickListener(this);
        progress3_TV.setOnClickListener(this);
        // An incoming progress extra chooses the filter and highlights its tab; any value other
        // than 1, 3 or 6 greys all three tabs but is still sent as the filter. Without the extra
        // the filter falls back to "1" and the tab colors stay as the layout sets them.
        progress = getIntent().getStringExtra("progress");
        if (progress != null) {
            setProgressColor();
            if (progress.equals("1")) {
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
            } else if (progress.equals("3")) {
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
            } else if (progress.equals("6")) {
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
            }
        } else {
            progress = "1";
        }

        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        // Keeps the list in place while the header is pulled, and ignores drags that are mostly
        // horizontal.
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refused while another load runs; otherwise it resets to the first page and
                // empties the list before loading, so new rows never land after rows from an
                // earlier fetch.
                if (!isloading) {
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading =true;
                    list();
                } else {
                    MsgUtil.showToast(XQListActivity.this, "正在加载,请稍后");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                System.out.println("MainActivity.checkCanDoRefresh");
                // Pulling is allowed only when the list cannot scroll further up, that is, when it
                // is at its top.
                return !canChildScrollUp(recyclerView_RV);
            }
        });
        // Fires the refresh handler after 100 ms, so the first page is loaded by onRefreshBegin
        // and not by a separate call.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }
    /**
     * Posts one page request; callers set the page counter and isloading first. Both callbacks
     * clear isloading, close the dialog and end the refresh animation, so any path can start the
     * next load afterwards.
     */
    private void list() {
        Map<String, String> param = new HashMap<>();
        param.put("page", "" + bean.pageNum);
        param.put("size", bean.pageSize);
        param.put("progress", progress);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/demand/publish_list", new OkHttpClientManager.ResultCallback<Demands>() {
            @Override
            public void onError(Res res) {
                // Calls setPrePage, the counterpart of the setNextPage made before loading more;
                // the "4011" code also opens the login screen after the message.
                bean.setPrePage();
                isloading =false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(XQListActivity.this, res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(XQListActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Demands response) {
                isloading =false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                if (response.sc.equals("200")) {
                    // Any hasNext value other than "1" ends paging.
                    if (response.data.hasNext.equals("1")) {
                        hasNext = true;
                    } else {
                        hasNext = false;
                    }
                    // An empty or missing page leaves the list and the adapter untouched.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-200 code takes the same page step back as an error and shows the
                    // server message.
                    bean.setPrePage();
                    MsgUtil.showToast(XQListActivity.this, response.msg);
                }
            }
        }, tag, param);
    }
    /**
     * Greys all three tabs; callers then color the chosen tab, so only one is highlighted.
     */
    public void setProgressColor() {
        progress1_TV.setTextColor(Color.parseColor("#898989"));
        progress2_TV.setTextColor(Color.parseColor("#898989"));
        progress3_TV.setTextColor(Color.parseColor("#898989"));
    }

    @Override
    public void onClick(View view) {
        // Each tab sets its filter code, resets to the first page, clears the list and reloads
        // with the dialog shown.
        // A request still pending for the old tab is dropped, so its rows never reach the new list.
        OkHttpClientManager.getInstance().cancel(tag);
        switch (view.getId()) {
            case R.id.progress1_TV:
                setProgressColor();
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
                progress = "1";
                // Same reset as a pull-to-refresh, but with the loading dialog shown instead of
                // the pull header.
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading =true;
                list();
                break;
            case R.id.progress2_TV:
                setProgressColor();
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
                progress = "3";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading =true;
                list();
                break;
            case R.id.progress3_TV:
                setProgressColor();
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
                progress = "6";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading =true;
                list();
                break;

        }
    }
}
