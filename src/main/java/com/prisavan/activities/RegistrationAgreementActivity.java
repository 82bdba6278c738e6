/*
 * Shows either the registration agreement or the privacy policy in a WebView, fetched from the
 * server as HTML. Intent extras choose the endpoint and may switch the request to a
 * personal-information list and retitle the page; the response body's "content" field is rendered
 * as the page.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.util.PermissionUtil;

public class RegistrationAgreementActivity extends BaseApiActivity {

    /**
     * 是否显示用户注册协议
     */
    public boolean isUserReport;

    public WebView webView;
    public TextView titleTv;
    public String agreementTitle, agreementType, content;

    public ImageView backIv;

    public boolean isUserTip; // 用户个人信息收集清单
    public boolean isSdkTip; // 第三方共享个人信息清单

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_register__agreement_layout);
        Intent intent = getIntent();
        // Missing extra defaults to the registration agreement; false selects the privacy policy.
        isUserReport = intent.getBooleanExtra("isUserRpt", true);
        isUserTip = intent.getBooleanExtra("isUserTip", false);
        isSdkTip = intent.getBooleanExtra("isSDKTip", false);
        initViews();
        loadAgreement();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(RegistrationAgreementActivity.this, 1426063360);
        }
    }

    /**
     * 加载协议
     */
    public final void loadAgreement() {
        String API = null;
        // The title is set here first and may be overwritten in requestAgreement, so the calls
        // must stay in this order.
        if (isUserReport) {
            agreementTitle = "用户注册协议";
            API = "/userInfo/getYTKRegistrationAgreement";
        } else {
            agreementTitle = "隐私政策";
            API = "/userInfo/getYTKPrivacyAgreement";
        }
        agreementType = "2";
        titleTv.setText(agreementTitle);
        requestAgreement(API, agreementType);
    }

    public final void requestAgreement(String api, String agreementType) {
        Map<String, String> params = new HashMap<>(6);
        params.put("type", agreementType);
        params.put("appname", this.getResources().getString(R.string.app_name));
        // 用户个人信息收集清单
        if (isUserTip) {
            titleTv.setText("收集个人信息清单");
            params.put("agreementType", "2");
            // 第三方共享个人信息清单
        } else if (isSdkTip) {
            titleTv.setText("第三方共享个人信息清单");
            params.put("agreementType", "1");
        }

        // fromWhere is not passed explicitly, so handleApiResponse treats every response the same
        // way.
        requestApi(App.baseUrl + api, isUserReport ? "【登录_注册】" : "【登录_注册】获取新隐私协议_亿题库", params);
    }

    public final void initViews() {
        backIv = findViewById(R.id.gobcak_iv);
        backIv.setOnClickListener(this::onBackClicked);

        titleTv = findViewById(R.id.tetle_tv);

        webView = findViewById(R.id.register_agreement_wv);
        WebSettings webSetting = webView.getSettings();
        webSetting.setDefaultTextEncodingName("UTF-8");
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void handleApiResponse(String response, int fromWhere) throws Exception {
        super.handleApiResponse(response, fromWhere);
        JSONObject jsonObject = new JSONObject(response);
        content = jsonObject.optString("content");
        // optString gives an empty string when "content" is missing, so the WebView then shows a
        // blank page; a null base URL means relative links in the HTML do not resolve.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

    }


}
