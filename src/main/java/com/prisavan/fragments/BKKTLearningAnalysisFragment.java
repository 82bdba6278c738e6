/*
 * Shows a course's learning analysis: numbers, a score ring, three vertical bars, a pie chart with
 * labels, a daily score line chart and a per-unit list of knowledge points. The flow is
 * onCreateView, then initViews, then onResume, then loadReport; a successful response fills
 * analysisData and bindData pushes it into the views, so initViews must already have run. The unit
 * tabs and the three category tabs share analysisData and currentTab, and each change re-feeds or
 * retypes the same contentAdapter. dataLoaded limits loading to once per created view; it is
 * cleared when the view is destroyed or the request fails.
 */
package com.prisavan.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BKKTLearningAnalysisActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.BKKTLearningAnalysisData;
import com.prisavan.bean.BKKTLearningTitleData;
import com.prisavan.view.MyListView;
import com.prisavan.view.chart.CustomCircleProgressBar;
import com.prisavan.view.chart.PieChartView;
import com.prisavan.view.chart.VerticalProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.KnowledgePointAdapter;
import app.adapter.UnitTitleAdapter;
import app.util.AppUtils;
import app.util.CourseEntry;
import app.util.VolleyHttpUtil;

import chart.LineChartHelper;

/**
 * 必考考点-学习分析
 */
public class BKKTLearningAnalysisFragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Read from the "courseId" argument in onCreate, then sent with the report request and with
     * the practice module opened from onClick.
     */
    public String courseId;
    /**
     * Passed to every contentAdapter.setData call, so the chosen category stays in place when the
     * user moves to another unit.
     */
    public int currentTab = 1;//当前导航分类  1：未掌握考点  2：已掌握考点  3：薄弱考点
    /**
     * Stays null until the first response with errcode 0; bindData and the unit click listener
     * both read the unit list from it.
     */
    public BKKTLearningAnalysisData analysisData;
    //列表数据
    public MyListView contentListView;
    /**
     * Created once in initViews and fed again on each unit selection, never swapped out.
     */
    public KnowledgePointAdapter contentAdapter;
    public UnitTitleAdapter titleAdapter;
    public RecyclerView titleRecyclerView;
    public TextView titleText;//单元标题
    /**
     * Holds one entry per unit in unitList order, so a tab position is also an index into
     * analysisData.getUnitList(); only one entry is checked at a time.
     */
    public List<BKKTLearningTitleData> titleList;

    //四大数据
    public TextView knowPointCountText;//考点总数
    public TextView failingToMasterText;//未掌握考点 （全部）
    public TextView haveMasteredText;//已掌握考点
    public TextView weakKnowledgeText;//薄弱考点
    public View failingToMasterView;//未掌握考点 （全部） 下划线
    public View haveMasteredView;//已掌握考点 下划线
    public View weakKnowledgeView;//薄弱考点 下划线
    /**
     * Set in onResume before the response comes back, so another resume while the request is in
     * flight does not send a second one.
     */
    public boolean dataLoaded;//数据已请求
    public View rootView;

    //  圆形进度条
    public CustomCircleProgressBar circleProgress;

    //  垂直进度条
    public VerticalProgressBar masteredProgress;//已掌握进度条
    public VerticalProgressBar unMasteredProgress;//未掌握进度条
    public VerticalProgressBar weakProgress;//薄弱进度条
    public TextView masteredPercentText;//进度条进度显示
    public TextView unMasteredPercentText;//进度条进度显示
    public TextView weakPercentText;//进度条进度显示

    //曲线图
    public LineChart lineChart;

    //  自定义饼状图
    public PieChartView pieChart;
    public TextView unMasteredTextOne, unMasteredTextTwo;
    //已掌握
    public TextView masteredTextOne, masteredTextTwo;
    //饼状图文字展示
    public TextView weakTextOne, weakTextTwo, weakTextThree, weakTextFour, weakTextFive, weakTextSix, weakTextSeven, weakTextEight, weakTextNine, weakTextTen;
    /**
     * Indexes are 0 for unmastered, 1 for weak and 2 for mastered; the same array is given to the
     * pie chart and used to choose the label positions.
     */
    public int[] percentages = new int[3];


    /**
     * Passes courseId through the arguments Bundle, where onCreate reads it back.
     */
    public static BKKTLearningAnalysisFragment newInstance(String courseId) {
        BKKTLearningAnalysisFragment fragment = new BKKTLearningAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments courseId stays null and is still put into the request parameters.
            courseId = getArguments().getString("courseId");
        }
    }


    /**
     * 获取报告
     */
    public final void loadReport() {
        // The session id and uid come from the stored account, read once for each parameter.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseId", courseId);
        // Every path through the response and error listeners calls dismissLoading, so the
        // indicator is not left showing.
        showLoading(false);
        // The tag is passed with the request; the string after the URL is a label for the request.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/myStudyCenter/findUnitLearningReport", "我的-章学习报告", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissLoading();
                try {
                    JSONObject jr = new JSONObject(s);
                    // Any errcode other than 0 leaves analysisData and the views unchanged;
                    // dataLoaded stays true, so no reload happens until the view is recreated.
                    if (jr.optInt("errcode") == 0) {
                        // The whole reply object is mapped onto BKKTLearningAnalysisData, so its
                        // field names must match the response keys.
                        analysisData = new Gson().fromJson(jr.toString(), BKKTLearningAnalysisData.class);
                        // The summary row belongs to the host activity, so it is only filled when
                        // the fragment sits in BKKTLearningAnalysisActivity.
                        if (getActivity() != null && getActivity() instanceof BKKTLearningAnalysisActivity) {
                            // Accuracy arrives as a fraction string: "0.856" becomes 85.6, is
                            // formatted by AppUtils.format2Decimals and gets "%" appended; a null
                            // value shows "0%".
                            String accuracy = analysisData.getAccuracy() != null ? AppUtils.format2Decimals(Double.parseDouble(analysisData.getAccuracy()) * 100) + "%" : "0%";
                            // A null or empty practice count shows as "0".
                            String shuatiNum = analysisData.getShuatiNum() != null && !analysisData.getShuatiNum().isEmpty() ? analysisData.getShuatiNum() : "0";
                            ((BKKTLearningAnalysisActivity) getActivity())
                                    .setStatistics(String.valueOf(analysisData.getRegisterDays()),
                                            shuatiNum, accuracy
                                            , String.valueOf(analysisData.getShuatiDays()));
                        }
                        // Runs whatever the host activity is, so the charts and lists fill even
                        // without the summary row.
                        bindData();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; loading was already dismissed above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoading();
                // Clearing the flag lets the next onResume send the request again.
                dataLoaded = false;
            }
        });
    }

    /**
     * 绑定数据
     */
    public final void bindData() {
        // Emptied first so that a second bind rebuilds the unit tabs and does not add to the old
        // ones.
        titleList.clear();

        if (analysisData != null) {
            knowPointCountText.setText("共" + analysisData.getTotalKnowPointCount() + "个考点");
            //单元列表
            if (analysisData.getUnitList() != null && analysisData.getUnitList().size() > 0) {
                // Tab labels are 1-based positions ("1", "2", …) and not unit titles; only the
                // first is checked, to match the unit shown below.
                for (int i = 0; i < analysisData.getUnitList().size(); i++) {
                    BKKTLearningTitleData title = new BKKTLearningTitleData();
                    title.setTitle(String.valueOf(i + 1));
                    if (i == 0) {
                        title.setCheck(true);
                    } else {
                        title.setCheck(false);
                    }
                    titleList.add(title);
                }
                titleAdapter.setTitles(titleList);
                //第一个单元数据
                titleText.setText(analysisData.getUnitList().get(0).getTitle());
                contentAdapter.setData(analysisData.getUnitList().get(0).getUknowPointArray(),
                        analysisData.getUnitList().get(0).getWknowPointArray(),
                        analysisData.getUnitList().get(0).getMknowPointArray(), currentTab);
            }

            //圆形进度-测试分数
            if (analysisData.getPreScore() > 0) {
                circleProgress.setProgress(analysisData.getPreScore());
            } else {
                circleProgress.setProgress(0);
            }
            //塔状图   掌握情况分析
            //已掌握
            if (analysisData.getMasteredPecent() != null) {
                // Turns a percent string into an integer by removing "%", e.g. "45%" gives 45; the
                // label shows the raw string.
                masteredProgress.setProgress(Integer.parseInt(analysisData.getMasteredPecent().replace("%", "")));
                masteredPercentText.setText(analysisData.getMasteredPecent());
            } else {
                masteredProgress.setProgress(0);
                // The fallback label is "0" with no percent sign, unlike server values.
                masteredPercentText.setText("0");
            }
            //未掌握
            if (!TextUtils.isEmpty(analysisData.getUnMasteredPercent())) {
                unMasteredProgress.setProgress(Integer.parseInt(analysisData.getUnMasteredPercent().replace("%", "")));
                unMasteredPercentText.setText(analysisData.getUnMasteredPercent());
            } else {
                unMasteredProgress.setProgress(0);
                unMasteredPercentText.setText("0");
            }
            //薄弱
            if (!TextUtils.isEmpty(analysisData.getWeakPecent())) {
                weakProgress.setProgress(Integer.parseInt(analysisData.getWeakPecent().replace("%", "")));
                weakPercentText.setText(analysisData.getWeakPecent());
            } else {
                weakProgress.setProgress(0);
                weakPercentText.setText("0");
            }

            //饼状图
            percentages[0] = TextUtils.isEmpty(analysisData.getUnMasteredPercent()) ? 0 : Integer.valueOf(analysisData.getUnMasteredPercent().replace("%", ""));
            percentages[1] = TextUtils.isEmpty(analysisData.getWeakPecent()) ? 0 : Integer.valueOf(analysisData.getWeakPecent().replace("%", ""));
            percentages[2] = analysisData.getMasteredPecent() == null ? 0 : Integer.valueOf(analysisData.getMasteredPecent().replace("%", ""));
            pieChart.setData(percentages);
            //按薄弱+已掌握占比选择饼图文字的显示位置

            if (percentages[1] + percentages[2] > 0 && percentages[1] + percentages[2] <= 10) {
                // A category at 0% gets no label in any band.
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextOne.setVisibility(View.VISIBLE);
                    weakTextOne.setText(" —薄弱:" + analysisData.getWeakPecent());
                }

                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }
            } else if (percentages[1] + percentages[2] > 10 && percentages[1] + percentages[2] <= 20) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextTwo.setVisibility(View.VISIBLE);
                    weakTextTwo.setText(" —薄弱:" + analysisData.getWeakPecent());
                }
                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }

            } else if (percentages[1] + percentages[2] > 20 && percentages[1] + percentages[2] <= 30) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextTwo.setVisibility(View.VISIBLE);
                    weakTextTwo.setText(" —薄弱:" + analysisData.getWeakPecent());
                }
                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }

            } else if (percentages[1] + percentages[2] > 30 && percentages[1] + percentages[2] <= 40) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextFour.setVisibility(View.VISIBLE);
                    weakTextFour.setText(" —薄弱:" + analysisData.getWeakPecent());
                }

                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }

            } else if (percentages[1] + percentages[2] > 40 && percentages[1] + percentages[2] <= 50) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextFive.setVisibility(View.VISIBLE);
                    weakTextFive.setText(" —薄弱:" + analysisData.getWeakPecent());
                }
                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }


            } else if (percentages[1] + percentages[2] > 50 && percentages[1] + percentages[2] <= 60) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextSix.setVisibility(View.VISIBLE);
                    weakTextSix.setText(" —薄弱:" + analysisData.getWeakPecent());
                }

                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }

            } else if (percentages[1] + percentages[2] > 60 && percentages[1] + percentages[2] <= 70) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    // From a sum of 61 upward the dash comes after the weak text ("薄弱:x —") where
                    // lower bands put it before, which suits a label placed on the other side of
                    // the chart.
                    weakTextSeven.setVisibility(View.VISIBLE);
                    weakTextSeven.setText("薄弱:" + analysisData.getWeakPecent() + " —");
                }
                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }

            } else if (percentages[1] + percentages[2] > 70 && percentages[1] + percentages[2] <= 80) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextSeven.setVisibility(View.VISIBLE);
                    weakTextSeven.setText("薄弱:" + analysisData.getWeakPecent() + " —");
                }

                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }


            } else if (percentages[1] + percentages[2] > 80 && percentages[1] + percentages[2] <= 90) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextNine.setVisibility(View.VISIBLE);
                    weakTextNine.setText("薄弱:" + analysisData.getWeakPecent() + " —");
                }

                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }


            } else if (percentages[1] + percentages[2] > 90 && percentages[1] + percentages[2] <= 100) {
                if (percentages[0] > 0) {
                    unMasteredTextOne.setVisibility(View.VISIBLE);
                    unMasteredTextOne.setText("未掌握:" + analysisData.getUnMasteredPercent() + " —");
                }
                if (percentages[1] > 0) {
                    weakTextNine.setVisibility(View.VISIBLE);
                    weakTextNine.setText("薄弱:" + analysisData.getWeakPecent() + " —");
                }

                //已掌握
                if (percentages[2] > 0) {
                    masteredTextOne.setVisibility(View.VISIBLE);
                    masteredTextOne.setText("—已掌握:" + analysisData.getMasteredPecent());
                }
            }


            //曲线图
            List<Entry> entries = new ArrayList<>();
            // The raw daily score list from the response; each element gives one point.
            List<BKKTLearningAnalysisData.DayPreSorceListBean> dayScoreList = analysisData.getDayPreSorceList();
            //反转列表顺序
            Collections.reverse(dayScoreList);
            for (int i = 0; i < dayScoreList.size(); i++) {
                // X values start at 1, so three scores are plotted at x = 1, 2 and 3 with their
                // scores as y.
                Entry entry = new Entry(i + 1, dayScoreList.get(i).getPreSorce());
                entries.add(entry);
            }
            //曲线图显示
            LineChartHelper.showChart(lineChart, entries, LineChartHelper.lineColor, context);
        }

    }


    /**
     * 初始化控件
     */
    public final void initViews() {
        // The list, adapters and tab listener are only built when attached to an activity, but the
        // chart and progress views below are looked up in either case.
        if (getActivity() != null) {
            titleList = new ArrayList<>();
            titleText = (TextView) rootView.findViewById(R.id.id_tv_ex_title);
            knowPointCountText = (TextView) rootView.findViewById(R.id.id_examination_num);
            failingToMasterText = (TextView) rootView.findViewById(R.id.id_failing_to_master);
            haveMasteredText = (TextView) rootView.findViewById(R.id.id_have_mastered);
            weakKnowledgeText = (TextView) rootView.findViewById(R.id.id_weak_knowledge);

            // All four click targets go to this fragment's onClick, which dispatches on the view
            // id.
            rootView.findViewById(R.id.id_ll_have_mastered).setOnClickListener(this);
            rootView.findViewById(R.id.id_ll_weak_knowledge).setOnClickListener(this);
            rootView.findViewById(R.id.id_ll_failing_to_master).setOnClickListener(this);
            rootView.findViewById(R.id.id_tv_to_question).setOnClickListener(this);

            failingToMasterView = rootView.findViewById(R.id.id_failing_to_master_view);
            haveMasteredView = rootView.findViewById(R.id.id_have_mastered_view);
            weakKnowledgeView = rootView.findViewById(R.id.id_weak_knowledge_view);

            //  考点列表
            contentListView = (MyListView) rootView.findViewById(R.id.id_list_content);
            contentAdapter = new KnowledgePointAdapter(getActivity());
            contentListView.setAdapter(contentAdapter);
            // The list shows this layout in its place whenever the adapter has no rows.
            contentListView.setEmptyView(rootView.findViewById(R.id.examination_encyclopedia_home_total_fragment_layout));
            //  单元标签列表
            titleRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recycler_title);
            // Unit tabs scroll sideways in one row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            titleRecyclerView.setLayoutManager(linearLayoutManager);
            titleAdapter = new UnitTitleAdapter();
            // Only reachable after a bind, since titles exist only once analysisData has loaded,
            // so analysisData is non-null here.
            titleAdapter.setListener(new UnitTitleAdapter.OnUnitClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    //选中单元数据
                    titleText.setText(analysisData.getUnitList().get(position).getTitle());
                    // Keeps a single selection by checking the tapped tab and unchecking all
                    // others.
                    for (int i = 0; i < titleList.size(); i++) {
                        if (i == position) {
                            titleList.get(i).setCheck(true);
                        } else {
                            titleList.get(i).setCheck(false);
                        }
                    }
                    // Giving the same list again lets the adapter redraw the changed checked
                    // states.
                    titleAdapter.setTitles(titleList);
                    // Passes currentTab so the category picked on the tabs carries over to the new
                    // unit.
                    contentAdapter.setData(analysisData.getUnitList().get(position).getUknowPointArray(),
                            analysisData.getUnitList().get(position).getWknowPointArray(),
                            analysisData.getUnitList().get(position).getMknowPointArray(), currentTab);
                }
            });
            titleRecyclerView.setAdapter(titleAdapter);
        }
        //圆形进度条 测试分数
        circleProgress = (CustomCircleProgressBar) rootView.findViewById(R.id.circle_progressbar);
        // Uses the deprecated single-argument getColor, which reads the color without a theme.
        circleProgress.setProgressTextColor(getResources().getColor(R.color.g333333));
        // The text size is a raw number passed to the custom view; its unit is set by that view.
        circleProgress.setProgressTextSize(80);


        //垂直进度条 掌握情况
        masteredProgress = (VerticalProgressBar) rootView.findViewById(R.id.iv_progressBar);
        unMasteredProgress = (VerticalProgressBar) rootView.findViewById(R.id.iv_progressBar1);
        weakProgress = (VerticalProgressBar) rootView.findViewById(R.id.iv_progressBar2);

        masteredPercentText = (TextView) rootView.findViewById(R.id.tv_percent);
        unMasteredPercentText = (TextView) rootView.findViewById(R.id.tv_percent1);
        weakPercentText = (TextView) rootView.findViewById(R.id.tv_percent2);

        //曲线图
        lineChart = (LineChart) rootView.findViewById(R.id.chart);
        //初始化图表显示样式
        LineChartHelper.initChart(lineChart);

        //  自定义  饼状图
        pieChart = rootView.findViewById(R.id.pie_chart_view);
        //未掌握
        unMasteredTextOne = rootView.findViewById(R.id.id_notmastered_one);
        unMasteredTextTwo = rootView.findViewById(R.id.id_notmastered_two);

        //已掌握
        masteredTextOne = rootView.findViewById(R.id.id_masteredone);
        masteredTextTwo = rootView.findViewById(R.id.id_masteredtwo);

        //  饼状图文字显示
        weakTextOne = rootView.findViewById(R.id.id_weak_one);
        weakTextTwo = rootView.findViewById(R.id.id_weak_two);
        weakTextThree = rootView.findViewById(R.id.id_weak_three);
        weakTextFour = rootView.findViewById(R.id.id_weak_four);
        weakTextFive = rootView.findViewById(R.id.id_weak_five);
        // The resource id ends in "sixs" and has to match the layout as it stands.
        weakTextSix = rootView.findViewById(R.id.id_weak_sixs);
        weakTextSeven = rootView.findViewById(R.id.id_weak_seven);
        weakTextEight = rootView.findViewById(R.id.id_weak_eight);
        weakTextNine = rootView.findViewById(R.id.id_weak_nine);
        weakTextTen = rootView.findViewById(R.id.id_weak_ten);


    }

    /**
     * 选项切换
     *
     * @param checkedTab 当前选中的导航 1：未掌握考点  2：已掌握考点  3：薄弱考点
     */
    public final void switchTab(int checkedTab) {
        // Stored so later unit selections pass the same category to setData.
        currentTab = checkedTab;

        // The adapter switches category on the data it already holds, with no new request.
        contentAdapter.setTabType(checkedTab);

        // The chosen tab turns dark, bold and 16sp with its underline visible; the other two turn
        // gray, normal and 14sp with underlines gone. Any value other than 1, 2 or 3 changes
        // currentTab and the adapter but leaves the tab styling as it was.
        switch (checkedTab) {
            //未掌握考点 （全部）
            case 1:
                failingToMasterText.setTextColor(getResources().getColor(R.color.g333333));
                haveMasteredText.setTextColor(getResources().getColor(R.color.g999999));
                weakKnowledgeText.setTextColor(getResources().getColor(R.color.g999999));

                failingToMasterView.setVisibility(View.VISIBLE);
                haveMasteredView.setVisibility(View.GONE);
                weakKnowledgeView.setVisibility(View.GONE);

                failingToMasterText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                haveMasteredText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                weakKnowledgeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                failingToMasterText.setTextSize(16);
                haveMasteredText.setTextSize(14);
                weakKnowledgeText.setTextSize(14);
                break;
            //已掌握考点
            case 2:
                failingToMasterText.setTextColor(getResources().getColor(R.color.g999999));
                haveMasteredText.setTextColor(getResources().getColor(R.color.g333333));
                weakKnowledgeText.setTextColor(getResources().getColor(R.color.g999999));

                failingToMasterView.setVisibility(View.GONE);
                haveMasteredView.setVisibility(View.VISIBLE);
                weakKnowledgeView.setVisibility(View.GONE);

                failingToMasterText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                haveMasteredText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                weakKnowledgeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                failingToMasterText.setTextSize(14);
                haveMasteredText.setTextSize(16);
                weakKnowledgeText.setTextSize(14);
                break;
            //薄弱考点
            case 3:
                failingToMasterText.setTextColor(getResources().getColor(R.color.g999999));
                haveMasteredText.setTextColor(getResources().getColor(R.color.g999999));
                weakKnowledgeText.setTextColor(getResources().getColor(R.color.g333333));

                failingToMasterView.setVisibility(View.GONE);
                haveMasteredView.setVisibility(View.GONE);
                weakKnowledgeView.setVisibility(View.VISIBLE);

                failingToMasterText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                haveMasteredText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                weakKnowledgeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                failingToMasterText.setTextSize(14);
                haveMasteredText.setTextSize(14);
                weakKnowledgeText.setTextSize(16);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_bkkt_learning_analysis, null);
        // rootView must be assigned first, since initViews looks up every view through it.
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts out empty, so clearing the flag makes the next onResume load and
        // bind again.
        dataLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on each view lifecycle, so the views exist when the response is
        // bound.
        if (!dataLoaded) {
            loadReport();
            dataLoaded = true;
        }
    }

    @Override
    public void onClick(View view) {
        // The ids here are the ones registered in initViews.
        switch (view.getId()) {
            //未掌握考点 （全部）
            case R.id.id_ll_failing_to_master:
                switchTab(1);
                break;
            //已掌握考点
            case R.id.id_ll_have_mastered:
                switchTab(2);
                break;
            //薄弱考点
            case R.id.id_ll_weak_knowledge:
                switchTab(3);
                break;
            //去刷题
            case R.id.id_tv_to_question:
                // The host activity must be a BaseApiActivity, since it is cast directly when the
                // module is opened.
                if (getActivity() != null) {
                    // Opens the practice module through CourseEntry with this fragment's courseId;
                    // the numeric code and title are passed as they stand.
                    CourseEntry entry = new CourseEntry(17, "考点练习", (BaseApiActivity) getActivity());
                    entry.setCourseId(courseId);
                    entry.openModule();
                }
                break;
        }
    }
}
