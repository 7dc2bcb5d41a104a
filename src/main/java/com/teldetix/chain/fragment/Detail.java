/*
 * Shows one product's detail page: initView reads "id" from the fragment arguments, sets up the
 * WebView for zoom, JavaScript and wide viewports, shows the loading dialog and calls content().
 * content() posts the id to the product content endpoint; on status "200" the returned HTML string
 * is rendered in the WebView, otherwise the message is toasted, and the status "4011" opens login.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.ProductContent;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ title:详情
 */
public class Detail extends BaseFragment {
    private WebView webView;
    private WebSettings webSettings;
    private LoadingDialog loading;
    /**
     * Product id from the fragment arguments, sent as the only request parameter.
     */
    private String id;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_detail;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        // The fragment must be created with an arguments bundle that holds "id".
        id = getArguments().getString("id");
        webView = (WebView) getView(R.id.webview);
        webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);// 不保存表单数据
        webSettings.setJavaScriptEnabled(true);// 支持Js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);// 支持用户去缩放或改变网页的缩放比例
        webSettings.setBuiltInZoomControls(true);// 显示内置的缩放工具
        webSettings.setDisplayZoomControls(false);//隐藏自带的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
        // Wide viewport together with overview mode makes pages load zoomed out to fit their
        // content width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocusFromTouch();
        // The dialog shown here is closed by whichever callback of content() runs.
        loading.show();
        content();
    }

    /**
     * 详情
     */
    private void content() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        OkHttpClientManager.getInstance().postAsyn("/api/shop/product/content", new OkHttpClientManager.ResultCallback<ProductContent>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, res.msg);
                if (res.sc.equals("4011")) {  //登录过期
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(ProductContent response) {
                isloading = false;
                loading.cancel();
                // Only the status "200" renders the HTML; any other status leaves the WebView
                // empty and shows the server message.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Loaded with a base URL, so '#' and '%' in the HTML stay plain text.
                    webView.loadDataWithBaseURL(null, response.data, "text/html", "UTF-8", null);
                }
            }
        }, tag, param);
    }
}
