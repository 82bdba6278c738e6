/*
 * Fetches and shows a live-lesson home screen. After reading the launch extras it builds the views
 * and posts one list request, and the reply to that request drives the rest of the screen. The
 * reply handler parses the teacher, cover and lesson list into fields, then hands off to the
 * message handler under the same codes. There the adapter is filled, the list or empty page is
 * shown and the first live or upcoming lesson is picked. For an upcoming lesson the remaining
 * milliseconds become day, hour, minute and second fields, which a self-reposting task counts down
 * each second until zero swaps in the live layout.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.LiveList;
import com.prisavan.view.CircleNetworkImage;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.LiveListAdapter2;
import app.util.AppUtils;
import app.util.DensityUtil2;
import app.util.DialDialog;
import app.util.LiveRoomLoader;
import app.util.PermissionUtil;

import cn.talnono.R;

/**
 * 直播首页
 */
public class LiveHomeActivity extends BaseApiActivity implements View.OnClickListener {
    public Button enterButton; // 进入直播
    public ListView lessonList;
    public TabLayout tabLayout;

    // ===========直播课程列表控件=============
    public LinearLayout lessonLayout;
    public LinearLayout emptyLayout;
    public ScrollView teacherLayout;
    public TextView tipsText;

    // ==========直播未开始控件============
    public LinearLayout countdownLayout;
    public TextView dayText;
    public TextView hourText;
    public TextView minuteText;
    public TextView secondText;

    // =========直播进行中控件===========
    public LinearLayout onlivingLayout;// 直播进行中布局
    public NetworkImageView liveImage; // 直播封面图片
    public View liveLayout;
    public LiveListAdapter2 adapter;// 直播课程适配
    // -----------直播课程接口请求数据-START 直播课列表---------------//
    public boolean isLiving = false; // 是否存在当前在直播的课
    public int pageSize = 10;// 每页显示的数量
    public int pageIndex = 1;// 当前页
    public int pageCount = 0;// 总页数
    /**
     * Replaced by a fresh list in initViews. Cleared or appended to by the list reply, depending
     * on pageIndex.
     */
    public List<LiveList.Vip_list> vipList = new ArrayList<LiveList.Vip_list>(); // 直播课程列表
    public String liveId;// 直播ID
    /**
     * Set only by updateLiveStatus, and only when a live or upcoming lesson was found. The enter
     * button reads it.
     */
    public LiveList.Vip_list currentLive = null;// 当前直播课
    public LiveList.Teacher teacher; // 教师简介内容
    public String categoryId; // 为空串时使用当前选中的分类ID
    public String courseId; // 为空串时使用当前选中的课程ID
    public String liveState; // 有直播小节ID时作为State传递，为空时传1
    public String coverUrl; // 封面url
    public String termId; // 直播小节ID
    public boolean hasTermId = false; // 是否有直播小节ID
    public boolean isVideoLearning = false;// 是否为视频学习模块中

    /**
     * 处理Handler的其他msg
     */
    @Override
    public void handleOtherMessage(Message msg) {
        // Codes 100 and 4872 are posted by onJsonSuccess in that order, so the cover URL is
        // already on the adapter before the rows are set.
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 100:
                // 加载封面图片
                if (!"".equals(coverUrl) && !TextUtils.isEmpty(coverUrl)) {
                    liveImage.setImageUrl(coverUrl, App.imageLoader);
                    adapter.setImageUrl(coverUrl);
                }
                break;
            case 4872:
                // vipList was filled by onJsonSuccess before this message was sent. An empty list
                // shows the empty page and skips the live status and countdown.
                if (vipList.size() > 0) {
                    adapter.setItems(vipList);
                    showPage(101);
                    try {
                        updateLiveStatus();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    showPage(100);
                }
                // teacher is never null here, because onJsonSuccess substitutes an empty Teacher
                // before posting this code.
                showTeacher(teacher.getIcon(), teacher.getTruename(), teacher.getJieshao());
                break;
        }
    }

    // 剩余的时间
    public long days, hours, minutes, seconds;

    /**
     * 计时
     */
    public final void tickCountdown() {
        // Borrows down the units like a clock. For example, 1d 00:00:00 becomes 0d 23:59:59. When
        // days would go below zero, every unit is pinned at zero, so an expired countdown stays at
        // zero.
        seconds--;
        if (seconds < 0) {
            seconds = 59;
            minutes--;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }

    /**
     * 时间计时任务
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Ticks first and then redraws. When the redraw sees a zero total, updateCountdown
            // removes this task and switches to the live layout.
            tickCountdown();
            updateCountdown(days, hours, minutes, seconds);
            // Reposts itself every second until the countdown reaches zero or the list reply
            // removes it, so leaving it running keeps the activity referenced.
            if (days + hours + minutes + seconds > 0) {
                messageHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 读取意图
     */
    public final void readIntent(Intent intent) {
        // Any extra that is absent stays null. Null and empty are treated differently later:
        // loadLiveList only replaces an empty category or course ID, not a null one.
        liveId = intent.getStringExtra("liveid");
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        liveState = intent.getStringExtra("liveState");
        coverUrl = intent.getStringExtra("cover"); // 封面Url
        termId = intent.getStringExtra("termid"); // 直播小节ID
        isVideoLearning = intent.getBooleanExtra("isVideoLearning", false);
        // hasTermId is true only for a non-null, non-empty termid extra. It decides whether
        // liveState is forwarded as the State parameter.
        if (termId != null && !termId.isEmpty()) {
            hasTermId = true;
        } else {
            hasTermId = false;
        }
    }


    /**
     * 转双位数(10以下补0)
     */
    public final String twoDigits(long time) {
        // Pads single digits for the countdown fields, so 7 becomes "07" and 12 stays "12".
        if (time >= 10) {
            return time + "";
        } else {
            return "0" + time;
        }
    }

    /**
     * 请求数据
     */
    public void loadLiveList() {
        // The reply arrives in onJsonSuccess under code 4872, the same code later posted to the
        // handler.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // TextUtils.equals is true only for an empty string here, so only "" falls back to the
        // selected category or first course. A null ID is sent as null.
        map.put("categoryid",
                TextUtils.equals(categoryId, "") ? App.loadSelectedCategory().homeSelectCourse.getCategoryId() + "" : categoryId);
        map.put("courseid", TextUtils.equals(courseId, "") ? App.loadSelectedCategory().firstCourse.getId() : courseId);
        // Video learning takes precedence and sends State 4. Otherwise a term ID forwards
        // liveState, or 1 if liveState is blank. Without a term ID, State is always 1.
        if (isVideoLearning) {
            map.put("State", "4");
        } else if (hasTermId) {
            map.put("State", liveState != null && !"".equals(liveState) ? liveState : String.valueOf(1));
        } else {
            map.put("State", "1");
        }
        if (!TextUtils.isEmpty(liveId)) {
            map.put("liveid", liveId);
        }
        if (!TextUtils.isEmpty(termId)) {
            map.put("termId", termId); // 若存在直播小节ID，则传递
        }
        // A page index of 0 is lifted to 1, so the reply clears the old list instead of appending
        // to it.
        if (pageIndex == 0) {
            pageIndex = 1;
        }
        map.put("pageindex", String.valueOf(pageIndex));
        // pagesize is fixed at 1000 here, so the whole list is expected in one page.
        map.put("pagesize", String.valueOf(1000));
        doRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", map, 4872, true,
                true);
    }

    /**
     * Must run after setContentView and before loadLiveList, because the reply handlers use the
     * adapter, the list and the layouts assigned here.
     */
    public void initViews() {
        findViewById(R.id.act_live_consult).setOnClickListener(this); // 直播号码咨询

        // ============直播未开始控件===========
        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        dayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        hourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        minuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        secondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);

        // ============直播进行中控件
        onlivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        liveImage = (NetworkImageView) findViewById(R.id.live_image);
        liveLayout = findViewById(R.id.live_relativelayout);
        enterButton = (Button) findViewById(R.id.live_imageview);
        enterButton.setOnClickListener(this);

        // ==============直播课程列表控件
        lessonLayout = (LinearLayout) findViewById(R.id.act_live_home_live_lesson_display_fromfindfragment);
        emptyLayout = (LinearLayout) findViewById(R.id.act_live_home_none_fromfindfragment);
        teacherLayout = (ScrollView) findViewById(R.id.act_live_home_teacher_display);
        tabLayout = (TabLayout) findViewById(R.id.act_live_home_tablayout);
        tipsText = (TextView) findViewById(R.id.tips_text);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both tabs share emptyLayout, so the tips text is switched along with the page.
                // That way the empty view names the right missing content.
                if (tab.getPosition() == 0) {
                    if (vipList.size() > 0) {
                        showPage(101);
                    } else {
                        showPage(100);
                    }
                    tipsText.setText("暂无直播课程");
                } else {
                    showPage(102);
                    tipsText.setText("暂无老师简介");
                }
            }
        });

        // The first child of the TabLayout, cast here to a LinearLayout, holds the tab views. The
        // vertical divider drawn between them is inset by 10dp.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        linearLayout.setDividerPadding(DensityUtil2.dpToPx(this, 10.0F));

        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        dayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        hourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        minuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        secondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);

        onlivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        enterButton = (Button) findViewById(R.id.live_imageview);

        // The adapter starts empty. Rows only appear once the list reply is handled under code
        // 4872.
        vipList = new ArrayList<LiveList.Vip_list>();
        adapter = new LiveListAdapter2(context);
        lessonList = (ListView) findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        lessonList.setAdapter(adapter);
        lessonList.setOnItemClickListener(new LessonItemClickListener());
    }

    /**
     * 课程列表Item点击事件
     */
    public class LessonItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap first points the teacher panel at that row's teacher. It then opens the row's
            // room through LiveRoomLoader, using the channel number, type, course ID and course
            // name.
            showTeacher(adapter.getItem(position).getTeachericon(), adapter.getItem(position).getTeacher(),
                    adapter.getItem(position).getTeacherdetail());
            new LiveRoomLoader((BaseApiActivity) context, adapter.getItem(position).getChannelNumber(),
                    adapter.getItem(position).getType(), adapter.getItem(position).getCourseId(),
                    adapter.getItem(position).getCourseName()).reloadVideoCode();

        }
    }

    /**
     * 更新直播课状态
     */
    public final void updateLiveStatus() throws ParseException {
        int liveIndex = -1; // 直播中，待开始或即将开始的索引
        // Scans in adapter order and stops at the first lesson that is live or upcoming, so
        // earlier rows win. For example, with states ended, upcoming, live, index 1 is chosen and
        // a countdown starts.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("直播中".equals(adapter.getItem(i).getState())) {
                isLiving = true;
                liveIndex = i;
                break;
            } else if ("待开始".equals(adapter.getItem(i).getState()) || "即将开始".equals(adapter.getItem(i).getState())) {
                liveIndex = i;
                break;// 待开始或者即将开始
            }
        }
        if (liveIndex != -1) {
            if (isLiving) {
                currentLive = adapter.getItem(liveIndex);
                onlivingLayout.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);

            } else {
                LiveList.Vip_list vip = adapter.getItem(liveIndex);
                // Milliseconds from now until the lesson's start time. startCountdown converts
                // this into the day, hour, minute and second fields.
                long miss = AppUtils.durationMillis(AppUtils.nowDateTime(), vip.getStartTime());
                startCountdown(miss);
                currentLive = adapter.getItem(liveIndex);
                countdownLayout.setVisibility(View.VISIBLE);
                liveLayout.setVisibility(View.VISIBLE);
                onlivingLayout.setVisibility(View.GONE);
            }
        } else {
            // No live or upcoming lesson, so all three live-area layouts are hidden.
            countdownLayout.setVisibility(View.GONE);
            onlivingLayout.setVisibility(View.GONE);
            liveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重新布局页面
     */
    public final void showPage(int page) {
        // 100 shows the empty view, 101 the lesson list and 102 the teacher panel. Any other value
        // changes nothing.
        switch (page) {
            case 100:
                lessonLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                teacherLayout.setVisibility(View.GONE);
                break;
            case 101:
                lessonLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                teacherLayout.setVisibility(View.GONE);
                break;
            case 102:
                lessonLayout.setVisibility(View.GONE); // 隐藏课程列表
                // The teacher panel counts as empty when teacher is null or all three of its
                // fields are empty.
                if (teacher == null || (TextUtils.isEmpty(teacher.getIcon()) && TextUtils.isEmpty(teacher.getJieshao())
                        && TextUtils.isEmpty(teacher.getTruename()))) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    teacherLayout.setVisibility(View.GONE);
                } else {
                    teacherLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Json解析
     */
    @Override
    public void onJsonSuccess(JSONObject json, int msgId) {
        super.onJsonSuccess(json, msgId);
        switch (msgId) {
            case 4872:
                // org.json's optInt returns 0 for a missing key, so a reply without errcode is
                // handled as success. Any other code leaves the screen unchanged.
                if (json.optInt("errcode") == 0) {
                    String teacherJson = json.optString("teacher");
                    teacher = new Gson().fromJson(teacherJson, LiveList.Teacher.class);
                    if (teacher == null) {
                        // Parsing "{}" yields a Teacher with unset fields, so later calls on
                        // teacher need no null check.
                        teacher = new Gson().fromJson("{}", LiveList.Teacher.class);
                    }
                    // Cancels any countdown left from an earlier reply before a new one may be
                    // started by updateLiveStatus.
                    messageHandler.removeCallbacks(countdownTask);
                    // The cover is replaced only by a non-empty value, so the cover extra from the
                    // intent survives a reply without one.
                    if (!"".equals(json.optString("cover"))) {
                        coverUrl = json.optString("cover");
                    }
                    messageHandler.obtainMessage(100).sendToTarget();
                    pageCount = json.optInt("pageCount");
                    JSONArray ja = json.optJSONArray("vip_list");
                    if (ja != null && ja.length() > 0) {
                        // Page 1 replaces the list and later pages append. loadLiveList always
                        // sends at least page 1.
                        if (1 == pageIndex) {
                            vipList.clear();
                        }
                        vipList.addAll(
                                (Collection<? extends LiveList.Vip_list>) new Gson().fromJson(json.optString("vip_list"),
                                        new TypeToken<List<LiveList.Vip_list>>() {
                                        }.getType()));
                        // 老师简介不完整时，默认显示课程列表第一个老师的简介
                        if (TextUtils.isEmpty(teacher.getJieshao()) || TextUtils.isEmpty(teacher.getTruename())
                                || TextUtils.isEmpty(teacher.getIcon())) {
                            // Overwrites all three teacher fields with the first lesson's teacher,
                            // even if only one of them was empty.
                            teacher.setIcon(vipList.get(0).getTeachericon());
                            teacher.setJieshao(vipList.get(0).getTeacherdetail());
                            teacher.setTruename(vipList.get(0).getTeacher());
                        }
                    } else {
                        // An absent or empty vip_list always empties the list, whatever the page,
                        // so code 4872 then shows the empty page.
                        vipList.clear();
                    }

                    messageHandler.obtainMessage(4872).sendToTarget();
                }
                break;
        }
    }

    // -----------直播课程接口请求数据END---------------//
    @Override
    public void onRequestFailed(int msgId) {

    }

    /**
     * 切换直播列表老师介绍
     */
    public final void showTeacher(String teacherimg, String teacherName, String teacherintro) {
        // 老师头像
        if (teacherimg != null) {
            // A null argument leaves that view's previous content in place, so a partial teacher
            // only updates the fields it has.
            CircleNetworkImage circleNetworkImage = (CircleNetworkImage) findViewById(R.id.act_live_home_teacher_icon);
            circleNetworkImage.setImageUrl(teacherimg, App.imageLoader);
        }
        // 老师姓名
        if (teacherName != null) {
            TextView tViewName = (TextView) findViewById(R.id.act_live_home_teacher_name);
            tViewName.setText(teacherName);
        }
        // 老师介绍
        if (teacherintro != null) {
            TextView tViewIntro = (TextView) findViewById(R.id.act_live_home_teacher_introduce);
            // Adds a line break after each full-width period. For example, "A。B。" becomes
            // "A。\nB。\n".
            teacherintro = teacherintro.replaceAll("。", "。\n");
            tViewIntro.setText(teacherintro);
        }
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown(long time) {
        // Splits the milliseconds into units with integer division. For example, 90061000 ms gives
        // 90061 s: 1 day, then (90061-86400)/3600 = 1 hour, 61/60 = 1 minute and 1 second.
        days = time / 86400000L;
        hours = (time / 1000 - days * 60 * 60 * 24) / 3600;
        minutes = (time / 1000 - days * 60 * 60 * 24 - hours * 60 * 60) / 60;
        seconds = time / 1000 - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;
        updateCountdown(days, hours, minutes, seconds);
        // Posted even when the total is already zero or less. The first tick then pins every unit
        // at zero, and updateCountdown removes the task.
        messageHandler.postDelayed(countdownTask, 1000);// 每隔1秒钟发送一次消息
    }

    public final void updateCountdown(long days, long hours, long minutes, long seconds) {
        // A total of zero or less means the lesson has started. The countdown stops, the live
        // layout appears and the rows are redrawn.
        if (days + hours + minutes + seconds <= 0) {
            messageHandler.removeCallbacks(countdownTask);
            countdownLayout.setVisibility(View.GONE);
            liveLayout.setVisibility(View.GONE);
            onlivingLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // Days are shown without padding. Hours, minutes and seconds always show two digits.
            dayText.setText(String.valueOf(days));// 天数
            hourText.setText(twoDigits(hours));
            minuteText.setText(twoDigits(minutes));
            secondText.setText(twoDigits(seconds));
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The status bar colour is set only when light status-bar mode could not be applied.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_live_consult:
                DialDialog.showDialog(this);
                break;
            case R.id.live_imageview:
                // Opens the room for currentLive, the lesson picked by updateLiveStatus, not for a
                // tapped row.
                LiveRoomLoader liveRoomLoader = new LiveRoomLoader((BaseApiActivity) context,
                        currentLive.getChannelNumber(), currentLive.getType(), currentLive.getCourseId(),
                        currentLive.getCourseName());

                liveRoomLoader.reloadVideoCode();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_home);
        // readIntent must come before loadLiveList, which builds the request from the extras read
        // here. initViews must come first too, so the reply finds its views.
        readIntent(getIntent());
        initViews();
        loadLiveList();
    }
}
