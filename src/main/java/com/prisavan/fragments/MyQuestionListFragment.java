/*
 * Shows a paged list of the user's questions for one course and category, optionally filtered by a
 * state value, in a list with pull-to-refresh and pull-to-load. onRefresh and onLoadMore set
 * pageIndex and isRefresh and then call requestQuestionList. Its reply either replaces or extends
 * questionList, switches pull-to-load from the page count and hands the list to the adapter. A
 * failed load-more goes through rollBackPage, so pageIndex matches the last page that arrived.
 * Loads start on every resume, the first time the fragment becomes visible and on a tap of the
 * empty view; tapping a row opens the detail screen with the row serialized by Gson.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;

import app.adapter.MyQuestionsAdapter2;

public class MyQuestionListFragment extends BaseFragmentNew implements
        XListView.XListViewListener, View.OnClickListener {
    /**
     * One list kept for the fragment's lifetime: initViews only creates it when null, replies
     * clear it on refresh and append to it otherwise, and the same object is passed to the
     * adapter.
     */
    public ArrayList<MyQuestions.ListBean> questionList;
    /**
     * Total page count read from the reply's pagecount field; compared with the requested page to
     * set the adapter's hasMore flag.
     */
    public int pageCount;

    /**
     * Filter taken from the state argument; it is -1 when the argument is missing, and then no
     * state parameter is sent.
     */
    public int questionState;
    /**
     * 1-based page last requested; reset to 1 on refresh and advanced before each load-more.
     */
    public int pageIndex = 1;
    public XListView listView;
    public MyQuestionsAdapter2 adapter;
    public String courseId = "";// 课程ID
    public String categoryId = "";// 类目ID
    /**
     * True for a refresh and false for a load-more; requestQuestionList reads it once when it
     * builds each request.
     */
    public boolean isRefresh = true;

    /**
     * The category id is stored under the key "CategoryId", with a capital C, and onCreateView
     * reads it back with the same spelling.
     */
    public static MyQuestionListFragment newInstance(int state, String courseId, String categoryId) {
        MyQuestionListFragment myQuestionListFragment = new MyQuestionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("courseId", courseId);
        bundle.putString("CategoryId", categoryId);
        myQuestionListFragment.setArguments(bundle);
        return myQuestionListFragment;
    }

    public final void initViews(View rootView) {
        listView = (XListView) rootView.findViewById(R.id.list_my_question);
        // Both pull directions start enabled; each successful reply then sets pull-to-load from
        // the page count.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(this);
        // The empty-state layout also works as a retry button: a tap runs onRefresh.
        rootView.findViewById(R.id.no_questions_layout).setOnClickListener(this);

        adapter = new MyQuestionsAdapter2(getActivity(), new MyQuestionsAdapter2.OnQuestionClickListener() {
            @Override
            public void onItemClick(int position, MyQuestions.ListBean item) {
                // The row goes as a Gson JSON string together with the current state.
                // onActivityResult here only calls super, so the list is reloaded by the refresh
                // in onResume instead.
                startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class)
                        .putExtra("questions", new Gson().toJson(item))
                        .putExtra("state", questionState), questionDetailRequestCode);
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.no_questions_layout));
        // Keeps the existing list when the view is rebuilt while the fragment instance lives on.
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_qustion_list, null);
        if (getArguments() != null) {
            // A missing state becomes -1, which requestQuestionList treats as no filter.
            questionState = getArguments().getInt("state", -1);
            categoryId = getArguments().getString("CategoryId");
            courseId = getArguments().getString("courseId");
        }
        initViews(view);
        return view;
    }

    @Override
    public void onRefresh() {
        // If either id is the empty string the request is skipped, so nothing loads until both ids
        // are set.
        if ("".equals(courseId) || "".equals(categoryId))
            return;
        isRefresh = true;
        pageIndex = 1;
        requestQuestionList(pageIndex + "", questionState + "");
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // The page is advanced before the request and rolled back if the request fails, so the
        // next load-more asks for the same page again.
        ++pageIndex;
        requestQuestionList(pageIndex + "", questionState + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_questions_layout:
                onRefresh();
                break;
        }
    }

    /**
     * volley请求方式获取提问列表
     */
    public final void requestQuestionList(final String pageIndex, final String state) {
        final boolean refresh = isRefresh;
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryid", categoryId);
        params.put("courseid", courseId);
        // Fixed page size of 10 rows; pageindex is the 1-based page passed in.
        params.put("pagesize", "10");
        params.put("pageindex", pageIndex);
        // -1 means all states, so the parameter is left out of the request.
        if (Integer.parseInt(state) != -1)
            params.put("state", state);
        VolleyHttpUtil.sendPostRequest(
                context,
                tag,
                App.apiBaseUrl + "/study/getQuestionList",
                "【新官网学习中心】获取提问列表",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt gives 0 when errcode is missing, so a reply without that
                            // field counts as success.
                            int errcode = json.optInt("errcode");
                            // finishLoading is called on success, on a nonzero errcode and on a
                            // network error.
                            if (errcode == 0) {
                                finishLoading(true);
                                pageCount = json.optInt("pagecount");
                                Gson gson = new Gson();
                                MyQuestions myQuestions = gson.fromJson(json.toString(), MyQuestions.class);
                                if (myQuestions != null) {
                                    // refresh is the flag as it stood when the request was sent,
                                    // so each reply clears or appends according to its own request.
                                    if (refresh) {
                                        questionList.clear();
                                    }
                                    // Pull-to-load stays on only while the requested page is below
                                    // the reply's pagecount. With pagecount 3, pages 1 and 2 keep
                                    // it on and page 3 turns it off.
                                    if (Integer.parseInt(pageIndex) >= 1
                                            && Integer.parseInt(pageIndex) < Integer
                                            .parseInt(myQuestions.getPagecount())) {
                                        listView.setPullLoadEnable(true);
                                    } else {
                                        listView.setPullLoadEnable(false);
                                    }
                                    // This compares with the integer pagecount field, not the
                                    // bean's string. hasMore becomes true only for the reply to
                                    // the page equal to pagecount (page 3 of 3, for example) and
                                    // false for every other page.
                                    if (Integer.parseInt(pageIndex) == pageCount) {
                                        adapter.setHasMore(true);
                                    } else {
                                        adapter.setHasMore(false);
                                    }

                                    // Appends even after a clear, so after a refresh the list
                                    // holds only page 1.
                                    questionList.addAll(myQuestions.getList());
                                    adapter.setItems(questionList);
                                }
                            } else {
                                // With a nonzero errcode the indicators stop without a new refresh
                                // time, and the page advance of a load-more is undone.
                                finishLoading(false);
                                rollBackPage(refresh, pageIndex);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finishLoading(false);
                        rollBackPage(refresh, pageIndex);
                        AppLog.warn("获取提问列表", error.getMessage());
                    }
                });
    }

    /**
     * 加载完成函数
     */
    public final void finishLoading(boolean isRefresh) {
        // Stops both the header and footer indicators, whichever one was running. The parameter
        // shadows the field and means the load succeeded; only then does the header show the
        // current time as the last refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isRefresh) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void rollBackPage(boolean refresh, String requestedPage) {
        // Only a load-more is rolled back, and only while pageIndex still equals the failed page.
        // A load-more to page 3 that fails with pageIndex still at 3 sets it back to 2; if a
        // refresh has since reset it to 1, it stays at 1.
        if (!refresh && pageIndex == Integer.parseInt(requestedPage)) {
            pageIndex--;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1 and replaces the list.
        onRefresh();
    }

    /**
     * Request code sent with the detail-screen intent.
     */
    public static int questionDetailRequestCode = 4369;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set on the first visible hint and never cleared here, so the visibility-driven load runs
     * once per fragment instance.
     */
    public boolean dataLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!dataLoaded && isVisibleToUser) {
            dataLoaded = true;
            onRefresh();
        }
    }
}
