/*
 * Shows the detailed explanation of one knowledge point, fetched by the code in the "zhishidian"
 * intent extra. initView sets the title and, only when the code is non-empty, calls
 * loadKnowledgePoint, which posts to /getknowpointbycode_v2. Non-empty HTML content is rendered
 * into contentView by a RichTextLoader. Every other outcome shows a message instead.
 */
package cn.talnono.question;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.net.CloudApiClient;
import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.pic.RichTextLoader;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import org.json.JSONObject;

public class KnowledgePointAct extends BaseActivity implements View.OnClickListener {

	private TextView contentView;
	private String code;
	private Drawable background = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_knowledge_point);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText("考点精解");
		contentView = (TextView) findViewById(R.id.content);
		code = getIntent().getStringExtra("zhishidian");
		// With no code, the screen stays empty and no request is sent.
		if (!TextUtils.isEmpty(code)) {

			loadKnowledgePoint();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			this.onBackPressed();
			break;
		}
	}

	/**
	 * 考点精解
	 */
	private void loadKnowledgePoint() {
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getknowpointbycode_v2");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		apiRequest.addParam("knowpointcode", code, ParamPosition.BODY, false);
		// Screen sizes are sent as twice the dp values held by MainAct. For example, a 360 dp wide
		// screen sends "720".
		apiRequest.addParam("screenwidth", String.valueOf(MainAct.screenWidthDp * 2), ParamPosition.BODY, false);
		apiRequest.addParam("screenheight", String.valueOf(MainAct.screenHeightDp * 2), ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest arg0, Exception arg1) {
				KnowledgePointAct.this.dismissLoading();
				arg1.printStackTrace();
				KnowledgePointAct.this.messageHandler.post(new Runnable() {

					@Override
					public void run() {
						KnowledgePointAct.this.showMessage("加载失败，请检查网络");
					}
				});
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				// The loading indicator is dismissed before the body is parsed, whatever the
				// outcome.
				KnowledgePointAct.this.dismissLoading();
				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);

					int errCode = jsonObject.optInt("errcode");
					final String errmsg = jsonObject.optString("errmsg");
					if (errCode == 0) {
						// getString throws if the field is missing. That lands in the catch below
						// and shows the generic load-failure message.
						final String content = jsonObject.getString("content");
						if (!TextUtils.isEmpty(content)) {
							// RichTextLoader sets text on contentView from its constructor, so it
							// is created through messageHandler like the other UI updates here.
							// Any exception it throws is only printed.
							KnowledgePointAct.this.messageHandler.post(new Runnable() {

								@Override
								public void run() {
									try {
										new RichTextLoader(KnowledgePointAct.this, contentView, content, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							KnowledgePointAct.this.messageHandler.post(new Runnable() {

								@Override
								public void run() {
									KnowledgePointAct.this.showMessage("知识点内容为空");
								}
							});
						}

					} else {
						// A non-zero errcode shows the server's errmsg unchanged.
						KnowledgePointAct.this.messageHandler.post(new Runnable() {

							@Override
							public void run() {
								KnowledgePointAct.this.showMessage(errmsg);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					KnowledgePointAct.this.messageHandler.post(new Runnable() {

						@Override
						public void run() {
							KnowledgePointAct.this.showMessage("加载失败");
						}
					});
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (background != null) {
			Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
	}
}
