/*
 * Shows a course's live and playback watch records as three header totals above a paged list that
 * supports pull-to-refresh and pull-to-load-more. It takes the course, order and class ids from
 * the host TakeClassDetailsActivity. It then posts two requests through VolleyHttpUtil, one for
 * the header totals and one for a page of 10 records. pageIndex and isRefresh are shared between
 * onRefresh, onLoadMore and the response callbacks: a refresh replaces records with page 1, a
 * load-more appends the next page, and a failed load-more steps the page back. Tapping a row asks
 * the server for the user's access state, then either opens the live room or shows a dialog giving
 * the reason.
 */
package com.prisavan.fragments.class_record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.TakeClassDetailsActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.LiveHeadData;
import com.prisavan.bean.RecordListBean;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.LiveRoomLoader;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import app.adapter.WatchRecordAdapter;

/**
 * 班级内页-任务-查看直播or回放记录
 */
public class LiveRecordFragment extends BaseFragmentNew implements XListView.XListViewListener {

    public View rootView;
    /**
     * Set in onCreate by casting the host activity, so the fragment may only be attached to a
     * TakeClassDetailsActivity; any other host throws ClassCastException.
     */
    public TakeClassDetailsActivity activity;

    /**
     * Decides whether the next successful records response replaces records (true) or appends to
     * it (false).
     */
    public boolean isRefresh = true;
    /**
     * One-based page number sent as pageindex; onLoadMore raises it and onRefresh resets it to 1.
     */
    public int pageIndex = 1;
    public String courseId;//课程id
    public String orderGuid;
    public String categoryId;//班级id

    public TextView today_study_time, total_watch_time, total_play_time;
    public XListView list_record;
    public LinearLayout no_data;

    public WatchRecordAdapter adapter;
    /**
     * Rows loaded so far across pages, in server order. A row tapped at list position p is read
     * from index p - 1.
     */
    public List<RecordListBean.LiveRecordList> records = new ArrayList<>();


    public LiveRecordFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is stored as arguments, but the ids the requests use are read from the host
     * activity in readActivityData.
     */
    public static LiveRecordFragment newInstance(Bundle bundle) {
        LiveRecordFragment fragment = new LiveRecordFragment();
        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TakeClassDetailsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_live_record, null);

        // Order matters: the ids must be read before either request is built, and the views must
        // exist before the callbacks write to them.
        readActivityData();
        initViews();
        loadHeadData();
        loadRecords();
        return rootView;
    }

    public final void readActivityData() {
        courseId = activity.curCourse;
        orderGuid = activity.orderGuid;
        categoryId = activity.categoryId;
    }

    public final void initViews() {
        today_study_time = (TextView) rootView.findViewById(R.id.today_study_time);
        total_watch_time = (TextView) rootView.findViewById(R.id.total_watch_time);
        total_play_time = (TextView) rootView.findViewById(R.id.total_play_time);
        list_record = (XListView) rootView.findViewById(R.id.list_record);
        no_data = (LinearLayout) rootView.findViewById(R.id.no_data);
        ((TextView) rootView.findViewById(R.id.tv_play)).setText("播放记录");

        setupListView();
    }

    public final void setupListView() {
        adapter = new WatchRecordAdapter(getActivity());
        list_record.setAdapter(adapter);
        // Load-more starts enabled; onRecordsLoaded then keeps it on only after a full page of 10
        // rows.
        list_record.setPullLoadEnable(true);
        list_record.setPullRefreshEnable(true);
        list_record.setXListViewListener(this);
        // no_data is shown in place of the list while the adapter has no rows.
        list_record.setEmptyView(no_data);
        adapter.updateData(records, true);
        list_record.setOnItemClickListener((parent, view, position, id) -> {
            // The raw list position is passed on. checkPlayPermission subtracts one, so record
            // rows are offset by one leading item of the list.
            checkPlayPermission(position);//进入
        });
    }

    /**
     * Uses the same rules as BrushRecordFragment.formatDuration. From one hour up, hours, minutes
     * and seconds are shown, for example 7300 gives "2时1分40秒". A null input, such as a missing
     * total_timelength, throws.
     */
    public static String formatSeconds(String string) {

        String time = "";
        // An empty or non-numeric string throws NumberFormatException, and loadHeadData checks for
        // empty before each call. For example, 59 gives "59秒" and 600 gives "10分0秒".
        int totalSeconds = Integer.valueOf(string);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;
        if (hour > 0) {
            time = hour + "时" + minutes + "分" + seconds + "秒";
        } else if (minutes < 1) {
            if (hour == 0) {
                time = seconds + "秒";
            } else {
                time = hour + "时" + minutes + "分" + seconds + "秒";
            }
        } else if (minutes >= 1 && minutes < 10) {
            if (hour == 0) {
                time = minutes + "分" + seconds + "秒";
            } else {
                time = hour + "时" + minutes + "分" + seconds + "秒";
            }
        } else {
            if (hour == 0) {
                time = minutes + "分" + seconds + "秒";
            } else {
                time = hour + "时" + minutes + "分" + seconds + "秒";
            }
        }

        return time;
    }


    /**
     * 检查用户播放权限
     */
    public void checkPlayPermission(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);//班级id
        params.put("orderGuid", orderGuid);
        params.put("isGetYtkState", "1");//是否需要协议签署状态
        // position - 1 maps the list position to the records index. The same row supplies the
        // channel number here and again to LiveRoomLoader below.
        params.put("moduleId", records.get(position - 1).getModule());
        params.put("channelNumber", records.get(position - 1).getChannelnumber());


        // The request tag is the host's simple class name. A network failure only shows a toast,
        // and nothing opens.
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.apiBaseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params, response -> {
            try {
                JSONObject jso = new JSONObject(response);
                if (jso.optInt("errcode") == 0) {
                    if (jso.has("state")) {
                        String state = jso.optString("state");//获取权限状态,状态码|(0:未购买;1:购买了未签协议;2:已签协议;3:失效;4:过期;5:冻结)
                        String ytkState = jso.optString("ytkState");//获取云题库对接状态,状态码|(-1:异常;0:未对接;1:已对接)
                        // Access is granted when the agreement is signed (state 2) or the question
                        // bank is linked (ytkState 1). The checks run in order, so state 1 is
                        // reported as "not signed" whenever access is not granted. If
                        // errcode is non-zero, state is missing, or no branch matches, nothing
                        // happens.
                        if (TextUtils.equals("2", state) || TextUtils.equals("1", ytkState)) {//已签协议或已对接
                            //直接进入直播
                            new LiveRoomLoader((BaseApiActivity) context, records.get(position - 1).getChannelnumber(), records.get(position - 1).getModule(), courseId, 5).reloadVideoCode();

                        } else if (TextUtils.equals("1", state)) {
                            showDialog(" ", "课程未签协议,请联系学习顾问！", "确定", null);
                            return;
                        } else if (TextUtils.equals("0", state) || TextUtils.equals("0", ytkState)) {
                            showDialog(" ", "课程未购买,请联系学习顾问！", "确定", null);
                            return;
                        } else if (TextUtils.equals("4", state) || TextUtils.equals("-1", ytkState)) {
                            showDialog(" ", "课程已过期,请联系学习顾问！", "确定", null);
                            return;
                        } else if (TextUtils.equals("3", state)) {
                            showDialog(" ", "课程已失效,请联系学习顾问！", "确定", null);
                            return;
                        } else if (TextUtils.equals("5", state)) {
                            showDialog(" ", "课程已冻结,请联系学习顾问！", "确定", null);
                            return;
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }, error -> CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show());
    }


    //=======================================================================请求数据=====

    public final void loadRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "live");
        params.put("courseid", courseId);
        params.put("pageindex", "" + pageIndex);
        // Page size is fixed at 10, the same number onRecordsLoaded compares against to decide
        // whether more pages may exist.
        params.put("pagesize", "" + 10);
        params.put("orderGuid", orderGuid);
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/study/getVodOrliveRecord", "【班级】app直播或视频记录", params, response -> onRecordsLoaded(response), error -> onRecordsError(error));

    }

    /**
     * 加载播放记录
     */
    private void onRecordsLoaded(String response) {
        dismissLoading();
        // Responses that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) return;

        dismissLoading();
        List<RecordListBean.LiveRecordList> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt, unlike optInt, throws when errcode is missing, which sends such a response
            // to the catch block below.
            if (jsonObject.getInt("errcode") == 0) {
                int count = jsonObject.optInt("count");
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is serialised back to text and parsed with Gson on
                        // its own into a record row.
                        list.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), RecordListBean.LiveRecordList.class));
                    }
                    // A full page suggests more may follow: 10 rows keep load-more on, while 7
                    // rows turn it off. When the last page holds exactly 10 rows, the next
                    // load-more returns an empty list and disables it.
                    list_record.setPullLoadEnable(jsonArray.length()==10);
                } else {
                    list_record.setPullLoadEnable(false);
                }

                // A refresh drops earlier pages only after the new page has parsed, so a refresh
                // that fails keeps the old rows on screen.
                if (isRefresh) {
                    records.clear();
                }
                records.addAll(list);

                finishListRefresh();
                adapter.notifyDataSetChanged();

            } else {
                String errmsg = jsonObject.optString("errmsg");
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                finishListRefresh();
            }

        } catch (JSONException e) {
            e.printStackTrace();

            // Malformed JSON leaves records unchanged. The toast, the indicator reset and the
            // redraw are posted through handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    finishListRefresh();
                    adapter.notifyDataSetChanged();
                }
            });


        }
    }

    private void onRecordsError(VolleyError error) {
        dismissLoading();

        // Only a failed load-more steps pageIndex back, so the next pull asks for the same page
        // again; a refresh is already at page 1.
        if (!isRefresh) {
            pageIndex--;
        }
        finishListRefresh();
        adapter.notifyDataSetChanged();
    }


    public final void loadHeadData() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "live");
        params.put("courseid", courseId);
        params.put("orderGuid", orderGuid);

        // Fills the three header totals from one response, parsed with Gson into LiveHeadData.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/study/getVod3Date", "【班级】学情分析_app视频记录顶部3数据", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("errcode") == 0) {
                            LiveHeadData liveHeadData = new Gson().fromJson(jsonObject.toString(), LiveHeadData.class);
                            // An empty today or total value leaves that text as it was, while an
                            // empty watch value is shown as 0秒. The watch value is parsed as a
                            // number and formatted through AppUtils rather than with
                            // formatSeconds.
                            if (!TextUtils.isEmpty(liveHeadData.getTodayTimeLength())) {
                                today_study_time.setText(formatSeconds(liveHeadData.getTodayTimeLength()));
                            }
                            if (!TextUtils.isEmpty(liveHeadData.getWatch_live_timelength())) {
                                total_watch_time.setText(AppUtils.formatHours(Float.parseFloat("" + liveHeadData.getWatch_live_timelength())) + AppUtils.unitFor(Double.parseDouble("" + liveHeadData.getWatch_live_timelength())));
                            }else {
                                total_watch_time.setText("0秒");
                            }
                            if (!TextUtils.isEmpty(liveHeadData.getTotal_timelength())) {
                                total_play_time.setText(formatSeconds(liveHeadData.getTotal_timelength()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed header request only hides the loading indicator; the totals
                        // keep their earlier text.
                        dismissLoading();

                    }
                });
    }

    @Override
    public void onRefresh() {
        // A refresh reloads page 1 of the records together with the header totals, whereas
        // load-more fetches only the next records page.
        isRefresh = true;
        pageIndex = 1;
        loadRecords();
        loadHeadData();

    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // pageIndex is rolled back in onRecordsError if the request fails.
        pageIndex++;
        loadRecords();
    }

    public final void finishListRefresh() {
        // Both indicators are stopped whichever one was running, and the refresh time is set to
        // the moment the response was handled.
        list_record.stopRefresh();
        list_record.stopLoadMore();
        list_record.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from the live room, reloads page 1 and the header.
        onRefresh();
    }
}
