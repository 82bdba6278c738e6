/*
 * Shows the user agreement as a web page under a fixed title, with a back button that closes the
 * screen. A progress dialog appears when loading starts and is dismissed when the page finishes or
 * the activity is destroyed.
 */
package cn.talnono.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.main.BaseActivity;

import app.util.PermissionUtil;

public class UserAgreementAct extends BaseActivity {
    WebView webView = null;
    ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);

        TextView textview = (TextView) findViewById(R.id.tvTitle_layout_login_title);
        textview.setText("用户协议");

        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {
            //加上环行进度条
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The dialog is created in loadPage right after loading starts, and this
                    // callback runs later on the main thread.
                    progressDialog.dismiss();
                }
            });
            loadPage("http://api2.service.example/api/statement.htm");
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog may still be showing if the page never finished, so it is closed before the
        // window goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * 加载Web网页
     *
     * @param url
     */
    private void loadPage(String url) {
        if (webView != null) {
            webView.loadUrl(url);
            progressDialog =
                    ProgressDialog.show(this, null, "页面加载中，请稍后..");
            webView.reload();

        }
    }

}
