/*
 * Builds a shop home screen: a banner carousel on top, then one section per area, each with a
 * 3-column product grid. A pull-to-refresh gesture, also fired automatically once after setup,
 * requests the banners. Only a successful banner reply goes on to request the area list, so each
 * refresh is a two-step chain. The inherited isloading flag is set when the chain starts and
 * cleared in every callback, so a second pull while requests are pending does nothing. The search
 * field and the publish button each start another activity, and the publish button first checks
 * for a stored user id.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetix.chain.DetailProduct2Activity;
import com.teldetix.chain.FBHXProductActivity;
import com.teldetix.chain.HtmlActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.ProductList2Activity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.NewShopAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Banner;
import com.teldetix.chain.response.ShopPop;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;
import com.teldetix.chain.view.PagerGalleryView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

public class HXShop extends BaseFragment {
    private PtrFrameLayout mPtrFrame;
    private LoadingDialog loading;

    /**
     * Stays empty; it is passed to ad_GV.start next to the downloaded image URLs on every banner
     * refresh.
     */
    private int[] imageId = new int[]{};
    /**
     * Replaced on each successful banner reply, with one image address per banner in server order.
     */
    private String[] urlImageList;
    /**
     * Read when a banner is tapped, not when the listener is set, so the links from the latest
     * refresh are the ones opened.
     */
    private String[] url;
    private PagerGalleryView ad_GV;
    private LinearLayout oval_LL;
    private LayoutInflater inflater;
    private TextView fbhx_TV;

    private EditText key_ET;
    private TextView ss_TV;


    /**
     * Holds the area sections; list() empties it before adding new ones, so a refresh replaces the
     * sections instead of stacking new ones under the old.
     */
    private LinearLayout area_LL;

    /**
     * This field and the view fields below are reassigned for every area in list(), so after a
     * load they point at the last area's views.
     */
    private View area_item;
    private TextView areaName_TV;
    private RelativeLayout money_RL;

    /**
     * Shared with checkCanDoRefresh, which therefore tests whichever area grid list() built last.
     */
    private RecyclerView recyclerView_RV;
    private NewShopAdapter adapter;



    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_hxshop;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        fbhx_TV = getView(R.id.fbhx_TV);
        fbhx_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty stored user id, the publish button leads to login instead of the
                // publish screen.
                if (ShareUtils.getUserId(context).equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, FBHXProductActivity.class));
                }
            }
        });

        ad_GV = getView(R.id.ad_GV);
        oval_LL = getView(R.id.oval_LL);
        area_LL = getView(R.id.area_LL);

        inflater = LayoutInflater.from(context);

        initDatas();
        mPtrFrame = getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(context);
        // Adds 15 dp of top padding so the refresh header sits below the top edge.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        // Ignoring horizontal drags lets the banner gallery be swiped sideways without starting a
        // refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The flag is cleared in every banner and list callback, so this guard only blocks
                // a new chain while one is still pending.
                if (!isloading) {
                    isloading = true;
                    banner();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // A refresh may start only when the grid is already scrolled to its top.
                return !canChildScrollUp(recyclerView_RV);
            }
        });

        // The first load goes through onRefreshBegin, so it gets the same isloading guard and
        // header animation as a manual pull.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
        ss_TV = getView(R.id.ss_TV);
        key_ET = getView(R.id.key_ET);
        ss_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProductList2Activity.class);
                // A blank field still sends the "key" extra, as an empty string, so the product
                // list always receives one.
                if (!StringUtil.isEmpty(key_ET)) {
                    i.putExtra("key", key_ET.getText().toString().trim());
                } else {
                    i.putExtra("key", "");
                }
                startActivity(i);
            }
        });


    }

    private void initDatas() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The gallery is stopped only if initView got far enough to assign it.
        if (ad_GV != null) {
            ad_GV.stopTimer();
        }
        // Resets the header in case a request was still pending when the view was torn down.
        mPtrFrame.refreshComplete();
    }



    private void banner() {
        OkHttpClientManager.getInstance().getAsyn("/api/second/home/banner", new OkHttpClientManager.ResultCallback<Banner>() {
            @Override
            public void onError(final Res res) {
                // Every failure ends the chain here, clearing the flag and the header so that the
                // next pull can start again.
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(context, res.msg);
                // A "4011" status code also opens the login screen, after the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }

            }

            @Override
            public void onResponse(Banner response) {
                isloading = false;
                mPtrFrame.refreshComplete();
                // Any status code other than "200" ends the chain here, and the area list is not
                // requested.
                if (!response.sc.equals("200")) {
                    isloading = false;
                    loading.cancel();
                    mPtrFrame.refreshComplete();
                    MsgUtil.showToast(context, response.msg);

                } else {
                    List<Banner.Data> bannerlist = response.data;
                    // Both arrays have one slot per banner, and url[i] belongs to urlImageList[i].
                    // Tapping picture curIndex therefore opens that picture's own link. With no
                    // banners the old links stay, as the gallery keeps the old pictures.
                    urlImageList = new String[bannerlist.size()];
                    url = bannerlist.size() > 0 ? new String[bannerlist.size()] : url;
                    for (int i = 0; i < bannerlist.size(); i++) {
                        Banner.Data rows = bannerlist.get(i);
                        urlImageList[i] = rows.img;
                        url[i] = rows.url;
                        MsgUtil.showLog("----" + urlImageList[i]);
                    }
                    if (urlImageList.length > 0) {
                        // The carousel is restarted only when at least one image came back, with
                        // its page dots drawn into oval_LL. For example, 3 banners give 3 pages
                        // and 3 dots.
                        ad_GV.start(context, urlImageList, imageId, 3000, oval_LL, R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused);
                        ad_GV.setMyOnItemClickListener(new PagerGalleryView.MyOnItemClickListener() {
                            @Override
                            public void onItemClick(int curIndex) {
                                Intent intent_html = new Intent(context, HtmlActivity.class);
                                // curIndex indexes the same slot as the picture, so with 4 banners
                                // a tap on picture 2 opens url[2].
                                intent_html.putExtra("url",url[curIndex]);
                                context.startActivity(intent_html);
                            }
                        });
                    }
                    // The area list is requested only after the banners succeed, so a banner
                    // failure leaves the previous sections on screen.
                    list();
                }
            }
        }, tag);
    }
    private void list() {
        OkHttpClientManager.getInstance().postAsyn("/api/second/home/list", new OkHttpClientManager.ResultCallback<ShopPop>() {
            @Override
            public void onError(final Res res) {
                // Same cleanup as a banner failure, because this call is the last step of the
                // refresh chain.
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(context, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }

            }

            @Override
            public void onResponse(ShopPop response) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Clears the old sections before rebuilding, so going from 2 areas to 3 shows
                    // 3 sections, not 5.
                    area_LL.removeAllViewsInLayout();

                    // one section per area, each with its own grid of products
                    List<ShopPop.Data> data = response.data;
                    for (int i = 0; i < data.size(); i++) {
                        ShopPop.Data bean = data.get(i);
                        // Inflated without a parent and then added to area_LL by hand, one view
                        // per area.
                        area_item = inflater.inflate(R.layout.item_areashop, null);
                        area_LL.addView(area_item);
                        areaName_TV = (TextView) area_item.findViewById(R.id.areaName_TV);
                        areaName_TV.setText(bean.name);
                        money_RL = (RelativeLayout) area_item.findViewById(R.id.money_RL);
                        // The area id travels on the view's tag and is cast back to String in the
                        // click handler, so it must be a String.
                        money_RL.setTag(bean.id);
                        money_RL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String id= (String) v.getTag();
                                Intent i = new Intent(context, ProductList2Activity.class);
                                i.putExtra("id", id);
                                startActivity(i);
                            }
                        });
                        recyclerView_RV = (RecyclerView) area_item.findViewById(R.id.recyclerView_RV);

                        // Three columns per area. An area with 7 products shows rows of 3, 3 and
                        // 1.
                        recyclerView_RV.setLayoutManager(new GridLayoutManager(context, 3));
                        // Each area gets its own final copy of its products, so a click in any
                        // grid looks up the product in that grid's own list, not in the last area
                        // built.
                        final List<ShopPop.NewShop> list = new ArrayList<>();
                        list.addAll(bean.newList);
                        adapter = new NewShopAdapter(context, list, R.layout.item_shop);
                        recyclerView_RV.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(RecyclerView parent, View view, int position) {
                                Intent i = new Intent(context, DetailProduct2Activity.class);
                                i.putExtra("id", list.get(position).id);
                                startActivity(i);
                            }
                        });

                    }
                }
            }
        }, tag);
    }

    private void search() {
    }


}
