/*
 * Shows one course's learning-analysis report for the last seven days as a ring chart plus a
 * swipeable pager of bar charts, one page per tab (live, video, practice, accuracy). onCreate
 * reads the intent extras, binds views and listeners, then calls requestAnalysis.
 * handleApiResponse parses the reply into report, derives the percentage fields in calculateStats
 * and posts message 0. The handler for message 0 builds the fragments, attaches the adapter and
 * picks the starting tab. Tab taps (onClick) and swipes (onPageSelected) share one index-to-tab
 * mapping, so the fragment order in buildFragments must match indices 0 to 3 in both.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.Report;
import com.prisavan.fragments.HistoGramFragment;
import cn.talnono.view.CircleProgressStudentAnalysisView;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.NetworkUtils2;

import cn.talnono.R;

import androidx.fragment.app.FragmentPagerAdapter;

public class PerformanceReportAct extends BaseApiActivity implements View.OnClickListener {
    public TextView titleText;
    public CircleProgressStudentAnalysisView circleView;
    /*展示布局*/
    public LinearLayout statsLayout;
    public LinearLayout masterLayout;
    public LinearLayout answerLayout;
    public LinearLayout accuracyLayout;
    //四个button
    public Button statsButton;
    public Button masterButton;
    public Button answerButton;
    public Button accuracyButton;
    /**
     * Underlines under the four tabs. Each is highlighted together with its button, and
     * resetTabColors greys all of them again.
     */
    public View statsLine;
    public View masterLine;
    public View answerLine;
    public View accuracyLine;
    public ViewPager viewPager;
    /**
     * Created in initListeners but attached to viewPager only in the handler, after buildFragments
     * has filled fragments, because getItem and getCount read that list.
     */
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Position in this list is the page index, so index i must be the chart for tab i.
     */
    public ArrayList<Fragment> fragments;
    public String titleName;
    public String courseId;
    //分类 1246、1244 时隐藏直播布局，标题为 正确率 时只生成正确率图表
    public String categoryId;
    //饼图数据
    //直播占比百分比
    public float livePercent;
    //获取到的小时
    public float liveHours;
    //总共的时间
    public float liveLength;

    //视频
    public float vodPercent;
    /**
     * Watched video hours; vodLength is the course's video hours, and vodPercent is their ratio
     * times 100.
     */
    public float vodHours;
    public float vodLength;

    //刷题
    public float answerPercent;
    /**
     * Questions answered; totalQuestions is the question count, and answerPercent is their ratio
     * times 100.
     */
    public float answerTimes;
    public float totalQuestions;
    /**
     * Null until the first successful response; onClick treats null as "not loaded yet" and
     * ignores taps.
     */
    public Report report;
    //网络不好的时候显示
    public RelativeLayout networkLayout;
    /**
     * Tapping this text resends the same request through onRefreshClicked.
     */
    public TextView refreshText;
    //保留一位小数
    public DecimalFormat percentFormat = new DecimalFormat("0.0");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_newreport);
        // The extra keys are case-sensitive ("titlename", "CategoryId") and must match what the
        // caller puts in the intent.
        titleName = getIntent().getStringExtra("titlename");
        courseId = getIntent().getStringExtra("courseId");
        categoryId = getIntent().getStringExtra("CategoryId");
        // initViews must run first, because initListeners attaches to the views it finds; the
        // request goes out last, once every view exists.
        initViews();
        initListeners();
        requestAnalysis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending message 0 so buildFragments and the view updates do not run after the
        // activity is gone.
        if (messageHandler2 != null) {
            messageHandler2.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Message 0 therefore does its UI work there, whatever thread delivered the
     * response.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Fragments are built before setAdapter, because the adapter's count comes
                    // from the fragments list.
                    buildFragments();
                    viewPager.setAdapter(pagerAdapter);
                    // Clears every highlight first, so only the starting tab chosen below is
                    // coloured.
                    resetTabColors();
                    //设置默认显示的界面
                    if ("1246".equals(categoryId)|| "1244".equals(categoryId)) {
                        statsLayout.setVisibility(View.GONE);
                        viewPager.setCurrentItem(1);
                        //显示视频时长
                        masterButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        masterLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        // The centre text is seconds turned into hours to one decimal: a
                        // totalduration of "5400" gives 1.5 and shows "1.5".
                        circleView.startAnimation((int) vodPercent, "小时",
                                String.valueOf(percentFormat.format(Float.valueOf(report.getVod().getTotalduration()) / 3600f)),
                                "视频时长"
                        );
                    } else {
                        statsLayout.setVisibility(View.VISIBLE);
                        statsButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        statsLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleView.startAnimation((int) livePercent, "小时",
                                String.valueOf(percentFormat.format(Float.valueOf(report.getLive().getTotalduration()) / 3600f)) ,
                                "直播时长");
                    }
                    //标题为 正确率 时显示总正确率，隐藏其它的布局
                    if ("正确率".equals(titleName) && ("1246".equals(categoryId)|| "1244".equals(categoryId))) {
                        masterLayout.setVisibility(View.GONE);
                        answerLayout.setVisibility(View.GONE);
                        //显示正确率
                        accuracyButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        accuracyLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleView.startAnimation(
                                Integer.parseInt(AppUtils.formatInteger(Double.parseDouble(report.getAccuracy().getAccuracy()))),
                                "%", "总正确率");
                    } else {
                        masterLayout.setVisibility(View.VISIBLE);
                        answerLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void handleApiResponse(String response, int apiId) throws Exception {
        super.handleApiResponse(response, apiId);
        // 0 is the only request index this screen sends (see requestAnalysis).
        if (apiId == 0) {
            setNetworkLayoutVisible(true);
            // Malformed text throws a JSONException here, before Gson runs; it leaves through the
            // throws clause and report keeps its previous value.
            JSONObject object = new JSONObject(response);
            Gson reportGson = new Gson();
            report = reportGson.fromJson(object.toString(), Report.class);
            calculateStats(report);
            messageHandler2.sendEmptyMessage(0);
        }
    }

    @Override
    public void onRequestFailed(int apiId) {
        super.onRequestFailed(apiId);
        //显示重试
        setNetworkLayoutVisible(false);
    }

    /**
     * Converts the second counts into hours and computes three percentages. Example: totalduration
     * "5400" and timelength "7200" give 1.5 h of 2.0 h, so vodPercent is 75. totalduration goes
     * through Integer.valueOf, so it must be a whole number, while timelength may have decimals. A
     * zero length is float division, so it gives Infinity or NaN instead of throwing, and the
     * later (int) cast turns these into Integer.MAX_VALUE or 0.
     */
    public void calculateStats(Report report) {
        //可以观看时长
        vodHours = Integer.valueOf(report.getVod().getTotalduration()) / 3600f;
        //课程时长
        vodLength = Float.valueOf(report.getVod().getTimelength()) / 3600;
        vodPercent = (vodHours / vodLength) * 100;

        //可以观看时长
        liveHours = Integer.valueOf(report.getLive().getTotalduration()) / 3600f;
        //课程时长
        liveLength = Float.valueOf(report.getLive().getTimelength()) / 3600;
        livePercent = (liveHours / liveLength) * 100;

        //答题次数
        answerTimes = Float.valueOf(report.getAnswer().getAnswertimes());
        //题目总数
        totalQuestions = Float.valueOf(report.getAnswer().getTotal());
        // Example: 30 answers out of 120 questions gives answerPercent 25.
        answerPercent = (answerTimes / totalQuestions) * 100;
    }

    /**
     * Reverses the array in place and returns that same array, so the report's own array is
     * changed. For example, [1, 2, 3] becomes [3, 2, 1] with the middle element untouched. Empty
     * and one-element arrays skip the loop.
     */
    public float[] reverseArray(float[] arr) {
        int left = 0;
        int right = arr.length - 1;

        while (left < right) {
            // 交换元素
            float temp = arr[right];
            arr[right] = arr[left];
            arr[left] = temp;
            // 移动指针
            left++;
            right--;
        }
        return arr;
    }

    /**
     * Fills fragments from report, either with one accuracy chart or with four charts in tab
     * order. Each call replaces the list, and every chart gets its values reversed through
     * reverseArray. The last constructor argument is passed through exactly as written.
     */
    public final void buildFragments() {
        fragments = new ArrayList<>();
        if (report!=null){
            // This must stay the same condition as the accuracy-only branch in the handler, so
            // that the tabs shown and the pages built agree.
            if ("正确率".equals(titleName) && ("1246".equals(categoryId)|| "1244".equals(categoryId))) {//只有正确率图表
                HistoGramFragment accuracyFragment = new HistoGramFragment(this, report.getAccuracy().getPtArray(), reverseArray(report.getAccuracy().getArruracyArray()), 10);
                fragments.add(accuracyFragment);
            } else {
                /*四个柱状图*/
                HistoGramFragment liveFragment = new HistoGramFragment(this, report.getLive().getPtArray(), reverseArray(report.getLive().getScoreArray()), 1);
                fragments.add(liveFragment);

                HistoGramFragment vodFragment = new HistoGramFragment(this, report.getVod().getPtArray(), reverseArray(report.getVod().getScoreArray()),1);
                fragments.add(vodFragment);

                HistoGramFragment answerFragment = new HistoGramFragment(this, report.getAnswer().getPtArray(), reverseArray(report.getAnswer().getTimesArray()), 100);
                fragments.add(answerFragment);

                HistoGramFragment accuracyFragment = new HistoGramFragment(this, report.getAccuracy().getPtArray(), reverseArray(report.getAccuracy().getArruracyArray()), 10);
                fragments.add(accuracyFragment);
            }
        }else {
            // The dialog's confirm handler closes the screen, and fragments stays empty.
            showConfirmDialog("数据错误", (position, autoClose) -> onErrorConfirm(position, autoClose));
        }
    }

    /**
     * Builds the analysis request for courseId over the window from getDateRange, and sends it
     * with index 0. The uid and sessionid come from the saved account each time this runs.
     */
    public final void requestAnalysis() {
        final StringBuilder sb = new StringBuilder();
        // The learning-analysis service's address is a setting (App.learningAnalysisUrl).
        sb.append(App.learningAnalysisUrl);
        sb.append("/learning/getLearningAnalysis");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid",courseId);
        params.put("begintime", getDateRange(true));
        params.put("endtime", getDateRange(false));
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        // Offline mode only swaps the host to App.apiBaseUrl; the path and parameters stay the
        // same.
        if (App.isOffline) {
            sb.setLength(0);
            sb.append(App.apiBaseUrl);
            sb.append("/learning/getLearningAnalysis");
        }
        // Index 0 is handed back as apiId, which sends the reply to the apiId == 0 branch of
        // handleApiResponse.
        requestApiWithIndex(sb.toString(),"【班级】学情分析_获取视频直播刷题正确率数据表_学情分析页面",
                params, 0);

    }

    /**
     * Returns the start or end of a seven-day window as "yyyy-MM-dd HH:mm:ss" in the device's
     * default time zone. If today is the 10th, the start is the 4th at 00:00:01 and the end is the
     * 10th at 23:59:59.
     */
    public final String getDateRange(boolean isStart) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String dateRange = "";

        if (isStart) {
            Calendar calendar = Calendar.getInstance();
            // Six days back, not seven, because today is counted as one of the seven days.
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            Date sevenDaysAgo = calendar.getTime();
            dateRange = sdf.format(sevenDaysAgo) + " 00:00:01";
        } else {
            dateRange = sdf.format(currentDate) + " 23:59:59";
        }

        return dateRange;
    }

    /**
     * Greys every button and underline. The callers then colour the one selected tab.
     */
    public final void resetTabColors() {
        statsButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        masterButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        answerButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        accuracyButton.setTextColor(getResources().getColor(R.color.gb3b3b3));

        statsLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        masterLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        answerLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        accuracyLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
    }

    /**
     * Sends the four tab taps to onClick and creates the adapter. Swipes are linked to the same
     * highlight and ring updates, so tapping and swiping leave the screen in the same state.
     */
    public final void initListeners() {
        statsLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        accuracyLayout.setOnClickListener(this);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // With an empty list there is no fragment to return, and null comes back.
                return fragments == null || fragments.size() == 0 ? null : fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments == null ? null : fragments.size();
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // This also fires when onClick calls setCurrentItem and the page actually changes,
                // so both code paths must set identical colours and ring values.
                resetTabColors(); // 在选择新页面时重置颜色
                // 设置选中页面的文本颜色
                switch (i) {
                    case 0: // statsButton
                        statsButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        statsLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        // Pages exist only after report has been parsed, so report is non-null
                        // here.
                        circleView.startAnimation((int) livePercent, "小时",
                                String.valueOf(percentFormat.format(Float.valueOf(report.getLive().getTotalduration()) / 3600f)) ,
                                "直播时长");
                        break;
                    case 1: // masterButton
                        masterButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        masterLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleView.startAnimation( (int) vodPercent, "小时",
                                String.valueOf(percentFormat.format(Float.valueOf(report.getVod().getTotalduration()) / 3600f)),
                                "视频时长");
                        break;
                    case 2: // answerButton
                        answerButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        answerLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleView.startAnimation( (int) answerPercent, "道",
                                report.getAnswer().getAnswertimes(),
                                "总刷题数");
                        break;
                    case 3: // accuracyButton
                        accuracyButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        accuracyLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleView.startAnimation(
                                Integer.parseInt(AppUtils.formatInteger(Double.parseDouble(report.getAccuracy().getAccuracy()))),
                                "%", "总正确率");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Binds every view and sets the starting tab visibility before any data arrives, so hidden
     * tabs never flash on screen. The handler later applies the same rules again.
     */
    public final void initViews() {
        titleText = findViewById(R.id.title_tv);
        titleText.setText(titleName);

        circleView = findViewById(R.id.performance_circle_progress_view);

        networkLayout = findViewById(R.id.rl_network);
        refreshText = findViewById(R.id.no_network_refresh);
        refreshText.setOnClickListener(v -> onRefreshClicked(v));
        statsLayout = findViewById(R.id.performance_layout_stats);
        masterLayout = findViewById(R.id.performance_layout_master);
        answerLayout = findViewById(R.id.performance_layout_answer);
        accuracyLayout = findViewById(R.id.performance_layout_accuracy);

        statsButton = findViewById(R.id.performance_button_stats);
        masterButton = findViewById(R.id.performance_button_master);
        answerButton = findViewById(R.id.performance_button_answer);
        accuracyButton = findViewById(R.id.performance_button_accuracy);

        statsLine = findViewById(R.id.performance_line_stats);
        masterLine = findViewById(R.id.performance_line_master);
        answerLine = findViewById(R.id.performance_line_answer);
        accuracyLine = findViewById(R.id.performance_line_accuracy);
        viewPager = findViewById(R.id.performance_viewpager);
        //设置默认显示的界面
        if ("1246".equals(categoryId)|| "1244".equals(categoryId)) {
            statsLayout.setVisibility(View.GONE);
            // Category 1246 or 1244 with the accuracy title leaves only the accuracy tab visible.
            if ("正确率".equals(titleName)) {
                masterLayout.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
            } else {
                masterLayout.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            statsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whichever button is pressed, the screen closes, since there is no data to show.
     */
    private void onErrorConfirm(int position, View autoClose) {
        finish();
    }

    /**
     * The retry layout stays visible until a response arrives and handleApiResponse hides it.
     */
    private void onRefreshClicked(View view) {
        requestAnalysis();
    }

    //为 true 时隐藏无网络布局
    public final void setNetworkLayoutVisible(boolean visible) {
        // Called with true from a successful response and with false from onRequestFailed.
        if (visible) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch below reads report for the ring values, so taps before the first response
        // are ignored.
        if (report == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.performance_layout_stats:
                // The page index must match the fragment order from buildFragments.
                viewPager.setCurrentItem(0);
                resetTabColors();
                statsButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                statsLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                circleView.startAnimation((int) livePercent, "小时",
                        String.valueOf(percentFormat.format(Float.valueOf(report.getLive().getTotalduration()) / 3600f)) ,
                        "直播时长");
                break;
            case R.id.performance_layout_master:
                viewPager.setCurrentItem(1);
                resetTabColors();
                masterButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                masterLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                circleView.startAnimation( (int) vodPercent, "小时",
                        String.valueOf(percentFormat.format(Float.valueOf(report.getVod().getTotalduration()) / 3600f)),
                        "视频时长");
                break;
            case R.id.performance_layout_answer:
                viewPager.setCurrentItem(2);
                resetTabColors();
                answerButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                answerLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                circleView.startAnimation( (int) answerPercent, "道",
                        report.getAnswer().getAnswertimes(),
                        "总刷题数");
                break;
            case R.id.performance_layout_accuracy:
                viewPager.setCurrentItem(3);
                resetTabColors();
                accuracyButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                accuracyLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                circleView.startAnimation(
                        Integer.parseInt(AppUtils.formatInteger(Double.parseDouble(report.getAccuracy().getAccuracy()))),
                        "%", "总正确率");
                break;
        }
    }
}
