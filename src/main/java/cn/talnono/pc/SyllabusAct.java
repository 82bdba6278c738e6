/*
 * Shows a calendar of live course sessions for the current exam category, with a day list and a
 * month list, and opens the matching live or replay room when a session starting today is tapped.
 * The start-up load, date-dialog picks, calendar page changes and day taps all call loadLiveList.
 * Its JSON reply arrives in onJsonResult, which fills calendarDates, daySyllabusList or the month
 * map and then messages handler to refresh the views. A tap runs date, expiry and hint checks.
 * requestVideoCode then stores the room details in shared fields and sends handler message 6, 7 or
 * 8, which read those fields to build the intent. A one-second runnable keeps the day list's timer
 * hints current while day mode is shown.
 */
package cn.talnono.pc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import com.prisavan.calendar.CalendarDay;
import com.prisavan.calendar.CalendarView;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import cn.talnono.domain.LiveCourse;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.domain.Syllabus;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.questionnew.LiveChatRoomAct;
import cn.talnono.questionnew.ReplayChatRoomAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.xlist.ShareHelper;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;

import app.util.CourseExpiryChecker;
import app.util.AppUtils;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.CalendarItemClickListener;
import listener.CalendarPagerChangeListener;
import app.net.CloudApiClient;

public class SyllabusAct extends BaseActivity {
    private CalendarView calendarView;
    private ListView dayListView;
    private DayAdapter dayAdapter;
    /**
     * Dates that get an indicator on the calendar. Entries are only appended, once per month
     * recorded in loadedMonths, and the whole list is handed to setShowIndicator on each redraw.
     */
    private ArrayList<Calendar> calendarDates = new ArrayList();
    /**
     * Months, as the yyyy-MM prefix of a request date, whose datelist has already been added to
     * calendarDates. A later reply for the same month skips its datelist, so no date is added
     * twice.
     */
    private ArrayList<String> loadedMonths = new ArrayList();
    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity, so network callbacks post here before touching views or starting activities.
     * Message 1 redraws the indicators, 2 refreshes the day list and 3 the month list; 6 to 8 open
     * a room by live source, and 9 shows the request error.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    if(SyllabusAct.this.calendarView!=null){
                        SyllabusAct.this.calendarView.setShowIndicator(SyllabusAct.this.calendarDates);
                    }
                    break;
                case 2:
                    if(SyllabusAct.this.dayAdapter!=null) {
                        SyllabusAct.this.dayAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if(SyllabusAct.this.monthAdapter!=null){
                        SyllabusAct.this.monthAdapter.notifyDataSetChanged();
                        // Every group is expanded on each refresh, so child rows always count
                        // toward flat list positions in the scroll below.
                        for(int i = 0; i < SyllabusAct.this.monthSyllabusMap.size(); ++i) {
                            SyllabusAct.this.monthListView.expandGroup(i);
                        }
                        // The group for the calendar's current day is taken as day of month minus
                        // one, which lines up only when the month list has one group per day
                        // starting at day 1. An index outside monthKeys skips the scroll.
                        int i = SyllabusAct.this.calendarView.getCurrentDate()[2] - 1;
                        if(i >= 0 && i < SyllabusAct.this.monthKeys.size()) {
                            // In an ExpandableListView, a group's flat position is its group index
                            // plus the children of every expanded group above it. Example: day 3
                            // gives group 2; if groups 0 and 1 have 2 and 3 children, the position
                            // is 2 + 2 + 3 = 7.
                            int position = i;

                            for(int group = 0; group < i; ++group) {
                                if(SyllabusAct.this.monthListView.isGroupExpanded(group)) {
                                    position += SyllabusAct.this.monthAdapter.getChildrenCount(group);
                                }
                            }

                            SyllabusAct.this.monthListView.smoothScrollToPositionFromTop(position, 0);
                        }
                    }
                    break;
                // Messages 6 to 8 are sent only by requestVideoCode, after it has stored the room
                // fields these methods read.
                case 6:
                    SyllabusAct.this.openLiveRoom();
                    break;
                case 7:
                    SyllabusAct.this.openZhanShiRoom();
                    break;
                case 8:
                    SyllabusAct.this.openBaiJiaYunRoom();
                    break;
                case 9:
                    // Both listed codes show a two-button dialog whose confirm fetches the default
                    // commodity for the selected session's category, while the other button only
                    // closes it. Any other non-zero code just shows the server's message.
                    if(errorCode==40003){
                        showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View v) {
                                new DefaultCommodityFetcher(SyllabusAct.this).fetchDefaultCommodity(selectedSyllabus.getCategoryid());
                            }
                        }, "暂不购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View v) {
                            }
                        });
                    }else if(errorCode==40004){
                        showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View v) {
                                new DefaultCommodityFetcher(SyllabusAct.this).fetchDefaultCommodity(selectedSyllabus.getCategoryid());
                            }
                        }, "暂不升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View v) {
                            }
                        });
                    }else{
                        showMessage(errorMessage);
                    }
                    break;
            }

        }
    };
    /**
     * 1 means the day list is shown and 2 the month list. refreshRunnable only rebinds rows in
     * mode 1.
     */
    private int viewMode = 1;
    private ExpandableListView monthListView;
    /**
     * Month groups. The key is the livedate and weak values joined by a space, and the value is
     * that day's sessions in am, pm, night order. monthKeys holds the same keys in reply order,
     * because a HashMap keeps none, and the adapter indexes groups through it.
     */
    private Map<String, List<Syllabus>> monthSyllabusMap = new HashMap();
    private List<String> monthKeys = new ArrayList();
    private MonthAdapter monthAdapter;
    /**
     * yyyy-MM part of the most recent loadLiveList date. onJsonResult reads it to decide whether
     * the reply's datelist is new.
     */
    private String queryMonth;
    private ShareHelper shareHelper;
    // Refreshes the timer hints of the visible day items once a second
    Runnable refreshRunnable = new Runnable() {
        public void run() {
            // Runs every second in both modes but only touches views in day mode. It keeps
            // rescheduling itself until onDestroy clears messageHandler.
            if(SyllabusAct.this.viewMode== 1) {
                int firstVisible = SyllabusAct.this.dayListView.getFirstVisiblePosition();
                int lastVisible = SyllabusAct.this.dayListView.getLastVisiblePosition();
                // A negative last position means no rows are laid out, so the loop is skipped.
                if(lastVisible >= 0){
                    for(int i = firstVisible; i <= lastVisible; ++i) {
                        // getChildAt counts from the first visible row, so adapter position i maps
                        // to child i minus firstVisible. Every row built by DayAdapter carries the
                        // ViewHolder tag set in getView.
                        View view = SyllabusAct.this.dayListView.getChildAt(i - firstVisible);
                        if(view != null) {
                            SyllabusAct.this.dayAdapter.bindTimerHint(i, (DayAdapter.ViewHolder)view.getTag());
                        }
                    }
                }
            }
            SyllabusAct.this.messageHandler.postDelayed(this, 1000L);
        }
    };
    private Exam exam;
    /**
     * Built on the first title tap and reused afterwards, so its pickers keep the last values
     * chosen.
     */
    private Dialog timeDialog;
    /**
     * Session of the last list tap. requestVideoCode, the open*Room methods and the purchase
     * dialogs all read it, so it must be set before requestVideoCode runs.
     */
    private Syllabus selectedSyllabus;
    /**
     * The fields from here to errorCode are written by the requestVideoCode callback and read
     * later on the handler thread by the open*Room methods and message 9. Each reply overwrites
     * them.
     */
    private String liveState;
    private String videoCode;
    private String title;
    private String startTime;
    private String endTime;
    private String liveDate;
    private String kejian;
    private String chatRoomId;
    /**
     * 1, 2 or 3 picks the room type to open. The reset value 0 opens none.
     */
    private int liveSource;
    private String coverUrl;
    private String liveStreamFlv;
    private String serviceType;
    private String number;
    private String replayNumber;
    private String sdkId;
    private String replaySdkId;
    private String domain;
    private String studentToken;
    private String studentClientToken;
    private String uid;
    private String bjyRoomId;
    private String bjyUid;
    private String bjyToken;
    private String errorMessage;
    private int errorCode;
    /**
     * Backs dayAdapter directly, so onJsonResult clears and refills this same list object and then
     * notifies the adapter.
     */
    private ArrayList<Syllabus> daySyllabusList = new ArrayList();
    private TitleHomeFragment titleFragment;

    /**
     * The exam extra wins, and without it MainAct.currentExam is used. exam must be non-null
     * before initViews, because the first loadLiveList reads its id.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_syllabus);
        this.exam = (Exam)this.getIntent().getSerializableExtra("exam");
        if(this.exam == null) {
            this.exam = MainAct.currentExam;
        }

        this.initViews();
    }

    /**
     * Expects {year, month 1-12, day}, and Calendar months start at 0, hence the minus one.
     * Example: {y, 3, 5} formats as y-03-05. The time fields keep the current time, which the
     * pattern drops.
     */
    private String formatDate(int[] date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1] - 1, date[2]);
        SimpleDateFormat dfyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        return dfyyyyMMdd.format(calendar.getTime());
    }

    /**
     * Clearing both handlers stops the self-rescheduling refreshRunnable and drops pending view
     * messages, so none run against a destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.messageHandler.removeCallbacksAndMessages(null);
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts the account session, uid, exam id and chosen day. The reply returns to onJsonResult
     * with request ID 0, which fills both the month's calendar indicators and the day list.
     */
    private void loadLiveList(String yyyyMMDD) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlivelist");
        request.addParam("sessionid", App.getAccount(this.appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("categoryid", this.exam.getId(), ParamPosition.BODY, false);
        request.addParam("livedate", yyyyMMDD, ParamPosition.BODY, false);
        // Set before sending, so onJsonResult attributes the reply's datelist to this month.
        // Example: a day in March of year y gives y-03.
        this.queryMonth = yyyyMMDD.substring(0, 7);
        this.requestApiFull(request, "javaapi", 0, false, true);
    }

    /**
     * Wires the title bar, calendar, both lists and the tabs, then loads today's sessions and
     * starts the timer-hint refresh. The day list is shown first.
     */
    private void initViews() {
        this.shareHelper = new ShareHelper(this);
        this.titleFragment = (TitleHomeFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        this.titleFragment.setTitleVisibility(View.GONE);
        this.titleFragment.getTitleTextNoPadding().setVisibility(View.VISIBLE);
        // The month label doubles as the button that opens the date dialog.
        this.titleFragment.getTitleTextNoPadding().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(SyllabusAct.this.timeDialog == null) {
                    SyllabusAct.this.timeDialog = SyllabusAct.this.createTimeDialog();
                }

                SyllabusAct.this.timeDialog.show();
            }
        });
        this.titleFragment.getShareImage().setImageResource(R.drawable.bkw_syllabus_share_selector);
        this.titleFragment.getShareImage().setVisibility(View.VISIBLE);
        this.titleFragment.getShareImage().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SyllabusAct.this.shareHelper.setRootViewId(R.id.syllabus_root_layout);
                SyllabusAct.this.shareHelper.share("http://www.share.example/live/getAllLivelistview", "示例直播课程表\n示例网直播课程一览表，让精彩不错过", "示例网直播课程一览表，让精彩不错过");
            }
        });
        this.titleFragment.getShadowView().setVisibility(View.GONE);
        this.calendarView = (CalendarView)this.findViewById(R.id.act_syllabus_calendarview);
        this.calendarView.init();
        this.calendarView.setShowIndicator(this.calendarDates);
        this.titleFragment.getTitleTextNoPadding().setText(this.calendarView.getDateInit().getDateArray()[0] + "年" + this.calendarView.getDateInit().getDateArray()[1] + "月");
        // A page change loads the sessions for the date the pager reports and relabels the title.
        // A day tap only reloads the list and leaves the label as it is.
        this.calendarView.setOnPagerChangeListener(new CalendarPagerChangeListener() {
            public void onPageChanged(int[] startDate) {
                SyllabusAct.this.loadLiveList(SyllabusAct.this.formatDate(startDate));
                SyllabusAct.this.titleFragment.getTitleTextNoPadding().setText(startDate[0] + "年" + startDate[1] + "月");
            }
        });
        this.calendarView.setOnItemClickListener(new CalendarItemClickListener() {
            public void onItemClick(View v, CalendarDay calendarDay) {
                SyllabusAct.this.loadLiveList(SyllabusAct.this.formatDate(calendarDay.getDateArray()));
            }
        });
        this.dayListView = (ListView)this.findViewById(R.id.act_syllabus_listview);
        // The empty view shows whenever daySyllabusList is empty.
        this.dayListView.setEmptyView(this.findViewById(R.id.act_syllabus_listview_empty));
        this.dayAdapter = new DayAdapter(this.appContext, 0, this.daySyllabusList);
        this.dayListView.setAdapter(this.dayAdapter);
        this.dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only a session that starts today can open. After the course expiry check, a timer
            // hint of 1 requests the room, while any other hint shows a not-yet toast. Sessions on
            // other days show the not-started-or-ended toast.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SyllabusAct.this.selectedSyllabus = (Syllabus)parent.getItemAtPosition(position);
                    Calendar selectDate = Calendar.getInstance();
                    selectDate.setTime(SyllabusAct.this.selectedSyllabus.getStartDate());
                    Calendar today = Calendar.getInstance();
                    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so this
                    // compares the calendar day only, not the time of day.
                    if(selectDate.get(1) == today.get(1) && selectDate.get(2) == today.get(2) && selectDate.get(5) == today.get(5)) {
                        CourseExpiryChecker courseExpiryChecker = new CourseExpiryChecker(SyllabusAct.this);
                        Course c = new Course();
                        c.setCourseName(SyllabusAct.this.selectedSyllabus.getCoursename());
                        c.setCourseId(Integer.valueOf(SyllabusAct.this.selectedSyllabus.getCourseid()));
                        c.setCategoryid(SyllabusAct.this.selectedSyllabus.getCategoryid());
                        // An expired course shows the buy dialog with the value 99 and stops here,
                        // so no network request is made.
                        if(courseExpiryChecker.isExpired(c)) {
                            SyllabusAct.this.showBuyDialog(c, 99, "您的课程已过期！", "申请重学", "取消");
                            return;
                        }

                        if(TextUtils.equals(SyllabusAct.this.selectedSyllabus.getTimerHintDate(), "1")){
                            SyllabusAct.this.requestVideoCode();
                        }else{
                            CustomToast.makeToast(SyllabusAct.this.appContext, "未到直播时间~", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CustomToast.makeToast(SyllabusAct.this.appContext, "直播未开始或已经结束~", Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        // The first load uses today's date, so the day list and this month's indicators fill on
        // start.
        this.loadLiveList(AppUtils.formatNow("yyyy-MM-dd"));
        this.findViewById(R.id.tvbt_liveday).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SyllabusAct.this.switchViewMode(v);
            }
        });
        this.findViewById(R.id.tvbt_livemonth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SyllabusAct.this.switchViewMode(v);
                SyllabusAct.this.calendarView.getCurrentDate();
            }
        });
        this.monthListView = (ExpandableListView)this.findViewById(R.id.expandablelistview_month);
        this.monthAdapter = new MonthAdapter();
        this.monthListView.setAdapter(this.monthAdapter);
        // Passing null removes the default expand indicator.
        this.monthListView.setGroupIndicator(null);
        this.monthListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Reads the session from the month map by group and child index. Unlike the day list,
            // the hint check runs before the expiry check, and only the course id is set on the
            // Course. Returning true marks the click as handled; the expired path returns false.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    SyllabusAct.this.selectedSyllabus = (Syllabus)((List)SyllabusAct.this.monthSyllabusMap.get(SyllabusAct.this.monthKeys.get(groupPosition))).get(childPosition);
                    Calendar selectDate = Calendar.getInstance();
                    selectDate.setTime(SyllabusAct.this.selectedSyllabus.getStartDate());
                    Calendar today = Calendar.getInstance();
                    if(selectDate.get(1) == today.get(1) && selectDate.get(2) == today.get(2) && selectDate.get(5) == today.get(5)) {

                        // The toast ends the click here, before the expiry check and the
                        // video-code request.
                        if(!TextUtils.equals(SyllabusAct.this.selectedSyllabus.getTimerHintDate(), "1")){
                            CustomToast.makeToast(SyllabusAct.this.appContext, "未到直播时间~", Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        CourseExpiryChecker courseExpiryChecker = new CourseExpiryChecker(SyllabusAct.this);
                        Course c = new Course();
                        c.setCourseId(Integer.valueOf(SyllabusAct.this.selectedSyllabus.getCourseid()));
                        if(courseExpiryChecker.isExpired(c)) {
                            SyllabusAct.this.showBuyDialog(c, 99, "您的课程已过期！", "申请重学", "取消");
                            return false;
                        }

                        SyllabusAct.this.requestVideoCode();
                    } else {
                        CustomToast.makeToast(SyllabusAct.this.appContext, "直播未开始或已经结束~", Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
        // The tab colours must match the initial day mode before any tab is tapped.
        this.updateTabColors();
        // The first run comes after a second, and the runnable then reposts itself.
        this.messageHandler.postDelayed(this.refreshRunnable, 1000L);
        this.findViewById(R.id.linearly_month).setVisibility(View.GONE);
        this.findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
        this.calendarView.getCurrentDate();
    }

    /**
     * Asks the server for the selected session's room by its channel number. The callback parses
     * the reply and stores the room details in the activity fields. It then sends handler message
     * 6, 7 or 8 by livesource, or 9 with the error text, so views and activities are touched only
     * on the handler's thread.
     */
    private void requestVideoCode() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");
        request.addParam("channelnumber", this.selectedSyllabus.getChannelnumber(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("sessionid", App.getAccount(this.appContext).getSessionid(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest failedRequest, Exception e) {
                SyllabusAct.this.dismissLoading();
                SyllabusAct.this.messageHandler.post(new Runnable() {
                    public void run() {
                        CustomToast.makeText(SyllabusAct.this.appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                SyllabusAct.this.dismissLoading();

                try {
                    String body = CloudApiClient.readResponse(response, request);
                    JSONObject result = new JSONObject(body);
                    // Fields are cleared first so values from an earlier session do not reach the
                    // next room when the reply lacks a key. optString yields an empty string for a
                    // missing key.
                    SyllabusAct.this.liveState = "";
                    SyllabusAct.this.videoCode = "";
                    SyllabusAct.this.title = "";
                    SyllabusAct.this.liveStreamFlv = "";
                    SyllabusAct.this.startTime = "";
                    SyllabusAct.this.endTime = "";
                    SyllabusAct.this.liveDate = "";
                    SyllabusAct.this.kejian = "";
                    SyllabusAct.this.errorMessage = "";
                    // optInt gives 0 when errcode is absent, and 0 counts as success.
                    SyllabusAct.this.errorCode = result.optInt("errcode");
                    SyllabusAct.this.liveSource = 0;

                    if(SyllabusAct.this.errorCode==0) {
                        SyllabusAct.this.liveState = result.optString("state");
                        SyllabusAct.this.liveSource = result.optInt("livesource");
                        // Encoded spaces in the video code are turned back into real spaces.
                        SyllabusAct.this.videoCode = result.optString("videocode").replaceAll("%20", " ");
                        SyllabusAct.this.title = result.optString("title");
                        SyllabusAct.this.startTime = result.optString("starttime");
                        SyllabusAct.this.endTime = result.optString("endtime");
                        SyllabusAct.this.liveDate = result.optString("date");
                        SyllabusAct.this.kejian = result.optString("kejian");
                        SyllabusAct.this.chatRoomId = result.optString("talkroomid");
                        String liveCover = result.optString("kejiancover");
                        String liveLogo = result.optString("cover");
                        // kejiancover is preferred, and the cover field is used when it is empty.
                        SyllabusAct.this.coverUrl = liveCover;
                        if(TextUtils.isEmpty(SyllabusAct.this.coverUrl)) {
                            SyllabusAct.this.coverUrl = liveLogo;
                        }

                        // parameters is read as a string and parsed again, which works whether the
                        // server sends a nested object or a JSON string. Bad JSON lands in the
                        // catch below and nothing opens. A livesource outside 1 to 3 also opens
                        // nothing.
                        if(SyllabusAct.this.liveSource == 1) {
                            JSONObject parameters = new JSONObject(result.optString("parameters").toString());
                            SyllabusAct.this.liveStreamFlv = parameters.optString("livestream_flv_od");
                            SyllabusAct.this.handler.sendEmptyMessage(6);
                        } else if(SyllabusAct.this.liveSource == 2) {
                            JSONObject parameters = new JSONObject(result.optString("parameters").toString());
                            SyllabusAct.this.serviceType = parameters.optString("serviceType");
                            SyllabusAct.this.number = parameters.optString("number");
                            SyllabusAct.this.replayNumber = parameters.optString("replaynumber");
                            SyllabusAct.this.sdkId = parameters.optString("sdkid");
                            SyllabusAct.this.replaySdkId = parameters.optString("replaysdkid");
                            SyllabusAct.this.domain = parameters.optString("domain");
                            SyllabusAct.this.studentToken = parameters.optString("studentToken");
                            SyllabusAct.this.studentClientToken = parameters.optString("studentClientToken");
                            SyllabusAct.this.uid = parameters.optString("uid");
                            SyllabusAct.this.handler.sendEmptyMessage(7);
                        } else if(SyllabusAct.this.liveSource == 3) {
                            JSONObject parameters = new JSONObject(result.optString("parameters").toString());
                            SyllabusAct.this.bjyRoomId = parameters.optString("room_id");
                            SyllabusAct.this.bjyUid = parameters.optString("bjy_uid");
                            SyllabusAct.this.bjyToken = parameters.optString("token");
                            SyllabusAct.this.handler.sendEmptyMessage(8);
                        }
                    }else{
                        SyllabusAct.this.errorMessage = result.optString("errmsg");
                        SyllabusAct.this.handler.sendEmptyMessage(9);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Needs the fields requestVideoCode has just stored. A state of vod opens the replay room with
     * the video code. Any other state opens the live room, and only the live state passes the flv
     * stream.
     */
    private void openLiveRoom() {
        if(TextUtils.equals("vod", liveState)) { //直播状态:live 正在直播中 ，vod 直播已结束
            ReplayCourse replayCourse = new ReplayCourse();
            replayCourse.setTitle(title);
            replayCourse.setChannelnumber(selectedSyllabus.getChannelnumber());
            replayCourse.setVideocode(videoCode);
            replayCourse.setStarttime(startTime);
            replayCourse.setEndtime(endTime);
            replayCourse.setDate(liveDate);
            replayCourse.setChatroomid(chatRoomId);
            replayCourse.setKejian(kejian);
            replayCourse.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, ReplayChatRoomAct.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", true);
            intent.putExtra("data", replayCourse);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", selectedSyllabus.getCategoryid());
            Course course = new Course();
            course.setCourseId(Integer.valueOf(selectedSyllabus.getCourseid()));
            course.setCourseName(selectedSyllabus.getCoursename());
            intent.putExtra("course", course);
            intent.putExtra("categoryname", selectedSyllabus.getCategoryname());
            startActivity(intent);
        } else {
            LiveCourse liveCourse = new LiveCourse();
            if(TextUtils.equals("live", liveState)) {
                liveCourse.setLivestream_flv(liveStreamFlv);
            }

            liveCourse.setTitle(title);
            liveCourse.setChannelnumber(selectedSyllabus.getChannelnumber());
            liveCourse.setChatroomtitle(title);
            liveCourse.setStarttime(startTime);
            liveCourse.setEndtime(endTime);
            liveCourse.setDate(liveDate);
            liveCourse.setChatroomid(chatRoomId);
            liveCourse.setKejian(kejian);
            liveCourse.setVideocover(coverUrl);
            Intent i = new Intent(appContext, LiveChatRoomAct.class);
            i.putExtra("LearnType", "26");
            i.putExtra("isReplay", false);
            i.putExtra("data", liveCourse);
            i.putExtra("fromPublicCourse", false);
            i.putExtra("categoryid", selectedSyllabus.getCategoryid());
            Course course = new Course();
            course.setCourseId(Integer.valueOf(selectedSyllabus.getCourseid()));
            course.setCourseName(selectedSyllabus.getCoursename());
            i.putExtra("course", course);
            i.putExtra("categoryname", selectedSyllabus.getCategoryname());
            startActivity(i);
        }
    }

    /**
     * Same split as openLiveRoom, for livesource 2. The replay path adds the replay number and
     * replay sdk id, and the live path adds the number and sdk id. Both add the service type,
     * domain, both tokens and uid.
     */
    private void openZhanShiRoom() {
        if(TextUtils.equals("vod", liveState)) { //直播状态:live 正在直播中 ，vod 直播已结束
            ReplayCourse replayCourse = new ReplayCourse();
            replayCourse.setTitle(title);
            replayCourse.setChannelnumber(selectedSyllabus.getChannelnumber());
            replayCourse.setVideocode(videoCode);
            replayCourse.setStarttime(startTime);
            replayCourse.setEndtime(endTime);
            replayCourse.setDate(liveDate);
            replayCourse.setChatroomid(chatRoomId);
            replayCourse.setKejian(kejian);
            replayCourse.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, ZhanShiReplayChatRoomActivity.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", true);
            intent.putExtra("data", replayCourse);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", selectedSyllabus.getCategoryid());
            Course course = new Course();
            course.setCourseId(Integer.valueOf(selectedSyllabus.getCourseid()));
            course.setCourseName(selectedSyllabus.getCoursename());
            intent.putExtra("course", course);
            intent.putExtra("categoryname", selectedSyllabus.getCategoryname());
            intent.putExtra("serviceType", this.serviceType);
            intent.putExtra("domain", this.domain);
            intent.putExtra("replaynumber", this.replayNumber);
            intent.putExtra("replaysdkid", this.replaySdkId);
            intent.putExtra("studentClientToken", this.studentClientToken);
            intent.putExtra("studentToken", this.studentToken);
            intent.putExtra("uid", this.uid);
            startActivity(intent);
        } else {
            LiveCourse liveCourse = new LiveCourse();
            liveCourse.setTitle(title);
            liveCourse.setChannelnumber(selectedSyllabus.getChannelnumber());
            liveCourse.setChatroomtitle(title);
            liveCourse.setStarttime(startTime);
            liveCourse.setEndtime(endTime);
            liveCourse.setDate(liveDate);
            liveCourse.setChatroomid(chatRoomId);
            liveCourse.setKejian(kejian);
            liveCourse.setVideocover(coverUrl);
            Intent i = new Intent(appContext, ZhanShiLiveChatRoomActivity.class);
            i.putExtra("LearnType", "26");
            i.putExtra("isReplay", false);
            i.putExtra("data", liveCourse);
            i.putExtra("fromPublicCourse", false);
            i.putExtra("categoryid", selectedSyllabus.getCategoryid());
            Course course = new Course();
            course.setCourseId(Integer.valueOf(selectedSyllabus.getCourseid()));
            course.setCourseName(selectedSyllabus.getCoursename());
            i.putExtra("course", course);
            i.putExtra("categoryname", selectedSyllabus.getCategoryname());
            i.putExtra("serviceType", this.serviceType);
            i.putExtra("domain", this.domain);
            i.putExtra("number", this.number);
            i.putExtra("sdkid", this.sdkId);
            i.putExtra("studentClientToken", this.studentClientToken);
            i.putExtra("studentToken", this.studentToken);
            i.putExtra("uid", this.uid);
            startActivity(i);
        }
    }

    /**
     * Same split for livesource 3. The replay room gets the room id under the videoid key plus the
     * token. The live room gets room_id and the bjy uid.
     */
    private void openBaiJiaYunRoom() {
        if(TextUtils.equals("vod", liveState)) { //直播状态:live 正在直播中 ，vod 直播已结束
            ReplayCourse replayCourse = new ReplayCourse();
            replayCourse.setTitle(title);
            replayCourse.setChannelnumber(selectedSyllabus.getChannelnumber());
            replayCourse.setVideocode(videoCode);
            replayCourse.setStarttime(startTime);
            replayCourse.setEndtime(endTime);
            replayCourse.setDate(liveDate);
            replayCourse.setChatroomid(chatRoomId);
            replayCourse.setKejian(kejian);
            replayCourse.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, BaiJiaYunReplayChatRoomActivity.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", true);
            intent.putExtra("data", replayCourse);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", selectedSyllabus.getCategoryid());
            Course course = new Course();
            course.setCourseId(Integer.valueOf(selectedSyllabus.getCourseid()));
            course.setCourseName(selectedSyllabus.getCoursename());
            intent.putExtra("course", course);
            intent.putExtra("categoryname", selectedSyllabus.getCategoryname());
            intent.putExtra("videoid", this.bjyRoomId);
            intent.putExtra("token", this.bjyToken);
            startActivity(intent);
        } else {
            LiveCourse liveCourse = new LiveCourse();
            liveCourse.setTitle(title);
            liveCourse.setChannelnumber(selectedSyllabus.getChannelnumber());
            liveCourse.setChatroomtitle(title);
            liveCourse.setStarttime(startTime);
            liveCourse.setEndtime(endTime);
            liveCourse.setDate(liveDate);
            liveCourse.setChatroomid(chatRoomId);
            liveCourse.setKejian(kejian);
            liveCourse.setVideocover(coverUrl);
            Intent i = new Intent(appContext, BaiJiaYunLiveChatRoomActivity.class);
            i.putExtra("LearnType", "26");
            i.putExtra("isReplay", false);
            i.putExtra("data", liveCourse);
            i.putExtra("fromPublicCourse", false);
            i.putExtra("categoryid", selectedSyllabus.getCategoryid());
            Course course = new Course();
            course.setCourseId(Integer.valueOf(selectedSyllabus.getCourseid()));
            course.setCourseName(selectedSyllabus.getCoursename());
            i.putExtra("course", course);
            i.putExtra("categoryname", selectedSyllabus.getCategoryname());
            i.putExtra("room_id", this.bjyRoomId);
            i.putExtra("uid", this.bjyUid);
            startActivity(i);
        }
    }

    /**
     * Only the two tab ids change the mode. Each shows its own container and hides the other, then
     * the tabs are recoloured.
     */
    private void switchViewMode(View v) {
        switch(v.getId()) {
            case R.id.tvbt_liveday:
                this.viewMode = 1;
                this.findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
                this.findViewById(R.id.linearly_month).setVisibility(View.GONE);
                break;
            case R.id.tvbt_livemonth:
                this.viewMode = 2;
                this.findViewById(R.id.linearly_month).setVisibility(View.VISIBLE);
                this.findViewById(R.id.linearly_day).setVisibility(View.GONE);
        }

        this.updateTabColors();
    }

    /**
     * The active tab takes the downLoadTextNomal colour and the other tab the item-title colour.
     */
    private void updateTabColors() {
        if(this.viewMode == 1) {
            ((TextView)this.findViewById(R.id.tvbt_liveday)).setTextColor(this.getResources().getColor(R.color.downLoadTextNomal));
            ((TextView)this.findViewById(R.id.tvbt_livemonth)).setTextColor(this.getResources().getColor(R.color.textColorforItemTitle));
        } else {
            ((TextView)this.findViewById(R.id.tvbt_livemonth)).setTextColor(this.getResources().getColor(R.color.downLoadTextNomal));
            ((TextView)this.findViewById(R.id.tvbt_liveday)).setTextColor(this.getResources().getColor(R.color.textColorforItemTitle));
        }

    }

    /**
     * Builds a centred dialog without a title, holding year, month and day pickers set to the
     * calendar's initial date. Changing the year or month updates the preview text. Confirm jumps
     * the calendar, reloads the list only when jumpToDate reports success, then closes the dialog.
     */
    private Dialog createTimeDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_syllabus_choose_time, (ViewGroup)null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // requestWindowFeature comes before setContentView below, as Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(contentView);
        final TextView timeText = (TextView)contentView.findViewById(R.id.dialog_time);
        final NumberPicker yearPicker = (NumberPicker)contentView.findViewById(R.id.picker_year);
        // The year runs from 1990 to 2030 and the day from 1 to 31 whatever the month. The chosen
        // day is passed to jumpToDate as is.
        yearPicker.setMaxValue(2030);
        yearPicker.setMinValue(1990);
        yearPicker.setValue(this.calendarView.getDateInit().getDateArray()[0]);
        final NumberPicker monthPicker = (NumberPicker)contentView.findViewById(R.id.picker_month);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(this.calendarView.getDateInit().getDateArray()[1]);
        final NumberPicker dayPicker = (NumberPicker)contentView.findViewById(R.id.picker_day);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setValue(this.calendarView.getDateInit().getDateArray()[2]);
        // Only year and month changes refresh the preview, since the day picker has no listener.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeText.setText(newVal + "年" + monthPicker.getValue() + "月");
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeText.setText(yearPicker.getValue() + "年" + newVal + "月");
            }
        });
        TextView cancel = (TextView)contentView.findViewById(R.id.btn_cancel);
        TextView confirm = (TextView)contentView.findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A failed jump leaves the list unchanged but still closes the dialog.
                if(SyllabusAct.this.calendarView.jumpToDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue())) {
                    SyllabusAct.this.loadLiveList(SyllabusAct.this.formatDate(SyllabusAct.this.calendarView.getCurrentDate()));
                }

                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Request ID 0 is the loadLiveList reply, and ID 1 is a month reply grouped by day. Both keep
     * only sessions whose categoryid equals the current exam id, and both end by messaging
     * handler.
     */
    @Override
    protected void onJsonResult(JSONObject result, int requestID) {
        JSONArray livelist;
        switch(requestID) {
            case 0:
                JSONArray datelist = result.optJSONArray("datelist");
                // Only the first reply for a month adds its dates, which keeps calendarDates free
                // of repeats when the user pages back.
                if(!this.loadedMonths.contains(this.queryMonth)) {
                    this.loadedMonths.add(this.queryMonth);
                    if(datelist != null && datelist.length() > 0) {
                        for(int i = 0; i < datelist.length(); ++i) {
                            JSONObject daySyllabus = datelist.optJSONObject(i);
                            String date = daySyllabus.optString("date");
                            String[] d = date.split("-");
                            Calendar c = Calendar.getInstance();
                            // Dates arrive as yyyy-MM-dd, and the month is shifted to Calendar's
                            // 0-based value.
                            c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                            this.calendarDates.add(c);
                        }

                        // Removing a pending message 1 before posting a new one 200 ms later
                        // collapses a burst of replies into a single redraw.
                        this.handler.removeMessages(1);
                        this.handler.sendEmptyMessageDelayed(1, 200L);
                    }
                }

                livelist = result.optJSONArray("livelist");
                // The list is cleared even when the reply has no livelist, so an empty day shows
                // the empty view.
                this.daySyllabusList.clear();
                if(livelist != null && livelist.length() > 0) {
                    for(int i = 0; i < livelist.length(); ++i) {
                        JSONObject syllabusJSONObject = livelist.optJSONObject(i);
                        Syllabus syllabus = (new Gson()).fromJson(syllabusJSONObject.toString(), Syllabus.class);
                        if(TextUtils.equals(syllabus.getCategoryid(), this.exam.getId())) {
                            this.daySyllabusList.add(syllabus);
                        }
                    }
                }

                this.handler.sendEmptyMessage(2);
                break;
            case 1:
                livelist = result.optJSONArray("livelist");
                // The map and the key list are cleared together, so group indexes stay aligned
                // with the new reply.
                this.monthSyllabusMap.clear();
                this.monthKeys.clear();
                if(livelist != null && livelist.length() > 0) {
                    for(int i = 0; i < livelist.length(); ++i) {
                        JSONObject daySyllabusListJSONObject = livelist.optJSONObject(i);
                        String key = String.format("%s %s", new Object[]{daySyllabusListJSONObject.optString("livedate"), daySyllabusListJSONObject.optString("weak")});
                        ArrayList<Syllabus> daySyllabusList = new ArrayList();
                        JSONArray ams = daySyllabusListJSONObject.optJSONArray("am");
                        if(ams != null && ams.length() > 0) {
                            for(int j = 0; j < ams.length(); ++j) {
                                JSONObject syllabusJSONObject = ams.optJSONObject(j);
                                Syllabus syllabus = (new Gson()).fromJson(syllabusJSONObject.toString(), Syllabus.class);
                                if(TextUtils.equals(syllabus.getCategoryid(), this.exam.getId())) {
                                    daySyllabusList.add(syllabus);
                                }
                            }
                        }

                        JSONArray pms = daySyllabusListJSONObject.optJSONArray("pm");
                        if(pms != null && pms.length() > 0) {
                            for(int j = 0; j < pms.length(); ++j) {
                                JSONObject syllabusJSONObject = pms.optJSONObject(j);
                                Syllabus syllabus = (new Gson()).fromJson(syllabusJSONObject.toString(), Syllabus.class);
                                if(TextUtils.equals(syllabus.getCategoryid(), this.exam.getId())) {
                                    daySyllabusList.add(syllabus);
                                }
                            }
                        }

                        JSONArray nigths = daySyllabusListJSONObject.optJSONArray("night");
                        if(nigths != null && nigths.length() > 0) {
                            for(int j = 0; j < nigths.length(); ++j) {
                                JSONObject syllabusJSONObject = nigths.optJSONObject(j);
                                Syllabus syllabus = (new Gson()).fromJson(syllabusJSONObject.toString(), Syllabus.class);
                                if(TextUtils.equals(syllabus.getCategoryid(), this.exam.getId())) {
                                    daySyllabusList.add(syllabus);
                                }
                            }
                        }

                        // A day's group is added even when the category filter leaves it with no
                        // sessions.
                        this.monthKeys.add(key);
                        this.monthSyllabusMap.put(key, daySyllabusList);
                    }
                }

                this.handler.sendEmptyMessage(3);
        }

    }

    /**
     * Reads groups and children straight from monthSyllabusMap through monthKeys, so it should
     * only be notified after both have been rebuilt.
     */
    private class MonthAdapter extends BaseExpandableListAdapter {
        public Object getChild(int groupPosition, int childPosition) {
            return ((List)SyllabusAct.this.monthSyllabusMap.get(SyllabusAct.this.monthKeys.get(groupPosition))).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return (long)childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            // The lookup by key expects every key in monthKeys to be present in the map.
            return ((List)SyllabusAct.this.monthSyllabusMap.get(SyllabusAct.this.monthKeys.get(groupPosition))).size();
        }

        public Object getGroup(int groupPosition) {
            return SyllabusAct.this.monthSyllabusMap.get(SyllabusAct.this.monthKeys.get(groupPosition));
        }

        public int getGroupCount() {
            return SyllabusAct.this.monthSyllabusMap.size();
        }

        public long getGroupId(int groupPosition) {
            return (long)groupPosition;
        }

        /**
         * Reuses a recycled header view and only sets its text to the group key.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)SyllabusAct.this.getSystemService("layout_inflater");
                convertView = layoutInflater.inflate(R.layout.month_expand_parent_item, (ViewGroup)null);
            }

            TextView title = (TextView)convertView.findViewById(R.id.parent_title);
            title.setText((CharSequence)SyllabusAct.this.monthKeys.get(groupPosition));
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Child rows reuse the day item layout but show only the category, the title and the start
         * time after an S: prefix. No timer hint is bound here.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)SyllabusAct.this.getSystemService("layout_inflater");
                convertView = layoutInflater.inflate(R.layout.act_syllabus_listview_item, (ViewGroup)null);
            }

            Syllabus syllabus = (Syllabus)((List)SyllabusAct.this.monthSyllabusMap.get(SyllabusAct.this.monthKeys.get(groupPosition))).get(childPosition);
            TextView categoryView = (TextView)convertView.findViewById(R.id.listview_item_categoryname);
            categoryView.setText(syllabus.getCategoryname() + " — " + syllabus.getCoursename());
            TextView titleView = (TextView)convertView.findViewById(R.id.listview_item_title);
            titleView.setText(syllabus.getTitle());
            TextView timeView = (TextView)convertView.findViewById(R.id.listview_item_starttime);
            timeView.setText("S:" + syllabus.getStarttime());
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Wraps daySyllabusList. The resource id 0 is never inflated by the base class, because
     * getView is overridden.
     */
    private class DayAdapter extends ArrayAdapter<Syllabus> {
        public DayAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Syllabus> objects) {
            super(context, resource, objects);
        }

        /**
         * Shared by getView and the one-second refresh. A hint of 1 shows the live text, 0 shows
         * the ended text in grey, and anything else is shown after a countdown prefix. A null hint
         * leaves whatever text the recycled view already had.
         */
        public void bindTimerHint(int position, ViewHolder holder) {
            Syllabus syllabus = this.getItem(position);
            String hint = syllabus.getTimerHintDate();
            if(hint != null) {
                if(hint.equals("1")) {
                    holder.timerHintView.setText("正在直播中");
                    holder.timerHintView.setTextColor(SyllabusAct.this.getResources().getColor(R.color.g3880e6));
                } else if(hint.equals("0")) {
                    holder.timerHintView.setText("已结束");
                    holder.timerHintView.setTextColor(SyllabusAct.this.getResources().getColor(R.color.gb3b3b3));
                } else {
                    holder.timerHintView.setText("倒计时" + hint);
                    holder.timerHintView.setTextColor(SyllabusAct.this.getResources().getColor(R.color.g3880e6));
                }
            }

        }

        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            DayAdapter.ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(SyllabusAct.this.appContext).inflate(R.layout.act_syllabus_listview_item, (ViewGroup)null);
                // A new row looks up its text views once and stores them in the tag, and recycled
                // rows reuse that holder.
                holder = new DayAdapter.ViewHolder();
                holder.categoryView = (TextView)convertView.findViewById(R.id.listview_item_categoryname);
                holder.titleView = (TextView)convertView.findViewById(R.id.listview_item_title);
                holder.startTimeView = (TextView)convertView.findViewById(R.id.listview_item_starttime);
                holder.timerHintView = (TextView)convertView.findViewById(R.id.timer_hint_date);
                convertView.setTag(holder);
            } else {
                holder = (DayAdapter.ViewHolder)convertView.getTag();
            }

            // The first row gets 30 on top, the last row 30 at the bottom, and other edges get 15.
            // With a single row, position 0 matches first, so that row gets 30 on top and 15 at
            // the bottom.
            if(position == 0) {
                convertView.setPadding(30, 30, 30, 15);
            } else if(position == this.getCount() - 1) {
                convertView.setPadding(30, 15, 30, 30);
            } else {
                convertView.setPadding(30, 15, 30, 15);
            }

            this.bindTimerHint(position, holder);
            Syllabus syllabus = this.getItem(position);
            holder.categoryView.setText(syllabus.getCategoryname() + " — " + syllabus.getCoursename());
            holder.titleView.setText(syllabus.getTitle());
            holder.startTimeView.setText(syllabus.getStarttime() + "-" + syllabus.getEndtime());
            return convertView;
        }

        /**
         * Cached child views stored as the row tag, which refreshRunnable also reads.
         */
        class ViewHolder {
            TextView categoryView;
            TextView titleView;
            TextView startTimeView;
            TextView timerHintView;
        }
    }
}
