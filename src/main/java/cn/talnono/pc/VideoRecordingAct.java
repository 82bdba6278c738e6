/*
 * Shows a paged list of the current course's watched videos or watched live sessions, with watch
 * statistics above it, and opens a player when a row is tapped. The "VideoType" intent extra picks
 * the mode, which sets the labels and the "type" value sent with both list and statistics
 * requests. Refreshing requests the statistics (code 6) and the first page of the list (code 5),
 * and onJsonResult parses each reply by its code. Tapping a row fetches play parameters for that
 * recording, stores them in fields, then sends a handler message that starts the player matching
 * the reply's livesource.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import com.prisavan.bean.Course;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.domain.VideoRecording;
import cn.talnono.main.BaseActivity;
import cn.talnono.question.QuestionVideoAct;
import cn.talnono.view.CourseDropdownWindow;
import com.prisavan.view.xlist.XListView;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * Serves as the XListView's pull-to-refresh and load-more listener, and as the click listener for
 * the back icon and the course title.
 */
public class VideoRecordingAct extends BaseActivity implements View.OnClickListener,
		XListView.XListViewListener {

	private VideoRecordingAct.RecordingAdapter adapter;
	private XListView listView;
	private TextView videoNumView, allTimeView, watchTimeView, allTimeLabel,
			watchTimeLabel, textShowView;
	/**
	 * One-based page number sent as "pageindex"; onRefresh resets it to 1 and onLoadMore
	 * increments it.
	 */
	public int pageIndex = 1;
	private RelativeLayout emptyView, titleBar;
	private String videoType;
	/**
	 * Every page loaded since the last refresh, in order; the adapter gets a copy of this list
	 * after each page arrives.
	 */
	private List<VideoRecording> recordings = new ArrayList<VideoRecording>();
	/**
	 * Total record count reported by the server, compared with recordings.size() to decide whether
	 * more pages can be loaded.
	 */
	private int recordCount = 0;
	/**
	 * True for a refresh, where the next list reply replaces recordings; false for load-more,
	 * where the reply is appended.
	 */
	private boolean isRefresh = true;

	/**
	 * "vod" or "live", set in initViews from videoType; it stays null for any other videoType.
	 */
	private String apiType2;
	private int watchCount, watchDuration, totalDuration;
	private VideoRecording selectedRecording;
	private String videoCode;
	/**
	 * Static flag checked in onResume; when set, only the statistics are reloaded and the flag is
	 * cleared, so the list keeps its page position.
	 */
	public static boolean needReload;
	public Course course;
	private String errorMessage;
	private LinearLayout numBackground;

	/**
	 * Play parameters filled by requestPlaybackUrl from the "parameters" object of its reply and
	 * read by the launch methods.
	 */
	private String replayNumber;
	private String sdkId;
	private String replaySdkId;
	private String domain;
	private String studentToken;
	private String studentClientToken;
	private String videoId;
	private String playbackToken;
	private int liveSource;
	private String serviceType;
	private String uid;
	private String number;

	public TextView titleView, titleArrowView;

	/**
	 * Created during activity construction on the main thread, so UI work posted from request
	 * callbacks runs on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1, 3 and 4 launch a player according to livesource, 2 shows errorMessage, and
			// 6 redraws the statistics after onJsonResult stores them.
			switch (msg.what) {
				case 1:
					startQuestionVideo();
					break;
				case 2:
					showMessage(errorMessage);
					break;
				case 3:
					startZhanShiReplay();
					break;
				case 4:
					startPlayback();
					break;
				case 6:
					updateStatistics();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 播放回放
	 */
	private void startPlayback() {
		// Handles livesource 3: videoType picks the recorded-video player (given vid and token) or
		// the live-replay chat room (given room_id as "videoid" and token).
		if (TextUtils.equals(videoType, "videorecord")) {
			Intent intent = new Intent(VideoRecordingAct.this,
					BaiJiaYunOfflineVodPlayAct.class);
			intent.putExtra("fromVideoRecordingAct", true);
			intent.putExtra("VideoRecording", selectedRecording);
			intent.putExtra("course", course);
			intent.putExtra("vid", videoId);
			intent.putExtra("token", playbackToken);
			intent.putExtra("title", selectedRecording.getTitle());
			startActivity(intent);
		} else if (TextUtils.equals(videoType, "livevideo")) {
			ReplayCourse oc = new ReplayCourse();
			oc.setTitle(selectedRecording.getTitle());
			oc.setChannelnumber(selectedRecording.getChannelnumber());
			Intent intent = new Intent(VideoRecordingAct.this,
					BaiJiaYunReplayChatRoomActivity.class);

			intent.putExtra("LearnType", selectedRecording.getModule());
			intent.putExtra("isReplay", true);
			intent.putExtra("data", oc);
			// Module "25" sends fromPublicCourse true and "26" sends false; any other module
			// leaves the extra unset.
			if (TextUtils.equals("25", selectedRecording.getModule())) {
				intent.putExtra("fromPublicCourse", true);
			} else if (TextUtils.equals("26", selectedRecording.getModule())) {
				intent.putExtra("fromPublicCourse", false);
			}
			intent.putExtra("fromLiveHomeAct", true);
			intent.putExtra("course", course);
			intent.putExtra("fromVideoRecordingAct", true);
			intent.putExtra("videoid", videoId);
			intent.putExtra("token", playbackToken);
			startActivity(intent);
		}
	}

	/**
	 * 展视回放
	 */
	private void startZhanShiReplay() {
		// Handles livesource 2: builds the same replay course and module flags as startPlayback,
		// but passes the replay number, sdk id, domain, tokens and uid parsed from the reply
		// instead of a video id.
		ReplayCourse oc = new ReplayCourse();
		oc.setTitle(selectedRecording.getTitle());
		oc.setChannelnumber(selectedRecording.getChannelnumber());
		Intent intent = new Intent(VideoRecordingAct.this,
				ZhanShiReplayChatRoomActivity.class);

		intent.putExtra("LearnType", selectedRecording.getModule());
		intent.putExtra("isReplay", true);
		intent.putExtra("data", oc);
		if (TextUtils.equals("25", selectedRecording.getModule())) {
			intent.putExtra("fromPublicCourse", true);
		} else if (TextUtils.equals("26", selectedRecording.getModule())) {
			intent.putExtra("fromPublicCourse", false);
		}
		intent.putExtra("fromLiveHomeAct", true);
		intent.putExtra("course", course);
		intent.putExtra("fromVideoRecordingAct", true);
		intent.putExtra("serviceType", serviceType);
		intent.putExtra("domain", domain);
		intent.putExtra("replaynumber", replayNumber);
		intent.putExtra("replaysdkid", replaySdkId);
		intent.putExtra("studentClientToken", studentClientToken);
		intent.putExtra("studentToken", studentToken);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

	/**
	 * 点播视频
	 */
	private void startQuestionVideo() {
		// Default path for other livesource values: opens the question video screen with the
		// "videocode" from the reply as videoPath.
		startActivity(new Intent(this, QuestionVideoAct.class)
				.putExtra("fromVideoRecordingAct", true)
				.putExtra("VideoRecording", selectedRecording)
				.putExtra("course", course).putExtra("videoPath", videoCode));
	}

	/**
	 * 统计
	 */
	private void updateStatistics() {
		// Enlarges only the count and leaves the final unit character normal; with watchCount 12
		// the text "12个" has length 3, so characters 0 to 2 ("12") are drawn at twice the size.
		SpannableString span = new SpannableString(watchCount + "个");
		span.setSpan(new RelativeSizeSpan(2f), 0,
				(watchCount + "个").length() - 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		videoNumView.setText(span);
		// Both durations are in seconds and shown as hours and minutes.
		allTimeView.setText(formatHoursMinutes(totalDuration));
		watchTimeView.setText(formatHoursMinutes(watchDuration));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_recording);
		// The course comes from the app-wide instance; when it is null both load methods return
		// without sending a request and the list stays empty.
		course = App.getInstance().course;
		if (getIntent() != null)
			videoType = getIntent().getStringExtra("VideoType");
		initViews();
	}

	private void initViews() {
		emptyView = (RelativeLayout) findViewById(R.id.image_show);
		textShowView = (TextView) findViewById(R.id.text_show);
		videoNumView = (TextView) findViewById(R.id.video_numm);
		allTimeView = (TextView) findViewById(R.id.video_all_time);
		watchTimeView = (TextView) findViewById(R.id.video_watch_time);
		allTimeLabel = (TextView) findViewById(R.id.alltime);
		watchTimeLabel = (TextView) findViewById(R.id.watchtime);

		titleArrowView = (TextView) findViewById(R.id.title_bar_name);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// titleView and titleArrowView are the same view, so the dropdown arrow is drawn beside
		// the course name.
		titleView = (TextView) findViewById(R.id.title_bar_name);
		numBackground = (LinearLayout) findViewById(R.id.num_background);

		if (course != null)
			titleView.setText(course.getCourseName());
		titleView.setOnClickListener(this);

		// Besides the labels and the empty text, this branch sets apiType2, which both requests
		// send as "type".
		if (TextUtils.equals(videoType, "videorecord")) {
			numBackground
					.setBackgroundResource(R.drawable.watch_video_numbers_background);
			allTimeLabel.setText("视频总时长");
			watchTimeLabel.setText("视频观看时长");
			textShowView.setText("暂无视频记录～");
			apiType2 = "vod";
		} else if (TextUtils.equals(videoType, "livevideo")) {
			numBackground
					.setBackgroundResource(R.drawable.number_of_live_views_background);
			allTimeLabel.setText("直播总时长");
			watchTimeLabel.setText("直播观看时长");
			apiType2 = "live";
			textShowView.setText("暂无直播记录～");
		}

		findViewById(R.id.title_bar_back_img).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.list);
		// The adapter keeps its own list and is filled only through setRecords.
		adapter = new VideoRecordingAct.RecordingAdapter(appContext);
		listView.setAdapter(adapter);
		// The empty layout appears whenever the adapter reports zero rows, including before the
		// first reply.
		listView.setEmptyView(emptyView);
		// Load-more stays off until a list reply shows that the server has more records than are
		// loaded.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped recording is stored before the request because the reply handlers and
				// the launch methods read it later.
				selectedRecording = (VideoRecording) parent
						.getItemAtPosition(position);
				requestPlaybackUrl();
			}
		});
		// Starts the first load once the views exist, since the reply handlers update them.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// The flag and page are reset before the requests are sent because onJsonResult reads
		// isRefresh when the list reply arrives.
		isRefresh = true;
		pageIndex = 1;
		loadWatchStats();
		loadRecordList();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The page advances before the request, so the next reply is appended as page pageIndex.
		pageIndex++;
		loadRecordList();
	}

	private void finishRefresh() {
		// Both indicators are stopped because this runs after either a refresh or a load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back_img:
				finish();
				break;
			case R.id.title_bar_name:
				showTitlePopup();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the statistics are reloaded here; the list is left as it is.
		if (needReload) {
			loadWatchStats();
			needReload = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so that no player launch or message runs after the activity is
		// destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 获取统计数据
	 */
	public void loadWatchStats() {
		if (course == null)
			return;
		// Asks for the watch statistics; the code 6 passed below is matched in onJsonResult.
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
				"/learning/getVod3Date");
		apiRequest.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
				false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		apiRequest.addParam("courseid", course.getCourseId() + "",
				ParamPosition.BODY, false);
		apiRequest.addParam("type", apiType2, ParamPosition.BODY, false);
		requestApiWithCode(apiRequest, "saapi", 6);
	}

	/**
	 * 获取列表数据
	 */
	public void loadRecordList() {
		if (course == null)
			return;
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
				"/learning/getVodOrliveRecord");
		apiRequest.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
				false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		apiRequest.addParam("courseid", course.getCourseId() + "",
				ParamPosition.BODY, false);
		// Pages hold 10 rows, so page n covers records 10*(n-1)+1 to 10*n.
		apiRequest.addParam("pageindex", pageIndex + "", ParamPosition.BODY,
				false);
		apiRequest.addParam("pagesize", "10", ParamPosition.BODY, false);
		apiRequest.addParam("type", apiType2, ParamPosition.BODY, false);
		requestApiWithCode(apiRequest, "saapi", 5);
	}

	@Override
	protected void onJsonResult(JSONObject jsonResult, final int reqCode) {
		super.onJsonResult(jsonResult, reqCode);
		switch (reqCode) {
			case 5:
				List<VideoRecording> list = new ArrayList<VideoRecording>();
				// A missing "recordcount" yields 0, which turns load-more off after this page.
				recordCount = jsonResult.optInt("recordcount");

				JSONArray array = jsonResult.optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						VideoRecording recording = new Gson().fromJson(array
								.optJSONObject(i).toString(),
								VideoRecording.class);
						list.add(recording);
					}
				}
				// A refresh replaces the rows and a load-more appends them; an empty or missing
				// "list" on a refresh leaves the list empty.
				if (isRefresh)
					recordings.clear();
				recordings.addAll(list);
				// The adapter and list view are updated on the main thread through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishRefresh();
						adapter.setRecords(recordings);
						// Example: with recordcount 23, pages 1 and 2 leave 10 and 20 rows and
						// keep load-more on; page 3 reaches 23 and turns it off.
						listView.setPullLoadEnable(recordCount > recordings
								.size());
					}
				});
				break;
			case 6:
				// The count and watched time come from mode-specific keys, while the total time
				// uses one shared key.
				if (TextUtils.equals(videoType, "videorecord")) {
					watchCount = jsonResult.optInt("watch_video_number");
					watchDuration = jsonResult
							.optInt("watch_video_timelength");
				} else if (TextUtils.equals(videoType,
						"livevideo")) {
					watchCount = jsonResult.optInt("watch_live_number");
					watchDuration = jsonResult.optInt("watch_live_timelength");
				}

				totalDuration = jsonResult.optInt("total_timelength");
				handler.sendEmptyMessage(6);
				break;
		}
	}

	/**
	 * 获取回放地址
	 */
	private void requestPlaybackUrl() {
		ApiRequest req = new ApiRequest(HttpMethod.POST_FORM,
				"/knowpoint/getrecentviewingrecordurl");
		req.addParam("sessionid", App.getAccount(appContext).getSessionid(),
				ParamPosition.BODY, false);
		req.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		req.addParam("token", selectedRecording.getToken(),
				ParamPosition.BODY, false);
		req.addParam("courseid", course.getCourseId() + "", ParamPosition.BODY,
				false);
		// Replies arrive in callbacks, so results are stored in fields and handed to the main
		// thread through handler messages.
		CloudApiClient.getInstance().sendRequest(req, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				e.printStackTrace();
				errorMessage = "网络请求失败，请稍后重试";
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				String jsonStr = null;
				try {
					jsonStr = CloudApiClient.readResponse(response, request);
					JSONObject obj = new JSONObject(jsonStr);
					int errCode = obj.optInt("errcode");
					if (errCode == 0) {
						// The livesource value chooses the player: 2 uses message 3, 3 uses
						// message 4, and anything else uses message 1.
						liveSource = obj.optInt("livesource");//课程来源
						if (liveSource == 2) {
							// "parameters" is read as text and parsed again; if it is missing, the
							// empty string fails to parse and the catch below reports the generic
							// error.
							JSONObject partJson = new JSONObject(obj.optString("parameters").toString());
							serviceType = partJson.optString("serviceType");
							number = partJson.optString("number");
							replayNumber = partJson.optString("replaynumber");
							sdkId = partJson.optString("sdkid");
							replaySdkId = partJson.optString("replaysdkid");
							domain = partJson.optString("domain");
							studentToken = partJson.optString("studentToken");
							studentClientToken = partJson.optString("studentClientToken");
							uid = partJson.optString("uid");
							handler.sendEmptyMessage(3);
						} else if (liveSource == 3) {
							JSONObject partJson = new JSONObject(obj.optString("parameters").toString());

							// Recorded videos are identified by "vid" and live replays by
							// "room_id"; both are stored in videoId for startPlayback.
							if (TextUtils.equals(videoType, "videorecord")) {
								videoId = partJson.optString("vid");
							} else if (TextUtils.equals(videoType, "livevideo")) {
								videoId = partJson.optString("room_id");
							}
							playbackToken = partJson.optString("token");
							handler.sendEmptyMessage(4);

						} else {
							videoCode = obj.optString("videocode");
							handler.sendEmptyMessage(1);
						}
					} else {
						errorMessage = obj.optString("errmsg");
						// A nonzero errcode shows errmsg through the handler; parse exceptions
						// show a generic error message the same way.
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Failures in reading or parsing the reply end here and show a generic message
					// through the handler.
					e.printStackTrace();
					errorMessage = "获取播放地址失败";
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	private void showTitlePopup() {
		CourseDropdownWindow popupWindow = new CourseDropdownWindow(this);
		// The popup is given the current course before it is shown.
		popupWindow.currCourse = course;
		popupWindow.showAsDropDown(titleBar);
		// The arrow points up while the popup is open and is set back to down by the dismiss
		// listener.
		setTitleArrow(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTitleArrow(false);
			}
		});
	}

	public void setTitleArrow(boolean up) {
		if (up) {
			Drawable d = getResources().getDrawable(R.drawable.tab_icon_pullup);
			// setCompoundDrawables draws with the bounds already set on the drawable, so the
			// bounds are set to its minimum size first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			titleArrowView.setCompoundDrawables(null, null, d, null);
		} else {
			Drawable d = getResources().getDrawable(
					R.drawable.tab_icon_pulldown);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			titleArrowView.setCompoundDrawables(null, null, d, null);
		}
	}

	private String formatHoursMinutes(int timeStamp) {
		String hm = "未获取时间";
		try {

			// Seconds are split into whole hours (not wrapped) and the remaining minutes, with
			// minutes padded to two digits; 3725 gives minute 2 and hour 1, so "1时 02分 ".
			int minute = timeStamp / 60 % 60;
			int hour = timeStamp / (60 * 60);
			if (minute < 10) {
				hm = hour + "时 0" + minute + "分" + " ";
			} else
				hm = hour + "时 " + minute + "分" + " ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}

	private String formatDuration(int timeStamp) {
		String hms = "未获取时间";
		try {
			// Units are left out from the top while they are zero: 3725 gives "1时2分5秒", 125 gives
			// "2分5秒" and 45 gives "45秒".
			int second = timeStamp % 60;
			int minute = timeStamp / 60 % 60;
			int hour = (timeStamp / (60 * 60)) % 24;
			if (hour > 0) {
				hms = hour + "时" + minute + "分" + second + "秒";
			} else if (minute > 0) {
				hms = minute + "分" + second + "秒";
			} else
				hms = second + "秒";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hms;
	}

	private class RecordingAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getRecording(position);
		}

		private List<VideoRecording> records = new ArrayList<VideoRecording>();

		public RecordingAdapter(Context context) {
		}

		/**
		 * Copies the given rows into this adapter's own list and redraws, so later changes to the
		 * caller's list do not show until setRecords is called again.
		 */
		public void setRecords(List<VideoRecording> records) {
			this.records.clear();
			this.records.addAll(records);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return records == null ? 0 : records.size();
		}

		public VideoRecording getRecording(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoRecordingAct.RecordingAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new VideoRecordingAct.RecordingAdapter.ViewHolder();
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.item_video_recording, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.item_video_history_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.item_video_history_time);
				holder.coverView = (NetworkImageView) convertView
						.findViewById(R.id.video_image);
				holder.watchTimeView = (TextView) convertView
						.findViewById(R.id.item_video_history_watchtime);
				convertView.setTag(holder);
			} else {
				holder = (VideoRecordingAct.RecordingAdapter.ViewHolder) convertView
						.getTag();
			}

			// Padding is set on every bind, so recycled rows and new rows look the same.
			convertView.setPadding(30, 0, 30, 0);

			VideoRecording recording = getRecording(position);

			// Rows are recycled, so the cover URL is set on every bind; the placeholder image is
			// shown while it loads and if it fails.
			holder.coverView.setImageUrl(recording.getCoverurl(),
					App.imageLoader);
			holder.coverView.setDefaultImageResId(R.drawable.explain_vedio);
			holder.coverView.setErrorImageResId(R.drawable.explain_vedio);

			holder.timeView.setText("已观看"
					+ formatDuration(recording.getDuration()));
			holder.titleView.setText(recording.getTitle());
			// The last five characters of addtime are cut off; a 19-character value keeps its
			// first 14.
			holder.watchTimeView.setText(recording.getAddtime().substring(0,
					recording.getAddtime().length() - 5));
			return convertView;
		}

		class ViewHolder {
			public TextView titleView;
			public TextView timeView;
			public NetworkImageView coverView;
			public TextView watchTimeView;

		}
	}
}
