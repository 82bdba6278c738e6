/*
 * Shows a course's paged list of video watch records under three study-time totals, and opens a
 * playback history screen for a tapped record once the server allows it. Creating the view and
 * each resume reset paging and send two POST requests: one for the totals and one for the first
 * page of records. Pull-to-refresh starts again from page 1, load-more asks for the next page, and
 * both paging paths share the refreshing flag, pageIndex and recordList. A tap first checks the
 * user's rights to the course, and only a playable answer starts the history screen with request
 * code 3, which reloads both requests as it launches. onCreate must run before onCreateView,
 * because the course parameters are read from the host activity it stores.
 */
package com.prisavan.fragments.class_record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.PlayHistoryVodCountActivity;
import com.prisavan.activities.TakeClassDetailsActivity;
import com.prisavan.bean.RecordListBean;
import com.prisavan.bean.VodHeadData;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import app.adapter.WatchRecordAdapter;

public class VideoRecordFragment extends BaseFragmentNew implements XListView.XListViewListener {

    public View rootView;
    public TextView todayStudyTimeView; // 今日学习时长
    public TextView totalWatchTimeView; // 总观看时长
    public TextView totalPlayTimeView; // 总播放时长
    public XListView listView; // 记录列表
    public LinearLayout emptyView; // 空数据view
    public WatchRecordAdapter adapter;
    public TakeClassDetailsActivity activity;
    /**
     * Holds every page loaded so far. The same list is given to the adapter, and tap positions
     * index into it.
     */
    public List<RecordListBean.LiveRecordList> recordList = new ArrayList();
    /**
     * True when the next record response should replace the list, and false when it should be
     * appended.
     */
    public boolean refreshing = true;
    /**
     * The page number sent as pageindex. It starts at 1.
     */
    public int pageIndex = 1;
    public String courseId;
    public String orderGuid;
    public String categoryId;

    public VideoRecordFragment() {
    }

    public static VideoRecordFragment newInstance(Bundle bundle) {
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes a count of seconds as a decimal string. For example, 125 gives s = 5, m = 2 and h = 0,
     * so the result is "2分5秒", and 45 gives "45秒". Seconds reduce to i % 60, because the extra %
     * 3600 and % 60 steps change nothing.
     */
    public static String formatDuration(String duration) {
        int i = Integer.valueOf(duration);
        int s = i % 3600 % 60 % 60;
        int m = i / 60 % 60;
        int h = i / 3600;
        String timer = "";
        // Any duration of an hour or more shows hours, minutes and seconds, so 3725 reads
        // "1时2分5秒". The later branches therefore always have h == 0, and their h != 0 arms are
        // never taken.
        if (h > 0)
            timer = h + "时" + m + "分" + s + "秒";
        else if (m < 1) {
            if (h == 0)
                timer = s + "秒";
            else
                timer = h + "时" + m + "分" + s + "秒";
        } else if (m >= 1 && m < 10) {
            if (h == 0)
                timer = m + "分" + s + "秒";
            else
                timer = h + "时" + m + "分" + s + "秒";
        } else {
            if (h == 0)
                timer = m + "分" + s + "秒";
            else
                timer = h + "时" + m + "分" + s + "秒";
        }
        return timer;

    }


    /**
     * 检查用户是否有权限播放
     */
    public void checkUserPower(final int position) {
        // Sends the account, the course parameters and the tapped record's module and channel
        // number. The list position is one ahead of recordList, so a tap at position 1 reads
        // recordList.get(0).
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this.context).getUid());
        params.put("sessionid", App.loadAccount(this.context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        params.put("orderGuid", orderGuid);
        params.put("isGetYtkState", "1");
        params.put("moduleId", recordList.get(position - 1).getModule());
        params.put("channelNumber", recordList.get(position - 1).getChannelnumber());
        // Tags the request with the host activity's class name. The position is passed through
        // unchanged to the response handler, so the same record is opened.
        VolleyHttpUtil.sendPostRequest(this.context,
                this.context.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限",
                params,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        handleCheckPowerResponse(position, response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleCheckPowerError(error);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws unless the host is a TakeClassDetailsActivity. readActivityArgs later
        // reads the course fields from it.
        activity = (TakeClassDetailsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_record, null);
        // The course fields have to be set before either load runs, because both requests send
        // courseId and orderGuid.
        readActivityArgs();
        // Views and the adapter must exist before the requests are sent, because their callbacks
        // write to them.
        initViews();
        loadStudyStats();
        loadLiveRecords();
        return rootView;
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        // Refresh goes back to the first page, and handleRecordResponse will clear the old rows
        // before adding it.
        pageIndex = 1;
        loadLiveRecords();
        loadStudyStats();
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        // The page is advanced before the request. If the request fails, handleRecordError steps
        // it back, so the next load-more asks for the same page again.
        pageIndex++;
        loadLiveRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshing = true;
        pageIndex = 1;
        loadStudyStats(); // 刷新用于顶部显示今日学习时长
        loadLiveRecords();
    }

    /**
     * 读取界面需要的课程参数
     */
    public final void readActivityArgs() {
        courseId = activity.curCourse;
        orderGuid = activity.orderGuid;
        categoryId = activity.categoryId;
    }

    // 停止 XListView 的 刷新与加载
    public final void finishRefreshAndLoad() {
        // Both indicators are stopped whichever one was active, so one call serves refresh,
        // load-more and failure paths.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    public final void setupListView() {
        adapter = new WatchRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The empty view replaces the list whenever the adapter reports no rows.
        listView.setEmptyView(emptyView); // 空数据
        // The adapter is bound to the shared recordList, so later addAll and clear calls followed
        // by notifyDataSetChanged show up without rebinding.
        adapter.updateData(recordList, false);
        // Every item tap goes through the rights check, and nothing opens directly.
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkUserPower(position);
    }

    public final void initViews() {
        todayStudyTimeView = rootView.findViewById(R.id.today_study_time);
        totalWatchTimeView = rootView.findViewById(R.id.total_watch_time);
        totalPlayTimeView = rootView.findViewById(R.id.total_play_time);
        listView = rootView.findViewById(R.id.list_record);
        emptyView = rootView.findViewById(R.id.no_data);
        TextView tvPlay = rootView.findViewById(R.id.tv_play);
        tvPlay.setText("听课记录");
        setupListView();
    }

    /**
     * 加载视频记录
     */
    public final void loadLiveRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "vod");
        params.put("courseid", courseId);
        // The field starts at 1 and is set back to 1 on pull-to-refresh or resume. Load-more
        // increments it from there.
        params.put("pageindex", "" + pageIndex);
        // The page size of 10 is the same number handleRecordResponse compares against to decide
        // whether another page may exist.
        params.put("pagesize", "10");
        params.put("orderGuid", orderGuid);
        VolleyHttpUtil.sendPostRequest(context, tag,
                App.baseUrl + "/study/getVodOrliveRecord",
                "【班级】app直播或视频记录", params,
                response -> handleRecordResponse(response),
                error -> handleRecordError(error));
    }

    /**
     * 学习分析最顶层3个时长
     */
    public final void loadStudyStats() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "vod");
        params.put("courseid", courseId);
        params.put("orderGuid", orderGuid);
        VolleyHttpUtil.sendPostRequest(context, tag,
                App.baseUrl + "/study/getVod3Date",
                "【班级】学情分析_app视频记录顶部3数据", params,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // When errcode is not 0, none of the three fields is touched and they
                            // keep their earlier text.
                            JSONObject jobj = new JSONObject(response);
                            int errcode = jobj.optInt("errcode");
                            if (errcode == 0) {
                                VodHeadData headData = new Gson().fromJson(jobj.toString(), VodHeadData.class);
                                // 依次是：今日学习，总观看，总时长
                                if (!TextUtils.isEmpty(headData.getTodayTimeLength())) {
                                    // 视频的学习是秒，所以转成其他单位
                                    todayStudyTimeView.setText(VideoRecordFragment.formatDuration(headData.getTodayTimeLength()));
                                }
                                // Like the two beside it, this field is formatted only when it is
                                // not empty.
                                if (!TextUtils.isEmpty(headData.getWatch_video_timelength())) {
                                    totalWatchTimeView.setText(VideoRecordFragment.formatDuration(headData.getWatch_video_timelength()));
                                }
                                // Unlike the two seconds fields, total play time is turned into
                                // hours by AppUtils and given the unit that AppUtils.unitFor
                                // picks. An empty value shows "0秒" instead of keeping the old
                                // text.
                                if (!TextUtils.isEmpty(headData.getTotal_timelength())) {
                                    totalPlayTimeView.setText(AppUtils.formatHours(Float.parseFloat("" + headData.getTotal_timelength())) + AppUtils.unitFor(Double.parseDouble("" + headData.getTotal_timelength())));
                                } else {
                                    totalPlayTimeView.setText("0秒");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure only hides the loading indicator, so the three fields keep
                        // whatever they showed before.
                        dismissLoading();
                    }
                });
    }

    private void handleCheckPowerResponse(int position, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errcode = jsonObject.optInt("errcode");
            // A response without a state field, or with a non-zero errcode, does nothing at all.
            if (errcode == 0 && jsonObject.has("state")) {
                String state = jsonObject.optString("state");
                String ytkState = jsonObject.optString("ytkState");
                // This branch is tested first, so it wins over the refusals below. For example,
                // state "2" with ytkState "0" still opens playback. With state "1" and ytkState
                // "0", this test fails and the next branch shows the unsigned-agreement dialog.
                // Combinations that match no branch show nothing.
                if (TextUtils.equals("2", state) || TextUtils.equals("1", ytkState)) {


                    // 状态正常才能使用,否则给出提示
                    Intent intent = new Intent(VideoRecordFragment.this.context, PlayHistoryVodCountActivity.class);
                    intent.putExtra("moduleID", recordList.get(position - 1).getModule());
                    intent.putExtra("channelnumber", recordList.get(position - 1).getChannelnumber());
                    intent.putExtra("courseId", courseId);
                    // Request code 3 makes the overridden startActivityForResult reload the
                    // records and totals.
                    VideoRecordFragment.this.startActivityForResult(intent, 3);
                } else if (TextUtils.equals("1", state)) {
                    // 未签协议
                    showDialog(" ", "课程未签协议,请联系学习顾问！", "确定", null);
                } else if (TextUtils.equals("0", state) || TextUtils.equals("0", ytkState)) {
                    // 未购买
                    showDialog(" ", "课程未购买,请联系学习顾问！", "确定", null);
                } else if (TextUtils.equals("4", state) || TextUtils.equals("-1", ytkState)) {
                    // 已过期
                    showDialog(" ", "课程已过期,请联系学习顾问！", "确定", null);
                } else if (TextUtils.equals("3", state)) {
                    // 已失效
                    showDialog(" ", "课程已失效,请联系学习顾问！", "确定", null);
                } else if (TextUtils.equals("5", state)) {
                    // 已冻结
                    showDialog(" ", "课程已冻结,请联系学习顾问！", "确定", null);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void handleCheckPowerError(VolleyError e) {
        CustomToast.makeToast(this.context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    private void handleRecordResponse(String json) {
        dismissLoading();
        // Once the fragment is detached, the response is dropped before any view or adapter is
        // touched.
        if (!isAdded())
            return;
        dismissLoading();
        List<RecordListBean.LiveRecordList> newList = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(json);
            // getInt throws when errcode is missing, which sends a malformed reply to the catch
            // block below.
            int errcode = jobj.getInt("errcode");
            if (errcode == 0) {
                int count = jobj.optInt("count");
                JSONArray jsonArr = jobj.optJSONArray("list");

                if (jsonArr != null && jsonArr.length() > 0) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject cus = jsonArr.optJSONObject(i);
                        // Each array entry is parsed into its own bean with Gson, and the whole
                        // page is collected before recordList is changed.
                        RecordListBean.LiveRecordList bean = new Gson().fromJson(cus.toString(), RecordListBean.LiveRecordList.class);
                        newList.add(bean);
                    }
                    // Only a full page of 10 keeps load-more enabled. For example, 7 rows means
                    // this was the last page, so pulling up stops.
                    listView.setPullLoadEnable(jsonArr.length() == 10 ? true : false);

                } else {
                    // 没有数据，关闭加载更多
                    listView.setPullLoadEnable(false);
                }
                // A refresh replaces the list and a load-more appends to it. onResume reloads as a
                // refresh from the first page.
                if (refreshing)
                    recordList.clear();
                recordList.addAll(newList);
                finishRefreshAndLoad();
                adapter.notifyDataSetChanged();
            } else {
                // A server error shows its message and stops the indicators, but leaves the list
                // and pageIndex as they were.
                String errmsg = jobj.optString("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                finishRefreshAndLoad();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Posting to the fragment's handler runs the toast and list reset as a separate step
            // on the handler's thread, after the parsing attempt.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                    finishRefreshAndLoad();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void handleRecordError(VolleyError e) {
        dismissLoading();
        // Only a failed load-more advanced the page, so only that case steps it back. A failed
        // refresh stays on page 1 and keeps the rows already shown.
        if (!refreshing) {
            pageIndex--;
        }
        finishRefreshAndLoad();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The reload runs when the history screen is launched, not when it returns. The onResume
        // that follows on return reloads again.
        if (requestCode == 3) {
            // 刷新记录
            loadLiveRecords();
            loadStudyStats();
        }
    }
}
