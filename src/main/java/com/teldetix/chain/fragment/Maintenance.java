/*
 * Shows a paged, pull-to-refresh list of demand entries fetched from /api/demand/list with type
 * "2", optionally narrowed to one category. Every page request goes through list(), which is
 * reached from three places: the pull-to-refresh handler (also fired once automatically after
 * setup), the end-of-scroll listener, and the category picker's result. Each caller first resets
 * or advances the PageBean and sets isloading. The response callbacks clear isloading, close the
 * dialog and finish the refresh, then append rows to the shared list and update hasNext. Item taps
 * and both buttons open the login screen instead when no user id is stored.
 */
package com.teldetix.chain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.DemandClassActivity;
import com.teldetix.chain.DetailMaintenanceActivity;
import com.teldetix.chain.FBMaintenanceXQActivity;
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

public class Maintenance extends BaseFragment implements View.OnClickListener {
    private PtrFrameLayout mPtrFrame;
    private RecyclerView recyclerView_RV;
    /**
     * Rows shown by the adapter; after initView the list is only cleared or appended to, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private DemandsAdapter adapter;
    private List<Demands.Content> list;

    /**
     * Paging state sent as page and size: advanced by load-more, restored by refresh and by a
     * category change, and stepped back when a request fails.
     */
    public PageBean bean;
    private LoadingDialog loading;
    /**
     * Taken from the last successful response; it stays true until a response says otherwise, and
     * load-more only requests a page while it is true.
     */
    private boolean hasNext = true;//是否有下一页

    private TextView demand_TV, fb_TV;
    /**
     * Currently selected category; its id, when non-null, is sent as classId, and the object is
     * handed to and returned from the category picker.
     */
    DemandClass.Data demandClassbean;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_xq;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        bean = new PageBean();
        list = new ArrayList<Demands.Content>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        final LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter = new DemandsAdapter(context, list, R.layout.item_jjgxuqiu);
        recyclerView_RV.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view,int position) {
                // An empty stored user id sends the user to login instead of the detail screen;
                // otherwise the tapped row's id is passed, with position indexing straight into
                // list.
                if (ShareUtils.getUserId(context).equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent i = new Intent(context, DetailMaintenanceActivity.class);
                    i.putExtra("id", list.get(position).id);
                    startActivity(i);
                }
            }
        });

        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager1) {
            @Override
            public void onLoadMore() {
                // Once a response has reported no next page, reaching the end only shows a "last
                // page" toast and sends no request.
                if (hasNext) {
                    bean.setNextPage();
                    loading.show();
                    isloading = true;
                    list();
                } else {
                    MsgUtil.showToast(context, "已经是最后一页了");
                }
            }
        });

        demand_TV = (TextView) getView(R.id.demand_TV);
        demand_TV.setOnClickListener(this);
        fb_TV = (TextView) getView(R.id.fb_TV);
        fb_TV.setOnClickListener(this);

        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        MaterialHeader header = new MaterialHeader(context);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh starts again from the first page with an emptied list; if a request is
                // already in flight it only shows a "loading, please wait" toast, so two responses
                // cannot both append.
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
                // Pulling down is accepted only when canChildScrollUp returns false for the list.
                return !canChildScrollUp(recyclerView_RV);
            }
        });

        // Posted 100 ms later, so it runs after initView has returned and demandClassbean below is
        // already set; the automatic refresh performs the first load through onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

        // Starts with a category labelled "全部" (All) and a null id, so requests carry no classId
        // until the picker returns a choice.
        demandClassbean = new DemandClass().new Data();
        demandClassbean.name = "全部";
    }

    //列表
    private void list() {
        // Builds the form for one page: type fixed at "2", classId only when a category id is set,
        // page from pageNum and size from pageSize. The request is asynchronous, so callers set
        // isloading and show the dialog before calling.
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", "2");
        if (demandClassbean != null && demandClassbean.id != null) {
            param.put("classId", demandClassbean.id);
        }
        param.put("page", "" + bean.pageNum);
        param.put("size", bean.pageSize);
        OkHttpClientManager.getInstance().postAsyn("/api/demand/list", new OkHttpClientManager.ResultCallback<Demands>() {
            @Override
            public void onError(Res res) {
                // Steps the page back so that a failed load-more does not leave pageNum ahead of
                // the rows actually loaded; an sc of 4011 also opens the login screen.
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
                // Any sc other than "200" is handled like onError, except that it does not
                // redirect to login.
                if (!response.sc.equals("200")) {
                    bean.setPrePage();
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Only the exact string "1" means more pages; any other value stops load-more.
                    if (response.data.hasNext.equals("1")) {
                        //该项目还有数据
                        hasNext = true;
                    } else {
                        //该项目没有更多数据
                        hasNext = false;
                    }
                    // Rows are appended, so page 2 lands after page 1; a null or empty page leaves
                    // the list and adapter untouched.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View v) {
        // Both buttons require a stored user id; without one the login screen opens and neither
        // switch case runs.
        if (ShareUtils.getUserId(context).equals("")) {
            startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent i;
            switch (v.getId()) {
                case R.id.fb_TV:
                    startActivity(new Intent(context, FBMaintenanceXQActivity.class));
                    break;
                case R.id.demand_TV:
                    i = new Intent(context, DemandClassActivity.class);
                    i.putExtra("type", "2");
                    i.putExtra("demandClassbean", demandClassbean);
                    // Request code 0 ties this launch to the case in onActivityResult; the current
                    // category is passed along with the same type as list().
                    startActivityForResult(i, 0);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless the picker returned RESULT_OK, so backing out keeps the current category
        // and list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Replaces the selection with the returned category, shows its name on the
                    // button and reloads from the first page with an emptied list.
                    demandClassbean = (DemandClass.Data) data.getExtras().get("demandClassbean");
                    demand_TV.setText(demandClassbean.name);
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
