/*
 * Lists the courses of the selected category so the user can open the question list of one course,
 * and shows a badge on the main bar according to the class-tabbar reply. Requests go through
 * sendRequest with numeric tags. onJsonResponse parses each reply by tag and posts the same number
 * to handler, and onOtherMessage then does the view work: a new adapter, the purchase check result
 * or a dialog. Both requests are sent at the end of initViews, on every resume and after a swipe
 * refresh. Tapping a course hands the course and category to CourseEntryHandler with
 * MyQuestionListActivity as its target.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyQuestionListActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.CourseList;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.util.CourseEntryHandler;

import app.ui.BaseDialog;

import app.adapter.MyQuestionAdapter;

public class MyQuestionsFragment extends BaseFragmentNew {
    public View rootView;
    public ListView listView;
    public ImageView moreImage;
    public VpSwipeRefreshLayout swipeRefreshLayout;

    public View emptyView; // ListView的空视图
    public List<CourseList> courseList;
    public MyQuestionAdapter courseAdapter;
    public String selectedCourseId;
    public String isBuy;               // 标记用户是否已购买该课程
    public BaseApiActivity hostActivity;
    /**
     * When true, the background and title bar are hidden.
     */
    public boolean isBack;

    public static MyQuestionsFragment newInstance(boolean isBack) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBack", isBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_questions_fragment, null, false);
        // This cast requires a host that extends BaseApiActivity; updateRedDot also checks for
        // MainActivity before it sets the badge.
        hostActivity = (BaseApiActivity) getActivity();
        // getArguments must not be null here, which newInstance ensures; a missing key gives
        // false.
        isBack = getArguments().getBoolean("isBack", false);

        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestClassTabbar();
        requestCourseList(true);
    }

    public final void initViews() {
        if (isBack) {
            rootView.findViewById(R.id.main_view_background).setVisibility(View.GONE);
            rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(R.id.listview);
        moreImage = (ImageView) rootView.findViewById(R.id.act_myquestion_mores);
        emptyView = rootView.findViewById(R.id.no_questions_layout);
        listView = (ListView) rootView.findViewById(R.id.listview);
        swipeRefreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // A pull waits one second, resends both requests with false as the last sendRequest
        // argument, and hides the spinner at once without waiting for the replies.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.postDelayed(() -> {
            requestClassTabbar();
            requestCourseList(false);
            swipeRefreshLayout.setRefreshing(false);
        }, 1000));
        // Stays empty until the first course list arrives; onJsonResponse replaces this object
        // with a new one on each reply.
        courseList = new ArrayList<>();
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedCourseId = ((CourseList) courseAdapter.getItem(position)).getId();
                Map<String, String> map = new HashMap<>();
                map.put("courseId", selectedCourseId);
                // Same keys and values as the intent built in the 263 branch of onOtherMessage.
                map.put("CategoryId", getCategoryId());
                CourseEntryHandler courseEntryHandler = new CourseEntryHandler(context, getCategoryId(), selectedCourseId,
                        ((CourseList) courseAdapter.getItem(position)).getTitle(), MyQuestionListActivity.class);
                courseEntryHandler.setExtras(map);
                courseEntryHandler.checkUserPower();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 列表滚动到最顶部时才允许下拉刷新
                boolean enable;
                // With no rows the pull is disabled. Otherwise it is enabled only when row 0 is
                // the first visible row and its top edge is at 0; scrolling 5 px down gives a top
                // of -5 and disables it.
                if (listView != null && listView.getChildCount() > 0) {
                    //listview中第一个可见的item索引是0的时候
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    //listview中的第一个视图的Top的值等于0的时候
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                } else {
                    enable = false;
                }

                swipeRefreshLayout.setEnabled(enable);
            }
        });
        requestClassTabbar();
        requestCourseList(true);
    }

    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        switch (msg.what) {
            case 1824:// 获取课程列表
                // A new adapter is made each time because onJsonResponse replaces courseList with
                // a new object, and an older adapter would keep showing the old list.
                courseAdapter = new MyQuestionAdapter(context, courseList);
                listView.setAdapter(courseAdapter);
                courseAdapter.notifyDataSetChanged();
                break;
            case 263:// 判断是否已购买
                // isBuy comes from the 263 reply. Only the string "1" opens the question list; any
                // other value, or a missing field, shows the purchase dialog.
                if ("1".equals(isBuy)) {// 已购买，进入提问列表
                    Intent intent = new Intent(context, MyQuestionListActivity.class);
                    intent.putExtra("courseId", selectedCourseId);
                    intent.putExtra("CategoryId", getCategoryId());
                    context.startActivity(intent);
                } else {// 未购买
                    showDialogWithTwoButtons(null, "您尚未购买课程，请先购买课程。",
                            "立即购买", new BaseDialog.ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View v) {
                                    startActivity(new Intent(getActivity(),
                                            VIPCoursesActivity.class));// 购买课程
                                }
                            }, "残忍拒绝", new BaseDialog.ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View v) {
                                    // The refuse button only hides the loading indicator.
                                    dismissLoading();
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onJsonResponse(JSONObject json, int tag) throws Exception {
        super.onJsonResponse(json, tag);
        switch (tag) {
            case 1824:// 输出考试下课程列表
                // Empties the old list, which the current adapter still holds until message 1824
                // installs a new adapter.
                courseList.clear();
                // If "courseList" is absent, optString gives "" and Gson returns null. An empty
                // list is used in that case.
                courseList = new Gson().fromJson(json.optString("courseList"), new TypeToken<List<CourseList>>() {
                }.getType());
                if (courseList == null) {
                    courseList = new ArrayList<>();
                }
                // The view update is posted to handler and done in onOtherMessage under the same
                // number.
                handler.obtainMessage(1824).sendToTarget();
                break;
            case 263:// 判断是否已购买
                isBuy = json.optString("isBuy");
                handler.sendEmptyMessage(263);
                break;
            case 34453:
                // Only a redDot value of "1" shows the badge; a missing field or any other value
                // hides it.
                if (json.has("redDot") && "1".equals(json.optString("redDot"))) {
                    hasRedDot = true;
                } else {
                    hasRedDot = false;
                }
                updateRedDot(hasRedDot);
                break;
        }
    }

    /**
     * isloadingConcel is passed unchanged as the last sendRequest argument: true from resume and
     * initViews, false from a swipe refresh. examId carries the category id.
     */
    public final void requestCourseList(boolean isloadingConcel) {// 获取课程列表
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId", getCategoryId());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", "2");
        map.put("market", App.channelName);
        map.put("dataType", "2");
        sendRequest(App.apiBaseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map, 1824, true, isloadingConcel);
    }

    /**
     * 获取类目id
     */
    public final String getCategoryId() {
        String classId = "";
        // Gives "" when no home course is selected; otherwise it gives the selected course's
        // category id as a string.
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            classId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        } else if (App.loadSelectedCategory().homeSelectCourse != null) {
            classId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        return classId;
    }

    public boolean hasRedDot = false;

    public void updateRedDot(boolean hasBadge) {
        if (hostActivity instanceof MainActivity) {
            // The badge is set only when the host is MainActivity and the static mainBarAdapter
            // exists; other hosts are ignored.
            if (MainActivity.mainBarAdapter != null && hostActivity != null) {
                ((MainActivity) hostActivity).mainBarAdapter.setBadge8Visible(hasBadge);
            }
        }
    }

    public void requestClassTabbar() {
        Map<String, String> params = new HashMap<>();
        params.put("market", App.channelName);
        // The category id comes from getCategoryId, which gives "" when no course is selected.
        params.put("categoryId", getCategoryId());
        params.put("type", "8");
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // showLoading(false) runs before sending, and the reply under tag 34453 updates the red
        // dot.
        showLoading(false);
        sendRequest(App.apiBaseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params,
                34453, true, false);
    }

}
