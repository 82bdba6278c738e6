/*
 * Sends form POST requests through the app-wide Volley queue. Each successful reply is screened
 * for the login-timeout errcode before it is passed on. A reply with errcode 40051 sends the user
 * to the login action and never reaches the caller's listener. Errors go straight to the caller's
 * error listener.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prisavan.App;
import app.ui.CustomToast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基于Volley的POST请求工具
 */
public class HttpRequestUtil {

	public static String charset = "UTF-8";

	/**
	 * 发送post请求
	 *
	 * @param url
	 * @param params
	 *            参数
	 * @param listener
	 *            回调方法
	 * @param errorListener
	 *            錯誤回掉方法
	 */
	public static void sendPostRequest(final String url, final HashMap<String, String> params,
	                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// This writes into the caller's own map, so the market entry remains there after the call.
		if (AppUtils.isDebug()) {
			params.put("market", App.channelName);
		}
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
		// 正确返回
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Logger.info("VolleyHttpUtil", "onResponse URL:" + url);
						Logger.info("VolleyHttpUtil", "response:" + response);
						// Non-JSON replies still reach the listener, because handleLoginTimeout
						// returns false when parsing fails.
						if (handleLoginTimeout(response)) {
							return;
						}
						if (listener != null) {
							listener.onResponse(response);
						}
					}

				}, errorListener) {
			// Any policy passed in, by Volley or by a caller, is replaced by a 20-second timeout
			// with zero retries.
			public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
				super.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				return this;
			};

			// 编码类型
			protected String getParamsEncoding() {
				return charset;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				Logger.info("VolleyHttpUtil", "URL:" + url);
				if (params != null) {
					// 只记录参数名，避免会话等敏感值写入日志
					Logger.info("VolleyHttpUtil", "params:" + params.keySet().toString());
				}
				return params;
			};
		};
		if (listener != null) {
			System.out.println(listener.toString() + "++++++++++++++++++++++" + listener.hashCode());
			// The listener's hash code becomes the tag, so all requests made for one listener can
			// be cancelled together through the queue.
			mStringRequest.setTag(listener.hashCode());
		}
		App.requestQueue.add(mStringRequest);// 直接添加到全局的队列里
	}

	/**
	 * 处理登录超时 40051
	 * @param response
	 * @return true则login timeout，否则为正常的业务请求返回，
	 */
	public static boolean handleLoginTimeout(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errCode = jsonObject.optInt("errcode");
			if (40051 == errCode) {
				Context context = App.getInstance();
				Intent intent = new Intent("cn.talnono.action.login");
				// The context is the application, not an activity, so the new-task flag is
				// required to start an activity from it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				App.finishAllActivities();
				CustomToast.makeToast(context, "登录已超时，请重新登录", Toast.LENGTH_LONG).show();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
