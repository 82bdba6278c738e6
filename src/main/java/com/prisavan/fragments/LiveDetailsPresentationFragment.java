/*
 * Displays a live course's HTML description in a WebView. The content string comes through the
 * constructor and is formatted by HtmlUtils. It is wrapped in a page that scales images to full
 * width and loaded when the view is created.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.talnono.R;

import app.util.HtmlUtils;

public class LiveDetailsPresentationFragment extends BaseFragmentNew {
    public String content;
    public View rootView;
    public WebView webView;

    public LiveDetailsPresentationFragment() {
    }

    public LiveDetailsPresentationFragment(String content) {
        this.content = content;
    }

    /**
     * 加载直播详情内容
     */
    public final void loadContent(){
        webView = (WebView) rootView.findViewById(R.id.live_details_web);
        String formatHtml = "";
        // When content is present the WebView also gets a top margin; with null content an empty
        // body is loaded.
        if (content != null) {
            formatHtml = HtmlUtils.formatHtml(content);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(params);
        }else if (!TextUtils.isEmpty(content)){
            formatHtml = HtmlUtils.formatHtml(content);
        }
        Log.i("live_details", formatHtml);
        // Images are forced to full width and the body uses a 40px font with no margin or padding.
        final String html = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>"
                + formatHtml + "</body></html>";

        WebSettings settings = webView.getSettings();
        // Wide viewport together with overview mode makes the page fit the WebView's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A null base URL loads the markup directly as data, with UTF-8 matching the encoding set
        // above.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_livedetails_presentation, null, false);
        loadContent();
        return rootView;
    }
}
