/*
 * Shows a month calendar above a list of live classes and loads the list for a chosen date from
 * the /live/getlivelist endpoint. A request is sent on a calendar page change, a day tap, the
 * "today" button and at start. requestLiveList records the requested month and sends request index
 * 0. onJsonSuccess merges that month's live dates into markedDates once per month, replaces
 * syllabusList, and posts messages to stateHandler to redraw the calendar indicators and the day
 * list. While day mode is active, a task repeating every second refreshes the status labels of the
 * visible rows. Month mode shows an expandable list drawn from syllabusByDate in groupTitles
 * order.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Syllabus;
import com.prisavan.calendar.CalendarView;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import listener.CalendarItemClickListener;
import listener.CalendarPagerChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.CourseEntryHandler;
import app.util.ClickThrottle;
import app.util.LiveRoomLoader;
import app.util.UiHelper;

import app.ui.CustomToast;

import com.prisavan.calendar.CalendarDay;

/**
 * 直播课表页:日历与按日/按月的直播课列表。
 */
public class SyllabusCopyActivity extends BaseApiActivity {
	/**
	 * Set once in initViews from the current date, then rewritten by the page-change listener with
	 * a zero-padded month so the format stays the same.
	 */
	public TextView dateTextView;// yyyy年MM月
	public ImageView leftArrow, rightArrow, todayButton;// 上一页、下一页、回到今天

	/**
	 * Taken from the first seven characters of the date passed to requestLiveList, so a yyyy-MM-dd
	 * string gives yyyy-MM; onJsonSuccess files the returned dateList under this value.
	 */
	public String currentMonth; // 最近一次请求的月份 (yyyy-MM)
	public CalendarView calendarView;
	public MyListView listView;
	public ExpandableListView expandableListView;
	public DayListAdapter dayAdapter;
	public MonthExpandAdapter monthAdapter;
	public Syllabus selectedSyllabus;
	/**
	 * Only ever appended to; the same list object is handed to calendarView.setShowIndicator, both
	 * at init and on each redraw.
	 */
	public ArrayList<Calendar> markedDates = new ArrayList<>();// 日历上有直播的日期
	/**
	 * Months whose dateList has already been merged into markedDates; checking it keeps a
	 * revisited month from adding its indicator dates a second time.
	 */
	public ArrayList<String> loadedMonths = new ArrayList<>();
	/**
	 * Backing list shared with dayAdapter, which is built on this very list, so clearing and
	 * refilling it here followed by notifyDataSetChanged is enough to show a new day.
	 */
	public ArrayList<Syllabus> syllabusList = new ArrayList<>();

	/**
	 * Read by stateRefreshTask, so labels are refreshed only in day mode, and by
	 * updateViewModeColors to choose which button to highlight.
	 */
	public int viewMode = 1; // 1:按日、2:按月
	/**
	 * The month adapter reaches these lists only through the keys in groupTitles, and takes its
	 * group count from this map's size, so both must hold the same dates.
	 */
	public Map<String, List<Syllabus>> syllabusByDate = new HashMap<>();
	public List<String> groupTitles = new ArrayList<>(); // 分组标题顺序

	/**
	 * Filled from intent extras in initViews; when uid is empty, requestLiveList uses the stored
	 * account's uid and session id instead.
	 */
	public String uid;
	public String sessionId;

	/**
	 * The date must be yyyy-MM-dd or at least seven characters long, since substring(0, 7) runs on
	 * it. currentMonth is set before the request goes out, so the response handler can attribute
	 * its dateList to that month.
	 */
	public final void requestLiveList(String date) {
		super.showLoading(false);
		HashMap<String, String> params = new HashMap<>(16);
		if (TextUtils.isEmpty(uid)) {
			params.put("uid", App.loadAccount(context).getUid());
			params.put("sessionid", App.loadAccount(context).getSessionid());
		} else {
			params.put("uid", uid);
			params.put("sessionid", sessionId);
		}
		params.put("isBuy", "1");
		params.put("livedate", date);
		params.put("from", "androidapp");
		currentMonth = date.substring(0, 7);
		requestApiWithIndex(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 0);
	}

	@Override
	public void onJsonSuccess(JSONObject response, int index) {
		// Index 0 is the only index passed by requestLiveList, so every live-list response is
		// handled here.
		if (index == 0) {
			JSONArray dateList = response.optJSONArray("dateList"); // 有直播的日期
			// A month is merged only the first time, and it is recorded as loaded even when its
			// dateList is empty.
			if (!loadedMonths.contains(currentMonth)) {
				loadedMonths.add(currentMonth);
				if (dateList != null && dateList.length() > 0) {
					for (int i = 0; i < dateList.length(); i++) {
						JSONObject o = dateList.optJSONObject(i);
						String date = o.optString("date");
						// Each date is split as year-month-day; the month is reduced by one
						// because Calendar months start at zero, so "03" becomes 2, March. The
						// time-of-day fields keep the current time from getInstance.
						String[] split = date.split("-");
						Calendar calendar = Calendar.getInstance();
						calendar.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
						markedDates.add(calendar);
					}
					// Dropping any pending redraw before scheduling a new one collapses several
					// quick responses into a single indicator refresh 200 ms after the last one.
					stateHandler.removeMessages(1); // 取消尚未执行的日历刷新
					stateHandler.sendEmptyMessageDelayed(1, 200);
				}
			}

			JSONArray liveList = response.optJSONArray("vip_list");
			// Cleared even when vip_list is missing or empty, so such a day ends with an empty
			// list and the list's empty view appears.
			syllabusList.clear();

			if (liveList != null && liveList.length() > 0) {
				for (int i = 0; i < liveList.length(); i++) {
					JSONObject item = liveList.optJSONObject(i);
					// Gson maps each JSON object's fields onto a Syllabus by field name.
					Syllabus live = new Gson().fromJson(item.toString(), Syllabus.class);
					syllabusList.add(live);
				}
			}
			// Message 2 makes the day adapter redraw from the refilled syllabusList.
			stateHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 将年、月、日数组格式化为 yyyy-MM-dd
	 */
	public final String formatDate(int[] date2) {
		Calendar date = Calendar.getInstance();
		date.set(date2[0], date2[1] - 1, date2[2]);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date.getTime());
	}

	/**
	 * 1:刷新日历标记; 2:刷新日列表
	 */
	@SuppressLint("HandlerLeak")
	public Handler stateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (null != calendarView) {
					calendarView.setShowIndicator(markedDates);
				}
				break;

			case 2:
				if (dayAdapter != null) {
					dayAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * 按日模式下每秒刷新可见条目的直播状态
	 */
	public Runnable stateRefreshTask = new Runnable() {
		public void run() {
			// 1. 检查当前是否是按日模式
			if (viewMode == 1) {
				// 2. 获取当前可视区域所有条目的位置
				int first = listView.getFirstVisiblePosition();
				// getChildAt takes an index counted from the first visible row, hence i - first; a
				// negative last position means no row is laid out, and the loop is skipped.
				int last = listView.getLastVisiblePosition();

				// 3. 遍历可视区域，只更新这部分的标签
				if (last >= 0) {
					for (int i = first; i <= last; i++) {
						// 4. 获取指定位置的子视图
						View v = listView.getChildAt(i - first);
						if (v != null) {
							// 5. 获取子视图中的ViewHolder
							DayListAdapter.ViewHolder holder = (DayListAdapter.ViewHolder) v.getTag();

							// 6. 调用updateItemState方法更新标签
							dayAdapter.updateItemState(i, holder);
						}
					}
				}
			}
			// 每秒执行一次
			messageHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 显示直播日/月列表
	 */
	@SuppressWarnings("deprecation")
	public final void initViews() {
		// Either extra may be absent; an empty uid makes requestLiveList fall back to the stored
		// account.
		uid = getIntent().getStringExtra("uid");
		sessionId = getIntent().getStringExtra("sessionid");
		dateTextView = (TextView) findViewById(R.id.act_syllabus_copy_date);
		leftArrow = (ImageView) findViewById(R.id.act_syllabus_copy_left);
		rightArrow = (ImageView) findViewById(R.id.act_syllabus_copy_right);
		todayButton = (ImageView) findViewById(R.id.act_syllabus_copy_selected);
		// 显示当前日期信息
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		dateTextView.setText(sdf.format(nowDate));
		calendarView = (CalendarView) findViewById(R.id.act_syllabus_calendarview);
		calendarView.init();
		calendarView.setShowIndicator(markedDates);
		// 日历翻页监听
		calendarView.setOnPagerChangeListener(new CalendarPagerChangeListener() {
			@Override
			public void onPageChanged(int[] date) {
				// The page array is {year, month, day}; requesting that date reloads the day list
				// and, the first time a month is shown, its indicator dates.
				requestLiveList(formatDate(date));
				// Months below 10 get a leading zero, so the header matches the yyyy年MM月 text set
				// at start, for example 3 is shown as 03月.
				if (date[1] < 10) {
					dateTextView.setText(date[0] + "年" + "0" + date[1] + "月");
				} else {
					dateTextView.setText(date[0] + "年" + date[1] + "月");
				}
			}
		});
		// 日期点击事件
		calendarView.setOnItemClickListener(new CalendarItemClickListener() {
			@Override
			public void onItemClick(View view, CalendarDay date) {
				requestLiveList(formatDate(date.getDateArray()));
			}
		});

		// 按钮点击事件
		leftArrow.setOnClickListener(v -> onPrevMonthClick(v));
		rightArrow.setOnClickListener(v -> onNextMonthClick(v));
		todayButton.setOnClickListener(v -> onTodayClick(v));

		// 初始化 ListView
		listView = (MyListView) findViewById(R.id.act_syllabus_listview);
		listView.setEmptyView(findViewById(R.id.act_syllabus_listview_empty));
		listView.setFocusable(false);
		dayAdapter = new DayListAdapter(context, 0, syllabusList);
		listView.setAdapter(dayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Taps are ignored unless ClickThrottle reports that 2000 ms have passed, which
				// keeps a double tap from opening two screens.
				if (!ClickThrottle.isIntervalElapsed(2000)) {
					return;
				}
				selectedSyllabus = (Syllabus) arg0.getItemAtPosition(arg2);

				// timerHintDate "1" means live now and "0" means ended; any other value falls
				// through to the "not started" toast, matching the labels set in updateItemState.
				if (selectedSyllabus.getTimerHintDate().equals("1")) { // 直播中
					// isPublic "0" marks a formal course: access goes through
					// CourseEntryHandler.checkUserPower. Other courses open the live room directly
					// through LiveRoomLoader.
					if (selectedSyllabus.getIsPublic().equals("0")) { // 正式课
						CourseEntryHandler courseEntryHandler = new CourseEntryHandler(context, selectedSyllabus.getCategoryId(),
								selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName(), null);
						courseEntryHandler.setPayParams((BaseApiActivity) context, selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(), selectedSyllabus.getCourseId(),
								selectedSyllabus.getCourseName());
						courseEntryHandler.checkUserPower();
					} else {
						new LiveRoomLoader(SyllabusCopyActivity.this, selectedSyllabus.getId(), selectedSyllabus.getAttr());
					}
				} else if (selectedSyllabus.getTimerHintDate().equals("0")) { // 直播结束
					if (selectedSyllabus.getIsPublic().equals("0")) { // 正式课
						CourseEntryHandler courseEntryHandler = new CourseEntryHandler(context, selectedSyllabus.getCategoryId(),
								selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName(), null);
						courseEntryHandler.setPayParams((BaseApiActivity) context, selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(), selectedSyllabus.getCourseId(),
								selectedSyllabus.getCourseName());
						// For an ended formal course, the pay amount is also set from the term id
						// before the access check runs.
						courseEntryHandler.setPayAmount((BaseApiActivity) context, selectedSyllabus.getTermId());
						courseEntryHandler.checkUserPower();
					} else {
						// An ended course that is not formal opens LiveDetailsActivity, passing
						// the id, attr and the numeric state as a string.
						Intent intent = new Intent(context, LiveDetailsActivity.class);
						intent.putExtra("liveId", selectedSyllabus.getId());
						intent.putExtra("attr", selectedSyllabus.getAttr());
						intent.putExtra("liveState", String.valueOf(selectedSyllabus.getState()));
						context.startActivity(intent);
					}
				} else {
					CustomToast.makeToast(SyllabusCopyActivity.this, "直播暂未开始", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The first load uses today's date, which also records the current month in loadedMonths
		// and fills its indicators.
		requestLiveList(AppUtils.formatNow("yyyy-MM-dd")); // 初始加载当天的直播列表
		// 初始化视图模式按钮
		findViewById(R.id.tvbt_liveday).setOnClickListener(this::onViewModeSwitched);
		findViewById(R.id.tvbt_livemonth).setOnClickListener(v -> {
			onViewModeSwitched(v);
			calendarView.getCurrentDate();
		});

		// 初始化ExpandableListView
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview_month);
		monthAdapter = new MonthExpandAdapter();
		expandableListView.setAdapter(monthAdapter);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group position is mapped to a date key through groupTitles, then the child
				// position picks the course within that date.
				selectedSyllabus = syllabusByDate.get(groupTitles.get(groupPosition)).get(childPosition);
				new LiveRoomLoader((BaseApiActivity) context, selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(), selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName())
						.reloadVideoCode();
				// Returning true marks the click as handled.
				return true; // true表示事件已处理
			}
		});
		// Colors are set for viewMode 1, which matches the day panel being made visible just
		// below.
		updateViewModeColors();
		messageHandler.postDelayed(stateRefreshTask, 1000);

		findViewById(R.id.linearly_month).setVisibility(View.GONE);
		findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
		calendarView.getCurrentDate();
	}

	// 更新按钮颜色
	public final void updateViewModeColors() {
		if (viewMode == 1) {
			((TextView) findViewById(R.id.tvbt_liveday)).setTextColor(getResources().getColor(R.color.downLoadTextNomal));
			((TextView) findViewById(R.id.tvbt_livemonth)).setTextColor(getResources().getColor(R.color.textColorforItemTitle));
		} else {
			((TextView) findViewById(R.id.tvbt_livemonth)).setTextColor(getResources().getColor(R.color.downLoadTextNomal));
			((TextView) findViewById(R.id.tvbt_liveday)).setTextColor(getResources().getColor(R.color.textColorforItemTitle));
		}
	}

	// 切换视图模式
	public final void onViewModeSwitched(View view) {
		// Only the two mode buttons change viewMode and swap the panels; the colors are refreshed
		// afterwards in every case.
		switch (view.getId()) {
		case R.id.tvbt_liveday:
			viewMode = 1;
			findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
			findViewById(R.id.linearly_month).setVisibility(View.GONE);
			break;
		case R.id.tvbt_livemonth:
			viewMode = 2;
			findViewById(R.id.linearly_month).setVisibility(View.VISIBLE);
			findViewById(R.id.linearly_day).setVisibility(View.GONE);
			break;
		}
		updateViewModeColors();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syllabus_copy);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing all callbacks and messages with a null token stops the self-posting
		// stateRefreshTask after the activity is destroyed.
		messageHandler.removeCallbacksAndMessages(null);
	}

	// 日视图适配器
	public class DayListAdapter extends ArrayAdapter<Syllabus> {
		public DayListAdapter(Context context, int textViewResourceId, List<Syllabus> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated with a null parent and its ViewHolder is stored as the view's
			// tag; stateRefreshTask reads the same tag to update visible rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.act_syllabus_listview_item_copy, null);

				holder = new ViewHolder();
				holder.imgLineOn = (ImageView) convertView.findViewById(R.id.img_line_on);
				holder.imgLineUp = (ImageView) convertView.findViewById(R.id.img_line_up);
				holder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
				holder.categoryNameText = (TextView) convertView.findViewById(R.id.listview_item_categoryname);
				holder.titleText = (TextView) convertView.findViewById(R.id.listview_item_title);
				holder.startTimeText = (TextView) convertView.findViewById(R.id.listview_item_starttime);
				holder.timerHintText = (TextView) convertView.findViewById(R.id.timer_hint_date);
				holder.teacherText = (TextView) convertView.findViewById(R.id.listview_item_teacher);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 更新 holder
			updateItemState(position, holder);
			Syllabus live = getItem(position);
			// 图标线条
			if (syllabusList.size() < 2) {
				holder.imgLineOn.setVisibility(View.INVISIBLE);
				holder.imgLineUp.setVisibility(View.INVISIBLE);
			} else {
				if (position == 0) {
					holder.imgLineOn.setVisibility(View.INVISIBLE);
					holder.imgLineUp.setVisibility(View.VISIBLE);
				} else if (position == syllabusList.size() - 1) {
					holder.imgLineOn.setVisibility(View.VISIBLE);
					holder.imgLineUp.setVisibility(View.INVISIBLE);
				} else {
					holder.imgLineOn.setVisibility(View.VISIBLE);
					holder.imgLineUp.setVisibility(View.VISIBLE);
				}
			}

			holder.categoryNameText.setText(live.getTitle());
			holder.startTimeText.setText(live.getStarttime() + "-" + live.getEndtime());
			// 老师姓名
			if (!TextUtils.isEmpty(live.getTeacher())) {
				holder.teacherText.setVisibility(View.VISIBLE);
				holder.teacherText.setText(live.getTeacher());
			} else {
				holder.teacherText.setVisibility(View.GONE);
			}
			holder.titleText.setText(live.getCourseName());
			return convertView;
		}

		// 根据直播状态更新条目的状态标签
		public void updateItemState(int position, ViewHolder holder) {
			// The refresh task may pass a visible position that lies past the end of a list that
			// has just been replaced; such positions are skipped.
			if (position > syllabusList.size() - 1) {
				return;
			}
			Syllabus live = getItem(position);
			String timerHintDate = live.getTimerHintDate();
			// A null status leaves the row's previous icon and label in place.
			if (timerHintDate != null) {
				if (timerHintDate.equals("1")) { // 直播中
					holder.imgState.setBackground(getResources().getDrawable(R.mipmap.icon_study_living_high));
					holder.timerHintText.setText(UiHelper.buildIconSpan(context, "\t\t直播中", R.mipmap.icon_study_living, 0, 1));
					holder.timerHintText.setTextColor(getResources().getColor(R.color.white));
					holder.timerHintText.setBackgroundResource(R.drawable.act_syllabus_listview_item_living_drawable);
				} else if (timerHintDate.equals("0")) {
					holder.imgState.setBackground(getResources().getDrawable(R.mipmap.icon_study_living_normal));
					holder.timerHintText.setText("直播结束");
					holder.timerHintText.setTextColor(getResources().getColor(R.color.g999999));
					holder.timerHintText.setBackgroundResource(R.drawable.act_syllabus_listview_item_copy_drawable);
				} else {
					holder.imgState.setBackground(getResources().getDrawable(R.mipmap.icon_study_living_normal));
					holder.timerHintText.setText("未开始");
					holder.timerHintText.setTextColor(getResources().getColor(R.color.g999999));
					holder.timerHintText.setBackgroundResource(R.drawable.act_syllabus_listview_item_copy_drawable);
				}
			}
		}

		// ViewHolder 内部类
		public class ViewHolder {
			public ImageView imgLineOn;
			public ImageView imgLineUp;

			public ImageView imgState;
			public TextView categoryNameText;
			public TextView timerHintText;
			public TextView titleText;
			public TextView startTimeText;
			public TextView teacherText;
		}
	}

	// ExpandableListView适配器
	public class MonthExpandAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return syllabusByDate.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return syllabusByDate.get(groupTitles.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return syllabusByDate.get(groupTitles.get(groupPosition));
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return syllabusByDate.get(groupTitles.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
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
			if (convertView == null) {
				// Group rows are inflated with a null parent and reused when convertView is passed
				// back; only the title text is rebound.
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.month_expand_parent_item, null);
			}
			((TextView) convertView.findViewById(R.id.parent_title)).setText(groupTitles.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.act_syllabus_listview_item, null);
			}
			// The child row shows "course name — title" in the category field, the title again in
			// the title field, and the start time with an "S:" prefix.
			Syllabus live = syllabusByDate.get(groupTitles.get(groupPosition)).get(childPosition);
			((TextView) convertView.findViewById(R.id.listview_item_categoryname)).setText(live.getCourseName() + " — " + live.getTitle());
			((TextView) convertView.findViewById(R.id.listview_item_title)).setText(live.getTitle());
			((TextView) convertView.findViewById(R.id.listview_item_starttime)).setText("S:" + live.getStarttime());
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// 点击"今天":加载当天列表并让日历回到今天
	private void onTodayClick(View view) {
		requestLiveList(AppUtils.formatNow("yyyy-MM-dd"));
		calendarView.backToToday();
	}

	/**
	 * The arrows only page the calendar; the request for the newly shown date comes from the
	 * page-change listener registered in initViews.
	 */
	private void onPrevMonthClick(View view) {
		calendarView.showPreviousMonth();
	}

	private void onNextMonthClick(View view) {
		calendarView.showNextMonth();
	}
}
