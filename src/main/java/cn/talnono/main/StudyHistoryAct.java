/*
 * Shows a user's study history in two paged tabs, each a StudyHistoryFragment, and can switch to a
 * video mode that lists watched videos read from SharedPreferences. The tab labels, the underline
 * views and the ViewPager are kept in step by the label click listeners and by PageChangeListener.
 * Video mode is built lazily by initVideoList, which creates the shared lists and posts message
 * 98. The handler then reloads the stored entries, parses each JSON value into a VideoHistory,
 * splits them into today and earlier groups and refreshes VideoHistoryAdapter. onResume posts the
 * reload again, and onPause and onDestroy drop pending messages.
 */
package cn.talnono.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.VideoHistory;
import cn.talnono.question.QuestionVideoAct;
import app.ui.CustomToast;
import cn.talnono.view.MyExpandableListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：学习进度
 */
public class StudyHistoryAct extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Label index i matches page i and tabLines index i, and the click handler and
	 * PageChangeListener rely on this parallel order.
	 */
	private ArrayList<TextView> tabLabels;
	private ArrayList<Fragment> fragments;

	private ArrayList<View> tabLines;

	/**
	 * Taken from the "course" extra, or from App.getInstance().course when the extra is absent.
	 */
	public Course course;
	private boolean fromPersonalCenter;

	/** 标题右边选项 */
	private TextView selectView;
	/** 是否视频学习 */
	private boolean isVideoMode;
	private MyExpandableListView videoListView;
	/** 用户视频播放进度 */
	private SharedPreferences prefs;
	/**
	 * Indexes 0 and 1 serve both as the expandable list's group positions and as the keys into
	 * groupedHistory.
	 */
	private String[] groupTitles = {"今天","更早"};
	private ArrayList<VideoHistory> todayList;
	private ArrayList<VideoHistory> earlierList;
	/**
	 * After a refresh this holds exactly the two groupTitles keys and before one it is empty, so
	 * the adapter sees either 0 or 2 groups.
	 */
	private HashMap<String, ArrayList<VideoHistory>> groupedHistory;
	private VideoHistoryAdapter adapter;
	/**
	 * Raw SharedPreferences contents, where each value is a VideoHistory JSON string; it stays
	 * null until initVideoList runs.
	 */
	private HashMap<String, String> historyMap;

	/**
	 * The handler is created on the activity's main thread, so both messages run there. Message 98
	 * reloads and then falls into 99's refresh with no break, so a 98 refreshes at once and again
	 * 1500 ms later.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 98:
					loadHistory();
					// 继续执行刷新
				case 99:
					refreshHistoryList();
					break;
			}
		}
	};

	/** 加载历史记录*/
	private void loadHistory() {
		// Every guard returns quietly until initVideoList has created prefs, the lists and the
		// map, so messages posted outside video mode do nothing.
		if(prefs == null) {
			return;
		}
		if(todayList == null) {
			return;
		}
		if(earlierList == null) {
			return;
		}
		if(groupedHistory == null) {
			return;
		}
		if(historyMap == null) {
			return;
		}
		try {
			todayList.clear();
			earlierList.clear();
			groupedHistory.clear();
			historyMap.clear();
			// Re-reads every stored entry, and the delayed 99 refreshes the list again once 1500
			// ms have passed.
			historyMap = (HashMap<String, String>) prefs.getAll();
			handler.sendEmptyMessageDelayed(99, 1500);
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.makeToast(StudyHistoryAct.this, "数据获取异常", Toast.LENGTH_SHORT).show();
		}
	}

	/** 按日期分组并刷新列表*/
	private void refreshHistoryList() {
		if(prefs == null) {
			return;
		}
		if(todayList == null) {
			return;
		}
		if(earlierList == null) {
			return;
		}
		if(groupedHistory == null) {
			return;
		}
		if(historyMap == null) {
			return;
		}
		try {
			// The same list objects are refilled on each run, so without these clears every entry
			// would appear twice.
			todayList.clear();
			earlierList.clear();
			groupedHistory.clear();
			if(historyMap != null && historyMap.size() != 0) {
				for(Map.Entry<String, String> entry : historyMap.entrySet()) {
					// An entry that parses to null is skipped, while a value that is not valid
					// JSON makes Gson throw and ends this pass in the catch below.
					VideoHistory item = new Gson().fromJson(entry.getValue(), VideoHistory.class);
					if(item != null) {
						if(item.isToday()) {
							todayList.add(item);
						} else {
							earlierList.add(item);
						}
					}
				}
			}
			// 排序后倒序排列
			Collections.sort(todayList);
			// Sorting by VideoHistory's natural order and then reversing shows items in the
			// opposite order, so a natural order of A, B, C is shown as C, B, A.
			Collections.reverse(todayList);
			Collections.sort(earlierList);
			Collections.reverse(earlierList);
			// Putting the same list objects back keeps getChildrenCount and getChildView reading
			// the refreshed data.
			groupedHistory.put(this.groupTitles[0], todayList);
			groupedHistory.put(this.groupTitles[1], earlierList);
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// 始终展开Group
			for(int i = 0; i < groupedHistory.size(); i++) {
				// groupedHistory always holds two entries at this point, so groups 0 and 1 are
				// expanded after each refresh.
				videoListView.expandGroup(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// initViews reads this flag when it decides whether the selector is visible.
		fromPersonalCenter = intent.getBooleanExtra("fromPersonalCenterFragment", false);

		if (getIntent() != null)
			course = (Course) getIntent().getSerializableExtra("course");

		if (course == null) {
			course =  App.getInstance().course;
		}

		initViews();
	}

	/** 初始化界面*/
	private void initViews() {
		setContentView(R.layout.activity_study_history);

		// 返回
		findViewById(R.id.act_study_history_title_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		/** 视频模式 or 刷题模式 */
		selectView = (TextView)findViewById(R.id.act_study_history_title_select);
		selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setVideoMode gets the new mode first and the field is then flipped to match, so
				// a first click, with the field false, enters video mode.
				setVideoMode(!isVideoMode);
				isVideoMode = !isVideoMode;
			}
		});

		// Both branches hide the selector, so the showVideoHistory extra below is the path into
		// video mode.
		if (!fromPersonalCenter) {
			selectView.setVisibility(View.GONE);
		} else {
			selectView.setVisibility(View.GONE);
		}

		tabLabels = new ArrayList<TextView>();
		tabLines = new ArrayList<View>();
		tabLabels.add((TextView) findViewById(R.id.lbl_end));
		tabLabels.add((TextView) findViewById(R.id.lbl_continue));
		tabLines.add(findViewById(R.id.line_lbl_end));
		tabLines.add(findViewById(R.id.line_lbl_continue));

		for (int i = 0; i < tabLabels.size(); i++) {
			// Each listener finds its own index by comparing v with every label.
			tabLabels.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tabLabels.size(); i++) {
						if (v == tabLabels.get(i)) {
							viewPager.setCurrentItem(i);
							tabLines.get(i).setBackgroundColor(getResources().getColor(R.color.g3880e6));
							tabLines.get(tabLines.size() - i - 1).setBackgroundColor(
									getResources().getColor(R.color.ge6e6e6));

						}
					}

				}
			});
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		fragments = new ArrayList<Fragment>();

		// Page 0 gets newInstance(1) and page 1 gets newInstance(2), following the order of
		// tabLabels.
		fragments.add(StudyHistoryFragment.newInstance(1));

		fragments.add(StudyHistoryFragment.newInstance(2));

		TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(tabAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new PageChangeListener());

		if(getIntent().getBooleanExtra("showVideoHistory", false)) {
			// performClick runs the selector's listener, which enters video mode because
			// isVideoMode starts false.
			selectView.performClick();
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {

			for (int i = 0; i < tabLabels.size(); i++) {

				// The label of the page on screen is disabled and every other label is enabled.
				tabLabels.get(i).setEnabled(pos != i);
			}

			// Only positions 0 and 1 are handled, one for each of the two fragments.
			if (pos == 0) {
				tabLines.get(0).setBackgroundColor(getResources().getColor(R.color.g3880e6));
				tabLines.get(1).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));

			}

			if (pos == 1) {
				tabLines.get(1).setBackgroundColor(getResources().getColor(R.color.g3880e6));
				tabLines.get(0).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));

			}

		}

	}

	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			// This field shadows the activity's own fragments list, and getCount returns 0 if null
			// is passed.
			this.fragments = fragments;
		}

		private ArrayList<Fragment> fragments;

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}
	}

	/** 设置视频模式 */
	private void setVideoMode(boolean isVideoMode) {
		// The bottom areas swap, so the study layout shows outside video mode and the video layout
		// shows inside it.
		findViewById(R.id.act_study_history_bottom_layout).setVisibility(isVideoMode ? View.GONE : View.VISIBLE);// 底部切换
		findViewById(R.id.act_video_history_bottom_layout).setVisibility(isVideoMode ? View.VISIBLE : View.GONE);// 底部切换
		if(selectView != null) {
			selectView.setText(isVideoMode ? "视频" : "刷题");
		}
		// Leaving video mode only hides the list, and its data and adapter are kept for the next
		// entry.
		if(isVideoMode) {
			initVideoList();
		}
	}

	/** 视频播放记录 */
	private void initVideoList() {
		// The list view and its click listener are set up once and reused on later entries.
		if(videoListView == null) {
			videoListView = (MyExpandableListView) findViewById(R.id.act_video_history_listview);
			videoListView.setGroupIndicator(null);
			videoListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// The clicked row is found by group title and child index, the same path the
					// adapter uses to draw it.
					startActivity(new Intent(StudyHistoryAct.this, QuestionVideoAct.class)
							.putExtra("vid", groupedHistory.get(groupTitles[groupPosition]).get(childPosition).getSdUrl())
							.putExtra("title", groupedHistory.get(groupTitles[groupPosition]).get(childPosition).getTitle()));
					return true;
				}
			});
		}
		// 初始化数据
		if(prefs == null) {
			prefs = VideoHistory.getSharedPreferences(this, false);
		}
		// The lists, the map and the adapter are created only on the first entry, and later
		// entries rely on the reload message from onResume.
		if(earlierList == null || todayList == null || groupedHistory == null) {
			try {
				todayList = new ArrayList<VideoHistory>();
				earlierList = new ArrayList<VideoHistory>();
				groupedHistory = new HashMap<String, ArrayList<VideoHistory>>();
				this.historyMap = (HashMap<String, String>) prefs.getAll();
				if(adapter == null) {
					adapter = new VideoHistoryAdapter();
					videoListView.setAdapter(adapter);
				}
				// Posts the first reload 200 ms later, and through the handler's fall-through it
				// also refreshes at once and again 1500 ms after.
				handler.sendEmptyMessageDelayed(98, 200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads history 500 ms after each resume, and the message is ignored until video mode
		// has been set up.
		handler.sendEmptyMessageDelayed(98, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending reloads and refreshes stop while the activity is paused, and onResume posts a
		// new one.
		handler.removeMessages(98);
		handler.removeMessages(99);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null) {
			// Passing null removes every pending message, so none runs after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private class VideoHistoryAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// The count is 0 before the first refresh and 2 after it, because groupedHistory then
			// holds both titles.
			return groupedHistory.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The group position is mapped to its title to find the list, so it must stay below
			// groupTitles.length.
			return groupedHistory.get(groupTitles[groupPosition]).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupedHistory.get(groupTitles[groupPosition]);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupedHistory.get(groupTitles[groupPosition]).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so ids do not follow items across
			// refreshes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(StudyHistoryAct.this).inflate(R.layout.item_video_history_parent, null);
			TextView textView = (TextView)view.findViewById(R.id.act_video_history_text);
			textView.setText(groupTitles[groupPosition]);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(StudyHistoryAct.this).inflate(R.layout.item_video_history, null);
			TextView timeText = (TextView)view.findViewById(R.id.item_video_history_time);
			TextView titleText = (TextView)view.findViewById(R.id.item_video_history_title);
			// Shows the entry's formatted progress next to its title.
			timeText.setText(groupedHistory.get(groupTitles[groupPosition]).get(childPosition).getFormatProgress());
			titleText.setText(groupedHistory.get(groupTitles[groupPosition]).get(childPosition).getTitle());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets the child click listener set in initVideoList fire.
			return true;
		}

	}
}
