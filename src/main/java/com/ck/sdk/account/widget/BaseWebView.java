/*
 * WebView subclass whose two constructors both apply the same settings through initSettings.
 */
package com.ck.sdk.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 账号中心客服页用的WebView：开启JS(页面通过kefu对象回调)和DOM存储，页面跳转留在本WebView里
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Runs from each constructor right after super, so the settings are in place before any page
     * is loaded; DOM storage gives pages working localStorage.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 有WebViewClient时链接在本WebView内打开，不跳到外部浏览器
        setWebViewClient(new WebViewClient());
    }
}
