/*
 * Lists the user's questions for one category and order, filtered by a question state, with
 * refresh and paging, and opens a question's detail screen. onCreateView maps the state argument
 * to questionState, then initViews wires the list and adapter and sends the first request at once.
 * parseQuestionList stores the page in questions, joined to the earlier pages when paging, and
 * posts message 1. onOtherMessage then hands questions to the adapter, and every failure path goes
 * through finishLoading(false).
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.MyQuestionsDetailsCopyActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.DateUtil;
import app.util.VolleyHttpUtil;

import app.adapter.QuestionListAdapter;
import app.util.AppUtils;

/**
 * 根据state，id加载问题的列表，
 */
public class MyQuestionListCopyFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {
    public XListView questionListView;
    public QuestionListAdapter questionAdapter;
    /**
     * pageSize and pageIndex go into each request. state is the raw argument, and questionState is
     * the value sent to the server and to the detail screen.
     */
    public int pageSize = 10, pageIndex = 1, state, questionState;
    public static int requestCode = 0x1111;
    /**
     * Null until the first successful response; after that it holds every page loaded since the
     * last page 1.
     */
    public List<MyQuestions.ListBean> questions;
    public String categoryId, orderGuid;
    public boolean initialLoad = true;

    public static MyQuestionListCopyFragment newInstance(Bundle bundle) {
        MyQuestionListCopyFragment fragment = new MyQuestionListCopyFragment();
        fragment.setArguments(bundle);
        return fragment;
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
        // A tapped question is serialized with Gson and opened with questionState and orderGuid.
        // The result goes to onActivityResult, which only calls super.
        questionAdapter = new QuestionListAdapter(getActivity(), new QuestionListAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int pos, MyQuestions.ListBean bean) {
                startActivityForResult(new Intent(context, MyQuestionsDetailsCopyActivity.class).
                        putExtra("questions", new Gson().toJson(bean)).
                        putExtra("state", questionState).
                        putExtra("orderGuid", orderGuid), requestCode);
            }
        });
        questionListView.setAdapter(questionAdapter);
        questionListView.setEmptyView(fragmentView.findViewById(R.id.no_questions_layout));
        // The first request is sent from initViews, so the list loads once per created view
        // without waiting for a refresh.
        loadQuestions();
    }


    //获取提问列表
    public final void loadQuestions() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("categoryid", categoryId);
        map.put("pagesize", String.valueOf(pageSize));
        map.put("pageindex", String.valueOf(pageIndex));
        // questionState is sent in every request, -1 included.
        map.put("state", String.valueOf(questionState));
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/study/getQuestionList",
                "【新官网学习中心】获取提问列表", map, response -> parseQuestionList(response), error -> showLoadError(error));


    }

    private void showLoadError(VolleyError error) {
        finishLoading(false);
        AppLog.warn("获取提问列表", error.getMessage());
    }

    private void parseQuestionList(String response) {
        try {
            // The indicators stop and the refresh time is stamped before errcode is checked. A
            // non-zero errcode then also calls finishLoading(false), which steps the page back.
            finishLoading(true);
            JSONObject jsonObject = new JSONObject(response);
            int errCode = jsonObject.optInt("errcode");
            if (errCode == 0) {
                // optInt gives 0 when pagecount is missing, which turns pull-up paging off.
                int pageCount = jsonObject.optInt("pagecount");
                MyQuestions myQuestions = new Gson().fromJson(jsonObject.toString(), MyQuestions.class);
                // questions is set to this page; earlier keeps the pages already shown so that
                // load-more can add this page after them.
                List<MyQuestions.ListBean> earlier = questions;
                questions = myQuestions.getList();
                // Example: pagecount 4 keeps pull-up paging on for pages 1 to 3 and turns it off
                // once page 4 has loaded.
                if (pageIndex >= 1 && pageIndex < pageCount) {
                    questionListView.setPullLoadEnable(true);
                } else {
                    questionListView.setPullLoadEnable(false);
                }
                // list joins the earlier pages and this page for the adapter; page 1 replaces
                // them.
                List<MyQuestions.ListBean> list = new ArrayList<>();
                // On page 1 the new list stays empty and unused, so questions holds exactly the
                // server's page.
                if (1 == pageIndex){
                    list.clear();
                }else{
                    if (earlier != null)
                        list.addAll(earlier);
                    if (questions != null)
                        list.addAll(questions);
                    questions = list;
                }
                // Message 1 makes onOtherMessage pass questions to the adapter.
                handler.sendEmptyMessage(1);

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
        // On success the refresh time is stamped. Example of the failure path: a failed load-more
        // for page 3 leaves pageIndex at 2, so the next pull-up asks for page 3 again.
        if (webLoadSuccess)// 是否从服务器成功获取数据
            questionListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        else {
            // Failure steps the page back here, once per failure; onBusinessError and handleError
            // rely on this step, and it never goes below 1.
            if (pageIndex > 1)
                pageIndex -= 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_my_qustion_list_copy, null);
        if (getArguments() != null) {
            // state defaults to 0 when the argument is missing. The category key here is
            // "categoryId" in lower camel case.
            state = getArguments().getInt("state",0);
            categoryId = getArguments().getString("categoryId");
            orderGuid = getArguments().getString("orderGuid");
        }

        //转换为接口使用的state
        switch (state){
            // state 0 maps to -1, 1 to 1 and 2 to 4. Any other value leaves questionState at 0,
            // which is then sent as is.
            case 0:
                questionState = -1;
                break;
            case 1:
                questionState = 1;
                break;
            case 2:
                questionState = 4;
                break;
        }
        initViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the detail screen does not reload the list.
        super.onActivityResult(requestCode, resultCode, data);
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
        AppLog.debug(tag, "我的答疑-下拉刷新开始！" + pageIndex);
        // Page 1 makes parseQuestionList replace questions instead of joining pages.
        pageIndex = 1;
        loadQuestions();
    }

    //加载更多
    @Override
    public void onLoadMore() {
        AppLog.debug(tag, "我的答疑-上拉加载更多开始！" + pageIndex);
        // pageIndex advances before the request, and any failure path undoes this step through
        // finishLoading(false).
        pageIndex += 1;
        loadQuestions();
    }

    @Override
    public void onOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Passes the list built in parseQuestionList, which holds all pages loaded so far.
                questionAdapter.updateQuestions(questions);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBusinessError(int requestCode) {
        // Business errors and generic errors both step pageIndex back through
        // finishLoading(false).
        finishLoading(false);
    }

    /**
     * 错误
     */
    @Override
    public void handleError(int rid, int errorCode, String message) {
        finishLoading(false);
    }

    @Override
    public void onResume() {
        // Resuming sends no request; loads come only from initViews, refresh and paging.
        super.onResume();
    }
}
