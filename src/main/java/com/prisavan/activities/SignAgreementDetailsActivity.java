/*
 * Shows an agreement the learner has already signed. onCreate reads the "Agreementid" extra and,
 * when it is missing, reports an error and closes; otherwise it posts
 * /setting/findSignedAgreement. handleApiResponse stores the returned HTML when errcode is 0 and
 * posts MSG_INIT_WEBVIEW, so handleOtherMessage loads it into the WebView.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import cn.talnono.R;

import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.PermissionUtil;

/**
 * 学员已签协议页面
 */
public class SignAgreementDetailsActivity extends BaseApiActivity {
	private final static int MSG_INIT_WEBVIEW = 0x01;

	public WebView webView;
	public String content;
	public String agreementId;

	/**获取已签协议 --服务器返回给学员已签协议的html。*/
	public final void requestSignedAgreement() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.loadAccount(context).getSessionid());
		map.put("uid", App.loadAccount(context).getUid());
		map.put("agreementid", agreementId);
		// The index passed here must match the case in handleApiResponse.
		requestApiWithIndex(App.baseUrl + "/setting/findSignedAgreement", "【我的协议】获取已签协议", map,65541);
	}

	@Override
	public void handleOtherMessage(Message msg) {
		switch (msg.what){
			case MSG_INIT_WEBVIEW:
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				// The HTML is loaded as an inline UTF-8 string with no base URL.
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				break;
		}

	}

	@Override
	public void handleApiResponse(String json, int index) throws Exception {
		super.handleApiResponse(json, index);
		switch (index) {
			case 65541:
				JSONObject jo = new JSONObject(json);
				// optInt yields 0 when errcode is absent, so a reply without it is treated as
				// success.
				if (jo.optInt("errcode") == 0) {
					content = jo.getString("content");
				}
				// The load message is posted whatever the errcode, so a failed reply renders the
				// previous content, which is null on first load.
				messageHandler.obtainMessage(MSG_INIT_WEBVIEW).sendToTarget();
		}
	}


	@Override
	public void initStatusBar() {
		super.initStatusBar();
		if (!PermissionUtil.setStatusBarLightMode(this,true)) {
			PermissionUtil.setStatusBarColor(this,0x55000000);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signed_agreement_details_activity);
		// webView is bound before the request is sent, so it is set when the response's load
		// message runs.
		initWebView();
		agreementId = getIntent().getStringExtra("Agreementid");
		if (agreementId == null) {// 获取之前签订的协议id，判断id是否为空
			showErrorMessage("agreementId不能为空");
			finish();
		} else {
			requestSignedAgreement();
		}
	}

	public final void initWebView() {
		webView = (WebView) findViewById(R.id.agreement_webview);// 电子协议
	}
}
