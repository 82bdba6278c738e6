/*
 * Lists the user's paid courses for one state, paging through the /myStudyCenter/findMyCourseLists
 * endpoint 15 items at a time. The state comes from the fragment arguments and picks both the
 * request parameter and the empty view. A refresh, an onResume at most every 2 seconds, or a click
 * on an empty image resets to page 1. Load-more advances the page instead. Replies arrive in
 * onJsonResponse under request code 38185: a refresh replaces courseList, while a load-more
 * appends to it. Failures roll the page number back.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.adapter.MyCourseAdapter2;

/**
 * Relies on BaseFragmentNew for context, the loading dialog and request dispatch through
 * requestData.
 */
public class AvailableCoursesFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {

    public MyCourseAdapter2 adapter;
    public XListView listView;
    public List<MyVIPCourseData.MyCourseListBean> courseList;//付费课程列表
    /**
     * Copied from the "state" argument in initView and handed to the adapter.
     */
    public int state = 1;//1 未过期 2 过期 3 冻结
    /**
     * Time of the last resume-triggered refresh; onResume uses it to space refreshes at least 2000
     * ms apart.
     */
    public long lastResumeTime = 0;

    //分页参数
    public int pageIndex = 1;
    /**
     * Chooses between appending and replacing in onJsonResponse, and whether a failure steps the
     * page back.
     */
    public boolean isLoadMore;

    /**
     * 定义此类的newInstance方法，可以保证newInstance的统一
     */
    public static AvailableCoursesFragment newInstance(int state) {
        // Putting state in the arguments Bundle keeps it across fragment recreation, where a field
        // set by hand would be lost.
        AvailableCoursesFragment fragment = new AvailableCoursesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取我的课程
     */
    public final void getMyCourse() {
        // Uses the stored account's uid and sessionid. state defaults to 1 when there are no
        // arguments, and the page size is fixed. requestData shows the loading dialog, and the
        // reply comes back through onJsonResponse with code 38185.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());

        if (getArguments() != null) {
            params.put("state", "" + getArguments().getInt("state", 1));
        } else {
            params.put("state", "1");
        }
        params.put("pageindex", pageIndex + "");
        // Must match the 15 checked in onJsonResponse, which decides whether more pages exist.
        params.put("pagesize", "15");
        params.put("market", App.channelName);
        requestData(App.baseUrl + "/myStudyCenter/findMyCourseLists", "【我的课程】新官网获取我的课程列表", params, 38185);
    }

    public final void initView(View view) {
        listView = view.findViewById(R.id.list_expired_course);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        view.findViewById(R.id.course_noexpired_none_img).setOnClickListener(this);

        // Created only once, so items survive a recreated view.
        if (courseList == null) {
            courseList = new ArrayList<MyVIPCourseData.MyCourseListBean>();
        }
        // A state outside 1 to 3 gets no empty view but is still stored in state.
        if (getArguments() != null) {
            if (getArguments().getInt("state", 1) == 1) {
                listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
            } else if (getArguments().getInt("state", 1) == 2) {
                listView.setEmptyView(view.findViewById(R.id.course_expired_none_img));
            } else if (getArguments().getInt("state", 1) == 3) {
                listView.setEmptyView(view.findViewById(R.id.course_freeze_none_img));
            }
            state = getArguments().getInt("state", 1);
        } else {
            listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
        }

        // The adapter is rebuilt with each view, so courseList must be pushed to it again, which
        // onJsonResponse does.
        adapter = new MyCourseAdapter2(getActivity(), state, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request. A request that fails steps it back, so
        // the next load-more asks for that page again.
        isLoadMore = true;
        pageIndex++;
        getMyCourse();
    }

    @Override
    public void onRequestFailed(int requestCode) {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Only a load-more moves the page back, and never below 1. For example, a failed load of
        // page 3 returns pageIndex to 2, while a failed refresh leaves it at 1.
        if (isLoadMore && pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    public void onBusinessError(int requestCode) {
        // A business error is handled the same as a failed request: indicators stop and the page
        // rolls back.
        onRequestFailed(requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.course_noexpired_none_img://未过期
            case R.id.course_expired_none_img://已过期
            case R.id.course_freeze_none_img://已冻结
                // Any of the three empty images reloads page 1.
                onRefresh();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_expiredcourse, null);
        initView(view);
        return view;
    }

    @Override
    public void onRefresh() {
        isLoadMore = false;
        pageIndex = 1;
        getMyCourse();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, a resume 1500 ms after the last refresh does nothing, while one at 2500 ms
        // reloads.
        if (System.currentTimeMillis() - lastResumeTime > 2000) {//onResume被多次调用 限制调用间隔
            onRefresh();
            // Updated only when a refresh actually fires, so skipped resumes don't extend the
            // window.
            lastResumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onJsonResponse(JSONObject response, int requestCode) {
        // Only errcode 0 for this request is handled here; other codes reach onRequestFailed or
        // onBusinessError through the base class.
        if (requestCode == 38185 && response.optInt("errcode") == 0) {
            dismissLoading();
            listView.stopRefresh();
            listView.stopLoadMore();
            MyVIPCourseData courseData = new Gson().fromJson(response.toString(), MyVIPCourseData.class);
            if (courseData != null) {
                // A refresh (isLoadMore false) replaces the list, while a load-more keeps earlier
                // pages.
                if (!isLoadMore) {
                    courseList.clear();
                }

                if (courseData.getMyCourseList() != null && courseData.getMyCourseList().size() > 0) {//有数据
                    courseList.addAll(courseData.getMyCourseList());
                    // A full page of 15 suggests more may exist. A page of 9, or an empty page,
                    // turns load-more off.
                    listView.setPullLoadEnable(courseData.getMyCourseList().size() == 15);
                } else {//没数据
                    listView.setPullLoadEnable(false);
                }
                // The adapter always receives the whole accumulated list, not just the new page.
                adapter.setCourseList(courseList);
            }
        }
    }

}
