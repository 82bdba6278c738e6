/*
 * Lists the video modules and live terms of one course and opens the matching player or live list
 * when an item is tapped. onCreate reads the course and a permission JSON from the intent, binds
 * an empty list to the adapter, then requests the module list. onJsonResult fills the list and
 * asks the handler to refresh the adapter. A tap on a non-live item may first check the agreement
 * and free-trial state. It then asks the server which video source to use, and openVideoPlayer
 * picks the screen and reads the module's permission from the stored JSON.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BJYTvActivity;
import cn.talnono.baijiayun.activity.BjyViewVideoActNew;
import com.prisavan.bean.Course;
import cn.talnono.domain.VideoListActBean;
import cn.talnono.questionnew.ViewVideoActNew;
import cn.talnono.tvnew.TvAct;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import adapter.VideoListAdapter;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CourseEntryController;

public class VideoListAct extends BaseActivity
{
	private Course course;
	/**
	 * Per-module permissions keyed as "m" plus the module code, read by openVideoPlayer. It falls
	 * back to AppState.defaultJson when the extra cannot be parsed.
	 */
	private JSONObject jsonObject;
	private List<VideoListActBean> videoList;
	private VideoListAdapter adapter;
	private ListView listView;
	private RelativeLayout emptyView;//空状态展示View
	private String jsonString;
	private TitleHomeFragment titleFragment;

	/**
	 * Runs UI work posted from request callbacks: what 0 refreshes the adapter after the list
	 * changed, and what 1000 shows msg.obj as a message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					adapter.notifyDataSetChanged();
					break;
				case 1000:
					showMessage(String.valueOf(msg.obj));
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_video_list);
		
		loadIntentExtras(getIntent());

		titleFragment  = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		titleFragment.setTitle(course.getCourseName());
		
		initList();
		
		requestModules();
	}

	private void loadIntentExtras(Intent intent)
	{
		course = (Course) intent.getSerializableExtra("course");
		// Without a course extra, the course held by App is used instead.
		if (course==null){
			course =  App.getInstance().course;
		}

		jsonString = intent.getStringExtra("jsonobject");
		//如果json对象为空 重新获取一次jsonobject，否则子项点击功能出现问题
		try
		{
			jsonObject = new JSONObject(jsonString);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (jsonObject == null){
			jsonObject = AppState.defaultJson;
		}
	}
	
	private void initList()
	{
		emptyView = (RelativeLayout) this.findViewById(R.id.relayout_live);
		listView = (ListView) findViewById(R.id.listview);
		videoList = new ArrayList<>();
		adapter = new VideoListAdapter(appContext, videoList);
		listView.setAdapter(adapter);
		// The empty view shows whenever the adapter has no items, which includes the time before
		// the module request returns.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new ModuleItemClickListener());
	}

	private void requestModules()
	{
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/getvideomodulelistbycid");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid",String.valueOf(course.getCourseId()), ParamPosition.BODY, false);

		requestApiWithCode(request, "javaapi", 0);
	}

	protected void onJsonResult(JSONObject json, int what)
	{
		super.onJsonResult(json, what);
		switch (what)
		{
			case 0:
				// Both arrays are appended in order, modules first and then live terms. Entries
				// whose videocount is the string "0" are skipped, and a missing or empty array
				// adds nothing.
				JSONArray list = json.optJSONArray("videomodulelist");
				if (list != null && list.length() > 0)
				{
					for (int i = 0; i < list.length(); i++)
					{
						if (TextUtils.equals(list.optJSONObject(i).optString("videocount"),"0")) continue;
						VideoListActBean videoInfo = new Gson().fromJson(list.optJSONObject(i).toString(), VideoListActBean.class);
						videoList.add(videoInfo);
					}
				}
				JSONArray liveList = json.optJSONArray("liveTermList");
				if (liveList != null && liveList.length() > 0)
				{
					for (int i = 0; i < liveList.length(); i++)
					{
						if (TextUtils.equals(liveList.optJSONObject(i).optString("videocount"),"0")) continue;
						VideoListActBean videoInfo = new Gson().fromJson(liveList.optJSONObject(i).toString(), VideoListActBean.class);
						videoList.add(videoInfo);
					}
				}
				// The adapter is notified through the handler so the refresh runs on the handler's
				// thread.
				handler.sendEmptyMessage(0);
				break;
			default:
				break;
		}
	}

	class ModuleItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			VideoListActBean videoInfo = (VideoListActBean)parent.getItemAtPosition(position);
			final String LearnType = videoInfo.getModule();
			final String title = videoInfo.getTitle();
			final String termid = videoInfo.getTermid();
			// Module 26 skips the agreement, trial and source checks and goes straight to the live
			// list for its term.
			if (TextUtils.equals("26", LearnType)){	//直播课程
				openLiveList(termid);
			}else{
				if (!AppState.isFreeMode){	//非免费模式需要先签订协议
					if(!CourseEntryController.startSignAgreementIfNeeded(VideoListAct.this)){
						return;
					}
				}
				// Free mode that has not expired only shows a purchase dialog: modules 18 and 23
				// offer buy-or-upgrade, and all others offer upgrade. Expired free mode skips both
				// the agreement step and this prompt and requests the source.
				if(AppState.isFreeMode && !AppState.isExpired){
					// 免费试听模式，提示购买或升级
					switch (LearnType){
						case "18":
						case "23":
							showBuyOrUpgradeDialog(3);
							break;
						default:
							showUpgradeDialog();
							break;
					}
				}else {
					requestVideoSource(LearnType, title);
				}
			}
		}
	}

	private void requestVideoSource(final String module, final String title){
		// Uses the course held by App, not this screen's course field, and returns silently when
		// it is null.
		if(App.getInstance().course==null) return;
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/video/getModuleVideoSource");
		apiRequest.addParam("module",module, ParamPosition.BODY, false);
		apiRequest.addParam("courseid",String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest apiRequest, Exception e) {
				// The callback arrives off the main thread, so UI work is posted to the handler.
				// Failures and parse errors are logged and reported to the user.
				VideoListAct.this.dismissLoading();
				e.printStackTrace();
				handler.obtainMessage(1000, "获取视频失败，请稍后重试").sendToTarget();
			}

			@Override
			public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
				VideoListAct.this.dismissLoading();
				try {
					String responseInfo = CloudApiClient.readResponse(apiResponse, apiRequest);
					JSONObject jsonObject = new JSONObject(responseInfo);
					// errcode 0 passes videosource on; that is also the result when the key is
					// absent, since optInt defaults to 0. Any other code shows errmsg.
					if(jsonObject.optInt("errcode") == 0){
						final int videoSource = jsonObject.optInt("videosource");
						handler.post(new Runnable() {
							@Override
							public void run() {
								openVideoByType(videoSource, module, title);
							}
						});
					}else{
						final String errmsg = jsonObject.optString("errmsg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessage(errmsg);
							}
						});
					}
				}catch (Exception e){
					e.printStackTrace();
					handler.obtainMessage(1000, "获取视频失败，请稍后重试").sendToTarget();
				}
			}
		});
	}

	private void openVideoByType(int videoSource, String LearnType, String title){
		switch (LearnType){
			// Module 14 opens a TV screen only for sources 1 and 3; any other source does nothing.
			case "14":
				if(videoSource == 1){
					startActivity(new Intent(appContext,TvAct.class));
				}else if(videoSource == 3) {
					startActivity(new Intent(appContext, BJYTvActivity.class));
				}
				break;
			case "18":
			case "23":
			case "36":
				openVideoPlayer(videoSource, title, LearnType);
				break;
			default:
				openVideoPlayer(videoSource, title, LearnType);
				break;
		}
	}

	private void openVideoPlayer(int videoSource, String title, String LearnType){
		String power = "2";
		String moduleStatus = String.format("m%s", LearnType);
		// Without an "m"+module entry, power stays "2". For example, module 18 reads key m18,
		// where "1" or "2" open the player, "-1" offers re-study and any other value does nothing.
		if (jsonObject.has(moduleStatus)) {
			power = jsonObject.optString(moduleStatus);
		}
		Class gotoClass = ViewVideoActNew.class;
		// Source 3 selects BjyViewVideoActNew; every other source uses ViewVideoActNew.
		if(videoSource==3){
			gotoClass = BjyViewVideoActNew.class;
		}
		if (TextUtils.equals(power, "1")) {
			Intent intent = new Intent(appContext, gotoClass);
			intent.putExtra("title", title);
			intent.putExtra("LearnType", LearnType);
			intent.putExtra("power", power);
			startActivity(intent);
		} else if (TextUtils.equals(power, "-1")) {
			showBuyDialog(course, 99, "您的课程已过期！", "申请重学", "取消");
		} else if (TextUtils.equals(power, "2")) {
			Intent intent = new Intent(appContext, gotoClass);
			intent.putExtra("title", title);
			intent.putExtra("LearnType", LearnType);
			intent.putExtra("power", power);
			startActivity(intent);
		}
	}

	private void openLiveList(String termid){
		Intent intent = new Intent(appContext, LiveListAct.class).putExtra("termid", termid);
		startActivity(intent);
	}
}
