/*
 * Shows one notice fetched from the server. onCreate reads the "noticeId" extra, binds the views,
 * then loadNoticeDetail posts the account uid and session id, the notice id and the channel
 * through requestApiWithIndex. The base class then calls back onJsonSuccess, onRequestFailed or
 * onRequestError. On success the title and time are filled in, the HTML body is loaded into the
 * WebView inside the scroll view, and the scroll view is shown; on failure, or when "noticeInfo"
 * is missing, the error text is shown in its place.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.HtmlUtils;
import app.util.PermissionUtil;

/**
 * 通知详情界面
 */
public class NoticeDetailActivity extends BaseApiActivity {

	/** 加载异常提示 */
	public TextView noContentTv;
	/** 主要内容显示的ScrollView */
	public ScrollView mainScrollView;
	/** 通知内容显示的webview */
	public WebView bodyWebView;
	/** 通知标题 */
	public TextView titleTv;
	/** 通知推送时间 */
	public TextView timeTv;

	/** 通知id */
	public String noticeId;

	/** webview自定义Webclient */
	public class NoticeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL whose text contains the character "1" closes the screen, and returning true
			// stops the WebView from loading it. Every other URL, including one containing "2",
			// falls through to the default handling.
			if (url != null && url.contains("1")) {
				finish();
				return true;
			} else if (url != null && url.contains("2")) {
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// These are the same settings onJsonSuccess applies before loading, applied again
			// after every page finishes.
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setSaveFormData(false);
			view.getSettings().setSavePassword(false);
			// 删掉Android中默认的不安全接口
			view.removeJavascriptInterface("searchBoxJavaBridge_");
			view.removeJavascriptInterface("accessibilityTraversal");
			view.removeJavascriptInterface("accessibility");

			super.onPageFinished(view, url);
		}

	}

	/** 加载异常信息显示 */
	public void showEmpty() {
		noContentTv.setVisibility(View.VISIBLE);
		mainScrollView.setVisibility(View.GONE);
	}

	/** 加载内容页面显示 */
	public void showContent() {
		noContentTv.setVisibility(View.GONE);
		mainScrollView.setVisibility(View.VISIBLE);
	}

	/** 加载通知详细信息 */
	public final void loadNoticeDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("noticeId", noticeId);
		// 添加渠道
		params.put("market", App.channelName);
		// Index 1539 tags this request in the callbacks below; those callbacks do not branch on
		// the index.
		requestApiWithIndex(App.baseUrl + "/notice/getNoticeDetail", "【通知】获取通知详情",
				params, 1539);
	}

	/** 初始化ui控件 */
	public final void initViews() {
		// Must run before any request callback, since showEmpty and showContent touch these
		// fields; onCreate calls it before loadNoticeDetail.
		noContentTv = (TextView) findViewById(R.id.no_content_tv);
		mainScrollView = (ScrollView) findViewById(R.id.notice_main_sv);
		bodyWebView = (WebView) findViewById(R.id.notice_body_wv);
		titleTv = (TextView) findViewById(R.id.notice_title_tv);
		timeTv = (TextView) findViewById(R.id.notice_time_tv);
	}

	@Override
	public void onRequestFailed(int index) {
		super.onRequestFailed(index);
		showEmpty();
	}

	@Override
	public void onRequestError(int index) {
		super.onRequestError(index);
		showEmpty();
	}

	@Override
	public void onJsonSuccess(JSONObject jo, int index) {
		super.onJsonSuccess(jo, index);
		// A response without "noticeInfo" leaves contentJson null, so only the error text is shown.
		JSONObject contentJson = jo.optJSONObject("noticeInfo");
		if (contentJson == null) {
			showEmpty();
			return;
		}
		titleTv.setText(contentJson.optString("title"));
		timeTv.setText(contentJson.optString("addTime"));
		WebSettings settings = bodyWebView.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// 删掉Android中默认的不安全接口
		bodyWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		bodyWebView.removeJavascriptInterface("accessibilityTraversal");
		bodyWebView.removeJavascriptInterface("accessibility");
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		bodyWebView.setWebViewClient(new NoticeWebViewClient());
		bodyWebView.setVerticalScrollBarEnabled(false);
		bodyWebView.setHorizontalScrollBarEnabled(false);
		// The prepended style rule limits images to the view width and keeps their aspect ratio.
		// The body is passed through HtmlUtils.formatHtml with a null base URL.
		bodyWebView.loadDataWithBaseURL(null, HtmlUtils.formatHtml("<style>img{max-width:100%;height:auto;}</style>" + contentJson.optString("body"))
				, "text/html", "utf-8", null);
		showContent();
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
		if (!PermissionUtil.setStatusBarLightMode(this, true)) {
			PermissionUtil.setStatusBarColor(this, 1426063360);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_noticedetail);
		// The activity must be started with a "noticeId" extra; toString turns the value into a
		// string whatever type it was stored as.
		noticeId = getIntent().getExtras().get("noticeId").toString();
		initViews();
		loadNoticeDetail();
	}
}
