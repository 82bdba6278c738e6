/*
 * Activity that loads a course's chapter, section and video tree from the knowledge-point API,
 * shows each video's offline status in an expandable list, and starts single or batch downloads.
 * Loading runs onCreate → loadIntent → loadKnowledgePoints; the response arrives in onJsonResult,
 * which posts message 10 so initChapterList builds the list and selectChapter(0) fills it. A video
 * click or the "all" button sets batchIds and singleDownloadPending, then requestVideoCodes
 * fetches URLs; parseListResponse posts message 11 or 12, which calls startSingleDownload or
 * submitBatch. refreshRunnable re-reads DownloadManager2 every 3 s to refresh the bottom bar and
 * row states, and onDestroy stops it.
 */
package cn.talnono.offline;

import app.download3.DownloadState;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.TvChapter;
import com.prisavan.bean.TvPlay;
import com.prisavan.bean.TvSection;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.view.BottomBar;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.util.ApiRequestFactory;
import app.util.CourseCacheHelper;
import app.util.CourseDownloader;

import app.download.DownloadCache;
import download2.VodDownloadManager;
import app.net.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineCachingTvFragment extends BaseActivity{
	/**
	 * Decoded video URLs from the last parseUrls call, in response order; submitBatch passes them
	 * as they are.
	 */
	private ArrayList<String> urls;
	public TextView chapterTitle ;
	private BottomBar bottomBar;
	private SectionAdapter sectionAdapter;
	private ExpandableListView sectionListView;
	private ArrayList<TvSection> sections;
	/**
	 * Every chapter parsed from the knowledge-point response; onJsonResult only appends to it.
	 */
	private ArrayList<TvChapter> chapters = new ArrayList<TvChapter>();
	private String learnType;
	/**
	 * -1 until initViews or refreshRunnable sets it from downloadingList.size().
	 */
	private int downloadingCount = -1;
	private ArrayList<TvPlay> tempPlays;
	private ArrayList<TvSection> tempSections;
	private String selectedTitle;
	private String selectedId;
	private boolean isWifi;
	public List<DownloadInfo> downloadingList;
	public List<DownloadInfo> downloadedList;
	private DownloadManager2 downloadManager;
	/**
	 * Shared by the "all" button and video clicks, so a click on either within 2000 ms of an
	 * accepted click on the other is ignored too.
	 */
	private long lastClickTime = 0;
	/**
	 * Value sent as "channelnumber": one video id for a single download, or ids joined by "|" for
	 * a batch.
	 */
	private String batchIds;
	private String firstUrl;
	/**
	 * Chooses the branch after URLs arrive: true posts message 11 (single download), false posts
	 * message 12 (batch).
	 */
	private boolean singleDownloadPending = false;
	/**
	 * Working copy of the selected chapter's videos; downloadAll removes entries from it, and
	 * onResume rebuilds it from allPlays.
	 */
	private ArrayList<TvPlay> playsToDownload = new ArrayList<TvPlay>();
	private TvPlay selectedPlay;
	private ArrayList<TvPlay> allPlays = new ArrayList<TvPlay>();//当前页面所有视频列表
	private int videoSource = 0;

	/**
	 * Created on the main thread with the activity, so its messages run there; 10 builds the
	 * chapter list, 11 starts a single download, 12 refreshes wifi state and then submits a batch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				initChapterList();
				break;
			case 11:
					startSingleDownload();
				break;
			case 12:
				updateNetworkState();
				submitBatch();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Clears and refills sections in place because SectionAdapter holds the same list instance;
	 * assigning a new list would leave the adapter showing stale data. A position with no matching
	 * chapter leaves the list empty. Example: a chapter whose two sections hold 3 and 4 videos
	 * gives 7 entries in both allPlays and playsToDownload, and both groups are expanded.
	 */
	private void selectChapter(int position) {
		playsToDownload.clear();
		allPlays.clear();
		sections.clear();

		for (int i = 0; i < chapters.size(); i++) {
			if (position == i) {
				sections.addAll(chapters.get(i).getTvSections());
				break;
			}
		}
		// Notified before expanding so the list already knows the new group count when expandGroup
		// runs.
		sectionAdapter.notifyDataSetChanged();
		for (int i = 0; i < sections.size(); i++) {
			for (int j = 0; j < sections.get(i).getTvPlays().size(); j++) {
				allPlays.add(sections.get(i).getTvPlays().get(j));
				playsToDownload.add(sections.get(i).getTvPlays().get(j));
			}
			sectionListView.expandGroup(i);
		}
	}

	/***
	 * 下载单个课程
	 */
	private void startSingleDownload(){
		// Cleared first so a later batch request is not routed back here.
		singleDownloadPending = false;
		if (CourseCacheHelper.isInCacheList(appContext, selectedId)) {
			CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
		}else {
			updateNetworkState();
			// Uses firstUrl, the first URL in the last video-code response, together with the
			// title and id stored when the video was clicked.
			CourseCacheHelper.downloadCourseUrl(this, isWifi,firstUrl, selectedTitle, selectedId,
							learnType,"国家教材精讲",true);
		}
	}

	/***
	 * 批量下载
	 */
	private void submitBatch() {
		// Builds a title "chapter|section|video" for every section entry whose id matches a queued
		// video, and one urlid per queued video, so both lists line up only when each id appears
		// once in sections.
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> urlids = new ArrayList<String>();
		for (int i = 0; i < playsToDownload.size(); i++) {
			String s = playsToDownload.get(i).getId();
			for (int j = 0; j < sections.size(); j++) {
				for (int k = 0; k < sections.get(j).getTvPlays().size(); k++) {
					if (TextUtils.equals(s, sections.get(j).getTvPlays().get(k).getId())) {
						titles.add(chapterTitle.getText().toString() + "|" + sections.get(j).getName()
								+ "|" + playsToDownload.get(i).getName());
					}
				}
			}
			urlids.add(playsToDownload.get(i).getId());
		}

		// Wifi state was refreshed by the message-12 handler just before this call.
		CourseDownloader.downloadCurrentCourse(this, isWifi, urls,
				titles, urlids, learnType, "国家教材精讲",true);
	}

	private void updateNetworkState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// non-wifi.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
			isWifi = true;
		} else {// mobile
			isWifi = false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline_caching_tvfragment);
		// Registers this activity with the app-wide registry.
		App.registerActivity(this);
		
		loadIntent(getIntent());
		
	}
	
	/**
	 * The download lists must be read before initViews, which reads downloadingList.size() for the
	 * bottom bar.
	 */
	private void loadIntent(Intent intent){
		learnType = intent.getStringExtra("mLearnType");

		downloadManager = DownloadManager2.getInstance();
		downloadedList = downloadManager.getFinishedInfos();// 已经下载的集合
		downloadingList = downloadManager.getUnfinishedInfos();// 正在下载的集合
		// Asynchronous: the chapter list is built later, when onJsonResult receives request code
		// 1.
		loadKnowledgePoints();// 请求知识点列表
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.all_offline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long clickTime = System.currentTimeMillis();
				if (clickTime - lastClickTime > 2000) {
					lastClickTime = clickTime;
					downloadAll();
				}
			}
		});
		bottomBar = (BottomBar) findViewById(R.id.check_offline);
		bottomBar.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				startActivity(new Intent(appContext, CacheDirectoryActivity.class).putExtra("type", 0));
			}
		});
		// Shows the number of unfinished downloads on the bottom bar, or resets the bar when there
		// are none.
		downloadingCount = downloadingList.size();
		if (downloadingCount > 0) {
			try {
				bottomBar.add2(downloadingCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bottomBar.reset();
		}
	}
	

	/***
	 * 初始化首页面列表
	 */
	private void initChapterList() {
		sections = new ArrayList<TvSection>();
		sectionListView = (ExpandableListView) findViewById(R.id.act_offline_caching_expandablelistview);
		sectionListView.setGroupIndicator(null);
		sectionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, int childPosition, final long id) {
				long clickTime = System.currentTimeMillis();
				if (clickTime - lastClickTime > 2000) {
					lastClickTime = clickTime;
					// The 100-video limit counts finished downloads plus entries in
					// VodDownloadManager and DownloadCache; returning false here leaves the click
					// unhandled.
					if (downloadedList.size()+ VodDownloadManager.getInstance().getInfos().size()
							+ DownloadCache.getInstance(appContext).getDownloadInfos().size() >= 100) {
						CustomToast.makeToast(appContext,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
								1).show();
						return false;
					}
					selectedPlay = sections.get(groupPosition).getTvPlays().get(childPosition);
					if (CourseCacheHelper.isInCacheList(appContext, selectedPlay.getId())) {
						CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
						return false;
					}

					selectedTitle = chapterTitle.getText().toString() + "|"
							+ sections.get(groupPosition).getName() + "|"
							+ selectedPlay.getName();
					selectedId = selectedPlay.getId();
					// A single id in batchIds makes requestVideoCodes ask for just this video.
					batchIds = selectedPlay.getId();
					singleDownloadPending = true;
					requestVideoCodes(); //总流程
				}
				return true;
			}
		});
		/*
		 * 初始化第一个章分段
		 */
		sectionAdapter = new SectionAdapter(appContext, sections);
		sectionListView.setAdapter(sectionAdapter);

		/*
		 * 初始化第一个章节，现在默认第一个章展开，之后就需要根据点击情况动态加载
		 */
		selectChapter(0);

		chapterTitle = (TextView) findViewById(R.id.act_live_home_past_lesson_pop_text);
		chapterTitle.setText(chapters.get(0).getName());
		chapterTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});

		// The first refresh runs after 1 s; refreshRunnable then reschedules itself every 3 s.
		handler.postDelayed(refreshRunnable, 1000);
	}
	
	
	/**
	 * Re-reads both download lists so row states and the bottom-bar count follow download
	 * progress; notifyDataSetChanged makes getChildView run updateItemState against the new
	 * downloadedList.
	 */
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			// 实现定时刷新
			downloadedList = downloadManager.getFinishedInfos();// 已经下载的集合
			downloadingList = downloadManager.getUnfinishedInfos();// 正在下载的集合
			downloadingCount = downloadingList.size();
			if (downloadingCount > 0) {
				// Reset before add2 so the bar shows only the current count.
				bottomBar.reset();
				try {
					bottomBar.add2(downloadingCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				bottomBar.reset();
			}
			sectionAdapter.notifyDataSetChanged();
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * Drop-down list of chapters; picking one calls selectChapter with that position and updates
	 * the title, which works because the popup is built from the same chapters list.
	 */
	private class ChapterPopupWindow extends PopupWindow {

		public ChapterPopupWindow(Context appContext, ArrayList<TvChapter> chapterList) {
			LayoutInflater inflater = LayoutInflater.from(appContext);
			View view = inflater.inflate(R.layout.live_home_act_past_lesson_pop,
					null);

			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			ListView classList = (ListView) view
					.findViewById(R.id.live_home_act_past_lesson_pop_listview);

			ChapterAdapter adapter = new ChapterAdapter(appContext, 0, chapterList);

			classList.setAdapter(adapter);
			this.setBackgroundDrawable(appContext.getResources().getDrawable(R.color.pop_drop_bg));
			this.setFocusable(true);
			classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TvChapter cp = chapters.get(position);
					selectChapter(position);
					if (chapterTitle != null) {
						chapterTitle.setText(cp.getName());
					}
					ChapterPopupWindow.this.dismiss();
				}
			});
		}

		@Override
		public void showAsDropDown(View view) {
			// On API 24 and above the height is set to the space below the anchor. Example: 1920
			// px screen height with the anchor's visible bottom at 300 gives a 1620 px popup.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Rect visibleBounds = new Rect();
				view.getGlobalVisibleRect(visibleBounds);
				//获得view左下角y坐标
				int height = view.getResources().getDisplayMetrics().heightPixels - visibleBounds.bottom;
				setHeight(height);
			}
			super.showAsDropDown(view);
		}

	}

	private void showPop() {
		// A new popup is created on each click, so its list always reflects the current chapters
		// and title.
		ChapterPopupWindow popupWindow = new ChapterPopupWindow(this,chapters);
		popupWindow.showAsDropDown(chapterTitle);
		setArrowIcon(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setArrowIcon(false);
			}
		});
	}
	
	 /**
	  * Swaps the title's right-hand arrow: up while the popup is open, down after it is dismissed.
	  */
	 public void setArrowIcon(boolean up)
     {
         if (up)
         {
             Drawable topDrawable = getResources().getDrawable(R.drawable.icon_list_pullup_blue);
             // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
             // set first or the icon will not show.
             topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
             chapterTitle.setCompoundDrawables(null, null, topDrawable, null);
         }
         else
         {
             Drawable bottomDrawable = getResources().getDrawable(R.drawable.icon_list_pulldown_blue);
             bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
             chapterTitle.setCompoundDrawables(null, null, bottomDrawable, null);
         }
     }

	/***
	 * 批量下载当前章节中尚未缓存的视频
	 */
	private void downloadAll() {
		// Drops queued videos already in downloadedList. Each removal shifts later entries left,
		// so the index is reset and the scan starts again from the first entry.
		for (int i = 0; i < playsToDownload.size(); i++) {
			TvPlay play = playsToDownload.get(i);
			for (int j = 0; j < downloadedList.size(); j++) {
				String urlid = downloadedList.get(j).getUrlid();
				if (TextUtils.equals(play.getId(), urlid)) {
					playsToDownload.remove(i);
					// 从头重新检查
					i = -1;
					break;
				}
			}
		}
		// 总数不超过100个
		while (playsToDownload.size() > 100 - downloadedList.size()) {
			playsToDownload.remove(playsToDownload.size() - 1);
		}
		// With nothing left to queue, the limit message is shown when the three download stores
		// together hold 100 or more; otherwise the "all cached" message is shown.
		if (playsToDownload.size() < 1 && downloadedList.size() + VodDownloadManager.getInstance().getInfos().size()
				+ DownloadCache.getInstance(appContext).getDownloadInfos().size() >= 100) {
			CustomToast.makeToast(appContext,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
					1).show();
			return;
		}
		if (playsToDownload.size() < 1) {
			CustomToast.makeToast(appContext, "您已缓存过当前页面所有视频", Toast.LENGTH_LONG).show();
			return;
		}
		StringBuffer buffer = new StringBuffer();
		// Joins the remaining ids with "|"; ids a, b, c become "a|b|c".
		for (int i = 0; i < playsToDownload.size(); i++) {
			if (i != 0 && playsToDownload.size() > 0 && !playsToDownload.toString().endsWith("|")) {
				buffer.append("|");
			}
			buffer.append(playsToDownload.get(i).getId());
		}
		batchIds = buffer.toString();
		// False routes the video-code response to submitBatch through message 12.
		singleDownloadPending = false;
		requestVideoCodes();
	}
	
	public class ChapterAdapter extends ArrayAdapter<TvChapter> {
		public ChapterAdapter(Context context, int textViewResourceId,
				List<TvChapter> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TvChapter chapter = getItem(position);
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.live_home_act_past_lesson_pop_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.live_home_act_past_lesson_pop_listview_item);
			if (TextUtils.equals(chapterTitle.getText().toString(), chapter.getName())) {
				textView.setTextColor(getResources().getColor(R.color.g3880e6));
			} else {
				textView.setTextColor(getResources().getColor(R.color.gb3b3b3));
			}
			textView.setText(chapter.getName());

			return view;
		}

	}

	/**
	 * Groups are sections and children are videos, both read from the list shared with the
	 * activity, so changes made by selectChapter appear after notifyDataSetChanged.
	 */
	public class SectionAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<TvSection> sections;

		public SectionAdapter(Context context, ArrayList<TvSection> sections) {

			this.context = context;
			this.sections = sections;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getPlay(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which is consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public int getGroupCount() {
			int count = 0;
			if (sections.size() == 0) {
				count = 0;
			} else {
				count = sections.size();
			}
			return count;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (sections.size() == 0) {
				count = 0;
			} else {
				count = sections.get(groupPosition).getTvPlays().size();
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return sections.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public TvPlay getPlay(int groupPosition, int childPosition) {
			return sections.get(groupPosition).getTvPlays()
					.get(childPosition);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// 缓存模块中父Item显示相关
			convertView = LayoutInflater.from(OfflineCachingTvFragment.this).inflate(
					R.layout.item_video_history_parent, null);
			TextView tv1 = (TextView) convertView
					.findViewById(R.id.act_video_history_text);
			tv1.setText(sections.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/***
		 * 给子项设置新状态
		 * 
		 * @param data
		 * @param viewHolder
		 */
		public void updateItemState(TvPlay data,
									ViewHolder viewHolder) {
			int activeColor = context.getResources().getColor(
					R.color.g3880e6);
			int normalColor = context.getResources().getColor(
					R.color.g333333);
			int grayColor = context.getResources().getColor(R.color.gb3b3b3);
			for (int i = 0; i < downloadedList.size(); i++) {// 循环已經下載狀态列表
				if (TextUtils.equals(downloadedList.get(i).getUrlid(),
						data.getId())) {
					DownloadState state = downloadedList.get(i).getState();
					switch (state) {// /已下載的狀態

					// 1 等待中下载
					case WAITING:
						viewHolder.image.setBackgroundResource(R.drawable.brush_roadl);
						viewHolder.status.setTextColor(activeColor);
						viewHolder.title.setTextColor(activeColor);
						viewHolder.status.setText("离线中");
						break;
					// 2 开始下载
					case STARTED:
						viewHolder.image.setBackgroundResource(R.drawable.brush_roadl);
						viewHolder.status.setTextColor(activeColor);
						viewHolder.title.setTextColor(activeColor);
						viewHolder.status.setText("离线中");
						break;
					// 3 下载失败
					case ERROR:
						viewHolder.image.setBackgroundResource(R.drawable.brush_roadl);
						viewHolder.status.setTextColor(activeColor);
						viewHolder.title.setTextColor(activeColor);
						viewHolder.status.setText("离线中");
						break;
					// 4 停止下载
					case STOPPED:
						viewHolder.image.setBackgroundResource(R.drawable.brush_roadl);
						viewHolder.status.setTextColor(activeColor);
						viewHolder.title.setTextColor(activeColor);
						viewHolder.status.setText("离线中");
						break;
					// 5 下载完成
					case FINISHED:
						viewHolder.image.setBackgroundResource(R.drawable.brush_roadl);
						viewHolder.status.setTextColor(activeColor);
						viewHolder.title.setTextColor(activeColor);
						viewHolder.status.setText("已离线");
						break;
					// 6 未下载
					default:
						viewHolder.image.setBackgroundResource(R.drawable.radios);
						viewHolder.title.setTextColor(normalColor);
						viewHolder.status.setTextColor(grayColor);
						viewHolder.status.setText("未离线");
						break;
					}
				}
			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Row views are reused through ViewHolder, so every field written for one video must
			// be written again for the next.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_offline_viewvideo, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.offline_image);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tvTitle_live_home_item);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.past_course_try);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			TvPlay data = sections.get(groupPosition)
					.getTvPlays().get(childPosition);

			// Defaults are reset before updateItemState because a reused row would otherwise keep
			// the previous video's status.
			viewHolder.image.setBackgroundResource(R.drawable.radios);
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.g333333));
			viewHolder.status.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
			viewHolder.status.setText("未离线");
			updateItemState(data, viewHolder);
			viewHolder.title.setText(data.getName());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public class ViewHolder {
			public ImageView image;
			public TextView title, status;
		}
	}
	
	/***
	 * 进入界面请求
	 */
	private void loadKnowledgePoints(){
		// Needs a selected course; without one no request is sent and the list is never built.
		if (App.getInstance().course == null) {
			return;
		}
		dismissLoading();

		ApiRequest t = new ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getlist");

		t = createRequest("/knowpoint/getlist");
		t.addParam("havevideo","1",ParamPosition.BODY,false);
		// Request code 1 routes the response to onJsonResult.
		requestApiWithCode(t,"javaapi",1);
	}

	/**
	 * Adds session, user, course id and version "1.0" to a request built by ApiRequestFactory; the
	 * caller must already have checked that App.getInstance().course is not null.
	 */
	public ApiRequest createRequest(String path) {
		ApiRequest t = new ApiRequest(HttpMethod.POST_FORM, path);
		t = ApiRequestFactory.create(path);
		t.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,false);
		t.addParam("uid",App.getAccount(appContext).getUid(),ParamPosition.BODY,false);
		t.addParam("courseid",String.valueOf(App.getInstance().course.getCourseId()),ParamPosition.BODY,false);
		t.addParam("version","1.0",ParamPosition.BODY,false);
		return t;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(playsToDownload.size()>0){
			playsToDownload.clear();
		}
		for (int i = 0; i < allPlays.size(); i++) {
			playsToDownload.add(allPlays.get(i));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending messages and the recurring refreshRunnable so they stop running after
		// the activity is destroyed.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 下载，获取视频列表
	 */
	private void requestVideoCodes() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getvideocode_batch");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,false);
		request.addParam("uid",App.getAccount(appContext).getUid(),ParamPosition.BODY,false);
		request.addParam("type",learnType,ParamPosition.BODY,false);
		request.addParam("channelnumber",batchIds,ParamPosition.BODY,false);
		request.addParam("videosource","aly",ParamPosition.BODY,false);
		request.addParam("courseid",String.valueOf(App.getInstance().course.getCourseId()),ParamPosition.BODY,false);
		// Maps MainAct.downloadDefinition 0, 1 and 2 to "ld", "sd" and "hd"; any other value
		// leaves the parameter null.
		String definition = null;
		switch (MainAct.downloadDefinition) {
			case 0:
				definition = "ld";
				break;
			case 1:
				definition = "sd";
				break;
			case 2:
				definition = "hd";
				break;
		}
		request.addParam("definition",definition,ParamPosition.BODY,false);

		ApiCallback c = new ApiCallback() {
			@Override
			public void onFailure(ApiRequest apiRequest, Exception e) {
				dismissLoading();
				e.printStackTrace();
			}

			@Override
			public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
				dismissLoading();
				try {
					String result = CloudApiClient.readResponse(apiResponse,apiRequest);
					JSONObject json = new JSONObject(result);
					int errcode = json.optInt("errcode");
					if (errcode != 0) {
						// UI work from the callback is posted to handler so that it runs on the
						// main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showMessage("暂无可下载的视频\n或当前所选视频不可下载");
							}
						});

						return;
					}
					// Value 1 is parsed from "list" and leads to a download; value 3 is parsed
					// from "bjy_list"; any other value ends here without feedback.
					videoSource = json.optInt("videosource");
					if (videoSource == 1){
						parseListResponse(json);
					}else if(videoSource == 3){
						parseBjyList(json);    //解析百家云视频
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		CloudApiClient.getInstance().sendRequest(request,c);

	}
	/**
	 * Fills urls from "bjy_list" but posts no message, so the download step is not reached from
	 * here. A missing key returns silently, and an empty or null array shows the "no downloadable
	 * video" message.
	 */
	private void parseBjyList(JSONObject data){
		if (!data.has("bjy_list")) {
			return;
		} else {

			JSONArray jsonArray = data.optJSONArray("bjy_list");
			if (jsonArray == null || jsonArray.length() <= 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showMessage("暂无可下载的视频\n或当前所选视频不可下载");
					}
				});
				return;
			}
			parseUrls(jsonArray);
			// 此视频源在这里不发起下载
			boolean pending = singleDownloadPending;

		}


	}

	/**
	 * A missing "list" returns silently; an empty array shows the message. Otherwise urls are
	 * filled before message 11 or 12 is sent, so the download runs on the main thread with the new
	 * URLs.
	 */
	private void parseListResponse(JSONObject data) {
		if (!data.has("list")) {
			return;
		} else {

			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray == null || jsonArray.length() <= 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showMessage("暂无可下载的视频\n或当前所选视频不可下载");
					}
				});
				return;
			}
			this.parseUrls(jsonArray);
			if (singleDownloadPending){
				handler.sendEmptyMessage(11);
			}else {
				handler.sendEmptyMessage(12);
			}
		}
	}
	private void parseUrls(JSONArray jsonArray) {
		// A new list is created on every call, so urls holds only this response's entries.
		urls = new ArrayList<String>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			String url = obj.optString("url");
			try {
				// Each entry's "url" is URL-decoded as UTF-8; a missing url comes out as an empty
				// string.
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urls.add(url);
			// firstUrl keeps the first element's url as received, without decoding.
			firstUrl = jsonArray.optJSONObject(0).optString("url");
		}
	}

	@Override
	protected void onJsonResult(JSONObject o,int reqCode){
		super.onJsonResult(o,reqCode);
		if(reqCode==1 ) {
			if(o.has("fst")){
				JSONArray chapterArr = o.optJSONArray("fst");
				for (int i = 0; i < chapterArr.length(); i++) {
					JSONObject chapter = chapterArr.optJSONObject(i);
					TvChapter c = new TvChapter();
					c.setId(chapter.optString("id"));
					c.setName(chapter.optString("name"));
					if (chapter.has("snd")) {
						JSONArray sectionArr = chapter.optJSONArray("snd");
						tempSections = new ArrayList<TvSection>();
						for (int j = 0; j < sectionArr.length(); j++) {
							JSONObject section = sectionArr.optJSONObject(j);

							TvSection s = new TvSection();
							s.setId(section.optString("id"));
							s.setName(section.optString("name"));
							if (section.has("trd")) {
								JSONArray playArr = section.optJSONArray("trd");
								tempPlays = new ArrayList<TvPlay>();
								for (int k = 0; k < playArr.length(); k++) {
									JSONObject play = playArr.optJSONObject(k);
									TvPlay p = new TvPlay();
									p.setId(play.optString("id"));
									p.setName(play.optString("name"));
									p.setState(play.optInt("state"));
									tempPlays.add(p);
								}
							}
							s.setTvPlays(tempPlays);
							tempSections.add(s);
						}
					}
					c.setTvSections(tempSections);
					chapters.add(c);
				}
			}
			// Sent whenever request code 1 is answered, including when there is no "fst" array.
			handler.sendEmptyMessage(10);
		}

	}

}
