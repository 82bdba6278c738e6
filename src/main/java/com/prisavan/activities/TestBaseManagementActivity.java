/*
 * Shows a course's question-bank modules with the user's recent practice totals, and sends each
 * tapped module to its screen. onCreate resolves the course from the intent, fills the header,
 * then sends two requests: the study record (flag 0) fills the count and accuracy texts, and the
 * module list (flag 1) is matched against moduleIds to build the list rows. A tap is dispatched on
 * the row's icon resource, so rows sharing an icon share behaviour. The pre-exam row first asks
 * the server for permission (flag 2056) and opens the unit screen from that reply. The course
 * field feeds every request and every click path.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestBaseData;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.CourseEntry;
import app.util.ExamPaperLoader;

import app.ui.CustomToast;

public class TestBaseManagementActivity extends BaseApiActivity {

    /**
     * Set in loadCourseFromIntent to either the selected category's first course or a bean
     * carrying only the id passed in the intent.
     */
    private HomeSelectCourse.CourseListBean course;
    /**
     * Server module ids recognised by loadModules. Index j here selects moduleIcons[j], so both
     * arrays must keep the same length and order. For example, ids "6" and "293" sit at indexes 3
     * and 4 and both get the custody icon, so both reach the permission check on tap.
     */
    private final String[] moduleIds = {"31", "30", "5", "6", "293", "17", "11", "46",
            "7", "12", "13"};//对应的learnType

    private final String[] moduleNames = {"智能刷题", "猜你会错", "模拟测试", "考前押题", "考前押题", "考点精解", "历年真题", "月度考试"};

    /**
     * Parallel to moduleIds; the icon chosen here later decides the click action in
     * ModuleItemClickListener.
     */
    private final int[] moduleIcons = {R.mipmap.icon_person_brush, R.mipmap.icon_person_wrong, R.mipmap.icon_person_test,
            R.mipmap.icon_person_custody, R.mipmap.icon_person_custody, R.mipmap.icon_person_speak,
            R.mipmap.icon_person_sat, R.mipmap.icon_person_monthly_exam, R.mipmap.icon_person_mistakes,
            R.mipmap.icon_person_collect, R.mipmap.icon_person_note};

    private final String[] moduleDescriptions = {"大数据分析用户数据，智能分配题库", "大数据预测可能会错的题，发现最有可能的失分考点",
            "仿照考试出题规则模拟测试，用于考前摸底",
            "考前精准预测，紧贴命题主线，考前最后冲刺", "考前精准预测，紧贴命题主线，考前最后冲刺",
            "重要考点详细解释与例题练习，用于系统", "历年考试真题再现，真实考察的仿真训练",
            "检查近一个月的学习成果，巩固学习"};

    private final static int[] iconResIds = {R.mipmap.icon_person_brush, R.mipmap.icon_person_wrong, R.mipmap.icon_person_sat, R.mipmap.icon_person_record, R.mipmap.icon_person_mistakes, R.mipmap.icon_person_collect, R.mipmap.icon_person_note};

    private TextView shuatiCountText, accuracyText;
    private MyListView moduleListView;
    private SimpleAdapter moduleAdapter;
    /**
     * Row data for the adapter; each map holds itemImage (icon id), itemText, learnType (server
     * id) and presentation. Null until the first module reply is handled.
     */
    private ArrayList<HashMap<String, Object>> moduleItems;
    /**
     * Filled from the flag 0 reply; the accuracy string has its percent sign removed before
     * display.
     */
    private int totalShuatiNum;
    private String totalAccuracy;
    private TestBaseData testBaseData;
    /**
     * Module id of the last tapped pre-exam row, kept so the flag 2056 reply can pass it on as the
     * type extra.
     */
    private String selectedType;

    /**
     * Appends one row map with the same keys that the SimpleAdapter binds and the click listener
     * reads back.
     */
    private void addModuleItem(int icon, String text, String learnType, String presentation) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("itemImage", icon);
        map.put("itemText", text);
        map.put("learnType", learnType);
        map.put("presentation", presentation);
        moduleItems.add(map);
    }

    /**
     * Asks for the modules open to this course; the reply arrives in handleApiResponse with flag
     * 1.
     */
    private void requestBrushModules() {
        if (null == course) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("courseId", String.valueOf(course.getId()));
        requestApiWithIndex(App.apiBaseUrl + "/study/getBrushProblemModule", "【考试与课程】获取班型_刷题模块", map , 1);
    }

    /**
     * An absent or empty courseId extra falls back to the selected category's first course.
     * Otherwise only the id is known, so the title stays unset and bindViews uses the courseName
     * extra instead. With no intent at all, course stays null.
     */
    private void loadCourseFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("courseId") == null || intent.getStringExtra("courseId").equals("")) {
                course = App.loadSelectedCategory().firstCourse;
            } else {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            }
        }
    }

    private void requestStudyRecord() {
        // requestStudyRecord and requestBrushModules return early on a null course, but the click
        // handlers read course.getId() without that check.
        if (null == course) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("courseid", String.valueOf(course.getId()));

        // The study record is scoped to both the course and the currently selected category.
        map.put("categoryid", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        map.put("day", "7");//天数，最近7天
        map.put("from", "androidapp");
        map.put("type", "2");
        // The reply comes back with flag 0.
        requestApiWithIndex(App.apiBaseUrl + "/study/getStudyRecord", "【新官网学习中心】获取学习记录", map, 0);
    }


    /**
     * Must run after loadCourseFromIntent: the header title comes from course when it has a
     * non-empty title, else from the courseName extra.
     */
    private void bindViews() {
        shuatiCountText = (TextView) findViewById(R.id.shuaticount_text);
        accuracyText = (TextView) findViewById(R.id.accuracy_text);
        moduleListView = (MyListView) findViewById(R.id.listview);
        TextView doExerciseTv = (TextView)findViewById(R.id.doexercise_tv);
        String doExercise;
        if (null != course && course.getTitle() != null && !"".equals(course.getTitle())) {
            doExercise = course.getTitle();
        }else {
            doExercise = getIntent().getStringExtra("courseName");
        }
        doExerciseTv.setText(doExercise);
    }

    /**
     * The click handler stores the same id in selectedType before calling this, because the flag
     * 2056 reply handler has only that field to know which module was asked about.
     */
    private void checkPreExamPermission(String selectedType){
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseId", course.getId());
        map.put("moduleId", selectedType);//当前模块的id
        map.put("market", App.channelName);
        map.put("from", "www");
        requestApiWithIndex(App.apiBaseUrl + "/index/yaTiIsOpen", "【考试与课程】判断用户考前压题权限",
                map, 2056);
    }

    @Override
    public void handleApiResponse(String s, int flag) throws Exception {
        // The base class handles the raw reply first. The flag then tells which request this reply
        // belongs to: 0 is the study record, 1 the module list, 2056 the pre-exam permission.
        super.handleApiResponse(s, flag);
        switch (flag) {
            case 1:
                testBaseData  = new Gson().fromJson(s,TestBaseData.class);
                if (null != testBaseData && null != testBaseData.getModuleLists()){
                    // Building the list touches views, so it is posted to the UI thread. A null
                    // parse result or a null module list leaves the list untouched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           loadModules();//加载模块
                        }
                    });
                }
                break;
            case 0:
                JSONObject jsonObject = new JSONObject(s);
                // optString gives an empty string for a missing key and optInt gives 0, so a
                // sparse reply shows 0 and an empty accuracy. A value like "85%" is shown as "85".
                totalAccuracy = jsonObject.optString("totalAccuracy").replace("%", "");
                totalShuatiNum = jsonObject.optInt("totalShuatiNum");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shuatiCountText.setText("" + totalShuatiNum);
                        accuracyText.setText(totalAccuracy);
                    }
                });
                break;
            case 2056:
                JSONObject object  = new JSONObject(s);
                // examtime and changekaoqitimes default to empty strings when missing.
                String endId = "";
                if (object.has("examtime")){
                    endId = object.optString("examtime");
                }
                String times = "";
                if (object.has("changekaoqitimes")){
                    times = object.optString("changekaoqitimes");
                }
                // The mere presence of state grants entry; its value is passed on unchanged for
                // SelectUnitActivity to interpret.
                if (object.has("state")){
                    String state = object.optString("state");
                    startActivity(new Intent(TestBaseManagementActivity.this,SelectUnitActivity.class)
                            .putExtra("EndTimeId",endId)
                            .putExtra("state",state)
                            .putExtra("type",selectedType)
                            .putExtra("changekaoqitimes",times));

                }else {
                    CustomToast.makeToast(TestBaseManagementActivity.this, "考前押题暂未开放", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Rebuilds the rows from scratch. For each server module, the inner loop finds its id in
     * moduleIds and uses that index for the icon. Ids not in moduleIds get no row, and an id the
     * server repeats gives a repeated row.
     */
    private void loadModules() {
        moduleItems = new ArrayList<>();
        for (int i = 0; i < testBaseData.getModuleLists().size(); i++) {
            for (int j = 0; j < moduleIds.length; j++) {
                if (testBaseData.getModuleLists().get(i).getId().equals(moduleIds[j])) {
                    // The match is on the server's module title, not its id.
                    if (testBaseData.getModuleLists().get(i).getModule().equals("智能刷题")) {
                        //将智能刷题放到最前面
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("itemImage", moduleIcons[j]);
                        map.put("itemText", testBaseData.getModuleLists().get(i).getModule());
                        map.put("learnType", testBaseData.getModuleLists().get(i).getId());
                        map.put("presentation", testBaseData.getModuleLists().get(i).getDescriptions());
                        moduleItems.add(0, map);
                    } else {
                        addModuleItem(moduleIcons[j], testBaseData.getModuleLists().get(i).getModule(), testBaseData.getModuleLists().get(i).getId(), testBaseData.getModuleLists().get(i).getDescriptions());
                    }
                }
            }
        }
        //添加刷题记录
        addModuleItem(R.mipmap.icon_person_record, "刷题记录", "10000", "可在这里查看你的每次刷题的记录");
        // The adapter binds the icon, title and description. learnType is not displayed and is
        // read only by the click listener.
        moduleAdapter = new SimpleAdapter(context, moduleItems, R.layout.item_test_base_management,
                new String[]{"itemImage", "itemText", "presentation"},
                new int[]{R.id.itemImage, R.id.itemText, R.id.itemPresentation});
        moduleListView.setAdapter(moduleAdapter);
        moduleAdapter.notifyDataSetChanged();
        // A new listener is attached on every rebuild; it reads the current moduleItems by
        // position.
        moduleListView.setOnItemClickListener(new ModuleItemClickListener());
    }

    private class ModuleItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes moduleItems directly, which lines up because the adapter was
            // built on this same list.
            HashMap<String, Object> itemMap = moduleItems.get(i);
            int itemImageValue = Integer.valueOf(itemMap.get("itemImage").toString());
            String itemText = itemMap.get("itemText").toString();
            String learnType = itemMap.get("learnType").toString();
            Arrays.sort(iconResIds);

            // Dispatch is by icon resource, not by learnType, so most branches fix their own id.
            // For example, the brush icon always opens id 31 whatever the row's learnType. Custody
            // rows forward their own learnType, so ids 6 and 293 each reach the permission check
            // with their own value.
            switch (itemImageValue) {
                case R.mipmap.icon_person_brush://智能刷题
                    openModule(itemText, "31");
                    break;
                case R.mipmap.icon_person_record://刷题记录
                    startActivity(new Intent(TestBaseManagementActivity.this, StudyHistoryActivity.class).putExtra("log", "刷题学习"));
                    break;
                case R.mipmap.icon_person_custody://考前押题
                    selectedType = learnType;
                    checkPreExamPermission(learnType);
                    break;
                case R.mipmap.icon_person_monthly_exam://月度考试
                    openModule(itemText, "46");
                    break;
                case R.mipmap.icon_person_wrong://猜你会错
                    if(course !=null){
                        // Loads the last paper for this course through ExamPaperLoader, tagged
                        // with the www study source like the other routes.
                        ExamPaperLoader launcher = new ExamPaperLoader(TestBaseManagementActivity.this,
                                30, "针对性练习", course.getId());
                        launcher.setStudyFrom("www");
                        launcher.loadLastPaper("-5");
                    }
                    break;
                case R.mipmap.icon_person_mistakes://错题
                    startActivity(new Intent(TestBaseManagementActivity.this, WrongTopicsAndCollectionActivity.class).putExtra("isWrong", true).putExtra("fromClass", "www"));
                    break;
                case R.mipmap.icon_person_collect://收藏题目
                    startActivity(new Intent(TestBaseManagementActivity.this, WrongTopicsAndCollectionActivity.class).putExtra("isWrong", false).putExtra("fromClass", "www"));
                    break;
                case R.mipmap.icon_person_note://我的笔记
                    openModule(itemText, "13");
                    break;
                case R.mipmap.icon_person_speak://考点精解
                    openModule(itemText, "17");
                    break;
                case R.mipmap.icon_person_sat://历年真题
                    openModule(itemText, "11");
                    break;
                case R.mipmap.icon_person_test://模拟测试
                    openModule(itemText, "5");
                    break;
                default:
                    openModule(itemText, learnType);
                    break;
            }
        }
    }

    /**
     * learnType picks the destination. 5 and 46 open the unit picker with that type, and 13 opens
     * notes. 11, 17, 31 and any other id go through CourseEntry with source www and the course id.
     * Because that path parses learnType as an int, any id reaching it must be a decimal string.
     */
    private void openModule(String moduleName, String learnType) {
        switch (learnType) {
            case "11":
                CourseEntry moduleJumpHandler = new CourseEntry(Integer.parseInt(learnType), moduleName, TestBaseManagementActivity.this);
                moduleJumpHandler.setFromClass("www");
                moduleJumpHandler.setCourseId(course.getId());
                moduleJumpHandler.openModule();
                break;
            case "5":
                startActivity(new Intent(TestBaseManagementActivity.this, SelectUnitActivity.class).putExtra("type", "5").putExtra("courseId", course.getId()));
                break;
            case "46":
                startActivity(new Intent(TestBaseManagementActivity.this, SelectUnitActivity.class).putExtra("type", "46").putExtra("courseId", course.getId()));
                break;
            case "17":
                moduleJumpHandler = new CourseEntry(Integer.parseInt(learnType), moduleName, TestBaseManagementActivity.this);
                moduleJumpHandler.setFromClass("www");
                moduleJumpHandler.setCourseId(course.getId());
                moduleJumpHandler.openModule();
                break;
            case "31":
                moduleJumpHandler = new CourseEntry(Integer.parseInt(learnType), moduleName, TestBaseManagementActivity.this);
                moduleJumpHandler.setFromClass("www");
                moduleJumpHandler.setCourseId(course.getId());
                moduleJumpHandler.openModule();
                break;
            case "13"://我的笔记
                startActivity(new Intent(TestBaseManagementActivity.this, MyNotesActivity.class));
                break;
            default:
                moduleJumpHandler = new CourseEntry(Integer.parseInt(learnType), moduleName, TestBaseManagementActivity.this);
                moduleJumpHandler.setFromClass("www");
                moduleJumpHandler.setCourseId(course.getId());
                moduleJumpHandler.openModule();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Tries a light status bar; if the helper reports failure, falls back to a
        // semi-transparent black bar colour.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_base_management);
        // Order matters: the course must be resolved before bindViews reads its title and before
        // the two requests read its id. Both requests return early when no course was found.
        loadCourseFromIntent();
        bindViews();
        requestStudyRecord();
        requestBrushModules();
    }

}
