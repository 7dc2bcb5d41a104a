/*
 * Shows a paged, pull-to-refresh ListView of orders fetched from /api/member/order/shop/list,
 * filtered by a status chosen with six tabs. initView wires the views and posts an automatic
 * refresh for page one. Stopping the scroll on the last row loads the next page, while a tab tap
 * or pull-down restarts from page one. Every load goes through list(), which reads the shared
 * status, the page counter in bean and the isloading flag; its callbacks append rows, set hasNext
 * and dismiss the loading indicators. Tapping a row opens DetailOrderActivity with that row's id
 * and status.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.chain.adapter.OrderListAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.OrderList;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity implements View.OnClickListener{
    private ListView listView_LV;
    /**
     * Rows drawn by the adapter, which holds this same list. Every add or clear is followed by
     * notifyDataSetChanged, and pages are appended in the order their responses arrive.
     */
    private List<OrderList.Content> list;
    private OrderListAdapter adapter;
    public PageBean bean;
    public LoadingDialog loading;
    /**
     * Refreshed from every successful response; while false, reaching the bottom shows the
     * last-page toast instead of sending a request.
     */
    private boolean hasNext = true;
    private LinearLayout back_LL;
    private TextView center_TV;
    private PtrFrameLayout mPtrFrame;
    /**
     * Status filter read by list() when it builds each request. It starts as "1" and may be
     * replaced from the launch intent or by a tab tap.
     */
    private String status = "1";
    /**
     * Six status tabs, "1" to "6"; setProgressColor greys them all and the chosen one is then
     * drawn in #E58016.
     */
    public TextView progress1_TV,progress2_TV,progress3_TV,progress4_TV,progress5_TV,progress6_TV;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_orderlist;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("订单列表");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this,R.style.loading);
        bean = new PageBean();
        list = new ArrayList<OrderList.Content>();
        listView_LV = (ListView) getView(R.id.listView_LV);
        // The adapter draws this list object directly, so the list and notifyDataSetChanged calls
        // are the only way rows reach the screen.
        adapter = new OrderListAdapter(this,list,R.layout.item_orderlist);
        listView_LV.setAdapter(adapter);
        listView_LV.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index of the last visible row, refreshed on every scroll callback and read when
            // scrolling stops.
            private int lastItemIndex;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only after scrolling
                // stops with the last loaded row visible.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1) {
                    // A request starts only when more pages exist and none is already running. In
                    // every other case the last-page toast is shown, including while a load is
                    // still in progress.
                    if (hasNext && !isloading) {
                        // The page number is advanced before list() reads it; on failure, the
                        // callbacks call setPrePage to pair with this step.
                        bean.setNextPage();
                        loading.show();
                        isloading = true;
                        list();
                    } else {
                        MsgUtil.showToast(OrderListActivity.this,"已经是最后一页了");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
                // Example: with rows 10 to 17 on screen, firstVisibleItem is 10 and
                // visibleItemCount is 8, giving 17. With 18 loaded rows, getCount() - 1 is also
                // 17, so the next idle state triggers a load.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        listView_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position maps straight into list because the ListView has no header rows and the
                // adapter draws the same list.
                OrderList.Content content = list.get(position);
                Intent detail = new Intent(OrderListActivity.this,DetailOrderActivity.class);
                detail.putExtra("id",content.id);
                detail.putExtra("status",content.status);
                startActivity(detail);
            }
        });
        progress1_TV = (TextView) getView(R.id.progress1_TV);
        progress2_TV = (TextView) getView(R.id.progress2_TV);
        progress3_TV = (TextView) getView(R.id.progress3_TV);
        progress4_TV = (TextView) getView(R.id.progress4_TV);
        progress5_TV = (TextView) getView(R.id.progress5_TV);
        progress6_TV = (TextView) getView(R.id.progress6_TV);
        progress1_TV.setOnClickListener(this);
        progress2_TV.setOnClickListener(this);
        progress3_TV.setOnClickListener(this);
        progress4_TV.setOnClickListener(this);
        progress5_TV.setOnClickListener(this);
        progress6_TV.setOnClickListener(this);

        // A status string from the launch intent preselects a tab. Without it, status becomes "1"
        // and the tab colors stay as the layout sets them; an unmatched value is still sent as the
        // filter but highlights no tab.
        status = getIntent().getStringExtra("status ");
        if(status != null){
            setProgressColor();
            if(status.equals("1")) {
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(status.equals("2")){
                progress2_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(status.equals("3")){
                progress3_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(status.equals("4")){
                progress4_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(status.equals("5")){
                progress5_TV.setTextColor(Color.parseColor("#E58016"));
            }else if(status.equals("6")){
                progress6_TV.setTextColor(Color.parseColor("#E58016"));
            }
        }else{
            status = "1";
        }
        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        // onRefreshBegin fires on a pull gesture and on the autoRefresh posted below. Unless a
        // load is already running, it resets to the first page and empties the rows before
        // fetching; otherwise it only shows a wait toast.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(!isloading) {
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading = true;
                    list();
                }else{
                    MsgUtil.showToast(OrderListActivity.this,"正在加载,请稍后");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // Pull-down is allowed only when the ListView cannot scroll further up, so a drag
                // in the middle of the list scrolls it instead.
                return !canChildScrollUp(listView_LV);
            }
        });
        // The first page is fetched 100 ms after setup by triggering the refresh, so status must
        // be final before this point.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Posts one page request carrying page, size, status, user id and token. Both callbacks run
     * asynchronously; each clears isloading, cancels the dialog and ends the refresh animation
     * before looking at the result.
     */
    private void list() {
        Map<String,String> param = new HashMap<String, String>();
        param.put("page",""+bean.pageNum);
        param.put("size",bean.pageSize);
        param.put("status",status);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token",ShareUtils.getToken(this));
        // tag identifies this request so that onClick can cancel it when the tab changes.
        OkHttpClientManager.getInstance().postAsyn("/api/member/order/shop/list", new OkHttpClientManager.ResultCallback<OrderList>() {
            @Override
            public void onError(Res res) {
                // On failure the page counter steps back, the busy flag is cleared so another load
                // can start, and the message is shown. Error code "4011" additionally starts
                // LoginActivity.
                bean.setPrePage();
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(OrderListActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(OrderListActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(OrderList response) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                // Success means sc equals "200". Any other code rolls the page back and shows the
                // server message; isloading is already cleared above either way.
                if(response.sc.equals("200")){
                   // hasNext is true only for the exact string "1". A "0" makes the next bottom
                   // scroll show the last-page toast.
                   if(response.data.hasNext.equals("1")){
                       hasNext = true;
                   }else{
                       hasNext = false;
                   }
                    // A null or empty content list adds nothing and skips the redraw, leaving the
                    // current rows as they are.
                    if(response.data.content != null && response.data.content.size()>0){
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    bean.setPrePage();
                    MsgUtil.showToast(OrderListActivity.this,response.msg);
                }
            }
        },tag,param);
    }

    /**
     * Greys all six tabs. Callers then recolor one tab, so it must run before the highlight.
     */
    public void setProgressColor(){
        progress1_TV.setTextColor(Color.parseColor("#898989"));
        progress2_TV.setTextColor(Color.parseColor("#898989"));
        progress3_TV.setTextColor(Color.parseColor("#898989"));
        progress4_TV.setTextColor(Color.parseColor("#898989"));
        progress5_TV.setTextColor(Color.parseColor("#898989"));
        progress6_TV.setTextColor(Color.parseColor("#898989"));
    }

    @Override
    public void onClick(View view) {
        // Every tab runs the same order: recolor, set status, reset to page one, clear rows, then
        // fetch. status must be assigned before list() because the request reads it there.
        // A request still pending for the old tab is dropped, so its rows never reach the new list.
        OkHttpClientManager.getInstance().cancel(tag);
        switch (view.getId()){
            case R.id.progress1_TV:
                setProgressColor();
                progress1_TV.setTextColor(Color.parseColor("#E58016"));
                status = "1";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading = true;
                list();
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
                list();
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
                list();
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
                list();
                break;
            case R.id.progress5_TV:
                setProgressColor();
                progress5_TV.setTextColor(Color.parseColor("#E58016"));
                status = "5";
                bean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                isloading = true;
                list();
                break;
            case R.id.progress6_TV:
                setProgressColor();
                progress6_TV.setTextColor(Color.parseColor("#E58016"));
                status = "6";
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
