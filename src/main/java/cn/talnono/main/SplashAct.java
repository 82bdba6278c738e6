/*
 * Drives app start-up as a chain of steps linked by message codes on one Handler. A 1500 ms delay
 * sends code 0, which picks a login path from saved preferences. A successful login loads the full
 * course list, code 4 then loads the simple list, and code 3 loads the expired list, a step that
 * ends by opening MainAct. Network failures while logging in show a toast and resend code 0 after
 * 5000 ms, while failures while loading courses, and most rejected or unparsable replies, end at
 * the SMS login page. The default SharedPreferences and the account held by App are the shared
 * state: login writes sessionid, login_state and autologin, and every course request reads
 * sessionid and uid back through App.getAccount.
 */
package cn.talnono.main;

import android.Manifest;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import com.prisavan.bean.Account;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiRequestFactory;
import app.util.CourseListParser;
import app.util.CipherUtil;
import app.util.Logger;
import app.util.NetworkUtils2;
import app.net.CloudApiClient;

/**
 * 欢迎界面。首次打开时显示引导页面；否则检查登录状态并加载课程后进入主页面，无网络时直接进入主页面。
 */
public class SplashAct extends BaseActivity {

	private ViewPager viewPager;
	private ArrayList<ImageView> guideViews;
	/**
	 * Drawable ids of the guide pages in display order; its length also decides which page shows
	 * the start button.
	 */
	private int[] guideImages;
	/**
	 * Read from preferences in init; a missing key counts as a first open, so a fresh install
	 * shows the guide pages.
	 */
	private boolean isFirstOpen = false;
	/**
	 * Set in init before any other method reads it; holds the first-open flag, login flags, stored
	 * credentials, session id and third-party ids.
	 */
	private SharedPreferences prefs;
	private Button startButton;
	/**
	 * Time of the last accepted start-button click; because it starts at 0, the first click always
	 * passes the 3000 ms check.
	 */
	private long lastClickTime = 0;
	/**
	 * Created on the thread that builds the activity, so it uses that thread's Looper; messages
	 * sent from worker threads or network callbacks therefore run their case on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkLoginState();
				break;
			case 1:
				// Codes 1 and 2 call finish() after starting the next page, so going back does not
				// return to this splash.
				Intent intent = new Intent(appContext, MainAct.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				Intent smsloginIntent = new Intent(appContext, ShortMessageLoginActivity.class);
				startActivity(smsloginIntent);
				finish();
				break;
			case 3:
				// 加载过期课程
				loadExpiredCourses();
				break;
			case 4:
				// 加载课程简表
				loadSimpleCourses();
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Request code sent with the permission request in requestPermissions.
	 */
	private int permissionRequestCode = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set after super.onCreate but before setContentView, so the layout inflates
		// with SplashTheme.
		setTheme(R.style.SplashTheme);
		setContentView(R.layout.activity_splash);

		init();
	}

	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);

		isFirstOpen = prefs.getBoolean("isFirstOpen", true);
		if (isFirstOpen) {
			// The permission request is asynchronous; the guide pages are built right away without
			// waiting for the user's answer.
			requestPermissions();
			setupGuidePages();
		} else {
			// Only a later launch reaches this branch, because the start button is the only place
			// that writes isFirstOpen as false.
			if (NetworkUtils2.isNetworkAvailable(getBaseContext())) {
				delayToNextPage();
			} else {
				// With no network the login and course requests are skipped entirely;
				// App.finishAllActivities is called here instead of finish().
				Intent intent1 = new Intent(this.appContext, MainAct.class);
				startActivity(intent1);
				App.finishAllActivities();
			}
		}
	}

	/**
	 * Builds one full-screen ImageView per drawable up front and keeps them in guideViews, so the
	 * adapter adds and removes the same views when pages are recreated.
	 */
	private void setupGuidePages() {
		guideImages = new int[] { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3,
				R.drawable.guide_page4, R.drawable.guide_page5 };

		viewPager = (ViewPager) this.findViewById(R.id.act_splash_viewpager);
		viewPager.setVisibility(View.VISIBLE);
		guideViews = new ArrayList<ImageView>();
		startButton = (Button) this.findViewById(R.id.act_splash_viewpager_btn);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With clicks at t and t+2000 ms only the first passes; a click at t+3500 ms
				// passes again.
				if (System.currentTimeMillis() - lastClickTime > 3000) { // 防止重复提交
					// commit() writes synchronously, so the flag is stored before the login flow
					// starts and the next launch skips the guide.
					prefs.edit().putBoolean("isFirstOpen", false).commit();
					delayToNextPage();
					lastClickTime = System.currentTimeMillis();
				}
			}
		});
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(guideImages[i]);
			iv.setLayoutParams(mParams);
			guideViews.add(iv);
		}

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// With the current image array this returns 5.
				if (guideViews != null) {
					return guideViews.size();
				}
				return 0;
			}

			@Override
			public boolean isViewFromObject(View v, Object arg1) {
				// Each page object is the ImageView itself, because instantiateItem returns the
				// view, so an identity check is enough.
				return v == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view from the pager; the ImageView stays in guideViews for
				// reuse.
				if (guideViews != null) {
					((ViewPager) container).removeView(guideViews.get(position));
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (guideViews != null) {
					((ViewPager) container).addView(guideViews.get(position));
				}
				return guideViews.get(position);
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
			}

			@Override
			public void onPageSelected(int position) {
				// With five images only position 4, the last page, shows the start button; swiping
				// back to an earlier page hides it again.
				if (position == guideImages.length - 1) {
					if (startButton != null) {
						startButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (startButton != null) {
						startButton.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Waits 1500 ms on a plain background thread, then sends code 0 so checkLoginState runs on the
	 * handler's thread. An interrupt only cuts the wait short; the message is still sent.
	 */
	private void delayToNextPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Tries one saved login path in priority order: stored user and encrypted password when no
	 * session id is stored, then third-party login when weixinlogin is set, then refreshing a
	 * stored session with the cached account JSON. If login_state is false, every branch fails and
	 * SMS login opens.
	 */
	protected void checkLoginState() {
		boolean login_state = prefs.getBoolean("login_state", false); // 登录状态
		boolean weixinlogin = prefs.getBoolean("weixinlogin", false);
		String account_user = prefs.getString("account_user", null); // 用户名
		String account_pwd = prefs.getString("account_pwd", null); // 密码
		String sessionid = prefs.getString("sessionid", null);
		String sessionid2 = prefs.getString("app_account", null); // 缓存账号信息

		// If decrypting or sending throws, the exception is printed and the SMS login page opens.
		if (login_state && account_user != null && account_pwd != null && sessionid == null) {
			String password;
			try {

				// autologin is written as "1" before decrypting, so it is already stored when
				// decrypting or sending throws.
				prefs.edit().putString("autologin", "1").commit();
				// The stored password is kept encrypted with AppKeys.pwdKey; it is decrypted here,
				// and passwordLogin encrypts it again with the same key before sending.
				password = CipherUtil.decrypt(account_pwd, AppKeys.pwdKey);
				passwordLogin(account_user, password);

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		} else if(login_state && weixinlogin){
			// Whatever was last stored by a successful thirdPartyLogin is passed on unchanged,
			// including null for a missing key.
			String unionid = prefs.getString("unionid", null);
			String openid = prefs.getString("openid", null);
			String source = prefs.getString("source", null);
			thirdPartyLogin(openid, unionid, source);
		}else if (login_state && sessionid != null && sessionid2 != null) {
			// The app_account preference holds an Account as JSON; it is put into App first, so
			// the course requests that follow a successful refresh can read sessionid and uid from
			// it.
			Account account = new Gson().fromJson(sessionid2, Account.class);
			App.saveAccount(appContext, account);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("autologin", "1");
			editor.putBoolean("login_state", true);
			editor.apply();

			refreshSession(sessionid);

		} else {
			// Code 2 is sent from a new thread, but the handler still runs it on its own thread
			// and opens SMS login.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2);
				}
			}).start();

		}
	}

	// 已有会话时刷新会话有效期
	private void refreshSession(final String session) {

		Logger.info("App", "刷新会话有效期");
		@SuppressWarnings("deprecation")
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/refreshsession");
		apiRequest = ApiRequestFactory.create("/refreshsession");
		// Only the stored session id is sent; the errcode in the reply decides whether courses
		// load or SMS login opens.
		apiRequest.addParam("sessionid", session, ParamPosition.BODY, false);

		// On a network failure a toast is shown and code 0 is resent after 5000 ms, so
		// checkLoginState runs again and, with preferences unchanged, picks this same path.
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			public void onFailure(ApiRequest request, final Exception e) {
				Logger.warn("App", e.getMessage());
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessageDelayed(0, 5000);
					}
				});
			}

			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					// optInt returns 0 when errcode is absent, so a reply without errcode also
					// counts as success here.
					if (jsonObject.optInt("errcode") == 0) {

						Logger.info("App", "刷新会话有效期成功");
						// loadCourses is posted so that it starts on the handler's thread rather
						// than on the callback thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadCourses();
							}
						});
					} else {
						// Here SMS login is started directly from the callback instead of through
						// code 2.
						Intent intent1 = new Intent(appContext, ShortMessageLoginActivity.class);
						startActivity(intent1);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Logs in again with the saved third-party ids. A successful reply writes back the session id,
	 * username and the same ids with weixinlogin set, so the next launch takes this branch again.
	 */
	private void thirdPartyLogin(final String openid, final String unionid, final String source) {
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/thirdauth");
		apiRequest = ApiRequestFactory.create("/thirdauth");
		apiRequest.addParam("source", source, ParamPosition.BODY, false);
		apiRequest.addParam("openid", openid, ParamPosition.BODY, false);
		apiRequest.addParam("unionid", unionid, ParamPosition.BODY, false);
		apiRequest.addParam("from","androidapp", ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			// Same retry as refreshSession: a toast, then code 0 after 5000 ms.
			public void onFailure(ApiRequest request, final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessageDelayed(0, 5000);
					}
				});
			}

			public void onResponse(ApiRequest request, ApiResponse response) {
				// dismissLoading runs before the reply is read, so it happens whatever the reply
				// contains.
				dismissLoading();
				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					// errcode is compared as the string "-1". Only an errmsg of exactly "ok"
					// stores the account. Any other reply opens the SMS login page.
					if ("-1".equals(jsonObject.optString("errcode"))) {
						Intent intent1 = new Intent(appContext, ShortMessageLoginActivity.class);
						startActivity(intent1);
						finish();
					} else {
						if ("ok".equals(jsonObject.optString("errmsg"))) {

							// The whole reply object is mapped onto Account by Gson, so Account's
							// fields must match the reply's keys.
							Account account = new Gson().fromJson(jsonObject.toString(), Account.class);

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("autologin", "1");
							editor.putBoolean("login_state", true); // 登录状态
							editor.putBoolean("weixinlogin", true);
							editor.putString("sessionid", account.getSessionid());

							// 保存用户账号到本地
							App.saveAccount(appContext, account);
							editor.putString("account_user", account.getUsername());//放入用户名
							editor.putString("source", source);
							editor.putString("openid", openid);
							editor.putString("unionid", unionid);
							editor.putBoolean("is_checked", true);
							editor.apply();
							// loadCourses reads sessionid and uid through App.getAccount, which is
							// why saveAccount runs before this post.
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadCourses();
								}
							});
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	// 使用保存的账号密码自动登录
	private void passwordLogin(final String user, final String pwd) {
		// 发送登录请求
		@SuppressWarnings("deprecation")
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/applogin");
		apiRequest = ApiRequestFactory.create("/applogin");
		// user is sent as stored; pwd is encrypted with AppKeys.pwdKey before it is added to the
		// body.
		apiRequest.addParam("user", user, ParamPosition.BODY, false);
		apiRequest.addParam("pwd", CipherUtil.encrypt(pwd, AppKeys.pwdKey), ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			public void onFailure(ApiRequest request, final Exception e) {
				// Same retry as the other login paths: a toast, then code 0 after 5000 ms.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessageDelayed(0, 5000);
					}
				});
			}

			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject jsonObject = new JSONObject(result);
					// On errcode 0 the reply becomes the saved Account, and its session id goes to
					// preferences for the next launch's checkLoginState.
					if (jsonObject.optInt("errcode") == 0) {
						Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("login_state", true); // 登录状态
						editor.putString("autologin", "1");
						editor.putString("sessionid", account.getSessionid());
						// 事务提交
						editor.apply();

						// 保存用户账号到本地
						App.saveAccount(appContext, account);

						handler.post(new Runnable() {
							@Override
							public void run() {
								loadCourses();
							}
						});
					} else {
						// On a rejection the server's errmsg is shown, SMS login starts, and
						// App.finishAllActivities is called.
						final String errorMessage = jsonObject.optString("errmsg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeToast(appContext, errorMessage, Toast.LENGTH_SHORT).show();
								startActivity(new Intent(SplashAct.this, ShortMessageLoginActivity.class));
								App.finishAllActivities();
							}
						});
					}
				} catch (Exception e) {
					// Any exception while parsing or storing lands here: the response is read a
					// second time, the unknown_json message is posted, and code 2 is sent whether
					// or not that second read throws.
					Logger.warn(activityName, e.getMessage());
					try {
						CloudApiClient.readResponse(response, request);
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessageRes(R.string.unknown_json);
							}
						});
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Requests the first page of up to 100 courses. On errcode 0 the reply goes to
	 * CourseListParser.loadAvailableCourses on the callback thread; a parser exception is only
	 * printed, so code 4 still follows.
	 */
	private void loadCourses() {
		// 发送加载课程的请求
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		apiRequest.addParam("pagesize", "100", ParamPosition.BODY, false);
		apiRequest.addParam("pagecurrent", "1", ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			// Unlike the login steps, a failed course request is not retried: it shows the toast
			// and opens SMS login through code 2.
			public void onFailure(ApiRequest request, final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();

						handler.sendEmptyMessage(2);
					}
				});
			}

			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String result = CloudApiClient.readResponse(response, request);
					// The body is URL-decoded as UTF-8 before JSON parsing, so for example "%20"
					// becomes a space and a literal "+" also becomes a space.
					JSONObject jsonObject = new JSONObject(URLDecoder.decode(result, "utf-8"));
					// 解析课程列表信息
					if (jsonObject.optInt("errcode") == 0) {

						// 保存课程列表
						try {
							CourseListParser.loadAvailableCourses(SplashAct.this.appContext, jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
						// Code 4 moves the chain on to loadSimpleCourses on the handler's thread.
						handler.sendEmptyMessage(4);
					} else {
						final String errorMessage = jsonObject.optString("errmsg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeToast(appContext, errorMessage, Toast.LENGTH_SHORT).show();
								startActivity(new Intent(SplashAct.this, ShortMessageLoginActivity.class));
								App.finishAllActivities();
							}
						});
					}
				} catch (Exception e) {
					Logger.warn(activityName, e.getMessage());
					try {
						CloudApiClient.readResponse(response, request);
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessageRes(R.string.unknown_json);
							}
						});
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	/**
	 * Second course step, sent by code 4: asks for the simple list with showall set to 1 and no
	 * paging fields. The parser runs inside a posted Runnable on the handler's thread, and code 3
	 * then starts the expired-course step.
	 */
	private void loadSimpleCourses() {
		// 发送加载课程的请求
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_simple");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
	    apiRequest.addParam("showall","1",ParamPosition.BODY,false);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			public void onFailure(ApiRequest request, final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();

						handler.sendEmptyMessage(2);
					}
				});
			}

			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String result = CloudApiClient.readResponse(response, request);
					// Final so that the posted Runnable below can read it.
					final JSONObject jsonObject = new JSONObject(URLDecoder.decode(result, "utf-8"));
					// 解析课程列表信息
					if (jsonObject.optInt("errcode") == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 保存课程列表
								try {
									CourseListParser.loadMyCourses(SplashAct.this.appContext, jsonObject);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissLoading();
								// Sent even when loadMyCourses threw, so a bad list does not stop
								// start-up.
								handler.sendEmptyMessage(3);
							}
						});
					} else {
						final String errorMessage = jsonObject.optString("errmsg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Any errcode other than 0 ends the chain at SMS login, just as in
								// loadCourses.
								CustomToast.makeToast(appContext, errorMessage, Toast.LENGTH_SHORT).show();
								startActivity(new Intent(SplashAct.this, ShortMessageLoginActivity.class));
								App.finishAllActivities();
							}
						});
					}
				} catch (Exception e) {
					Logger.warn(activityName, e.getMessage());
					try {
						CloudApiClient.readResponse(response, request);
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessageRes(R.string.unknown_json);
							}
						});
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	/**
	 * Last step, sent by code 3: the first page of up to 100 expired courses. On errcode 0 it
	 * stores them, starts MainAct and calls App.finishAllActivities, whether or not
	 * loadUnavailableCourses threw.
	 */
	private void loadExpiredCourses() {
		// 发送加载课程的请求
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_expired");
		apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		apiRequest.addParam("pagesize", "100", ParamPosition.BODY, false);
		apiRequest.addParam("pagecurrent", "1", ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			public void onFailure(ApiRequest request, final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();

						handler.sendEmptyMessage(2);
					}
				});
			}

			public void onResponse(ApiRequest request, ApiResponse response) {
				try {
					String result = CloudApiClient.readResponse(response, request);
					// Decoded the same way as in loadCourses before parsing.
					final JSONObject jsonObject = new JSONObject(URLDecoder.decode(result, "utf-8"));
					// 解析课程列表信息
					if (jsonObject.optInt("errcode") == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 保存课程列表
								try {
									CourseListParser.loadUnavailableCourses(SplashAct.this.appContext, jsonObject);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissLoading();
								Intent intent = new Intent(appContext,MainAct.class);
								startActivity(intent);
								App.finishAllActivities();
							}
						});
					} else {
						final String errorMessage = jsonObject.optString("errmsg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								CustomToast.makeToast(appContext, errorMessage, Toast.LENGTH_SHORT).show();
								startActivity(new Intent(SplashAct.this, ShortMessageLoginActivity.class));
								App.finishAllActivities();
							}
						});
					}
				} catch (Exception e) {
					// Same fallback as the other course steps: log, post unknown_json, then code
					// 2.
					Logger.warn(activityName, e.getMessage());
					try {
						CloudApiClient.readResponse(response, request);
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessageRes(R.string.unknown_json);
							}
						});
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * init calls this only on a first open. It checks each permission and, if any one is not
	 * granted, passes the whole array to ActivityCompat.requestPermissions in one call.
	 */
	public void requestPermissions(){
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.KILL_BACKGROUND_PROCESSES)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED)!=PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)!=PackageManager.PERMISSION_GRANTED){
			// The call returns at once; the user's answer arrives later through the activity's
			// permission-result callback with permissionRequestCode.
			ActivityCompat.requestPermissions(this,new String[]{
							Manifest.permission.CALL_PHONE,
							Manifest.permission.WAKE_LOCK,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.MODIFY_AUDIO_SETTINGS,
							Manifest.permission.CHANGE_NETWORK_STATE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
							Manifest.permission.KILL_BACKGROUND_PROCESSES,
							Manifest.permission.RECEIVE_BOOT_COMPLETED,
							Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,},
					permissionRequestCode);
		}
	}
}
