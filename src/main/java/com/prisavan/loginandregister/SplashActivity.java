/*
 * Runs the splash screen's startup sequence. On a first launch it goes straight to restoreState.
 * Otherwise fetchClientInfo first sends a client-info request that races a 3-second timeout
 * message. restoreState reads stored preferences, parses jump extras from the launch intent, and
 * then fetches the opening ad list or goes straight to the network check; a one-second background
 * wait then posts message 0, and checkLoginState picks password login, session refresh or the
 * login page. After a login or session refresh, the user's interest courses decide between exam
 * selection and the main page, while the flags responded and launched keep the client-info race
 * and openNextPage to one outcome each.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.gtpush.NotificationReceiver;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ClassSelection;
import app.html.Md5Util;
import app.ui.CustomToast;
import cn.talnono.R;
import app.settings.SettingsManager;
import app.util.ApiParams;
import app.util.AppKiller;
import app.util.AppLog;
import app.util.CipherUtil;
import app.util.EmptyUtils;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

public class SplashActivity extends BaseApiActivity {
	/**
	 * Read from prefs in onCreate with a default of true; restoreState reads it again, but only
	 * after it has already used the old value to decide whether to load the selected category.
	 */
	public boolean isFirstOpen = false;// 控制是否为第一次打开

	/**
	 * 定义账户
	 */
	public Account account = new Account();

	/**
	 * 登录参数
	 */
	public String accountJson;
	/**
	 * Gson JSON of a HomeSelectCourse stored under "App_category"; null when nothing has been
	 * saved yet.
	 */
	public String categoryJson;
	/**
	 * Parsed from categoryJson in restoreState. Its first course id is the fallback course id when
	 * the per-user "default_course" preference is empty.
	 */
	public HomeSelectCourse selectedCourse;
	/**
	 * Default preference store, opened with a null name; restoreState replaces it with a fresh
	 * instance.
	 */
	public PrefsStore prefs;
	public JumpParam jumpParam;// 本地推送跳页参数
	public boolean loggedIn;// 是否已登录
	/**
	 * When true, restoreState sets App.isDebugBuild.
	 */
	public boolean tryLogin;
	/**
	 * Stays null unless the ad list answers with errcode 0, yet openNextPage serializes it into
	 * the "banner" extra either way.
	 */
	public ADMData adData;// 首页广告
	/**
	 * Set by whichever comes first: the client-info response, its error, or the 1001 timeout
	 * message. Later arrivals see true and do nothing.
	 */
	public boolean responded = false;// 获取客户端信息是否已有结果

	/**
	 * Created on the main thread with the no-argument constructor, so messages posted from
	 * background threads run on the UI thread. Codes: 0 checks login, 1 opens main, 2 opens login,
	 * 3 loads courses, 1001 is the client-info timeout.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 免登录 或者 直接跳到 首页
					checkLoginState();
					break;
				case 1:
					// 进入主页面
					openNextPage("main", null);

					break;
				case 2:
					// 进入到登录界面
					openNextPage("login", null);
					break;
				case 3:
					// 获取用户选择的课程
					loadInterestCourses();
					break;
				// Posted 3 seconds after the client-info request. If no answer came by then,
				// startup continues with log upload and offline mode both off, the same as the
				// error path.
				case 1001:
					// 获取客户端信息超时
					if (!responded) {
						responded = true;
						dismissDialogs();
						App.logUploadEnabled = false;
						App.isOffline = false;
						restoreState();
					}
					break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The selection id is set before super.onCreate runs.
		ClassSelection.getInstance().setSelectedId(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		prefs = new PrefsStore(context, null, 0);
		// Nothing in this class writes "isFirstOpen", so this stays true until some other code
		// stores false.
		isFirstOpen = prefs.getBoolean("isFirstOpen", true);
		if (isFirstOpen) {
			restoreState();
		}else{
			fetchClientInfo();
		}

	}

	/**
	 * Runs on the thread made by startDelay, so the one-second sleep does not block the UI. The
	 * empty message 0 then runs checkLoginState on the handler's thread.
	 */
	private void waitThenStart() {
		try {
			// 启动页先停留一秒
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}

	public final void startDelay() {
		new Thread(() -> waitThenStart()).start();
	}

	/**
	 * Same fallback as the 1001 timeout; the responded check stops a late error from calling
	 * restoreState a second time.
	 */
	private void onClientInfoError(VolleyError error) {
		if (responded) {
			return;
		}
		responded = true;
		dismissDialogs();
		App.logUploadEnabled = false;
		App.isOffline = false;
		restoreState();
	}

	/**
	 * Sends the channel name to the client-info endpoint and also posts the 3-second timeout, so
	 * restoreState runs once whether the request succeeds, fails or stalls.
	 */
	public final void fetchClientInfo() {
		Map<String, String> params = new HashMap<>();
		params.put("market", App.channelName);

		final String signUrl = App.baseUrl + "/userInfo/getClientInfo";
		showLoading(false);

		handler.sendEmptyMessageDelayed(1001, 3000);

		VolleyHttpUtil.sendPostRequest(context, "SplashActivity", signUrl, "获取请求ip信息", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (responded) {
					return;
				}
				responded = true;
				dismissDialogs();
				try {
					JSONObject json = new JSONObject(response);
					// Example: {"isuploadlog":true,"useapigateway":false} sets logUploadEnabled
					// true and isOffline false, and leaves deviceToken and userToken as they were.
					if (json.has("clientip")) {
						App.deviceToken = json.optString("clientip");
					}
					if (json.has("isuploadlog")) {
						App.logUploadEnabled = json.optBoolean("isuploadlog");
					} else {
						App.logUploadEnabled = false;
					}


					if (json.has("uploadlog_timespan_second")) {
						App.loadSelectedCategory().logUploadInterval =json.optInt("uploadlog_timespan_second");
					}
					//判断是否是离线模式
					if (json.has("useapigateway")) {
						App.isOffline = json.optBoolean("useapigateway");
					} else {
						App.isOffline = false;
					}

					if (json.has("uploadlogurl")) {
						App.userToken = json.optString("uploadlogurl");
					}



					restoreState();

				} catch (JSONException e) {
					e.printStackTrace();
					App.logUploadEnabled = false;
					App.isOffline = false;
					restoreState();
				}
			}
		}, error -> onClientInfoError(error));

	}

	/**
	 * Builds jump parameters from the launch intent. It reports push feedback and notification
	 * opens, maps old numeric page ids onto home modules, and saves the result for later. Returns
	 * null only for a null intent.
	 */
	public final JumpParam parseJumpParam(Intent intent) {
		JumpParam jumpParam = new JumpParam();
		if (intent != null) {
			String taskId = intent.getStringExtra("gttask");
			String actionId = intent.getStringExtra("gtaction");

			// If taskId is null, Java string concatenation adds the text "null" before the client
			// id.
			String messageId = Md5Util.md5(taskId + PushManager.getInstance().getClientid(context));

			if (actionId != null) {
				// actionId must be a decimal integer string; Integer.parseInt throws
				// NumberFormatException otherwise.
				int action = Integer.parseInt(actionId);
				PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, action);
			}

			// 上个页面传过来的
			String pageId = intent.getStringExtra("pageId");
			String linkUrl = intent.getStringExtra("link");
			/** 功能模块跳页标识 */
			jumpParam.setModuleId(intent.getStringExtra("moduleId"));

			jumpParam.setPageId(pageId);

			jumpParam.setLink(linkUrl);
			jumpParam.setMinProgramPath(intent.getStringExtra("minProgramPath"));
			jumpParam.setUseBrowser(intent.getStringExtra("useBrowser"));
			jumpParam.setNoticeId(intent.getStringExtra("noticeId"));
			jumpParam.setCommodityId(intent.getStringExtra("commodityId"));
			jumpParam.setVideoId(intent.getStringExtra("videoId"));
			jumpParam.setCourseId(intent.getStringExtra("courseId"));
			jumpParam.setCategoryId(intent.getStringExtra("categoryId"));
			jumpParam.setChannelNumber(intent.getStringExtra("channelNumber"));
			jumpParam.setChannelNumber(intent.getStringExtra("smallProgramAppId"));

			// The anyPage extra is read only when the page id is "100".
			if ("100".equals(jumpParam.getPageId())) {
				jumpParam.setAnyPage(intent.getStringExtra("anyPage"));
			}

			// A non-empty transmissionContent marks the launch as a push open. The client id comes
			// from the intent, or else from the clientId.txt file.
			String transmissionContent = intent.getStringExtra("transmissionContent");
			if (!TextUtils.isEmpty(transmissionContent)) {
				jumpParam.setGtPush(transmissionContent);
				String clientId = intent.getStringExtra("CLIENT_ID");
				String msgId = intent.getStringExtra("MSG_ID");
				NotificationReceiver.reportNotificationOpen(context, clientId == null ? readClientId() : clientId,
						jumpParam.getTaskId() == null ? "" : jumpParam.getTaskId(), msgId == null ? "" : msgId);
			}

			// Example: pageId "3" becomes page "1" with module "11", and "9" stays "9". An id of
			// "-1" skips both the mapping and the saving below.
			if (!TextUtils.isEmpty(jumpParam.getPageId())) {
				// 旧的页面编号映射为首页的模块
				String channel = jumpParam.getPageId();
				if (!TextUtils.isEmpty(channel) && !channel.equals("-1")) {
					switch (channel) {
						case "1":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(17));
							break;

						case "2":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(133));
							break;

						case "3":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(11));
							break;

						case "4":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(20));
							break;
						case "5":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(293));
							break;
						case "6":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(31));
							break;
						case "7":
							jumpParam.setPageId("1");
							jumpParam.setModuleId(String.valueOf(5));
							break;
						default:
							jumpParam.setPageId(channel);
							break;
					}

					// Only reached for a non-empty page id other than "-1": analytics is switched
					// off and the jump is stored with a pending flag.
					App.enableAnalytics = false;
					SettingsManager.getInstance().setHasPendingJump(context, true);
					SettingsManager.getInstance().saveJumpParam(context, jumpParam);
				}


			}

		} else {
			// With no intent, callers receive null instead of an empty JumpParam.
			jumpParam = null;
		}
		return jumpParam;
	}

	/**
	 * Set by openNextPage, so only its first call starts an activity.
	 */
	public boolean launched = false;// 是否已跳转

	/***
	 * 打开下一页
	 */
	public final void openNextPage(String destination, HomeSelectCourse firstCourse){
		// Several paths can end here, such as handler messages 1 and 2, the course response and
		// message 1824. This guard keeps only the first one.
		if(launched) return;

		launched = true;

		// Each destination goes through AdvertisementOneActivity, and the target name travels in
		// the "act" extra.
		Intent intent = new Intent(context, AdvertisementOneActivity.class);

		intent.putExtra("act", destination);
		if (firstCourse != null) {
			intent.putExtra("homeSelectCourse", new Gson().toJson(firstCourse));
		}
		// When adData is null, Gson writes the text "null".
		intent.putExtra("banner", new Gson().toJson(adData));
		startActivity(intent);
		// Finishing means that Back does not return to the splash screen.
		finish();
	}

	/**
	 * Picks the course id from the per-user store "user_<uid>" key "default_course". If that is
	 * empty it uses the first course of selectedCourse, and otherwise sends an empty string.
	 */
	public final void loadAdList(final String categoryId, final String version) {
		PrefsStore prefsStore = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), 0);
		String userCourse = prefsStore.getString("default_course", "");

		String currentCourseId = "";
		// 查找当前选择的考试及科目
		if (!TextUtils.isEmpty(userCourse)) {
			currentCourseId = new Gson().fromJson(userCourse, HomeSelectCourse.CourseListBean.class).getId();
		} else {
			if (selectedCourse != null && selectedCourse.getCourseList() != null && selectedCourse.getCourseList().size() > 0) {
				currentCourseId = selectedCourse.getCourseList().get(0).getId();
			}
		}

		HashMap<String, String> params = new HashMap<>(16);
		params.put("type", "openBanner");
		params.put("market", App.channelName);
		params.put("categoryid", categoryId);

		params.put("courseid", currentCourseId);
		params.put("uid", App.loadAccount(this).getUid());
		params.put("version", version);

		showLoading(false);

		// Success and failure both continue to checkNetworkThenStart, so a failed ad request does
		// not stop startup.
		VolleyHttpUtil.sendPostRequest(context, "SplashActivity", App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, s -> onAdListResponse(s), e -> onAdListError(e));

	}

	private void onAdListError(VolleyError e) {
		checkNetworkThenStart();
	}

	/**
	 * optInt returns 0 when errcode is missing, so a response without errcode still counts as
	 * success.
	 */
	public final void onAdListResponse(String s) {
		dismissDialogs();
		try {
			JSONObject json = new JSONObject(s);
			if (json.optInt("errcode") == 0) {
				adData = new Gson().fromJson(s, ADMData.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		checkNetworkThenStart();
	}
	/**
	 * Reads the whole clientId.txt file from app-private storage, sizing the buffer with
	 * available(). Any exception returns "".
	 */
	public String readClientId(){
		String result = "";
		try {
			FileInputStream fin = openFileInput("clientId.txt");
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			result = new String(buffer);
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 重新获取用户信息
	 */
	public void loadUserInfo() {
		// Uses the same course-id lookup as loadAdList. The session and uid come from the account
		// field, which onLoginResponse has just filled.
		PrefsStore prefsStore = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), 0);
		String jsonAccount = prefsStore.getString("default_course", "");
		String currentCourseId = "";
		// 查找当前选择的考试及科目
		if (!TextUtils.isEmpty(jsonAccount)) {
			currentCourseId = new Gson().fromJson(jsonAccount, HomeSelectCourse.CourseListBean.class).getId();
		} else {
			if (selectedCourse != null && selectedCourse.getCourseList() != null && selectedCourse.getCourseList().size() > 0) {
				currentCourseId = selectedCourse.getCourseList().get(0).getId();
			}
		}

		final Map<String, String> mParms = new HashMap<>(16);
		mParms.put("sessionid", account.getSessionid());
		mParms.put("uid", account.getUid());
		mParms.put("market", App.channelName);

		// courseId is sent only when a course was found.
		if (!TextUtils.isEmpty(currentCourseId)) {

			mParms.put("courseId", currentCourseId);

		}
		// appId is not declared here; it comes from the superclass.
		mParms.put("appId", appId);

		VolleyHttpUtil.sendPostRequest(context, "SplashActivity", App.baseUrl + "/userInfo/findUserInfo", "【个人资料】获取个人资料",mParms,
				response -> onUserInfoResponse(response),
				error -> onUserInfoError(error));


	}

	/**
	 * The network error is shown on the UI thread.
	 */
	private void onUserInfoError(VolleyError error) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialogs();
				showNetworkError();
			}
		});
	}

	/**
	 * 获取用户选择的课程信息
	 */
	public final void loadInterestCourses() {
		// Reads the session from the saved account, not from the field. Callers must therefore
		// save the account or log in first.
		Map<String, String> params = new HashMap<>(16);
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("uid", App.loadAccount(context).getUid());
		params.put("market", App.channelName);


		final String signUrl = App.baseUrl + "/exam/findUserInterestCourse";
		showLoading(false);
		VolleyHttpUtil.sendPostRequest(context, "SplashActivity", signUrl, "【首页】第四步_获取首页顶部选择的考试及科目", params, s -> onInterestCourseResponse(s), e -> onInterestCourseError(e));
	}

	private void onInterestCourseError(VolleyError error) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialogs();
				showNetworkError();

			}
		});
	}

	public final void onInterestCourseResponse(String response) {
		dismissDialogs();
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("errcode") == 0) {
				//强制更新判断IsMember
				JSONArray courseList = json.optJSONArray("courseList");
				if (courseList != null && courseList.length() > 0) {
					for (int i = 0; i < courseList.length(); i++) {
						JSONObject courseListAll = courseList.getJSONObject(i);
						String id = courseListAll.optString("id");
						if (App.loadSelectedCategory().firstCourse != null && !TextUtils.isEmpty(App.loadSelectedCategory().firstCourse.getId())) {
							if (id.equals(App.loadSelectedCategory().firstCourse.getId()) && courseListAll.has("isMember")) {
								if (courseListAll.optString("isMember").equals("1")){
									App.forceUpdate = true;
									App.lastError = id;
								}
								else {
									App.forceUpdate = false;
									App.lastError = "";
								}
							}
						}
					}
				}

				// The whole response is parsed as a HomeSelectCourse first; the interestExam
				// fields then fill in or override exam data.
				HomeSelectCourse mHomeSelectCourse = new Gson().fromJson(json.toString(), HomeSelectCourse.class);
				JSONObject interestExam = json.optJSONObject("interestExam");

				//启动页过渡：取考试信息及科目列表
				if (interestExam != null && mHomeSelectCourse != null) {
					//考试类目名称
					mHomeSelectCourse.setExamTitle(interestExam.optString("examTitle"));
					//考试类型
					mHomeSelectCourse.setCategoryStudyType(interestExam.optInt("categoryStudyType"));
					//考试缩写
					mHomeSelectCourse.setExamShortTitle(interestExam.optString("shortTitle"));
					mHomeSelectCourse.setCategoryId(interestExam.optInt("categoryId"));

					// The course list is replaced only when interestExam holds a non-empty
					// courseList.
					JSONArray jsonArr = interestExam.optJSONArray("courseList");
					if (jsonArr != null && jsonArr.length() > 0) {
						List<HomeSelectCourse.CourseListBean> courseList1 = new ArrayList<>();
						for (int i = 0; i < jsonArr.length(); i++) {
							HomeSelectCourse.CourseListBean mCourseListBean = new Gson().fromJson(jsonArr.optString(i), HomeSelectCourse.CourseListBean.class);
							courseList1.add(mCourseListBean);
						}
						mHomeSelectCourse.setCourseList(courseList1);
					}
				}

				// 页面需要的参数，每个页面需要即取即用
				prefs.edit().putString("App_category", new Gson().toJson(mHomeSelectCourse)).apply();

				// When EmptyUtils.isEmpty2 reports the course list, the user goes to exam
				// selection. Otherwise, including a null parse result, the main page opens with
				// this object.
				if (mHomeSelectCourse != null && EmptyUtils.isEmpty2(mHomeSelectCourse.getCourseList())) {
					openNextPage("selectExamin", null);
				} else {
					openNextPage("main", mHomeSelectCourse);
				}

				App.finishActivitiesOfClass(SplashActivity.class);
			} else {
				// 获取课程列表失败跳转到登录
				handler.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}


	/**
	 * With a network, startup continues after one second through handler message 0. Without one,
	 * the user chooses between offline mode and quitting.
	 */
	public final void checkNetworkThenStart(){
		if (NetworkUtils2.isNetworkAvailable(getBaseContext())) {
			startDelay();
		} else {
			showTwoButtonAlert(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (which, view) -> onOfflineConfirmed(which, view), getString(R.string.app_cancel), (which, view) -> onOfflineCancelled(which, view));
		}

	}

	/**
	 * Reloads preferences and jump params, then fetches ads when a saved category exists. Reached
	 * from onCreate, the client-info paths and the timeout.
	 */
	public final void restoreState(){
		prefs = new PrefsStore(context, null, 0);
		loggedIn = prefs.getBoolean("login_state", false);

		// isFirstOpen still holds the value from onCreate at this point.
		if (loggedIn || !isFirstOpen) {
			App.loadSelectedCategory().load();
		}

		jumpParam = parseJumpParam(getIntent());

		prefs.edit().putBoolean("float_btn_chapter_close", true).apply();
		accountJson = prefs.getString("app_account", null);
		isFirstOpen = prefs.getBoolean("isFirstOpen", true);
		categoryJson = prefs.getString("App_category", null);
		tryLogin = prefs.getBoolean("isTryLogin", false);

		// 记录应用已打开
		prefs.edit().putBoolean("isOpenApp", true).apply();

		if (tryLogin) {
			App.isDebugBuild = true;
		}

		// Gson returns null for null JSON. With no saved category, the ad request is skipped and
		// the network is checked directly.
		selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);

		if (selectedCourse != null) {
			String categoryId = selectedCourse.getCategoryId() + "";
			// The int category id becomes a string; the version sent is always "1".
			loadAdList("" + categoryId, "1");
		} else {
			checkNetworkThenStart();
		}
	}

	/**
	 * Branches are tried in order: password login (credentials saved but no sessionid), WeChat
	 * session refresh, then session plus account refresh, else login. Example: login_state true,
	 * weixinlogin false, sessionid present and accountJson present take the third branch.
	 */
	public void checkLoginState() {

		boolean loginState = prefs.getBoolean("login_state", false);
		boolean isWeixinLogin = prefs.getBoolean("weixinlogin", false);

		String loginName = prefs.getString("account_user", null);
		String pwd = prefs.getString("account_pwd", null);
		String sessionid = prefs.getString("sessionid", null);

		if (loginState && loginName != null && pwd != null && sessionid == null) {

			// 密码登录
			try {
				// commit writes synchronously, so the autologin flag is stored before the login
				// request starts.
				prefs.edit().putString("autologin", "1").commit();
				// 解密password
				loginWithPassword(loginName, CipherUtil.decrypt(pwd, "abc@2014"));

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
			return;
		}

		// 微信登录：先刷新sessionid
		if (loginState && isWeixinLogin) {

			if (sessionid != null) {
				// accountJson was read from "app_account" in restoreState.
				Account account = new Gson().fromJson(accountJson, Account.class);
				App.saveAccount(context, account);

				PrefsStore.PrefsEditor spEdit = prefs.edit();
				spEdit.putString("autologin", "1");
				spEdit.putBoolean("login_state", true);
				spEdit.apply();

				refreshSession(sessionid);
			} else {
				// The thread only posts message 2, so the login page still opens on the handler's
				// thread.
				new Thread(this::goToLoginFromThread).start();
			}
			return;
		}

		if (loginState && (sessionid != null) && (accountJson != null)) {
			// 自动登录
			Account account = new Gson().fromJson(accountJson, Account.class);
			App.saveAccount(context, account);

			PrefsStore.PrefsEditor spEdit = prefs.edit();
			spEdit.putString("autologin", "1");
			spEdit.putBoolean("login_state", true);
			spEdit.apply();

			refreshSession(sessionid);
		} else {
			// 跳转登录

			new Thread(this::goToLogin).start();
		}
	}

	private void goToLoginFromThread() {
		handler.sendEmptyMessage(2);
	}

	private void goToLogin() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * The password is sent as an MD5 hash. The extra keys from ApiParams are added last, so they
	 * replace any earlier key with the same name.
	 */
	public final void loginWithPassword(String loginName, String pwd) {

		HashMap<String, String> params = new HashMap<>(16);
		params.put("market", App.channelName);
		params.put("user", loginName);
		params.put("pwd", Md5Util.md5(pwd));
		params.put("type", "1");
		params.put("from", "androidapp");
		params.putAll(ApiParams.createUserParams(this));


		showLoading(false);

		VolleyHttpUtil.sendPostRequest(context, "SplashActivity", App.baseUrl + "/userInfo/applogin", "【登录_注册】app密码登录",
				params,s -> onLoginResponse(s), e -> onLoginError(e));

	}

	private void onLoginError(VolleyError e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialogs();
				showNetworkError();
			}
		});
	}


	/**
	 * loggedIn comes from restoreState. An exception while reading the first course is swallowed,
	 * which leaves firstCourse as it was before the main page opens.
	 */
	private void onOfflineConfirmed(int which, View view) {
		if (loggedIn) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("offlineTag", true);

			Account account = new Gson().fromJson(accountJson, Account.class);
			selectedCourse  = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
			App.saveAccount(context, account);
			if (selectedCourse != null) {
				try {
					App.loadSelectedCategory().homeSelectCourse = selectedCourse;

					App.loadSelectedCategory().firstCourse = selectedCourse.getCourseList().get(0);
				} catch (Exception e) {
				}
			}
			startActivity(mainIntent);
			finish();
		} else {
			Intent registIntent = new Intent(this, ChooseLoginModeActivity.class);
			startActivity(registIntent);
			finish();
		}
	}

	/**
	 * Cancelling the offline prompt closes every activity and ends the app.
	 */
	public static void onOfflineCancelled(int which, View view) {
		App.finishAllActivities();
		AppKiller.killApp();
	}

	/**
	 * 登录-瞬间token登录
	 */
	public void refreshSession(final String sessionid) {
		// Sends only the session id. A success leads to loading courses, and a network error leads
		// to the offline prompt.
		HashMap<String, String> params = new HashMap<>(16);
		params.put("sessionid", sessionid);
		params.put("from", "androidapp");

		VolleyHttpUtil.sendPostRequest(context, "SplashActivity", App.baseUrl + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期",params,
				response -> onRefreshSessionResponse(response),
				error -> onRefreshError(error));
	}

	/**
	 * 登录-瞬间token登录成功后,刷新session
	 */
	public final void onRefreshSessionResponse(String response) {
		// Any errcode other than 0, or JSON that cannot be parsed, sends the user to the login
		// page.
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("errcode") == 0) {
				AppLog.info("启动页", "刷新会话有效期成功");

				loadInterestCourses();
			} else {
				// 刷新不了sessionid 直接跳登录
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}


	/**
	 * 登录-登录返回数据
	 */
	public final void onLoginResponse(String response) {
		dismissDialogs();
		try {

			JSONObject json = new JSONObject(response);
			// getInt throws when errcode is missing; the catch below then opens the login page.
			int errcode = json.getInt("errcode");
			if (errcode == 0) {

				account = new Gson().fromJson(json.toString(), Account.class);

				PrefsStore.PrefsEditor spEdit = prefs.edit();
				spEdit.putBoolean("login_state", true);

				// Runs right after the account is parsed, so the request already carries the new
				// session. It runs alongside loadInterestCourses.
				loadUserInfo();

				spEdit.putString("autologin", "1");
				spEdit.putString("sessionid", account.getSessionid());
				spEdit.apply();


				loadInterestCourses();

			} else {
				//登录失败
				String errmsg = json.optString("errmsg");
				CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();

				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * 获取用户个人信息成功
	 */
	public final void onUserInfoResponse(final String json) {

		runOnUiThread(new Runnable() {

			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(json);
					int error_code = jsonObject.optInt("errcode");
					if (error_code == 0) {

						JSONObject userInfo = jsonObject.getJSONObject("userInfo");
						String nickname = userInfo.optString("nickName");
						String sex = userInfo.optString("sex");
						String icon = userInfo.optString("icon");
						String level = userInfo.optString("level", "");
						String validay = userInfo.optString("validay", "");
						String address = userInfo.optString("address", "");
						String newAddress = userInfo.optString("newAddress", "");

						if (TextUtils.isEmpty(nickname)) {
							// Example: uid "123456789" gives "考友456789", and uid "1234" gives
							// "考友1234".
							if (App.loadAccount(context).getUid().length() > 6) {

								nickname = "考友" + App.loadAccount(context).getUid().substring(App.loadAccount(context).getUid().length() - 6);
							} else {
								nickname = "考友" + App.loadAccount(context).getUid();
							}
						}

						account.setNickname(nickname);
						account.setSex(sex);
						account.setIcon(icon);
						account.setLevel(level);
						account.setValiday(validay);
						account.setAddress(address);
						account.setNewAddress(newAddress);
						String cardType = userInfo.optString("cardType", "");
						account.setCardType(cardType);
						App.saveAccount(context, account);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A network failure while refreshing the session is offered as offline mode, not as the login
	 * page.
	 */
	private void onRefreshError(VolleyError error) {
		askOfflineMode();
	}

	/**
	 * Shows the same offline choice as checkNetworkThenStart. Here the first course is set only
	 * when the list is non-empty, while homeSelectCourse is assigned even when it is null.
	 */
	public final void askOfflineMode() {
		runOnUiThread(new Runnable() {
			private void openMainOrChoose(int which, View view) {
				if (loggedIn) {
					Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);

					Account account = new Gson().fromJson(accountJson, Account.class);

					selectedCourse  = new Gson().fromJson(categoryJson, HomeSelectCourse.class);

					App.saveAccount(context, account);

					App.loadSelectedCategory().homeSelectCourse = selectedCourse;
					if (selectedCourse != null && selectedCourse.getCourseList() != null && selectedCourse.getCourseList().size() > 0) {
						App.loadSelectedCategory().firstCourse = selectedCourse.getCourseList().get(0);
					}

					startActivity(mainIntent);
					finish();
				} else {
					Intent registIntent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
					startActivity(registIntent);
					finish();
				}

			}

			public static void exitApp(int which, View view) {
				App.finishAllActivities();
				AppKiller.killApp();
			}

			// 已登录直接进入 main；未登录需要跳去登录页面
			@Override
			public void run() {
				showTwoButtonAlert(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (which, view) -> openMainOrChoose(which, view), getString(R.string.app_cancel), (which, view) -> exitApp(which, view));

			}
		});

	}

	/**
	 * Message 1824 carrying a HomeSelectCourse saves it as the category and opens the main page; a
	 * null obj is ignored.
	 */
	@Override
	public void handleOtherMessage(Message msg) {
		switch (msg.what) {
			case 1824:
				// 更新考试类目
				if (msg.obj != null) {
					HomeSelectCourse mHomeSelectCourse = (HomeSelectCourse) msg.obj;
					prefs.edit().putString("App_category", new Gson().toJson(mHomeSelectCourse)).apply();
					openNextPage("main", mHomeSelectCourse);
				}
				break;
			default:
				super.handleOtherMessage(msg);
				break;
		}
	}
}
