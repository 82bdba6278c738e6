/*
 * Base fragment for screens that post form requests and report the results in dialogs. post turns
 * the parameters into a map, shows one shared non-cancelable loading dialog, sends the request
 * through VolleyHttpUtil and reads errcode from the JSON reply. A zero code goes through URL
 * decoding and parsing into the onResponseOk hooks. Other codes, except the session code 40051,
 * lead to an optional error dialog and onResponseFail, and network failures lead to
 * onResponseError. Error text travels through handler as SHOW_TOAST, while other message codes
 * reach handleMessage. The context comes from onAttach, so dialogs and requests need the fragment
 * to be attached.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.util.LogUtil;
import app.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.AlertDialogBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BaseFragment extends Fragment implements TraceFieldInterface {
	/**
	 * One progress dialog is created lazily and then reused, so showDialog updates its message
	 * instead of stacking a second dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Message code that the handler turns into a message dialog; subclass messages need other
	 * codes, because this one never reaches handleMessage.
	 */
	public static final int SHOW_TOAST = 1000;

	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here for the dialog helpers; before attach this field is still null, and the
		// dialogs would get a null context.
		context = activity;
	}

	protected void showDialog(String s) {
		showDialog(s, true);
	}

	@SuppressWarnings("deprecation")
	public void showDialog(String loadingText, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, "", loadingText);
		} else {
			progressDialog.setMessage(loadingText);
			progressDialog.show();
		}
		// Applied on every call, so the flag follows the latest caller even when the dialog is
		// reused.
		progressDialog.setCancelable(cancelable);
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void showDialog(boolean b) {
		showDialog(getString(R.string.loading), b);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String result) {
		if (!TextUtils.isEmpty(result)) {
			AlertDialogBuilder.create(context).setMessage(result, Gravity.CENTER).setPositiveButton("确定", null).show();
		}
	}

	public void showToast(String result, final BaseDialog.ButtonCallback listener) {
		if (!TextUtils.isEmpty(result))
			AlertDialogBuilder.create(context).setMessage(result, Gravity.CENTER).setPositiveButton("确定", listener).show();
	}

	public boolean refreshSessionId(final String sessionid) {
		return false;
	}

	public void post(String action, List<NameValuePair> params, final int actionId) {
		showDialog(false);
		HashMap<String, String> param = new HashMap<String, String>();
		if (params != null) {
			for (NameValuePair vp : params) {
				param.put(vp.getName(), vp.getValue());
			}
		}
		post(action, param, actionId);
	}

	public void post(String action, HashMap<String, String> param) {
		post(action, param, 0);
	}

	public void post(String action, HashMap<String, String> param, final int actionId) {
		post(action, param, actionId, true);
	}

	public void post(String action, HashMap<String, String> param, final int actionId, final boolean showError) {
		// Non-cancelable, so the user cannot close the loading dialog while the request runs; it
		// is closed in both callbacks instead.
		showDialog(false);
		VolleyHttpUtil.post(action, param, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
					// optInt returns 0 when errcode is absent, so a reply without that field
					// counts as success.
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");
					if (errcode == 0) {
						onResponseOk(response, actionId);
					} else {
						if (40051 == errcode) {
							// Session code: only refreshSessionId runs, with no error dialog and
							// no onResponseFail; here it returns false and does nothing, so
							// subclasses override it.
							refreshSessionId(App.getAccount(context).getSessionid());
						} else {
							if (showError) {
								handler.obtainMessage(SHOW_TOAST, errmsg).sendToTarget(); //收到错误信息，弹出提示
							}
							onResponseFail(actionId); //调用回调函数
						}
					}
				} catch (JSONException e0) {
					e0.printStackTrace();
					showToast(R.string.unknown_json);
				} catch (Exception e1) {
					e1.printStackTrace();
					showToast(TextUtils.isEmpty(e1.getMessage()) ? getString(R.string.unknown_error) : e1.getMessage());
				}
				dismissDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.w(null, error.getMessage());
				dismissDialog();
				// The dialog closes before onResponseError runs, and the network error message is
				// shown whatever the hook did.
				onResponseError(actionId);
				showToast(R.string.network_error);
			}

		});
	}

	/**
	 * 网络出错后回调
	 * 
	 * @param actionId
	 */
	protected void onResponseError(int actionId) {

	}

	/**
	 * 请求返回错误信息后回调
	 * 
	 * @param actionId
	 */
	protected void onResponseFail(int actionId) {

	}

	protected void onResponseOk(String response, int actionId) throws Exception {
		onResponseOk(response, actionId, null);
	}

	protected void onResponseOk(String response, int actionId, Object extra) throws Exception {
		// The body is URL-decoded before parsing, so a plus sign becomes a space and percent
		// escapes become characters.
		String dec = URLDecoder.decode(response, "utf-8");
		LogUtil.i(null, "response URLDecoder.decode:" + dec);
		// A null extra goes to the two-argument JSON hook, which subclasses override; a non-null
		// extra skips it and goes to the three-argument hook.
		if (extra == null) {
			onResponseOk(NBSJSONObjectInstrumentation.init(dec), actionId);
		} else {
			onResponseOk(NBSJSONObjectInstrumentation.init(dec), actionId, extra);
		}
	}

	protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
		onResponseOk(jsonObject, actionId, null);
	}

	protected void onResponseOk(JSONObject jsonObject, int actionId, Object extra) throws Exception {
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			default:
				BaseFragment.this.handleMessage(msg);
				break;
			}
		}
	};

	protected void handleMessage(Message msg) {
		//处理子类消息
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported under the concrete subclass name, so each screen is tracked
		// separately.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
	}

}
