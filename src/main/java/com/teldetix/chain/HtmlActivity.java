package com.teldetix.chain;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page screen: loads the "url" extra, or else shows the "body" extra as HTML.
 */
public class HtmlActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_html;
    }

    @Override
    protected void initView() {
        getView(R.id.back_LL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = getView(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);// 支持Js
        // Links and redirects stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("body"), "text/html", "UTF-8", null);
        }
    }
}
