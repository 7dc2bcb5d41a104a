/*
 * Shows a paged, pull-to-refresh list of demand entries fetched from /api/demand/list with type
 * "4", optionally filtered by a chosen class. Three paths start a load: scrolling to the end,
 * pulling down, and returning from the class picker. Each path adjusts the page counter in bean
 * and calls list(). The asynchronous callbacks then clear the loading flag, dialog and refresh
 * header, update hasNext and append the new entries. Item taps open the login screen when no user
 * id is stored and the detail screen otherwise.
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

public class Electronics extends BaseFragment implements View.OnClickListener{

    /**
     * Current class filter. It starts as an entry with only a name and no id, so list() sends no
     * classId until a class is picked in DemandClassActivity.
     */
    DemandClass.Data demandClassbean;
    private RecyclerView recyclerView_RV;
    /**
     * The adapter is built over this list, and every change to it below is followed by
     * notifyDataSetChanged.
     */
    private List<Demands.Content> list;
    private DemandsAdapter adapter;
    /**
     * Set from the server's hasNext flag after each successful page; while false, reaching the end
     * of the list only shows a toast.
     */
    private boolean hasNext = true;
    public PageBean bean;
    private TextView demand_TV;
    private TextView fb_TV;
    private LoadingDialog loading;

    private PtrFrameLayout mPtrFrame;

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

        //设置layout管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置为线性（列表效果）

        recyclerView_RV.setLayoutManager(linearLayoutManager);

        //设置adapter
        adapter = new DemandsAdapter(context,list,R.layout.item_jjgxuqiu);
        recyclerView_RV.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {

                // An empty stored user id is treated as logged out.
                if (ShareUtils.getUserId(context).equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent i = new Intent(context, DetailMakeActivity.class);
                    // position indexes list directly, so list must stay in step with what the
                    // adapter shows.
                    i.putExtra("id", list.get(position).id);
                    i.putExtra("isGone", "1");
                    startActivity(i);
                }
            }
        });
        //添加滚动监听
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                        // The page is advanced before the request; onError or a non-200 response
                        // calls setPrePage to step it back.
                        if (hasNext) {
                            //来加载另一页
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

        // 下拉刷新
        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);

        final MaterialHeader header = new MaterialHeader(context);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        // The list stays in place while the header is pulled down.
        mPtrFrame.setPinContent(true);

        mPtrFrame.disableWhenHorizontalMove(true);

        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // A refresh is refused while a request is in flight, so two responses never append
                // into the same list.
                if(!isloading) {
                    // The page counter is reset and the list emptied before the request, so the
                    // first page replaces the old content instead of being appended to it.
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();

                    isloading=true;
                    list();
                } else {
                    MsgUtil.showToast(context,"正在加载,请稍后");
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // Pull-to-refresh can start only when the list is already scrolled to the top.
                return !canChildScrollUp(recyclerView_RV);
            }
        });

        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load goes through onRefreshBegin, the same path as a manual pull.
                mPtrFrame.autoRefresh();
            }
        }, 100);

        // Data is a non-static inner class of DemandClass, so it needs an outer instance to be
        // created.
        demandClassbean = new DemandClass().new Data();
        demandClassbean.name = "全部";
    }

    /**
     * Builds the request from the current filter and page counter; it must be called after
     * isloading is set, since only the callbacks clear it.
     */
    private void list(){
        Map<String, String> param = new HashMap<>();
        param.put("type", "4");

        if (demandClassbean != null && demandClassbean.id!=null) {
            param.put("classId", demandClassbean.id);
        }
        // The page number is sent as a decimal string.
        param.put("page", bean.pageNum + "");
        param.put("size", bean.pageSize);

        OkHttpClientManager.getInstance().postAsyn("/api/demand/list"
                , new OkHttpClientManager.ResultCallback<Demands>() {

                    @Override
                    public void onError(Res res) {
                        // On failure the page counter is stepped back and every loading indicator
                        // is cleared; result code "4011" also opens the login screen.
                        bean.setPrePage();
                        isloading=false;
                        loading.cancel();
                        mPtrFrame.refreshComplete();

                        MsgUtil.showToast(context, res.msg);

                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }

                    }

                    @Override
                    public void onResponse(Demands response) {
                        isloading=false;
                        loading.cancel();
                        mPtrFrame.refreshComplete();
                        // Any sc other than "200" counts as a failure and leaves list untouched.
                        if (!response.sc.equals("200")) {
                            bean.setPrePage();
                            MsgUtil.showToast(context, response.msg);
                            return;
                        }

                        // Only the string "1" means more pages; any other value stops load-more.
                        if (response.data.hasNext.equals("1")) {
                            hasNext = true;
                        }else{
                            hasNext = false;
                        }

                        // A null or empty page leaves list unchanged, but hasNext has already been
                        // updated.
                        if(response.data.content!=null && response.data.content.size()>0){
                            list.addAll(response.data.content);
                            adapter.notifyDataSetChanged();
                        }

                    }

                }, tag, param);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_TV:
                Intent f = new Intent(context, FBMakeXQActivity.class);
                f.putExtra("type", "4");
                startActivity(f);
                break;
            case R.id.demand_TV:
                Intent i = new Intent(context, DemandClassActivity.class);
                i.putExtra("type", "4");
                i.putExtra("demandClassbean", demandClassbean);
                // Request code 0 is the one matched in onActivityResult.
                startActivityForResult(i, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the filter and the list as they were.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 0:
                    // Replaces the filter with the chosen class and reloads from the first page,
                    // like a refresh, but with the loading dialog shown.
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
