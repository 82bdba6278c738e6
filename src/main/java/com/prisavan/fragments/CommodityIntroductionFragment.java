/*
 * Renders a commodity's HTML description, passed in through the constructor, in a WebView. The
 * text is run through HtmlUtils.formatHtml and wrapped in a page that stretches images to full
 * width. It is then loaded as inline data with no base URL.
 */
package com.prisavan.fragments;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.talnono.R;

import app.util.HtmlUtils;

public class CommodityIntroductionFragment extends BaseFragmentNew {
    public WebView webView;
    public String detailHtml;

    public CommodityIntroductionFragment(String detailHtml) {
        this.detailHtml = detailHtml;
    }

    public final void initWebView(View inflate) {
        webView = (WebView) inflate.findViewById(R.id.course_introduction);
        String resultData = "";
        if (detailHtml != null) {
            resultData = HtmlUtils.formatHtml(detailHtml);
            // When a description is present, the WebView is resized to fill its parent with zero
            // margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(layoutParams);
        } else if (!TextUtils.isEmpty(detailHtml)) {
            resultData = HtmlUtils.formatHtml(detailHtml);
        }
        String webData = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + resultData + "</body></html>";
        // Any SSL certificate error cancels loading of that resource rather than proceeding.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // Wide viewport together with overview mode lays the page out at its viewport width and
        // then zooms out to fit the screen. This matters because of the 40px body font and
        // full-width images.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_course_introduction, null);
        initWebView(inflate);
        return inflate;
    }
}
