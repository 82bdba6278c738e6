/*
 * Shows the H5 page whose address arrives in the "h5url" extra, loading it into the layout's
 * WebView once the content view is set.
 */
package cn.talnono.main;

import android.os.Bundle;
import android.webkit.WebView;

import cn.talnono.R;

/**
 * WebView展示h5的页面
 * 参数：@h5url : H5链接的地址
 */
public class WebViewAct extends BaseActivity
{
	private WebView webView;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web_h5);
		url = getIntent().getStringExtra("h5url");
		initWebView();
	}

	private void initWebView()
	{
		webView = findViewById(R.id.web_h5);
		webView.loadUrl(url);
	}
}
