/*
 * Lists the user's questions for one category and course, page by page, and opens a question's
 * detail screen. newInstance stores state, courseId and the category id; onCreateView reads them
 * back, and initViews wires the list, adapter and empty view. Loading starts from onRefresh, which
 * runs on every onResume and on the first time the fragment becomes visible. loadQuestions posts
 * the request, and parseQuestionList appends to or replaces the list depending on isRefresh.
 * Returning from the detail screen with a matching result code reloads page 1.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.DateUtil;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import app.adapter.MyQuestionsAdapter;
import app.util.AppUtils;

/**
 * 根据state，id加载问题的列表，
 */
public class MyQuestionFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {
    public XListView questionListView;
    public MyQuestionsAdapter questionAdapter;
    public ArrayList<MyQuestions.ListBean> questionList;
    public int state;
    public String categoryId;
    /**
     * These fields are static, so every instance shares them. requestCode tags the detail launch
     * and is checked in onActivityResult, where the two result codes are compared with the
     * returned resultCode.
     */
    public static int requestCode = 0x1111, parentResultCode, childResultCode;  //requestCode：请求码
    /**
     * When true, the next successful response clears questionList before adding its page;
     * onLoadMore sets it false so that pages are appended.
     */
    public boolean isRefresh = true;
    public int pageIndex = 1;
    /**
     * Set when the fragment first becomes visible, so setUserVisibleHint triggers onRefresh only
     * that one time.
     */
    public boolean hasLoaded;//当前Fragment是否被选中展示出来过
    public String courseId;

    /**
     * 根据state、课程id和分类id创建问题列表
     *
     * @param state
     * @param courseId
     * @param id       分类id
     */
    public static MyQuestionFragment newInstance(int state, String courseId, String id) {
        MyQuestionFragment questionFragment = new MyQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("courseId", courseId);
        // The key is "CategoryId" with a capital C, and onCreateView reads it with the same
        // spelling.
        bundle.putString("CategoryId", id);
        questionFragment.setArguments(bundle);
        return questionFragment;
    }


    /**
     * 初始化视图
     *
     * @param fragmentView 展示的主要View
     */
    public final void initViews(View fragmentView) {
        questionListView = (XListView) fragmentView.findViewById(R.id.list_my_question);
        questionListView.setPullLoadEnable(true);
        questionListView.setPullRefreshEnable(true);
        questionListView.setXListViewListener(this);

        fragmentView.findViewById(R.id.no_questions_layout).setOnClickListener(this);

        questionAdapter = new MyQuestionsAdapter(getActivity());
        questionListView.setAdapter(questionAdapter);
        // The no_questions_layout view is both the empty view and a tap target that calls
        // onRefresh.
        questionListView.setEmptyView(fragmentView.findViewById(R.id.no_questions_layout));

        //初始化了问题列表
        if (questionList == null) {
            // Created only once per fragment instance, so a rebuilt view reuses the existing list.
            questionList = new ArrayList<>();
        }
        questionListView.setOnItemClickListener((parent, view, position, id) ->
                openQuestionDetail(parent, view, position, id));
    }

    /**
     * 打开问题详情
     **/
    private void openQuestionDetail(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the parent view, serialized with Gson and passed along with
        // state. The result comes back to onActivityResult under requestCode.
        MyQuestions.ListBean questions = (MyQuestions.ListBean) parent.getItemAtPosition(position);
        startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class).
                putExtra("questions", new Gson().toJson(questions)).putExtra("state", state), requestCode);
    }

    /**
     * 获取问题列表
     **/
    public final void loadQuestions(String pageIndex, String state) {
        // The pageIndex and state parameters are strings that hide the fields of the same name;
        // callers pass the fields with + "".
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("sessionid", App.loadAccount(context).getSessionid());
        paras.put("uid", App.loadAccount(context).getUid());
        paras.put("categoryid", categoryId);
        paras.put("courseid",courseId);
        paras.put("pagesize", "10");
        paras.put("pageindex", pageIndex);
        //state为-1时不传
        if (Integer.parseInt(state)!= -1){
            paras.put("state",state);
        }
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/study/getQuestionList",
                "【新官网学习中心】获取提问列表", paras, response -> parseQuestionList(pageIndex, response), error -> showLoadError(error));


    }

    /**
     * 解析问题列表
     **/
    private void parseQuestionList(String pageIndex, String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Only errcode 0 counts as success. Any other code, or a JSON parse failure, stops the
            // indicators without stamping a refresh time.
            if (object.optInt("errcode") == 0) {
                finishLoading(true);
                MyQuestions questions = new Gson().fromJson(object.toString(), MyQuestions.class);
                //如果获取到对象
                if (questions != null) {
                    if (isRefresh) questionList.clear();
                    // Pull-up paging stays on while the page just loaded is below the server's
                    // page count. Example: with pagecount 3, paging is on after pages 1 and 2 and
                    // off after page 3.
                    if (Integer.parseInt(pageIndex) >= 1 && Integer.parseInt(pageIndex) < Integer.parseInt(questions.getPagecount()))
                        questionListView.setPullLoadEnable(true);
                    else questionListView.setPullLoadEnable(false);
                    questionList.addAll(questions.getList());
                    // The adapter gets the whole accumulated list, not just the new page.
                    questionAdapter.setQuestions(questionList);
                }
            } else {
                finishLoading(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishLoading(false);
        }
    }

    /**
     * 停止刷新
     **/
    public final void finishLoading(boolean webLoadSuccess) {
        questionListView.stopRefresh();
        questionListView.stopLoadMore();
        if (webLoadSuccess)
            questionListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 显示加载错误
     **/
    private void showLoadError(VolleyError error) {
        // A network failure stops the indicators and logs the message; the list and pageIndex stay
        // as they were.
        finishLoading(false);
        AppLog.warn("获取提问列表", error.getMessage());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_my_qustion, null);
        if (getArguments() != null) {
            // Without a state argument, -1 is used, and loadQuestions leaves it out of the
            // request.
            state = getArguments().getInt("state", -1);
            categoryId = getArguments().getString("CategoryId");
            courseId = getArguments().getString("courseId");
        }
        initViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回的是子通知
        if (parentResultCode == resultCode) {
            if (requestCode == MyQuestionFragment.requestCode) {
                isRefresh = true;
                pageIndex = 1;
                loadQuestions(pageIndex + "", state + "");
                CustomToast.makeToast(context, "成功提交问题，\n请等待处理......", Toast.LENGTH_SHORT).show();
            }
        } else if (childResultCode == resultCode) {
            if (requestCode == MyQuestionFragment.requestCode) {
                isRefresh = true;
                pageIndex = 1;
                loadQuestions(pageIndex + "", state + "");
            }
        }
    }

    /**
     * 点击listener
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_questions_layout:
                onRefresh();
                break;
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        isRefresh = true;
        pageIndex = 1;
        loadQuestions(pageIndex + "", state + "");
    }

    //加载更多
    @Override
    public void onLoadMore() {
        isRefresh = false;
        // pageIndex advances before the request, and no failure path in this class steps it back.
        pageIndex += 1;
        loadQuestions(pageIndex + "", state + "");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, replacing the list.
        onRefresh();
    }

    /**
     * 当前Fragment是否可见
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hasLoaded is false until the first time the fragment is visible. After that, visibility
        // changes do not reload, though onResume still does.
        if (!hasLoaded && isVisibleToUser) {
            //如果未加载过再去加载数据
            hasLoaded = true;
            //加载答疑提问和回复的数据
            onRefresh();
        }
    }
}
