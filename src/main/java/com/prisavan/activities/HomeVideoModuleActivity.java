/*
 * Shows the video modules of one exam category, lets the user filter them by course tab, and opens
 * a video player for a tapped module. On create it reads the category id and optional course id
 * from the intent, then requests the course list. When that succeeds, message 1824 rebuilds the
 * tabs with a leading "全部" entry and then requests the module list. Request 514 fills allModules,
 * and message 514 shows every module and, if a course id was passed, selects that course's tab,
 * whose listener filters the list. selectCourse must be loaded before any tab is selected or any
 * module is tapped, because both read it.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HomeVideoModuleList;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.VideoModuleAdapter;
import app.util.PermissionUtil;
import app.util.TabSpacingHelper;
import app.util.VolleyHttpUtil;

public class HomeVideoModuleActivity extends BaseApiActivity {

    /**
     * Category id from the intent. When it is the empty string, the saved selected category's id
     * is sent in its place.
     */
    public String categoryId;
    /**
     * Course id from the intent, cleared to the empty string when it parses to zero or less. A
     * non-empty value picks the tab to select after the modules load.
     */
    public String courseId;
    /**
     * Parsed course list response. Its course list gains a "全部" entry at index 0, so tab positions
     * index the list directly.
     */
    public HomeSelectCourse selectCourse;
    /**
     * Entry of selectCourse's list for the current tab. A module tap overwrites its id with the
     * tapped module's course id.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    
    public RelativeLayout networkLayout;
    public TabLayout courseTabLayout;
    public VideoModuleAdapter moduleAdapter;
    public RecyclerView moduleRecyclerView;
    
    // 存储所有视频模块数据
    public ArrayList<HomeVideoModuleList> allModules = new ArrayList<>();
    // 当前筛选后的模块数据
    public ArrayList<HomeVideoModuleList> filteredModules = new ArrayList<>();
    
    /**
     * Time in milliseconds when a player activity was last started, used to drop starts that come
     * within 2000 ms.
     */
    public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home_video_module);
        // Extras must be read before the course request, because that request sends categoryId.
        readIntentExtras(getIntent());
        // Views are bound before any request, so the response handlers always find them.
        initViews();
        loadExamCourses();
    }

    /**
     * 读取Intent传递的参数
     */
    public final void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        // Example: "0" or "-3" become "", so showAllModules skips tab preselection, while "12" is
        // kept.
        if(!TextUtils.isEmpty(courseId) && Integer.parseInt(courseId) <= 0){
            courseId = "";
        }
    }

    public final void loadExamCourses(){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // When categoryId is "", the id comes from the saved selected category.
        params.put("examId", !TextUtils.equals(categoryId,"") ? categoryId : String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        params.put("uid",App.loadAccount(context).getUid());
        params.put("type","1");
        params.put("market",App.channelName);

        // Unlike loadModuleList, this call goes straight through VolleyHttpUtil, so its results
        // arrive in these two lambdas rather than in onJsonSuccess or onRequestFailed.
        VolleyHttpUtil.sendPostRequest(context,context.getClass().getSimpleName(),
                App.baseUrl + "/exam/findCourceByExamId","【首页】第二步_输出考试下课程列表",params,
                response -> handleCourseResponse(response),
                error -> handleCourseError(error));
    }

    private void handleCourseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // selectCourse is only assigned when errcode is 0, and message 1824 is only sent then,
            // because the 1824 branch dereferences selectCourse.
            if (jsonObject.optInt("errcode") == 0) {
                Gson gson = new Gson();
                selectCourse = gson.fromJson(jsonObject.toString(), HomeSelectCourse.class);
                messageHandler.sendEmptyMessage(1824);
            } else {
                // A non-zero errcode shows the retry layout, just as a transport error does.
                showNetworkLayout(false);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the screen keeps its current state.
            e.printStackTrace();
        }
    }

    private void handleCourseError(VolleyError error) {
        showNetworkLayout(false);
        toastNetworkError(context);
    }


    /**
     * 初始化所有视图
     */
    public final void initViews() {
        // 网络错误视图
        networkLayout = findViewById(R.id.rl_network);
        // Retrying reloads the course list, which leads to 1824. That branch clears the existing
        // tabs before adding the tabs and the "全部" entry again.
        findViewById(R.id.no_network_refresh).setOnClickListener(v -> loadExamCourses());

        // 课程标签栏
        courseTabLayout = findViewById(R.id.tb_video_module_course);
        // Fires when the first addTab selects tab 0 and on every later tab change. The tab
        // position is used as an index into selectCourse's list, which works because the tabs are
        // built from that list in order.
        courseTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedIndex = tab.getPosition();
                HomeVideoModuleActivity.this.selectedCourse = selectCourse.getCourseList().get(selectedIndex);
                filterModulesByCourse(selectedIndex);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 课程模块适配器
        moduleAdapter = new VideoModuleAdapter();
        moduleRecyclerView = findViewById(R.id.video_module_gridlistview);
        moduleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        moduleRecyclerView.setAdapter(moduleAdapter);
        // 模块点击事件
        moduleAdapter.setListener((view, bean) -> {
            // loadModuleVideoSource sends selectedCourse's id as courseid, so the tapped module's
            // course id is written into the selected entry first.
            selectedCourse.setId(bean.getCourseId());
            loadModuleVideoSource(bean);
        });

    }


    /**
     * 根据请求结果切换网络错误提示
     */
    public final void showNetworkLayout(boolean isVisible) {
        // true hides the error layout and false shows it through showNetworkError, so success
        // callers pass true and failure callers pass false.
        if(isVisible){
            networkLayout.setVisibility(View.GONE);
        }else {
            networkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * 网络请求成功
     */
    @Override
    public void onJsonSuccess(JSONObject jsonObject, int requestId) {
        // Every successful request hides the error layout before its request id is checked.
        showNetworkLayout(true);
        switch (requestId){
            case 514:
                // 解析模块数据
                if (jsonObject.has("moduleList")) {
                    // Each element is parsed with Gson and appended to allModules. A missing or
                    // empty array adds nothing.
                    JSONArray modules = jsonObject.optJSONArray("moduleList");
                    if(modules != null && modules.length() > 0){
                        // 解析新模块数据
                        for (int i = 0; i < modules.length(); i++) {
                            HomeVideoModuleList module = new Gson().fromJson(
                                    modules.optJSONObject(i).toString(),
                                    HomeVideoModuleList.class
                            );
                            allModules.add(module);
                        }
                    }
                }
                // Posted even when there are no modules, so showAllModules can show the empty
                // placeholder.
                messageHandler.sendEmptyMessage(514);

                break;
        }
    }


    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 514:
                showAllModules();
                break;
            case 1824:
                // The synthetic entry has id "0" and is inserted first, so tab 0 means all modules
                // in filterModulesByCourse.
                HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
                courseListBean.setTitle("全部");
                courseListBean.setShortTitle("全部");
                courseListBean.setId("0");
                selectCourse.getCourseList().add(0,courseListBean);

                // Tabs are added in list order, so a tab's position equals its list index, which
                // onTabSelected and showAllModules both rely on.
                courseTabLayout.removeAllTabs();
                for (int j = 0; j < selectCourse.getCourseList().size(); j++) {
                    courseTabLayout.addTab(courseTabLayout.newTab().setText(selectCourse.getCourseList().get(j).getShortTitle()));
                }
                courseTabLayout.getTabAt(0).select();
                TabSpacingHelper.applyTabSpacing(courseTabLayout,38);
                // Modules are requested only after the tabs exist, because showAllModules may
                // select a tab by its position.
                loadModuleList();
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestId) {
        showNetworkLayout(false);
    }

    @Override
    public void onRequestError(int requestId) {
        showNetworkLayout(false);
    }

    /**
     * 获取视频模块列表
     */
    public final void loadModuleList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "4");
        params.put("market",App.channelName);
        params.put("categoryId", !TextUtils.equals(categoryId,"") ? categoryId : String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));

        // Request id 514 routes the result to the 514 case in onJsonSuccess.
        doRequest(App.baseUrl + "/index/getModuleListNew", "【首页】获取模块", params,514, true,false);
    }

    /**
     * 根据课程标签筛选并显示对应的模块
     */
    public final void filterModulesByCourse(int selectedIndex) {
        // 清空当前筛选的模块列表
        filteredModules.clear();
        // Example: tab 2 whose course id is "37" keeps only modules whose courseId is "37", while
        // tab 0, the "全部" entry, copies every module.
        if(selectedIndex != 0){
            for (int j = 0; j < allModules.size(); j++) {
                if (TextUtils.equals(selectedCourse.getId(), allModules.get(j).getCourseId())) {
                    // 如果模块属于选中的课程，添加到筛选列表中
                    filteredModules.add(allModules.get(j));
                }
            }
        } else {
            // 如果是全部课程，添加所有模块
            filteredModules.addAll(allModules);
        }

        // 更新RecyclerView显示
        if (filteredModules.size() == 0) {
            // An empty result hides the list and shows the novideomodule view instead.
            moduleRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.novideomodule).setVisibility(View.VISIBLE);
        } else {
            moduleRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.novideomodule).setVisibility(View.GONE);
            moduleAdapter.setModules(filteredModules);
        }

        // 通知适配器数据已更新
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * 显示所有模块(默认显示第一个分类的内容)
     */
    public final void showAllModules() {
        // 清空当前筛选的模块列表并添加所有模块
        filteredModules.clear();
        // Resets to the unfiltered list, which matches the "全部" tab.
        filteredModules.addAll(allModules);
        
        // 更新RecyclerView显示
        if (filteredModules.size() == 0) {
            moduleRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.novideomodule).setVisibility(View.VISIBLE);
        } else {
            moduleRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.novideomodule).setVisibility(View.GONE);
            moduleAdapter.setModules(filteredModules);
        }

        // 通知适配器数据已更新
        moduleAdapter.notifyDataSetChanged();

        // 如果传入了课程ID，选中对应的tab
        if (!TextUtils.isEmpty(courseId)) {
            // Defaults to tab 0 when no entry matches, and the last match wins when several match.
            // Example: courseId "37" found at list index 2 selects tab 2, and the tab's listener
            // then filters to that course.
            int selectPosition = 0;
            for(int i = 0; i < selectCourse.getCourseList().size(); i++){
                if (TextUtils.equals(courseId, selectCourse.getCourseList().get(i).getId())) {
                    selectPosition = i;
                }
            }
            courseTabLayout.getTabAt(selectPosition).select();
        }
    }

    /**
     * 打开视频模块(获取视频源)
     */
    public final void loadModuleVideoSource(HomeVideoModuleList module) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module.getModule());
        // courseid is the id that the module tap has just copied into selectedCourse.
        params.put("courseid", selectedCourse.getId());

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDialogs();
                        try {
                            JSONObject resultObj = new JSONObject(s);
                            int errcode = resultObj.optInt("errcode");
                            String errmsg = resultObj.optString("errmsg");
                            if (errcode == 0) {
                                // Example: module "14" with videosource 3 opens BJYTvActivity, and
                                // module "14" with any other source opens TvActivity. Every other
                                // module opens BJYViewVideoAct for source 3 and ViewVideoAct
                                // otherwise.
                                int videosoure = resultObj.optInt("videosource");
                                Class classz = ViewVideoAct.class;
                                if(TextUtils.equals("14", module.getModule())){
                                    classz = TvActivity.class;
                                    if(videosoure == 3){
                                        classz = BJYTvActivity.class;
                                    }
                                } else {
                                    if(videosoure == 3){
                                        classz = BJYViewVideoAct.class;
                                    }
                                }
                                long currentTime = System.currentTimeMillis();
                                // With the last start at 10000 ms, a response at 11500 is ignored
                                // and one at 12100 opens the player.
                                if (currentTime - lastClickTime > 2000) {
                                    lastClickTime = currentTime;

                                    Intent i = new Intent(context, classz);
                                    i.putExtra("title", module.getTitle());
                                    i.putExtra("memberSystemid", module.getId());
                                    i.putExtra("module", module.getModule());
                                    i.putExtra("isHomeVideo", true);
                                    i.putExtra("courseId", module.getCourseId());
                                    i.putExtra("modelTitle", module.getTitle());
                                    // An empty exam title in the response falls back to the saved
                                    // category's title, and an empty categoryId falls back to the
                                    // saved category's id.
                                    i.putExtra("categorytitle", TextUtils.equals(selectCourse.getExamTitle(),"") ? String.valueOf(App.loadSelectedCategory().homeSelectCourse.getExamTitle()) : selectCourse.getExamTitle());
                                    i.putExtra("coursetitle", module.getCourseName());
                                    i.putExtra("commoditytitle", "");
                                    i.putExtra("categoryId", TextUtils.equals(categoryId,"") ? String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : categoryId);

                                    startActivity(i);
                                }
                            } else {
                                // A non-zero errcode shows the server's errmsg and opens nothing.
                                showErrorMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status bar mode cannot be set, a fixed status bar color is used instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }
}
