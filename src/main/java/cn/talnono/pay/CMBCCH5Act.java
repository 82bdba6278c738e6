package cn.talnono.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.talnono.R;
import cn.talnono.main.BaseActivity;

/**
 * The bank's card-pay web page (China Merchants Bank), opened with the signed request as "url". The bank's
 * pay gateway is not part of this build: the page shows the request it would post and, as a pay stand-in,
 * returns unpaid (the caller's paid result, 3, is never set here).
 */
public class CMBCCH5Act extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unionpay_h5);
		String request = getIntent().getStringExtra("url");
		WebView webView = (WebView) findViewById(R.id.web);
		webView.loadDataWithBaseURL(null, TextUtils.htmlEncode(request == null ? "" : request), "text/html", "utf-8", null);
		setResult(RESULT_CANCELED);
	}
}
