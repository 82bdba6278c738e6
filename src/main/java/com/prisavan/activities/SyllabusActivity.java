/*
 * Shows live courses as a calendar with a list of one day's lessons, and has a second tab holding
 * an expandable list grouped by month. Choosing a date calls loadLiveList, which posts a request
 * with index 0. That can happen on start-up with today's date, on a calendar page change, on a day
 * tap or from the picker dialog. onJsonSuccess then adds calendar marks for months not seen before
 * and rebuilds mSyllabuses from the response, leaving the view updates to mHandler. refreshTask
 * reposts itself every second through messageHandler to update the countdown hints, until
 * onDestroy clears messageHandler. A tap on a lesson in either list hands it to a LiveRoomLoader.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Syllabus;
import com.prisavan.calendar.CalendarView;
import com.prisavan.fragments.TitleHomeFragment;
import com.google.gson.Gson;

import com.prisavan.calendar.CalendarDay;
import listener.CalendarItemClickListener;
import listener.CalendarPagerChangeListener;

import app.ui.SharePopup;
import app.util.AppUtils;
import app.util.LiveRoomLoader;
import app.util.WxFunctionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程表界面
 */
public class SyllabusActivity extends BaseApiActivity {

    //分享弹窗
    public SharePopup shareHelper;
    //日历
    public CalendarView calendarView;
    //日期列表
    public ListView mListView;
    //日历上标记有直播的日期
    public ArrayList<Calendar> marks = new ArrayList<>();
    //已请求过日历标记的月份
    public ArrayList<String> mFlags = new ArrayList<>();
    //直播课程列表
    public ArrayList<Syllabus> mSyllabuses = new ArrayList<>();
    //顶部标题栏
    public TitleHomeFragment mTitleHomeFragment;
    /**
     * Moves view updates out of response handling: what 1 pushes the whole marks list into the
     * calendar and what 2 refreshes the day list. The null checks cover a message arriving before
     * initViews has assigned the views.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The full marks list is passed each time, so the calendar shows every date
                // collected so far across all months, not only the latest response.
                case 1: //设置日历标志
                    if (calendarView != null)
                        calendarView.setShowIndicator(marks);
                    break;
                case 2: //刷新日期列表
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Built over mSyllabuses itself, so clearing and refilling that list and then sending message
     * 2 is all a response needs to do to refresh the rows.
     */
    public DayAdapter mAdapter;
    /** 当前请求的月份，格式yyyy-MM，已添加过标记的月份不再重复添加 */
    public String currentMonth;

    /**
     * method is the index given to requestApiWithIndex; only index 0, used by loadLiveList, is
     * handled. A response carries two arrays: dateList for calendar marks and vip_list for the
     * lessons of the requested day.
     */
    @Override
    public void onJsonSuccess(JSONObject response, int method) {
        if (method == 0) { // 正式课程直播列表
            JSONArray dateList = response.optJSONArray("dateList");
            // Each month's dates are added to marks only once, keyed by the month of each date
            // itself, so moving between days or pages of a month already seen adds no duplicate
            // indicators, whichever month was requested last.
            if (dateList != null && dateList.length() > 0) {
                // Months are flagged after the loop, so every date of a new month in this
                // response is kept. A response without live dates flags nothing.
                ArrayList<String> newMonths = new ArrayList<>();
                // Produces the same yyyy-MM shape as currentMonth and the entries of mFlags, so a
                // month string taken from a date can be matched against months already flagged.
                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
                for (int i = 0; i < dateList.length(); i++) {
                    JSONObject jsonObject = dateList.optJSONObject(i);
                    String date = jsonObject.optString("date");
                    // make keeps the current time of day and sets only year, month and day, so
                    // marks for the same day can differ in their time fields.
                    Calendar markDate = make(date);
                    String month = monthFormat.format(markDate.getTime());
                    // Dates whose month is already in mFlags are skipped, so revisiting a page or
                    // a day of a month seen before adds no duplicate indicators.
                    if (mFlags.contains(month))
                        continue;
                    if (!newMonths.contains(month))
                        newMonths.add(month);
                    marks.add(markDate);
                }
                // The indicator update runs only when marks actually grew. Removing pending what-1
                // messages before a 200 ms delayed send merges several quick responses into a
                // single calendar refresh.
                if (!newMonths.isEmpty()) {
                    mFlags.addAll(newMonths);
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 200);
                }
            }

            // The lesson list is replaced on every response. A missing or empty vip_list leaves it
            // empty, which brings up the list's empty view.
            JSONArray vip_list = response.optJSONArray("vip_list");
            mSyllabuses.clear();
            if (vip_list != null && vip_list.length() > 0) {
                for (int i = 0; i < vip_list.length(); i++) {
                    JSONObject jsonObject = vip_list.optJSONObject(i);
                    // Each element is turned back into a JSON string and mapped by Gson onto
                    // Syllabus, so the field names in the response must match what Syllabus
                    // declares.
                    Syllabus syllabus = new Gson().fromJson(jsonObject.toString(), Syllabus.class);
                    mSyllabuses.add(syllabus);
                }
            }
            // Sent even when the list is empty, so rows from a previously chosen day disappear.
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Order matters here: calendarView is initialised before indicators are set on it, and
     * mAdapter exists before the first loadLiveList so a response has an adapter to refresh. The
     * title fragment and views must already be in the content view set by onCreate.
     */
    public final void initViews() {
        shareHelper = new SharePopup(this);
        mTitleHomeFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        //标题栏设置
        mTitleHomeFragment.setTitleVisibility(View.GONE);
        mTitleHomeFragment.getTitleTxtNoPadding().setVisibility(View.VISIBLE);
        // The picker dialog is created on the first tap and reused afterwards. Its pickers are
        // only seeded from calendarView.getDateInit when it is built, so later openings show the
        // values last left in them.
        mTitleHomeFragment.getTitleTxtNoPadding().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerDialog == null)
                    datePickerDialog = createDatePickerDialog();
                datePickerDialog.show();
            }
        });

        // The share icon is hidden whenever WxFunctionUtil.isFunctionBlocked(0) returns true, and
        // shown otherwise.
        if (WxFunctionUtil.isFunctionBlocked(0)) {
            mTitleHomeFragment.getShareImg().setVisibility(View.GONE);
        } else {
            mTitleHomeFragment.getShareImg().setVisibility(View.VISIBLE);
        }
        mTitleHomeFragment.getShareImg().setImageResource(R.drawable.bkkt_syllabus_share_selector);
        mTitleHomeFragment.getShareImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The popup is shown anchored to the root layout first, and then given the link,
                // title and description to share.
                shareHelper.showAt(R.id.syllabus_root_layout);
                shareHelper.bindShare("http://www.course-share.example/live/getAllLivelistview",
                        "学途直播课程表\n学途直播课程一览表，让精彩不错过",
                        "学途直播课程一览表，让精彩不错过");
            }
        });
        mTitleHomeFragment.getShadowView().setVisibility(View.GONE);
        //日历
        calendarView = (CalendarView) findViewById(R.id.act_syllabus_calendarview);
        // At this point marks is still empty; it fills as responses arrive and reaches the
        // calendar through message 1.
        calendarView.init();
        calendarView.setShowIndicator(marks);

        // The title reads year 年 month 月, taken from index 0 and index 1 of the initial date
        // array.
        mTitleHomeFragment.getTitleTxtNoPadding().setText(
                calendarView.getDateInit().getDateArray()[0] + "年" + calendarView.getDateInit().getDateArray()[1] + "月");
        // time is {year, month, day} with the month counted from 1, as formatDate expects. Each
        // page change requests that date and updates the title to match.
        calendarView.setOnPagerChangeListener(new CalendarPagerChangeListener() {
            @Override
            public void onPageChanged(int[] time) {
                loadLiveList(formatDate(time));
                mTitleHomeFragment.getTitleTxtNoPadding().setText(time[0] + "年" + time[1] + "月");
            }
        });
        // A day tap reloads the list for the tapped day. Marks are left alone unless the response
        // brings dates from a month not yet flagged.
        calendarView.setOnItemClickListener(new CalendarItemClickListener() {

            @Override
            public void onItemClick(View view, CalendarDay calendarDay) {
                loadLiveList(formatDate(calendarDay.getDateArray()));
            }
        });
        //课程表列表
        mListView = findViewById(R.id.act_syllabus_listview);
        // The empty view is shown by the ListView whenever mSyllabuses has no items.
        mListView.setEmptyView(findViewById(R.id.act_syllabus_listview_empty));
        mAdapter = new DayAdapter(context, 0, mSyllabuses);
        mListView.setAdapter(mAdapter);
        // The tapped item is stored in selectedSyllabus, and a LiveRoomLoader is built from its
        // channel number, type, course id and name before reloadVideoCode is called.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedSyllabus = (Syllabus) adapterView.getItemAtPosition(position);
                new LiveRoomLoader((BaseApiActivity) context, selectedSyllabus.getChannelNumber(),
                        selectedSyllabus.getType(),
                        selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName()
                ).reloadVideoCode();
            }
        });
        // formatNow with yyyy-MM-dd gives exactly the shape loadLiveList cuts the month from.
        loadLiveList(AppUtils.formatNow("yyyy-MM-dd"));
        findViewById(R.id.tvbt_liveday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });
        findViewById(R.id.tvbt_livemonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
                calendarView.getCurrentDate();
            }
        });
        // Groups and children are looked up through groupKeys and syllabusGroups, which the month
        // list shares with its child click handler.
        monthAdapter = new MonthAdapter();
        monthExpList = (ExpandableListView) findViewById(R.id.expandablelistview_month);
        monthExpList.setAdapter(monthAdapter);
        // 隐藏所有组指示器
        monthExpList.setGroupIndicator(null);
        // 设置子项点击监听
        monthExpList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position picks the month key and the child position picks the lesson
                // inside that month. Returning true marks the click as handled.
                String monthKey = groupKeys.get(groupPosition);
                List<Syllabus> monthItems = syllabusGroups.get(monthKey);

                selectedSyllabus = monthItems.get(childPosition);
                new LiveRoomLoader((BaseApiActivity) context, selectedSyllabus.getChannelNumber(),
                        selectedSyllabus.getType(),
                        selectedSyllabus.getCourseId(),
                        selectedSyllabus.getCourseName()
                ).reloadVideoCode();

                return true; // 点击事件已消费
            }
        });

        // With viewMode at its day default, the tab colours, the panel visibility and the first
        // refreshTask run (one second later) all start in day mode.
        updateTabColors();
        messageHandler.postDelayed(refreshTask, 1000);
        findViewById(R.id.linearly_month).setVisibility(View.GONE);
        findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
        calendarView.getCurrentDate();
    }

    // 每秒刷新可见条目的直播倒计时状态
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Only the day list shows countdowns. The month rows have no timer view being updated,
            // so nothing is refreshed in month mode.
            if(viewMode == VIEW_MODE_DAY){
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                int lastVisiblePosition = mListView.getLastVisiblePosition();
                // getLastVisiblePosition returns -1 (AdapterView.INVALID_POSITION) when no rows
                // are laid out, so the loop is skipped.
                if(lastVisiblePosition >= 0){
                    for(int i = firstVisiblePosition; i <= lastVisiblePosition; ++i){
                        // getChildAt counts from the first visible row: with the first visible
                        // position at 5, list position 7 is child 2.
                        View view = mListView.getChildAt(i - firstVisiblePosition);
                        if(view != null){
                            // The tag is the ViewHolder that DayAdapter.getView stored when it
                            // inflated the row.
                            DayAdapter.ViewHolder viewHolder = (DayAdapter.ViewHolder) view.getTag();
                            mAdapter.updateTimerHint(i, viewHolder);
                        }
                    }
                }
            }
            // The task reschedules itself in both modes. It keeps running once a second until
            // onDestroy removes messageHandler's callbacks.
            messageHandler.postDelayed(this, 1000);
        }
    };

    /**
     * dateText must be yyyy-MM-dd. Its first seven characters, yyyy-MM, become currentMonth. The
     * response handler avoids adding marks twice by the months of the returned dates.
     */
    public final void loadLiveList(String dateText) {
        showLoading(false);

        // The account's uid and sessionid, the selected category id, the requested day, the
        // channel name and a fixed "androidapp" source make up the request.
        Map<String, String> params = new HashMap<>(16);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("categoryid", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        params.put("livedate", dateText);
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        // Records the month last requested. Responses file their marks by the months of their own
        // dates, so a later request overwriting it does not misfile an earlier response.
        currentMonth = dateText.substring(0, 7); // 截取月份
        // Index 0 routes the response to the method == 0 branch of onJsonSuccess.
        requestApiWithIndex(App.apiBaseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 0);
    }

    public Dialog datePickerDialog;

    /**
     * Builds a centred dialog with three number pickers seeded from the calendar's initial date,
     * and a text preview that follows them. Confirming moves the calendar and reloads the list.
     */
    public final Dialog createDatePickerDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);//设置dialog到屏幕中间
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_syllabus_choose_time, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Android requires window features to be requested before content is added, so this call
        // comes before setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With zero decor padding and WRAP_CONTENT in both directions, the window is sized by the
        // inflated layout alone.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        final TextView dialog_time = (TextView) dialogView.findViewById(R.id.dialog_time);
        final NumberPicker picker_year = (NumberPicker) dialogView.findViewById(R.id.picker_year);
        // The years run from 1990 to 2030, and the day range is always 1 to 31, whatever month is
        // picked. The confirm handler reloads only when jumpToDate returns true.
        picker_year.setMaxValue(2030);
        picker_year.setMinValue(1990);
        picker_year.setValue(calendarView.getDateInit().getDateArray()[0]);
        final NumberPicker picker_month = (NumberPicker) dialogView.findViewById(R.id.picker_month);
        picker_month.setMaxValue(12);
        picker_month.setMinValue(1);
        picker_month.setValue(calendarView.getDateInit().getDateArray()[1]);
        final NumberPicker picker_day = (NumberPicker) dialogView.findViewById(R.id.picker_day);
        picker_day.setMaxValue(31);
        picker_day.setMinValue(1);
        picker_day.setValue(calendarView.getDateInit().getDateArray()[2]);
        // The preview is set once here. Each listener below rebuilds it from its own newVal plus
        // the current values of the other two pickers.
        dialog_time.setText(picker_year.getValue() + "年" + picker_month.getValue() + "月" + picker_day.getValue() + "日");
        picker_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dialog_time.setText(newVal + "年" + picker_month.getValue() + "月" + picker_day.getValue() + "日");
            }
        });
        picker_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dialog_time.setText(picker_year.getValue() + "年" + newVal + "月" + picker_day.getValue() + "日");

            }
        });
        picker_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dialog_time.setText(picker_year.getValue() + "年" + picker_month.getValue() + "月" + newVal + "日");

            }
        });

        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.btn_cancel);
        final TextView tv_confirm = (TextView) dialogView.findViewById(R.id.btn_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen values go straight to the calendar. On success the list is reloaded
                // for the calendar's current date, and the dialog closes in either case.
                boolean dateExist = calendarView.jumpToDate(picker_year.getValue(), picker_month.getValue(), picker_day.getValue());
                if (dateExist) {
                    loadLiveList(formatDate(calendarView.getCurrentDate()));
                }
                dialog.dismiss();

            }
        });
        return dialog;
    }


    /**
     * Takes {year, month counted from 1, day}. Calendar months count from 0, so {Y, 3, 5} sets
     * month index 2 and formats as Y-03-05. A lenient Calendar rolls an out-of-range day into the
     * next month.
     */
    public final String formatDate(int[] dateArray) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(dateArray[0], dateArray[1] - 1, dateArray[2]);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }

    private Calendar make(String markedDate) {
        // Expects three numeric parts split on "-". Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. Month text
        // "03" becomes index 2 because Calendar months count from 0.
        String[] arrDate = markedDate.split("-");
        Calendar markDate = Calendar.getInstance();
        markDate.set(Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1]) - 1, Integer.parseInt(arrDate[2]));
        return markDate;
    }

    /**
     * Resource 0 is passed to ArrayAdapter but never used for inflating, because getView inflates
     * its own row layout.
     */
    public class DayAdapter extends ArrayAdapter<Syllabus> {

        public class ViewHolder {
            public TextView categoryView;
            public TextView titleView;
            public TextView startTimeView;
            public TextView timerHintView;
        }

        public DayAdapter(Context context, int resource, List<Syllabus> objects) {
            super(context, resource, objects);
        }

        /**
         * Called from getView and once a second from refreshTask. A value of "1" means live now
         * and "0" means ended; any other value is shown after the countdown label. A null value
         * leaves the view's current text and colour untouched.
         */
        public void updateTimerHint(int position, ViewHolder holder){
            if(position <= mSyllabuses.size() - 1){
                Syllabus item = getItem(position);
                String timerHintDate = item.getTimerHintDate();
                if(timerHintDate != null){
                    if(timerHintDate.equals("1")){
                        holder.timerHintView.setText("正在直播中");
                        holder.timerHintView.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                    }else if(timerHintDate.equals("0")){
                        holder.timerHintView.setText("已结束");
                        holder.timerHintView.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    }else{
                        holder.timerHintView.setText("倒计时" + timerHintDate);
                        holder.timerHintView.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A newly inflated row caches its four text views in its tag. Recycled rows and
            // refreshTask both read them back from there.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.act_syllabus_listview_item ,null);
                viewHolder = new ViewHolder();
                viewHolder.categoryView = (TextView) convertView
                        .findViewById(R.id.listview_item_categoryname);
                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.listview_item_title);
                viewHolder.startTimeView = (TextView) convertView
                        .findViewById(R.id.listview_item_starttime);
                viewHolder.timerHintView = (TextView) convertView
                        .findViewById(R.id.timer_hint_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The first row gets 30 px of top padding and the last row gets 30 px at the bottom.
            // With a single row, position 0 matches first, so its bottom padding is 15.
            if (position == 0){
                convertView.setPadding(30, 30, 30, 15);
            } else if (position == getCount() - 1){
                convertView.setPadding(30, 15, 30, 30);
            } else{
                convertView.setPadding(30, 15, 30, 15);
            }
            // Runs before the other fields are set, and refreshTask reuses this same method each
            // second.
            updateTimerHint(position, viewHolder);
            Syllabus item = getItem(position);
            viewHolder.titleView.setText(item.getCourseName() + " — " + item.getLivemodule_title());
            viewHolder.categoryView.setText(item.getTitle());
            viewHolder.startTimeView.setText(item.getStarttime() + "-" + item.getEndtime());
            return convertView;
        }
    }

    // 视图模式
    private static final int VIEW_MODE_DAY = 1;
    private static final int VIEW_MODE_MONTH = 2;

    // 当前视图模式
    public int viewMode = VIEW_MODE_DAY; // 默认天视图

    // 选中的课程项
    public Syllabus selectedSyllabus;

    // 月视图的可展开列表
    public ExpandableListView monthExpList;
    public MonthAdapter monthAdapter;
    /**
     * A HashMap keeps no order, so groupKeys fixes the order of the month groups. Both the adapter
     * and the child click handler index through it.
     */
    public Map<String, List<Syllabus>> syllabusGroups = new HashMap<>(); // 按月份分组的课程
    public List<String> groupKeys = new ArrayList<>(); // 分组的月份 Key

    // 切换视图模式
    public final void onTabClicked(View v) {
        // An id other than the two tabs leaves viewMode unchanged, yet the tab colours are still
        // reapplied below.
        switch (v.getId()) {
            case R.id.tvbt_liveday:
                viewMode = VIEW_MODE_DAY;
                // 显示日历视图，隐藏月列表视图
                findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
                findViewById(R.id.linearly_month).setVisibility(View.GONE);
                break;
            case R.id.tvbt_livemonth:
                viewMode = VIEW_MODE_MONTH;
                // 隐藏日历视图，显示月列表视图
                findViewById(R.id.linearly_month).setVisibility(View.VISIBLE);
                findViewById(R.id.linearly_day).setVisibility(View.GONE);
                break;
        }
        updateTabColors();
    }

    // 更新Tab颜色状态
    public final void updateTabColors() {
        // The active tab gets downLoadTextNomal and the other gets textColorforItemTitle. The
        // early return keeps the month branch from running in day mode.
        if(viewMode == VIEW_MODE_DAY){
            ((TextView) findViewById(R.id.tvbt_liveday)).setTextColor(getResources().getColor(R.color.downLoadTextNomal));
            ((TextView) findViewById(R.id.tvbt_livemonth)).setTextColor(getResources().getColor(R.color.textColorforItemTitle));
            return;
        }
        ((TextView) findViewById(R.id.tvbt_livemonth)).setTextColor(getResources().getColor(R.color.downLoadTextNomal));
        ((TextView) findViewById(R.id.tvbt_liveday)).setTextColor(getResources().getColor(R.color.textColorforItemTitle));
    }
    // 月视图的可展开列表适配器
    public class MonthAdapter extends BaseExpandableListAdapter {

        /**
         * Group positions map to month keys through groupKeys, and counts and items come from
         * syllabusGroups. Ids are plain positions, so hasStableIds reports false.
         */
        @Override
        public int getGroupCount() {
            return syllabusGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String monthKey = groupKeys.get(groupPosition);
            return syllabusGroups.get(monthKey).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            String monthKey = groupKeys.get(groupPosition);
            return syllabusGroups.get(monthKey);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String monthKey = groupKeys.get(groupPosition);
            return syllabusGroups.get(monthKey).get(childPosition);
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
            // A recycled group view is reused and only its title text is reset to the month key.
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.month_expand_parent_item, null);
            }
            String monthKey = groupKeys.get(groupPosition);
            ((TextView) convertView.findViewById(R.id.parent_title)).setText(monthKey);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Month rows reuse the day row layout but do not cache views in a ViewHolder and set
            // no timer hint.
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.act_syllabus_listview_item, null);
            }
            String monthKey = groupKeys.get(groupPosition);
            List<Syllabus> monthItems = syllabusGroups.get(monthKey);
            Syllabus item = monthItems.get(childPosition);

            TextView categoryTxtView = (TextView) convertView.findViewById(R.id.listview_item_categoryname);
            TextView titleTxtView = (TextView) convertView.findViewById(R.id.listview_item_title);
            TextView startTimeTxtView = (TextView) convertView.findViewById(R.id.listview_item_starttime);

            // Shows the course name joined to the title, the title again, and the start time
            // prefixed with "S:".
            categoryTxtView.setText(item.getCourseName() + " — " + item.getTitle());
            titleTxtView.setText(item.getTitle());
            startTimeTxtView.setText("S:" + item.getStarttime());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the OnChildClickListener set in initViews to receive
            // taps.
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews, which looks up the title fragment and
        // views from it.
        setContentView(R.layout.activity_syllabus);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Clearing messageHandler stops the refreshTask loop that initViews started.
        super.onDestroy();
        // 清理所有消息,停止定时任务
        messageHandler.removeCallbacksAndMessages(null);
    }
}
