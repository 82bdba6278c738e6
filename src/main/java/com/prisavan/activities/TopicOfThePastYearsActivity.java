/*
 * Lists either the mock papers or the past real papers of one course, fetched from the server, and
 * opens the paper the user taps. onCreate reads the intent into fromClass, courseId, examType,
 * typeName and unitType, then initViews builds the list and its click handler, in that order.
 * onResume calls loadUnitList each time the page comes back, which sends request index 1.
 * onJsonSuccess turns that response into unitExams, may reverse it for past papers, and hands it
 * to the adapter. A tap passes examType, typeName, courseId and the unit id to ExamPaperLoader.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.SimulationPastExam;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PastExamAdapter;
import app.util.ExamPaperLoader;
import app.util.PermissionUtil;

/**
 * 模拟试题/历年真题列表
 * */
public class TopicOfThePastYearsActivity extends BaseApiActivity {

    public TextView titleView;
    public int examType;
    public String courseId, typeName;
    public PastExamAdapter topicAdapter;
    public ListView topicListView;
    public SimulationPastExam selectedExam;
    // 请求类型 3:模拟试题 4:历年真题
    public int unitType = 3;
    /**
     * The same list is cleared by loadUnitList, filled by onJsonSuccess and given to the adapter.
     */
    public List<SimulationPastExam> unitExams = new ArrayList<>();
    // 页面来源
    public String fromClass = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_topic_of_the_past_years_layout);
        readIntentArgs(getIntent());
        initViews();
    }

    /**
     * 解析Intent
     * */
    public final void readIntentArgs(Intent intent){
        // 页面来源
        fromClass = intent.getStringExtra("fromClass");
        // courseId
        courseId = intent.getStringExtra("courseId");
        // Falls back to the first course of the stored category; if that is also null, courseId
        // stays null.
        if (courseId == null) {
            if(App.loadSelectedCategory().firstCourse != null)
                courseId = App.loadSelectedCategory().firstCourse.getId();
        }
        // 传递考试类型
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").isEmpty()) {
            // The "type" extra must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            examType = Integer.parseInt(getIntent().getStringExtra("type"));
        } else{
            // A missing or empty "type" extra means mock papers.
            examType = 5;
        }

        // examType: 5 模拟试题, 11 历年真题
        if (examType == 5) {
            typeName = "模拟试题"; // 模拟试卷列表
            unitType = 3;
            // The banner request runs only when analytics are on and a home course is selected;
            // this branch passes "4", the past-paper branch "3".
            if (App.enableAnalytics && App.loadSelectedCategory().homeSelectCourse != null) {
                MainActivity.requestAdList("modalBanner", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId(), courseId, "1", "4",this);
            }
        } else if (examType == 11) {
            typeName = "历年真题"; // 真题列表
            unitType = 4;
            if (App.enableAnalytics && App.loadSelectedCategory().homeSelectCourse != null) {
                MainActivity.requestAdList("modalBanner", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId(), courseId,"1", "3",this);
            }
        }
    }

    /**
     * 从服务器读取下章考点名称列表
     */
    public void loadUnitList() {
        // Cleared first so each onResume reload does not append a second copy of the list.
        unitExams.clear();
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("isPageing", "0");
        params.put("type", unitType + "");
        // "from" is sent only when the page source is non-empty.
        if (fromClass != null && !fromClass.isEmpty()){
            params.put("from", fromClass);
        }
        params.put("version", "1");

        showLoading(true);
        // Index 1 routes the reply to the index 1 branch of onJsonSuccess.
        requestApiWithIndex(App.apiBaseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 1);
    }

    /**
     *  初始化视图
     * */
    public final void initViews(){
        // Runs after readIntentArgs, so typeName is already set when the title is shown.
        titleView = findViewById(R.id.tetle_tv);
        topicAdapter = new PastExamAdapter(context);
        topicListView = findViewById(R.id.topic_past_years_lv);

        // The noloading view shows whenever the adapter has no rows.
        topicListView.setEmptyView(findViewById(R.id.noloading));
        topicListView.setAdapter(topicAdapter);

        titleView.setText(typeName);
        topicListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedExam = (SimulationPastExam) parent.getItemAtPosition(position);
            ExamPaperLoader loader = new ExamPaperLoader(this, examType, typeName, courseId);
            if (fromClass != null && !fromClass.isEmpty()) {
                loader.setStudyFrom(fromClass);
            }
            // The paper is loaded by the tapped unit's id, with the same exam type, type name and
            // course as the list.
            loader.loadLastPaper(selectedExam.getUnitid());
        });
    }

    /**
     * 判断字符串是否是整数
     */
    public boolean isNumeric(String str) {
        // matches() needs the whole string to be digits, and "[0-9]*" also accepts an empty
        // string: "2020" gives true, "2020上" false; str must not be null.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    public void onJsonSuccess(JSONObject jsonObject, int index) {
        super.onJsonSuccess(jsonObject, index);
        if (index == 1) {
            // 【考试与课程】获取课程下章考点列表
            if (jsonObject.has("unitlist")) {
                JSONArray unitList = jsonObject.optJSONArray("unitlist");
                // A unit whose element throws JSONException stays null and is still added to the
                // list.
                if (unitList != null && unitList.length() > 0) {
                    for (int i = 0; i < unitList.length(); i++) {
                        SimulationPastExam unit = null;
                        try {
                            unit = new Gson().fromJson(unitList.get(i).toString(), SimulationPastExam.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        unitExams.add(unit);
                    }
                }
                // Past papers are reversed when the first two titles start with a year and the
                // first year is lower: "2019年…" then "2020年…" gives p1 2019 < p2 2020, so the list
                // is reversed; "2021年…" then "2020年…" keeps the order.
                if (unitType == 4) {
                    if (unitExams.size() > 1) {
                        boolean ispdtj = true;//前两项标题的年份升序时，列表倒序
                        Integer p1 = 0;
                        Integer p2 = 0;
                        String max1 = unitExams.get(0).getTitle();
                        String max2 = unitExams.get(1).getTitle();

                        // Only the first 5 characters of each title (fewer if shorter) are checked. "年"
                        // must fall within those first 5 characters for the year check to run.
                        String max1s = max1.substring(0, Math.min(5, max1.length()));
                        String max2s = max2.substring(0, Math.min(5, max2.length()));
                        if (max1s.contains("年") && max2s.contains("年")) {
                            // Since the first "年" lies within the first five characters, its
                            // prefix is at most 4 long, so this check leaves exactly 4 characters.
                            if (max1.substring(0, max1.indexOf("年")).length() >= 4 && max2.substring(0, max2.indexOf("年")).length() >= 4) {
                                // The 4-character prefix must be all digits; otherwise the order
                                // is kept.
                                if(isNumeric(max1.substring(0, max1.indexOf("年"))) && isNumeric(max2.substring(0, max2.indexOf("年")))){
                                    p1 = Integer.parseInt(max1.substring(0, max1.indexOf("年")));
                                    p2 = Integer.parseInt(max2.substring(0, max2.indexOf("年")));
                                    ispdtj = p1 < p2;
                                }else{
                                    ispdtj = false;
                                }
                            } else {
                                ispdtj = false;
                            }
                        } else {
                            ispdtj = false;
                        }
                        if (ispdtj) {
                            Collections.reverse(unitExams);//列表倒序
                        }
                    }
                    // Both branches give the adapter the same list; notifyDataSetChanged then
                    // redraws it.
                    topicAdapter.setExams(unitExams);
                } else {
                    topicAdapter.setExams(unitExams);
                }
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化状态栏
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If the light status bar mode cannot be set, a semi-transparent black status bar color is
        // used instead.
        if (!PermissionUtil.setStatusBarLightMode(TopicOfThePastYearsActivity.this, true)) {
            PermissionUtil.setStatusBarColor(TopicOfThePastYearsActivity.this, 0x55000000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreate.
        loadUnitList();
    }
}
