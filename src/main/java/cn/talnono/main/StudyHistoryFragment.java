/*
 * Shows a paged, pull-to-refresh list of study records for the current course, fetched from
 * "/studyhistory_v3" using the fragment's "state" argument, and opens a tapped record by loading
 * its paper from "/loadrecordpaper". The first time the fragment becomes visible it calls
 * onRefresh, which resets to page 1, while onLoadMore advances the page; both go through
 * loadHistory. The histories list is shared with the adapter, and the refreshing flag decides
 * whether each returned page replaces or extends it. A tap stores the unit and parsed paper on the
 * App singleton, then starts the report screen when state is 1 and the question screen otherwise.
 * The inner adapter draws completed records (state 1) and unfinished ones (state 2) differently.
 */
package cn.talnono.main;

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

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.StudyHistory;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.questionnew.QuestionActNew;
import cn.talnono.questionnew.ReportActNew;
import app.ui.CustomToast;
import com.prisavan.view.RoundProgressBar;
import com.prisavan.view.xlist.XListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * 学习记录
 */
public class StudyHistoryFragment extends BaseNetFragment implements XListView.XListViewListener {

    private XListView listView;
    private StudyHistoryAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreateView, so it is cleared and
     * appended in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<StudyHistory> histories = new ArrayList<>();
    /**
     * True means the next successful page replaces histories, false means it is appended.
     * onRefresh and onLoadMore set it before each request, and the posted result runnable reads
     * it.
     */
    private boolean refreshing = true;
    /**
     * 1-based page number sent as "pageindex": onRefresh sets it to 1 and onLoadMore increments
     * it.
     */
    private int pageIndex;
    private Unit unit;
    /**
     * Ensures that only the first time the fragment becomes visible triggers a load; after that,
     * reloading happens only through pull-to-refresh.
     */
    private boolean loaded;
    /**
     * Learning type of the last tapped record, sent as "type" to /loadrecordpaper and passed on as
     * the "learnType" extra; it stays "2" until a row is tapped.
     */
    private String type = "2";

    /**
     * The index is stored under "state". Readers use different defaults when it is missing:
     * loadHistory uses 2, the tap handler uses 1 and logging uses -1.
     */
    public static StudyHistoryFragment newInstance(int index) {
        StudyHistoryFragment fragment = new StudyHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("state", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!loaded && isVisibleToUser) {
            loaded = true;
            onRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("StudyHistoryFragment", "onCreate " + getArguments().getInt("state", -1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history, null);

        listView = (XListView) view.findViewById(R.id.list);
        adapter = new StudyHistoryAdapter(getActivity(), histories);

        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.history_none_img));
        // Load-more starts disabled and is turned on only after a page shows that the server count
        // exceeds the records held.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudyHistory history = (StudyHistory) parent.getItemAtPosition(position);
                // The type is copied from the record so that both the request below and the
                // launched screen use this record's learning type.
                type = history.getType();
                unit = new Unit();
                // unitid arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException inside the click handler.
                unit.setUnitid(Integer.valueOf(history.getUnitid()));
                unit.setTitle(history.getTitle());
                // The unit is published on the App singleton as app-wide state, replacing any
                // previous unit.
                App.getInstance().unit = unit;

                ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadrecordpaper");
                request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
                request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
                request.addParam("paperid", history.getPaperid(), ParamPosition.BODY, false);
                request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
                request.addParam("type", type, ParamPosition.BODY, false);
                request.addParam("unitid", String.valueOf(unit.getUnitid()), ParamPosition.BODY, false);
                request.addParam("videosource", "aly", ParamPosition.BODY, false);

                // Toasts and alerts raised in this callback are posted to handler, not shown
                // directly.
                CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest apiRequest, Exception e) {
                        hideLoading();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    @Override
                    public void onResponse(ApiRequest oriRequest, ApiResponse response) {
                        // Once the fragment is detached, the response is ignored, because
                        // getString and startActivity below need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        try {
                            final String responseStr = CloudApiClient.readResponse(response, oriRequest);
                            JSONObject jobj = new JSONObject(responseStr);
                            final int errcode = jobj.optInt("errcode");
                            final String errmsg = jobj.optString("errmsg");
                            // For errcode 40051 the session id is shown as a toast, but processing
                            // does not stop here; the paper parsing below still runs.
                            if (40051 == errcode) {
                                showToast(App.getAccount(context).getSessionid());
                            }

                            App app = App.getInstance();
                            final TestPaperNew testPaper = TestPaperNew.parse(jobj);
                            // The parsed paper overwrites app.testPaper even when it is null or
                            // has no questions.
                            app.testPaper = testPaper;

                            if (testPaper != null && testPaper.getQuestionList().size() > 0) {
                                // With state 1, or no argument, the tap opens ReportActNew with
                                // the paper id. Any other value, e.g. newInstance(2), opens
                                // QuestionActNew with isAnalysisMode false.
                                int state = getArguments().getInt("state", 1);
                                boolean isReport = state == 1;
                                Intent intent = new Intent();
                                if (isReport) {
                                    intent.setClass(context, ReportActNew.class);
                                    intent.putExtra("reportPaperId", testPaper.getPaperid());
                                } else {
                                    intent.setClass(context, QuestionActNew.class);
                                    intent.putExtra("isAnalysisMode", false);
                                }
                                //学习方式
                                intent.putExtra("learnType", type);
                                startActivity(intent);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(errmsg);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is reported as message 1000 to handler, carrying the
                            // unknown_json text.
                            handler.obtainMessage(1000, getString(R.string.unknown_json)).sendToTarget();
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });

        Logger.info("StudyHistoryFragment", "onCreateView " + getArguments().getInt("state", -1));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1 and marks the result to replace the list.
        refreshing = true;
        pageIndex = 1;
        loadHistory();
    }

    @Override
    public void onLoadMore() {
        // The next page is requested, and the result is appended because refreshing is false.
        refreshing = false;
        pageIndex++;
        loadHistory();
    }

    /**
     * Stops both the header and footer indicators and stamps the refresh time. Every response path
     * calls it, so no spinner is left running.
     */
    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    private void loadHistory() {
        // Without a selected course nothing is requested and no callback will run.
        if (App.getInstance().course == null) {
            return;
        }

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/studyhistory_v3");
        request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
        // When the argument is missing, this request uses state 2, unlike the tap handler's
        // default of 1.
        request.addParam("state", "" + getArguments().getInt("state", 2), ParamPosition.BODY, false);
        request.addParam("pageindex", "" + pageIndex, ParamPosition.BODY, false);
        // A fixed page size of 10 means page 3, for example, covers records 21 to 30.
        request.addParam("pagesize", "10".toString(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                hideLoading();
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        finishLoading();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {

                if (!isAdded()) {
                    return;
                }

                hideLoading();

                int count = 0;
                // Records are parsed into this local list and merged into histories only inside
                // the posted runnable, together with notifyDataSetChanged.
                final List<StudyHistory> result = new ArrayList<StudyHistory>();
                try {
                    final String responseStr = CloudApiClient.readResponse(response, request);
                    JSONObject jobj = new JSONObject(responseStr);
                    int errcode = jobj.optInt("errcode");
                    final String errmsg = jobj.optString("errmsg");
                    if (errcode == 0) {
                        // count is the server's total number of records, used later to decide
                        // whether another page exists.
                        count = jobj.optInt("count");
                        JSONArray array = jobj.optJSONArray("val");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                Gson gson = new Gson();
                                StudyHistory sh = gson.fromJson(array.optJSONObject(i).toString(), StudyHistory.class);
                                result.add(sh);
                            }
                        }

                        final int scount = count;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a refresh the old rows are dropped before the new page is
                                // added; on load-more they are kept.
                                if (refreshing) {
                                    histories.clear();
                                }
                                histories.addAll(result);
                                finishLoading();
                                adapter.notifyDataSetChanged();
                                // For example, with count 23: after page 1, 23 > 10 keeps
                                // load-more on; after page 3 adds 3 more rows, 23 > 23 is false
                                // and load-more turns off.
                                listView.setPullLoadEnable(scount > histories.size());
                            }
                        });
                    } else if (40051 == errcode) {
                        // For errcode 40051 the session id is shown as a toast and the indicators
                        // are stopped, but the list is left as it was.
                        showToast(App.getAccount(context).getSessionid());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishLoading();
                            }
                        });
                    } else {
                        // Any other nonzero errcode shows errmsg through the host activity, which
                        // must therefore be a BaseActivity for this cast to succeed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishLoading();
                                ((BaseActivity) getActivity()).showMessage(errmsg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                            finishLoading();
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishLoading();
                            CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * t is in milliseconds, and hours wrap at 24. For example, 3725000 becomes 3725 s, giving s=5,
     * m=2, h=1, so "1时2分5秒". 59000 gives "0分59秒", because the hour part is omitted when h is 0.
     */
    private String formatDuration(int t) {
        String timer;
        try {
            t /= 1000;
            int s = t % 60;
            int m = (t / 60) % 60;
            int h = (t / 3600) % 24;
            if (h > 0) {
                timer = h + "时" + m + "分" + s + "秒";
            } else {
                timer = m + "分" + s + "秒";
            }
        } catch (Exception e) {
            e.printStackTrace();
            timer = "未获取时间";
        }
        return timer;
    }

    /**
     * The resource id of 0 is never inflated by the base class, because getView below inflates its
     * own row layout.
     */
    public class StudyHistoryAdapter extends ArrayAdapter<StudyHistory> {
        public StudyHistoryAdapter(Context context, List<StudyHistory> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_study_history_new, null);
                holder.title = (TextView) convertView.findViewById(R.id.lbl_title);
                holder.timer = (TextView) convertView.findViewById(R.id.texttimer);
                holder.rightNum = (TextView) convertView.findViewById(R.id.textrightnum);
                holder.status = (TextView) convertView.findViewById(R.id.texttxt);
                holder.total = (TextView) convertView.findViewById(R.id.allnum);
                holder.typeLabel = (TextView) convertView.findViewById(R.id.texttype);
                holder.workTime = (TextView) convertView.findViewById(R.id.worktime);
                holder.progress = (RoundProgressBar) convertView.findViewById(R.id.circle_progress_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Padding is given in raw pixels, not dp.
            convertView.setPadding(30, 0, 30, 0);
            StudyHistory history = getItem(position);
            holder.title.setText(history.getTitle());
            // The state is compared through String.valueOf, so the check does not depend on
            // whether getState returns a number or a string.
            if (TextUtils.equals("1", String.valueOf(history.getState()))) {
                holder.timer.setText(formatDuration(history.getWastetime() * 1000));
                holder.rightNum.setText(history.getRightnum() + "道");
                holder.total.setText("共" + history.getTotal() + "道");
                // Types "5", "6" and "293" are shown as a score in 分; all other types are shown as
                // a percentage accuracy.
                if (TextUtils.equals("5", history.getType()) || TextUtils.equals("6", history.getType()) || TextUtils.equals("293", history.getType())) {
                    holder.progress.setmTextType("分数");
                    String accuracy;
                    double accuracy2;
                    if (!TextUtils.isEmpty(history.getAccuracy())) {
                        accuracy = history.getAccuracy().replace("%", "");
                        // For example, "85.5%" becomes "85.5", which animates to Math.round(85.5f)
                        // = 86 and is labelled formatNumber(85.5). A non-numeric value throws
                        // NumberFormatException.
                        accuracy2 = Double.valueOf(history.getAccuracy().replace("%", ""));
                    } else {
                        accuracy = "0";
                        accuracy2 = 0;
                    }
                    holder.progress.startAnimation(Math.round(Float.valueOf(accuracy)), "分", AppUtils.formatNumber(accuracy2));
                } else {
                    holder.progress.setmTextType("正确率");
                    // A null or empty accuracy falls back to "0". Otherwise, "72%", for example,
                    // animates to 72 with the label "72" and unit "%".
                    String accuracy = history.getAccuracy() == null ? "" : history.getAccuracy().replace("%", "");
                    if (TextUtils.isEmpty(accuracy)) accuracy = "0";
                    holder.progress.startAnimation(Math.round(Float.valueOf(accuracy)), "%", accuracy);
                }
                // Every view is set to visible or gone here, because a recycled row may come from
                // a record in the other state.
                holder.rightNum.setVisibility(View.VISIBLE);
                holder.timer.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.total.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
            } else if (TextUtils.equals("2", String.valueOf(history.getState()))) {
                holder.status.setText("未完成");
                holder.status.setVisibility(View.VISIBLE);
                holder.rightNum.setVisibility(View.GONE);
                holder.timer.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.total.setVisibility(View.GONE);
            }
            holder.typeLabel.setText(history.getTypename());
            // The last three characters of createtime are cut off. A string shorter than three
            // characters throws StringIndexOutOfBoundsException, and a null value throws
            // NullPointerException.
            holder.workTime.setText(history.getCreatetime().substring(0, history.getCreatetime().length() - 3));
            return convertView;
        }

        /**
         * Holds the row's child views, found once when the row is inflated and then reused through
         * the view tag.
         */
        class ViewHolder {
            public TextView title;
            public TextView timer;
            public TextView rightNum;
            public TextView status;
            public TextView total;
            public TextView typeLabel;
            public TextView workTime;
            public RoundProgressBar progress;
        }
    }
}
