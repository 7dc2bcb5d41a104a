/*
 * Shows a shop product's detail page. When the view is built, it posts the product id from the
 * fragment arguments to the details endpoint and fills a banner gallery, title, price, comment
 * count and comment list. Parameters and spec data are fetched only on the first tap of their rows
 * and then handed to dialog activities; later taps reuse what was cached. A result from the spec
 * dialog (request code 1) updates the chosen spec ids, label, quantity and price, and passes the
 * sku id and quantity to the host activity. The shared loading dialog is shown before each request
 * and cancelled in both callbacks.
 */
package com.teldetix.chain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldetix.chain.DetailProductActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.ParamDialogActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.SpecDialogActivity;
import com.teldetix.chain.adapter.EvaluateAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.KVBean;
import com.teldetix.chain.response.ProductDetails;
import com.teldetix.chain.response.SelSpec;
import com.teldetix.chain.response.SpecBean;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.view.FullyLinearLayoutManager1;
import com.teldetix.chain.view.MyScrollView;
import com.teldetix.chain.view.PagerGalleryView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product
 */
public class Product extends BaseFragment implements View.OnClickListener {

    /**
     * Banner gallery, started only once details arrive; its timer is stopped in onDestroyView.
     */
    private PagerGalleryView ad_GV;
    private LinearLayout oval_LL;// 轮播图片父容器
    /**
     * Stays an empty array; it is passed to the gallery's start call next to the URL array.
     */
    private int[] imageId = new int[]{};// 轮播图片id
    private String[] url;// 轮播图片url
    /**
     * Rebuilt on every successful details response with one URL per entry of imgArray, in server
     * order.
     */
    private String[] urlImageList;

    private TextView title_TV, price_TV, evaluates_TV, sku_TV;
    private RelativeLayout sku_RL, param_RL;

    private RecyclerView pllist_RV;
    private EvaluateAdapter adapter;
    private List<ProductDetails.Evaluate> list;
    /**
     * specItemIds and skuVs start empty and are replaced by the spec dialog's result; skuId is set
     * only when the returned spec key is found in the spec bean's skuvmap.
     */
    private String id, specItemIds = "", skuVs = "", skuId;
    /**
     * An empty list means the parameters have not been fetched yet; onClick uses its size to
     * choose between requesting and reopening.
     */
    private List<KVBean.Data> param_list;

    /**
     * Null until the first spec response, so it serves both as the fetch-once flag for the spec
     * row and as the sku lookup table in onActivityResult.
     */
    private SpecBean specBean;

    /**
     * Quantity kept as a string, "1" by default, sent to each spec dialog launch and replaced by
     * the dialog's returned value.
     */
    private String num = "1";
    /**
     * Null until the spec dialog first returns a selection; after that it is handed back to every
     * later spec dialog launch.
     */
    private HashMap<String, SelSpec> selMap;

    private LoadingDialog loading;

    private MyScrollView myScrollView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_product;
    }

    @Override
    protected void initView(View v) {
        loading = new LoadingDialog(context, R.style.loading);
        myScrollView = ((MyScrollView) getView(R.id.myScrollView));
        // Posting the scroll defers it until after the current layout pass, so it acts on measured
        // content rather than an empty view.
        myScrollView.post(new Runnable() {
            @Override
            public void run() {
                myScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // The fragment must be created with an arguments bundle holding "id"; without a bundle
        // this call throws.
        id = getArguments().getString("id");
        ad_GV = (PagerGalleryView) getView(R.id.ad_GV);
        oval_LL = ((LinearLayout) getView(R.id.oval_LL));
        title_TV = ((TextView) getView(R.id.title_TV));
        price_TV = ((TextView) getView(R.id.price_TV));
        evaluates_TV = ((TextView) getView(R.id.evaluates_TV));
        param_RL = ((RelativeLayout) getView(R.id.param_RL));
        param_RL.setOnClickListener(this);
        param_list = new ArrayList<>();
        sku_RL = ((RelativeLayout) getView(R.id.sku_RL));
        sku_RL.setOnClickListener(this);
        sku_TV = ((TextView) getView(R.id.sku_TV));
        pllist_RV = ((RecyclerView) getView(R.id.pllist_RV));
        list = new ArrayList<>();
        FullyLinearLayoutManager1 linearLayoutManager1 = new FullyLinearLayoutManager1(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        pllist_RV.setLayoutManager(linearLayoutManager1);
        // The adapter keeps a reference to list, so the later addAll plus notifyDataSetChanged is
        // what fills the comments view.
        adapter = new EvaluateAdapter(context, list, R.layout.item_pl);
        pllist_RV.setAdapter(adapter);
        // The request starts last because its callback writes into every view bound above.
        loading.show();
        isloading = true;
        details();
    }

    @Override
    public void onDestroyView() {
        // The null check skips stopping the timer when the gallery field was never assigned.
        super.onDestroyView();
        if (ad_GV != null) {
            ad_GV.stopTimer();
        }
    }

    /**
     * 详情
     */
    private void details() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        // The callback runs after the network call, possibly after the view is gone; both branches
        // cancel the loading dialog first.
        OkHttpClientManager.getInstance().postAsyn("/api/shop/product/details",
                new OkHttpClientManager.ResultCallback<ProductDetails>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        loading.cancel();
                        MsgUtil.showToast(context, res.msg);
                        // Besides the toast, a status code of "4011" opens LoginActivity.
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(ProductDetails response) {
                        isloading = false;
                        loading.cancel();
                        // Only "200" counts as success; any other code toasts the server message
                        // and leaves the views unchanged.
                        if (!response.sc.equals("200")) {
                            MsgUtil.showToast(context, response.msg);
                        } else {
                            /**
                             * 轮播图
                             */
                            List<String> bannerlist = response.data.imgArray;
                            urlImageList = new String[bannerlist.size()];
                            url = new String[bannerlist.size()];
                            for (int i = 0; i < bannerlist.size(); i++) {
                                String img = bannerlist.get(i);
                                urlImageList[i] = img;
                                MsgUtil.showLog("----" + urlImageList[i]);
                            }
                            // With an empty imgArray the gallery is never started, so the banner
                            // shows nothing and no click listener is set.
                            if (urlImageList.length > 0) {
                                ad_GV.start(context, urlImageList, imageId, 3000, oval_LL,
                                        R.drawable.page_indicator_focused,
                                        R.drawable.page_indicator_unfocused);
                                ad_GV.setMyOnItemClickListener(new PagerGalleryView.MyOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int curIndex) {
                                    }
                                });
                            }
                            title_TV.setText(response.data.title);
                            // For a price of 99 the label reads "￥99元".
                            price_TV.setText("￥" + response.data.price + "元");
                            evaluates_TV.setText("评论（" + response.data.evaluates + "）");

                            // Comments are appended, not replaced; list is created fresh in
                            // initView and details runs once per view, so entries are not
                            // duplicated.
                            if (response.data.evaluateList != null && response.data.evaluateList.size() > 0) {
                                MsgUtil.showLog("==========response.data.evaluateList.size()==========" + response.data.evaluateList.size());
                                list.addAll(response.data.evaluateList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, tag, param);
    }

    /**
     * Fetches the parameter list, appends it to param_list and opens the parameter dialog with
     * request code 0, which onActivityResult ignores.
     */
    private void params() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/shop/product/params",
                new OkHttpClientManager.ResultCallback<KVBean>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        loading.cancel();
                        MsgUtil.showToast(context, res.msg);
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(KVBean response) {
                        isloading = false;
                        loading.cancel();
                        if (!response.sc.equals("200")) {
                            MsgUtil.showToast(context, response.msg);
                        } else {
                            param_list.addAll(response.data);
                            Intent param_intent = new Intent(context, ParamDialogActivity.class);
                            // The cast holds because param_list is an ArrayList, which is
                            // Serializable.
                            param_intent.putExtra("param_list", (Serializable) param_list);
                            startActivityForResult(param_intent, 0);
                        }
                    }
                }, tag, param);
    }

    /**
     * Fetches spec data, caches it in specBean and opens the spec dialog with the current ids,
     * quantity and selection under request code 1, the only code onActivityResult acts on.
     */
    private void spec() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/shop/product/spec",
                new OkHttpClientManager.ResultCallback<SpecBean>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        loading.cancel();
                        MsgUtil.showToast(context, res.msg);
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(SpecBean response) {
                        isloading = false;
                        loading.cancel();
                        if (!response.sc.equals("200")) {
                            MsgUtil.showToast(context, response.msg);
                        } else {
                            specBean = response;
                            Intent spec_intent = new Intent(context, SpecDialogActivity.class);
                            spec_intent.putExtra("specItemIds", specItemIds);
                            spec_intent.putExtra("num", num);
                            // On the first launch selMap is still null, so the dialog receives no
                            // previous selection.
                            spec_intent.putExtra("selMap", selMap);
                            spec_intent.putExtra("specBean", specBean);
                            startActivityForResult(spec_intent, 1);
                        }
                    }
                }, tag, param);
    }

    @Override
    public void onClick(View v) {
        // Both rows follow the same pattern: fetch on the first tap, then open the dialog straight
        // from cached data.
        switch (v.getId()) {
            case R.id.sku_RL://规格选择
                if (specBean == null) {
                    loading.show();
                    spec();
                } else {
                    Intent spec_intent = new Intent(context, SpecDialogActivity.class);
                    spec_intent.putExtra("specItemIds", specItemIds);
                    spec_intent.putExtra("num", num);
                    spec_intent.putExtra("selMap", selMap);
                    spec_intent.putExtra("specBean", specBean);
                    startActivityForResult(spec_intent, 1);
                }
                break;
            case R.id.param_RL://参数
                // If the server returned an empty list, param_list stays empty and every tap
                // requests again.
                if (param_list.size() <= 0) {
                    loading.show();
                    params();
                } else {
                    Intent param_intent = new Intent(context, ParamDialogActivity.class);
                    param_intent.putExtra("param_list", (Serializable) param_list);
                    // This reopening path uses startActivity, while the first opening in params
                    // used startActivityForResult with code 0; neither produces a handled result.
                    startActivity(param_intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled spec dialog or any other request code leaves the previous selection, price
        // and sku untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            specItemIds = data.getStringExtra("specItemIds");
            skuVs = data.getStringExtra("skuVs");
            // Unchecked cast: the dialog must return a HashMap of SelSpec under "selMap" or this
            // line throws.
            selMap = (HashMap<String, SelSpec>) data.getExtras().getSerializable("selMap");
            num = data.getStringExtra("num");
            sku_TV.setText("已选中" + skuVs);
            // The returned specItemIds string is the lookup key; if no sku matches, only the label
            // changes and the price, skuId and host activity keep their earlier values.
            if (specBean.skuvmap.containsKey(specItemIds)) {
                SpecBean.Sku_item sku_item = specBean.skuvmap.get(specItemIds);
                price_TV.setText("￥" + sku_item.price + "元");
                // The next call casts context to DetailProductActivity, so this fragment only
                // works when hosted there; any other host throws ClassCastException.
                skuId = sku_item.id;
                ((DetailProductActivity) context).setSkuId(skuId, num);
            }
        }
    }
}
