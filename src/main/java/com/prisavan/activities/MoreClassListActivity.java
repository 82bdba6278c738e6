/*
 * Shows the courses of the currently selected category in a list. onCreate binds the views and
 * adapter before loadCourseList posts the session, uid and category id. The reply is parsed with
 * Gson into courseList, and when errcode is zero showCourses hands the course entries to the
 * adapter.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.CourseListNew;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;

import cn.talnono.R;

import app.adapter.PracticalClassAdapter2;
import app.ui.CustomToast;
import app.util.VolleyHttpUtil;

public class MoreClassListActivity extends BaseApiActivity {

    private PracticalClassAdapter2 adapter;
    private MyListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_class_list);
        initViews();
        loadCourseList();
    }

    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this::onBackClick);
        listView = (MyListView) findViewById(R.id.list_more_course);
        adapter = new PracticalClassAdapter2(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载课程列表
     */
    public void loadCourseList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // The category id comes from the stored home selection and is sent as a string.
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        params.put("from", "androidapp");
        String url = App.baseUrl + "/index/getZyCourseList";

        VolleyHttpUtil.sendPostRequest(context, className, url, "【课程】获取卓优课程列表", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A body Gson cannot parse shows the network error; a null result is ignored
                    // without a message.
                    courseList = new Gson().fromJson(s, CourseListNew.class);
                } catch (JsonSyntaxException e) {
                    showToast(R.string.network_error);
                    return;
                }
                if (courseList != null) {
                    if (courseList.getErrcode() == 0) {
                        showCourses(courseList);
                    } else {
                        // A nonzero errcode shows the server's errmsg.
                        CustomToast.makeToast(MoreClassListActivity.this, courseList.getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * Latest parsed reply, replaced on each load.
     */
    private CourseListNew courseList;

    /**
     * 展示课程列表
     */
    public void showCourses(CourseListNew courseList) {
        List<CourseListNew.MyCourseListNew> myCourses = courseList.getCourseList();
        // A missing or empty list leaves the adapter with whatever it held before.
        if (myCourses == null || myCourses.size() <= 0) {
            return;
        }
        adapter.setCourses(myCourses);
    }


    private void onBackClick(View view) {
        finish();
    }
}
