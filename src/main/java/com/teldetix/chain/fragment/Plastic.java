/*
 * Shows a paged list of processing demands of type "3", filtered by an optional category, with
 * pull-to-refresh and load-more on scroll. Every load goes through list(), which posts the current
 * page and category and appends the returned items to the list shared with the adapter. A refresh
 * or a category change resets the page and clears the list before loading. Load-more advances the
 * page first, and every failure path steps it back. The first load comes from an automatic refresh
 * posted 100 ms after setup, and opening an item, choosing a category or publishing needs a stored
 * user id.
 */
package com.teldetix.chain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.DemandClassActivity;
import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.FBMakeXQActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.DemandsAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.DemandClass;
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
 * 塑胶的加工需求
 */
public class Plastic extends BaseFragment implements View.OnClickListener {
    private TextView demand_TV;
    private TextView fb_TV;
    private RecyclerView recyclerView_RV;

    private LoadingDialog loading;
    /**
     * Holds the page number and page size that list() sends with each request.
     */
    public PageBean bean;
    /**
     * Backing list owned here and handed to the adapter, so each addition or clear is followed by
     * notifyDataSetChanged.
     */
    private List<Demands.Content> list;
    private DemandsAdapter adapter;

    /**
     * Set from each successful reply's hasNext field; it starts true, so load-more is allowed
     * before any reply arrives.
     */
    private boolean hasNext = true;

    //下拉刷新
    private PtrFrameLayout mPtrFrame;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_xq;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);

        bean = new PageBean();
        list = new ArrayList<>();

        recyclerView_RV = getView(R.id.recyclerView_RV);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new DemandsAdapter(context, list, R.layout.item_jjgxuqiu);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // An empty stored user id sends the user to LoginActivity instead; otherwise the
                // tapped item's id is passed to the detail screen with isGone set to "1".
                if (ShareUtils.getUserId(context).equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(context, DetailMakeActivity.class);
                    intent.putExtra("id", list.get(position).id);
                    intent.putExtra("isGone", "1");
                    startActivity(intent);
                }
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // hasNext comes from the last successful reply; when it is false, only a toast is
                // shown and no request is made.
                if (hasNext) {
                    // The page is advanced before the request, and list() undoes this with
                    // setPrePage if the request fails or sc is not "200".
                    bean.setNextPage();
                    loading.show();
                    isloading = true;
                    list();
                } else {
                    MsgUtil.showToast(context, "已经是最后一页了");
                }
            }
        });

        demand_TV = getView(R.id.demand_TV);
        demand_TV.setOnClickListener(this);

        fb_TV = getView(R.id.fb_TV);
        fb_TV.setOnClickListener(this);

        mPtrFrame = getView(R.id.ptr);
        // 自定义的
        final MaterialHeader header = new MaterialHeader(context);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        mPtrFrame.setPinContent(true);
        // 设置是否禁止PtrFrameLayout水平移动
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // While another load is in flight, a refresh only shows a toast. Otherwise the
                // page is reset and the list emptied, so the reply replaces the shown items
                // instead of extending them.
                if (!isloading) {
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading = true;
                    list();
                } else {
                    MsgUtil.showToast(context, "正在加载,请稍后");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // 列表不能再向上滚动时，返回true
                return !canChildScrollUp(recyclerView_RV);
            }
        });
        // autoRefresh runs 100 ms after setup and drives the first load through onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

        // Default category named "全部" with no id, so list() leaves out classId until the user
        // picks a category.
        demandClassbean = new DemandClass().new Data();
        demandClassbean.name = "全部";
    }

    private void list() {
        Map<String, String> param = new HashMap<>();
        param.put("type", "3"); //需求类型 3=塑料
        //没有选择，查询全部
        if (demandClassbean != null && demandClassbean.id != null) {
            param.put("classId", demandClassbean.id); //需求的分类id
        }
        // The page number is sent as a string, and pageSize is passed as it is.
        param.put("page", bean.pageNum + "");
        param.put("size", bean.pageSize);
        OkHttpClientManager.ResultCallback<Demands> resultCallback = new OkHttpClientManager.ResultCallback<Demands>() {
            @Override
            public void onError(Res res) {
                // Steps back the page that onLoadMore advanced, so a retry asks for the same page;
                // the dialog and refresh header are cleared on every outcome.
                bean.setPrePage();
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(context, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Demands response) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                if (response.sc.equals("200")) {
                    // Any hasNext value other than "1" blocks further load-more requests.
                    if (response.data.hasNext.equals("1")) {
                        hasNext = true;
                    } else {
                        hasNext = false;
                    }
                    // Items are appended, so load-more adds to the current list; null or empty
                    // content leaves the list and adapter untouched.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A reply whose sc is not "200" is handled like an error: the page is stepped
                    // back and the server message is shown.
                    bean.setPrePage();
                    MsgUtil.showToast(context, response.msg);
                }
            }
        };
        OkHttpClientManager.getInstance().postAsyn("/api/demand/list", resultCallback, tag, param);
    }

    @Override
    public void onClick(View v) {
        // Both buttons require a stored user id; with an empty one, LoginActivity opens whichever
        // button was tapped.
        if (ShareUtils.getUserId(context).equals("")) {
            startActivity(new Intent(context, LoginActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.demand_TV:
                    Intent intent = new Intent(context, DemandClassActivity.class);
                    intent.putExtra("type", "3");
                    intent.putExtra("demandClassbean", demandClassbean);
                    // Request code 0 is the one onActivityResult handles, and the current category
                    // travels with the intent.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.fb_TV:
                    Intent intent1 = new Intent(context, FBMakeXQActivity.class);
                    intent1.putExtra("type", "3");
                    startActivity(intent1);
                    break;
            }
        }
    }

    /**
     * Selected category, set to the default in initView and replaced by each successful pick.
     */
    DemandClass.Data demandClassbean;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 is handled; any other result keeps the previous
        // category and list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    demandClassbean = (DemandClass.Data) data.getExtras().get("demandClassbean");
                    demand_TV.setText(demandClassbean.name);
                    // A new category restarts paging from the reset page with an empty list, and
                    // the dialog shows while list() loads.
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    loading.show();
                    isloading = true;
                    list();
                    break;
            }
        }
    }
}
