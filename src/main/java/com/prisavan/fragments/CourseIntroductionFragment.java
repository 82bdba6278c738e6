/*
 * Shows a lecture's introduction HTML in a WebView. The data comes from the argument bundle: a
 * Gson-serialised CommodityData under "commodityData" and a plain HTML string under
 * "commodityDetails". onCreateView reads both before initView renders them.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.talnono.R;

import com.prisavan.bean.CommodityData;
import com.google.gson.Gson;

import app.util.HtmlUtils;

/**
 * 描述：讲座介绍
 */
public class CourseIntroductionFragment extends BaseFragmentNew {
    /**
     * 保存View
     */
    public View rootView;
    /**
     * 数据源
     */
    public CommodityData commodityData;
    /**
     * 课程详情数据源
     */
    public String commodityDetails;
    /**
     * webView
     */
    public WebView webView;


    public final void initView() {
        webView = (WebView) rootView.findViewById(R.id.course_introduction);
        String resultData = "";
        // The CommodityData's wap_coursedetail takes priority and adds a top margin of
        // dimen_6_dip. commodityDetails is used only when that is absent, and with neither the
        // page body is empty.
        if (commodityData != null && commodityData.getWap_coursedetail() != null) {
            resultData = HtmlUtils.formatHtml(commodityData.getWap_coursedetail());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(layoutParams);
        } else if (!TextUtils.isEmpty(commodityDetails)) {
            resultData = HtmlUtils.formatHtml(commodityDetails);
        }
        // The wrapper stretches images to full width and sets a 40px body font; wide viewport with
        // overview mode then zooms the page out to the screen width.
        String webData = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + resultData + "</body></html>";
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_introduction, null, false);
        if (getArguments() != null) {
            // A missing "commodityData" key yields a null string, which Gson turns into a null
            // object, so initView falls back to commodityDetails.
            commodityData = new Gson().fromJson(getArguments().getString("commodityData"), CommodityData.class);
            commodityDetails = getArguments().getString("commodityDetails");
        }
        initView();
        return rootView;
    }
}
