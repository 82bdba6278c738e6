/*
 * Shows a course's live sessions in two lists, previews by time and modules, and opens the chosen
 * session in one of three kinds of live or replay room. On create it reads the course, module
 * config and term id from the intent, builds both lists and asks the server for previews. Modules
 * come from the config when there is no term id, or from a second server call when there is one. A
 * tap on a preview sends a video-code request; its reply fills a group of shared fields and posts
 * a message to the handler, which starts the default, ZhanShi or BaiJiaYun room. A tap on a module
 * opens LiveHomeActivity according to the config's m26 value, and while previews are shown a task
 * redraws the visible rows each second until the screen is destroyed.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import com.prisavan.bean.Course;
import cn.talnono.domain.LiveCourse;
import cn.talnono.domain.LivePreview;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.questionnew.ConsultAct;
import cn.talnono.questionnew.LiveChatRoomAct;
import com.prisavan.activities.LiveHomeActivity;
import cn.talnono.questionnew.ReplayChatRoomAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;
import app.util.CourseEntryController;
import app.util.DensityUtil2;
import app.util.IconMapper;
import cn.talnono.pc.DefaultCommodityFetcher;
import adapter.LivePreviewAdapter;
import app.net.CloudApiClient;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Course whose previews are kept; taken from the intent, or from the App instance when the
	 * intent has none. parseVipList reads its id, so it must be set before a preview reply
	 * arrives.
	 */
	private Course course;
	/**
	 * Raw text of the "jsonobject" extra, kept only so it can be parsed into configJson.
	 */
	private String jsonObjectString;
	/**
	 * Module config read by loadModulesFromConfig and openLiveHome; it falls back to
	 * AppState.moduleConfig when the extra is absent or cannot be parsed.
	 */
	private JSONObject configJson = null;
	/**
	 * Time of the last preview tap that sent a request, used by the 2000 ms guard in the item
	 * click listener.
	 */
	private long lastClickTime = 0;
	/**
	 * Static, so it is shared by every instance of this screen. It is reset to 0 before each
	 * search, so when no preview has an end time still ahead the list scrolls to the first row.
	 */
	public static int currentIndex;

	private TextView titleView;

	/**
	 * Term id from the "termid" extra. Android returns null for an absent extra, so this may
	 * become null; TextUtils.isEmpty treats null and "" alike, and either one selects the config
	 * path for modules.
	 */
	private String termId = "";

	private TabLayout tabLayout;

	private RelativeLayout emptyView;

	private ListView timeListView;

	private List<LivePreview> previews = new ArrayList<LivePreview>();
	private LivePreviewAdapter liveAdapter;

	/**
	 * Preview set on each accepted tap. requestVideoCode reads its channel number, and the
	 * open*Room methods read its room id, course and free flags.
	 */
	private LivePreview selectedPreview;

	private ListView moduleListView;
	private ArrayList<HashMap<String, Object>> moduleItems = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter moduleAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_live_a_list);

		// Must run before initViews and the requests, which read course, configJson and termId.
		initFromIntent(getIntent());
		initViews();
		requestLiveList();
		// Module rows come from one of two sources: with no term id they are read at once from the
		// config; with a term id they come from the server reply with request code 3.
		if (TextUtils.isEmpty(termId)) {
			loadModulesFromConfig();
		} else {
			requestCourseLiveList();
		}
	}

	private void initFromIntent(Intent intent) {
		course = (Course) intent.getSerializableExtra("course");
		if (course == null) {
			course = App.getInstance().course;
		}
		jsonObjectString = intent.getStringExtra("jsonobject");
		if (jsonObjectString != null) {
			try {
				// A parse failure only prints the stack trace and leaves configJson null, so the
				// fallback below is used.
				configJson = new JSONObject(jsonObjectString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (configJson == null) {
			configJson = AppState.moduleConfig;
		}
		termId = intent.getStringExtra("termid");
	}

	private void initViews() {
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.sconsult_text).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_bar_name);
		titleView.setText("直播");

		tabLayout = (TabLayout) findViewById(R.id.act_livelist_tablayout);

		// Tab 0 shows the time list and tab 1 the module list; onTabSelected tells them apart by
		// position alone, so the order of these two addTab calls matters.
		TabLayout.Tab tabBytime = tabLayout.newTab().setText("按时间");
		tabLayout.addTab(tabBytime);

		TabLayout.Tab tabBymodule = tabLayout.newTab().setText("按模块");
		tabLayout.addTab(tabBymodule);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					timeListView.setVisibility(View.VISIBLE);
					moduleListView.setVisibility(View.GONE);
					// The shown list's adapter is notified on each switch, so rows added while it
					// was hidden, such as config modules added without a notify, appear.
					liveAdapter.notifyDataSetChanged();
				} else {
					timeListView.setVisibility(View.GONE);
					moduleListView.setVisibility(View.VISIBLE);
					moduleAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The TabLayout's first child is cast to a LinearLayout and given a vertical divider
		// between tabs, inset 10 dp at top and bottom.
		LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
		linearLayout.setDividerPadding(DensityUtil2.dpToPx(this, 10.0F));

		emptyView = (RelativeLayout) findViewById(R.id.relayout_live);
		timeListView = (ListView) findViewById(R.id.listview_time);
		// Both lists share one empty view, so it shows whenever the visible list has no rows.
		timeListView.setEmptyView(emptyView);
		liveAdapter = new LivePreviewAdapter(appContext, previews);
		timeListView.setAdapter(liveAdapter);

		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				LivePreview tapped = (LivePreview) arg0.getItemAtPosition(arg2);

				// Taps closer than 2000 ms apart are ignored, so a double tap cannot send two
				// video-code requests. The selected preview changes only when a request is sent.
				if (System.currentTimeMillis() - lastClickTime > 2000) {
					selectedPreview = tapped;
					checkAndRequestVideoCode();
					lastClickTime = System.currentTimeMillis();
				}
			}
		});

		moduleListView = (ListView) findViewById(R.id.listview_module);
		moduleListView.setEmptyView(emptyView);
		// Only the "itemImage" and "itemText" keys are bound to the row layout; "title" and
		// "liveid" ride along in each map for the click listener to read.
		moduleAdapter = new SimpleAdapter(appContext, moduleItems, R.layout.item_live_list_act, new String[] { "itemImage", "itemText" },
				new int[] { R.id.itemImage, R.id.itemText });
		moduleListView.setAdapter(moduleAdapter);
		moduleListView.setOnItemClickListener(new ModuleItemClickListener());

	}

	@Override
	public void onClick(View arg0) {
		// The back image closes the screen; the consult text opens ConsultAct marked as coming
		// from the live home screen.
		int vId = arg0.getId();
		if (vId == R.id.back_image) {
			finish();
		} else if (vId == R.id.sconsult_text) {
			startActivity(new Intent(appContext, ConsultAct.class).putExtra("fromLiveHomeAct", true));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and the repeating refreshTask, so no row refresh or room launch
		// runs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Asks the server for live previews of the current exam category. With no current exam nothing
	 * is sent and the time list stays empty, so its empty view shows.
	 */
	private void requestLiveList() {
		if (MainAct.currentExam == null)
			return;

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getlivelistByCategoryid_v3");
		request.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		// The term id is sent only when one is present, so the same request serves both modes.
		if (!TextUtils.isEmpty(termId)) {
			request.addParam("termid", termId, ParamPosition.BODY, false);
		}
		// Request code 1 is the one onJsonResult matches to fill the preview list.
		requestApiWithCode(request, "javaapi", 1);
	}

	/**
	 * Rebuilds the module rows from the config's "live_module" array, clearing any earlier rows
	 * first. A missing config or an empty array leaves the list empty. The short title is the
	 * display text and picks the icon, while the full title and live id are stored for the click
	 * handler.
	 */
	private void loadModulesFromConfig() {
		if (moduleItems != null)
			moduleItems.clear();
		JSONArray module_array = null;
		if (configJson != null)
			module_array = configJson.optJSONArray("live_module");
		if (module_array != null && module_array.length() > 0) {
			for (int i = 0; i < module_array.length(); i++) {
				String title = module_array.optJSONObject(i).optString("shorttitle").trim();
				String fullTitle = module_array.optJSONObject(i).optString("title").trim();
				String liveid = module_array.optJSONObject(i).optString("liveid").trim();
				addModuleItem(IconMapper.getMaterialTypeIcon(title), title, fullTitle, liveid);
			}
		}
	}

	/**
	 * Fetches module rows for the course and term; request code 3 is handled in onJsonResult.
	 * Nothing is sent when there is no course.
	 */
	private void requestCourseLiveList() {
		if (course == null)
			return;

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getLiveClassList");
		request.addParam("termid", termId, ParamPosition.BODY, false);
		request.addParam("courseid", course.getCourseId() + "", ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		requestApiWithCode(request, "javaapi", 3);
	}

	@Override
	protected void onJsonResult(JSONObject json, int requestCode) {
		super.onJsonResult(json, requestCode);
		if (requestCode == 1) {
			// Previews are cleared on every code 1 reply, so a reply without "vip_list" leaves the
			// time list empty.
			previews.clear();

			if (json.has("vip_list")) { // 会员课直播预告
				JSONArray vip_array = json.optJSONArray("vip_list");
				if (vip_array != null && vip_array.length() > 0) {
					parseVipList(vip_array);
				}
			}
			// Sent even when nothing was parsed, so the adapter is notified and the empty view can
			// appear.
			handler.sendEmptyMessage(2);

		} else if (requestCode == 3) {
			// Code 3 adds rows to moduleItems and then notifies the module adapter.
			if (json.has("list")) {
				JSONArray class_array = json.optJSONArray("list");
				// Rows are added without clearing; on this path loadModulesFromConfig never ran,
				// so the list starts empty.
				if (class_array != null && class_array.length() > 0) {
					for (int i = 0; i < class_array.length(); i++) {
						String title = class_array.optJSONObject(i).optString("shorttitle").trim();
						String fullTitle = class_array.optJSONObject(i).optString("title").trim();
						String liveid = class_array.optJSONObject(i).optString("liveid").trim();
						addModuleItem(IconMapper.getMaterialTypeIcon(title), title, fullTitle, liveid);
					}
					moduleAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Turns each JSON object into a LivePreview with Gson and keeps only those whose course id
	 * matches the current course. For example, with course id 12, entries for courses 12, 7 and 12
	 * leave two previews.
	 */
	private void parseVipList(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject js_course = jsonArray.optJSONObject(i);
			LivePreview preview = new Gson().fromJson(js_course.toString(), LivePreview.class);
			if (preview.getCourseId() == course.getCourseId()) {
				previews.add(preview);
			}
		}
	}

	/**
	 * Notifies the adapter, then, when there are previews, starts the once-a-second row refresh
	 * and scrolls to the first preview whose end time has not passed.
	 */
	private void refreshLiveList() {
		liveAdapter.notifyDataSetChanged();

		if (previews.size() > 0) {
			handler.postDelayed(refreshTask, 1000);

			currentIndex = 0;
			for (int i = 0; i < previews.size(); i++) {
				LivePreview preview = previews.get(i);
				// If the end date cannot be parsed, endtime stays 0 and the preview counts as
				// already ended, so the loop moves on to the next one.
				long endtime = 0;
				try {
					endtime = preview.getEndDate().getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// For previews ending an hour ago, in 30 minutes and tomorrow, the first test
				// fails and the second passes, so currentIndex becomes 1 and the list scrolls to
				// the second row.
				if ((endtime - System.currentTimeMillis() >= 0)) {
					currentIndex = i;
					break;
				}
			}

			timeListView.setSelection(currentIndex);
		}
	}

	/**
	 * Moves work back onto the thread that owns this handler: 2 refreshes the preview list, 4
	 * shows the video-code error, and 6, 7 and 8 open the room for live source 1, 2 and 3. Each
	 * room message is sent only after the reply fields have been written.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				refreshLiveList();
				break;
			case 4:
				// Error 40003 offers a purchase and 40004 an upgrade; the confirm button of both
				// starts DefaultCommodityFetcher, the cancel button does nothing, and any other
				// code is shown as a plain message.
				if (errorCode == 40003) {
					showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int whichButton, View v) {
							new DefaultCommodityFetcher(LiveListAct.this).fetchDefaultCommodity(null);
						}
					}, "暂不购买", new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int whichButton, View v) {
						}
					});
				} else if (errorCode == 40004) {
					showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int whichButton, View v) {
							new DefaultCommodityFetcher(LiveListAct.this).fetchDefaultCommodity(null);
						}
					}, "暂不升级", new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int whichButton, View v) {
						}
					});
				} else {
					showMessage(errorMessage);
				}
				break;
			case 6:
				openDefaultRoom();// 默认直播
				break;
			case 7:
				openZhanShiRoom();// 展视直播
				break;
			case 8:
				openBaijiayunRoom();// 百家云直播
				break;
			}
		}
	};

	/**
	 * Opens the live home screen for a tapped module row, reading the full title and live id
	 * stored in the row's map.
	 */
	private class ModuleItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
			// Same entry gate as preview taps: when entry is not allowed and
			// startSignAgreementIfNeeded returns false, the tap is dropped.
			if (AppState.entryAllowed == false) {
				if (!CourseEntryController.startSignAgreementIfNeeded(LiveListAct.this)) {
					return;
				}
			}
			HashMap<String, Object> item = moduleItems.get(arg2);
			int itemImage = Integer.valueOf(item.get("itemImage").toString()).intValue();
			String itemText = item.get("itemText").toString();
			String title = item.get("title").toString();
			String liveid = item.get("liveid").toString();
			openLiveHome(title, liveid);
		}
	}

	/**
	 * Redraws the visible preview rows through the adapter each second, then reposts itself; it
	 * runs until onDestroy removes it from the handler.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			int first = timeListView.getFirstVisiblePosition();
			int last = timeListView.getLastVisiblePosition();
			// getLastVisiblePosition is negative when no rows are laid out, and then the loop is
			// skipped.
			if (last >= 0)
				for (int i = first; i <= last; i++) {
					// Child views are indexed from the first visible row, not from the start of
					// the data: with first 3 and last 6, positions 3 to 6 map to children 0 to 3.
					View view = timeListView.getChildAt(i - first);
					if (view != null)
						liveAdapter.refreshItem(i, (LivePreviewAdapter.ItemViewHolder) view.getTag());
				}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Live source 2 values from the video-code reply's "parameters" object, passed to the ZhanShi
	 * room activities.
	 */
	private String number;
	private String sdkId;
	private String serviceType;
	private String domain;
	private String studentToken;
	private String studentClientToken;
	private String userId;

	/**
	 * Replay values for live source 2, plus the room id that source 3 also uses.
	 */
	private String replayNumber;
	private String replaySdkId;
	private String roomId;

	/**
	 * Live source 3 values: the uid goes to the live room and the token to the replay room.
	 */
	private String bjyUid;
	private String bjyToken;

	/**
	 * Passes the entry gate and then sends the video-code request for selectedPreview.
	 */
	private void checkAndRequestVideoCode() {
		if (AppState.entryAllowed == false) {
			if (!CourseEntryController.startSignAgreementIfNeeded(LiveListAct.this)) {
				return;
			}
		}
		requestVideoCode();
	}

	/**
	 * Filled by each video-code reply and read by the open*Room methods when the handler gets
	 * message 6, 7 or 8.
	 */
	private String liveState;
	private String videoCode;
	private String title;
	private String startTime;
	private String endTime;
	private String date;
	private String courseware;
	private String coverUrl;
	private String flvUrl;
	private int liveSource;

	/**
	 * Set by the video-code reply; the handler's case 4 picks the dialog from errorCode and shows
	 * errorMessage.
	 */
	private int errorCode;
	private String errorMessage;

	/**
	 * Asks the server for the selected preview's play details by channel number, then stores them
	 * in the shared fields and picks a room by "livesource". A network failure shows a toast on
	 * the handler's thread.
	 */
	private void requestVideoCode() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");
		request.addParam("channelnumber", selectedPreview.getChannelNumber(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);

		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, final Exception e) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
				dismissLoading();
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String result = CloudApiClient.readResponse(response, request);
					JSONObject json = new JSONObject(result);
					// These text fields are cleared before each reply is read, so an error reply
					// or a missing key does not carry text over from an earlier tap.
					liveState = "";
					videoCode = "";
					title = "";
					flvUrl = "";
					startTime = "";
					endTime = "";
					date = "";
					courseware = "";
					errorMessage = "";

					// optInt returns 0 when "errcode" is absent, and that counts as success.
					errorCode = json.optInt("errcode");

					if (errorCode == 0) {
						liveState = json.optString("state");
						liveSource = json.optInt("livesource");
						// Each literal "%20" in the video code is turned back into a space.
						videoCode = json.optString("videocode").replaceAll("%20", " ");
						title = json.optString("title");
						startTime = json.optString("starttime");
						endTime = json.optString("endtime");
						date = json.optString("date");
						courseware = json.optString("kejian");
						String kejian_cover = json.optString("kejiancover");
						String cover = json.optString("cover");
						// The courseware cover is preferred; the plain cover is used only when it
						// is empty.
						coverUrl = kejian_cover;
						if (TextUtils.isEmpty(coverUrl)) {
							coverUrl = cover;
						}

						// "parameters" holds a JSON string parsed into its own object. If it is
						// absent, optString gives an empty string, the parse throws, the outer
						// catch prints it and no room opens.
						if (liveSource == 1) { // 默认直播源
							JSONObject jsonObject = new JSONObject(json.optString("parameters").toString());
							flvUrl = jsonObject.optString("livestream_flv_od");

							handler.sendEmptyMessage(6);
						} else if (liveSource == 2) { // 展视直播源
							JSONObject jsonObject = new JSONObject(json.optString("parameters").toString());
							serviceType = jsonObject.optString("serviceType");
							number = jsonObject.optString("number");
							replayNumber = jsonObject.optString("replaynumber");
							sdkId = jsonObject.optString("sdkid");
							replaySdkId = jsonObject.optString("replaysdkid");
							domain = jsonObject.optString("domain");
							studentToken = jsonObject.optString("studentToken");
							studentClientToken = jsonObject.optString("studentClientToken");
							userId = jsonObject.optString("uid");

							handler.sendEmptyMessage(7);
						} else if (liveSource == 3) { // 百家云直播源
							JSONObject jsonObject = new JSONObject(json.optString("parameters").toString());
							roomId = jsonObject.optString("room_id");
							bjyUid = jsonObject.optString("bjy_uid");
							bjyToken = jsonObject.optString("token");

							handler.sendEmptyMessage(8);
						}

					} else {
						errorMessage = json.optString("errmsg");
						handler.sendEmptyMessage(4);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A "vod" state opens the replay room with a ReplayCourse; any other state opens the live room
	 * with a LiveCourse, and the FLV stream URL is set only when the state is "live".
	 */
	private void openDefaultRoom() {
		if (TextUtils.equals("vod", liveState)) {
			ReplayCourse replayCourse = new ReplayCourse();
			replayCourse.setTitle(title);
			replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
			replayCourse.setVideocode(videoCode);
			replayCourse.setStarttime(startTime);
			replayCourse.setEndtime(endTime);
			replayCourse.setDate(date);
			replayCourse.setChatroomid(selectedPreview.getRoomid());
			replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
			replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
			replayCourse.setKejian(courseware);
			replayCourse.setVideocover(coverUrl);

			Intent intent = new Intent(appContext, ReplayChatRoomAct.class);
			intent.putExtra("LearnType", "26");
			intent.putExtra("isReplay", true);
			intent.putExtra("data", replayCourse);
			intent.putExtra("fromPublicCourse", false);
			intent.putExtra("fromLiveHomeAct", true);
			intent.putExtra("categoryid", MainAct.currentExam.getId());
			// The room gets a fresh Course carrying only the preview's course id and name, not the
			// screen's own course.
			Course c = new Course();
			c.setCourseId(selectedPreview.getCourseId());
			c.setCourseName(selectedPreview.getCourseName());
			intent.putExtra("course", c);
			intent.putExtra("categoryname", MainAct.currentExam.getTitle());
			startActivity(intent);
		} else {
			LiveCourse liveCourse = new LiveCourse();
			if (TextUtils.equals("live", liveState)) {
				liveCourse.setLivestream_flv(flvUrl);
			}
			liveCourse.setTitle(title);
			liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
			liveCourse.setChatroomtitle(title);
			liveCourse.setStarttime(startTime);
			liveCourse.setEndtime(endTime);
			liveCourse.setDate(date);
			liveCourse.setChatroomid(selectedPreview.getRoomid());
			liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
			liveCourse.setKejian(courseware);
			liveCourse.setVideocover(coverUrl);

			Intent intent = new Intent(appContext, LiveChatRoomAct.class);
			intent.putExtra("LearnType", "26");
			intent.putExtra("isReplay", false);
			intent.putExtra("data", liveCourse);
			intent.putExtra("fromPublicCourse", false);
			intent.putExtra("categoryid", MainAct.currentExam.getId());
			Course c = new Course();
			c.setCourseId(selectedPreview.getCourseId());
			c.setCourseName(selectedPreview.getCourseName());
			intent.putExtra("course", c);
			intent.putExtra("categoryname", MainAct.currentExam.getTitle());
			startActivity(intent);
		}
	}

	/**
	 * Same live-or-replay split as the default room, with the ZhanShi values added: replay uses
	 * the replay number and replay SDK id, live uses the number and SDK id, and both get the
	 * service type, domain, tokens and uid.
	 */
	private void openZhanShiRoom() {
		if (TextUtils.equals("vod", liveState)) {
			ReplayCourse replayCourse = new ReplayCourse();
			replayCourse.setTitle(title);
			replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
			replayCourse.setVideocode(videoCode);
			replayCourse.setStarttime(startTime);
			replayCourse.setEndtime(endTime);
			replayCourse.setDate(date);
			replayCourse.setChatroomid(selectedPreview.getRoomid());
			replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
			replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
			replayCourse.setKejian(courseware);
			replayCourse.setVideocover(coverUrl);

			Intent intent = new Intent(appContext, ZhanShiReplayChatRoomActivity.class);
			intent.putExtra("LearnType", "26");
			intent.putExtra("isReplay", true);
			intent.putExtra("data", replayCourse);
			intent.putExtra("fromPublicCourse", false);
			intent.putExtra("fromLiveHomeAct", true);
			intent.putExtra("categoryid", MainAct.currentExam.getId());
			Course c = new Course();
			c.setCourseId(selectedPreview.getCourseId());
			c.setCourseName(selectedPreview.getCourseName());
			intent.putExtra("course", c);
			intent.putExtra("categoryname", MainAct.currentExam.getTitle());

			intent.putExtra("serviceType", serviceType);
			intent.putExtra("domain", domain);

			intent.putExtra("replaynumber", replayNumber);
			intent.putExtra("replaysdkid", replaySdkId);

			intent.putExtra("studentClientToken", studentClientToken);
			intent.putExtra("studentToken", studentToken);
			intent.putExtra("uid", userId);
			startActivity(intent);
		} else {
			LiveCourse liveCourse = new LiveCourse();
			liveCourse.setTitle(title);
			liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
			liveCourse.setChatroomtitle(title);
			liveCourse.setStarttime(startTime);
			liveCourse.setEndtime(endTime);
			liveCourse.setDate(date);
			liveCourse.setChatroomid(selectedPreview.getRoomid());
			liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
			liveCourse.setKejian(courseware);
			liveCourse.setVideocover(coverUrl);

			Intent intent = new Intent(appContext, ZhanShiLiveChatRoomActivity.class);
			intent.putExtra("LearnType", "26");
			intent.putExtra("isReplay", false);
			intent.putExtra("data", liveCourse);
			intent.putExtra("fromPublicCourse", false);
			intent.putExtra("categoryid", MainAct.currentExam.getId());
			Course c = new Course();
			c.setCourseId(selectedPreview.getCourseId());
			c.setCourseName(selectedPreview.getCourseName());
			intent.putExtra("course", c);
			intent.putExtra("categoryname", MainAct.currentExam.getTitle());

			intent.putExtra("serviceType", serviceType);
			intent.putExtra("domain", domain);

			intent.putExtra("number", number);
			intent.putExtra("sdkid", sdkId);

			intent.putExtra("studentClientToken", studentClientToken);
			intent.putExtra("studentToken", studentToken);
			intent.putExtra("uid", userId);
			startActivity(intent);
		}
	}

	/**
	 * Same split for BaiJiaYun: the replay room gets the room id under "videoid" with the token,
	 * and the live room gets it under "room_id" with the BaiJiaYun uid.
	 */
	private void openBaijiayunRoom() {
		if (TextUtils.equals("vod", liveState)) {
			ReplayCourse replayCourse = new ReplayCourse();
			replayCourse.setTitle(title);
			replayCourse.setChannelnumber(selectedPreview.getChannelNumber());
			replayCourse.setVideocode(videoCode);
			replayCourse.setStarttime(startTime);
			replayCourse.setEndtime(endTime);
			replayCourse.setDate(date);
			replayCourse.setChatroomid(selectedPreview.getRoomid());
			replayCourse.setIsfree_replay(selectedPreview.getIsfree_replay());
			replayCourse.setIsfree_live(selectedPreview.getIsfree_live());
			replayCourse.setKejian(courseware);
			replayCourse.setVideocover(coverUrl);

			Intent intent = new Intent(appContext, BaiJiaYunReplayChatRoomActivity.class);
			intent.putExtra("LearnType", "26");
			intent.putExtra("isReplay", true);
			intent.putExtra("data", replayCourse);
			intent.putExtra("fromPublicCourse", false);
			intent.putExtra("fromLiveHomeAct", true);
			intent.putExtra("categoryid", MainAct.currentExam.getId());
			Course c = new Course();
			c.setCourseId(selectedPreview.getCourseId());
			c.setCourseName(selectedPreview.getCourseName());
			intent.putExtra("course", c);
			intent.putExtra("categoryname", MainAct.currentExam.getTitle());

			intent.putExtra("videoid", roomId);
			intent.putExtra("token", bjyToken);
			startActivity(intent);
		} else {
			LiveCourse liveCourse = new LiveCourse();
			liveCourse.setTitle(title);
			liveCourse.setChannelnumber(selectedPreview.getChannelNumber());
			liveCourse.setChatroomtitle(title);
			liveCourse.setStarttime(startTime);
			liveCourse.setEndtime(endTime);
			liveCourse.setDate(date);
			liveCourse.setChatroomid(selectedPreview.getRoomid());
			liveCourse.setIsfree_live(selectedPreview.getIsfree_live());
			liveCourse.setKejian(courseware);
			liveCourse.setVideocover(coverUrl);

			Intent intent = new Intent(appContext, BaiJiaYunLiveChatRoomActivity.class);
			intent.putExtra("LearnType", "26");
			intent.putExtra("isReplay", false);
			intent.putExtra("data", liveCourse);
			intent.putExtra("fromPublicCourse", false);
			intent.putExtra("categoryid", MainAct.currentExam.getId());
			Course c = new Course();
			c.setCourseId(selectedPreview.getCourseId());
			c.setCourseName(selectedPreview.getCourseName());
			intent.putExtra("course", c);
			intent.putExtra("categoryname", MainAct.currentExam.getTitle());

			intent.putExtra("room_id", roomId);
			intent.putExtra("uid", bjyUid);
			startActivity(intent);
		}
	}

	/**
	 * Each row is a map whose keys are shared with the SimpleAdapter binding and with
	 * ModuleItemClickListener, so a key renamed here must be renamed in both.
	 */
	private void addModuleItem(int itemImage, String itemText, String title, String liveid) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("itemImage", itemImage);
		item.put("itemText", itemText);
		item.put("title", title);
		item.put("liveid", liveid);
		moduleItems.add(item);
	}

	/**
	 * Branches on the config's m26 value: "-1" shows the expired-course dialog, "1" and "2" open
	 * LiveHomeActivity with the same extras, and any other value does nothing. configJson must be
	 * non-null here.
	 */
	private void openLiveHome(String title, String liveid) {
		if (MainAct.currentExam == null) {
			return;
		}
		if (TextUtils.equals(configJson.optString("m26"), "-1")) {
			showBuyDialog(course, 99, "您的课程已过期！", "申请重学", "取消");
			return;
		}
		if (TextUtils.equals(configJson.optString("m26"), "1")) {
			startActivity(new Intent(appContext, LiveHomeActivity.class).putExtra("fromFindFragment", true).putExtra("course", App.getInstance().course)
					.putExtra("title", title).putExtra("categoryid", MainAct.currentExam.getId()).putExtra("termid", termId).putExtra("parentid", liveid));
		} else if (TextUtils.equals(configJson.optString("m26"), "2")) {
			startActivity(new Intent(appContext, LiveHomeActivity.class).putExtra("fromFindFragment", true).putExtra("termid", termId)
					.putExtra("parentid", liveid).putExtra("title", title).putExtra("course", App.getInstance().course)
					.putExtra("categoryid", MainAct.currentExam.getId()));
		}
	}

}
