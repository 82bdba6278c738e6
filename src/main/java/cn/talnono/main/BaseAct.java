/*
 * Base activity that gives subclasses a sliding menu, screen-state tracking, analytics hooks, a
 * reusable progress dialog, centered alert dialogs and a Volley POST pipeline. A POST shows the
 * progress dialog and then reads the reply's errcode. Zero sends the body down the onResponseOk
 * chain, which URL-decodes it, parses it to JSON and ends in an empty hook that subclasses
 * override. 40051 goes to refreshSessionId, and any other code is shown as a dialog through
 * handler. Subclasses tell their requests apart by actionId and can take their own message codes
 * in handleMessage.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.util.LogUtil;
import app.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog.ButtonCallback;
import cn.talnono.view.AlertDialogBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BaseAct extends SlidingFragmentActivity {
	
	/**
	 * Set to the subclass's simple name in onCreate and used as the log tag, so it is null before
	 * onCreate runs.
	 */
	public String TAG; 
	protected Context context;
	private ProgressDialog progressDialog;
	public static final int SHOW_TOAST = 1000;
	
	/**
	 * Starts as true and is updated by mOnReceiver on screen on and off broadcasts. isFront
	 * combines it with the top-task package check.
	 */
	protected boolean isScreenOn = true;
	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the current account into the state bundle so onRestoreInstanceState can put it
		// back when the activity is recreated.
		App.saveAccountToBundle(outState);
        PushAgent.getInstance(context).onAppStart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		App.restoreAccountFromBundle(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sliding-menu base needs a behind view while the activity is being created, and
		// main_left_layout supplies it for every subclass.
		setBehindContentView(R.layout.main_left_layout);
		
		// TOUCHMODE_NONE turns off swiping on the content, so the menu opens only from code such
		// as a showMenu call.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		TAG = getClass().getSimpleName();
		context = this;
		// The same receiver is registered for both screen actions. The single unregisterReceiver
		// call in onDestroy removes both registrations.
		registerReceiver(mOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(mOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mOnReceiver);
		// Dismissing here keeps the progress dialog from outliving the activity window.
		dismissDialog();
	}
	
	public boolean isFront() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of only the most recent task. The app counts as in front when
		// that activity belongs to this package and the screen is on.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		LogUtil.d("", "pkg:" + cn.getPackageName());
		return cn.getPackageName().equals(context.getPackageName()) && isScreenOn;
	}

	public void showDialog(boolean cancelable) {
		showDialog(getString(R.string.loading), cancelable);
	}
	protected void showDialog(String message) {
		showDialog(message, true);
	}
	
	public void showDialog(String message, boolean cancelable) {
		// Does nothing while the activity is finishing, so no dialog is opened on a closing
		// window.
		if(!isFinishing()){
			// One ProgressDialog is created lazily and reused. Later calls only replace its
			// message and show it again, and cancelable is applied on every call.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", message);
			}else{
				progressDialog.setMessage(message);
				progressDialog.show();
			}
			progressDialog.setCancelable(cancelable);
		}
	}
	
	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showToast(int rid) {
		showToast(getString(rid));
	}
	
	public void showToast(String msg) {
		// Despite the name, this opens a modal alert with one confirm button. A null or empty
		// message shows nothing.
		if (!TextUtils.isEmpty(msg)) {
			AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
					.setPositiveButton("确定", null).show();
		}
	}
	public void showToast(String msg, ButtonCallback listener) {
		if (!TextUtils.isEmpty(msg)) {
			AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
					.setPositiveButton("确定", listener).show();
		}
	}
	protected void showAlertDialog(String title, String msg, String positive_txt, ButtonCallback listener) {
		AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setPositiveButton(positive_txt, listener).show();
	}
	
	public void showAlertDialog(String title, String msg, String positive_txt, ButtonCallback positvie_listener,
			String negative_txt, ButtonCallback negative_listener) {
		AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setPositiveButton(positive_txt, positvie_listener).setNegativeButton(negative_txt, negative_listener)
				.show();
	}
	
	public void showAlertDialog(String title, String msg, String positive_txt, ButtonCallback positvie_listener,
			String negative_txt, ButtonCallback negative_listener, boolean cancelable) {
		AlertDialogBuilder.create(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setPositiveButton(positive_txt, positvie_listener).setNegativeButton(negative_txt, negative_listener)
				.setCancelable(cancelable).show();
	}
	
	/**
	 * 用volley框架发送POST请求
	 */
	public void post(String url, List<NameValuePair> params, int actionId) {
		// Copies the pairs into a map, where a repeated name overwrites the earlier value, then
		// goes on to the map-based post with showDialog and autoDismiss both true.
		showDialog(false);
		HashMap<String, String> param = new HashMap<String, String>();
		if (params != null) {
			for (NameValuePair vp : params) {
				param.put(vp.getName(), vp.getValue());
			}
		}
		post(url, param, actionId);
	}
	/**
	 * 用volley框架发送POST请求
	 */
	public void post(String url, HashMap<String, String> params) {
		// actionId 0 is the default for callers that send only one kind of request.
		post(url, params, 0);
	}
	public void post(String url, HashMap<String, String> params, final int actionId) {
		post(url, params, actionId, true, true);
	}
	/**
	 * @param url
	 * @param params
	 * @param actionId
	 * @param showDialog 是否显示进度条
	 * @param autoDismiss 响应处理后是否关闭进度条
	 */
	public void post(String url, HashMap<String, String> params, final int actionId, boolean showDialog, final boolean autoDismiss) {
		// The dialog is made non-cancelable, so the user cannot dismiss it while the request runs.
		if(showDialog)
			showDialog(false);

		VolleyHttpUtil.post(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String ret) {
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
					// optInt gives 0 when errcode is absent, so a reply without errcode counts as
					// a success.
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");
					if (errcode == 0) {
						onResponseOk(ret, actionId);
					} else if (40051 == errcode) {
						// Sends the stored account's session id to refreshSessionId. The base
						// version does nothing and returns false, and no message is shown for this
						// code.
						refreshSessionId(App.getAccount(context).getSessionid());
					} else {
						// The error text goes through handler so the SHOW_TOAST case can swap in a
						// local message before showing it.
						handler.obtainMessage(SHOW_TOAST, errmsg).sendToTarget();
						dismissDialog();
					}
				} catch (JSONException e) {
					LogUtil.w(TAG, e.getMessage());
					showToast(R.string.unknown_json);
					dismissDialog();
				} catch (Exception e) {
					LogUtil.w(TAG, e.getMessage());
					showToast(R.string.network_error);
					dismissDialog();
				}
				// With autoDismiss false, only the error paths close the dialog, so after a
				// success it stays up until the subclass calls dismissDialog.
				if (autoDismiss)
					dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// Failures that Volley reports, such as timeouts and HTTP errors, close the dialog
				// whatever autoDismiss is.
				LogUtil.w(TAG, e.getMessage());
				showToast(R.string.network_error);
				dismissDialog();
			}
		});
	}
	protected void onResponseOk(String ret, int actionId) throws Exception  {
		onResponseOk(ret, actionId, null);
	}

	protected void onResponseOk(String ret, int actionId, Object extra) throws Exception {
		// The whole body is URL-decoded as UTF-8 and then parsed again, so the hooks get decoded
		// text, while the errcode check in post read the raw body.
		ret = URLDecoder.decode(ret, "utf-8");
		LogUtil.i(TAG, "response URLDecoder.decode:" + ret);
		// With no extra, a parse failure is printed and then propagates to the caller's catch;
		// with an extra it propagates directly.
		if (extra == null) {
			try {
				onResponseOk(NBSJSONObjectInstrumentation.init(ret), actionId);
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			onResponseOk(NBSJSONObjectInstrumentation.init(ret), actionId, extra);
		}
	}
	
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		onResponseOk(jsonObject, actionId, null);
	}

	/**
	 * Empty hook that subclasses override to handle a successful reply. Every other onResponseOk
	 * overload ends here, with extra null unless a caller passed one.
	 */
	protected void onResponseOk(JSONObject jsonObject, int actionId, Object extra) {

	}
	
	/**
	 * Receives each message sent to handler whose what is not SHOW_TOAST. The base version ignores
	 * them.
	 */
	protected void handleMessage(Message msg) {
		
	}
	
	/**
	 * Created while the activity is constructed, normally on the main thread, so messages sent
	 * from other threads are handled on the UI thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				// One server message, saying the username does not exist, is replaced with one
				// saying the account does not exist. Any other text is shown as sent.
				if ("username不存在".equals(String.valueOf(msg.obj))) {
					showToast("该账号不存在");
				}else{
					showToast(String.valueOf(msg.obj));
				}
				break;
			default:
				BaseAct.this.handleMessage(msg);
				break;
			}
		}
	};
	
	// 子类可覆盖以刷新sessionId
	public boolean refreshSessionId(String sessionid) {
		// Returning false means no refresh was done. post ignores the result.
		return false;
	}

}
