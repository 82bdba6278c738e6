/*
 * Lists the user's notes for one course in a pull-to-refresh list, fetched ten per page under
 * request code 0. The course comes from the intent's courseId or, failing that, the app's selected
 * course, and it must be set before initList sends the first request. Refresh clears the list and
 * restarts at page 1, while load-more advances pageIndex. Each response is appended on the UI
 * thread, and load-more stays enabled only after a full page of ten. Tapping a note opens its
 * unit's paper in analysis mode through ExamPaperLoader.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyNotesData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.MyNotesAdapter;

import cn.talnono.R;

import app.util.AppUtils;
import app.util.ExamPaperLoader;
import app.util.PermissionUtil;

/**
 * @ClassName MyNotesActivity
 * @Description 我的笔记
 */
public class MyNotesActivity extends BaseApiActivity implements XListView.XListViewListener {

    /**
     * One-based page number sent as pageindex. onRefresh resets it, onLoadMore increments it, and
     * the failure handlers recompute it from the notes shown.
     */
    public int pageIndex = 1;

    public MyNotesAdapter adapter;  //笔记适配器
    public XListView listView;  //笔记列表
    /**
     * Collects every page received, and the adapter is handed this same list after each append.
     */
    public List<MyNotesData.NotesListBean> notesList; //笔记实体列表

    public MyNotesData notesData; //笔记返回实体类

    /**
     * Only its id is read here.
     */
    public HomeSelectCourse.CourseListBean course;


    public final void requestNotes() {

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("courseId", course.getId());
        paramsMap.put("pageindex", pageIndex + "");
        // This page size of 10 must match the full-page check in handleApiResponse and the
        // division in the failure handlers.
        paramsMap.put("pagesize", "10");
        paramsMap.put("from", "www");

        // Request code 0 sends the reply to case 0 of handleApiResponse and into the page
        // recomputation on failure.
        requestApiWithIndex(App.apiBaseUrl + "/study/findNotesLists",
                "【考试与课程】获取我的笔记_模块", paramsMap, 0);
    }


    /**
     * 读取传递的参数
     */
    public final void readCourseFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {

            // A missing or empty courseId falls back to the app's selected course. A non-empty one
            // yields a bean that carries only that id.
            if (intent.getStringExtra("courseId") != null && !intent.getStringExtra("courseId").equals("")) {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            } else {
                course = App.getInstance().selectedCourse;
            }
        }


    }

    /**
     * 初始化列表
     */
    public final void initList() {

        notesList = new ArrayList<>();
        listView = (XListView) findViewById(R.id.id_list_view);
        listView.setEmptyView(findViewById(R.id.select_unit_no_data_img_layout));
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new MyNotesAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row positions sit one past the notes list, so tapping position 1 reads notesList
                // index 0.
                ExamPaperLoader loader = new ExamPaperLoader(MyNotesActivity.this
                        , Integer.parseInt("13")
                        , "我的笔记"
                        , course.getId()
                        , ""
                        , notesList.get(position - 1).getUnitid());
                loader.setStudyFrom("www");
                loader.setIsAnalysisMode("2");
                loader.loadNewPaperKeepActivity();


            }
        });

        // Loads page 1 once the list and adapter are ready.
        requestNotes();

    }


    /**
     * Stops both the refresh and the load-more animations. Only a successful reply passes true,
     * which stamps the current time as the last refresh.
     */
    public void stopLoading(boolean refreshTime) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (refreshTime) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // The page that failed is asked for again by the next load-more. A gateway failure calls
        // onRequestError too, so the index is taken from the full pages shown, not counted down.
        if (requestCode == 0) {
            // With 20 notes shown and page 3 failing, pageIndex becomes 2, and the next load-more
            // asks for page 3 again.
            pageIndex = Math.max(1, notesList.size() / 10);
        }
        stopLoading(false);
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        if (requestCode == 0) {
            pageIndex = Math.max(1, notesList.size() / 10);
        }
        stopLoading(false);

    }

    @Override
    public void handleApiResponse(String response, int requestCode) throws Exception {
        super.handleApiResponse(response, requestCode);
        switch (requestCode) {
            case 0:

                stopLoading(true);
                notesData = new Gson().fromJson(response, MyNotesData.class);
                // Parsing happens on the calling thread, but the list, the adapter and the
                // load-more switch are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (notesData != null) {
                            if (notesData.getNotesList() != null) {
                                notesList.addAll(notesData.getNotesList());
                                // Exactly ten items means another page may exist. Fewer, say 7,
                                // turns load-more off until a refresh enables it again. A null
                                // notes list leaves both the list and the switch unchanged.
                                if (notesData.getNotesList().size() == 10) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }


                                adapter.setNotesList(notesList);
                            }

                        }
                    }
                });


                break;
        }

    }


    @Override
    public void onRefresh() {
        //重置分页数据
        listView.setPullLoadEnable(true);
        // Cleared before the request, so page 1 replaces the old rows and is not appended after
        // them.
        notesList.clear();
        pageIndex = 1;
        requestNotes();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so that it names the next page; the failure handlers
        // correct it if that page does not arrive.
        pageIndex++;
        requestNotes();
    }

    //系统状态栏
    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // If the light status bar mode cannot be set, a fixed status bar color is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        // The course must be read before initList, because its first request uses the course id.
        readCourseFromIntent();
        initList();


    }
}
