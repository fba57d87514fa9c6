package com.selrarel.media.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrarel.media.Bean.ADBean;

/**
 * Full-screen web page for an ad that is not a download: opens the "adBean" extra's click URL and
 * keeps following links inside itself. The "type" extra tells which screen the click came from.
 */
public class H5WebViewClient extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ADBean adBean = (ADBean) getIntent().getSerializableExtra("adBean");
        WebView webView = new WebView(this);
        // A WebViewClient that keeps the default answer loads every link in this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(adBean.getClickUrl());
    }
}
