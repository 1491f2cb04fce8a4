/*
 * Shows the page named by the "url" and "title" intent extras in a ProgressWebView with JavaScript
 * on. Every clicked link stays in this view, and each load error shows a toast. Page scripts can
 * call JsObject, registered as "jsObj", to open a goods detail by id or a goods list by keyword.
 * Those calls arrive on a WebView thread, so each one posts its work to the UI thread through
 * mHandler. canBack lets a caller step back through page history before leaving the screen.
 */
package com.evrevex.qushimarket.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.ProgressWebView;

/**
 * Web加载页面
 */
public class WebActivity extends BaseActivity {

    private AbTitleBar mAbTitleBar;
    private ProgressWebView mWebView;

    private String title;
    private String url;

    //Handler
    private Handler mHandler = new Handler();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_web);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(title);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        mWebView = (ProgressWebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setBuiltInZoomControls(false);
        // Default font size 20 applies to pages that set no font size of their own.
        webSettings.setDefaultFontSize(20);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Cache, history and form data are cleared before the first load, so each opening starts
        // with no back history and canBack returns true until a link is followed.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView rather than passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A toast appears for every failed load; the load is neither stopped nor retried.
                AbToastUtil.showToast(mContext, "加载出错了");
            }

        });

        // Registered before loadUrl so the page's scripts can reach "jsObj" as soon as the page
        // loads.
        mWebView.addJavascriptInterface(new JsObject(), "jsObj");
        mWebView.loadUrl(url);

    }

    /**
     * Steps the WebView back one page and returns false while history exists; returns true only
     * when there is nowhere to go back to.
     */
    public boolean canBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        } else {
            return true;
        }
    }

    /**
     * JS交互对象
     */
    public class JsObject {

        @JavascriptInterface
        public String HtmlcallJava2_id(final String param) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", Integer.parseInt(param));
                    startActivity(intent);
                }
            });
            return param;
        }

        @JavascriptInterface
        public String HtmlcallJava2_keywords(final String param) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebActivity.this, GoodsListActivity.class);
                    intent.putExtra("keyword", param);
                    startActivity(intent);
                }
            });
            return param;
        }
    }
}
