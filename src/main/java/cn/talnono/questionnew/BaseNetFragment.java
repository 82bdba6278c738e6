/*
 * Base fragment that sends Cloud API requests and routes each JSON reply to hooks that subclasses
 * override, with a shared loading dialog and alert helpers. sendRequestFull wraps the request id
 * in a RequestCallback and hands the request to CloudApiClient. The callback reads and parses the
 * reply, then posts the UI work to handler. An errcode of 0 flows through handleResponseBody,
 * handleResponse and onResponseData into onResponseWithExtra. Other codes become a what=1000
 * message that handler shows as an alert, followed by onRequestDone and handleErrorResponse.
 * onAttach must run before any request or dialog, because it sets context.
 */
package cn.talnono.questionnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.view.AlertDialogBuilder;
import cn.talnono.view.BaseDialog.ButtonCallback;
import app.ui.CustomToast;
import cn.talnono.view.LoadingDialog;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.util.Logger;
import app.net.CloudApiClient;

public class BaseNetFragment extends Fragment {

	/**
	 * Set in onAttach and used by every dialog, alert and intent here, so it is null before the
	 * fragment attaches.
	 */
	protected Context context;
	private RequestCallback callback;
	private LoadingDialog loadingDialog;
	public String tag;
	/**
	 * Read by the callback when the reply arrives, so it holds the type stored by the most recent
	 * sendRequestFull, not a copy per request.
	 */
	private String apiType;

	/**
	 * A message with what 1000 carries the server errmsg in obj and the errcode in arg1; any other
	 * what goes to handleMessage2.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// 40052 shows the message as sent, and 40006 appends a re-login prompt; in both
				// cases the button opens ShortMessageLoginActivity and then closes every activity
				// through App.
				if (msg.arg1 == 40052) {
					showAlertWithListener(String.valueOf(msg.obj), new ButtonCallback() {
						@Override
						public void onButtonClick(int which, View view) {
							context.startActivity(new Intent(context, ShortMessageLoginActivity.class));
							App.finishAllActivities();
						}
					});
				} else if (msg.arg1 == 40006) {
					showAlertWithListener(msg.obj + ",请重新登录", new ButtonCallback() {
						@Override
						public void onButtonClick(int which, View view) {
							context.startActivity(new Intent(context,
									ShortMessageLoginActivity.class));
							App.finishAllActivities();
						}
					});
				} else {
					showAlert(String.valueOf(msg.obj));
				}
				break;
			default:
				handleMessage2(msg);
				break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		tag = getClass().getSimpleName();
	}

	/**
	 * 显示加载对话框
	 */
	public void showLoading(boolean cancelable)
	{
		showLoadingDialog("", cancelable);
	}

	/**
	 * 显示带文字加载对话框
	 *
	 * @param text
	 *            提示文字
	 * @param cancelable
	 *            点击任何地方是否取消
	 */
	public void showLoadingDialog(String text, boolean cancelable) {
		// The dialog is created once and reused, so repeated show calls act on the same instance.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(context);
		}
		if (!TextUtils.isEmpty(text)) {
			loadingDialog.setMessage(text);
		}

		if (loadingDialog == null) {
			return;
		}

		// The dialog is shown only while the fragment is attached to an activity, but cancelable
		// is still applied either way.
		if (isAdded() && getActivity() != null) {
			loadingDialog.show();
		}

		loadingDialog.setCancelable(cancelable);
	}

	/**
	 * 隐藏加载对话框
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoading();
		if (handler != null) {
			// Dropping all pending callbacks and messages keeps posted reply handlers and error
			// alerts from running after the fragment is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 显示错误信息
	 *
	 */
	protected void showToastRes(int resid) {
		// getString needs an attached fragment, so a detached fragment shows nothing.
		if (isAdded()) {
			showAlert(getString(resid));
		}
	}

	/**
	 * 显示错误信息
	 *
	 */
	public void showAlert(String msg) {
		// An empty or null message produces no dialog at all.
		if (!TextUtils.isEmpty(msg)) {
			AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER)
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * 显示错误信息
	 *
	 */
	public void showAlertWithListener(String msg, ButtonCallback callback) {
		if (!TextUtils.isEmpty(msg)) {
			AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER)
					.setPositiveButton("确定", callback).show();
		}
	}

	/**
	 * session回调
	 *
	 */
	public boolean showToast(String session) {
		// Stores the given session id through App and always returns true.
		App.getInstance().refreshSession(session);
		return true;
	}

	/**
	 * 发请求
	 */
	public void sendRequest(ApiRequest request, String type, int requestId,
			boolean isNotShowLoading) {
		// When isNotShowLoading is true, sendRequestFull calls showLoading again, which reuses the
		// same dialog.
		showLoading(false);
		sendRequestFull(request, type, requestId, isNotShowLoading, true);
	}

	/**
	 * 默认先显示加载对话框
	 */
	public void sendRequestDefault(ApiRequest request, String type, int requestId) {
		showLoading(false);
		sendRequestFull(request, type, requestId, true, true);
	}

	protected void handleMessage2(Message msg) {

	}

	/**
	 * 发请求,完全自定义
	 */
	public void sendRequestFull(ApiRequest request, String type, int requestId,
			boolean isNotShowLoading, boolean isShowOkOrWrong) {
		// Despite the name, true shows the loading dialog.
		if (isNotShowLoading) {
			showLoading(false);
		}
		callback = new RequestCallback(requestId, isShowOkOrWrong);
		this.apiType = type;
		// Only the four strings javaapi, api, saapi and ytkapi send anything. Any other type still
		// replaces callback and apiType but sends no request.
		if (TextUtils.equals(type, "javaapi")) {
			CloudApiClient.getInstance().sendRequest(request, callback);
		} else if (TextUtils.equals(type, "api")) {
			CloudApiClient.getInstance().sendRequest(request, callback);
		} else if (TextUtils.equals(type, "saapi")) {
			CloudApiClient.getInstance().sendRequest(request, callback);
		} else if (TextUtils.equals(type, "ytkapi")) {
			CloudApiClient.getInstance().sendRequest(request, callback);
		}
	}

	/** 作为请求回调处理 */
	class RequestCallback implements ApiCallback {
		private int requestCode;
		private boolean isShowOkOrWrong;

		public RequestCallback(int requestCode, boolean isShowOkOrWrong) {
			this.requestCode = requestCode;
			this.isShowOkOrWrong = isShowOkOrWrong;
		}

		@Override
		public void onFailure(ApiRequest request, Exception exception) {
			hideLoading();
			if (isShowOkOrWrong) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							CustomToast
									.makeText(context, R.string.network_error,
											Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// Unlike the toast, this hook is called directly on whatever thread delivered the
			// failure, not posted to handler.
			onRequestError(requestCode);
		}

		@Override
		public void onResponse(final ApiRequest request,
				final ApiResponse response) {
			hideLoading();
			try {
				String responseString = null;
				if (TextUtils.equals("api", apiType)) {
					responseString = CloudApiClient.readResponse(response, request);
				} else if (TextUtils.equals("javaapi", apiType)) {
					responseString = CloudApiClient.readResponse(response, request);
				} else if (TextUtils.equals("saapi", apiType)) {
					responseString = CloudApiClient.readResponse(response, request);
				} else if (TextUtils.equals(apiType, "ytkapi")) {
					responseString = CloudApiClient.readResponse(response, request);
				}
				JSONObject json = new JSONObject(responseString);
				// optInt yields 0 for a missing key, so a reply with no errcode field is treated
				// as a success.
				final int errcode = json.optInt("errcode");
				final String errMsg = json.optString("errmsg");
				final String body = responseString;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (errcode == 0) {
							try {
								handleResponseBody(body, requestCode);
							} catch (Exception e) {
								Logger.warn(tag, e.getMessage());
								showToastRes(R.string.unknown_json);
								onResponseParseError(request, response, requestCode);
							}
						} else {
							// For 40051 the session is refreshed from the stored account, and no
							// alert or error hook runs.
							if (40051 == errcode) {
								showToast(App.getAccount(context).getSessionid());
							} else {
								// The alert goes out as message 1000 and is handled later.
								// onRequestDone and handleErrorResponse run right away, and their
								// exceptions are only logged.
								Message msg = handler.obtainMessage(1000,
										errMsg);
								msg.arg1 = errcode;
								msg.sendToTarget();
								try {
									onRequestDone(requestCode);
									handleErrorResponse(body, requestCode);
								} catch (Exception e) {
									Logger.warn(tag, e.getMessage());
								}
							}
						}

					}
				});
			} catch (Exception e) {
				// Reached when reading or parsing the reply throws, including when no apiType
				// branch matched; the alert and the parse-error hook are posted to handler.
				Logger.warn(tag, e.getMessage());
				handler.post(new Runnable() {
					@Override
					public void run() {
						showToastRes(R.string.unknown_json);
						onResponseParseError(request, response, requestCode);
					}
				});
			}

			if (isShowOkOrWrong) {
				hideLoading();
			}
		}

	}

	protected void onResponseParseError(ApiRequest request,
			ApiResponse response, int requestCode) {
		hideLoading();
	}

	protected void onRequestError(int requestCode) {
		hideLoading();
	}

	protected void onRequestDone(int requestCode) {
		hideLoading();
	}

	/** 处理 errcode 非 0 的返回内容 */
	protected void handleErrorResponse(String body, int requestCode)
			throws Exception {
		hideLoading();
		try {
			// Decoding turns "a%20b+c" into "a b c"; if decoding throws, the body is parsed as
			// received.
			body = URLDecoder.decode(body, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		onResponseSuccess(new JSONObject(body), requestCode);
	}

	protected void handleResponseBody(String body, int requestCode)
			throws Exception {
		// Always null, so handleResponse always takes the onResponseData branch.
		JSONObject context = null;
		handleResponse(body, requestCode, context);
	}

	protected void handleResponse(String body, int requestCode, Object context)
			throws Exception {
		try {
			body = URLDecoder.decode(body, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (context == null) {
			onResponseData(new JSONObject(body), requestCode);
		} else {
			onResponseWithExtra(new JSONObject(body), requestCode, context);
		}
	}

	protected void onResponseWithExtra(JSONObject body, int requestCode,
			Object context) throws Exception {

	}

	protected void onResponseData(JSONObject body, int requestCode)
			throws Exception {
		// A subclass may override either onResponseData or onResponseWithExtra, which receives a
		// null extra from this path.
		onResponseWithExtra(body, requestCode, null);
	}

	/**
	 * Receives the parsed body of replies whose errcode is not 0, by way of handleErrorResponse.
	 */
	protected void onResponseSuccess(JSONObject body, int requestCode) {

	}

}
