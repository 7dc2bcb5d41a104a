/*
 * Shows the user's messages as a paged list filtered by a status of "" or "0", with the first
 * filter taken from the "progress" intent extra. Every load goes through list(), which posts page,
 * size, status, user id and token to /api/letter/list and appends the returned content to list.
 * PageBean tracks the page: refreshes and filter changes restore it and clear the list, scrolling
 * to the end advances it, and a failed request steps it back. isloading and hasNext are shared by
 * the refresh, scroll and response paths, and the first load comes from an autoRefresh posted 100
 * ms after initView.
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
import com.teldetix.chain.adapter.MessageAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Message;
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
 * 消息列表
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener{

    //标题
    private TextView center_TV;
    private LinearLayout back_LL;

    private TextView progress1_TV;
    private TextView progress2_TV;

    private RecyclerView recyclerView_RV;
    private MessageAdapter adapter;
    private List<Message.Content> list;
    /**
     * Page state shared by every load path; its pageNum and pageSize go into each request.
     */
    public PageBean bean;
    private LoadingDialog loading;
    private PtrFrameLayout mPtrFrame;
    /**
     * Set from the last successful response's hasNext value; onLoadMore requests another page only
     * while it is true.
     */
    private boolean hasNext=true;

    /**
     * Sent as the status parameter; only "" and "0" are ever assigned here.
     */
    private String status="";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msglist;
    }

    @Override
    protected void initView() {
        center_TV=(TextView)getView(R.id.center_TV);
        center_TV.setText("消息列表");
        back_LL=(LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loading = new LoadingDialog(this, R.style.loading);

        bean= new PageBean();
        list=new ArrayList<>();

        //得到控件
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new MessageAdapter(this, list, R.layout.item_message);
        recyclerView_RV.setAdapter(adapter);

        // Opening a message marks it status "1" in the local list only, and clears the stored read
        // flag that MainHomeActivity uses to show start_V.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                list.get(position).status="1";
                adapter.notifyDataSetChanged();
                ShareUtils.setRead(MessageActivity.this,false);
                Intent i=new Intent(MessageActivity.this,DetailMessageActivity.class);
                i.putExtra("id",list.get(position).id);
                startActivity(i);
            }
        });

        //滑到底部加载下一页
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                if(hasNext){
                    bean.setNextPage();
                    loading.show();
                    isloading=true;
                    list();
                }else{
                    MsgUtil.showToast(MessageActivity.this,"已经是最后一页了");
                }
            }
        });

        progress1_TV=(TextView)getView(R.id.progress1_TV);
        progress2_TV=(TextView)getView(R.id.progress2_TV);

        progress1_TV.setOnClickListener(this);
        progress2_TV.setOnClickListener(this);

        // A null extra falls back to "" and leaves both filter labels in their layout colors; ""
        // or "0" greys both labels and highlights the matching one.
        status=getIntent().getStringExtra("progress");

        if (status!=null){
            setProgressColor();
            if (status.equals("")){
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(status.equals("0")){
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
            }
        }else{
            status="";
        }

        //刷新控件
        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        // A refresh restarts from the first page with an empty list; while isloading is set by any
        // load, it only shows a toast.
        mPtrFrame.setPtrHandler(
                new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        if (!isloading) {
                            bean.restorePage();
                            list.clear();
                            adapter.notifyDataSetChanged();
                            isloading=true;
                            list();
                        }else{
                            MsgUtil.showToast(MessageActivity.this,"正在加载,请稍后");
                        }
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        System.out.println("MainActivity.checkCanDoRefresh");
                        return !canChildScrollUp(recyclerView_RV);
                    }
                });

        // autoRefresh triggers onRefreshBegin, which performs the first load 100 ms after
        // initView.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Every response path clears isloading, hides the dialog and ends the refresh animation, so
     * callers only set isloading and call this. Results are appended to list, never swapped in, so
     * callers that want a fresh list clear it first.
     */
    private void list(){
        Map<String, String> param = new HashMap<>();
        param.put("page", bean.pageNum+"");
        param.put("size", bean.pageSize);
        param.put("status", status);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/letter/list", new OkHttpClientManager.ResultCallback<Message>() {
            @Override
            public void onError(Res res) {
                // Undoes the setNextPage made in onLoadMore, so a retry asks for the same page.
                bean.setPrePage();
                isloading=false;
                loading.cancel();
                mPtrFrame.refreshComplete();

                MsgUtil.showToast(MessageActivity.this,res.msg);
                // A server code of "4011" also opens LoginActivity after the toast.
                if (res.sc.equals("4011")){
                    startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Message response) {
                isloading=false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                // A response whose sc isn't "200" is handled like a failure: the page is stepped
                // back and the server message shown.
                if(!response.sc.equals("200")){
                    bean.setPrePage();
                    MsgUtil.showToast(MessageActivity.this,response.msg);
                }else{
                    // Only "1" keeps paging enabled; any other value stops further onLoadMore
                    // requests.
                    if (response.data.hasNext.equals("1")){
                        hasNext = true;
                    }else{
                        hasNext = false;
                    }
                    // A null or empty page adds nothing and leaves the list unchanged.
                    if (response.data.content!=null&&response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, tag, param);
    }

    /**
     * Resets both filter labels to the inactive color before one is highlighted.
     */
    public void setProgressColor() {
        progress1_TV.setTextColor(Color.parseColor("#898989"));
        progress2_TV.setTextColor(Color.parseColor("#898989"));
    }

    /**
     * Each filter tab reloads from the first page with its status; the list is cleared first
     * because list() only appends.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress1_TV:
                setProgressColor();
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
                status="";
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
                status="0";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading=true;
                list();
                break;
        }
    }
}
