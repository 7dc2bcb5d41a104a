/*
 * Shows a banner carousel above a vertical list of demand items, reloaded by pull-to-refresh and
 * once automatically after setup. A refresh resets the page bean, empties the list and requests
 * banners. Only a successful banner reply then requests the demand list, and its items are
 * appended to the shared list that the adapter draws. The inherited isloading flag blocks a new
 * refresh until a callback clears it. Tapping an item opens its detail screen, or the login screen
 * when no user id is stored.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.HtmlActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.DemandsAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Banner;
import com.teldetix.chain.response.Demands;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.view.PagerGalleryView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

public class Home extends BaseFragment {
    private LoadingDialog loading;

    private int[] imageId = new int[]{};
    private String[] urlImageList;
    private String[] url;
    private PagerGalleryView ad_GV;
    private LinearLayout oval_LL;

    /**
     * Reset with restorePage at the start of each refresh.
     */
    public PageBean bean;

    private RecyclerView recyclerView_RV;
    /**
     * The adapter is built on this same list object, so every change below is followed by
     * notifyDataSetChanged to redraw.
     */
    private List<Demands.Content> list;
    private DemandsAdapter adapter;

    private PtrFrameLayout mPtrFrame;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);

        ad_GV = getView(R.id.ad_GV);
        oval_LL = getView(R.id.oval_LL);
        bean = new PageBean();
        list = new ArrayList<>();
        recyclerView_RV = getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);

        adapter = new DemandsAdapter(context, list, R.layout.item_jjgxuqiu);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // An empty stored user id sends the user to login instead of the detail screen.
                if (ShareUtils.getUserId(context).equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent i = new Intent(context, DetailMakeActivity.class);
                    // Reads the list as it is at tap time, so the position must match the rows
                    // currently drawn.
                    i.putExtra("id", list.get(position).id);
                    startActivity(i);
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
                // Only when no chain is pending: the old rows are cleared and the flag is set
                // before the banner request, so the list call that follows starts from an empty
                // list.
                if (!isloading) {
                    bean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading = true;
                    banner();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // A pull can start a refresh only when the demand list is already at its top.
                return !canChildScrollUp(recyclerView_RV);
            }
        });

        // Fires the first load through onRefreshBegin, so it also resets the page and sets the
        // flag.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }


    private void banner() {
        OkHttpClientManager.getInstance().getAsyn("/api/home/banner", new OkHttpClientManager.ResultCallback<Banner>() {
            @Override
            public void onError(final Res res) {
                // Ends the chain on failure; clearing the flag and header allows the next pull to
                // retry from the banners.
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(context, res.msg);
                // A "4011" status code also opens login after the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }

            }

            @Override
            public void onResponse(Banner response) {

                // A status code other than "200" stops the chain. The list was already emptied
                // when the refresh began, so it stays empty until the next successful refresh.
                if (!response.sc.equals("200")) {
                    isloading = false;
                    loading.cancel();
                    mPtrFrame.refreshComplete();
                    MsgUtil.showToast(context, response.msg);

                } else {
                    List<Banner.Data> bannerlist = response.data;
                    urlImageList = new String[bannerlist.size()];
                    // With no banners the old links stay, as the gallery keeps the old pictures.
                    url = bannerlist.size() > 0 ? new String[bannerlist.size()] : url;
                    for (int i = 0; i < bannerlist.size(); i++) {
                        Banner.Data banner = bannerlist.get(i);
                        urlImageList[i] = banner.img;
                        url[i] = banner.url;
                        MsgUtil.showLog("----" + urlImageList[i]);
                    }
                    // The carousel only restarts when at least one banner came back, with page
                    // dots in oval_LL. For example, 2 banners give 2 pages.
                    if (urlImageList.length > 0) {
                        ad_GV.start(context, urlImageList, imageId, 3000, oval_LL, R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused);
                        ad_GV.setMyOnItemClickListener(new PagerGalleryView.MyOnItemClickListener() {
                            @Override
                            public void onItemClick(int curIndex) {
                                Intent intent_html = new Intent(context, HtmlActivity.class);
                                // Uses the url slot matching the tapped picture. With 3 banners,
                                // tapping picture 1 opens url[1].
                                intent_html.putExtra("url",url[curIndex]);
                                context.startActivity(intent_html);
                            }
                        });
                    }
                    // The list is emptied again just before the demand request, so the rows that
                    // come back replace the old ones instead of being added after them.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    list();
                }
            }
        }, tag);
    }

    private void list() {
        // Sent without page parameters, so bean's paging state is not part of this request.
        OkHttpClientManager.getInstance().postAsyn("/api/home/list", new OkHttpClientManager.ResultCallback<Demands>() {
            @Override
            public void onError(final Res res) {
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
                // Clearing the flag here ends the refresh chain on both the success and the
                // non-"200" paths.
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // A null or empty content list leaves the rows unchanged, which after a
                    // refresh means an empty list.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel only if initView assigned it, then resets the header in case a
        // request was still pending.
        if (ad_GV != null) {
            ad_GV.stopTimer();
        }
        mPtrFrame.refreshComplete();
    }


}
