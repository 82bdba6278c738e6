/*
 * Shows the card-opening page in a WebView. The page is loaded from the HTML text passed in the
 * "unionh5" extra, with JavaScript on, form and password saving off, and three built-in script
 * bridges removed. Leaving by back sets result code 100.
 */
package com.prisavan.activities.pay;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavan.activities.BaseApiActivity;

import cn.talnono.R;

/**
 * 银联H5页面
 */
public class UnionPayH5Activity extends BaseApiActivity {
    public WebView webView;
    public String h5Url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay_h5);

        h5Url = getIntent().getStringExtra("unionh5");
        webView = (WebView) findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        // loadData treats h5Url as the page's HTML itself, not as an address.
        webView.loadData( h5Url, "text/html", "utf-8");

        webView.setWebViewClient(new WebViewClient());


    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity and delivers this code.
        setResult(100);
        super.onBackPressed();
    }
}
