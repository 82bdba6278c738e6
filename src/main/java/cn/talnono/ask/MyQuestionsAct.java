/*
 * Shows the user's submitted questions in three tabbed lists (all, in progress and finished),
 * filled from a paged /getQuestionList request. Each reply tagged with code 10 reaches
 * onJsonResult. distributeQuestions splits it into the three shared ArrayLists behind the
 * adapters, and a message to messageHandler2 then refreshes the adapters and switches between the
 * lists and the empty-state layout. Pull-to-refresh clears the lists and requests page 1, while
 * load-more moves to the next page and appends. Returning from the detail screen with request code
 * 100 reloads page 1 and clears the lists when the reply arrives.
 */
package cn.talnono.ask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.MyQuestions;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.QuestionFragment;
import app.ui.CustomToast;
import com.prisavan.view.MyListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import welvefen.pulltorefreshlibrary.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DensityUtil2;

import adapter.QuestionAdapter;

/**
 * 我的问题
 */
public class MyQuestionsAct extends BaseActivity implements View.OnClickListener {

    /**
     * Each adapter wraps one of the ArrayLists below. Those lists are only cleared and refilled,
     * never reassigned, so notifyDataSetChanged shows their new rows.
     */
    private QuestionAdapter allAdapter, ongoingAdapter, finishedAdapter;//全部、进行中、已完成
    private RelativeLayout noQuestionsLayout;//当前没有问题
    /**
     * courseId comes from the launching intent and may be null or empty, in which case no
     * client-side course filtering happens.
     */
    private String courseId, courseName; //courseName-课程名
    private PullToRefreshLayout refreshLayout;
    /**
     * A 1-based page number sent as pageindex. Refresh and detail-screen returns reset it to 1 and
     * loadMore adds 1, so two load-mores after a refresh request page 3.
     */
    public int pageIndex = 1; //从第几页开始
    private MyListView allListView, ongoingListView, finishedListView;
    private ArrayList<MyQuestions> allQuestions, ongoingQuestions, finishedQuestions;
    private TextView noQuestionsTip;//文案提示
    /**
     * When true, the next code-10 reply clears all three lists before adding rows, so the reload
     * replaces the rows instead of appending them. Refresh and loadMore set it back to false.
     */
    private boolean needReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_my_questions);
        // Either extra may be absent. courseId then stays null and the list shows every course.
        courseId = getIntent().getStringExtra("questioncourseid");
        courseName = getIntent().getStringExtra("coursename");
        initViews();
    }

    private void initViews() {
        noQuestionsLayout = findViewById(R.id.no_questions_layout);
        noQuestionsTip = findViewById(R.id.question_the_clues);
        findViewById(R.id.act_myquestion_back).setOnClickListener(this);
        findViewById(R.id.act_myquestion_more).setOnClickListener(this);
        findViewById(R.id.my_quiz_part).setVisibility(View.GONE);// the other version's tabs and pager
        final TabLayout tabLayout = findViewById(R.id.act_myquestion_tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("进行中"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their label text, so these case strings must stay identical
                // to the labels passed to addTab above. The empty-state tip text is set only here,
                // per tab.
                switch (tab.getText().toString()) {
                    case "全部":
                        if (allQuestions.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            noQuestionsLayout.setVisibility(View.GONE);
                            allListView.setVisibility(View.VISIBLE);
                            ongoingListView.setVisibility(View.GONE);
                            finishedListView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            noQuestionsLayout.setVisibility(View.VISIBLE);
                            noQuestionsTip.setText(getText(R.string.none_question1));
                        }
                        break;
                    case "进行中":
                        if (ongoingQuestions.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            noQuestionsLayout.setVisibility(View.GONE);
                            allListView.setVisibility(View.GONE);
                            ongoingListView.setVisibility(View.VISIBLE);
                            finishedListView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            noQuestionsLayout.setVisibility(View.VISIBLE);
                            noQuestionsTip.setText(getText(R.string.none_question2));
                        }
                        break;
                    case "已完成":
                        if (finishedQuestions.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            noQuestionsLayout.setVisibility(View.GONE);
                            allListView.setVisibility(View.GONE);
                            ongoingListView.setVisibility(View.GONE);
                            finishedListView.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            noQuestionsLayout.setVisibility(View.VISIBLE);
                            noQuestionsTip.setText(getText(R.string.none_question3));
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //设置TabLayout的分割线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // Assumes the TabLayout's first child is its LinearLayout tab strip. Dividers are drawn
        // only between tabs and inset by 10 dp.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        linearLayout.setDividerPadding(DensityUtil2.dpToPx(this, 10.0F));
        // The lists must exist before the adapters below are built on them, and before any reply
        // or tab selection reads their sizes.
        allQuestions = new ArrayList<>();
        ongoingQuestions = new ArrayList<>();
        finishedQuestions = new ArrayList<>();
        allListView = findViewById(R.id.act_myquestion_listview);
        ongoingListView = findViewById(R.id.act_onquestion_listview);
        finishedListView = findViewById(R.id.act_overquestion_listview);
        allListView.addFooterView(new ViewStub(this));
        ongoingListView.addFooterView(new ViewStub(this));
        finishedListView.addFooterView(new ViewStub(this));
        allAdapter = new QuestionAdapter(appContext, allQuestions);
        allListView.setAdapter(allAdapter);
        ongoingAdapter = new QuestionAdapter(appContext, ongoingQuestions);
        ongoingListView.setAdapter(ongoingAdapter);
        finishedAdapter = new QuestionAdapter(appContext, finishedQuestions);
        finishedListView.setAdapter(finishedAdapter);
        allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's adapter, so the position maps directly
                // to a MyQuestions row from allQuestions.
                MyQuestions questions = (MyQuestions) parent.getItemAtPosition(position);
                // Opening an unfinished question from this list also sends a read-state update for
                // its order before the detail screen starts.
                if (questions.getState() != 4 && questions.getState() != 3) {
                    // Fire-and-forget. The detail screen opens at once, without waiting for the
                    // read-state request.
                    markConversationRead(questions.getOrderid());
                }
                // Only the all and in-progress lists set this shared static flag. The
                // finished-list handler leaves it unchanged.
                QuestionFragment.refreshFlag = 1;
                // Request code 100 is what onActivityResult matches in order to reload page 1
                // after the detail screen closes.
                startActivityForResult(new Intent(appContext, MyQuestionsDetailsAct.class).putExtra("questions", questions), 100);
            }
        });
        ongoingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyQuestions questions = (MyQuestions) parent.getItemAtPosition(position);
                if (questions.getState() != 4 && questions.getState() != 3) {
                    markConversationRead(questions.getOrderid());
                }
                QuestionFragment.refreshFlag = 1;
                startActivityForResult(new Intent(appContext, MyQuestionsDetailsAct.class).putExtra("questions", questions), 100);
            }
        });
        finishedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finished rows send no read-state update and do not touch
                // QuestionFragment.refreshFlag.
                MyQuestions questions = (MyQuestions) parent.getItemAtPosition(position);
                startActivityForResult(new Intent(appContext, MyQuestionsDetailsAct.class).putExtra("questions", questions), 100);
            }
        });
        refreshLayout = findViewById(R.id.pulltorefresh);
        setupRefresh();
        requestQuestionList();
    }

    //获取所有已提交的问题
    private void requestQuestionList() {
        // The category id comes from the current exam. Without one, no request is sent and the
        // lists keep whatever they already hold.
        if (MainAct.currentExam == null) return;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getQuestionList");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false); //会话ID
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false); //用户ID
        // Keyword, sort, state and time filters are all sent empty. Only courseid and categoryid
        // narrow the server's results.
        request.addParam("keywords", "", ParamPosition.BODY, false); //问题关键字
        request.addParam("sortfild", "", ParamPosition.BODY, false); //排序字段
        request.addParam("sortway", "", ParamPosition.BODY, false); //排序方式
        request.addParam("state", "", ParamPosition.BODY, false); //状态
        request.addParam("starttime", "", ParamPosition.BODY, false); //开始时间
        request.addParam("endtime", "", ParamPosition.BODY, false); //结束时间
        request.addParam("courseid", courseId, ParamPosition.BODY, false); //课程id
        request.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false); //类目id
        request.addParam("pageindex", pageIndex + "", ParamPosition.BODY, false); //第几页
        // Each page holds at most 10 rows, so a page with fewer rows is the last one.
        request.addParam("pagesize", "10", ParamPosition.BODY, false); //每页返回条数
        // Code 10 tags this reply so that onJsonResult can tell it apart and process only list
        // results.
        requestApiWithCode(request, "javaapi", 10);
    }

    //根据订单ID修改会话已读未读状态
    private void markConversationRead(String orderid) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/modifyConversationIsRead");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false); //会话ID
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false); //用户ID
        request.addParam("orderid", orderid, ParamPosition.BODY, false); //订单ID
        // Sent without a result code, so nothing in this class reads its reply.
        requestApi(request, "javaapi");
    }

    private void distributeQuestions(JSONArray list) {
        int state;
        MyQuestions questions;
        for (int i = 0; i < list.length(); i++) {
            // The state is read from the raw JSON object and used to choose the in-progress or
            // finished list for the row.
            state = list.optJSONObject(i).optInt("state");
            // A new Gson instance is created for every row. Each row becomes one MyQuestions
            // object shared by the lists it joins.
            questions = new Gson().fromJson(list.optJSONObject(i).toString(), MyQuestions.class);
            // With a course id, rows from other courses are dropped. For example, courseId "12"
            // keeps a row whose courseid is "12" and skips one whose courseid is "7". Each kept
            // row goes into allQuestions and into exactly one of the other two lists: in progress
            // for states other than 3 and 4, finished for 3 or 4.
            if (!TextUtils.isEmpty(courseId)) {
                if (TextUtils.equals(courseId, questions.getCourseid())) {
                    allQuestions.add(questions);
                    if (state != 4 && state != 3) {
                        ongoingQuestions.add(questions);
                    } else {
                        finishedQuestions.add(questions);
                    }
                }
            } else {
                allQuestions.add(questions);
                if (state != 4 && state != 3) {
                    ongoingQuestions.add(questions);
                } else {
                    finishedQuestions.add(questions);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so adapter updates run there even if onJsonResult is called elsewhere.
     */
    private Handler messageHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 98) {
                //在分发之后，通知各个条目更新
                allAdapter.notifyDataSetChanged();
                ongoingAdapter.notifyDataSetChanged();
                finishedAdapter.notifyDataSetChanged();
                // Only allQuestions decides between the lists and the empty layout here, whichever
                // tab is selected. The tip text set on tab selection is left as it is.
                if (allQuestions.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    noQuestionsLayout.setVisibility(View.GONE);
                } else {
                    refreshLayout.setVisibility(View.GONE);
                    noQuestionsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onJsonResult(JSONObject jo, int code) {
        super.onJsonResult(jo, code);
        // Only replies to requestQuestionList carry code 10. Any other code is left to the base
        // class.
        if (code == 10) {
            try {
                // The lists are cleared before errcode is checked, so a reload that returns an
                // error leaves all three lists empty.
                if (needReload) {
                    if (allQuestions != null) {
                        allQuestions.clear();
                    }
                    if (ongoingQuestions != null) {
                        ongoingQuestions.clear();
                    }
                    if (finishedQuestions != null) {
                        finishedQuestions.clear();
                    }
                }
                // An errcode of 0 with a missing or empty list adds nothing. A load-more past the
                // last page therefore leaves the lists as they were.
                if (jo.optInt("errcode") == 0) {
                    JSONArray list = jo.optJSONArray("list");
                    if (list != null) {
                        if (list.length() > 0) {
                            distributeQuestions(list);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after the try block, so the adapters refresh and the empty state updates even
            // when parsing threw or errcode was nonzero.
            messageHandler2.sendEmptyMessage(98);
        }
    }

    private void setupRefresh() {
        refreshLayout.setRefreshListener(new welvefen.pulltorefreshlibrary.BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing and notifying right away removes the old rows before page 1 arrives, so
                // needReload is not needed for this path.
                needReload = false;
                if (allQuestions != null) {
                    allQuestions.clear();
                }
                if (ongoingQuestions != null) {
                    ongoingQuestions.clear();
                }
                if (finishedQuestions != null) {
                    finishedQuestions.clear();
                }
                allAdapter.notifyDataSetChanged();
                ongoingAdapter.notifyDataSetChanged();
                finishedAdapter.notifyDataSetChanged();
                pageIndex = 1;
                requestQuestionList();
                // The refresh spinner stops after a fixed 100 ms, not when the reply arrives, so
                // it can disappear before the new rows do.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 100);
            }

            @Override
            public void loadMore() {
                needReload = false;
                // The page number is raised before the request is made, and it stays raised even
                // when requestQuestionList returns early because there is no current exam.
                pageIndex = pageIndex + 1;
                requestQuestionList();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_myquestion_back:
                finish();
                break;
            case R.id.act_myquestion_more:
                // Plain startActivity with no request code, so the submit screen's result never
                // reaches onActivityResult.
                startActivity(new Intent(this, SubmitQuestionsAct.class).putExtra("fromMyQuestionAct", true).putExtra("coursename", courseName));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and RESULT_FIRST_USER from the detail screen reload page 1 with clearing.
        // Only RESULT_OK also shows the submission toast.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    //刷新
                    needReload = true;
                    pageIndex = 1;//从第一页刷新
                    requestQuestionList();
                    CustomToast.makeToast(appContext, "成功提交问题，\n请等待处理......", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (RESULT_FIRST_USER == resultCode) {
            switch (requestCode) {
                case 100:
                    //刷新
                    needReload = true;
                    pageIndex = 1;//从第一页刷新
                    requestQuestionList();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler2 != null) {
            // Removes any pending message 98 so that no adapter or view updates run after the
            // activity is destroyed.
            messageHandler2.removeCallbacksAndMessages(null);
        }
    }
}
