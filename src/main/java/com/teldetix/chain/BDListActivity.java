/*
 * Shows the signed-in user's bids from the bid_list endpoint in a paged RecyclerView, filtered by
 * a progress code that one of three tabs selects ("1", "3" or "6"). The first load comes from a
 * delayed auto-refresh, which runs onRefreshBegin and then list(). Later pages come from the
 * endless-scroll listener, and a tab click restarts from the first page. All three paths share the
 * page cursor bean, the backing list, hasNext and the inherited isloading flag. Every request is
 * sent with the activity's tag, so it can be cancelled on a tab switch or on back press.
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
import com.teldetix.chain.adapter.DemandsAdapter;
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

public class BDListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView center_TV;
    private TextView tip_TV;

    private RecyclerView recyclerView_RV;
    private DemandsAdapter adapter;
    private List<Demands.Content> list;

    /**
     * Page cursor. Its pageNum and pageSize become the page and size request parameters. It is
     * moved forward before a load-more request and moved back on any failure.
     */
    public PageBean bean;

    /**
     * Starts true so the first scroll-to-end may load. After that, only a successful response sets
     * it.
     */
    private boolean hasNext = true;

    private LoadingDialog loading;

    private TextView progress1_TV;
    private TextView progress2_TV;
    private TextView progress3_TV;
    /**
     * Progress code sent with every request. Each tab click sets it to "1", "3" or "6".
     */
    private String progress="1";

    private PtrFrameLayout mPtrFrame;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_xqlist;
    }

    @Override
    protected void initView() {
        center_TV=getView(R.id.center_TV);
        center_TV.setText("参与的竞标");
        back_LL=getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tip_TV =getView(R.id.tip_TV);
        tip_TV.setVisibility(View.GONE);

        loading=new LoadingDialog(this,R.style.loading);

        bean=new PageBean();
        list=new ArrayList<Demands.Content>();
        recyclerView_RV=getView(R.id.recyclerView_RV);
        final LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        // The adapter is built on this same list instance, so the code changes the list in place
        // and then calls notifyDataSetChanged. It never assigns a new list.
        adapter = new DemandsAdapter(BDListActivity.this, list, R.layout.item_jjgxuqiu);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent i = new Intent(BDListActivity.this, DetailMakeActivity.class);
                // position indexes straight into list, which is valid because the adapter shows
                // exactly these elements.
                i.putExtra("id", list.get(position).id);
                i.putExtra("isGone","0");
                startActivity(i);
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager1) {
            @Override
            public void onLoadMore() {
                // hasNext reflects the last successful response. When it is false, only a toast is
                // shown and no request is made.
                if (hasNext) {
                    bean.setNextPage();
                    loading.show();
                    isloading=true;
                    list();
                }else {
                    MsgUtil.showToast(BDListActivity.this,"已经是最后一页了");
                }
            }
        });

        progress1_TV=getView(R.id.progress1_TV);
        progress2_TV=getView(R.id.progress2_TV);
        progress3_TV=getView(R.id.progress3_TV);
        progress1_TV.setOnClickListener(this);
        progress2_TV.setOnClickListener(this);
        progress3_TV.setOnClickListener(this);

        // An intent value of "1", "3" or "6" highlights the matching tab. Any other non-null value
        // greys all three tabs but is still sent as progress. A missing extra falls back to "1"
        // without recolouring any tab.
        progress=getIntent().getStringExtra("progress");
        if(progress!=null){
            setProgressColor();
            if(progress.equals("1")){
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(progress.equals("3")){
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(progress.equals("6")){
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
            }
        }else {
            progress="1";
        }


        //下拉刷新
        mPtrFrame = getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // Keeps the list itself still while the header is pulled, and the next call stops
        // horizontal swipes from starting a refresh.
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh is refused while a request is in flight, which keeps two responses
                // from appending into the same list.
                if(!isloading){
                    // Resets to the first page and empties the list first, because responses only
                    // append rows.
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading=true;
                    list();
                }else {
                    MsgUtil.showToast(BDListActivity.this,"正在加载,请稍后");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // A pull can start a refresh only when the RecyclerView is already scrolled to its
                // top.
                return !canChildScrollUp(recyclerView_RV);
            }
        });
        // Queued on the view rather than called directly, so autoRefresh runs after 100 ms once
        // layout has started. This is what triggers the first load through onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Posts one page request built from the current bean page, page size, progress code and the
     * stored user id and token. Its callbacks clear the loading state and stop the pull-to-refresh
     * header.
     */
    private void list(){
        Map<String, String> param = new HashMap<>();
        param.put("page", bean.pageNum+"");
        param.put("size", bean.pageSize);
        param.put("progress",progress);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/demand/bid_list", new OkHttpClientManager.ResultCallback<Demands>() {

            @Override
            public void onError(Res res) {
                // Failure moves the page cursor back, so the next scroll asks for the same page
                // again.
                bean.setPrePage();
                isloading=false;
                loading.cancel();
                // Called on both the error and the response path, so the refresh header stops
                // spinning even when no refresh was in progress.
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(BDListActivity.this,res.msg);
                // Status code "4011" also opens the login screen, on top of the error toast.
                if(res.sc.equals("4011")){
                    startActivity(new Intent(BDListActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Demands response) {
                isloading=false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                // A response whose sc is not "200" is handled like an error: the page is rolled
                // back and the message is shown.
                if (!response.sc.equals("200")) {
                    bean.setPrePage();
                    MsgUtil.showToast(BDListActivity.this,response.msg);
                    return;
                }
                // Only the exact string "1" means more pages exist; any other value stops further
                // load-more requests.
                if(response.data.hasNext.equals("1")){
                    hasNext=true;
                }else {
                    hasNext=false;
                }
                // A null or empty page leaves the list and adapter untouched.
                if (response.data.content != null && response.data.content.size() > 0) {
                    list.addAll(response.data.content);
                    adapter.notifyDataSetChanged();
                }
            }
        }, tag, param);
    }
    /**
     * 颜色变化
     */
    public void setProgressColor(){
        // Greys out all three tabs so the caller can then highlight exactly one.
        progress1_TV.setTextColor(Color.parseColor("#898989"));
        progress2_TV.setTextColor(Color.parseColor("#898989"));
        progress3_TV.setTextColor(Color.parseColor("#898989"));
    }
    @Override
    public void onClick(View view) {
        // A request still pending for the old tab is dropped, so its rows never reach the new list.
        OkHttpClientManager.getInstance().cancel(tag);
        // Each tab repeats the same sequence: highlight it, set its code, reset the page, clear
        // the rows, show the dialog, mark loading and request. For example, tapping progress2_TV
        // sends progress "3" with the first page.
        switch (view.getId()){
            case R.id.progress1_TV:
                setProgressColor();
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
                progress="1";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading=true;
                list();
                break;
            case R.id.progress2_TV:
                setProgressColor();
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
                progress="3";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading=true;
                list();
                break;
            case R.id.progress3_TV:
                setProgressColor();
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
                progress="6";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading=true;
                list();
                break;
            default:
                break;
        }
    }
}
