/*
 * Lists the current user's published products under one of four status tabs and loads them page by
 * page from the publish_list endpoint into a RecyclerView. initView wires the adapter, an
 * endless-scroll listener that moves to the next page, a pull-to-refresh frame that resets paging,
 * and four tab views that also reset and reload. A delayed automatic refresh loads the first page.
 * Every load goes through publish_list, which reads the shared status, page state in bean and the
 * list. The isloading flag marks a request in flight so that pull-to-refresh does not start a
 * second one.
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
import com.teldetix.chain.adapter.FBProductAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.PublishProduct;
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

public class FBProductMangerActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back_LL;
    private TextView center_TV;
    public LoadingDialog loading;

    public TextView progress1_TV;
    public TextView progress2_TV;
    public TextView progress3_TV;
    public TextView progress4_TV;

    public PageBean bean;
    /**
     * Updated from each successful response, where a hasNext value of "1" means more pages exist.
     * onLoadMore only advances the page while this is true.
     */
    private boolean hasNext = true;//是否有下一页
    /**
     * The same list object is handed to the adapter, so every add or clear here has to be followed
     * by notifyDataSetChanged for the rows to update.
     */
    private List<PublishProduct.Content> list;
    private FBProductAdapter adapter;
    private RecyclerView recyclerView_RV;
    private PtrFrameLayout mPtrFrame;

    /**
     * 当前筛选的商品状态："1" 到 "4"
     */
    private String status = "1";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fbproductmanger;
    }

    @Override
    protected void initView() {

        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("发布商品列表");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);

        bean = new PageBean();
        list = new ArrayList<PublishProduct.Content>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new FBProductAdapter(this, list, R.layout.item_fbproduct);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // position indexes this list directly because the adapter was built on the same
                // list.
                PublishProduct.Content content = list.get(position);
                // Status "1" and "3" only show a toast. Status "2" opens the detail screen
                // normally, and status "4" opens it with type "look".
                if (content.status.equals("3")) {
                    MsgUtil.showToast(FBProductMangerActivity.this, "商品已下架");
                } else if (content.status.equals("1")) {
                    MsgUtil.showToast(FBProductMangerActivity.this, "商品未通过审核");
                } else {
                    Intent detail = new Intent(FBProductMangerActivity.this, DetailProduct2Activity.class);
                    detail.putExtra("id", content.id);
                    if (content.status.equals("4")) {
                        detail.putExtra("type", "look");
                    }
                    startActivity(detail);
                }
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                if (hasNext) {
                    // The page is advanced before the request is sent. On failure, publish_list's
                    // callbacks call setPrePage to undo it, so the next scroll asks for the same
                    // page again.
                    bean.setNextPage();
                    loading.show();
                    isloading = true;
                    publish_list();
                } else {
                    MsgUtil.showToast(FBProductMangerActivity.this, "已经是最后一页了");
                }
            }
        });

        progress1_TV = (TextView) getView(R.id.progress1_TV);
        progress2_TV = (TextView) getView(R.id.progress2_TV);
        progress3_TV = (TextView) getView(R.id.progress3_TV);
        progress4_TV = (TextView) getView(R.id.progress4_TV);
        progress1_TV.setOnClickListener(this);
        progress2_TV.setOnClickListener(this);
        progress3_TV.setOnClickListener(this);
        progress4_TV.setOnClickListener(this);
        // The "progress" extra picks the starting tab. When it is present, all tabs are greyed and
        // the matching one is highlighted. When it is absent, status falls back to "1" and no tab
        // is recolored.
        status = getIntent().getStringExtra("progress");
        if (status != null) {
            setProgressColor();
            if (status.equals("1")) {
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
            } else if (status.equals("2")) {
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
            } else if (status.equals("3")) {
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
            } else if (status.equals("4")) {
                progress4_TV.setTextColor(Color.parseColor("#E58016"));
            }
        } else {
            status = "1";
        }

        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Skips the refresh while another request is pending. Without this guard, a
                // refresh during a load-more would clear the list and let two responses append
                // into it.
                if (!isloading) {
                    // Paging goes back to the first page and the list is emptied before the
                    // request, so the response fills the list from scratch rather than appending
                    // to stale rows.
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading = true;
                    publish_list();
                } else {
                    MsgUtil.showToast(FBProductMangerActivity.this, "正在加载,请稍后");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // A pull only starts a refresh when the list cannot scroll further up, so dragging
                // down in the middle of the list scrolls it instead.
                return !canChildScrollUp(recyclerView_RV);
            }
        });
        // autoRefresh triggers onRefreshBegin, which performs the initial load. Nothing else in
        // initView requests data.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    private void publish_list() {
        Map<String, String> param = new HashMap<String, String>();
        // pageNum is turned into a string by concatenation, while pageSize is already a string on
        // PageBean.
        param.put("page", "" + bean.pageNum);
        param.put("size", bean.pageSize);
        param.put("status", status);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/second/publish_list", new OkHttpClientManager.ResultCallback<PublishProduct>() {
            @Override
            public void onError(Res res) {
                // Rolls back the page advanced by onLoadMore. For example, if loading page 2
                // fails, the page returns to 1 and the next scroll requests page 2 again.
                bean.setPrePage();
                isloading = false;
                loading.cancel();
                // Both callbacks end the refresh animation, whether the request came from a pull,
                // a scroll or a tab click.
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(FBProductMangerActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FBProductMangerActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(PublishProduct response) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                // A reply with a code other than "200" counts as a failure, so the page is rolled
                // back just as in onError.
                if (!response.sc.equals("200")) {
                    bean.setPrePage();
                    MsgUtil.showToast(FBProductMangerActivity.this, response.msg);
                } else {
                    if (response.data.hasNext.equals("1")) {
                        hasNext = true;
                    } else {
                        hasNext = false;
                    }
                    // A null or empty page leaves the list untouched, but hasNext has already been
                    // updated above.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, tag, param);
    }

    /**
     * Resets all four tabs to the inactive color. Callers then highlight the selected tab.
     */
    public void setProgressColor() {
        progress1_TV.setTextColor(Color.parseColor("#898989"));
        progress2_TV.setTextColor(Color.parseColor("#898989"));
        progress3_TV.setTextColor(Color.parseColor("#898989"));
        progress4_TV.setTextColor(Color.parseColor("#898989"));
    }


    @Override
    public void onClick(View view) {
        // A request still pending for the old tab is dropped, so its rows never reach the new list.
        OkHttpClientManager.getInstance().cancel(tag);
        // Every tab case runs the same sequence: recolor, set the status filter, reset paging,
        // clear the list, show loading and reload. Only the tab view and the status value differ.
        switch (view.getId()) {
            case R.id.progress1_TV:
                setProgressColor();
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
                status = "1";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading = true;
                publish_list();
                break;
            case R.id.progress2_TV:
                setProgressColor();
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
                status = "2";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading = true;
                publish_list();
                break;
            case R.id.progress3_TV:
                setProgressColor();
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
                status = "3";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading = true;
                publish_list();

                break;
            case R.id.progress4_TV:
                setProgressColor();
                progress4_TV.setTextColor(Color.parseColor("#E58016"));
                status = "4";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading = true;
                publish_list();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 0 and RESULT_OK reloads the list through the same delayed
        // autoRefresh used at startup.
        if (resultCode == RESULT_OK && requestCode == 0) {
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }
    }
}
