/*
 * Shows the daily practice screen for one course. It has a week strip, a month popup opened on
 * demand, and a panel with the chosen day's question counts and a material link. On create it asks
 * for the practice dates from one month back. onJsonSuccess merges them into practiceList and
 * studyStatusMap, and the handler passes the map to the calendars and, on the first load only,
 * asks for today's detail. A day click in either calendar turns the date into a paper id through
 * getPaperIdForDate and requests that paper's detail, whose counts drive updateTopicView. The
 * start button fetches the paper and opens QuestionAct with request code 3, and its result reloads
 * both the dates and the detail.
 */
package com.prisavan.activities;

import com.welvefen.calendarview.listener.OnMonthClickListener;
import com.welvefen.calendarview.listener.OnMonthPageChangeListener;
import com.welvefen.calendarview.listener.OnWeekClickListener;
import com.welvefen.calendarview.listener.OnWeekPageChangeListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.DailyPracticeList;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.welvefen.calendarview.calendar.MonthCalendar;
import com.welvefen.calendarview.calendar.WeekCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timeline.CalendarDate;

import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;

/**
 * 每日一练页面
 */
public class DailyPracticeAct extends BaseApiActivity implements View.OnClickListener {

    /**
     * Anchor for the month popup; the popup is shown below it and sized from the bottom edge of
     * its visible rect.
     */
    public View titleBar;
    /**
     * Read from the "courseId" intent extra in onCreate and sent with the date-list and paper
     * requests.
     */
    public String courseId;
    /**
     * Overwritten by every calendar click and by every detail response; the start button, the
     * material link and the result refresh all read whatever value is current.
     */
    public String paperId;// 当日试卷id
    /**
     * Stays true until the first date-list result reaches the handler, so today's detail is
     * requested automatically only once.
     */
    public boolean initialLoad = true;
    /**
     * Reused by onActivityResult, so the refresh asks for the same range the calendar last
     * requested.
     */
    public String startDate;// 取前一个月的日期
    public String date;
    /**
     * Both counts are zero until a detail response arrives; updateTopicView and the paper response
     * compare them to pick the panel state and the question mode.
     */
    public int totalCount;//答题总数
    public int studyCount;//已完成总数
    /**
     * When empty, the material layout is hidden and tapping the material text shows a toast
     * instead of opening the PDF screen.
     */
    public String kejianUrl;
    public LinearLayout monthlyPopupLayout;
    public WeekCalendar weekCalendar;
    /**
     * Stays null until the month popup is first built, which is why the week-calendar callbacks
     * check it before use.
     */
    public MonthCalendar monthCalendar;
    public View pdfViewLayout;
    public View noShuatiLayout;// 暂无答题
    public View shuatiLayout;
    public TextView todayPdfText;
    public ImageView todayTopicImage;
    public TextView todayTopicText;
    public TextView todayTopicButton;

    /**
     * Only ever appended to and never cleared, so reloading an overlapping range adds the same
     * dates again and getPaperIdForDate returns the earliest entry that matches.
     */
    public List<DailyPracticeList> practiceList = new ArrayList<>(); // 每日一练数据源
    public List<String> dateList = new ArrayList<>();
    /**
     * Keyed by the server's date string; a later result for the same date replaces the earlier
     * value, and the map object itself is handed to both calendars.
     */
    public Map<String, Object> studyStatusMap = new HashMap<>();// <日期,该日期的状态（做过题） 封装>

    /**
     * Receives the results of both requests: what 1 after the date list is merged, what 2 after a
     * day's detail has been stored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    weekCalendar.setMapPointList(studyStatusMap);
                    if (monthCalendar != null) {
                        monthCalendar.setMapPointList(studyStatusMap);
                    }
                    // On the first date list only, today's paper is looked up once the list
                    // exists; later date lists only refresh the marks.
                    if (initialLoad) {
                        initialLoad = false;
                        changeCalendarState();
                    }
                    break;
                case 2:
                    updateTopicView();
                    break;
            }
        }
    };

    /**
     * Subtracts one calendar month from the given date and formats it for the "startdate"
     * parameter; Calendar.add clamps the day, so day 31 of a month that follows a 30-day month
     * gives day 30.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatLastMonth(Date date) {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, -1);
        return s.format(cal.getTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_practic);
        // The range starts one month before the current moment, so the first request covers the
        // past month.
        startDate = formatLastMonth(new Date(System.currentTimeMillis()));
        initViews();
        // Must be set before loadPracticeDates, because that method puts courseId into the request
        // parameters.
        courseId = getIntent().getStringExtra("courseId");
        loadPracticeDates(startDate);
    }

    /**
     * 请求从 startDate 开始的每日一练日期列表
     *
     * @param startDate
     */
    public void loadPracticeDates(String startDate) {
        HashMap<String, String> paramsMap = new HashMap<>(16);
        paramsMap.put("uid", App.loadAccount(this).getUid());
        paramsMap.put("sessionid", App.loadAccount(this).getSessionid());
        paramsMap.put("courseid", courseId);
        paramsMap.put("startdate", startDate);
        // Index 1032 routes the JSON reply to the first branch of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/userInfo/getDayExamDateList",
                "【班级】每日一练日期列表", paramsMap, 1032);
    }

    /**
     * 请求每日一练详情
     * paperId 当天试卷id
     */
    public void loadPracticeDetail(String paperId) {
        // A null or empty id, for example when no practice exists for a date, sends no request,
        // and the panel keeps the previous day's values.
        if (paperId == null || TextUtils.isEmpty(paperId)) {
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", App.loadAccount(this).getUid());
        paramsMap.put("sessionid", App.loadAccount(this).getSessionid());
        paramsMap.put("paperid", paperId);
        // Index 1033 routes the JSON reply to the detail branch of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/userInfo/getDayExamDetail",
                "【班级】每日一练详情", paramsMap, 1033);
    }

    /**
     * Must run after setContentView, since every view here is looked up in the activity layout.
     */
    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        // 弹出月份日历按钮
        monthlyPopupLayout = (LinearLayout) findViewById(R.id.linear_monthly_popup);
        monthlyPopupLayout.setOnClickListener(this);
        // 周日历
        weekCalendar = (WeekCalendar) findViewById(R.id.weekCalendar);
        pdfViewLayout = findViewById(R.id.pdfView_layout);
        noShuatiLayout = findViewById(R.id.no_shuatilayout);
        shuatiLayout = findViewById(R.id.shuati_layout);
        // The listeners are registered before todayPdfText is looked up; this works because they
        // only touch it when a day is clicked, after initViews has finished.
        initCalendarListeners();

        // 资料和答题显示
        todayPdfText = (TextView) findViewById(R.id.textview_today_pdf);
        todayTopicImage = (ImageView) findViewById(R.id.imageview_today_topic);
        todayTopicText = (TextView) findViewById(R.id.textview_today_topic);
        todayTopicButton = (TextView) findViewById(R.id.button_today_topic);
        todayPdfText.setOnClickListener(this);
        todayTopicButton.setOnClickListener(this);
    }

    public final void initCalendarListeners() {
        // A click with a known paper loads that day; otherwise the selection falls back to today
        // on both calendars.
        weekCalendar.setOnClickWeekCalendarListener(new OnWeekClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onWeekClick(CalendarDate date) {
                // Stored before the check so that the start button and the material link use the
                // clicked day's paper.
                paperId = getPaperIdForDate(date);
                // 存在练习 查询
                if (!TextUtils.isEmpty(paperId)) {
                    loadPracticeDetail(paperId);
                    todayPdfText.setText(date.getMonth() + "月" + date.getDay() + "日每日一练资料");
                    // Keeps the month popup on the same day, but only once the popup has been
                    // created.
                    if (monthCalendar != null) {
                        monthCalendar.selectDate(date.getYear(), date.getMonth(), date.getDay());
                    }
                } else { // 为空则回到今天查询
                    // If today has no paper either, getPaperIdForDate returns null,
                    // loadPracticeDetail sends nothing, and the panel keeps showing the earlier
                    // detail.
                    CustomToast.makeToast(context, "练习正在配置中", 1000).show();
                    CalendarDate nowDate = new CalendarDate();
                    if (monthCalendar != null) {
                        monthCalendar.selectDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay(), true);
                    }
                    todayPdfText.setText(nowDate.getMonth() + "月" + nowDate.getDay() + "日每日一练资料");
                    weekCalendar.selectDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay());
                    paperId = getPaperIdForDate(nowDate);
                    loadPracticeDetail(paperId);
                }
            }
        });

        // Each page change in the week strip asks again for dates starting one month before the
        // date the calendar reports for the new page.
        weekCalendar.setOnWeekCalendarPageChangeListener(new OnWeekPageChangeListener() {
            @Override
            public void onWeekPageChange(CalendarDate date) {
                Date date2 = new Date(date.getTimeInMillis());
                startDate = formatLastMonth(date2);
                // 再次取一个月的练习
                loadPracticeDates(startDate);
            }
        });
    }

    /**
     * 更新答题视图
     */
    public final void updateTopicView() {
        // A zero total keeps the answer area visible but hides the image and the count text,
        // leaving only the "立即练习" button.
        if (totalCount == 0) {
            shuatiLayout.setVisibility(View.VISIBLE);
            noShuatiLayout.setVisibility(View.GONE);
            todayTopicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_pre);
            todayTopicText.setTextColor(getResources().getColor(R.color.g999999));
            todayTopicImage.setVisibility(View.INVISIBLE);
            todayTopicText.setVisibility(View.INVISIBLE);
            todayTopicButton.setText("立即练习");
        } else {
            shuatiLayout.setVisibility(View.VISIBLE);
            noShuatiLayout.setVisibility(View.GONE);
            todayTopicImage.setVisibility(View.VISIBLE);
            todayTopicText.setVisibility(View.VISIBLE);
            // Nothing has been answered yet, so the count text is shown with its second half
            // highlighted.
            if (studyCount == 0) {
                todayTopicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_pre);
                todayTopicText.setTextColor(getResources().getColor(R.color.g999999));
                String str = "今日习题：共" + totalCount + "道/" + "已完成" + studyCount + "道";
                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_bar_title));
                // The span starts after the prefix: for 5 questions the prefix "今日习题：共5道/" is 9
                // characters long, so "已完成0道", from 9 to 14, takes the theme color.
                spannableString.setSpan(foregroundColorSpan, ("今日习题：共" + totalCount + "道/").length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                todayTopicText.setText(spannableString);
                todayTopicButton.setText("立即练习");
            } else if (studyCount == totalCount) {
                // All questions answered; the finished image is shown and the button switches to
                // reviewing the questions.
                todayTopicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_finish);
                todayTopicText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                todayTopicText.setText("今日习题已完成");
                todayTopicButton.setText("查看习题");

            } else {
                // Partly done, so the text is the same as in the zero case but the button reads
                // "继续练习".
                todayTopicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_pre);
                todayTopicText.setTextColor(getResources().getColor(R.color.g999999));
                String str = "今日习题：共" + totalCount + "道/" + "已完成" + studyCount + "道";
                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_bar_title));
                spannableString.setSpan(foregroundColorSpan, ("今日习题：共" + totalCount + "道/").length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                todayTopicText.setText(spannableString);
                todayTopicButton.setText("继续练习");
            }
        }
        // The material layout depends only on kejianUrl, whatever the counts are.
        if (TextUtils.isEmpty(kejianUrl)) {
            pdfViewLayout.setVisibility(View.GONE);
        } else {
            pdfViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onJsonSuccess(org.json.JSONObject response, int whichApi) {
        super.onJsonSuccess(response, whichApi);
        // Each entry adds a row to practiceList, a date to dateList and a status to
        // studyStatusMap.
        if (whichApi == 1032) {
            if (response.has("list")) {
                JSONArray list = response.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject temp = list.optJSONObject(i);
                        DailyPracticeList practiceList = new DailyPracticeList();
                        practiceList.setDate(temp.optString("date"));
                        practiceList.setIsStudy(temp.optInt("isStudy"));
                        practiceList.setPaperid(temp.optString("paperid"));
                        this.practiceList.add(practiceList);
                        dateList.add(temp.optString("date"));
                        studyStatusMap.put(temp.optString("date"), temp.optInt("isStudy"));
                    }
                }
            }
            // Sent even when there is no "list" key, so the calendars still refresh and the
            // first-load lookup still runs with whatever was collected before.
            handler.sendEmptyMessage(1);
        } else if (whichApi == 1033) {
            JSONObject dayexam;
            try {
                // optString returns the JSON text of a nested object, so this parses both an
                // object and a string-encoded object; if the key is missing the empty string fails
                // to parse, the fields keep their old values, and message 2 redraws them.
                dayexam = new JSONObject(response.optString("dayexam").toString());
                totalCount = dayexam.optInt("totalnumber");//答题总数
                studyCount = dayexam.optInt("studynumber");//已完成总数
                date = dayexam.optString("date");
                kejianUrl = dayexam.optString("kejianurl");
                // The server's paper id replaces the one chosen by the click, so later actions use
                // the id of the detail that was actually shown.
                paperId = dayexam.optString("paperid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(2);
        }
    }

    // 根据日期知道相应的试卷ID
    public final String getPaperIdForDate(CalendarDate date) {
        // Linear scan that returns the first entry whose date text equals the date's string form
        // exactly, or null when none matches; entries without a date are skipped.
        for (int i = 0; i < practiceList.size(); i++) {
            if (!TextUtils.isEmpty(practiceList.get(i).getDate())) {
                if (TextUtils.equals(practiceList.get(i).getDate(), date.getDate().toString())) {
                    return practiceList.get(i).getPaperid();
                }
            }
        }
        return null;
    }

    /**
     * 加载今天的练习详情
     */
    private void changeCalendarState() {
        // Builds today's date as "yyyy-MM-dd", parses it into a CalendarDate and looks up its
        // paper in the same way a calendar click does.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String date = format.format(cal.getTime());
        paperId = getPaperIdForDate(CalendarDate.parse(date));
        loadPracticeDetail(paperId);
        // Calendar.MONTH is zero-based, and the integer sum runs before the string concatenation,
        // so a MONTH value of 0 gives "1月".
        todayPdfText.setText(cal.get(Calendar.MONTH) + 1 + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日每日一练资料");
    }

    /**
     * 显示登录提示
     */
    public void showLoginDialog() {
        // Full-screen dialog that can't be cancelled by touch or back; it is dismissed only
        // through one of its two buttons.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View layout = LayoutInflater.from(context).inflate(
                R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        // The window is sized to the whole display, so the transparent dialog covers the screen.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);

        layout.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the login mode screen and closes the dialog, leaving this activity
                // underneath.
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the prompt leaves the practice screen altogether, not just the dialog.
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);

        dialog.show();
    }

    /**
     * Created on the first popup request and reused after that, so its month calendar keeps its
     * page between openings.
     */
    public CalendarPopup calendarPopup;

    /**
     * 月历弹窗
     */
    public final void showCalendarPopup() {
        // A new popup sets the marks in its constructor; a reused one gets them again here because
        // date lists may have arrived since it was last shown.
        if (calendarPopup == null) {
            calendarPopup = new CalendarPopup(getApplicationContext());
        } else {
            monthCalendar.setMapPointList(studyStatusMap);
        }
        // showAsDropDown is overridden below to size the popup to the space under the title bar.
        calendarPopup.showAsDropDown(titleBar);
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 月历弹窗
     */
    public class CalendarPopup extends PopupWindow {
        /**
         * Built with the application context; its views are inflated from that context, while the
         * anchor's context is used when it is shown.
         */
        public Context context;
        /**
         * Holds the last page requested with the arrow buttons.
         */
        public int pageIndex = 0;

        public CalendarPopup(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_a_calendar_pop_up, null, false);
            setContentView(contentView);
            this.context = context;
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));
            setAnimationStyle(R.style.AnimTop);
            setFocusable(true);
            initPopupViews(contentView);
        }

        public final void initPopupViews(View contentView) {
            ImageView imageClose = (ImageView) contentView.findViewById(R.id.imageclose);
            ImageView imageLeft = (ImageView) contentView.findViewById(R.id.imageleft);
            ImageView imageRight = (ImageView) contentView.findViewById(R.id.imageright);
            TextView textviewToday = (TextView) contentView.findViewById(R.id.textview_today);
            final TextView textviewMonth = (TextView) contentView.findViewById(R.id.textview_month);
            // Fills the activity's monthCalendar field, which the week-calendar callbacks and
            // showCalendarPopup rely on once the popup exists.
            monthCalendar = (MonthCalendar) contentView.findViewById(R.id.monthCalendar);
            monthCalendar.setMapPointList(studyStatusMap);

            imageLeft.setOnClickListener(v -> goPrevMonth(v));
            imageRight.setOnClickListener(v -> goNextMonth(v));

            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarPopup.this.dismiss();
                }
            });
            // Moves both calendars and the material label to today, loads today's paper if one
            // exists, and closes the popup.
            textviewToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CalendarDate nowDate = new CalendarDate();
                    monthCalendar.selectDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay(), true);
                    todayPdfText.setText(nowDate.getMonth() + "月" + nowDate.getDay() + "日每日一练资料");
                    weekCalendar.selectDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay());
                    paperId = getPaperIdForDate(nowDate);
                    loadPracticeDetail(paperId);
                    CalendarPopup.this.dismiss();
                }
            });

            // Month clicks follow the same rule as week clicks: a known paper selects that day in
            // the week strip, an unknown one falls back to today; the popup closes in both cases.
            monthCalendar.setOnClickMonthCalendarListener(new OnMonthClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onMonthClick(CalendarDate date) {
                    paperId = getPaperIdForDate(date);
                    if (!TextUtils.isEmpty(paperId)) {
                        weekCalendar.selectDate(date.getYear(), date.getMonth(), date.getDay());
                        todayPdfText.setText(date.getMonth() + "月" + date.getDay() + "日每日一练资料");
                        loadPracticeDetail(paperId);
                    } else {
                        // The toast uses the popup's application context, not the activity.
                        CustomToast.makeToast(context, "练习正在配置中", 1000).show();
                        CalendarDate nowDate = new CalendarDate();
                        monthCalendar.selectDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay(), true);
                        todayPdfText.setText(nowDate.getMonth() + "月" + nowDate.getDay() + "日每日一练资料");
                        weekCalendar.selectDate(nowDate.getYear(), nowDate.getMonth(), nowDate.getDay());
                        paperId = getPaperIdForDate(nowDate);
                        loadPracticeDetail(paperId);
                    }
                    CalendarPopup.this.dismiss();
                }
            });
            // The header always shows the new month, but dates are requested again only for months
            // that are not after the current one.
            monthCalendar.setOnMonthCalendarPageChangeListener(new OnMonthPageChangeListener() {
                @Override
                public void onMonthPageChange(CalendarDate date) {
                    textviewMonth.setText(date.getYear() + "年" + date.getMonth() + "月");
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = (cal.get(Calendar.MONTH)) + 1;
                    // For a current month 5 of year Y, a page for month 4 or 5 of Y or any month
                    // of an earlier year triggers a request, while month 6 of Y or any later year
                    // does not.
                    if (date.getYear() <= year) {
                        if (date.getYear() == year) {
                            if (date.getMonth() <= month) {
                                Date date2 = new Date(date.getTimeInMillis());
                                startDate = formatLastMonth(date2);
                                // 再次取一个月的练习
                                loadPracticeDates(startDate);
                            }

                        } else {
                            Date date2 = new Date(date.getTimeInMillis());
                            startDate = formatLastMonth(date2);
                            // 再次取一个月的练习
                            loadPracticeDates(startDate);
                        }
                    }
                }
            });

        }

        /**
         * The arrows only move the pager one page; any date reload happens through the page-change
         * listener.
         */
        private void goPrevMonth(View v) {
            pageIndex = monthCalendar.getCurrentItem() - 1;
            monthCalendar.setCurrentItem(pageIndex);
        }
        private void goNextMonth(View v) {
            pageIndex = monthCalendar.getCurrentItem() + 1;
            monthCalendar.setCurrentItem(pageIndex);
        }

        /**
         * The anchor's context is cast to Activity, so the anchor must belong to an activity
         * window, as titleBar does.
         */
        @Override
        public void showAsDropDown(View anchor) {

            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);

            Activity activity = (Activity) anchor.getContext();
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            // Sets the popup height from the bottom of the decor view's visible frame minus the
            // bottom of the anchor's visible rect. For example, a frame bottom of 1920 and an anchor
            // bottom of 1800 give 120 px. This must run before super.showAsDropDown so the popup
            // opens at that height.
            setHeight(frame.bottom - visibleFrame.bottom);

            super.showAsDropDown(anchor);
        }
    }

    /**
     * If the light status bar mode can't be set, a black status bar with alpha 0x55 (85 of 255,
     * about one third opaque) is used instead.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the one used when QuestionAct is started; both the dates and the current day's
        // counts are reloaded, and the dates are appended again to practiceList.
        if (requestCode == 3) {// 完成答题请求
            // 再次取一个月的练习刷新
            loadPracticeDates(startDate);
            loadPracticeDetail(paperId);
        }
    }

    /**
     * Routes the month popup button, the start button and the material text; other ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_monthly_popup: // 点击弹出月份日历
                showCalendarPopup();
                break;
            case R.id.button_today_topic: // 开始答题
                 // The question screen opens only after the paper request succeeds.
                 requestDailyPaper();
                break;
            case R.id.textview_today_pdf: // PDF资料
                // kejianUrl and paperId come from the latest detail response.
                if (TextUtils.isEmpty(kejianUrl)) {
                    CustomToast.makeToast(context, "暂无资料", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, DailyPracticePDFActivity.class);
                    intent.putExtra("title", "每日一练PDF资料");
                    intent.putExtra("paperid", paperId);
                    intent.putExtra("kejianurl", kejianUrl);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts type "133" with the current course and paper; the reply goes to a new
     * PaperResponseListener, which replaces the one in the field.
     */
    public final void requestDailyPaper() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("courseid", courseId);
        paramsMap.put("paperid", paperId);
        paramsMap.put("type", "133");//每日一练
        paperResponseListener = new PaperResponseListener();

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", paramsMap,
                paperResponseListener, null);
    }

    public PaperResponseListener paperResponseListener;

    /**
     * 每日一练试卷请求的响应类
     */
    public class PaperResponseListener implements Response.Listener {

        /**
         * Parses the reply and acts on "errcode": 0 opens the questions, the other known codes
         * show prompts, and any other code shows "errmsg"; parse errors are only printed.
         */
        @Override
        public void onResponse(Object response) {

            try {
                JSONObject jo = new JSONObject(response.toString());
                int error_code = jo.optInt("errcode");
                String error_msg = jo.optString("errmsg");
                // The parsed paper is stored on the shared App object, where it is left for the
                // question screen.
                if (error_code == 0) {
                    App app = App.loadSelectedCategory();
                    app.testPaper = TestPaperNew.parse(jo);
                    // A paper without questions opens nothing and shows no message.
                    if (app.testPaper != null && app.testPaper.getQuestionList().size() > 0) {
                        Intent intent = new Intent();
                        // Mode "1" is used only when at least one question exists and all are
                        // answered; otherwise mode "3", including when the counts are still zero.
                        if (totalCount == studyCount && totalCount >= 1) {//已完成
                            intent.putExtra("isAnalysisMode", "1");
                        } else {
                            intent.putExtra("isAnalysisMode", "3");
                        }
                        intent.putExtra("learnType", "133");
                        intent.putExtra("typetitle", "每日一练");
                        intent.putExtra("unitid", paperId);
                        intent.putExtra("courseId", courseId);
                        intent.setClass(context, QuestionAct.class);
                        startActivityForResult(intent, 3);// 请求码 3  完成答题后 刷新
                    }
                } else if (error_code == 10004) {
                    // Code 10004 offers the course purchase screen for the selected category, or
                    // closes the dialogs.
                    context.getResources();
                    showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),
                            context.getResources().getString(R.string.buy_course_content), context.getResources()
                                    .getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View dialog2) {
                                    Intent intent = new Intent(context, VIPCoursesActivity.class);
                                    intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                    context.startActivity(intent);
                                }
                            }, context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View dialog2) {
                                    dismissDialogs();
                                }
                            }, true);
                } else if (error_code == 10003) { // 去签协议
                    // Code 10003 offers to open the agreement screen for this course, or closes
                    // the dialogs.
                    getResources();
                    showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View dialog2) {
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                        }
                    }, "返 回", new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View dialog2) {
                            dismissDialogs();
                        }
                    }, true);
                } else if (error_code == 20004) {
                    // Code 20004 shows the full-screen login prompt.
                    showLoginDialog();
                } else {
                    // Any other non-zero code shows the server's "errmsg" text.
                    showErrorMessage(error_msg);
                }
            } catch (Exception e) {
                // Any exception, including a null or non-JSON reply, is printed and ignored, so
                // nothing changes on screen.
                e.printStackTrace();
            }
        }

    }
}
