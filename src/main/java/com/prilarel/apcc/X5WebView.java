package com.prilarel.apcc;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import app.jsbridge.LocalWebViewClient;

/**
 * 游戏页面的 X5 webview，由 activity_main 布局创建
 */
public class X5WebView extends WebView {

    /**
     * Inflated from the layout, hence the (Context, AttributeSet) constructor. Scripts are enabled
     * since the page talks to the app through the JavaScript bridges.
     */
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Set in the constructor, so every inflated view has this client before a page is loaded
        // into it.
        setWebViewClient(new LocalWebViewClient(this));
        getSettings().setJavaScriptEnabled(true);
    }
}
