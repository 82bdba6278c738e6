/*
 * Shows a course's chapters as an expandable list, loads a chapter's exam points on demand, and
 * opens practice papers through ExamPaperLoader. Intent extras set the course and module type. The
 * module type decides which chapters are kept, which answer-mode setting the spinner reads and
 * writes, and what happens when a chapter has no points. Each server call goes through
 * requestApiWithIndex with an index that onJsonSuccess switches on: 1 is the chapter list, 2 the
 * points of one chapter, 3 chapter statistics and 4 point statistics. A chapter-list reply
 * triggers 3, and also 2 when a chapter was entered before; a non-empty point reply triggers 4.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.view.xlist.XExpandableLIstView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;

import app.adapter.ChapterExpandableAdapter;
import app.ui.TypeChooseDialog;

import app.util.AppUtils;
import app.util.ExamPaperLoader;
import app.util.PermissionUtil;
import app.util.PrefsStore;

/*
 * 考试与课程-->考试点刷题
 */
public class ExaminationPointExercisesActivity extends BaseApiActivity implements ExpandableListView.OnGroupExpandListener, ChapterExpandableAdapter.OnKnowPointClickListener, XExpandableLIstView.IXListViewListener, TypeChooseDialog.TypeChosenListener {
    /**
     * Pull-down refresh is enabled and pull-up loading disabled in initViews, so only onRefresh is
     * ever driven by this list.
     */
    public XExpandableLIstView eList;
    public TextView tetle_tv;
    public ChapterExpandableAdapter adapter;
    /**
     * Chapters on display; the adapter is built over this same object, and each chapter-list reply
     * clears and refills it in place.
     */
    public ArrayList<ChapterUnti> list = new ArrayList<>();
    // 当前章下的考点列表
    public ArrayList<KnowPoint> knowPoints = new ArrayList<>();
    /**
     * Header text from the intent, also passed to every ExamPaperLoader as the paper title.
     */
    public String typeTitle;
    // 传递进来的数据
    public String courseId;
    // 当前点击的章
    public ChapterUnti chapterUnti;
    // 当前请求考点的章索引
    public int groupIndex = 0;
    // 记录用户选择点击的顺序
    public static int choiceIndex;
    /**
     * Per-user preference file named "user_" plus the account uid; openUnitExercise reads the
     * "isorder" key from it.
     */
    public PrefsStore preferences;
    // 用户排序方式
    public static String orderState;
    public RelativeLayout id_rl_btn;
    /**
     * Last-practice record for module 17: entries 0 to 2 must all be non-empty to show the resume
     * bar, entry 3 is its title and entry 4 goes to the loader.
     */
    public String[] fpexampre;
    public TextView id_title;
    /**
     * Answer mode, either "2" or "3", matching spinner positions 0 and 1; it is copied into each
     * loader through setIsAnalysisMode.
     */
    public String mode = "2";
    public Spinner spinner;
    /**
     * May be null when the intent lacks the extra; when non-empty it is sent as "from" on every
     * request and passed to each loader via setStudyFrom.
     */
    public String fromClass = "";
    // 当前模块类型
    public int moduleType;
    /**
     * -1 means no chapter has been entered; once a point is tapped, the next chapter-list reply
     * reloads that chapter's points.
     */
    public int selectedUnitIndex = -1; // 用户选中的章节索引

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_examination_point_exercises_layout);
        preferences = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), Context.MODE_PRIVATE);
        // initData must run before initViews because the adapter is built with moduleType and the
        // header with typeTitle, both read from the intent; its spinner lookup relies on
        // setContentView having run.
        initData(getIntent());
        initViews();
    }

    public final void initData(Intent intent) {
        fromClass = intent.getStringExtra("fromClass");
        typeTitle = intent.getStringExtra("typeTitle");
        courseId = intent.getStringExtra("courseId");
        // A missing or empty "type" extra gives module 0; a non-numeric one makes parseInt throw
        // NumberFormatException.
        if (intent.getStringExtra("type") != null && !intent.getStringExtra("type").isEmpty()) {
            moduleType = Integer.parseInt(intent.getStringExtra("type"));
        }else{
            moduleType = 0;
        }

        // The spinner has to exist before the setSelection calls below.
        initModeSpinner();
        if(moduleType == 31){
            // Module 31 keeps its own sequential answer mode; a stored "2" selects position 0 and
            // any other value position 1.
            mode = SettingsManager.getInstance().getSequentialAnswerMode(ExaminationPointExercisesActivity.this);
            if(mode.equals("2")){
                spinner.setSelection(0,true);
            }else{
                spinner.setSelection(1,true);
            }
        }else{
            // All other modules share the general answer-mode setting, mapped to the spinner the
            // same way.
            mode = SettingsManager.getInstance().getAnswerMode(ExaminationPointExercisesActivity.this);
            if(mode.equals("2")){
                spinner.setSelection(0,true);
            }else{
                spinner.setSelection(1,true);
            }
            // The modal banner is requested only outside module 31 and only while the app-wide
            // flag is on.
            if (App.showModalBanner) {
                MainActivity.requestAdList("modalBanner", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId(), courseId, "1", "2",this);
            }
        }

    }

    public final void initModeSpinner() {
        spinner = (Spinner) findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ExaminationPointExercisesActivity.this, R.array.spinner_titles, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives "2" and position 1 gives "3"; the choice is then saved under
                // the module-31 key or the general key, the same split initData reads from.
                if (position == 0) {
                    mode = "2";
                } else if (position == 1) {
                    mode = "3";
                }
                if(getModuleType(ExaminationPointExercisesActivity.this) == 31){
                    SettingsManager.getInstance().setSequentialAnswerMode(ExaminationPointExercisesActivity.this,getMode(ExaminationPointExercisesActivity.this));
                }else{
                    SettingsManager.getInstance().setAnswerMode(ExaminationPointExercisesActivity.this,getMode(ExaminationPointExercisesActivity.this));
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    @Override
    public void onRequestError(int flag) {

        super.onRequestError(flag);
        // Errors and failures both close loading dialogs and stop the refresh header without
        // updating the last-refresh time.
        dismissDialogs();
        finishRefresh(false);
    }

    @Override
    public void onRequestFailed(int flag) {
        super.onRequestFailed(flag);
        dismissDialogs();
        finishRefresh(false);
    }

    public final void initViews() {
        tetle_tv = (TextView) findViewById(R.id.tetle_tv);
        tetle_tv.setText(typeTitle);
        eList = (XExpandableLIstView) findViewById(R.id.eList);
        // The no_data view appears while the adapter has no groups, for example in a module whose
        // chapters are all filtered out.
        eList.setEmptyView(findViewById(R.id.no_data));
        eList.setPullLoadEnable(false);
        eList.setPullRefreshEnable(true);
        eList.setXListViewListener(this);
        eList.setOnGroupExpandListener(this);
        eList.setDividerHeight(0);
        // The adapter receives moduleType as well as the shared chapter list.
        adapter = new ChapterExpandableAdapter(context, list,moduleType);
        eList.setAdapter(adapter);
        // Taps on a point inside an expanded chapter come back through onKnowPointClick.
        adapter.setClickListener(this);

        id_rl_btn = (RelativeLayout) findViewById(R.id.id_rl_btn);
        id_title = (TextView) findViewById(R.id.id_title);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 请求章列表
        requestUnitList();
        // Because this runs on every resume, coming back from a practice page reloads chapters and
        // statistics; module 17 also rebuilds the resume bar, since the practice may have saved a
        // new record.
        if(moduleType == 17){
            openBottomPage();
        }
    }
    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so at most one chapter is open at a time.
        for (int i = 0; i < list.size(); i++) {
            if (i != groupPosition) {
                eList.collapseGroup(i);
            }
        }

    }

    public final void openBottomPage() {
        fpexampre = SettingsManager.getInstance().getLastPractice(this, courseId);
        // Any empty entry among the first three hides the bar.
        if(fpexampre[0].equals("")||fpexampre[1].equals("")||fpexampre[2].equals("")){
            id_rl_btn.setVisibility(View.GONE);
        }else{
            id_rl_btn.setVisibility(View.VISIBLE);
            id_title.setText(fpexampre[3]);
            id_rl_btn.setOnClickListener(v -> {
                openSpecialExercise(v);
            });
        }
    }

    @Override
    public void onRefresh() {
        // 刷新章节列表
        requestUnitList();
        // Same steps as onResume, so a pull-down gives the same result as returning to the page.
        if(moduleType == 17){
            openBottomPage();
        }
    }
    // 请求章的刷题情况
    public final void requestUnitAnalysis(String knowPointid) {
        // unitids is the comma-separated chapter id string built in case 1; the reply comes back
        // as index 3.
        HashMap<String, String> analsisMap = new HashMap<String, String>();
        analsisMap.put("uid", App.loadAccount(context).getUid());
        analsisMap.put("sessionid", App.loadAccount(context).getSessionid());
        analsisMap.put("courseid", courseId);
        analsisMap.put("unitids", knowPointid);
        analsisMap.put("module", String.valueOf(moduleType));
        if(fromClass != null && !fromClass.isEmpty()){
            analsisMap.put("from", fromClass);
        }
        showLoading(false);
        requestApiWithIndex(App.baseUrl + "/study/getUserUnitShuatiAnalysis",
                "【考试与课程】获取用户章答题情况", analsisMap, 3);

    }
    // 请求考点的刷题情况
    public final void requestKnowPointAnalysis(String kpids) {
        // kpids is the comma-separated point id string built in case 2; the reply comes back as
        // index 4, and unlike the chapter statistics no module is sent.
        HashMap<String, String> analsisMap = new HashMap<String, String>();
        analsisMap.put("uid", App.loadAccount(context).getUid());
        analsisMap.put("sessionid", App.loadAccount(context).getSessionid());
        analsisMap.put("courseid", courseId);
        analsisMap.put("kpids", kpids);
        if(fromClass != null && !fromClass.isEmpty()){
            analsisMap.put("from", fromClass);
        }
        showLoading(false);
        requestApiWithIndex(App.baseUrl + "/study/getUserKnowpointShuatiAnalysis",
                "【考试与课程】获取用户考点答题情况", analsisMap, 4);

    }
    // 请求当前课程下的所有章
    public void requestUnitList() {
        // No loading dialog is shown here; the reply, index 1, ends the pull-down refresh through
        // finishRefresh.
        HashMap<String, String> unitMap = new HashMap<String, String>();
        unitMap.put("uid", App.loadAccount(context).getUid());
        unitMap.put("sessionid", App.loadAccount(context).getSessionid());
        unitMap.put("courseid", courseId);
        unitMap.put("type", "1");
        unitMap.put("isPageing", "0");
        if(fromClass != null && !fromClass.isEmpty()){
            unitMap.put("from", fromClass);
        }

        unitMap.put("version", "1");
        unitMap.put("module", String.valueOf(moduleType));
        requestApiWithIndex(App.baseUrl + "/study/getUnitlist",
                "【考试与课程】获取课程下章考点列表", unitMap, 1);
    }

    // 请求 考点列表
    public final void requestKnowPointList(String unitid) {
        HashMap<String, String> knowpointMap = new HashMap<String, String>();
        knowpointMap.put("uid", App.loadAccount(context).getUid());
        knowpointMap.put("sessionid", App.loadAccount(context).getSessionid());
        knowpointMap.put("courseid", courseId);
        knowpointMap.put("unitid", unitid);
        knowpointMap.put("isPageing", "0");
        if(fromClass != null && !fromClass.isEmpty()){
            knowpointMap.put("from", fromClass);
        }
        showLoading(false);
        requestApiWithIndex(App.baseUrl + "/study/getKnowPointList",
                "【考试与课程】获取章下考点列表", knowpointMap, 2);

    }

    // 请求章下的考点列表（如果有，就展开，并且请求考点答题情况；如果没有，就直接做题）
    public void loadKnowPointsForUnit(int position) {
        // groupIndex is set before the request because case 2 reads it to decide which chapter
        // receives the points.
        groupIndex = position;
        requestKnowPointList(list.get(position).getUnitid());
    }

    private void openSpecialExercise(View v) {
        // The record's entries are used in the roles saveLastPractice is given in
        // onKnowPointClick: entry 2 is parsed as module type, entry 0 takes the course position,
        // entry 4 the point id and entry 1 the chapter id.
        ExamPaperLoader examPaperLoader = new ExamPaperLoader(ExaminationPointExercisesActivity.this, Integer.parseInt(fpexampre[2]), typeTitle,fpexampre[0],fpexampre[4]);
        if(fromClass != null && !fromClass.isEmpty()){
            examPaperLoader.setStudyFrom(fromClass);
        }

        examPaperLoader.setIsAnalysisMode(mode);
        examPaperLoader.loadLastPaper(fpexampre[1]);
    }
    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        // index is the request tag passed to requestApiWithIndex by the request methods above.
        switch (index) {
            case 1:
                try {
                    // The refresh header is stopped and stamped before parsing, so a JSONException
                    // below still leaves it finished.
                    finishRefresh(true);
                    String uniidlist = "";
                    JSONArray unitlist = json.optJSONArray("unitlist");
                    ChapterUnti unit = new ChapterUnti();
                    // Clearing in place instead of replacing keeps the adapter and this activity
                    // on the same list.
                    if (list != null) {
                        list.clear();
                    }
                    if (unitlist != null) {
                        for (int i = 0; i < unitlist.length(); i++) {
                            unit = new Gson().fromJson(unitlist.get(i).toString(), ChapterUnti.class);

                            // Unit id "17936" is kept only in module 31; any other unit is kept in
                            // modules 17 and 31; in every other module each unit is skipped and
                            // the list stays empty.
                            if("17936".equals(unit.getUnitid())){

                                if (moduleType == 31) {
                                    list.add(unit);
                                    collapseUnit(i);
                                }else{
                                    continue;
                                }
                            }else{
                                if (moduleType == 17) {
                                    list.add(unit);
                                    collapseUnit(i);
                                }else if (moduleType == 31) {
                                    list.add(unit);
                                    collapseUnit(i);
                                }else{
                                    continue;
                                }
                            }

                            // Ids are joined with commas, so kept units "101" then "102" give
                            // "101,102".
                            if(uniidlist.isEmpty()){
                                uniidlist = unit.getUnitid();
                            }else{
                                uniidlist += ","+unit.getUnitid();
                            }


                        }
                    }
                    // Sent even when no unit was kept, in which case unitids is the empty string.
                    requestUnitAnalysis(uniidlist);
                    // 将数据加载到列表
                    adapter.setChapters(list);
                    // 从考点列表返回，再次请求考点列表
                    if (selectedUnitIndex != -1 && selectedUnitIndex<list.size()) {
                        requestKnowPointList(list.get(selectedUnitIndex).getUnitid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONArray jsonArray2 = json.optJSONArray("knowPointList");
                    // Despite the name, this collects point ids, joined the same way as in case 1.
                    String uniidlist = "";
                    KnowPoint knowPoint = new KnowPoint();
                    // A new list on every reply, so the chapter assigned below owns it alone.
                    if (knowPoints != null) {
                        knowPoints = new ArrayList<>();
                    }
                    if (jsonArray2.length() > 0) {
                        // groupIndex is the chapter set by loadKnowPointsForUnit; a reply arriving
                        // after another chapter was tapped is applied to the newer index.
                        list.get(groupIndex).setHas(false);
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            knowPoint = new Gson().fromJson(jsonArray2.get(i).toString(),KnowPoint.class);

                            knowPoints.add(knowPoint);
                            if(uniidlist.isEmpty()){
                                uniidlist = knowPoint.getKnowPointId();
                            }else{
                                uniidlist += ","+knowPoint.getKnowPointId();
                            }
                        }
                        requestKnowPointAnalysis(uniidlist);
                        // The chapter receives its own knowPoints list, created anew on every
                        // point-list reply, so earlier chapters keep their points.
                        list.get(groupIndex).setKnowPoints(knowPoints);
                        eList.expandGroup(groupIndex, true);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A chapter with no points starts its practice directly instead of
                        // expanding.
                        list.get(groupIndex).setHas(false);
                        openUnitExercise(groupIndex);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Cases 3 and 4 parse the whole reply into ShuatiAnalysisData: 3 goes to the
                // chapter statistics and 4 to the point accuracy.
                ShuatiAnalysisData examneddata = new Gson().fromJson(json.toString(),ShuatiAnalysisData.class);
                adapter.setAnalysisData(examneddata);
                break;
            case 4:
                ShuatiAnalysisData acdata = new Gson().fromJson(json.toString(),ShuatiAnalysisData.class);
                adapter.setAccuracyData(acdata);
                break;
        }
    }

    // 点击考点，拉起对应考点下的刷题
    @Override
    public void onKnowPointClick(int positionGroup, int position) {
        // Remembered so that the chapter-list reload on return re-requests this chapter's points.
        selectedUnitIndex = positionGroup; // 记录选中的章节
        chapterUnti = list.get(positionGroup);
        // The paper is built for the tapped point, and loadLastPaper gets the chapter's unit id.
        ExamPaperLoader examPaperLoader = new ExamPaperLoader(ExaminationPointExercisesActivity.this,
            moduleType, typeTitle, courseId, chapterUnti.getKnowPoints().get(position).getKnowPointId());
        examPaperLoader.setIsAnalysisMode(mode);
        if(fromClass != null && !fromClass.isEmpty()){
            examPaperLoader.setStudyFrom(fromClass);
        }
        examPaperLoader.loadLastPaper(chapterUnti.getUnitid());
        // In module 17 the record is saved as course, chapter id, module type, point title and
        // point id; openBottomPage reads it back into fpexampre.
        if (moduleType == 17) {
            // 进入考点后记录进来的考点
            SettingsManager.getInstance().saveLastPractice(this,courseId,chapterUnti.getUnitid(),String.valueOf(moduleType),list.get(positionGroup).getKnowPoints().get(position).getTitle(),chapterUnti.getKnowPoints().get(position).getKnowPointId());
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 沉浸式透明状态栏
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // When light status-bar mode cannot be set, a translucent black bar colour is used so
            // light icons stay readable.
            PermissionUtil.setStatusBarColor(this, Color.parseColor("#55000000"));
        }

    }

    public static void setMode(ExaminationPointExercisesActivity instance, String mode) {
        // These static accessors act on the given instance; the spinner listener calls getMode and
        // getModuleType with this activity.
        instance.mode = mode;
    }

    public static String getMode(ExaminationPointExercisesActivity instance) {
        return instance.mode;
    }

    public static int getModuleType(ExaminationPointExercisesActivity instance) {
        return instance.moduleType;
    }

    public void collapseUnit(int index) {
        // Collapses by group position in the expandable list.
        eList.collapseGroup(index);
    }

    @Override
    public void onChosen(int positionSet) {
        // Chosen position 1 sets orderState to "1" and any other position to "0"; both are static,
        // so they are shared by every instance.
        choiceIndex = positionSet;
        if (choiceIndex == 1) {
            orderState = "1";
        } else {
            orderState = "0";
        }
        // Uses the chapterUnti that openUnitExercise stored before it showed the dialog, and
        // starts a new paper instead of resuming.
        ExamPaperLoader examPaperLoader = new ExamPaperLoader(ExaminationPointExercisesActivity.this,
        typeTitle, courseId, chapterUnti.getUnitid(),moduleType);
        examPaperLoader.setIsAnalysisMode(mode);
        if(fromClass != null && !fromClass.isEmpty()){
            examPaperLoader.setStudyFrom(fromClass);
        }
        examPaperLoader.loadNewPaperWithOrder();
    }
    public void openUnitExercise(int index){
        // Stored here so that onChosen, which runs later from the dialog, knows which chapter to
        // load.
        chapterUnti = list.get(index);
        // 记录进来的章
        if(moduleType == 17) {
            // Module 17 resumes the chapter's last paper and records the chapter as the last
            // practice, with an empty point id.
            ExamPaperLoader examPaperLoader = new ExamPaperLoader(ExaminationPointExercisesActivity.this,
                     moduleType, typeTitle, courseId);
            examPaperLoader.setIsAnalysisMode(mode);
            if(fromClass != null && !fromClass.isEmpty()){
                examPaperLoader.setStudyFrom(fromClass);
            }
            examPaperLoader.loadLastPaper(chapterUnti.getUnitid());
            SettingsManager.getInstance().saveLastPractice(this,courseId,chapterUnti.getUnitid(),String.valueOf(moduleType),list.get(index).getTitle(),"");
        }else if(moduleType == 31){
            // "1111111" is the default returned when "isorder" is unset; in that case the order
            // dialog asks the user, and its answer arrives in onChosen. Any stored value resumes
            // the last paper directly.
            orderState = preferences.getString("isorder","1111111");
            if (TextUtils.equals("1111111",orderState)){
                TypeChooseDialog orderChooseDialog = new TypeChooseDialog(context);
                orderChooseDialog.setListener(this);
                orderChooseDialog.show();
            }else{
                ExamPaperLoader examPaperLoader = new ExamPaperLoader(ExaminationPointExercisesActivity.this,
                        moduleType, typeTitle, courseId);
                examPaperLoader.setIsAnalysisMode(mode);
                if(fromClass != null && !fromClass.isEmpty()){
                    examPaperLoader.setStudyFrom(fromClass);
                }
                examPaperLoader.loadLastPaper(chapterUnti.getUnitid());
            }
        }else {
            // Every other module resumes the chapter's last paper without saving a record.
            ExamPaperLoader examPaperLoader = new ExamPaperLoader(ExaminationPointExercisesActivity.this,
                     moduleType, typeTitle, courseId);
            examPaperLoader.setIsAnalysisMode(mode);
            if(fromClass != null && !fromClass.isEmpty()){
                examPaperLoader.setStudyFrom(fromClass);
            }
            examPaperLoader.loadLastPaper(chapterUnti.getUnitid());
        }

    }
    public final void finishRefresh(boolean isSucc) {
        // Both the refresh indicator and the load-more indicator are stopped, whichever one is
        // active.
        eList.stopRefresh();
        eList.stopLoadMore();
        // 设置下拉列表刷插件刷新成功的时间
        if (isSucc) {
            // Only successful loads update the time shown in the pull-down header.
            eList.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onLoadMore() {
    }

}
