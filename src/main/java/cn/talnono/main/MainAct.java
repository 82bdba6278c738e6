/*
 * Main screen of the app after login. It sends a logged-out user to the SMS login screen, and
 * otherwise builds per-user preferences and swaps one of five tab fragments into a single content
 * container. Over the cloud API client it loads profile, course, settings and unread-count data,
 * and it restores the chosen exam and course from the per-user preferences file. Exam and course
 * data moves from the switch-exam screen result or stored JSON, through loadCourses into
 * allCourses, then to a picked course that is saved as "curCourse", pushed into homeFragment and
 * ordered by sortCourses. Much of the state lives in public static fields, and homeFragment must
 * exist, created by showTab(1), before any course-restoring code runs.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import cn.talnono.pc.AvailableCourseFragment;
import cn.talnono.pc.PersonalCenterFragment;
import cn.talnono.pc.SwitchTestAct;
import app.ui.CustomToast;
import cn.talnono.view.MainQuizBottomBar;
import cn.talnono.vitamio.MediaPlayerHelper;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppKiller;
import app.util.CourseListParser;
import app.util.Logger;
import app.util.NetworkUtils2;
import download2.VodDownloadManager;
import app.net.CloudApiClient;

/**
 * Hosts the bottom tab bar, listens to the per-user preferences for a "mycourse" change, and gets
 * player state callbacks that it uses as a network flag.
 */
public class MainAct extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
		MediaPlayerHelper.PlayerStateListener {

	/** 网络是否可用 */
	public static boolean networkAvailable = true;
	/**
	 * Public static flags like the ones below are process-wide, so every instance of this activity
	 * shares them and so does any class that reads them.
	 */
	public static boolean autoPlay = true;
	public static boolean showTips = true;
	public static boolean debugMode = false;
	public static boolean needLogin = false;
	/** 当前考试 */
	public static Exam currentExam;
	/** 不为0时才将课程数据应用到首页 */
	public static int courseViewMode;
	/** activity是否显示 */
	public static boolean isResumed = false;
	/** 手机屏幕宽度像素 */
	public static int screenWidth;
	/** 手机屏幕高度像素 */
	public static int screenHeight;
	/** 手机屏幕宽度dp */
	public static int screenWidthDp;
	/** 手机屏幕高度dp */
	public static int screenHeightDp;
	/** 手机屏幕density */
	public static float density;
	/** 手机屏幕dpi */
	public static int densityDpi;
	/**
	 * Static flags declared without a comment here are neither read nor written by the code in
	 * this class.
	 */
	public static boolean appReady;
	/** 网校应用是否已在2G/3G/4G模式下开启可下载视频，默认false */
	public static boolean noWifiDownload = false;
	public static boolean noWifiAlert;
	/**
	 * Stays at its default of 0 within this class.
	 */
	public static int courseExists = 0;
	/** 下载视频清晰度 */
	public static int downloadDefinition = 0;
	/** 当前课程是否不在可用课程中 */
	public static boolean needsPurchase = false;
	/** 刷题数量，默认为5 */
	public static int brushQuestionNumber = 5;
	/** 刷题模式，默认为1 */
	public static int brushQuestionMode = 1;
	public static boolean isSyncing = false;
	public static boolean showGuide = true;

	/**
	 * Tab requested for the next onResume; -1 means none, and onResume acts only on 1, 2 or 3,
	 * resetting it to -1 after it switches.
	 */
	public static int pendingTab = -1;

	public static boolean isRefreshing = true;

	/**
	 * Rebuilt from allCourses by sortCourses, with courses the account can use placed first; being
	 * static, it keeps the last result across instances.
	 */
	public static List<Course> sortedCourses = new ArrayList<Course>();

	/**
	 * The three fields below point at the views of the currently highlighted tab, so the next
	 * selection can clear them.
	 */
	private TextView selectedText;
	private LinearLayout selectedBar;
	private ImageView selectedIcon;
	// 题库底部tab标识-图片
	private MainQuizBottomBar quizBottomBar;
	// 记录上次点击退出的时间
	private long lastBackPressTime = 0;
	// 偏好首选项，用于读取/存储用户偏好
	private SharedPreferences userPrefs, examPrefs;
	/**
	 * Default preferences of the application context; loadDownloadSettings reads download options
	 * from here.
	 */
	public SharedPreferences defaultPrefs;
	// 当前标签，默认不指向任何控件
	private int currentTab = Integer.MIN_VALUE;
	/**
	 * Course list for the current exam; restoreExamState fills it from cached JSON and loadCourses
	 * fills it from the server response.
	 */
	public List<Course> allCourses = new ArrayList<Course>();
	// Vitamio媒体服务助手
	private MediaPlayerHelper player;

	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 网络可用
		if (NetworkUtils2.isNetworkAvailable(getBaseContext())) {
			networkAvailable = true;
		}
		// 网络不可用
		else {
			networkAvailable = false;
		}
		// 判断是否登陆
		boolean isLogined = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("login_state", false);
		// finish() only schedules closing, so onCreate returns right after the login screen is
		// started.
		if (!isLogined) {
			Intent intent = new Intent(this, ShortMessageLoginActivity.class);
			startActivity(intent);
			// needLogin is cleared here; checkProject sets it to true when the server answers with
			// certain error codes.
			needLogin = false;
			this.finish();
			return;
		}
		String uid = App.getAccount(appContext).getUid();
		// Each account gets its own preferences file; for example uid "42" gives the file
		// "user_42".
		String userPrefsFileName = "user_" + uid;
		examPrefs = getSharedPreferences("exameTitle", Context.MODE_PRIVATE);
		userPrefs = getSharedPreferences(userPrefsFileName, Context.MODE_PRIVATE);
		// Only this per-user file is observed; the listener is removed in onDestroy so a closed
		// activity gets no further callbacks.
		userPrefs.registerOnSharedPreferenceChangeListener(this);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		App.registerActivity(this);

		// 默认进入首页
		showTab(1);

		// The home tab has just been shown, so homeFragment is set before restoreExamState and the
		// network callbacks below dereference it.
		mainMenu = (LinearLayout) findViewById(R.id.main_menu);
		liveBar = (LinearLayout) findViewById(R.id.main_livebar);
		classBar = findViewById(R.id.main_classbar);
		classBar.setOnClickListener(this);
		liveBar.setOnClickListener(this);
		quizBottomBar = (MainQuizBottomBar) findViewById(R.id.main_questionbar_image);
		findViewById(R.id.main_homebar).setOnClickListener(this);
		findViewById(R.id.main_questionbar).setOnClickListener(this);
		findViewById(R.id.main_personal_centerbar).setOnClickListener(this);
		// Session refresh starts here and is stopped in onDestroy.
		App.getInstance().startSessionRefresh();
		App.getInstance().isMainStarted = true;
		// 获取手机当前屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		densityDpi = dm.densityDpi;
		density = dm.density;
		// dp values come from pixels divided by density and are truncated by the int cast; for
		// example 1080 px at density 2.625 gives 411.4, stored as 411.
		screenWidthDp = (int) (screenWidth / density);
		screenHeightDp = (int) (screenHeight / density);

		// Any exception from the helper constructor is caught, so player can stay null; onDestroy
		// checks for that.
		initPlayer();

		// 如果有网络连接
		if (networkAvailable) {
			// These requests run only when the network check above passed; none of them blocks,
			// and each handles its own result in a callback.
			checkProject();
			fetchNickname();
			fetchAccountInfo();
			loadDownloadSettings();
			loadMySettings();
		}
		// 没有网络连接
		else {
			CustomToast.makeToast(appContext, getString(R.string.app_no_network), 500).show();
		}
		// 初始化当前科目、当前课程信息
		restoreExamState();
		// 开启视频下载服务
		VodDownloadManager.getInstance().startDownloader(appContext);
	}

	/**
	 * 从SharedPreferences中读取下载设置信息
	 */
	private void loadDownloadSettings() {
		// The defaults apply when a key is missing: non-WiFi downloads off, the non-WiFi alert on,
		// and definition 0.
		if (defaultPrefs != null) {
			// 是否允许非WiFi状态下继续下载视频
			noWifiDownload = defaultPrefs.getBoolean("nowifidownload", false);
			noWifiAlert = defaultPrefs.getBoolean("nowifiAlertFrequency", true);
			// 获取当前已保存的下载清晰度
			downloadDefinition = defaultPrefs.getInt("downloadDefinition", 0);
		}
	}

	/**
	 * 获取用户的昵称
	 */
	private void fetchNickname() {
		// Asks the server for the nickname of the current uid and stores it on the account only if
		// it is present and non-empty.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getnickname");
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String res = CloudApiClient.readResponse(response, request);
					JSONObject json = new JSONObject(res);
					// A missing errcode reads as -1, so a reply without one counts as a failure
					// and leaves the nickname unchanged.
					int errcode = json.optInt("errcode", -1);
					if (errcode == 0 && json.has("nickname")) {
						String nickName = json.getString("nickname");
						// An empty nickname returns early, so the stored nickname is kept instead
						// of being blanked.
						if (TextUtils.isEmpty(nickName)) {
							return;
						}
						App.getAccount(appContext).setNickname(json.getString("nickname"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}
		});

	}

	/**
	 * 获取个人信息
	 */
	private void fetchAccountInfo() {
		// Loads the profile fields for the current session and copies them onto the account
		// object.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myaccount_v3");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String res = CloudApiClient.readResponse(response, request);
					JSONObject json = new JSONObject(res);
					// Only linkman and address are URL-decoded as UTF-8; the other fields are
					// stored as received.
					App.getAccount(appContext).setLinkman(URLDecoder.decode(json.optString("linkman"), "utf-8"));
					// optString returns an empty string for a missing key, so an absent field
					// overwrites the stored value with "", nickname included, unlike in
					// fetchNickname.
					App.getAccount(appContext).setTel(json.optString("tel"));
					App.getAccount(appContext).setEmail(json.optString("email"));
					App.getAccount(appContext).setQq(json.optString("qq"));
					App.getAccount(appContext).setWeixin(json.optString("weixin"));
					App.getAccount(appContext).setIdCard(json.optString("idcard"));
					App.getAccount(appContext).setAddress(URLDecoder.decode(json.optString("address"), "utf-8"));
					App.getAccount(appContext).setIcon(json.optString("icon"));
					App.getAccount(appContext).setNickname(json.optString("nickname"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}
		});

	}

	/**
	 * 初始化Vitamio媒体服务
	 */
	private void initPlayer() {
		try {
			// The helper receives this activity as its listener, which is how onPlayerStateChanged
			// gets called.
			player = new MediaPlayerHelper(appContext, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		// pendingTab uses its own numbering: 1 opens home, 2 opens the live tab (showTab(5)), 3
		// opens the personal center; for example pendingTab 2 leads to showTab(5) and then resets
		// to -1.
		switch (pendingTab) {
		case 1:
			showTab(1);
			pendingTab = -1;
			break;
		case 2:
			showTab(5);
			pendingTab = -1;
			break;
		case 3:
			showTab(3);
			pendingTab = -1;
			break;
		}
		// fetchUnreadNumber needs currentExam for its categoryid, so it runs only when an exam has
		// been chosen and the network flag is up.
		if (currentExam != null && networkAvailable) {
			fetchUnreadNumber();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * 调用checkproject接口，根据isexist查询用户是否有课程
	 */
	private void checkProject() {
		// Asks whether the user has any project and records the answer in App's hasProject.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkproject");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				e.printStackTrace();
				// The toast is posted through messageHandler rather than shown straight from the
				// callback.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String res = CloudApiClient.readResponse(response, request);
					JSONObject json = new JSONObject(res);
					int errcode = json.optInt("errcode");
					if (errcode == 0) {
						if (json.has("isexist")) {
							int record = json.getInt("isexist");
							// Only isexist == 1 counts as having a project; any other number
							// clears the flag.
							if (record == 1) {
								App.getInstance().hasProject = true;
							} else {
								App.getInstance().hasProject = false;
							}
							// On a first run with no project, the switch-exam screen opens with
							// request code 0; onActivityResult picks the chosen exam up under that
							// code.
							if (LogInActivity.firstRun && !App.getInstance().hasProject) {
								Intent jumpIntent = new Intent(appContext, SwitchTestAct.class);

								// switchTestLaunched is shared with restoreExamState, so between
								// the two paths the switch-exam screen is started at most once per
								// activity instance.
								if (switchTestLaunched == 0) {
									switchTestLaunched = 1;

									startActivityForResult(jumpIntent, 0);
								}
							}
						}
					} else {// 失败
						// Only errcode 40006 or 40051 sends the user to the SMS login screen and
						// sets needLogin; other non-zero codes are ignored.
						if (40006 == errcode || 40051 == errcode) {
							Intent intent = new Intent(appContext, ShortMessageLoginActivity.class);
							startActivity(intent);
							needLogin = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						// The response is read a second time and its result discarded before the
						// unknown_json message is posted.
						CloudApiClient.readResponse(response, request);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							showMessageRes(R.string.unknown_json);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the session refresh started in onCreate.
		App.getInstance().stopSessionRefresh();
		Logger.error("MainAct", "onDestroy");
		if (userPrefs != null) {
			userPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		try {
			if (player != null) {
				player.unregister();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pending posts and messages are dropped so no callback queued by the network handlers
		// runs after the activity is gone.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 首页-菜单
	 */
	public LinearLayout mainMenu;
	/**
	 * 直播
	 */
	public LiveFragment liveFragment;
	/**
	 * 题库
	 */
	public QuestionFragment questionFragment;
	/**
	 * 首页
	 */
	public HomeFragment homeFragment;
	/**
	 * 课程
	 */
	public ClassFragment classFragment;
	/**
	 * 首页-直播栏
	 */
	public LinearLayout liveBar;
	/**
	 * 首页-课程栏
	 */
	public View classBar;

	/**
	 * 点击首页底部栏，刷新页面
	 */
	@Override
	public void onClick(View view) {
		// Each bar maps to a showTab code: home 1, live 5, course 2, question bank 6, personal
		// center 3.
		switch (view.getId()) {
		case R.id.main_homebar:// 首页
			showTab(1);
			break;
		case R.id.main_livebar:// 直播
			showTab(5);
			break;
		case R.id.main_classbar:// 课程
			showTab(2);
			break;
		case R.id.main_questionbar:// 题库
			showTab(6);
			break;
		case R.id.main_personal_centerbar:// 个人中心
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据点击的不同底部栏，显示不同内容页面
	 *
	 * @param extra 1:首页<br/>
	 *        2:课程<br/>
	 *        3:个人中心<br/>
	 *        5:直播<br/>
	 *        6:题库<br/>
	 */
	public void showTab(int extra) {
		// Selecting the tab that is already shown returns at once, so tapping it again rebuilds
		// nothing; for example after showTab(1), another showTab(1) does nothing.
		if (currentTab != Integer.MIN_VALUE && currentTab == extra) {
			return;
		}
		// The network flag is rechecked on every real tab switch, so a new fragment sees the
		// current state.
		if (NetworkUtils2.isNetworkAvailable(getBaseContext())) {
			networkAvailable = true;
		} // 网络不可用
		else {
			networkAvailable = false;
		}
		currentTab = extra;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		switch (extra) {
		case 1:// 首页
			// A new fragment is created on every switch to this tab; replace then removes whatever
			// fragment held main_content before.
			HomeFragment newHomeFragment = new HomeFragment();
			if (homeFragment != null) {
				// The chained assignment gives both the old and the new home fragment the course
				// held in App; on the very first call there is no old fragment, so currentCourse
				// keeps its default.
				newHomeFragment.currentCourse = homeFragment.currentCourse = App.getInstance().course;
			}
			homeFragment = newHomeFragment;
			// The free-mode flag follows needsPurchase, which restoreExamState and loadCourses
			// set.
			homeFragment.isFreeMode = needsPurchase;
			tran.replace(R.id.main_content, homeFragment);
			selectTab(R.id.main_homebar, R.id.main_homebar_image, R.id.main_homebar_text);
			break;
		case 2:
			// 课程
			classFragment = new ClassFragment();
			tran.replace(R.id.main_content, classFragment);
			selectTab(R.id.main_classbar, R.id.main_classbar_image, R.id.main_classbar_text);
			break;
		case 5:
			// 直播
			liveFragment = new LiveFragment();
			tran.replace(R.id.main_content, liveFragment);
			selectTab(R.id.main_livebar, R.id.main_livebar_image, R.id.main_livebar_text);
			break;
		case 6:
			// 题库
			questionFragment = new QuestionFragment();
			tran.replace(R.id.main_content, questionFragment);
			// The question tab's image is a MainQuizBottomBar, so it goes through selectQuizTab
			// instead of selectTab.
			selectQuizTab(R.id.main_questionbar, R.id.main_questionbar_image, R.id.main_questionbar_text);
			break;
		case 3:
			// 个人中心
			tran.replace(R.id.main_content, new PersonalCenterFragment());
			selectTab(R.id.main_personal_centerbar, R.id.main_personal_centerbar_image, R.id.main_personal_centerbar_text);
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the switch commit even after the activity state has been
		// saved, for example when onActivityResult or a posted callback triggers it, at the cost
		// of possibly losing it on state restore.
		tran.commitAllowingStateLoss();
	}

	/**
	 * 首页底部Tab选中状态切换
	 *
	 * @param linearLayoutId 首页底部LinearLayout控件id
	 * @param imageViewId 首页底部LinearLayout的ImageView子控件id
	 * @param textId 首页底部LinearLayout的TextView子控件id
	 */
	public void selectTab(int linearLayoutId, int imageViewId, int textId) {
		// 各底部栏
		if (selectedBar != null) {
			selectedBar.setSelected(false);
		}

		// 各底部图标
		if (selectedIcon != null) {
			selectedIcon.setSelected(false);
		}

		// 各底部文字
		if (selectedText != null) {
			selectedText.setSelected(false);
		}

		// 题库底部tab标识-图片
		if (quizBottomBar != null) {
			// The quiz tab's image is held in quizBottomBar rather than selectedIcon, so it has to
			// be cleared on its own here.
			quizBottomBar.setSelected(false);
		}

		// The ids must point to a LinearLayout, an ImageView and a TextView in this layout; a
		// wrong id gives a null or a failed cast on the lines below.
		selectedBar = (LinearLayout) findViewById(linearLayoutId);
		selectedIcon = (ImageView) findViewById(imageViewId);
		selectedText = (TextView) findViewById(textId);

		selectedBar.setSelected(true);
		selectedIcon.setSelected(true);
		selectedText.setSelected(true);
	}

	/**
	 * Same as selectTab, except the image view is stored in quizBottomBar, which fetchUnreadNumber
	 * later uses for the unread badge.
	 */
	public void selectQuizTab(int linearLayoutId, int imageViewId, int textId) {
		// 各底部栏
		if (selectedBar != null) {
			selectedBar.setSelected(false);
		}

		// 各底部图标
		if (selectedIcon != null) {
			selectedIcon.setSelected(false);
		}

		// 各底部文字
		if (selectedText != null) {
			selectedText.setSelected(false);
		}

		// selectedIcon is not reassigned here, so it still points at the previous tab's icon,
		// already deselected above.
		selectedBar = (LinearLayout) findViewById(linearLayoutId);
		quizBottomBar = (MainQuizBottomBar) findViewById(imageViewId);
		selectedText = (TextView) findViewById(textId);

		selectedBar.setSelected(true);
		quizBottomBar.setSelected(true);
		selectedText.setSelected(true);
	}

	/** 标识是否已进入过考试切换界面 */
	private int switchTestLaunched = 0;

	/**
	 * Restores the current exam and course from the per-user preferences; it runs from onCreate
	 * and again from selectExamCategory after a new default exam is written.
	 */
	private void restoreExamState() {
		String defaultExamJson = userPrefs.getString("default_exam", null);
		if (!TextUtils.isEmpty(defaultExamJson)) {
			// The stored exam is JSON written by Gson in onActivityResult or selectExamCategory.
			currentExam = new Gson().fromJson(defaultExamJson, Exam.class);
			String courseList = userPrefs.getString("courseList", null);
			// A cached course list is parsed locally; without one, the list is fetched from the
			// server for the exam's id.
			if (!TextUtils.isEmpty(courseList)) {
				try {
					JSONArray courseArray = new JSONArray(courseList);
					// Cached courses are appended to allCourses, which is not cleared first, and
					// the same array is written back to "courseList".
					if (courseArray.length() > 0) {
						for (int i = 0; i < courseArray.length(); i++) {
							Course course = new Course();
							JSONObject json = courseArray.optJSONObject(i);
							course.setCategoryid(json.optString("categoryid"));
							course.setCourseId(json.optInt("id"));
							course.setCourseName(json.optString("title"));
							course.setShorttitle(json.optString("shorttitle"));
							allCourses.add(course);
						}
						userPrefs.edit().putString("courseList", courseArray.toString()).commit();
						dismissLoading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sortCourses();
			} else {
				loadCourses(currentExam.getId());
			}

		} else {
			// With no stored exam, sortedCourses is rebuilt from whatever allCourses holds, and
			// then the user is sent to choose an exam.
			sortCourses();
			// 没有默认考试时，进入切换考试界面选择
			if (switchTestLaunched == 0) {
				switchTestLaunched = 1;

				Intent jumpIntent = new Intent(appContext, SwitchTestAct.class);
				startActivityForResult(jumpIntent, 0);
			}

		}

		String defaultCourseJson = userPrefs.getString("curCourse", null);
		try {
			if (!TextUtils.isEmpty(defaultCourseJson)) {
				Course course = new Gson().fromJson(defaultCourseJson, Course.class);
				// A course picked in AvailableCourseFragment wins over the stored "curCourse"
				// value.
				if (AvailableCourseFragment.selectedCourse != null) {
					course = AvailableCourseFragment.selectedCourse;
				}
				homeFragment.currentCourse = App.getInstance().course = course;
				if (homeFragment.titleView != null && course != null) {
					homeFragment.titleView.setText(currentExam.getTitle());
				}
				// The course decides free mode: a course found in the account's available courses
				// turns free mode and needsPurchase off, any other turns them on.
				if (isCourseAvailable(course)) {
					homeFragment.isFreeMode = false;
					needsPurchase = false;
				} else {
					homeFragment.isFreeMode = true;
					needsPurchase = true;
				}
				// 还原一次课程数据
				applyCourse(course);
				// The stored value is rewritten only when a picked course replaced it; otherwise
				// it already holds this course.
				if (AvailableCourseFragment.selectedCourse != null) {
					userPrefs.edit().putString("curCourse", new Gson().toJson(course, Course.class)).commit();
				}

			} else {
				// With no stored course, a picked course is applied and saved without the
				// availability check.
				if (AvailableCourseFragment.selectedCourse != null) {
					Course course = AvailableCourseFragment.selectedCourse;
					homeFragment.currentCourse = App.getInstance().course = course;
					if (homeFragment.titleView != null) {
						homeFragment.titleView.setText(currentExam.getTitle());
					}

					homeFragment.isFreeMode = false;

					needsPurchase = false;
					// 还原一次课程数据
					applyCourse(course);
					userPrefs.edit().putString("curCourse", new Gson().toJson(course, Course.class)).commit();

				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

	}

	private void loadMySettings() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myset");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		// The result reaches onJsonResult with code 99.
		requestApiWithCode(request, "javaapi", 99);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 双击退出App
	 */
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit; for example a press at 10000 ms shows the toast, and a
		// press at 11500 ms gives 1500 ≤ 2000 and exits, while one at 12500 ms gives 2500 and just
		// shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			CustomToast.makeToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
			// The current session id is saved to the default preferences before every activity is
			// finished and the process is killed.
			editor.putString("sessionid", App.getAccount(appContext).getSessionid());
			editor.apply();
			super.onBackPressed();
			App.finishAllActivities();
			AppKiller.killApp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将此回调操作下发至所有Fragment
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Every attached fragment gets the result as well, so requests started from fragments are
		// answered even though the activity handles the result here.
		if (null != fragments) {
			for (Fragment fmt : fragments) {
				if (fmt != null) {
					fmt.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		// Request code 0 is used by both launches of the switch-exam screen; a result with an
		// "exam" that has a non-empty title becomes the saved default exam and starts loading its
		// courses.
		if (RESULT_OK == resultCode && requestCode == 0) {
			currentExam = (Exam) data.getSerializableExtra("exam");
			if (currentExam != null && !TextUtils.isEmpty(currentExam.getTitle())) {
				userPrefs.edit().putString("default_exam", new Gson().toJson(currentExam)).commit();
				loadCourses(currentExam.getId());
			}
		}
	}

	@Override
	protected void onJsonResult(JSONObject json, int code) {
		// 99 is the code passed by loadMySettings. A missing key keeps the current value.
		if (code == 99) {
			brushQuestionNumber = json.optInt("brushquestion_number", brushQuestionNumber);
			brushQuestionMode = json.optInt("brushquestion_mode", brushQuestionMode);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 从服务器加载课程详细数据
	 */
	private void loadCourses(String cid) {
		// Fetches the course list for exam category cid, picks the current course, saves it and
		// the raw list, and then refreshes the sorted list and the home fragment.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getcoursebycategory_v3");
		request.addParam("categoryid", cid, ParamPosition.BODY, false);
		showLoading(false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				// On failure the message goes to messageHandler as message 1000 and allCourses is
				// left untouched.
				messageHandler.obtainMessage(1000, e.getMessage()).sendToTarget();
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				// The list is cleared on every response, so a failed parse leaves it empty or
				// holding only the courses parsed before the error.
				allCourses.clear();
				try {
					String should_be_json = CloudApiClient.readResponse(response, request);
					// The whole body is URL-decoded before JSON parsing.
					String json = URLDecoder.decode(should_be_json, "utf-8");
					Logger.info(this.getClass().getSimpleName(), "URLDecoder:" + json);
					JSONObject jsonObject = new JSONObject(json);
					int error_code = jsonObject.optInt("errcode");
					String message = jsonObject.optString("errmsg");
					if (error_code == 0) {
						JSONArray courseArray = jsonObject.optJSONArray("courselist");
						if (courseArray != null) {
							for (int i = 0; i < courseArray.length(); i++) {
								Course course = new Course();
								JSONObject json_item = courseArray.optJSONObject(i);
								course.setCategoryid(json_item.optString("categoryid"));
								course.setCourseId(json_item.optInt("id"));
								course.setCourseName(json_item.optString("title"));
								course.setShorttitle(json_item.optString("shorttitle"));
								allCourses.add(course);
							}
							// 在所有课程中，找出第一个可用课程
							int availablePos = -1;
							for (int i = 0; i < allCourses.size(); i++) {
								Course course = allCourses.get(i);
								if (isCourseAvailable(course)) {
									availablePos = i;
									break;
								}
							}
							// 选择一个已购课程
							if (availablePos != -1) {
								Course selectedCourse = null;
								// 有已选课程
								if (AvailableCourseFragment.selectedCourse != null) {
									selectedCourse = AvailableCourseFragment.selectedCourse;
									AvailableCourseFragment.selectedCourse = null;
								} else {
									// 获取第一个已购买的课程
									for (int i = 0; i < App.getAccount(appContext).getAvailableCourses().size(); i++) {
										if (allCourses.get(availablePos).getCourseId() == App.getAccount(appContext).getAvailableCourses().get(i).getCourseId()) {
											selectedCourse = App.getAccount(appContext).getAvailableCourses().get(i);
											break;
										}
									}
								}
								MainAct.this.messageHandler.post(new Runnable() {
									@Override
									public void run() {
										homeFragment.titleView.setText(currentExam.getTitle());

									}
								});
								homeFragment.currentCourse = App.getInstance().course = selectedCourse;
								homeFragment.isFreeMode = false;
								needsPurchase = false;

								userPrefs.edit().putString("curCourse", new Gson().toJson(selectedCourse, Course.class)).commit();

								// 保存全部课程ID列表
								userPrefs.edit().putString("courseList", courseArray.toString()).commit();
							} else {
								// 没有可用课程时，默认选第一个课程
								Course selectedCourse = allCourses.get(0);
								needsPurchase = false;
								homeFragment.isFreeMode = false;
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										if (homeFragment.titleView != null) {
											homeFragment.titleView.setText(currentExam.getTitle());
										}
									}
								});
								homeFragment.currentCourse = App.getInstance().course = selectedCourse;
								// 保存默认课程
								userPrefs.edit().putString("curCourse", new Gson().toJson(selectedCourse, Course.class)).commit();
								// 保存全部课程ID列表
								userPrefs.edit().putString("courseList", courseArray.toString()).commit();
							}
						} else {
							messageHandler.obtainMessage(1000, message).sendToTarget();
						}
					} else if (40051 == error_code) {
						// 40051 hands the stored session id to setSessionId instead of showing an
						// error.
						setSessionId(App.getAccount(appContext).getSessionid());
					} else {
						messageHandler.obtainMessage(1000, "获取课程为空").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.obtainMessage(1000, e.getMessage()).sendToTarget();
				}
				dismissLoading();
				// Sorting and applying the course are posted through messageHandler after every
				// response, whether it succeeded or not.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						sortCourses();
						applyCourse(App.getInstance().course);
					}
				});

			}
		});
	}

	/**
	 * 将可用课程排在列表前面
	 */
	public void sortCourses() {
		// Two passes: available courses first in their original order, then the rest; for example
		// [A, B, C] with only B available gives [B, A, C].
		sortedCourses.clear();
		// 优先将已购课程排序到列表前端显示
		for (Course i : allCourses) {
			// isCourseAvailable also rewrites homeFragment.isExpired, so after this loop the flag
			// holds the result for the last course checked.
			if (isCourseAvailable(i)) {
				sortedCourses.add(i);
			}
		}
		for (Course i : allCourses) {
			// contains depends on Course equality, so a course already placed in the first pass is
			// not added twice.
			if (!sortedCourses.contains(i)) {
				sortedCourses.add(i);
			}
		}
	}

	/**
	 * 将选中的/自动找到的全局课程数据应用到首页
	 *
	 * @param selected 选中的全局课程数据
	 */
	private void applyCourse(Course selected) {
		// courseViewMode starts at 0 and this class never changes it, so the home fragment is
		// updated only after other code sets it to a non-zero value.
		if (courseViewMode != 0) {
			homeFragment.loadCourseData(selected);
			homeFragment.refreshTabs();
		}
	}

	/**
	 * mycourse变化时，重新获取我的课程并切换到对应考试
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		Logger.info(this.getClass().getSimpleName(), "onSharedPreferenceChanged, key is " + key);
		// Only the "mycourse" key acts; writes to other keys in this file, such as "curCourse",
		// only get logged.
		if ("mycourse".equals(key)) {
			ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
			request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
			request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
			// Requests the first page of up to 100 courses.
			request.addParam("pagesize", "100", ParamPosition.BODY, false);
			request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
			CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest request, Exception e) {
					dismissLoading();
				}

				@Override
				public void onResponse(ApiRequest request, ApiResponse response) {
					dismissLoading();
					try {
						String res = CloudApiClient.readResponse(response, request);
						JSONObject json = new JSONObject(URLDecoder.decode(res, "utf-8"));
						int errcode = json.optInt("errcode");
						if (errcode == 0) {
							try {
								CourseListParser.loadAvailableCourses(MainAct.this, json);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The exam is taken from the first available course; an empty list
							// makes get(0) throw, and the outer catch swallows it.
							final String categoryId = App.getAccount(appContext).getAvailableCourses().get(0).getCategoryid();
							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									selectExamCategory(categoryId);
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	/**
	 * Looks up categoryId in the stored exam list, makes the matching category the default exam,
	 * and restores the state from it.
	 */
	private void selectExamCategory(String categoryId) {
		String back = userPrefs.getString("examListNew", null);

		// Without a stored exam list only the course order is rebuilt.
		if (TextUtils.isEmpty(back)) {
			sortCourses();
			return;
		} else {
			JSONArray array = null;
			try {
				array = new JSONArray(back);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Exam eTmp = new Exam();
					JSONObject objTmp = array.optJSONObject(i);
					// Each top-level entry is a group whose "categorylist" holds the categories
					// matched against categoryId.
					eTmp.setTitle(objTmp.optString("bigclass"));

					JSONArray subArray = objTmp.optJSONArray("categorylist");
					if (null != subArray && subArray.length() > 0) {
						for (int j = 0; j < subArray.length(); j++) {
							JSONObject subObjTmp = subArray.optJSONObject(j);
							Exam eSubTmp = new Exam();
							eSubTmp.setId(subObjTmp.optString("id"));
							eSubTmp.setTitle(subObjTmp.optString("title"));
							eTmp.getSmallclass().add(eSubTmp);
							if (TextUtils.equals(categoryId, eSubTmp.getId())) {
								// Saving the match as the default exam and removing "courseList"
								// makes restoreExamState fetch the course list anew from the
								// server.
								userPrefs.edit().putString("default_exam", new Gson().toJson(eSubTmp)).commit();
								userPrefs.edit().putString("courseList", null).commit();
								restoreExamState();
								// break leaves only the inner loop, so the remaining groups are
								// still scanned.
								break;
							}
						}
					}

				}
			}

		}
	}

	/**
	 * 判断course是否在账号的可用课程中，同时更新过期标识
	 *
	 * @param course 待判断的课程
	 * @return true \ false
	 */
	public boolean isCourseAvailable(Course course) {
		// 若是过期课程，更新课程过期标识
		if (isCourseExpired(course)) {
			// Besides returning availability, each call overwrites homeFragment.isExpired with the
			// expiry of the course passed in, so homeFragment must already exist.
			homeFragment.isExpired = true;
		} else {
			homeFragment.isExpired = false;
		}
		try {
			// Availability is a match on course id against the account's available courses; any
			// exception, such as a null course or list, is logged and gives false.
			for (Course i : App.getAccount(appContext).getAvailableCourses()) {
				if (course.getCourseId() == i.getCourseId()) {
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 判断当前课程是否为过期课程
	 *
	 * @param course 待判断的课程
	 * @return true \ false
	 */
	public boolean isCourseExpired(Course course) {
		// A null course counts as not expired.
		if (course == null)
			return false;
		try {
			for (Course i : App.getAccount(appContext).getMyCoures()) {
				// A course counts as expired only when the account's course list has an entry with
				// the same id whose state equals the literal "过期".
				if (i != null && course.getCourseId() == i.getCourseId() && TextUtils.equals("过期", i.getState())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 未读答疑未读消息数
	 */
	private int unreadCount = 0;

	/**
	 * 获取当前考试的未读消息数
	 */
	private void fetchUnreadNumber() {
		// Asks for the number of unread items for the current exam's category, first page, and
		// shows it on the question tab badge.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/noreadnumber");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("categoryid", currentExam.getId(), ParamPosition.BODY, false);
		request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String res = CloudApiClient.readResponse(response, request);
					final JSONObject json = new JSONObject(URLDecoder.decode(res, "utf-8"));
					final int errcode = json.optInt("errcode");
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// The badge is reset on every reply and a count is added only for
							// errcode 0 with a positive number; for example noreadnumber 3 gives
							// reset then addCount(3), while 0 leaves the badge empty.
							quizBottomBar.reset();
							if (errcode == 0) {
								unreadCount = json.optInt("noreadnumber");
								if (unreadCount > 0) {
									try {
										quizBottomBar.addCount(unreadCount);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onPlayerStateChanged(int state) {
		// Player state -1 clears the network flag; any other state sets it.
		if (state != -1) {
			networkAvailable = true;
		} else {
			networkAvailable = false;
		}
	}

}
