/*
 * Shows the purchased live-course sessions of one class type and lets the user open a session or
 * the download list. onCreate reads the launching Intent into fields and then runs initViews,
 * which binds the views and derives liveType from statYB; that order matters because
 * requestLiveList reads those fields. onResume sends the list request with action id 4872 each
 * time the screen comes to the foreground. onJsonSuccess turns the reply into vipList, picks a
 * scroll position with scrollToLastStudy and hands the list to the adapter. Tapping an item opens
 * MyLiveCourseShowActivity with the item serialised as JSON.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.NewLiveCourseData;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.LiveCourseAdapter2;

import app.util.CourseEntryHandler;

import app.ui.CustomToast;

/**
 * 直播正式课列表页面
 */
public class New_LiveCourseActivity extends BaseApiActivity implements View.OnClickListener {
    public ListView listView;
    public TextView course_name, banxing;
    public ImageView downloadImage;
    public int pageCount = 0, pageIndex = 1;
    public int total;//课程总数
    /**
     * Static, so the position is shared by every instance of this activity and keeps its value
     * after the activity is destroyed.
     */
    public static int selectedPosition;//最后一次观看视频
    /**
     * Read by the 2430275 branch of onJsonSuccess, which needs it to be non-null.
     */
    public NewLiveCourseData.VipListBean currentCourse;
    public String courseId, categoryId, termId = "", liveId, cover, liveType, courseTitle, categoryTitle, commodityTitle;
    public String banxingTv;
    public String statYB;
    public String memberSystemid;
    /**
     * Acts as a found flag for the expiry search in scrollToLastStudy: 0 means nothing found yet
     * and 1 means a valid course was found.
     */
    public int hasValidSelection = 0;
    public boolean isFromVideo = false;
    public LiveCourseAdapter2 vipListAdapter;
    public List<NewLiveCourseData.VipListBean> vipList = new ArrayList<>();
    public String module, name;


    /**
     * 滚动到最后一次学习的课程；没有学习记录时滚动到第一个仍在有效期内的课程，
     * 都没有则滚动到最后一个课程
     */
    public final void scrollToLastStudy() {
        // An empty list leaves selectedPosition and the list's scroll position unchanged.
        if (vipList.size() > 0) {
            boolean hasoflineStudy = false;
            // 查找标记为最后学习的课程
            for (int i = 0; i < vipList.size(); i++) {
                // Appending an empty string makes the comparison work whether the flag is a number
                // or a string, so 1 and "1" both match.
                String isLastStudyIndex = vipList.get(i).getIsLastStudy() + "";
                if (TextUtils.equals("1", isLastStudyIndex)) {
                    selectedPosition = i;
                    hasoflineStudy = true;
                    break;
                }
            }
            if (!hasoflineStudy) { // 如果没有最后学习记录
                // This is the fallback when no course is still valid.
                selectedPosition = vipList.size() - 1; //最后一个课程
                hasValidSelection = 0;
                // Example: with three courses whose end dates are past, future and future, the
                // loop stops at index 1. If all three have expired, the index stays at 2 from the
                // fallback above.
                for (int i = 0; i < vipList.size(); i++) {//直播中或回放中(有效期内)
                    if (hasValidSelection == 0) { // 尚未选中有效期内的课程
                        NewLiveCourseData.VipListBean entity = vipList.get(i);
                        long endDate = 0;
                        try {
                            // If parsing fails, endDate stays 0, so remainingTime is negative and
                            // the course counts as expired.
                            endDate = entity.getEndDate().getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long remainingTime = endDate - System.currentTimeMillis();
                        // An end date equal to the current millisecond still counts as valid
                        // because the test uses >=.
                        if (remainingTime >= 0) { //在有效期内
                            selectedPosition = i;
                            // This is a field and is reset before each search, so every call
                            // searches the current list again.
                            hasValidSelection = 1;
                            break;
                        }
                    }
                }
            }
            listView.setSelection(selectedPosition);
        }
    }

    /**
     * Copies every launch extra into a field. Missing extras become null, or false for
     * isFromVideo, which replaces termId's initial empty string with null.
     */
    public final void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        termId = intent.getStringExtra("termid");
        cover = intent.getStringExtra("cover");
        banxingTv = intent.getStringExtra("banxingTv");
        isFromVideo = intent.getBooleanExtra("isFromVideo", false);
        memberSystemid = intent.getStringExtra("memberSystemid");
        //当前课程title (直播课程)
        courseTitle = intent.getStringExtra("coursetitle");
        //当前分类title (直播课程)
        categoryTitle = intent.getStringExtra("categorytitle");
        //当前商品title (直播课程)
        commodityTitle = intent.getStringExtra("commoditytitle");
        module = intent.getStringExtra("module");
        name = intent.getStringExtra("name");
        statYB = intent.getStringExtra("statYB");
        liveId = intent.getStringExtra("liveid");
    }

    /**
     * 直播正式课班型下所有课程列表接口
     */
    public void requestLiveList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // Only an empty string triggers the fallback to the stored selected category;
        // TextUtils.equals treats null and "" as different, so a null id is put into the map
        // unchanged.
        map.put("categoryid", TextUtils.equals(categoryId, "") ? App.loadSelectedCategory().homeSelectCourse.getCategoryId() + "" : categoryId);
        map.put("courseid", TextUtils.equals(courseId, "") ? App.loadSelectedCategory().selectedCourse.getId() : courseId);
        // When liveType is "1" the key is left out. When it is any other value, including null,
        // the key is sent as its string form.
        if (TextUtils.equals("1", liveType)) { // liveType 为 1 时不传该参数
        } else {
            map.put("liveType", "" + liveType);
        }
        // termId and State=0 are sent together, and only when a term was passed in.
        if (!TextUtils.isEmpty(termId)) {
            map.put("termId", termId);
            map.put("State", String.valueOf(0));
        }
        if (!TextUtils.isEmpty(liveId)) {
            map.put("liveid", liveId);
        }
        map.put("isBuy", "1");
        map.put("pageindex", String.valueOf(pageIndex));
        // Page size 1000 with the current pageIndex, so normally one request returns the whole
        // list.
        map.put("pagesize", String.valueOf(1000));
        // Action id 4872 routes the reply to the matching case in onJsonSuccess.
        doRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", map, 4872, true, true);
    }

    public final void initViews() {
        listView = (ListView) findViewById(R.id.listview_time);
        course_name = findViewById(R.id.id_course_name);
        banxing = findViewById(R.id.id_banxing);
        downloadImage = findViewById(R.id.id_download_img);
        downloadImage.setOnClickListener(this);
        vipListAdapter = new LiveCourseAdapter2(this);
        vipListAdapter.setListener(new LiveCourseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NewLiveCourseData.VipListBean bean) {
                // The tapped bean travels as a Gson JSON string under "viplist". The module field
                // is sent under the key "model".
                startActivity(new Intent(New_LiveCourseActivity.this, MyLiveCourseShowActivity.class)
                        .putExtra("viplist", new Gson().toJson(bean))
                        .putExtra("model", module)
                        .putExtra("liveid", liveId)
                        .putExtra("memberSystemid", memberSystemid)
                        .putExtra("coursetitle", courseTitle)
                        .putExtra("categorytitle", categoryTitle)
                        .putExtra("commoditytitle", commodityTitle)
                );
            }
        });
        listView.setAdapter(vipListAdapter);
        // statYB "1" hides the download icon and sends no liveType. "2" shows it and sends
        // liveType 0. Any other value leaves the icon as the layout defines it and liveType null.
        if (statYB != null) {
            if (statYB.equals("1")) {
                downloadImage.setVisibility(View.GONE);
                liveType = "1";
            } else if (statYB.equals("2")) {
                downloadImage.setVisibility(View.VISIBLE);
                liveType = "0";
            }
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int actionId) {
        super.onJsonSuccess(json, actionId);
        switch (actionId) {
            case 4872: // 获取直播课列表消息
                int errcode = json.optInt("errcode");
                // A non-zero errcode leaves the title, list and adapter untouched.
                if (errcode == 0) {
                    pageCount = json.optInt("pageCount");// 页面数量
                    total = json.optInt("total");// 直播课程总数
                    banxing.setText(name);
                    //存在直播课程
                    JSONArray list = json.optJSONArray("vip_list");
                    if (list != null && list.length() > 0) {
                        course_name.setText(courseTitle != null ? courseTitle : "");//设置课程名称
                        // The JSONArray is only used to check for content; the items come from
                        // parsing the whole reply again with Gson into NewLiveCourseData.
                        vipList = new Gson().fromJson(json.toString(), NewLiveCourseData.class).getVip_list();
                        for (int i = 0; i < vipList.size(); i++) {
                        }
                        //处理直播列表 找到最后一次学习记录
                        scrollToLastStudy();
                        vipListAdapter.setItems(vipList);
                    } else {
                        // An empty or missing vip_list updates only the course title and keeps the
                        // adapter's previous items.
                        course_name.setText(courseTitle != null ? courseTitle : "");//设置课程名称
                    }
                }
                break;
            case 2430275:
                JSONArray wareList = json.optJSONArray("list");
                // Branch for the courseware list reply: a non-empty "list" sends the user through
                // CourseEntryHandler to CoursewareDownloadActivity for currentCourse.
                if (wareList.length() > 0) {
                    //考试名称;课程名称;课件资料;课程名称-直播模块名称
                    String state = App.loadSelectedCategory().homeSelectCourse.getExamTitle()
                            + ";" + currentCourse.getShortCourseName()
                            + ";课件资料;" + currentCourse.getShortCourseName()
                            + "-" + currentCourse.getLivemodule_title();
                    Map<String, String> map = new HashMap<>();
                    map.put("courseId", currentCourse.getCourseId());
                    map.put("channelNumber", currentCourse.getChannelNumber());//频道号
                    map.put("modelStateValue", state);//模块和状态值
                    //当前分类title (直播课程)
                    map.put("categorytitle", categoryTitle);
                    //当前类目id
                    map.put("categoryId", categoryId);
                    //课程title (直播课程)
                    map.put("coursetitle", courseTitle);
                    //商品title (直播课程)
                    map.put("commoditytitle", commodityTitle);
                    //会员系统id
                    map.put("memberSystemid", memberSystemid);
                    //当前模块名称
                    map.put("moduletitle", "直播课程");
                    //当前模块id
                    map.put("moduleid", module);
                    CourseEntryHandler newHandler = new CourseEntryHandler(
                            New_LiveCourseActivity.this, "1",
                            currentCourse.getCourseId(),
                            currentCourse.getTitle(), CoursewareDownloadActivity.class);
                    // The extras are set before checkUserPower so that they are already present
                    // when the handler runs.
                    newHandler.setExtras(map);
                    newHandler.checkUserPower();
                } else {
                    CustomToast.makeToast(New_LiveCourseActivity.this,
                            "暂无下载数据！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_download_img://课程下载按钮点击
                Intent intent = new Intent();
                intent.setClass(this, DownloadListActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("courseid", courseId);
                intent.putExtra("termid", termId);
                intent.putExtra("liveid", liveId);
                // State is sent as an int extra here, while requestLiveList sends State as the
                // string "0".
                intent.putExtra("State", 0);
                //当前分类title (直播课程)
                intent.putExtra("categorytitle", categoryTitle);
                //课程title (直播课程)
                intent.putExtra("coursetitle", courseTitle);
                //商品title (直播课程)
                intent.putExtra("commoditytitle", commodityTitle);
                intent.putExtra("memberSystemid", memberSystemid);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_livecourse_activity);
        readIntentExtras(getIntent());
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the list on every resume, so the list is reloaded after returning from the
        // session or download screens.
        requestLiveList();
    }

}
