package cn.talnono.account;

import android.os.Bundle;
import android.webkit.WebView;

import cn.talnono.R;
import cn.talnono.main.BaseActivity;

/**
 * Shows a signed course agreement: the "agreement" extra holds its HTML text as the server sent it.
 */
public class ViewAgreementAct extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_h5);
		WebView webView = findViewById(R.id.web_h5);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("agreement"), "text/html", "UTF-8", null);
	}
}
