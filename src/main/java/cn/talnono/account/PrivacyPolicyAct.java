/*
 * Shows the privacy policy page in a WebView under a titled header whose back button closes the
 * screen. The WebViewClient is set before loadPage runs, so the progress dialog that loadPage
 * opens is dismissed from onPageFinished once the page is done.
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

public class PrivacyPolicyAct extends BaseActivity {
	WebView webView = null;
	ProgressDialog loadingDialog2 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);

		((TextView) findViewById(R.id.tvTitle_layout_login_title)).setText("隐私政策");
		findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = (WebView)findViewById(R.id.webView);
		if (webView != null) {
			// onPageFinished relies on loadingDialog2 having been created by loadPage before the
			// page finishes.
			WebViewClient webClient = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					loadingDialog2.dismiss();
				}
			};

			webView.setWebViewClient(webClient);

			String url = "http://api2.exam-portal.example/api/privacy.htm";
			loadPage(url);
		}
	}
	
	@Override
	public void initWindow() {
		super.initWindow();
		// Falls back to tinting the status bar with a fixed color when light status bar mode can't
		// be set.
		if (!PermissionUtil.setStatusBarLightMode(this, true)) {
			PermissionUtil.setStatusBarColor(this, 1426063360);
		}
	}
	
	
    /**
     * Does nothing when the layout has no WebView; otherwise it starts the load and shows a
     * blocking dialog that stays up until onPageFinished.
     */
    private void loadPage(String url) {
    	if (webView != null) {
    		webView.loadUrl(url);
			loadingDialog2 = ProgressDialog.show(this, null, "页面加载中，请稍后..");
    		webView.reload();
		}
    }
}
