/*
 * Fetches one course's learning-analysis report for a window ending today and shows it as four
 * tabs (live, video, answers, accuracy), each pairing a histogram page with a ring progress view.
 * onCreate binds the views and sends a form POST. onJsonResult parses the reply into a Report.
 * applyReport stores hours and percentages in fields. A handler message then builds the four
 * HistogramFragments, attaches the pager adapter and highlights the first tab. After that, tab
 * taps and page swipes both run the same highlight-and-animate step, reading the percent fields
 * and the stored report.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Report;
import cn.talnono.main.BaseActivity;
import cn.talnono.questionnew.HistogramFragment;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.CircleProgressStudentAnalysisView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import app.util.NetworkUtils2;
import app.util.AppUtils;

/**
 * 学习情况
 */
public class PerformanceReportAct extends BaseActivity implements View.OnClickListener {
    /**
     * Ring percentages for the live, video and answer tabs, filled by applyReport; the ring
     * receives them cast to int, so 62.9 is drawn as 62.
     */
    float vodPercent;
    float livePercent;
    float answerPercent;

    /**
     * Hours from durations in seconds divided by 3600, plus raw answer counts; for example 7200
     * watched of 9000 seconds gives 2.0 of 2.5 hours, so vodPercent is 80.
     */
    float vodWatchedHours;
    float vodLengthHours;
    float liveWatchedHours;
    float liveLengthHours;
    float answerCount;
    float answerTotal;

    /**
     * Stays null until onJsonResult parses the reply, which is why onClick ignores taps before
     * then.
     */
    private Report report;
    private CircleProgressStudentAnalysisView progressView;

    /**
     * Hour labels keep one decimal, so 5400 / 3600 prints as 1.5 and 4000 / 3600 (about 1.11)
     * prints as 1.1.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Tap targets for the four tabs; onClick maps each one to a pager page.
     */
    private LinearLayout statsLayout;
    private LinearLayout masterLayout;
    private LinearLayout answerLayout;
    private LinearLayout accuracyLayout;

    /**
     * Tab captions and underlines: the selected tab gets the highlight color and resetTabColors
     * greys all the others.
     */
    private Button statsButton;
    private Button masterButton;
    private Button answerButton;
    private Button accuracyButton;

    private View statsLine;
    private View masterLine;
    private View answerLine;
    private View accuracyLine;

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Null until buildFragments runs; the adapter reads this list whenever it is asked for a count
     * or page.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Message 0 arrives once the report is parsed. It builds the pages, attaches the adapter and
     * marks tab 0 as selected, which matches the page the pager starts on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The list must be filled before setAdapter, because the adapter counts it as
                    // soon as it is attached.
                    buildFragments();
                    viewPager.setAdapter(pagerAdapter);//给ViewPager设置适配器
                    resetTabColors();
                    statsButton.setTextColor(getResources().getColor(R.color.g3880e6));
                    statsLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                    // The label uses float division, so 5400 seconds shows as "1.5", as does the
                    // ring percent (livePercent).
                    progressView.startAnimation((int) livePercent, "小时", decimalFormat.format(Float.valueOf(report.getLive().getTotalduration()) / 3600), "直播时长");
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_newreport);
        // Views must be bound before the request goes out, since the result path draws on
        // progressView and the pager.
        initViews();
        requestAnalysis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message 0 so page setup does not run against a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void requestAnalysis() {
        // The form body carries the session and uid of the current account, the "courseid" extra
        // from the launching intent, the device IP, a fixed client tag and the date bounds.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/learning/getLearningAnalysis");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", getIntent().getStringExtra("courseid"), ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        // Both bounds come from buildDateRange as yyyy-MM-dd text followed by a time of day.
        request.addParam("begintime", buildDateRange(true), ParamPosition.BODY, false);
        request.addParam("endtime", buildDateRange(false), ParamPosition.BODY, false);

        // Request code 0 is what routes the reply to case 0 in onJsonResult.
        requestApiWithCode(request, "saapi", 0);
    }

    @Override
    protected void onJsonResult(JSONObject jsonObject, int code) {
        switch (code) {
            case 0:
                // Gson fills Report by matching JSON field names. applyReport has to run before
                // message 0 is sent, since the handler reads the percent fields it sets.
                report = new Gson().fromJson(jsonObject.toString(), Report.class);
                applyReport(report);
                handler.sendEmptyMessage(0);
                break;
        }
    }

    /**
     * Each percent is watched divided by length, times 100. For example, live 5400 of 7200 seconds
     * gives 1.5 of 2.0 hours and 75, and 30 answers of 40 gives 75. Integer.valueOf needs
     * whole-number duration strings, while Float.valueOf also accepts decimal lengths. Because the
     * division is float division, a zero length or total yields Infinity or NaN rather than
     * throwing.
     */
    public void applyReport(Report report) {
        // The duration string is parsed as an Integer and divided by 3600 as a float, so 5400
        // seconds gives 1.5 hours, as the label shows.
        vodWatchedHours = Integer.valueOf(report.getVod().getTotalduration()) / 3600f;
        vodLengthHours = Float.valueOf(report.getVod().getTimelength()) / 3600;
        vodPercent = vodWatchedHours / vodLengthHours * 100;

        liveWatchedHours = Integer.valueOf(report.getLive().getTotalduration()) / 3600f;
        liveLengthHours = Float.valueOf(report.getLive().getTimelength()) / 3600;
        livePercent = liveWatchedHours / liveLengthHours * 100;

        answerCount = Float.valueOf(report.getAnswer().getAnswertimes());
        answerTotal = Float.valueOf(report.getAnswer().getTotal());
        answerPercent = answerCount / answerTotal * 100;
    }

    /**
     * Returns one bound of the report window as "yyyy-MM-dd HH:mm:ss" text, in the device's
     * default time zone. The start uses 00:00:01 on the earlier day, and the end uses 23:59:59
     * today.
     */
    private String buildDateRange(boolean isBegin) {
        String endDateStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        if (isBegin) {
            Calendar calendar = Calendar.getInstance();
            // 需要是前29天，所以是 -29 加上今天一共是30天
            calendar.add(Calendar.DAY_OF_MONTH, -29);
            date = calendar.getTime();
            endDateStr = sdf.format(date) + " 00:00:01";
        } else {
            endDateStr = sdf.format(date) + " 23:59:59";
        }
        return endDateStr;
    }

    /**
     * Binds the tab views and the pager, and wires both input paths. Taps on the four layouts go
     * to onClick, and swipes go to onPageSelected. Both apply the same highlight and ring values
     * for a given page index.
     */
    private void initViews() {
        progressView = (CircleProgressStudentAnalysisView) findViewById(R.id.performance_circle_progress_view);
        statsLayout = (LinearLayout) findViewById(R.id.performance_layout_stats);
        masterLayout = (LinearLayout) findViewById(R.id.performance_layout_master);
        answerLayout = (LinearLayout) findViewById(R.id.performance_layout_answer);
        accuracyLayout = (LinearLayout) findViewById(R.id.performance_layout_accuracy);

        statsLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        accuracyLayout.setOnClickListener(this);

        statsButton = (Button) findViewById(R.id.performance_button_stats);
        masterButton = (Button) findViewById(R.id.performance_button_master);
        answerButton = (Button) findViewById(R.id.performance_button_answer);
        accuracyButton = (Button) findViewById(R.id.performance_button_accuracy);

        statsLine = findViewById(R.id.performance_line_stats);
        masterLine = findViewById(R.id.performance_line_master);
        answerLine = findViewById(R.id.performance_line_answer);
        accuracyLine = findViewById(R.id.performance_line_accuracy);

        viewPager = (ViewPager) findViewById(R.id.performance_viewpager);

        // The adapter reads the shared fragments field at call time, not a copy, so rebuilding the
        // list changes what it returns.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments == null ? null : fragments.size();
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int currentPage) {
                resetTabColors();
                switch (currentPage) {
                    case 0:
                        statsButton.setTextColor(getResources().getColor(R.color.g3880e6));
                        statsLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                        progressView.startAnimation((int) livePercent, "小时",
                                decimalFormat.format(Float.valueOf(report.getLive().getTotalduration()) / 3600), "直播时长");
                        break;
                    case 1:
                        masterButton.setTextColor(getResources().getColor(R.color.g3880e6));
                        masterLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                        progressView.startAnimation((int) vodPercent, "小时", decimalFormat.format(Float.valueOf(report.getVod().getTotalduration()) / 3600),
                                "视频时长");
                        break;
                    case 2:
                        answerButton.setTextColor(getResources().getColor(R.color.g3880e6));
                        answerLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                        // The answer tab labels the ring with the raw answer-count string instead
                        // of a formatted hour value.
                        progressView.startAnimation((int) answerPercent, "道", report.getAnswer().getAnswertimes(), "总刷题数");
                        break;
                    case 3:
                        accuracyButton.setTextColor(getResources().getColor(R.color.g3880e6));
                        accuracyLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                        // Accuracy arrives as a decimal string. It is parsed, formatted by
                        // AppUtils.formatNumber and parsed again as an int, so the formatted text
                        // must be a whole number or parseInt throws. This overload takes no
                        // separate value label.
                        progressView.startAnimation(Integer.parseInt(AppUtils.formatNumber(Double.parseDouble(report.getAccuracy().getAccuracy()))), "%", "总正确率");
                        break;
                }
            }
        });
    }

    /**
     * Creates one HistogramFragment per tab in page order, each from the report's ptArray and its
     * value array reversed; the last argument is 1, 1, 100 and 10 for the four charts. Without a
     * report, it leaves the list empty and shows an error dialog whose button closes the activity.
     */
    private void buildFragments() {
        fragments = new ArrayList<>();
        if (report != null) {
            HistogramFragment liveFragment = new HistogramFragment(this, report.getLive().getPtArray(), reverseArray(report.getLive().getScoreArray()),
                    1);
            fragments.add(liveFragment);

            HistogramFragment vodFragment = new HistogramFragment(this, report.getVod().getPtArray(), reverseArray(report.getVod().getScoreArray()), 1);
            fragments.add(vodFragment);
            HistogramFragment answerFragment = new HistogramFragment(this, report.getAnswer().getPtArray(), reverseArray(report.getAnswer().getTimesArray()),
                    100);
            fragments.add(answerFragment);

            HistogramFragment accuracyFragment = new HistogramFragment(this, report.getAccuracy().getPtArray(),
                    reverseArray(report.getAccuracy().getArruracyArray()), 10);

            fragments.add(accuracyFragment);
        } else {
            showConfirmDialog("数据错误", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    PerformanceReportAct.this.finish();
                }
            });
        }
    }

    /**
     * Greys every caption and underline. Callers then color only the selected tab, so these two
     * steps must stay in this order.
     */
    private void resetTabColors() {
        statsButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        masterButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        answerButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        accuracyButton.setTextColor(getResources().getColor(R.color.gb3b3b3));

        statsLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        masterLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        answerLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        accuracyLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
    }

    @Override
    public void onClick(View v) {
        // Every branch reads report or the percents derived from it, so taps before the reply
        // arrives do nothing.
        if (report == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.performance_layout_accuracy:
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // repeats the same highlighting. Tapping the tab already shown runs only this
                // branch.
                viewPager.setCurrentItem(3);
                resetTabColors();
                accuracyButton.setTextColor(getResources().getColor(R.color.g3880e6));
                accuracyLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                progressView.startAnimation(Integer.parseInt(AppUtils.formatNumber(Double.parseDouble(report.getAccuracy().getAccuracy()))), "%", "总正确率");
                break;
            case R.id.performance_layout_answer:
                viewPager.setCurrentItem(2);
                resetTabColors();
                answerButton.setTextColor(getResources().getColor(R.color.g3880e6));
                answerLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                progressView.startAnimation((int) answerPercent, "道", report.getAnswer().getAnswertimes(), "总刷题数");
                break;
            case R.id.performance_layout_master:
                viewPager.setCurrentItem(1);
                resetTabColors();
                masterButton.setTextColor(getResources().getColor(R.color.g3880e6));
                masterLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                progressView.startAnimation((int) vodPercent, "小时", decimalFormat.format(Float.valueOf(report.getVod().getTotalduration()) / 3600), "视频时长");

                break;
            case R.id.performance_layout_stats:
                viewPager.setCurrentItem(0);
                resetTabColors();
                statsButton.setTextColor(getResources().getColor(R.color.g3880e6));
                statsLine.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                progressView.startAnimation((int) livePercent, "小时",
                        decimalFormat.format(Float.valueOf(report.getLive().getTotalduration()) / 3600), "直播时长");
                break;
        }
    }

    /**
     * Reverses in place by swapping from both ends toward the middle and returns the same array
     * object, so the report's own arrays change too. For example, [1,2,3] becomes [3,2,1] after
     * one swap. Arrays of length 0 or 1 skip the loop.
     */
    public float[] reverseArray(float[] arrays) {
        int low = 0;
        int heigh = arrays.length - 1;
        while (low < heigh) {
            float swap = arrays[low];
            arrays[low] = arrays[heigh];
            arrays[heigh] = swap;
            low++;
            heigh--;
        }
        return arrays;
    }
}
