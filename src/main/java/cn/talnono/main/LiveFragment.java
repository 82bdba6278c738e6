/*
 * Shows scheduled live lectures for one exam category in two lists, public and VIP, chosen by a
 * top tab bar. A second row of tabs filters the VIP list by course, and tapping a row opens the
 * matching live or replay screen. Loading runs as a chain of requests: fetchSelectionCenter fills
 * publicCourses, onExamsLoaded picks the category and calls refreshTitle and fetchCourses, the
 * public-list reply triggers the VIP-list fetch, and the VIP reply ends in refreshLists. Replies
 * sent with sendRequestDefault arrive in onResponseData under the tag the caller passed, and
 * follow-up work is posted to handler3 as numbered messages. Two self-reposting runnables rebind
 * the countdown labels of visible rows every second until selectExam, filterPreviews or onDestroy
 * removes them.
 */
package cn.talnono.main;

import static com.alibaba.cloudapi.sdk.enums.HttpMethod.POST_FORM;
import static com.alibaba.cloudapi.sdk.enums.ParamPosition.BODY;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import cn.talnono.domain.LiveCourse;
import cn.talnono.domain.LivePreview;
import com.prisavan.bean.PublicCourse;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.pc.SyllabusAct;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.questionnew.LiveChatRoomAct;
import cn.talnono.questionnew.ReplayChatRoomAct;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.CircleNetworkImage;
import app.ui.CustomToast;
import cn.talnono.view.DropMorePopup;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;

import app.util.DensityUtil2;
import app.util.NetworkUtils2;
import app.net.CloudApiClient;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.app.hubert.library.Controller;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.app.hubert.library.OnPageChangedListener;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: LiveFragment Description:直播
 * 
 * @see BaseNetFragment
 */
public class LiveFragment extends BaseNetFragment implements View.OnClickListener {
	/**
	 * Both adapters use this as the threshold (86,400,000 ms): a row whose start is closer than
	 * this shows the highlighted "即将开始" label instead of "未开始".
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

	/**
	 * The hosting activity, cast in onCreate, so the fragment expects to live inside MainAct; it
	 * supplies dialogs, loading state, the shared message handler and activity launches.
	 */
	private MainAct mainAct;
	/** 公开课/vip课程 Tab */
	public TabLayout liveTabLayout;
	/** 筛选 */
	private ImageView filterImage;
	private TabLayout courseTabLayout;
	private LinearLayout tabLinear;
	/**
	 * Runs posted work on the looper of the thread that built the fragment. 0 refreshes the lists,
	 * 4 picks the category after the selection-center reply, 5 fetches the video code, 6 to 8
	 * launch a player, 9 reports a failed video-code reply, 10 fetches the VIP list after the
	 * public list arrives, and 15 builds the course tabs.
	 */
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshLists();
				break;
			case 4:
				onExamsLoaded();
				break;
			case 5:
				fetchVideoCode();
				break;
			case 6:
				openReplayOrLive();
				break;
			case 7:
				openZhanShi();
				break;
			case 8:
				openBaiJiaYun();
				break;
			case 9:
				// Codes 40003 and 40004 both open a two-button dialog; confirm fetches the default
				// commodity for the current categoryId and cancel does nothing, so they differ
				// only in labels. Any other nonzero code shows errorMessage in a plain alert.
				if (errorCode == 40003) {
					mainAct.showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {

						@Override
						public void onButtonClick(int buttonId, View clickView) {
							DefaultCommodityFetcher fetcher = new DefaultCommodityFetcher(mainAct);
							fetcher.fetchDefaultCommodity(categoryId);
						}
					}, "暂不购买", new BaseDialog.ButtonCallback() {

						@Override
						public void onButtonClick(int buttonId, View clickView) {
						}
					});
				} else if (errorCode == 40004) {
					mainAct.showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {

						@Override
						public void onButtonClick(int buttonId, View clickView) {
							DefaultCommodityFetcher fetcher = new DefaultCommodityFetcher(mainAct);
							fetcher.fetchDefaultCommodity(categoryId);
						}
					}, "暂不升级", new BaseDialog.ButtonCallback() {

						@Override
						public void onButtonClick(int buttonId, View clickView) {
						}
					});
				} else {
					showAlert(errorMessage);
				}
				break;
			case 10:
				fetchVipList(categoryId);
				break;
			case 15:
				showCourseTabs();
				break;
			}
		}
	};
	private ListView publicListView;
	private ListView vipListView;
	private PublicLiveAdapter publicAdapter;
	private VipLiveAdapter vipAdapter;
	private TextView vipTipText;
	private TextView openClassTipText;
	/**
	 * These two lists are the backing stores handed to the adapters, so they are cleared and
	 * refilled in place; assigning a new list would leave the adapter bound to the old one.
	 */
	private List<LivePreview> publicPreviews = new ArrayList<>();
	private List<LivePreview> vipPreviews = new ArrayList<>();
	private SharedPreferences prefs;
	/**
	 * Exam-list JSON read once in onCreate from the per-user preferences under "examListNew";
	 * onExamsLoaded parses it when it is non-empty and requests the list otherwise.
	 */
	private String cachedExamList;
	private ImageView calendarImage;
	// 当前选中的考试
	public Exam selectedExam;
	/**
	 * Like publicCourses, categoryId, categoryName and courses, this is static, so it is shared by
	 * every instance and survives view recreation; whichever instance last ran a loader overwrites
	 * it.
	 */
	public static List<Exam> exams = new ArrayList<>();
	private LinearLayout openClassEmptyView;
	private RelativeLayout openClassLayout;
	private RelativeLayout vipLayout;

	/**
	 * Pool of VIP previews that filterPreviews filters by course; the tag-12 reply appends to it,
	 * and it is cleared only by selectExam and onExamsLoaded.
	 */
	private List<LivePreview> allPreviews = new ArrayList<>();

	/**
	 * Row tapped last; checkCourse, checkSupplement, fetchVideoCode and the three launchers all
	 * read it, so a row tap must set it before any of them runs.
	 */
	private LivePreview selectedPreview;
	// 公开课是否已找到未开始的直播
	public int publicSelectedIndex = 0;
	// 公开课列表定位的位置
	public int vipSelectedIndex = 0;
	// vip是否已找到未结束的直播
	public int liveFoundFlag = 0;
	// vip列表定位的位置
	public int vipFoundFlag = 0;

	/**
	 * Time of the last accepted row tap; both list listeners ignore taps within 2000 ms of it, so
	 * a quick double tap does not open a lecture twice.
	 */
	private long lastClickTime = 0;
	/**
	 * This field and the ones down to bjyToken hold the last fetchVideoCode reply and are read by
	 * the launcher that handler3 runs next; they are overwritten by each successful reply.
	 */
	private String liveState;
	private String videoCode;
	private String domain;

	private String liveTitle;
	private String startTime;
	private String endTime;
	private String liveDate;
	private String kejian;
	private String flvStream;
	private String serviceType;
	private String liveNumber;
	private String sdkId;
	private String replayNumber;
	private String replaySdkId;
	private String studentToken;
	private String studentClientToken;
	private String userId;
	private String coverUrl;
	private String errorMessage;
	private int errorCode;
	private int liveSource;
	private String roomId;
	private String bjyUid;
	private String bjyToken;
	/** 标记Tab是否准备好 */
	private boolean tabsReady = false;
	/** 第一次选中标记 */
	private boolean firstTabSelect = true;
	/**
	 * Reply of the last checkcourse request. VIP replay launches pass it as "jsonCourse", and it
	 * is set there because tapping a VIP row goes through checkCourse before fetchVideoCode.
	 */
	private JSONObject lastJson;
	/**
	 * True while the first set of course tabs is being added, so selections fired during that
	 * build do not filter; showCourseTabs clears it once the tabs exist, and onCreateView sets it
	 * again for a new view.
	 */
	private boolean initialTabs = true;

	private RelativeLayout titleBar;
	private TextView titleText;
	public static ArrayList<PublicCourse> publicCourses = new ArrayList<>();
	public static String categoryId;
	public static String categoryName;
	public static List<Course> courses = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainAct = (MainAct) getActivity();
		// The preferences file is named from the account uid, so each login keeps its own cached
		// exam list.
		prefs = mainAct.getSharedPreferences("user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
		cachedExamList = prefs.getString("examListNew", null);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_live_new, null);
		initialTabs = true;
		titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
		titleText = (TextView) rootView.findViewById(R.id.title_bar_name);
		filterImage = (ImageView) rootView.findViewById(R.id.filtrate_text);
		openClassLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_openclass);
		vipLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_vip);
		publicListView = (ListView) rootView.findViewById(R.id.listview_openclass);
		vipListView = (ListView) rootView.findViewById(R.id.listview_vip);
		openClassEmptyView = (LinearLayout) rootView.findViewById(R.id.image_openclass);
		openClassTipText = (TextView) rootView.findViewById(R.id.text_openclass_show);
		vipTipText = (TextView) rootView.findViewById(R.id.text_vip_show);
		courseTabLayout = (TabLayout) rootView.findViewById(R.id.livecoursetablayout);
		tabLinear = (LinearLayout) rootView.findViewById(R.id.tablinear);
		setupTabs(rootView);
		initAdapters();
		// Without network the loading chain does not start here, so the lists stay empty until
		// refresh or selectExam runs.
		if (MainAct.networkAvailable) {
			fetchSelectionCenter();
		} else {
			CustomToast.makeToast(context, getString(R.string.app_no_network), Toast.LENGTH_SHORT).show();
		}

		// Course tabs filter only the VIP list through filterPreviews; the public list is
		// unaffected. The tab position indexes courses, which showCourseTabs turns into tabs in
		// the same order.
		courseTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			public void onTabSelected(TabLayout.Tab tab) {
				if (!MainAct.networkAvailable) {
					return;
				}
				if (!initialTabs) {
					int position = tab.getPosition();
					selectedCourse = courses.get(position);
					filterPreviews(selectedCourse);
				}
			}

			public void onTabUnselected(TabLayout.Tab tab) {

			}

			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// The public list falls back to its tip layout, which holds the link to the VIP tab; the
		// VIP list falls back to vipLayout, which refreshLists makes visible.
		publicListView.setEmptyView(openClassEmptyView);
		vipListView.setEmptyView(vipLayout);

		// Runs one second after the view is created; onDestroy's removeCallbacksAndMessages
		// cancels it if the fragment goes away first.
		handler3.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuide();
			}
		}, 1000);
		return rootView;
	}

	private void showGuide() {
		// The guide shows only while "showGuidelive" is missing or true in the default
		// preferences, and the flag is written false right after, so it appears once until app
		// data is cleared.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences.getBoolean("showGuidelive", true)) {
			// The delayed call can arrive after the fragment is detached; isAdded guards
			// getResources, which fails on a detached fragment.
			if (isAdded()) {
				// Two pages: the first highlights the filter icon and the second the calendar
				// icon, each drawn with its own layout.
				NewbieGuide.with(mainAct).setBackgroundColor(getResources().getColor(R.color.transparent)).setLabel("2").setOnGuideChangedListener(new OnGuideChangedListener() {
					@Override
					public void onShowed(Controller view) {

					}

					@Override
					public void onRemoved(Controller view) {

					}
				}).setOnPageChangedListener(new OnPageChangedListener() {
					@Override
					public void onPageChanged(int i) {
					}
				}).alwaysShow(true).addHighLight(filterImage)
						.setLayoutRes(R.layout.guide_live_layout1, new int[0]).asPage().addHighLight(calendarImage)
						.setLayoutRes(R.layout.guide_live_layout2, new int[0]).asPage().show();
				sharedPreferences.edit().putBoolean("showGuidelive", false).apply();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setupTabs(View rootView) {
		// calendarImage is looked up here rather than in onCreateView, so showGuide and onClick
		// depend on setupTabs having run.
		calendarImage = (ImageView) rootView.findViewById(R.id.calendar_watch_text);
		calendarImage.setOnClickListener(this);
		filterImage.setOnClickListener(this);
		// The string has 14 characters, so indexes 9 to 14 cover its last five, the "VIP课程" part;
		// the color span and the click span use the same range.
		SpannableString span = new SpannableString("公开课无直播，查看VIP课程");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lbl_blue)), 9, span.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Before the first refreshLists the link re-selects the public tab instead of switching;
		// once tabsReady is set it moves to the VIP tab.
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (!MainAct.networkAvailable) {
					return;
				}
				if (!tabsReady) {
					liveTabLayout.getTabAt(0).select();
					return;
				}
				liveTabLayout.getTabAt(1).select();
			}
		}, 9, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		openClassTipText.setText(span);
		// LinkMovementMethod is what lets the ClickableSpan in this text receive taps.
		openClassTipText.setMovementMethod(LinkMovementMethod.getInstance());

		vipTipText.setText("暂无直播课程");
		vipTipText.setMovementMethod(LinkMovementMethod.getInstance());

		liveTabLayout = (TabLayout) rootView.findViewById(R.id.live_tablayout);
		liveTabLayout.addTab(liveTabLayout.newTab().setText("公开课"));
		liveTabLayout.addTab(liveTabLayout.newTab().setText("vip课程"));

		// Switching tabs only toggles visibility between the public layout and the VIP list and
		// renotifies that adapter; no data is fetched.
		liveTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
				case 0:
					/**
					 * 公开课
					 */
					publicAdapter.notifyDataSetChanged();
					openClassLayout.setVisibility(View.VISIBLE);
					vipListView.setVisibility(View.GONE);
					break;
				case 1:
					/**
					 * vip直播列表
					 */
					vipAdapter.notifyDataSetChanged();
					vipListView.setVisibility(View.VISIBLE);
					openClassLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// The first child of a TabLayout is its internal strip of tab views; this draws a divider
		// between the two tabs, padded by 10 dp at each end.
		LinearLayout linearLayout = (LinearLayout) liveTabLayout.getChildAt(0);
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
		linearLayout.setDividerPadding(DensityUtil2.dpToPx(context, 10));
	}

	private void initAdapters() {
		// 公开课列表
		publicAdapter = new PublicLiveAdapter(context, publicPreviews);
		publicListView.setAdapter(publicAdapter);
		// 点击公开课列表事件
		publicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before refreshLists completes are dropped, so selectedPreview is never
				// taken from a list that is still being rebuilt.
				if (!tabsReady)
					return;
				// lastClickTime is shared by both lists, so a tap in one list also blocks the
				// other for 2000 ms. Rows of any other type are accepted but only update the time.
				if (System.currentTimeMillis() - lastClickTime > 2000) {
					selectedPreview = (LivePreview) parent.getItemAtPosition(position);
					// A type 26 row needs the checkcourse reply before playing; a type 25 row
					// skips it and requests the video code at once.
					if (selectedPreview.getType() == 26) {
						// vip
						checkCourse();
					} else if (selectedPreview.getType() == 25) {
						// 公开课
						fetchVideoCode();
					}
					lastClickTime = System.currentTimeMillis();
				}
			}
		});
		// vip直播列表
		vipListView.setEmptyView(vipLayout);
		vipAdapter = new VipLiveAdapter(context, vipPreviews);
		vipListView.setAdapter(vipAdapter);
		vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same gate, debounce and type dispatch as the public list listener, against the
				// VIP rows.
				if (!tabsReady)
					return;
				if (System.currentTimeMillis() - lastClickTime > 2000) {
					selectedPreview = (LivePreview) parent.getItemAtPosition(position);
					if (selectedPreview.getType() == 26) {
						// vip
						checkCourse();
					} else if (selectedPreview.getType() == 25) {
						// 公开课
						fetchVideoCode();
					}
					lastClickTime = System.currentTimeMillis();
				}
			}
		});
	}

	/**
	 * Course whose tab was picked last; set only by the course tab listener and cleared by
	 * selectExam.
	 */
	public Course selectedCourse;

	/**
	 * Rebuilds the VIP list from allPreviews, keeping previews whose course name matches the
	 * chosen course, or all of them when it is the "全部课程" entry. It then restarts the countdown
	 * refresh and scrolls to the first lecture that has not ended. The flags are zeroed first
	 * because the scan only runs while liveFoundFlag is 0.
	 */
	private void filterPreviews(Course course) {
		liveFoundFlag = 0;
		vipFoundFlag = 0;
		// The refresher is removed before the list changes so a pending run does not bind rows by
		// stale positions; it is posted again only when some preview remains.
		handler3.removeCallbacks(vipRefresher);
		List<LivePreview> filteredPreviews = new ArrayList<>();
		for (int i = 0; i < allPreviews.size(); i++) {
			LivePreview livePreview = allPreviews.get(i);
			if (TextUtils.equals(livePreview.getCourseName(), course.getCourseName())) {
				filteredPreviews.add(livePreview);
			} else if (TextUtils.equals("全部课程", course.getCourseName())) {
				filteredPreviews.add(livePreview);
			}
		}
		// 过滤vip课程
		vipPreviews.clear();
		vipPreviews.addAll(filteredPreviews);
		vipAdapter.notifyDataSetChanged();
		if (vipPreviews.size() > 0) {
			handler3.postDelayed(vipRefresher, 1000);
		}
		if (vipPreviews.size() > 0) {
			vipFoundFlag = vipPreviews.size() - 1;
			for (int i = 0; i < vipPreviews.size(); i++) {
				if (liveFoundFlag == 0) {
					LivePreview livePreview = vipPreviews.get(i);
					long expiryMillis = 0;
					// An end date that cannot be parsed leaves expiryMillis at 0, so that lecture
					// counts as already ended.
					try {
						expiryMillis = livePreview.getEndDate().getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long millis = expiryMillis - System.currentTimeMillis();
					// Example: a lecture ending ten minutes from now gives 600,000 ms and is
					// chosen; one that ended a minute ago gives -60,000 and the scan moves on.
					boolean vail = millis >= 0;
					if (vail) {
						vipFoundFlag = i;
						liveFoundFlag = 1;
						break;
					}
				}
			}
			vipListView.setSelection(vipFoundFlag);
		}
	}

	/**
	 * Switches to another category: clears all three preview lists and both refreshers, resets the
	 * located positions and flags, shows the VIP tab, then starts the same chain as the first
	 * load. refreshTitle fetches the public list and then the VIP list, and fetchCourses rebuilds
	 * the course tabs. tabsReady stays false until refreshLists ends the chain.
	 */
	public void selectExam(Exam exam) {
		publicPreviews.clear();
		vipPreviews.clear();
		allPreviews.clear();
		categoryId = exam.getId();
		categoryName = exam.getTitle();
		handler3.removeCallbacks(publicRefresher);
		handler3.removeCallbacks(vipRefresher);
		tabsReady = false;
		publicSelectedIndex = 0;
		vipSelectedIndex = 0;
		liveFoundFlag = 0;
		vipFoundFlag = 0;
		selectedCourse = null;
		liveTabLayout.getTabAt(1).select();
		refreshTitle();
		fetchCourses();
	}

	private void refreshTitle() {
		// With no category chosen nothing is fetched, so tabsReady stays false and row taps stay
		// ignored.
		if (categoryId == null || categoryName == null)
			return;
		titleText.setText(categoryName);
		// Starts the list chain: the tag-13 reply posts message 10, which fetches the VIP list
		// under tag 12, and that reply posts message 0 for refreshLists.
		fetchOpenClassList(categoryId);
	}

	/**
	 * fetchOpenClassList
	 * Description:根据大分类查询公开课列表
	 * @param categoryId
	 */
	private void fetchOpenClassList(String categoryId) {
		// The tag-13 reply appends to publicPreviews, so callers clear that list before calling
		// this.
		ApiRequest request = new ApiRequest(POST_FORM, "/getgongkaikelistByCategoryid");
		request.addParam("categoryid", categoryId, BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), BODY, false);
		request.addParam("sessionid", App.getAccount(context).getSessionid(), BODY, false);
		showLoading(false);
		sendRequestDefault(request, "javaapi", 13);
	}

	/**
	 * fetchVipList Description:根据大分类查询vip直播列表
	 * 
	 * @param categoryId
	 */
	private void fetchVipList(String categoryId) {
		// Reply handled under tag 12, which replaces vipPreviews and appends to allPreviews.
		ApiRequest request = new ApiRequest(POST_FORM, "/live/getlivelistByCategoryid_v3");
		request.addParam("categoryid", categoryId, BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), BODY, false);
		showLoading(false);
		sendRequestDefault(request, "javaapi", 12);
	}

	/**
	 * Requests the play data for selectedPreview's channel with its own callback, so the reply
	 * bypasses onResponseData. On errcode 0 it stores the common fields plus those for livesource
	 * 1, 2 or 3 and posts message 6, 7 or 8; any other livesource posts nothing. A nonzero errcode
	 * stores errmsg and posts message 9.
	 */
	private void fetchVideoCode() {
		String url = "/live/getvideocodebychannelnumber_v2";
		ApiRequest request = new ApiRequest(POST_FORM, url);
		request.addParam("channelnumber", selectedPreview.getChannelNumber(), BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), BODY, false);
		request.addParam("sessionid", App.getAccount(context).getSessionid(), BODY, false);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onFailure(ApiRequest apiRequest, Exception e) {
				hideLoading();
				// The toast goes through handler3 so it runs on the handler's looper, like the
				// other UI steps after a reply.
				handler3.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}

			@Override
			public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
				// hideLoading is called first on both success and failure, before parsing. The fields
				// below are reset on every response so a failed or partial reply cannot reuse the
				// previous lecture's values.
				hideLoading();
				try {
					String string = CloudApiClient.readResponse(apiResponse, apiRequest);
					JSONObject json = new JSONObject(string);
					liveState = "";
					videoCode = "";
					liveTitle = "";
					flvStream = "";
					startTime = "";
					endTime = "";
					liveDate = "";
					kejian = "";
					errorMessage = "";
					errorCode = json.optInt("errcode");
					liveSource = 0;
					if (errorCode == 0) {
						liveState = json.optString("state");
						liveSource = json.optInt("livesource");
						// Turns each "%20" in the video code back into a space; no other escapes
						// are touched.
						videoCode = json.optString("videocode").replaceAll("%20", " ");
						liveTitle = json.optString("title");
						startTime = json.optString("starttime");
						endTime = json.optString("endtime");
						liveDate = json.optString("date");
						kejian = json.optString("kejian");
						String kejianCover = json.optString("kejiancover");
						String cover = json.optString("cover");
						// The cover prefers "kejiancover" and falls back to "cover" when that is
						// empty.
						coverUrl = kejianCover;
						if (TextUtils.isEmpty(coverUrl)) {
							coverUrl = cover;
						}
						// livesource picks the player: 1 uses the default chat-room screens with
						// an FLV stream, while 2 and 3 use two other pairs of screens, each filled
						// from its own keys inside "parameters".
						if (liveSource == 1) {
							// "parameters" arrives as a JSON string nested in the reply, so it is
							// parsed a second time; a missing or malformed value throws
							// JSONException, caught below, and no launcher message is posted.
							JSONObject parameters = new JSONObject(json.optString("parameters").toString());
							flvStream = parameters.optString("livestream_flv_od");
							handler3.sendEmptyMessage(6);
						} else if (liveSource == 2) {
							// zhanshi
							JSONObject parameters = new JSONObject(json.optString("parameters").toString());
							serviceType = parameters.optString("serviceType");
							liveNumber = parameters.optString("number");
							replayNumber = parameters.optString("replaynumber");
							sdkId = parameters.optString("sdkid");
							replaySdkId = parameters.optString("replaysdkid");
							domain = parameters.optString("domain");
							studentToken = parameters.optString("studentToken");
							studentClientToken = parameters.optString("studentClientToken");
							userId = parameters.optString("uid");
							handler3.sendEmptyMessage(7);
						} else if (liveSource == 3) {
							// baijiayun
							JSONObject parameters = new JSONObject(json.optString("parameters").toString());
							roomId = parameters.optString("room_id");
							bjyUid = parameters.optString("bjy_uid");
							bjyToken = parameters.optString("token");
							handler3.sendEmptyMessage(8);
						}
					} else {
						errorMessage = json.optString("errmsg");
						handler3.sendEmptyMessage(9);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		CloudApiClient.getInstance().sendAsyncRequest(request, apiCallback);
	}

	@Override
	public void onClick(View v) {
		// Both icons do nothing while offline.
		switch (v.getId()) {
		case R.id.filtrate_text:
			if (!MainAct.networkAvailable) {
				return;
			}
			showFilterPopup();
			break;
		case R.id.calendar_watch_text:
			if (!MainAct.networkAvailable) {
				return;
			}
			// Passes selectedExam, which onExamsLoaded sets; before that the extra carries null.
			mainAct.startActivity(new Intent(context, SyllabusAct.class).putExtra("exam", selectedExam));
			break;
		}
	}

	/**
	 * Reloads the current category through selectExam, so selectedExam must already be set, which
	 * onExamsLoaded does.
	 */
	public void refresh() {
		selectExam(selectedExam);
	}

	private void showFilterPopup() {
		DropMorePopup dropMorePopup = new DropMorePopup(mainAct);
		dropMorePopup.selectedExam = selectedExam;
		// The popup hangs below the title bar.
		dropMorePopup.showAsDropDown(titleBar);
		dropMorePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler3 != null) {
			// Stops the one-second refreshers, the delayed guide and any pending numbered
			// messages, so none of them runs against a destroyed view.
			handler3.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainAct.autoPlay is cleared once the dialog is built, so the dialog shows once each time
		// that flag is set rather than on every resume.
		if (MainAct.autoPlay && !MainAct.networkAvailable) {
			mainAct.showAlertDialogWithCancel(getString(R.string.app_alert),
					getString(R.string.app_no_network) + "\n当前状态下仅限使用离线功能",
					getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int buttonId, View clickView) {
							// Opens the system settings screen via its action string so the user
							// can turn on a connection.
							Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
							startActivity(wifiSettingsIntent);
						}
					}, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int buttonId, View clickView) {
							hideLoading();
						}
					});
			MainAct.autoPlay = false;
		}
	}

	/**
	 * Reply under tag 14 rebuilds courses and posts message 15 to build the course tabs.
	 */
	private void fetchCourses() {
		ApiRequest request = new ApiRequest(POST_FORM, "/getcoursebycategory_v3");
		request.addParam("categoryid", categoryId, BODY, false);
		showLoading(false);
		sendRequestDefault(request, "api", 14);
	}

	/**
	 * First request of the load chain; the tag-1 reply fills publicCourses and posts message 4.
	 */
	public void fetchSelectionCenter() {
		ApiRequest request = new ApiRequest(POST_FORM, "/course/selectioncenter");
		request.addParam("type", "liveclasses", BODY, false);
		showLoading(false);
		sendRequestDefault(request, "javaapi", 1);
	}

	/**
	 * Reply under tag 2 leads to the agreement request, the expiry dialog or fetchVideoCode. The
	 * request carries the session, the preview's course id and the device IP address.
	 */
	private void checkCourse() {
		ApiRequest request = new ApiRequest(POST_FORM, "/checkcourse_v9");
		request.addParam("sessionid", App.getAccount(context).getSessionid(), BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), BODY, false);
		request.addParam("courseid", "" + selectedPreview.getCourseId(), BODY, false);
		request.addParam("ip", NetworkUtils2.getIpAddress(), BODY, false);
		showLoading(false);
		sendRequestDefault(request, "javaapi", 2);
	}

	/**
	 * Rebinds only the status and countdown of on-screen rows, then re-posts itself one second
	 * later, so it runs until removeCallbacks or onDestroy stops it.
	 */
	Runnable publicRefresher = new Runnable() {
		@Override
		public void run() {
			int first = publicListView.getFirstVisiblePosition();
			int last = publicListView.getLastVisiblePosition();
			if (last >= 0) {
				for (int i = first; i <= last; i++) {
					// ListView children are numbered from the first visible row, so position i
					// maps to child i - first; rows 5 to 9 on screen map to children 0 to 4.
					View view = publicListView.getChildAt(i - first);
					if (view != null) {
						// A position past the end of publicPreviews ends the pass.
						if (i < publicPreviews.size()) {
							publicAdapter.bindPublicState(i, (PublicLiveAdapter.PublicViewHolder) view.getTag());
						} else {
							break;
						}
					}
				}
			}
			handler3.postDelayed(this, 1000);
		}
	};
	/**
	 * Same once-a-second rebind as publicRefresher for the VIP list, without the size check,
	 * reading each row's holder from its tag.
	 */
	Runnable vipRefresher = new Runnable() {
		@Override
		public void run() {
			int first = vipListView.getFirstVisiblePosition();
			int last = vipListView.getLastVisiblePosition();
			if (last >= 0) {
				for (int i = first; i <= last; i++) {
					View view = vipListView.getChildAt(i - first);
					if (view != null) {
						vipAdapter.bindTimerState(i, (VipLiveAdapter.VipViewHolder) view.getTag());
					}
				}
			}
			handler3.postDelayed(this, 1000);
		}
	};

	/**
	 * Binds public-list rows. bindPublicState is separate so publicRefresher can update just the
	 * time-dependent views of rows already on screen.
	 */
	public class PublicLiveAdapter extends ArrayAdapter<LivePreview> {
		/**
		 * Cached in each row's tag by getView; the refreshers read it back from there.
		 */
		class PublicViewHolder {
			CircleNetworkImage teacherIcon;
			TextView dateText;
			TextView timeText;
			TextView titleText;
			TextView teacherNameText;
			TextView stateText;
			TextView timerText;
		}

		public PublicLiveAdapter(Context context, List<LivePreview> objects) {
			super(context, 0, objects);
		}

		/**
		 * Reads the preview's hint string: null hides both labels, "1" shows the live state, "0"
		 * shows the replay state, and any other value is shown after "倒计时 " as the countdown. The
		 * highlight rule uses vipSelectedIndex, the public position located by refreshLists.
		 */
		public void bindPublicState(int p, PublicViewHolder vh) {
			LivePreview lp = getItem(p);
			String hintDate = lp.getTimerHintDateLately();
			if (hintDate != null) {
				vh.stateText.setVisibility(View.VISIBLE);
				if (hintDate.equals("1")) {
					vh.stateText.setText("直播中");
					vh.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
					vh.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					vh.timerText.setVisibility(View.GONE);
				} else if (hintDate.equals("0")) {
					vh.stateText.setText("回放中");
					vh.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
					vh.timerText.setVisibility(View.GONE);
					vh.titleText.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					// A start that cannot be parsed leaves 0, which makes millis negative, so the
					// row gets the highlighted label.
					long expiryMillis = 0;
					try {
						expiryMillis = lp.getStartDate().getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long millis = expiryMillis - System.currentTimeMillis();
					// Example: a start 5 hours away gives 18,000,000 ms, under one day, so "即将开始";
					// 30 hours away gives 108,000,000 ms and "未开始" unless this is the located row.
					boolean persent = millis >= ONE_DAY_MILLIS;
					if (!persent || p == vipSelectedIndex) {
						vh.stateText.setText("即将开始");
						vh.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
						vh.timerText.setTextColor(getResources().getColor(R.color.g3880e6));
						vh.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					} else {
						vh.stateText.setText("未开始");
						vh.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
						vh.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
						vh.titleText.setEllipsize(TextUtils.TruncateAt.END);
					}
					vh.timerText.setVisibility(View.VISIBLE);
					vh.timerText.setText("倒计时 " + hintDate);
				}
			} else {
				vh.stateText.setVisibility(View.GONE);
				vh.timerText.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			PublicViewHolder viewHolder;
			if (itemView == null) {
				viewHolder = new PublicViewHolder();
				itemView = LayoutInflater.from(getContext())
						.inflate(R.layout.item_classfragment_listview_pulic_live, null);
				viewHolder.teacherIcon = (CircleNetworkImage) itemView.findViewById(R.id.item_live_teacher_icon);
				viewHolder.dateText = (TextView) itemView.findViewById(R.id.date_text);
				viewHolder.timeText = (TextView) itemView.findViewById(R.id.time_text);
				viewHolder.teacherNameText = (TextView) itemView.findViewById(R.id.techer_name);
				viewHolder.titleText = (TextView) itemView.findViewById(R.id.title);
				viewHolder.stateText = (TextView) itemView.findViewById(R.id.state_text);
				viewHolder.timerText = (TextView) itemView.findViewById(R.id.live_timer);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (PublicViewHolder) itemView.getTag();
			}

			// Padding is in pixels: the first row gets 18 above, the last 18 below, and the rest 9
			// on both sides; a lone row counts as first, so it gets 18 above and 9 below.
			if (position == 0) {
				itemView.setPadding(20, 18, 20, 9);
			} else if (position == publicPreviews.size() - 1) {
				itemView.setPadding(20, 9, 20, 18);
			} else {
				itemView.setPadding(20, 9, 20, 9);
			}
			bindPublicState(position, viewHolder);
			LivePreview livePreview = getItem(position);
			// Expects liveday as "yyyy-MM-dd"; the row needs a parseable value for the Calendar
			// step below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = sdf.parse(livePreview.getLiveday());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int da = c.get(Calendar.DATE);
			int mon = c.get(Calendar.MONTH) + 1;
			String str1 = String.valueOf(da);
			// Month and day are zero-padded, so month 3 and day 5 print as "03月05日".
			if (da < 10) {
				str1 = "0" + da;
			}
			String str2 = String.valueOf(mon);
			if (mon < 10) {
				str2 = "0" + mon;
			}
			viewHolder.dateText.setText(str2 + "月" + str1 + "日");
			String startUTC = livePreview.getStartTime();
			// After removing ".0", characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" string are its
			// HH:mm part, such as "09:30".
			startUTC = startUTC.replace(".0", "");
			String startTime = startUTC.substring(11, 16);
			String endUTC = livePreview.getEndTime();
			endUTC = endUTC.replace(".0", "");
			String endTime = endUTC.substring(11, 16);
			viewHolder.timeText.setText(startTime + "-" + endTime);
			viewHolder.teacherIcon.setImageUrl(livePreview.getTeachericon(), App.imageLoader);
			viewHolder.titleText.setText(livePreview.getTitle());
			viewHolder.teacherNameText.setText(livePreview.getTeacher());
			return itemView;
		}
	}

	/**
	 * Binds VIP-list rows like the public adapter, adding course and module names; its highlight
	 * rule uses vipFoundFlag instead.
	 */
	public class VipLiveAdapter extends ArrayAdapter<LivePreview> {
		class VipViewHolder {
			CircleNetworkImage teacherIcon;
			TextView dateText;
			TextView timeText;
			TextView titleText;
			TextView teacherNameText;
			TextView stateText;
			TextView timerText;

			TextView courseNameText;
			TextView moduleNameText;
		}

		public VipLiveAdapter(Context context, List<LivePreview> objects) {
			super(context, 0, objects);
		}

		/**
		 * Same hint rules as bindPublicState; the row also counts as highlighted when its position
		 * equals vipFoundFlag, the first VIP lecture that has not ended.
		 */
		public void bindTimerState(int p, VipViewHolder vh) {
			LivePreview lp = getItem(p);
			String hintDate = lp.getTimerHintDateLately();
			if (hintDate != null) {
				vh.stateText.setVisibility(View.VISIBLE);
				if (hintDate.equals("1")) {
					vh.stateText.setText("直播中");
					vh.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
					vh.timerText.setVisibility(View.GONE);
					vh.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				} else if (hintDate.equals("0")) {
					vh.stateText.setText("回放中");
					vh.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
					vh.timerText.setVisibility(View.GONE);
					vh.titleText.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					long expiryMillis = 0;
					try {
						expiryMillis = lp.getStartDate().getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long millis = expiryMillis - System.currentTimeMillis();
					// Example: a start 2 hours away gives 7,200,000 ms, under a day, so "即将开始".
					boolean persent = millis >= ONE_DAY_MILLIS;
					if (!persent || p == vipFoundFlag) {
						vh.stateText.setText("即将开始");
						vh.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
						vh.timerText.setTextColor(getResources().getColor(R.color.g3880e6));
						vh.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					} else {
						vh.stateText.setText("未开始");
						vh.stateText.setTextColor(getResources().getColor(R.color.gb3b3b3));
						vh.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
						vh.titleText.setEllipsize(TextUtils.TruncateAt.END);
					}
					vh.timerText.setVisibility(View.VISIBLE);
					vh.timerText.setText("倒计时 " + hintDate);
				}
			} else {
				vh.stateText.setVisibility(View.GONE);
				vh.timerText.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			VipViewHolder viewHolder;
			if (itemView == null) {
				viewHolder = new VipViewHolder();
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_classfragment_listview_live, null);
				viewHolder.teacherIcon = (CircleNetworkImage) itemView.findViewById(R.id.item_live_teacher_icon);
				viewHolder.dateText = (TextView) itemView.findViewById(R.id.date_text);
				viewHolder.timeText = (TextView) itemView.findViewById(R.id.time_text);
				viewHolder.teacherNameText = (TextView) itemView.findViewById(R.id.techer_name);
				viewHolder.titleText = (TextView) itemView.findViewById(R.id.title);
				viewHolder.stateText = (TextView) itemView.findViewById(R.id.state_text);
				viewHolder.timerText = (TextView) itemView.findViewById(R.id.live_timer);
				viewHolder.courseNameText = (TextView) itemView.findViewById(R.id.course_name);
				viewHolder.moduleNameText = (TextView) itemView.findViewById(R.id.moudle_name);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (VipViewHolder) itemView.getTag();
			}

			// Same pixel padding as the public rows, measured against vipPreviews.
			if (position == 0) {
				itemView.setPadding(20, 18, 20, 9);
			} else if (position == vipPreviews.size() - 1) {
				itemView.setPadding(20, 9, 20, 18);
			} else {
				itemView.setPadding(20, 9, 20, 9);
			}
			bindTimerState(position, viewHolder);
			LivePreview livePreview = getItem(position);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = sdf.parse(livePreview.getLiveday());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int da = c.get(Calendar.DATE);
			int mon = c.get(Calendar.MONTH) + 1;
			String str1 = String.valueOf(da);
			if (da < 10) {
				str1 = "0" + da;
			}
			String str2 = String.valueOf(mon);
			if (mon < 10) {
				str2 = "0" + mon;
			}
			viewHolder.dateText.setText(str2 + "月" + str1 + "日");
			String startUTC = livePreview.getStartTime();
			startUTC = startUTC.replace(".0", "");
			String startTime = startUTC.substring(11, 16);
			String endUTC = livePreview.getEndTime();
			endUTC = endUTC.replace(".0", "");
			String endTime = endUTC.substring(11, 16);
			viewHolder.timeText.setText(startTime + "-" + endTime);
			viewHolder.teacherIcon.setImageUrl(livePreview.getTeachericon(), App.imageLoader);
			viewHolder.titleText.setText(livePreview.getTitle());
			viewHolder.teacherNameText.setText(livePreview.getTeacher());
			viewHolder.courseNameText.setText(livePreview.getCourseName());
			String moduleTitle = livePreview.getLivemodule_title();
			// The module label is hidden when the title is null or empty, so recycled rows do not
			// keep an earlier module name.
			if (TextUtils.isEmpty(moduleTitle)) {
				viewHolder.moduleNameText.setVisibility(View.GONE);
			} else {
				viewHolder.moduleNameText.setVisibility(View.VISIBLE);
				viewHolder.moduleNameText.setText(moduleTitle);
			}
			return itemView;
		}
	}

	/**
	 * Handles replies by tag: 1 selection center, 2 checkcourse, 3 checksupplement, 11 exam
	 * categories, 12 VIP list, 13 public list, 14 courses. The superclass handler runs first.
	 */
	@Override
	protected void onResponseData(JSONObject json, int x) throws Exception {
		super.onResponseData(json, x);
		switch (x) {
		// Flattens every group's "categorylist" in "list" into publicCourses (id and title) in
		// reply order, then posts message 4 even when nothing was added.
		case 1: {
			publicCourses.clear();
			if (json.has("list")) {
				JSONArray list = json.optJSONArray("list");
				if (list != null && list.length() > 0) {
					int length = list.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = list.optJSONObject(i);
						JSONArray categorylist = jsonObject.optJSONArray("categorylist");
						if (categorylist != null && categorylist.length() > 0) {
							for (int j = 0; j < categorylist.length(); j++) {
								JSONObject jsonObject1 = categorylist.optJSONObject(j);
								PublicCourse publicCourse = new PublicCourse();
								publicCourse.setCategoryid(jsonObject1.optString("id"));
								publicCourse.setTitle(jsonObject1.optString("title"));
								publicCourses.add(publicCourse);
							}
						}
					}
				}
			}
			handler3.sendEmptyMessage(4);
			break;
		}
		case 2: {
			lastJson = json;
			String oldNeedxieyi = json.optString("needxieyi_tiku");
			// A non-empty needxieyi_tiku diverts the tap to checkSupplement with that value as the
			// course type and stops the play flow here.
			if (!TextUtils.isEmpty(oldNeedxieyi)) {
				checkSupplement(oldNeedxieyi);
				return;
			}
			String m26 = json.optString("m26");
			// An m26 of "-1" shows the buy dialog for the preview's course instead of playing; any
			// other value continues with message 5.
			if (TextUtils.equals(m26, "-1")) {
				final Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				course.setCategoryid(categoryId);
				handler3.post(new Runnable() {
					@Override
					public void run() {
						mainAct.showBuyDialog(course, 99, "您的课程已过期！", "申请重学", "取消");
					}
				});
			} else {
				handler3.sendEmptyMessage(5);
			}
			break;
		}
		case 3: {
			// Opens the agreement screen with the whole reply, for result code 32766 delivered to
			// MainAct.
			Intent intent = new Intent(mainAct, SignAgreementAct.class);
			intent.putExtra("jsonObject", json.toString());
			intent.putExtra("isSingleBuy", true);
			mainAct.startActivityForResult(intent, 32766);
			break;
		}
		// Rebuilds exams with only the categories present in publicCourses, ordered by
		// publicCourses. Example: publicCourses B, A with the reply listing A then B gives exams
		// B, A. An id listed in two groups is added twice, and a missing or empty list leaves
		// exams unchanged.
		case 11: {
			JSONArray list = json.optJSONArray("list");
			if (list != null && list.length() > 0) {
				exams.clear();
				for (int k = 0; k < publicCourses.size(); k++) {
					PublicCourse publicCourse = publicCourses.get(k);
					String id = publicCourse.getCategoryid();
					for (int i = 0; i < list.length(); i++) {
						Exam exam = new Exam();
						JSONObject jsonObject = list.optJSONObject(i);
						exam.setTitle(jsonObject.optString("bigclass"));
						JSONArray categorylist = jsonObject.optJSONArray("categorylist");
						if (categorylist != null && categorylist.length() > 0) {
							for (int j = 0; j < categorylist.length(); j++) {
								JSONObject jsonObject1 = categorylist.optJSONObject(j);
								Exam exam1 = new Exam();
								if (TextUtils.equals(jsonObject1.optString("id"), id)) {
									exam1.setId(jsonObject1.optString("id"));
									exam1.setTitle(jsonObject1.optString("title"));
									exams.add(exam1);
								}
							}
						}
					}
				}
			}
			break;
		}
		case 12: {
			// vipPreviews is replaced but allPreviews is appended to, so allPreviews keeps growing
			// across VIP fetches until a reset clears it.
			List<LivePreview> temp = new ArrayList<>();
			if (json.has("vip_list")) {
				JSONArray list = json.optJSONArray("vip_list");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonObject = list.optJSONObject(i);
						LivePreview livePreview = new Gson().fromJson(jsonObject.toString(), LivePreview.class);
						temp.add(livePreview);
						allPreviews.add(livePreview);
					}
				}
			}
			vipPreviews.clear();
			vipPreviews.addAll(temp);
			// Either branch posts message 0 so refreshLists runs on handler3.
			if (!isAdded()) {
				handler3.sendEmptyMessageAtTime(0, 1000);
			} else {
				handler3.sendEmptyMessage(0);
			}
			break;
		}
		case 13:
			// Appends to publicPreviews, then posts message 10 so the VIP list is requested only
			// after the public reply arrived.
			if (json.has("gkklist")) {
				JSONArray list = json.optJSONArray("gkklist");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonObject = list.optJSONObject(i);
						LivePreview livePreview = new Gson().fromJson(jsonObject.toString(), LivePreview.class);
						publicPreviews.add(livePreview);
					}
				}
			}
			if (!isAdded()) {
				handler3.sendEmptyMessageAtTime(10, 1000);
			} else {
				handler3.sendEmptyMessage(10);
			}
			break;
		case 14: {
			mainAct.dismissLoading();
			// Courses are cleared before parsing, so after a failed reply the list stays empty and
			// no new tabs are built.
			courses.clear();
			try {
				int code = json.optInt("errcode");
				String str = json.optString("errmsg");
				if (code == 0) {
					JSONArray courses2 = json.optJSONArray("courselist");
					if (courses2 != null && courses2.length() > 0) {
						for (int i = 0; i < courses2.length(); i++) {
							Course course = new Course();
							// "全部课程" with id 100000 is inserted once, before the first real
							// course, so tab 0 shows every preview; N courses make N+1 tabs.
							if (i == 0) {
								Course course1 = new Course();
								course1.setCourseName("全部课程");
								course1.setCourseId(100000);
								course1.setShorttitle("全部课程");
								courses.add(course1);
							}
							JSONObject courseJSON = courses2.optJSONObject(i);
							course.setCategoryid(courseJSON.optString("categoryid"));
							course.setCourseId(courseJSON.optInt("id"));
							course.setCourseName(courseJSON.optString("title"));
							course.setShorttitle(courseJSON.optString("shorttitle"));
							courses.add(course);
						}
						handler3.sendEmptyMessage(15);
					} else {
						// An empty course list sends the server's errmsg to MainAct's handler as
						// message 1000 and builds no tabs.
						mainAct.messageHandler.obtainMessage(1000, str).sendToTarget();
					}
				} else {
					if (40051 == code) {
						showToast(App.getAccount(context).getSessionid());
					} else {
						mainAct.messageHandler.obtainMessage(1000, "获取课程为空").sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mainAct.messageHandler.obtainMessage(1000, e.getMessage()).sendToTarget();
			}
			break;
		}
		}
	}

	/**
	 * Launcher for livesource 1: a "vod" state opens the replay screen with a ReplayCourse, and
	 * any other state opens the live screen with a LiveCourse. Type 25 and type 26 differ in the
	 * extras they send; any other type opens nothing.
	 */
	private void openReplayOrLive() {
		if (selectedPreview.getType() == 25) {
			/**
			 * 公开课
			 */
			if (TextUtils.equals("vod", liveState)) {
				/**
				 * 回放
				 */
				ReplayCourse replayCourse = new ReplayCourse();
				replayCourse.setTitle(liveTitle);
				replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
				replayCourse.setVideocode(videoCode);
				replayCourse.setStarttime(startTime);
				replayCourse.setEndtime(endTime);
				replayCourse.setDate(liveDate);
				replayCourse.setChatroomid(selectedPreview.getRoomid());
				replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
				replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
				replayCourse.setKejian(kejian);
				replayCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, ReplayChatRoomAct.class);
				intent.putExtra("LearnType", "25");
				intent.putExtra("isReplay", true);
				intent.putExtra("data", replayCourse);
				intent.putExtra("fromPublicCourse", true);
				intent.putExtra("fromLiveHomeAct", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				mainAct.startActivity(intent);
			} else {
				/**
				 * 直播
				 */
				LiveCourse liveCourse = new LiveCourse();
				// The FLV stream is attached only for the "live" state; any other state that is
				// not "vod" opens the live screen without it.
				if (TextUtils.equals("live", liveState)) {
					liveCourse.setLivestream_flv(flvStream);
				}
				liveCourse.setTitle(liveTitle);
				liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
				liveCourse.setChatroomtitle(liveTitle);
				liveCourse.setStarttime(startTime);
				liveCourse.setEndtime(endTime);
				liveCourse.setDate(liveDate);
				liveCourse.setChatroomid(selectedPreview.getRoomid());
				liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
				liveCourse.setKejian(kejian);
				liveCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, LiveChatRoomAct.class);
				intent.putExtra("LearnType", "25");
				intent.putExtra("isReplay", false);
				intent.putExtra("data", liveCourse);
				intent.putExtra("fromPublicCourse", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				mainAct.startActivity(intent);
			}
		} else if (selectedPreview.getType() == 26) {
			if (TextUtils.equals("vod", liveState)) {
				/**
				 * 回放
				 */
				ReplayCourse replayCourse = new ReplayCourse();
				replayCourse.setTitle(liveTitle);
				replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
				replayCourse.setVideocode(videoCode);
				replayCourse.setStarttime(startTime);
				replayCourse.setEndtime(endTime);
				replayCourse.setDate(liveDate);
				replayCourse.setChatroomid(selectedPreview.getRoomid());
				replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
				replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
				replayCourse.setKejian(kejian);
				replayCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, ReplayChatRoomAct.class);
				intent.putExtra("LearnType", "26");
				intent.putExtra("isReplay", true);
				intent.putExtra("data", replayCourse);
				intent.putExtra("fromPublicCourse", false);
				intent.putExtra("fromLiveHomeAct", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				// lastJson holds the checkcourse reply, which the VIP tap path always fetched
				// before reaching here.
				intent.putExtra("jsonCourse", lastJson.toString());
				intent.putExtra("categoryname", categoryName);
				mainAct.startActivity(intent);
			} else {
				/**
				 * 直播
				 */
				LiveCourse liveCourse = new LiveCourse();
				if (TextUtils.equals("live", liveState)) {
					liveCourse.setLivestream_flv(flvStream);
				}
				liveCourse.setTitle(liveTitle);
				liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
				liveCourse.setChatroomtitle(liveTitle);
				liveCourse.setStarttime(startTime);
				liveCourse.setEndtime(endTime);
				liveCourse.setDate(liveDate);
				liveCourse.setChatroomid(selectedPreview.getRoomid());
				liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
				liveCourse.setKejian(kejian);
				liveCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, LiveChatRoomAct.class);
				intent.putExtra("LearnType", "26");
				intent.putExtra("isReplay", false);
				intent.putExtra("data", liveCourse);
				intent.putExtra("fromPublicCourse", false);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				mainAct.startActivity(intent);
			}
		}
	}

	/**
	 * Launcher for livesource 2: the same type and state split as openReplayOrLive, without an FLV
	 * stream, adding the fields read from "parameters". Replays pass replaynumber and replaysdkid,
	 * and live screens pass number and sdkid.
	 */
	private void openZhanShi() {
		if (selectedPreview.getType() == 25) {
			if (TextUtils.equals("vod", liveState)) {
				/**
				 * 回放
				 */
				ReplayCourse replayCourse = new ReplayCourse();
				replayCourse.setTitle(liveTitle);
				replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
				replayCourse.setVideocode(videoCode);
				replayCourse.setStarttime(startTime);
				replayCourse.setEndtime(endTime);
				replayCourse.setDate(liveDate);
				replayCourse.setChatroomid(selectedPreview.getRoomid());
				replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
				replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
				replayCourse.setKejian(kejian);
				replayCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, ZhanShiReplayChatRoomActivity.class);
				intent.putExtra("LearnType", "25");
				intent.putExtra("isReplay", true);
				intent.putExtra("data", replayCourse);
				intent.putExtra("fromPublicCourse", true);
				intent.putExtra("fromLiveHomeAct", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("serviceType", serviceType);
				intent.putExtra("domain", domain);
				intent.putExtra("replaynumber", replayNumber);
				intent.putExtra("replaysdkid", replaySdkId);
				intent.putExtra("studentClientToken", studentClientToken);
				intent.putExtra("studentToken", studentToken);
				intent.putExtra("uid", userId);
				mainAct.startActivity(intent);
			} else {
				/**
				 * 直播
				 */
				LiveCourse liveCourse = new LiveCourse();
				liveCourse.setTitle(liveTitle);
				liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
				liveCourse.setChatroomtitle(liveTitle);
				liveCourse.setStarttime(startTime);
				liveCourse.setEndtime(endTime);
				liveCourse.setDate(liveDate);
				liveCourse.setChatroomid(selectedPreview.getRoomid());
				liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
				liveCourse.setKejian(kejian);
				liveCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, ZhanShiLiveChatRoomActivity.class);
				intent.putExtra("LearnType", "25");
				intent.putExtra("isReplay", false);
				intent.putExtra("data", liveCourse);
				intent.putExtra("fromPublicCourse", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("serviceType", serviceType);
				intent.putExtra("domain", domain);
				intent.putExtra("number", liveNumber);
				intent.putExtra("sdkid", sdkId);
				intent.putExtra("studentClientToken", studentClientToken);
				intent.putExtra("studentToken", studentToken);
				intent.putExtra("uid", userId);
				mainAct.startActivity(intent);
			}
		} else if (selectedPreview.getType() == 26) {
			if (TextUtils.equals("vod", liveState)) {
				/**
				 * 回放
				 */
				ReplayCourse replayCourse = new ReplayCourse();
				replayCourse.setTitle(liveTitle);
				replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
				replayCourse.setVideocode(videoCode);
				replayCourse.setStarttime(startTime);
				replayCourse.setEndtime(endTime);
				replayCourse.setDate(liveDate);
				replayCourse.setChatroomid(selectedPreview.getRoomid());
				replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
				replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
				replayCourse.setKejian(kejian);
				replayCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, ZhanShiReplayChatRoomActivity.class);
				intent.putExtra("LearnType", "26");
				intent.putExtra("isReplay", true);
				intent.putExtra("data", replayCourse);
				intent.putExtra("fromPublicCourse", false);
				intent.putExtra("fromLiveHomeAct", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				// lastJson holds the checkcourse reply from the VIP tap path.
				intent.putExtra("jsonCourse", lastJson.toString());
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("serviceType", serviceType);
				intent.putExtra("domain", domain);
				intent.putExtra("replaynumber", replayNumber);
				intent.putExtra("replaysdkid", replaySdkId);
				intent.putExtra("studentClientToken", studentClientToken);
				intent.putExtra("studentToken", studentToken);
				intent.putExtra("uid", userId);
				mainAct.startActivity(intent);
			} else {
				/**
				 * 直播
				 */
				LiveCourse liveCourse = new LiveCourse();
				liveCourse.setTitle(liveTitle);
				liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
				liveCourse.setChatroomtitle(liveTitle);
				liveCourse.setStarttime(startTime);
				liveCourse.setEndtime(endTime);
				liveCourse.setDate(liveDate);
				liveCourse.setChatroomid(selectedPreview.getRoomid());
				liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
				liveCourse.setKejian(kejian);
				liveCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, ZhanShiLiveChatRoomActivity.class);
				intent.putExtra("LearnType", "26");
				intent.putExtra("isReplay", false);
				intent.putExtra("data", liveCourse);
				intent.putExtra("fromPublicCourse", false);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("serviceType", serviceType);
				intent.putExtra("domain", domain);
				intent.putExtra("number", liveNumber);
				intent.putExtra("sdkid", sdkId);
				intent.putExtra("studentClientToken", studentClientToken);
				intent.putExtra("studentToken", studentToken);
				intent.putExtra("uid", userId);
				mainAct.startActivity(intent);
			}
		}
	}

	/**
	 * Launcher for livesource 3: the same type and state split. Replays pass the room id as
	 * "videoid" with the token, and live screens pass "room_id" with the uid from "parameters".
	 */
	private void openBaiJiaYun() {
		if (selectedPreview.getType() == 25) {
			/**
			 * 公开课
			 */
			if (TextUtils.equals("vod", liveState)) {
				/**
				 * 回放
				 */
				ReplayCourse replayCourse = new ReplayCourse();
				replayCourse.setTitle(liveTitle);
				replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
				replayCourse.setVideocode(videoCode);
				replayCourse.setStarttime(startTime);
				replayCourse.setEndtime(endTime);
				replayCourse.setDate(liveDate);
				replayCourse.setChatroomid(selectedPreview.getRoomid());
				replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
				replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
				replayCourse.setKejian(kejian);
				replayCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, BaiJiaYunReplayChatRoomActivity.class);
				intent.putExtra("LearnType", "25");
				intent.putExtra("isReplay", true);
				intent.putExtra("data", replayCourse);
				intent.putExtra("fromPublicCourse", true);
				intent.putExtra("fromLiveHomeAct", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				// For replays the room id is sent under the "videoid" key.
				intent.putExtra("videoid", roomId);
				intent.putExtra("token", bjyToken);
				mainAct.startActivity(intent);
			} else {
				/**
				 * 直播
				 */
				LiveCourse liveCourse = new LiveCourse();
				liveCourse.setTitle(liveTitle);
				liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
				liveCourse.setChatroomtitle(liveTitle);
				liveCourse.setStarttime(startTime);
				liveCourse.setEndtime(endTime);
				liveCourse.setDate(liveDate);
				liveCourse.setChatroomid(selectedPreview.getRoomid());
				liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
				liveCourse.setKejian(kejian);
				liveCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, BaiJiaYunLiveChatRoomActivity.class);
				intent.putExtra("LearnType", "25");
				intent.putExtra("isReplay", false);
				intent.putExtra("data", liveCourse);
				intent.putExtra("fromPublicCourse", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("room_id", roomId);
				intent.putExtra("uid", bjyUid);
				mainAct.startActivity(intent);
			}
		} else if (selectedPreview.getType() == 26) {
			if (TextUtils.equals("vod", liveState)) {
				/**
				 * 回放
				 */
				ReplayCourse replayCourse = new ReplayCourse();
				replayCourse.setTitle(liveTitle);
				replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
				replayCourse.setVideocode(videoCode);
				replayCourse.setStarttime(startTime);
				replayCourse.setEndtime(endTime);
				replayCourse.setDate(liveDate);
				replayCourse.setChatroomid(selectedPreview.getRoomid());
				replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
				replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
				replayCourse.setKejian(kejian);
				replayCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, BaiJiaYunReplayChatRoomActivity.class);
				intent.putExtra("LearnType", "26");
				intent.putExtra("isReplay", true);
				intent.putExtra("data", replayCourse);
				intent.putExtra("fromPublicCourse", false);
				intent.putExtra("fromLiveHomeAct", true);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				// lastJson holds the checkcourse reply from the VIP tap path.
				intent.putExtra("jsonCourse", lastJson.toString());
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("videoid", roomId);
				intent.putExtra("token", bjyToken);
				mainAct.startActivity(intent);
			} else {
				/**
				 * 直播
				 */
				LiveCourse liveCourse = new LiveCourse();
				liveCourse.setTitle(liveTitle);
				liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
				liveCourse.setChatroomtitle(liveTitle);
				liveCourse.setStarttime(startTime);
				liveCourse.setEndtime(endTime);
				liveCourse.setDate(liveDate);
				liveCourse.setChatroomid(selectedPreview.getRoomid());
				liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
				liveCourse.setKejian(kejian);
				liveCourse.setVideocover(coverUrl);
				Intent intent = new Intent(mainAct, BaiJiaYunLiveChatRoomActivity.class);
				intent.putExtra("LearnType", "26");
				intent.putExtra("isReplay", false);
				intent.putExtra("data", liveCourse);
				intent.putExtra("fromPublicCourse", false);
				intent.putExtra("categoryid", categoryId);
				Course course = new Course();
				course.setCourseId(selectedPreview.getCourseId());
				course.setCourseName(selectedPreview.getCourseName());
				intent.putExtra("course", course);
				intent.putExtra("categoryname", categoryName);
				intent.putExtra("room_id", roomId);
				intent.putExtra("uid", bjyUid);
				mainAct.startActivity(intent);
			}
		}
	}

	/**
	 * Sends the course type taken from needxieyi_tiku; the tag-3 reply opens the agreement screen.
	 */
	private void checkSupplement(String courseType) {
		ApiRequest request = new ApiRequest(POST_FORM, "/checksupplement_v2");
		request.addParam("sessionid", App.getAccount(context).getSessionid(), BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), BODY, false);
		request.addParam("courseid", selectedPreview.getCourseId() + "", BODY, false);
		request.addParam("coursetype", courseType, BODY, false);
		showLoading(false);
		sendRequestDefault(request, "api", 3);
	}

	/**
	 * Picks the category: MainAct.currentExam wins when its id is among publicCourses, otherwise
	 * the first entry is used, so publicCourses must be non-empty in that case. Example: with ids
	 * A, B, C and currentExam B, B is used; with currentExam D, A is used. It then loads exams,
	 * clears the lists and starts the list and course chains.
	 */
	private void onExamsLoaded() {
		/*把考试筛选出来*/
		boolean isScuess = false;
		for (int i = 0; i < publicCourses.size(); i++) {
			if (MainAct.currentExam != null) {
				if (TextUtils.equals(publicCourses.get(i).getCategoryid(), MainAct.currentExam.getId())) {
					categoryId = MainAct.currentExam.getId();
					categoryName = MainAct.currentExam.getTitle();
					selectedExam = MainAct.currentExam;
					isScuess = true;
				}
			}
		}
		if (!isScuess) {
			categoryId = publicCourses.get(0).getCategoryid();
			categoryName = publicCourses.get(0).getTitle();
			selectedExam = new Exam();
			selectedExam.setId(categoryId);
			selectedExam.setTitle(categoryName);
		}

		// A cached list is parsed locally; only when it is empty is it requested under tag 11.
		if (TextUtils.isEmpty(cachedExamList)) {
			fetchExamCategories();
		} else {
			loadCachedExams();
		}
		publicPreviews.clear();
		vipPreviews.clear();
		allPreviews.clear();
		refreshTitle();
		fetchCourses();
	}

	private void fetchExamCategories() {
		ApiRequest request = new ApiRequest(POST_FORM, "/course/selectioncenter");
		request.addParam("type", "multipleclasses", BODY, false);
		showLoading(false);
		sendRequestDefault(request, "javaapi", 11);
	}

	/**
	 * Applies the same filtering as the tag-11 reply to the cached JSON; a malformed cache is only
	 * logged and leaves exams unchanged.
	 */
	private void loadCachedExams() {
		JSONArray cachedArray = null;
		try {
			cachedArray = new JSONArray(cachedExamList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cachedArray != null && cachedArray.length() > 0) {
			exams.clear();
			for (int k = 0; k < publicCourses.size(); k++) {
				PublicCourse publicCourse = publicCourses.get(k);
				String id = publicCourse.getCategoryid();
				for (int i = 0; i < cachedArray.length(); i++) {
					Exam exam = new Exam();
					JSONObject jsonObject = cachedArray.optJSONObject(i);
					exam.setTitle(jsonObject.optString("bigclass"));
					JSONArray categorylist = jsonObject.optJSONArray("categorylist");
					if (categorylist != null && categorylist.length() > 0) {
						for (int j = 0; j < categorylist.length(); j++) {
							JSONObject jsonObject1 = categorylist.optJSONObject(j);
							Exam exam1 = new Exam();
							if (TextUtils.equals(jsonObject1.optString("id"), id)) {
								exam1.setId(jsonObject1.optString("id"));
								exam1.setTitle(jsonObject1.optString("title"));
								exams.add(exam1);
							}
						}
					}
				}
			}
		}
	}

	/** 动态加载科目 */
	public void showCourseTabs() {
		// Builds the tabs from the courses' short titles, selects the first, sets the tab spacing
		// and clears initialTabs so later selections filter the VIP list.
		if (courseTabLayout == null)
			return;
		// The whole tab row is hidden when there are no courses.
		if (courses == null || courses.size() < 1) {
			tabLinear.setVisibility(View.GONE);
		} else {
			tabLinear.setVisibility(View.VISIBLE);
		}
		if (courses != null && courses.size() > 0) {
			courseTabLayout.removeAllTabs();
			for (int i = 0; i < courses.size(); i++) {
				Course course = courses.get(i);
				String name = course.getShorttitle();
				courseTabLayout.addTab(courseTabLayout.newTab().setText(name));
			}
			courseTabLayout.getTabAt(0).select();
			setTabIndicatorPadding(courseTabLayout, 10, 10);
			initialTabs = false;
		}
	}

	/**
	 * Reaches the tab views through the private "slidingTabIndicator" field of TabLayout by
	 * reflection, so it depends on that field existing under that name. Each tab gets 13 px
	 * horizontal padding, weight 1, and side margins converted from dp.
	 */
	public void setTabIndicatorPadding(TabLayout tabs, int dipLeft, int dipRight) {
		Class<?> tabLayout = tabs.getClass();
		Field tabStrip = null;
		try {
			tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		tabStrip.setAccessible(true);
		LinearLayout llTab = null;
		try {
			llTab = (LinearLayout) tabStrip.get(tabs);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Converts with the system display metrics: 10 dp at density 3.0 gives 30 px.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipLeft,
				Resources.getSystem().getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipRight,
				Resources.getSystem().getDisplayMetrics());
		for (int i = 0; i < llTab.getChildCount(); i++) {
			View child = llTab.getChildAt(i);
			child.setPadding(13, 0, 13, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = left;
			params.rightMargin = right;
			child.setLayoutParams(params);
			child.invalidate();
		}
	}

	/**
	 * Final step of the load chain: renotifies both adapters, starts the refreshers for non-empty
	 * lists, locates the scroll positions, then sets tabsReady.
	 */
	private void refreshLists() {
		// 调用数据结束，刷新列表
		publicAdapter.notifyDataSetChanged();
		vipAdapter.notifyDataSetChanged();
		// Makes the VIP empty view visible once data has arrived, so an empty result shows its
		// tip.
		vipLayout.setVisibility(View.VISIBLE);
		if (publicPreviews.size() > 0) {
			handler3.postDelayed(publicRefresher, 1000);
		}
		if (vipPreviews.size() > 0) {
			handler3.postDelayed(vipRefresher, 1000);
		}
		// 寻找index
		if (publicPreviews.size() > 0) {
			// Example: three public lectures that started in the past, start in the future and
			// start in the future give position 1; if none is still ahead, the position stays at
			// the last row.
			vipSelectedIndex = publicPreviews.size() - 1;
			for (int i = 0; i < publicPreviews.size(); i++) {
				LivePreview livePreview = publicPreviews.get(i);
				long startMillis = 0;
				try {
					startMillis = livePreview.getStartDate().getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long persent = startMillis - System.currentTimeMillis();
				if (persent >= 0 && publicSelectedIndex == 0) {
					vipSelectedIndex = i;
					publicSelectedIndex = 1;
				}
			} // 处理公开课时间
		}
		if (vipPreviews.size() > 0) {
			vipFoundFlag = vipPreviews.size() - 1;
			for (int i = 0; i < vipPreviews.size(); i++) {
				if (liveFoundFlag == 0) {
					LivePreview livePreview = vipPreviews.get(i);
					long expiryMillis = 0;
					try {
						expiryMillis = livePreview.getEndDate().getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long millis = expiryMillis - System.currentTimeMillis();
					boolean vail = millis >= 0;
					if (vail) {
						vipFoundFlag = i;
						liveFoundFlag = 1;
						break;
					}
				}
			}
		}
		// Only the first refresh after creation switches to the VIP tab.
		if (firstTabSelect) {
			liveTabLayout.getTabAt(1).select();
			firstTabSelect = false;
		}
		// Set after the positions are computed, so row taps resolve against the finished lists.
		tabsReady = true;
		publicListView.setSelection(vipSelectedIndex);
		vipListView.setSelection(vipFoundFlag);
	}
}
