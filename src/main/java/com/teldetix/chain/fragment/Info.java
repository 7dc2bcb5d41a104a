/*
 * Shows a paged information list, reloaded by pull-to-refresh and loaded further as the user
 * scrolls toward the end. A refresh resets the page bean and empties the list, and a scroll load
 * calls setNextPage before requesting. Each reply is appended to the list shared with the adapter,
 * and hasNext from the reply decides whether later scroll loads go ahead. Tapping an item requests
 * its details as a raw string and passes that string to HtmlActivity.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldetix.chain.HtmlActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.InfoAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.InfoBean;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.view.EndLessOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Info extends BaseFragment {
    private LoadingDialog loading;
    /**
     * Its pageNum and pageSize become the "page" and "size" parameters of every list request.
     */
    public PageBean bean;

    private RecyclerView recyclerView_RV;
    private InfoAdapter adapter;
    private List<InfoBean.Content> list;
    /**
     * Starts true so the first scroll-triggered load is allowed; after that, each successful reply
     * sets it.
     */
    private boolean hasNext = true;
    private PtrFrameLayout mPtrFrame;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        bean = new PageBean();
        list = new ArrayList<>();
        recyclerView_RV = getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);

        adapter = new InfoAdapter(context, list, R.layout.item_info, R.layout.item_info1);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The dialog is cancelled in both details callbacks.
                loading.show();
                details(list.get(position).id);
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager1) {
            @Override
            public void onLoadMore() {
                // setNextPage runs before list(), so the request reads pageNum as it stands after
                // that call.
                if (hasNext) {
                    loading.show();
                    isloading = true;
                    bean.setNextPage();
                    list();
                } else {
                    // When the last reply had no next page, only a toast is shown and no request
                    // is sent.
                    MsgUtil.showToast(context, "已经是最后一页了");
                }
            }
        });
        mPtrFrame = getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(context);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // While a load is pending, a pull only shows a toast. Otherwise the page is reset
                // and the rows are cleared, so the reply replaces the list instead of adding to
                // it.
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
                // A refresh may start only when the list is already at its top.
                return !canChildScrollUp(recyclerView_RV);
            }
        });

        // The first page loads through onRefreshBegin, so it gets the same page reset and
        // isloading guard as a manual pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }


    private void list() {
        Map<String, String> param = new HashMap<>();
        // pageNum is turned into text here, while pageSize goes in as it is, since the map holds
        // only Strings.
        param.put("page", bean.pageNum + "");
        param.put("size", bean.pageSize);
        OkHttpClientManager.getInstance().postAsyn("/api/information/list", new OkHttpClientManager.ResultCallback<InfoBean>() {
            @Override
            public void onError(final Res res) {
                // Both failure paths call setPrePage, pairing with the setNextPage call made
                // before a scroll load.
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
            public void onResponse(InfoBean response) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                if (!response.sc.equals("200")) {
                    bean.setPrePage();
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Only the exact string "1" allows more pages; any other value stops further
                    // scroll loads.
                    if (response.data.hasNext.equals("1")) {
                        hasNext = true;
                    } else {
                        hasNext = false;
                    }
                    // New items go after the existing ones, so the rows build up page by page
                    // until the next refresh clears them.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }, tag, param);
    }

    private void details(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        // The reply is taken as a plain String and is not checked for a status code before use.
        OkHttpClientManager.getInstance().postAsyn("/api/information/details", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(String response) {
                isloading = false;
                loading.cancel();
                Intent i = new Intent(context, HtmlActivity.class);
                // The whole response string is handed to HtmlActivity under the "body" extra.
                i.putExtra("body", response);
                startActivity(i);
            }
        }, tag, param);
    }
}
