/*
 * Shows a course's live-lesson schedule as a list and, for a tapped row, fetches that lesson's
 * node details. onJsonSuccess turns the course response into sorted Preview rows appended to
 * previewList, and the handler then refreshes the adapter. Each second after that, refreshTask
 * rewrites the state and countdown text of the visible rows. A row tap or a material-button tap
 * calls loadPreviewNode. parsePreviewNode stores the node fields on the activity and then either
 * opens the live room or, through handler message 5, opens the preview material in
 * PDFLookActivity.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Preview;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan.view.CircleNetworkImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.util.LiveRoomLoader;
import app.util.VolleyHttpUtil;

public class LivePreviewAct extends BaseApiActivity {

    public ListView listView;
    public PreviewAdapter adapter;
    /**
     * courseId is sent with the list request. channelNumber and chatroomId hold the values of the
     * row most recently tapped.
     */
    public String courseId, termId = "", channelNumber, chatroomId;
    /**
     * The adapter is built on this same list instance, so rows appended here appear once
     * notifyDataSetChanged runs.
     */
    public List<Preview> previewList = new ArrayList<>();
    /**
     * Sent unchanged as the "type" parameter of the list request.
     */
    public String type = "2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras read from the intent below overwrite whatever courseId this block sets. If no
        // course is available, dismissing the dialog finishes the activity.
        if (TextUtils.isEmpty(courseId)) {
            if (App.getInstance().firstCourse != null) {
                courseId = App.getInstance().firstCourse.getId();
            } else {
                this.showConfirmDialog(getString(R.string.unknown_error),
                        (which, view) -> this.onUnknownErrorDismiss(which, view));
            }
        }
        setContentView(R.layout.act_live_preview);
        final Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        termId = intent.getStringExtra("termId");
        initViews();
        loadLiveList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message and runnable on this handler, including
            // the self-reposting refreshTask, which would otherwise keep firing every second.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void initViews() {
        findViewById(R.id.title_bar_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.live_preview_listview);
        adapter = new PreviewAdapter(context, previewList);
        listView.setAdapter(adapter);
        // The empty view shows while previewList holds no rows, for example when no request was
        // made or the response had no entries.
        listView.setEmptyView(findViewById(R.id.relayout_live));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Preview preview = (Preview) adapterView.getItemAtPosition(position);
                channelNumber = preview.getChannelnumber();
                chatroomId = preview.getChatroomid();
                // from = 1 makes parsePreviewNode open the live room rather than the preview
                // material.
                loadPreviewNode(1, preview);
            }
        });
    }

    public final void loadLiveList() {
        // Without a first course no request is sent, and the list stays on its empty view.
        if (App.getInstance().firstCourse == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("courseid", courseId);
        param.put("type", type);
        // Index 786 is the tag onJsonSuccess checks to recognise this response.
        this.requestApiWithIndex(App.apiBaseUrl + "/live/getlivelistBycourseid",
                "【班级】根据课程ID读取直播列表或直播预习列表", param, 786);
    }

    @Override
    public void onJsonSuccess(JSONObject obj, int tag) {
        super.onJsonSuccess(obj, tag);
        if (tag == 786) {
            List<Preview> dataList = new ArrayList<>();
            // 二级数据缺少老师信息时使用顶层的老师信息
            JSONObject teacherObj = obj.optJSONObject("teacher");
            String teacherIcon = null;
            String teacherName = null;
            // Without a top-level "teacher" object, both fallback values stay null.
            if (teacherObj != null) {
                teacherIcon = teacherObj.optString("icon");
                teacherName = teacherObj.optString("truename");
            }

            // Only entries inside each item's "second" array become rows. A list item with no
            // "second" entries adds nothing.
            JSONArray jsonArray = obj.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String icon = object.optString("teachericon");
                    String truename = object.optString("teacher");

                    JSONArray jsonArray2 = object.optJSONArray("second");
                    if (jsonArray2 != null && jsonArray2.length() != 0) {
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject obj2 = jsonArray2.optJSONObject(j);
                            Preview preview = new Preview();
                            // If either the icon or the name is empty, both come from the top
                            // level. For example, a parent with an icon but an empty "teacher"
                            // takes both the top-level icon and the top-level name, so they never
                            // mix.
                            if (TextUtils.isEmpty(icon) || TextUtils.isEmpty(truename)) {
                                preview.setIcon(teacherIcon);
                                preview.setTruename(teacherName);
                            } else {
                                preview.setIcon(icon);
                                preview.setTruename(truename);
                            }
                            preview.setTitle(obj2.optString("title"));
                            preview.setChannelnumber(obj2.optString("channelnumber"));
                            preview.setChatroomid(obj2.optString("chatroomid"));
                            preview.setChatroomtitle(obj2.optString("chatroomtitle"));
                            preview.setDate(obj2.optString("date"));
                            preview.setStarttime(obj2.optString("starttime"));
                            preview.setEndtime(obj2.optString("endtime"));
                            preview.setState(obj2.optString("state"));
                            dataList.add(preview);
                        }
                    }
                }
            }
            // Sorted by Preview's own ordering before being appended to the list the adapter
            // shows.
            Collections.sort(dataList);
            previewList.addAll(dataList);
            // The refresh is posted through the handler, so it runs on the looper the handler was
            // created on.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Message 2 redraws the list and starts the countdown loop. Message 5 opens the preview
     * material of the last fetched node.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    refreshAdapter();
                    break;
                case 5:
                    openPreviewMaterial();
                    break;
                default:
                    break;
            }
        }
    };

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
        if (previewList.size() > 0) {
            // The one-second countdown loop starts only when there are rows to update.
            handler.postDelayed(refreshTask, 1000);
        }
    }

    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Only visible rows are touched, and only their state and timer text, so the whole
            // list is not rebound each second.
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (last >= 0) {
                for (int a = first; a <= last; a++) {
                    // Child views are indexed from the first visible row. With first = 4 and last
                    // = 7, positions 4 to 7 map to children 0 to 3.
                    View v = listView.getChildAt(a - first);
                    if (v != null) {
                        PreviewAdapter.ViewHolder vh = (PreviewAdapter.ViewHolder) v.getTag();
                        adapter.updateStateText(a, vh);
                    }
                }
            }
            // Reposts itself, so the loop runs every second until onDestroy clears the handler.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 加载预习节点
     */
    public void loadPreviewNode(final int from, final Preview preview) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("channelnumber", preview.getChannelnumber());
        // The loading indicator is closed by dismissDialogs in both the success path and the error
        // path.
        this.showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", param,
                response -> parsePreviewNode(from, preview, response), error -> onNodeError(error));
    }

    /**
     * These fields are set by parsePreviewNode and read later by openPreviewMaterial through
     * handler message 5.
     */
    public int errCode;
    public int livesource;
    public String state, videocode, title, starttime, endtime, date, kejian, liveDesc, previewMaterialUrl;
    public String coverUrl;

    private void parsePreviewNode(final int from, Preview preview, String response) {
        dismissDialogs();
        try {
            JSONObject obj = new JSONObject(response);
            errCode = obj.optInt("errcode");
            // The string fields are cleared first, so values from an earlier row do not remain
            // when the new response lacks them or errcode is non-zero.
            state = "";
            videocode = "";
            title = "";
            starttime = "";
            endtime = "";
            date = "";
            kejian = "";
            liveDesc = "";
            previewMaterialUrl = "";
            // With a non-zero errcode the fields stay empty and nothing is opened.
            if (errCode == 0) {
                state = obj.optString("state");
                livesource = obj.optInt("livesource");
                videocode = obj.optString("videocode");
                title = obj.optString("title");
                starttime = obj.optString("starttime");
                endtime = obj.optString("endtime");
                date = obj.optString("date");
                kejian = obj.optString("kejian");
                previewMaterialUrl = obj.optString("xin_yuxiziliao");
                String coverUrl2 = obj.optString("kejiancover");
                String coverUrl1 = obj.optString("cover");
                // The "kejiancover" image is preferred, and "cover" is used only when it is empty.
                coverUrl = coverUrl2;
                if (TextUtils.isEmpty(coverUrl2)) {
                    coverUrl = coverUrl1;
                }
                // from = 0 comes from the material button and from = 1 from a row tap. Any other
                // value only stores the fields.
                switch (from) {
                    case 0:
                        handler.sendEmptyMessage(5);
                        break;
                    case 1:
                        // The raw response string is passed on, so LiveRoomLoader reads the node
                        // parameters itself.
                        new LiveRoomLoader((BaseApiActivity) context, preview.getChannelnumber(), true).openLiveRoom(response);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void openPreviewMaterial() {
        // An empty material URL shows a message instead of opening the PDF viewer.
        if (TextUtils.isEmpty(previewMaterialUrl)) {
            showErrorMessage("当前视频暂无直播预习资料");
        } else {
            startActivity(new Intent(this, PDFLookActivity.class)
                    .putExtra("pdfUrl", previewMaterialUrl)
                    .putExtra("pdfName", title));
        }
    }

    /**
     * ArrayAdapter over previewList; layout resource 0 is unused because getView inflates its own
     * row.
     */
    public class PreviewAdapter extends ArrayAdapter<Preview> {
        public PreviewAdapter(Context context, List<Preview> previewList) {
            super(context, 0, previewList);
        }

        /**
         * Called from getView when a row is bound and from refreshTask every second, so the label
         * follows the hint value as it changes.
         */
        public void updateStateText(int position, ViewHolder viewHolder) {
            Preview preview = this.getItem(position);
            String timerHintLately = preview.getTimerHintDateLately();
            if (timerHintLately != null) {
                viewHolder.stateText.setVisibility(View.VISIBLE);
                // The hint values "1" and "0" each get a fixed label with no timer. Any other
                // non-null value is shown as countdown text.
                if (timerHintLately.equals("1")) {
                    viewHolder.stateText.setText("直播中");
                    viewHolder.stateText.setTextColor(getResources().getColor(R.color.gffaf02));
                    viewHolder.timerText.setVisibility(View.GONE);
                } else if (timerHintLately.equals("0")) {
                    viewHolder.stateText.setText("回放中");
                    viewHolder.stateText.setTextColor(getResources().getColor(R.color.g999999));
                    viewHolder.timerText.setVisibility(View.GONE);
                } else {
                    // If the start date fails to parse, startTimeLong stays 0 and timeDiff is
                    // negative, which falls into the within-a-day branch.
                    long startTimeLong = 0L;
                    try {
                        startTimeLong = preview.getStartDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long timeDiff = startTimeLong - System.currentTimeMillis();
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. Two hours ahead gives
                    // 7,200,000, so the row is highlighted. Three days ahead takes the "即将开始"
                    // label only at position 0, and then its timer stays grey.
                    if (timeDiff < 24 * 60 * 60 * 1000L || position == 0) {
                        viewHolder.stateText.setText("即将开始");
                        viewHolder.stateText.setTextColor(getResources().getColor(R.color.gffaf02));
                        viewHolder.timerText.setTextColor(timeDiff < 24 * 60 * 60 * 1000L ? getResources().getColor(R.color.gffaf02)
                                : getResources().getColor(R.color.gb3b3b3));
                    } else {
                        viewHolder.stateText.setText("未开始");
                        viewHolder.stateText.setTextColor(getResources().getColor(R.color.g999999));
                        viewHolder.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    }
                    viewHolder.timerText.setVisibility(View.VISIBLE);
                    viewHolder.timerText.setText("倒计时 " + timerHintLately);
                }
            } else {
                // The state text is made visible again above when a recycled row has a hint.
                viewHolder.stateText.setVisibility(View.GONE);
                viewHolder.timerText.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The row's views are looked up once per inflated view and kept in its tag, which is
            // how refreshTask can reach them later.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_livepreviewact_listview, null);
                viewHolder.teacherIcon = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                viewHolder.teacherName = (TextView) convertView.findViewById(R.id.techer_name);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                viewHolder.stateText = (TextView) convertView.findViewById(R.id.state_text);
                viewHolder.timerText = (TextView) convertView.findViewById(R.id.live_timer);
                viewHolder.previewMaterialView = (TextView) convertView.findViewById(R.id.view_the_preview_material);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The first row gets extra top padding and the last row extra bottom padding. A list
            // with a single row takes only the first branch, giving top 18 and bottom 9.
            if (position == 0) {
                convertView.setPadding(26, 18, 26, 9);
            } else if (position == previewList.size() - 1) {
                convertView.setPadding(26, 9, 26, 18);
            } else {
                convertView.setPadding(26, 9, 26, 9);
            }
            updateStateText(position, viewHolder);
            Preview preview = this.getItem(position);
            // The "date" field is expected in yyyy-MM-dd form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date dtime = null;
            try {
                dtime = format.parse(preview.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            // A date that fails "yyyy-MM-dd" parsing leaves dtime null; the raw date text is shown
            // instead.
            if (dtime != null)
                calendar.setTime(dtime);
            // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3. Day 5 and month 3
            // are padded to "05" and "03", giving "03月05日".
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            String dayStr = "" + day;
            String monthStr = "" + month;
            if (day < 10)
                dayStr = "" + 0 + day;
            if (month < 10)
                monthStr = "" + 0 + month;
            viewHolder.dateText.setText(monthStr + "月" + dayStr + "日");
            if (dtime == null)
                viewHolder.dateText.setText(preview.getDate());
            viewHolder.timeText.setText(preview.getStarttime() + "-" + preview.getEndtime());
            viewHolder.teacherIcon.setImageUrl(preview.getIcon(), App.imageLoader);
            viewHolder.titleText.setText(preview.getTitle());
            viewHolder.teacherName.setText(preview.getTruename());
            // A new listener is set on each bind so it captures this row's preview. from = 0
            // routes the result to the material viewer.
            viewHolder.previewMaterialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelNumber = preview.getChannelnumber();
                    chatroomId = preview.getChatroomid();
                    loadPreviewNode(0, preview);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public CircleNetworkImage teacherIcon;
            public TextView dateText, timeText, titleText, teacherName, stateText, timerText, previewMaterialView;
        }
    }

    private void onNodeError(VolleyError error) {
        // Closes the loading indicator shown by loadPreviewNode before showing the network error.
        dismissDialogs();
        showToast(R.string.network_error);
    }

    private void onUnknownErrorDismiss(int which, View view) {
        finish();
    }

}
