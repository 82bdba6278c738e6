/*
 * Lists the user's practice records, fetched page by page by POST from the study history endpoint,
 * and reloads them with XListView pull-to-refresh and load-more. The "state" argument, default 2,
 * is sent with each request and also decides what a tap does: with state 1 the tap opens
 * ReportActNew for the record, otherwise ExamPaperLoader reopens the unfinished paper. onRefresh
 * and onLoadMore set the shared isRefresh flag and pageIndex before requestHistory runs. The
 * response handlers read isRefresh to decide whether to clear historyList, and they roll pageIndex
 * back when a load-more attempt fails. HistoryAdapter draws each record from historyList, showing
 * time, counts and a score or accuracy ring for completed records and an unfinished label for
 * state 2.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.bean.StudyHistory;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.RoundProgressBar;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateUtil;
import app.util.ExamPaperLoader;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;
import app.util.AppUtils;

/**
 * 刷题记录列表
 *
 */
public class StudyHistoryFragment extends BaseFragmentNew implements XListView.XListViewListener {

    /**
     * Set in onCreate by casting the host activity; requestHistory reads its course, categoryId
     * and orderGuid, so this fragment must be hosted by StudyHistoryActivity.
     */
    public StudyHistoryActivity studyHistoryActivity;
    //列表
    public XListView xListView;
    //数据适配器
    public HistoryAdapter historyAdapter;
    // 数据
    public List<StudyHistory> historyList = new ArrayList<StudyHistory>();
    // 是否为刷新数据
    public boolean isRefresh = true;
    // 分页数据
    public int pageIndex;
    // 是否加载数据
    public boolean loaded;
    // 搜索类型
    public String stateType = "2";

    /**
     * The state travels in the arguments bundle; every reader falls back to 2 when it is missing.
     */
    public static StudyHistoryFragment newInstance(int state) {
        StudyHistoryFragment fragment = new StudyHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studyHistoryActivity = (StudyHistoryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_study_history, null);
        xListView = (XListView) convertView.findViewById(R.id.list);
        historyAdapter = new HistoryAdapter(getActivity(), historyList);
        xListView.setAdapter(historyAdapter);
        xListView.setEmptyView(convertView.findViewById(R.id.history_none_img));
        // Load-more starts disabled and is enabled only once a page comes back with exactly the
        // page size of 10 items.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The code treats list position 1 as historyList index 0, so every lookup here
                // uses position - 1.
                if (getArguments().getInt("state", 2) == 1) {//阅卷
                    Intent intent = new Intent();
                    // The record's type, title, unit, paper and course ids are passed as strings;
                    // isAnalysisMode "0" and month false are fixed for this entry point.
                    intent.putExtra("learnType", String.valueOf(historyList.get(position - 1)
                            .getType()));
                    intent.putExtra("typetitle", historyList.get(position - 1).getTitle() + "");
                    intent.putExtra("unitid", historyList.get(position - 1).getUnitid() + "");
                    intent.putExtra("reportPaperId", historyList.get(position - 1).getPaperid() + "");
                    intent.putExtra("isAnalysisMode", "0");
                    intent.putExtra("fromClass", "www");
                    intent.putExtra("courseId", historyList.get(position - 1).getCourseid() + "");
                    intent.putExtra("month", false);
                    intent.setClass(context, ReportActNew.class);
                    context.startActivity(intent);
                } else {//查看未完成的卷子
                    // The record's type string is parsed to an int here, so it must be numeric;
                    // the paper id then selects which recorded paper to load.
                    ExamPaperLoader examPracticeLauncher = new ExamPaperLoader(
                            (StudyHistoryActivity) getActivity(),
                            Integer.parseInt(historyList.get(position - 1).getType())
                            , historyList.get(position - 1).getTypename(), historyList.get(position - 1).getCourseid() + ""
                            , "", historyList.get(position - 1).getUnitid() + "");
                    examPracticeLauncher.setStudyFrom("www");
                    examPracticeLauncher.loadRecordPaper(historyList.get(position - 1).getPaperid());
                }
            }
        });
        // 加载数据
        loaded = true;
        // The first page is requested each time the view is created, with no pull gesture needed.
        onRefresh();
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class HistoryAdapter extends ArrayAdapter<StudyHistory> {

        /**
         * Resource id 0 is passed because getView inflates its own row layout; the adapter is
         * backed by historyList, which the response handler changes before calling
         * notifyDataSetChanged.
         */
        public HistoryAdapter(Context context, List<StudyHistory> historyList) {
            super(context, 0, historyList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates its views once and caches them in a ViewHolder on the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_study_history_new, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.lbl_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.texttimer);
                holder.rightNumView = (TextView) convertView.findViewById(R.id.textrightnum);
                holder.contentView = (TextView) convertView.findViewById(R.id.texttxt);
                holder.allNumView = (TextView) convertView.findViewById(R.id.allnum);
                holder.typeView = (TextView) convertView.findViewById(R.id.texttype);
                holder.workTimeView = (TextView) convertView.findViewById(R.id.worktime);
                holder.progressView = (RoundProgressBar) convertView.findViewById(R.id.circle_progress_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setPadding(30, 0, 30, 0);//设置padding
            StudyHistory studyHistory = getItem(position);
            //试卷名称
            holder.titleView.setText(studyHistory.getTitle());
            // State is compared as text, so both a numeric and a string state of 1 or 2 match.
            if (TextUtils.equals("1", String.valueOf(studyHistory.getState()))) {
                //耗时
                holder.timeView.setText(formatDuration(studyHistory.getWastetime() * 1000));
                //正确数
                holder.rightNumView.setText(studyHistory.getRightnum() + "道");
                //总数
                holder.allNumView.setText("共" + studyHistory.getTotal() + "道");
                //正确率和得分
                if ("5".equals(studyHistory.getType()) || "6".equals(studyHistory.getType()) || "293".equals(studyHistory.getType())) {
                    // Types "5", "6" and "293" show a score rather than a correct rate. Example:
                    // accuracy "87.5%" becomes "87.5", the ring animates to Math.round(87.5f) = 88
                    // with unit "分", and the label is AppUtils.formatNumber(87.5). An empty
                    // accuracy gives 0.
                    holder.progressView.setmTextType("分数");
                    double score;
                    String _score="0";
                    if(TextUtils.isEmpty(studyHistory.getAccuracy())){
                        score = 0;
                    }else{
                        _score=studyHistory.getAccuracy().replace("%", "");
                        score = Double.valueOf(studyHistory.getAccuracy().replace("%", ""));
                    }
                    //取整数
                    holder.progressView.startAnimation(Math.round(Float.valueOf(_score)), "分", AppUtils.formatNumber(score));
                } else {
                    holder.progressView.setmTextType("正确率");
                    String precent="0";
                    // For other types, "66.7%" becomes "66.7": the ring animates to 67 and the
                    // label keeps "66.7"; an empty value after stripping falls back to "0".
                    String accuracy = studyHistory.getAccuracy().replace("%", "");
                    if(!TextUtils.isEmpty(accuracy)){
                        precent= accuracy;
                    }
                    holder.progressView.startAnimation(Math.round(Float.valueOf(precent)), "%", precent);
                }
                holder.rightNumView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.allNumView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
            } else if (TextUtils.equals("2", String.valueOf(studyHistory.getState()))) {
                //未完成的状态
                holder.contentView.setText("未完成");
                holder.contentView.setVisibility(View.VISIBLE);
                holder.rightNumView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.allNumView.setVisibility(View.GONE);
            }
            //类型
            holder.typeView.setText(studyHistory.getTypename());
            //时间
            if (!TextUtils.isEmpty(studyHistory.getCreatetime())) {
                // A non-empty create time is shown without its last three characters.
                holder.workTimeView.setText(studyHistory.getCreatetime().substring(0, studyHistory.getCreatetime().length() - 3));
            }
            return convertView;
        }

        /**
         * Holds the row's views so recycled rows skip repeated findViewById calls.
         */
        public class ViewHolder {
            //标题
            public TextView titleView;
            //耗时
            public TextView timeView;
            //正确数
            public TextView rightNumView;
            //文字内容
            public TextView contentView;
            //总数
            public TextView allNumView;
            //类型
            public TextView typeView;
            //时间
            public TextView workTimeView;
            //百分比view
            public RoundProgressBar progressView;
        }
    }

    /**
     * 格式化显示时分秒
     */
    public final String formatDuration(int duration) {
        // The input is in milliseconds. Example: 3,725,000 ms gives sec 5, minute 2, hour 1, so
        // "1时2分5秒"; 125,000 ms has hour 0, so "2分5秒". Hours wrap at 24 because of the % 24.
        String resultDuration = "未获取时间";
        try {
            int sec = (duration / 1000) % 60;
            int minute = (duration / 1000 / 60) % 60;
            int hour = (duration / 1000 / 3600) % 24;
            if (hour > 0) {
                resultDuration = hour + "时" + minute + "分" + sec + "秒";
            } else {
                resultDuration = minute + "分" + sec + "秒";
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return resultDuration;
    }


    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and the response handler then replaces the list
        // instead of appending.
        isRefresh = true;
        // 加载第一页数据
        pageIndex = 1;
        requestHistory();
    }

    /**
     * 停止刷新设置时间
     */
    public final void stopRefreshAndSetTime() {
        // Both the header and footer indicators are stopped whichever gesture started the load,
        // and the shown refresh time is set to now.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; the failure paths lower it again so a
        // retry asks for the same page.
        isRefresh = false;
        // 加载更多
        pageIndex++;
        requestHistory();
    }

    /**
     * 获取做题记录
     */
    public final void requestHistory() {
        // Each request carries the session, uid, course, category, search type "2", the state
        // argument, channel, page index, page size 10 and order guid; the page size of 10 matches
        // the full-page test in onHistoryResponse.
        HashMap param = new HashMap<>();
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("uid", App.loadAccount(context).getUid());
        param.put("courseid", studyHistoryActivity.course.getId());
        param.put("categoryid", studyHistoryActivity.categoryId);
        param.put("searchtype", "2");
        param.put("state", "" + getArguments().getInt("state", 2));
        param.put("market", App.channelName);
        param.put("pageindex", "" + pageIndex);
        param.put("pagesize", "10");
        param.put("from", "www");
        param.put("orderGuid", "" + studyHistoryActivity.orderGuid);
        // The response and error lambdas route back into onHistoryResponse and onHistoryError.
        VolleyHttpUtil.sendPostRequest(
                context, tag,
                App.baseUrl + "/study/studyhistory",
                "【新官网学习中心】获取刷题记录",
                param,
                response -> onHistoryResponse(response),
                error -> onHistoryError(error));
    }

    private void onHistoryResponse(String response) {
        dismissLoading();
        // If the fragment is no longer attached, the response is dropped before any view or list
        // is touched.
        if (!isAdded()) {
            return;
        }
        dismissLoading();
        List<StudyHistory> list = new ArrayList<StudyHistory>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An errcode of 0 means success; any other code shows errmsg and counts as a failed
            // page.
            if (jsonObject.getInt("errcode") == 0) {
                int count = jsonObject.optInt("count");
                JSONArray arr = jsonObject.optJSONArray("list");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        StudyHistory item = new Gson().fromJson(arr.optJSONObject(i).toString(),
                                StudyHistory.class);
                        list.add(item);
                    }
                    // Fewer than 10 items means the last page was reached, so load-more is turned
                    // off; exactly 10 leaves it on.
                    xListView.setPullLoadEnable(arr.length() == 10);
                } else {
                    xListView.setPullLoadEnable(false);
                }
                // 刷新时清空旧数据
                if (isRefresh){
                    // A refresh replaces the old rows, while load-more appends to them.
                    historyList.clear();
                }
                historyList.addAll(list);
                stopRefreshAndSetTime();
                historyAdapter.notifyDataSetChanged();
            } else {
                String errmsg = jsonObject.optString("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                // Example: if loading page 3 fails, pageIndex drops back to 2, so the next
                // onLoadMore requests page 3 again. On refresh the index stays at 1.
                if (!isRefresh) {
                    pageIndex--;
                }
                stopRefreshAndSetTime();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!isRefresh) {
                pageIndex--;
            }
            // On a parse failure the toast, indicator stop and list redraw are posted to the
            // handler rather than run inline.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    stopRefreshAndSetTime();
                    historyAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    private void onHistoryError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
        // Same rollback as the response path: a failed load-more restores the previous page index,
        // and a failed refresh keeps page 1.
        if (!isRefresh) {
            pageIndex--;
        }
        stopRefreshAndSetTime();
        historyAdapter.notifyDataSetChanged();
    }
}
