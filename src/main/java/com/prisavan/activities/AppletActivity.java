/*
 * Shows a mini-program page chosen by the "path" intent extra: article paths show a WebView, while
 * applet-article paths hide it and show a background image with a salesperson's QR code. Both
 * modes send a request with requestApiWithIndex and read the reply in onJsonSuccess by action
 * index. onJsonSuccess then posts that same index to messageHandler, so the view work happens in
 * handleOtherMessage. A path that matches neither pattern starts no request and leaves both views
 * as the layout sets them.
 */
package com.prisavan.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DisplayHelper;
import app.util.UrlQueryParser;

public class AppletActivity extends BaseApiActivity {
    public WebView webView;
    public String path;
    public String articleId;
    public String articleUrl;
    public int screenWidth;
    public View bgLayout;
    public NetworkImageView bgImage, ewmImage;
    public String backgroundImageUrl, salerImageUrl;
    public String recordId;
    /**
     * Each value serves as both the API request index and the Message.what code, so a response and
     * its follow-up message land in matching case branches.
     */
    private static final int ACTION_GET_SALER_INFO = 1579560 - 501, ACTION_LOAD_ARTICLE_URL = 1579560 - 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applet);
        // Kept for layoutImages, which sizes the QR image from this width.
        screenWidth = DisplayHelper.getMetrics(context).widthPixels;
        path = getIntent().getStringExtra("path");
        initViews();
    }

    public final void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSaveFormData(false);// 不保存表单数据
        webSettings.setSavePassword(false);// 不保存密码数据
        // Detaches these named bridge objects from the page's JavaScript before JavaScript is
        // enabled below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();

        bgLayout = findViewById(R.id.bg_layout);
        bgImage = (NetworkImageView) findViewById(R.id.bg_img);
        ewmImage = (NetworkImageView) findViewById(R.id.ewm_img);
        if (path.contains("group_share/pages/wxPublic/wxPublic")) {
            // 公众号文章页面，在WebView中打开
            webView.setVisibility(View.VISIBLE);
            bgLayout.setVisibility(View.GONE);
            // "id=" is checked first, so a path carrying both id and url fetches the URL from the
            // server and ignores the given one.
            if (path.contains("id=")) {
                articleId = UrlQueryParser.getQueryParam(path, "id");
                loadArticleUrl();
            } else if (path.contains("url=")) {
                articleUrl = UrlQueryParser.getQueryParam(path, "url");
                // The URL is already known, so the request is skipped and the handler is messaged
                // directly, the same step onJsonSuccess takes after a fetch.
                messageHandler.sendEmptyMessage(ACTION_LOAD_ARTICLE_URL);
            }

        } else if (path.contains("group_share/pages/appletArticle/appletArticle")) {
            // 显示背景图和销售人员二维码
            bgLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Without a recordId, loadSalerInfo falls back to the logged-in account.
            if (path.contains("recordId")) {
                recordId = UrlQueryParser.getQueryParam(path, "recordId");
            }
            loadSalerInfo();
        }
    }

    public final void loadArticleUrl() {
        HashMap<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("id", articleId);
        requestApiWithIndex(App.baseApiUrl + "/mini-program/getWxminiArticleUrl",
                "\u83b7\u53d6\u5c0f\u7a0b\u5e8f\u6587\u7ae0\u8df3\u8f6c\u8def\u5f84",
                apiParams, ACTION_LOAD_ARTICLE_URL);
    }

    public final void loadSalerInfo() {
        HashMap<String, String> apiParams = new HashMap<String, String>();
        // A null or empty recordId sends the account's uid and sessionid; otherwise only recordId
        // is sent.
        if (TextUtils.isEmpty(recordId)) {
            apiParams.put("uid", App.loadAccount(context).getUid());
            apiParams.put("sessionid", App.loadAccount(context).getSessionid());
        } else {
            apiParams.put("recordId", recordId);
        }
        requestApiWithIndex(App.baseApiUrl + "/mini-program/getWxminiSalerInfo",
                "\u83b7\u53d6\u5c0f\u7a0b\u5e8f\u9500\u552e\u4fe1\u606f",
                apiParams, ACTION_GET_SALER_INFO);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case ACTION_GET_SALER_INFO:
                // optString returns an empty string for a missing key, so a missing background
                // gets a fixed default image; the QR URL gets no default.
                if (TextUtils.isEmpty(backgroundImageUrl)) {
                    backgroundImageUrl = "https://img.example/wechat_applet_img/wx_public.png";
                }
                layoutImages();
                break;
            case ACTION_LOAD_ARTICLE_URL:
                try {
                    // Percent-escapes are decoded before the scheme check, so a value like
                    // https%3A%2F%2F... passes it; if decoding throws, the undecoded string is
                    // checked as is.
                    articleUrl = URLDecoder.decode(articleUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (isWebUrl(articleUrl)) {
                    webView.loadUrl(articleUrl);
                }
                break;
        }
    }

    /**
     * Accepts only http or https schemes, case-insensitively after trimming, so an empty value, a
     * relative path or a javascript: URL is never loaded.
     */
    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public final void layoutImages() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ewmImage.getLayoutParams();
        // With a 1080-pixel width the raw products are 432 for each side, 162 for the left margin
        // and 972 for the top margin, each passed through AppUtils.formatInteger and parsed back
        // to an int.
        params.height = Integer.parseInt(AppUtils.formatInteger(screenWidth * 0.4));
        params.width = Integer.parseInt(AppUtils.formatInteger(screenWidth * 0.4));
        params.setMargins(Integer.parseInt(AppUtils.formatInteger(screenWidth * 0.15)), Integer.parseInt(AppUtils.formatInteger(screenWidth * 0.9)), 0, 0);
        ewmImage.setLayoutParams(params);

        bgImage.setImageUrl(backgroundImageUrl, App.imageLoader);
        ewmImage.setImageUrl(salerImageUrl, App.imageLoader);
    }

    @Override
    public void onJsonSuccess(JSONObject result, int actionIndex) {
        super.onJsonSuccess(result, actionIndex);
        // Only stores the returned values and posts a message; the views are updated in
        // handleOtherMessage.
        switch (actionIndex) {
            case ACTION_GET_SALER_INFO:
                salerImageUrl = result.optString("emp_weixinimg");
                backgroundImageUrl = result.optString("wxMiniBackgroundImg");
                messageHandler.sendEmptyMessage(ACTION_GET_SALER_INFO);
                break;
            case ACTION_LOAD_ARTICLE_URL:
                articleUrl = result.optString("articleUrl");
                messageHandler.sendEmptyMessage(ACTION_LOAD_ARTICLE_URL);
                break;
        }
    }
}
