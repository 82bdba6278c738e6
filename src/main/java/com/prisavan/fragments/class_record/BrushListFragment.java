/*
 * Shows the user's practice records for a course as a paged XListView, ten rows per page.
 * Pull-to-refresh and every onResume reload page 1, and load-more appends the next page.
 * onRefresh, onLoadMore and onHistoryLoaded share pageIndex, pageCount and isRefresh, and
 * isRefresh decides whether a page replaces or extends historyList. Each response also posts the
 * day and total practice figures as a JSON string on EventBus. A row click first asks the server
 * whether the user may access the course, then shows a refusal dialog or opens a report, a monthly
 * exam fetched through requestPaperInfo, or a recorded paper through ExamPaperLoader.
 */
package com.prisavan.fragments.class_record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.TakeClassDetailsActivity;
import com.prisavan.bean.StudyHistory;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.StudyHistoryAdapter2;
import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.ExamPaperLoader;
import app.util.VolleyHttpUtil;

/**
 * 【新官网学习中心】 刷题列表页面
 */
public class BrushListFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {

    /**
     * Cast from getActivity() in onCreate; it supplies categoryId, curCourse and orderGuid for the
     * requests.
     */
    public TakeClassDetailsActivity act;

    public XListView listView;
    public StudyHistoryAdapter2 adapter;
    public List<StudyHistory> historyList = new ArrayList<StudyHistory>();

    /**
     * True makes the next successful page replace historyList; false makes it append.
     */
    public boolean isRefresh = true;
    /**
     * pageIndex counts from 1; pageCount is the server's "pagecount" and stays 0 until the first
     * successful response.
     */
    public int pageIndex, pageCount;
    /**
     * Read from the "state" argument with default -1; the requests and the click logic read that
     * argument again with default 2 instead of using this field.
     */
    public int listState;
    public boolean initialized;

    /**
     * courseState and ytkState decide the click outcome in checkUserPower; recordId, CXMark and
     * classType are stored from the same response.
     */
    public String courseState, ytkState, recordId, CXMark , classType ;
    public String courseId = "";
    public String categoryId = "";

    /**
     * Only "state" goes into the bundle; onCreateView also reads "CategoryId" and "courseId" from
     * it, and Bundle.getString returns null for keys that are absent.
     */
    public static BrushListFragment newInstance(int state) {
        BrushListFragment fragment = new BrushListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = (TakeClassDetailsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brushrcord_list, null);
        if (getArguments() != null) {
            listState = getArguments().getInt("state", -1);
            categoryId = getArguments().getString("CategoryId");
            courseId = getArguments().getString("courseId");
        }
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads page 1, so the list reflects what changed in the
        // screens opened from it.
        onRefresh();
    }

    /**
     * 跳转到试卷
     */
    private void openTestPaper(String type, String courseId, String result) {
        try {
            JSONObject json = new JSONObject(result.toString());
            TestPaperNew testPaper = TestPaperNew.parse(json);
            Intent intent = new Intent(context, QuestionAct.class);
            App.loadSelectedCategory().testPaper = testPaper;
            intent.putExtra("isAnalysisMode", "0");
            intent.putExtra("testpaper", new Gson().toJson(testPaper));
            intent.putExtra("learnType", String.valueOf(type));
            intent.putExtra("typetitle", "月度考试");
            intent.putExtra("unitid", "");
            intent.putExtra("courseId", courseId);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查用户权限
     */
    public void checkUserPower( final String idCourseId, final String Type, final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", idCourseId);
        map.put("categoryId", act.categoryId);
        map.put("isGetYtkState", "1");
        map.put("moduleId", Type);
        String  orderGuid  = act.orderGuid ;
        if (orderGuid == null) {
            orderGuid = "" ;
        }
        map.put("orderGuid", orderGuid);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.apiBaseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            int error = json.optInt("errcode");
                            if (error == 0) {
                                if (json.has("state")) {
                                    courseState = json.optString("state");
                                    ytkState = json.optString("ytkState");

                                    // Access is granted when state is "2" or ytkState is "1".
                                    // historyList index position - 1 is the clicked record,
                                    // because click positions are one higher than list indices.
                                    if (TextUtils.equals("2", courseState)||TextUtils.equals("1", ytkState)) {
                                        if (TextUtils.equals("46", "" + historyList.get(position - 1).getType())) {
                                            // For type 46, states 2 and 5 fetch the monthly exam
                                            // paper; any other state opens its report instead.
                                            if(TextUtils.equals("2", ""+historyList.get(position - 1).getState())||TextUtils.equals("5", ""+historyList.get(position - 1).getState()) ){
                                                requestPaperInfo(idCourseId, "" + historyList.get(position - 1).getPaperid(),"" + historyList.get(position - 1).getType());
                                            }else{
                                                Intent intent = new Intent();
                                                intent.putExtra("learnType", String.valueOf(historyList.get(position - 1).getType()));
                                                intent.putExtra("typetitle", "" + historyList.get(position - 1).getTitle());
                                                intent.putExtra("unitid", "" + historyList.get(position - 1).getUnitid());
                                                intent.putExtra("reportPaperId", "" + historyList.get(position - 1).getPaperid());
                                                intent.putExtra("isAnalysisMode", "0");
                                                intent.putExtra("fromClass", "www");
                                                intent.putExtra("courseId", "" + historyList.get(position - 1).getCourseid());
                                                intent.putExtra("month", false);
                                                intent.setClass(context, ReportActNew.class);
                                                context.startActivity(intent);
                                            }

                                        } else {
                                            // For other types, a fragment created with state 1
                                            // opens the report, and any other state reloads the
                                            // recorded paper.
                                            if (getArguments().getInt("state", 2) == 1) {
                                                Intent intent = new Intent();
                                                intent.putExtra("learnType", String.valueOf(historyList.get(position - 1).getType()));
                                                intent.putExtra("typetitle", "" + historyList.get(position - 1).getTitle());
                                                intent.putExtra("unitid", "" + historyList.get(position - 1).getUnitid());
                                                intent.putExtra("reportPaperId", "" + historyList.get(position - 1).getPaperid());
                                                intent.putExtra("isAnalysisMode", "0");
                                                intent.putExtra("fromClass", "www");
                                                intent.putExtra("courseId", "" + historyList.get(position - 1).getCourseid());
                                                intent.putExtra("month", false);
                                                intent.setClass(context, ReportActNew.class);
                                                context.startActivity(intent);
                                            } else {
                                                ExamPaperLoader examLoader = new ExamPaperLoader((TakeClassDetailsActivity) getActivity(), Integer.parseInt(historyList.get(position - 1).getType()), historyList.get(position - 1).getTypename(), ""
                                                        + historyList.get(position - 1).getCourseid(), "", "" + historyList.get(position - 1).getUnitid());
                                                examLoader.setStudyFrom("www");
                                                examLoader.loadRecordPaper(historyList.get(position - 1).getPaperid());
                                            }
                                        }
                                    }else if (TextUtils.equals("1", courseState)) {
                                        // Refusals are tested in order and the first match wins.
                                        // For example, state "1" with ytkState "0" shows "not
                                        // signed" rather than "not purchased". Unlisted
                                        // combinations show nothing.
                                        showDialog(" ", "课程未签协议,请联系学习顾问！", "确定", null);
                                    } else if (TextUtils.equals("0", courseState) || TextUtils.equals("0", ytkState)) {
                                        showDialog(" ", "课程未购买,请联系学习顾问！", "确定", null);
                                    }else if(TextUtils.equals("4", courseState)||TextUtils.equals("-1", ytkState)) {
                                        showDialog(" ", "课程已过期,请联系学习顾问！", "确定", null);
                                    }else if (TextUtils.equals("3", courseState)) {
                                        showDialog(" ", "课程已失效,请联系学习顾问！", "确定", null);
                                    }else if (TextUtils.equals("5", courseState)) {
                                        showDialog(" ", "课程已冻结,请联系学习顾问！", "确定", null);
                                    }
                                }
                                if (json.has("id")) {
                                    recordId = json.optString("id");
                                }
                                if (json.has("CXMark")) {
                                    CXMark = json.optString("CXMark");
                                }
                                if (json.has("banxing")) {
                                    classType = json.optString("banxing");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomToast.makeToast(context, "网络异常,请检查网络设置。",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 获取刷题列表
     */
    public final void requestHistory() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("courseid", act.curCourse);
        map.put("categoryid", act.categoryId);
        map.put("orderGuid", act.orderGuid);
        map.put("searchtype", "2");
        map.put("state", "" + getArguments().getInt("state", 2));
        map.put("market", App.channelName);
        map.put("pageindex", "" + pageIndex);
        map.put("pagesize", "10");
        map.put("from", "www");
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/study/studyhistory", "【新官网学习中心】获取刷题记录", map, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                onHistoryLoaded(result);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onHistoryError(error);
            }
        });
    }

    /**
     * 【新官网学习中心】获取刷题记录 获取完成
     */
    private void onHistoryLoaded(String result) {
        dismissLoading();
        if (!isAdded()) {
            return;
        }
        dismissLoading();
        List<StudyHistory> _list = new ArrayList<StudyHistory>();
        try {
            JSONObject json = new JSONObject(result.toString());
            int error = json.getInt("errcode");
            String   toDayNum =  json.optString("toDayNum");
            String   totalShuatiNum = json.optString("totalShuatiNum");
            String   totalShuatiTime =  json.optString("totalShuatiTime");
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject() ;
            jsonObject.put( "toDayNum",toDayNum);
            jsonObject.put( "totalShuatiNum",totalShuatiNum);
            jsonObject.put("totalShuatiTime", totalShuatiTime);
            // The figures are posted before the error code is checked, so subscribers receive them
            // even when the list request reports an error.
            org.greenrobot.eventbus.EventBus.getDefault().post(""+jsonObject);
            if (error == 0) {
                pageCount = json.optInt("pagecount");
                JSONArray array = json.optJSONArray("list");
                // Load-more stays enabled only after a full page: 10 items enable it, 7 or an
                // empty list disable it.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject _json = array.optJSONObject(i);
                        StudyHistory studyHistory = new Gson().fromJson(_json.toString(), StudyHistory.class);
                        _list.add(studyHistory);
                    }
                    listView.setPullLoadEnable(array.length() == 10);
                } else {
                    listView.setPullLoadEnable(false);
                }
                // Clearing happens only after the new page parsed, so a failed refresh keeps the
                // old rows on screen.
                if (isRefresh) {
                    historyList.clear();
                }
                // historyList is changed in place because the adapter holds this same list object,
                // which lets notifyDataSetChanged show the new rows.
                historyList.addAll(_list);
                stopListRefresh();
                adapter.notifyDataSetChanged();
            } else {
                String msg = json.optString("errmsg");
                CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
                stopListRefresh();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    stopListRefresh();
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 请求失败
     */
    private void onHistoryError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
        stopListRefresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取月度考试详情
     */
    public final void requestPaperInfo(final String idCourseId, String Paperid, final String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseId", idCourseId);
        map.put("paperid", Paperid);
        map.put("type", type);
        map.put("version","1");
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.apiBaseUrl + "/study/GetyuePaperInfo", "【考试与课程】获取月度考试详情", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                openTestPaper(type, idCourseId, response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                CustomToast.makeToast(context, "网络异常,请检查网络设置。",Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * 初始化View
     */
    public final void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.id_brush);
        adapter = new StudyHistoryAdapter2(getActivity(), historyList);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.no_data));
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                checkUserPower(""+historyList.get(position - 1).getCourseid(),""+historyList.get(position - 1).getType(),position);

            }

        });
        initialized = true;

    }



    @Override
    public void onLoadMore() {
        isRefresh = false;
        if (pageIndex < pageCount) {
            pageIndex++;
        } else {
            listView.setPullLoadEnable(false);
            stopListRefresh();
            return;
        }
        requestHistory();
    }

    @Override
    public void onRefresh() {
        // pageCount is left unchanged here and is replaced when the page-1 response arrives.
        this.isRefresh = true;
        pageIndex = 1;
        requestHistory();
    }

    /**
     * 刷新或加载完成调用
     */
    public final void stopListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
