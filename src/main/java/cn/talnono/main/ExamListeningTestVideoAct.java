/*
 * Shows the free trial videos of one category in two expandable lists, recorded (request code 1)
 * and live (request code 2), switched by a tab bar, and starts the matching player for the chosen
 * item. Picking a child marks it checked, stores its course and id, shows its cover and asks the
 * server for its detail (code 3). onJsonResult fills the source fields from that detail, and
 * startPlayer later reads them. The first item of the first non-empty live course is selected by
 * default, and its detail is fetched without a click. A StudyLogger timer, started in onCreate and
 * cancelled in onDestroy, runs refreshTask to report the current video id.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveListeningTestAct;
import cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.bean.Course;
import cn.talnono.domain.ListeningTestVideo;
import cn.talnono.domain.ListeningTestVideoTwo;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.question.QuestionVideoAct;
import cn.talnono.zhanshi.activity.ZhanShiListeningTestAct;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DensityUtil2;
import app.util.StudyLogger;
import adapter.ExpandableVideoAdapter;

public class ExamListeningTestVideoAct extends BaseActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener{
	private NetworkImageView coverImage;
	/**
	 * Category id from the launching intent; both list requests send it, and nothing changes it
	 * afterwards.
	 */
	private String categoryId;
	private TabLayout tabLayout;
	private TextView text_show;
	private ExpandableListView videolistview ;
	private ExpandableListView livelistview;
	private ExpandableVideoAdapter videoAdapter;//视频adapter
	private ExpandableVideoAdapter liveAdapter;//直播adapter
	private ListeningTestVideoTwo selectedVideo;//当前视频
	private ListeningTestVideoTwo selectedLiveVideo;//当前直播视频
	/**
	 * Playback parameters filled by the detail response (code 3) and read by startPlayer; each
	 * response overwrites only the fields of its own source, and token is shared by sources 3 and
	 * 31.
	 */
	private String videoCode,title,baijiaVid,token,roomId,number,sdkId,zhanShiToken,uid;
	/**
	 * Player choice from the last detail response: 1, 2, 3 and 31 each start a player, while 0,
	 * the value before any detail arrives, makes startPlayer do nothing.
	 */
	private int videoSource;
	private StudyLogger playRecorder;
	/**
	 * Id reported by refreshTask; it is set by a click on either list or by the default live
	 * selection, and stays empty until then.
	 */
	private String currentVideoId;
	private Course course;
	/**
	 * Runs on the StudyLogger timer and skips reporting while no video has been selected or
	 * defaulted.
	 */
	private TimerTask refreshTask =new TimerTask(){

		@Override
		public void run() {
			if(TextUtils.isEmpty(currentVideoId)){
				return;
			}
			playRecorder.reportWatchVod(currentVideoId, "84");
		}
	};
	private List<ListeningTestVideo> videoCourses =new ArrayList<ListeningTestVideo>();
	private List<ListeningTestVideo> liveCourses =new ArrayList<ListeningTestVideo>();
	/**
	 * Set once any kept live course has at least one video; it gates the posted detail request for
	 * the default live item.
	 */
	private boolean hasLiveVideo = false;
	/**
	 * Time of the last accepted buy click, used for the 2000 ms guard in onClick; the starting
	 * value 0 lets the first click through.
	 */
	private long bclick = 0;
	/**
	 * Which tab is showing; a click in one list clears the checks in the other list only when the
	 * matching flag is set. The starting values match the live tab, which initViews selects last.
	 */
	private boolean isLive=true;
	private boolean isVideo=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_listening_test_video);
		final Intent it = getIntent();
		// Arguments are read before initViews because initViews sends the list requests that carry
		// categoryId.
		readArguments(it);
		initViews();
		playRecorder = new StudyLogger(appContext);
		playRecorder.startTimer(refreshTask);
		// setCourse is called again on every selection, so the course passed here is replaced once
		// an item is chosen.
		playRecorder.setCourse(course);
	}

	private void readArguments(Intent intent) {
		categoryId = intent.getStringExtra("freetryvideocategoryid");	//分类id
	}

	private void initViews() {
		coverImage = (NetworkImageView) findViewById(R.id.listening_test_image);
		findViewById(R.id.title_bar_back_img).setOnClickListener(this);
		findViewById(R.id.exam_listeningtest_buycourse).setOnClickListener(this);
		findViewById(R.id.video_play).setOnClickListener(this);

		//视频频道 模块
		videolistview = (ExpandableListView) findViewById(R.id.videolistview);
		livelistview = (ExpandableListView) findViewById(R.id.livelistview);
		text_show = (TextView) findViewById(R.id.text_show);

		//视频适配
		videoAdapter=new ExpandableVideoAdapter(appContext,videoCourses);
		videolistview.setGroupIndicator(null);
		videolistview.setAdapter(videoAdapter);
		videolistview.setEmptyView(findViewById(R.id.no_video));
		videolistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// While the recorded tab shows, every live check is cleared first, so only the new
				// recorded item stays checked across both lists.
				if(isVideo){
					for (int i = 0; i <liveCourses.size() ; i++) {
						for (int j = 0; j <liveCourses.get(i).getList().size() ; j++) {
							liveCourses.get(i).getList().get(j).setIscheck(false);
						}
					}
				}
				// The click positions index directly into videoCourses, the list the adapter was
				// built on.
				selectedVideo= videoCourses.get(groupPosition).getList().get(childPosition);
				markVideoChecked(groupPosition, childPosition);
				// A fresh Course is built for each click, so a player started later gets this
				// item's course; courseid must be a decimal string, or Integer.parseInt throws.
				course = new Course();
				course.setCourseName(videoCourses.get(groupPosition).getCoursename());
				course.setCourseId(Integer.parseInt(videoCourses.get(groupPosition).getCourseid()));
				playRecorder.setCourse(course);
				currentVideoId = selectedVideo.getId();
				title = selectedVideo.getTitle();
				coverImage.setImageUrl(selectedVideo.getCover(), App.imageLoader);
				coverImage.setDefaultImageResId(R.drawable.explain_vedio);
				coverImage.setErrorImageResId(R.drawable.explain_vedio);
				// startPlayer reads the source fields this response fills, so until it arrives the
				// values of the previous item remain.
				requestVideoDetail(selectedVideo.getId());
				return true;
			}
		});
		videolistview.expandGroup(0);
		//视频 适配结束

		//视频适配加载 直播adapter
		liveAdapter=new ExpandableVideoAdapter(appContext,liveCourses);
		livelistview.setGroupIndicator(null);//不显示图标
		livelistview.setAdapter(liveAdapter);
		livelistview.setEmptyView(findViewById(R.id.no_video));
		livelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Mirrors the recorded list handler: while the live tab shows, recorded checks are
				// cleared before the live item is marked.
				if(isLive){
					for (int i = 0; i <videoCourses.size() ; i++) {
						for (int j = 0; j <videoCourses.get(i).getList().size() ; j++) {
							videoCourses.get(i).getList().get(j).setIscheck(false);
						}
					}
				}
				selectedLiveVideo = liveCourses.get(groupPosition).getList().get(childPosition);
				markLiveChecked(groupPosition, childPosition);
				course = new Course();
				course.setCourseName(liveCourses.get(groupPosition).getCoursename());
				course.setCourseId(Integer.parseInt(liveCourses.get(groupPosition).getCourseid()));
				playRecorder.setCourse(course);
				currentVideoId = selectedLiveVideo.getId();
				title = selectedLiveVideo.getTitle();
				coverImage.setImageUrl(selectedLiveVideo.getCover(), App.imageLoader);
				coverImage.setDefaultImageResId(R.drawable.explain_vedio);
				coverImage.setErrorImageResId(R.drawable.explain_vedio);
				requestVideoDetail(selectedLiveVideo.getId());//传递视频接口
				return true;
			}
		});
		livelistview.expandGroup(0);

		//视频切换模块
		tabLayout = (TabLayout) findViewById(R.id.exam_listeningtest_tablayout);
		// Tab positions 0 and 1 map to the recorded and live lists in onTabSelected.
		tabLayout.addTab(tabLayout.newTab().setText("录播试听"));
		tabLayout.addTab(tabLayout.newTab().setText("直播试听"));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						// text_show holds the empty-state message for the tab now showing.
						text_show.setText("暂无录播试听");
						videolistview.setVisibility(View.VISIBLE);
						livelistview.setVisibility(View.GONE);
						videoAdapter.notifyDataSetChanged();
						isVideo=true;
						isLive=false;
						break;
					case 1:
						text_show.setText("暂无直播试听");
						videolistview.setVisibility(View.GONE);
						livelistview.setVisibility(View.VISIBLE);
						liveAdapter.notifyDataSetChanged();
						isLive=true;
						isVideo=false;
						break;
					default:
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// The first child of the TabLayout is the strip that holds the tab views; dividers go
		// between tabs, padded by 10 dp converted to pixels.
		LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
		linearLayout.setDividerPadding(DensityUtil2.dpToPx(appContext,10));

		// Both lists use the same endpoint; the type parameter and the request code, which
		// onJsonResult switches on, tell them apart.
		requestVideoList();//录播接口
		requestLiveList();//直播接口
		// Selecting tab 1 runs onTabSelected for the live position, so the live list shows first;
		// the listener was attached after addTab had already selected tab 0.
		tabLayout.getTabAt(1).select();
	}

	private void requestLiveList() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/getfreetryvideolist");
		request.addParam("categoryid", categoryId, ParamPosition.BODY, false);
		request.addParam("type", "2", ParamPosition.BODY, false);
		requestApiWithCode(request, "javaapi", 2);
	}
	private void requestVideoList() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/getfreetryvideolist");
		request.addParam("categoryid", categoryId, ParamPosition.BODY, false);
		request.addParam("type", "1", ParamPosition.BODY, false);
		requestApiWithCode(request, "javaapi", 1);
	}

	/**
	 * Clears the check flag on every recorded item and then sets it on one, so a single row in the
	 * list stays checked; positions must be in range or get throws.
	 */
	private void markVideoChecked(int groupPosition, int childPosition) {
		for(int i=0;i<videoCourses.size();i++) {
			for(int j =0;j<videoCourses.get(i).getList().size();j++) {
				videoCourses.get(i).getList().get(j).setIscheck(false);
			}
		}
		videoCourses.get(groupPosition).getList().get(childPosition).setIscheck(true);
		videoAdapter.notifyDataSetChanged();
	}
	/**
	 * Same as markVideoChecked, for the live list and its adapter.
	 */
	private void markLiveChecked(int groupPosition, int childPosition) {
		for(int i=0;i<liveCourses.size();i++) {
			for(int j =0;j<liveCourses.get(i).getList().size();j++) {
				liveCourses.get(i).getList().get(j).setIscheck(false);
			}
		}
		liveCourses.get(groupPosition).getList().get(childPosition).setIscheck(true);
		liveAdapter.notifyDataSetChanged();
	}

	/**
	 * The detail answer comes back to onJsonResult with request code 3.
	 */
	private void requestVideoDetail(String id) {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/getfreetryvideodetail");
		request.addParam("id", id, ParamPosition.BODY, false);
		requestApiWithCode(request, "javaapi", 3);
	}
	@Override
	protected void onJsonResult(JSONObject response, int reqCode) {
		super.onJsonResult(response, reqCode);
		switch (reqCode) {
			case 1:  //录播列表
				// A course entry is kept only when its list has videos; for example, course A with
				// two videos and course B with none leave one group, A, in videoCourses.
				JSONArray courselist1 = response.optJSONArray("courselist");
				if (courselist1 != null && courselist1.length() > 0) {
					for (int i = 0; i < courselist1.length(); i++) {
						JSONObject json = courselist1.optJSONObject(i);
						ListeningTestVideo video = new ListeningTestVideo();
						video.setCourseid(json.optString("courseid"));
						video.setCoursename(json.optString("coursename"));
						JSONArray array = json.optJSONArray("list");
						List<ListeningTestVideoTwo> list = new ArrayList<ListeningTestVideoTwo>();
						if (array != null && array.length() != 0) {
							for (int j = 0; j < array.length(); j++) {
								JSONObject obj = array.optJSONObject(j);
								Gson gson = new Gson();
								ListeningTestVideoTwo course = gson.fromJson(obj.toString(), ListeningTestVideoTwo.class);
								list.add(course);
							}
							video.setList(list);
						} else {
							continue;
						}
						// Entries are appended to the list the adapter holds; the recorded adapter
						// is notified when tab 0 is selected.
						videoCourses.add(video);
					}
				}
				break;
			case 2://直播传值 Code
				JSONArray courselist = response.optJSONArray("courselist");
				if (courselist != null && courselist.length() > 0) {
					for (int i = 0; i < courselist.length(); i++) {
						JSONObject json = courselist.optJSONObject(i);
						ListeningTestVideo video = new ListeningTestVideo();
						video.setCourseid(json.optString("courseid"));
						video.setCoursename(json.optString("coursename"));
						JSONArray array = json.optJSONArray("list");
						List<ListeningTestVideoTwo> list = new ArrayList<ListeningTestVideoTwo>();
						if (array != null && array.length() != 0) {
							for (int j = 0; j < array.length(); j++) {
								hasLiveVideo = true;
								JSONObject obj = array.optJSONObject(j);
								Gson gson = new Gson();
								ListeningTestVideoTwo course = gson.fromJson(obj.toString(), ListeningTestVideoTwo.class);
								list.add(course);
								// The first video of the first kept course becomes the default
								// selection. Courses with an empty list are skipped, so a default
								// is chosen whenever hasLiveVideo becomes true.
								if (0 == liveCourses.size() && 0 == j) {
									course.setIscheck(true);//默认选中第一个
									selectedLiveVideo = course;
									//直播播放视图的界面布置  默认为第一个直播视频
									this.course = new Course();                               //init course  start
									this.course.setCourseId(Integer.parseInt(video.getCourseid()));
									this.course.setCourseName(video.getCoursename());
									currentVideoId = course.getId();
									title = course.getTitle();
									playRecorder.setCourse(this.course);
									// View updates are posted through messageHandler, like the
									// list refresh below.
									messageHandler.post(new Runnable() {
										@Override
										public void run() {
											coverImage.setImageUrl(selectedLiveVideo.getCover(), App.imageLoader);
											coverImage.setDefaultImageResId(R.drawable.explain_vedio);
											coverImage.setErrorImageResId(R.drawable.explain_vedio);
										}
									});
								}
							}
							video.setList(list);
						} else {
							continue;
						}
						liveCourses.add(video);

					}
				}
				// Posted once per live response, after all courses are parsed, so the detail
				// request and the refresh see the complete liveCourses.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						if (hasLiveVideo) {
							// Fetches playback data for the default live item so the play button
							// works without a click. A default is always picked when
							// hasLiveVideo is true.
							requestVideoDetail(selectedLiveVideo.getId());
							liveAdapter.notifyDataSetChanged();
							livelistview.expandGroup(0);
						}
					}
				});
				break;
			case 3://视频源接口
				// videosource decides which keys are read; any other value leaves every parameter
				// field unchanged, and startPlayer then does nothing.
				videoSource = response.optInt("videosource");
				if (videoSource == 1) {
					videoCode = response.optString("videocode");
				} else if (videoSource == 2) {
					uid = response.optString("uid");
					try {
						// parameter holds JSON as a string and is parsed a second time; if the
						// parse fails, the exception is printed and number, sdkId and zhanShiToken
						// keep their earlier values.
						JSONObject param = new JSONObject(
								response.optString("parameter").toString());
						number = param.optString("number");
						sdkId = param.optString("sdkid");
						zhanShiToken = param.optString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (videoSource == 3) {
					try {
						JSONObject param = new JSONObject(
								response.optString("parameter").toString());
						baijiaVid = param.optString("vid");
						token = param.optString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(videoSource == 31){
					try {
						JSONObject param = new JSONObject(response.optString("parameter").toString());
						roomId = param.optString("room_id");
						token = param.optString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
	/**
	 * Both lists have their own listeners, so this one is not registered; returning false leaves
	 * the click unhandled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
		{
		return false;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_bar_back_img:
				onBackPressed();
				break;
			case R.id.exam_listeningtest_buycourse:
				// After a click accepted at time t, a click at t+1500 ms is ignored and one at
				// t+2500 ms is accepted; ignored clicks do not move bclick.
				if (System.currentTimeMillis() - bclick > 2000) {
					new DefaultCommodityFetcher(this).fetchDefaultCommodity(null);
					bclick = System.currentTimeMillis();
				}
				break;
			case R.id.video_play:
				//开启新页面，开启视频播放器等
				startPlayer();
				break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Picks the player activity by the videoSource of the last detail and passes the fields that
	 * source filled; title and course come from the current selection.
	 */
	private void startPlayer() {
		if(videoSource == 1){
			final Intent videoPlayer = new Intent(appContext, QuestionVideoAct.class);
			videoPlayer.putExtra("title",title);
			videoPlayer.putExtra("course", course);
			videoPlayer.putExtra("vid",videoCode);
			videoPlayer.putExtra("isListen",true);
			startActivity(videoPlayer);
		}else if(videoSource == 2){
			final Intent videoPlayer = new Intent(appContext, ZhanShiListeningTestAct.class);
			videoPlayer.putExtra("vid", sdkId);
			videoPlayer.putExtra("title", title);
			videoPlayer.putExtra("number", number);
			videoPlayer.putExtra("token", zhanShiToken);
			videoPlayer.putExtra("uid", uid);
			startActivity(videoPlayer);
		}else if(videoSource == 3){
			final Intent videoPlayer = new Intent(appContext, BaiJiaYunOfflineVodPlayAct.class);
			videoPlayer.putExtra("course", course);
			videoPlayer.putExtra("vid", baijiaVid);
			videoPlayer.putExtra("token", token);
			videoPlayer.putExtra("title", title);
			startActivity(videoPlayer);
		}else if (videoSource == 31){
			//                直播试听
			final Intent intent=new Intent(appContext,BaiJiaYunLiveListeningTestAct.class);
			intent.putExtra("course", course);
			intent.putExtra("roomid", roomId);
			intent.putExtra("token", token);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns the recorder back on at each resume if it was disabled; onPause leaves it as it
		// is.
		if (playRecorder != null && !playRecorder.getEnabled())
			playRecorder.setEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the reporting timer and drops pending posted runnables, so none of them touch
		// the views after the activity is destroyed.
		if (playRecorder != null)
			playRecorder.cancelTimer();
		if (messageHandler != null)
			messageHandler.removeCallbacksAndMessages(null);
	}

}
