/*
 * On each onTick, checks whether this account is logged in elsewhere: it posts uid, sessionid and
 * device id to the online-check endpoint. A reply with errcode 10005 cancels further checks,
 * clears the stored login flags, opens the login-mode screen and finishes all activities.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同时在线相关
 */

public class CheckOnlineRequest extends BaseRequest2{

	public Response.Listener<String> responseListener;

	public CheckOnlineRequest(BaseApiActivity activity) {
		super(activity);
	}

	@Override
	public Response.Listener<String> createListener() {
		// Each call builds a new listener and also stores it in responseListener; onTick calls
		// this once per request.
		return responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonobject = new JSONObject(response);
					int errcode = jsonobject.optInt("errcode");
					// Any other errcode leaves the session untouched, including 0 when the field
					// is missing.
					if(errcode == 10005){
						onForcedOffline();

						PrefsStore prefsStore = new PrefsStore(activity, null, Context.MODE_PRIVATE);
						PrefsStore.PrefsEditor editor = prefsStore.edit();
						editor.putBoolean("login_state", false);
						editor.putBoolean("weixinlogin", false);
						editor.apply();
						// The isOnline extra is set to true for the login screen, and the prefs
						// are written before App.finishAllActivities runs.
						activity.startActivity(new Intent(activity, ChooseLoginModeActivity.class).putExtra("isOnline", true));
						App.finishAllActivities();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 检查是否同时在线
	 * <p>
	 */
	@Override
	public void onTick() {
		// 此固定账号不做同时在线检查
		if(TextUtils.equals("462D049EB2338AFA", App.loadAccount(activity).getUid())){
			// Returns before sending anything when the loaded uid equals this one fixed value.
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", App.loadAccount(activity).getUid());
		map.put("sessionid", App.loadAccount(activity).getSessionid());
		map.put("uuid", App.getDeviceId(activity));
		VolleyHttpUtil.sendPostRequest(activity, this.getClass().getSimpleName(), App.serverUrl + "/userInfo/checkUserOnline",
				"【登录_注册】检查同时在线", map, createListener(), null);
	}

	/** 已在别处登录：不再检查 */
	public void onForcedOffline() {
		cancel();
	}
}
