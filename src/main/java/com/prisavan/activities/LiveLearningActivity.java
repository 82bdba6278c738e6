/*
 * Shows a course's live classes on two tabs: a timed list of scheduled classes and a list of live
 * modules, with a shared empty-state panel shown when the selected tab's list has no items.
 * onCreate reads the intent extras, builds the views and adapters, and then sends one class-list
 * request and one module request. The termId extra decides which module request is sent. Each
 * response arrives in onJsonSuccess under its request code. There it is parsed into vipList or
 * moduleList and reposted as a message with the same code, and handleOtherMessage then fills the
 * adapters and picks the visible panel. A self-reposting runnable refreshes the visible time rows
 * once a second until the activity is destroyed.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.bean.LiveList;
import com.prisavan.bean.LiveModule;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DensityUtil2;
import app.util.DialDialog;
import app.util.LiveRoomLoader;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;

import cn.talnono.R;

import app.adapter.LiveListAdapter3;
import app.adapter.ModuleAdapter;

public class LiveLearningActivity extends BaseApiActivity implements View.OnClickListener {

    public int pageSize = 10, pageIndex = 1, pageCount = 0;
    public String courseId;//课程id
    public String categoryId;//课程分类id
    public String cover;//直播课程封面
    public String termId = "";//期次id

    public TabLayout tabLayout;
    public RelativeLayout liveLayout;
    public ListView timeListView, moduleListView;
    public List<LiveList.Vip_list> vipList;//直播课程列表
    public List<LiveModule> moduleList;//直播模块列表
    public LiveListAdapter3 timeAdapter;//课程时间列表适配器
    public ModuleAdapter moduleAdapter;//模块列表适配器
    //定时任务，更新时间列表的时间显示
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // getLastVisiblePosition returns -1 when the list shows no rows, so the guard below
            // skips the loop. Child views are indexed from the first visible row, so if positions
            // 5 to 8 are visible, children 0 to 3 are updated as positions 5 to 8.
            int visibleFirstPosi = timeListView.getFirstVisiblePosition();
            int visibleLastPosi = timeListView.getLastVisiblePosition();
            if (visibleLastPosi >= 0) {
                for (int i = visibleFirstPosi; i <= visibleLastPosi; i++) {
                    View itemView = timeListView.getChildAt(i - visibleFirstPosi);
                    if (itemView != null) {
                        timeAdapter.updateState(i, (LiveListAdapter3.LiveViewHolder) itemView.getTag());
                    }
                }
            }
            // The runnable reposts itself every second. onJsonSuccess removes it before rebuilding
            // the list, handleOtherMessage posts it again, and onDestroy clears it along with
            // every other pending message.
            messageHandler.postDelayed(this, 1000);
        }
    };
    public boolean moduleLoaded = false;//判断模块列表是否已加载
    public boolean classListLoaded = false;//判断班级模块列表是否已加载
    public boolean isFromVideo = false;//判断是否来自视频学习页面
    /**
     * This field is static, so its value is shared by every instance and carries over to the next
     * time this screen opens. It is reset to 0 before each scan, so if no course has an end time
     * at or after now, the list scrolls to the first course.
     */
    public static int currentIndex = 0;//滑动列表到当前直播课

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 4872://正式课列表
                // An empty vipList here means the response had no vip_list items, so the
                // placeholder panel is shown instead of the time list.
                if (vipList.size() > 0) {
                    timeAdapter.setItems(vipList);
                    messageHandler.postDelayed(runnable, 1000);
                    currentIndex = 0;
                    // This scans for the first class whose end time is now or later. For classes
                    // ending yesterday, today in an hour and tomorrow, currentIndex becomes 1. If
                    // getEndDate throws, endtime stays 0, which is always in the past, so that
                    // class is skipped.
                    for (int i = 0; i < vipList.size(); i++) {
                        LiveList.Vip_list vip_list = vipList.get(i);
                        long endtime = 0;
                        try {
                            endtime = vip_list.getEndDate().getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if ((endtime - System.currentTimeMillis()) >= 0) {
                            currentIndex = i;
                            break;
                        }
                    }
                    timeListView.setSelection(currentIndex);
                    switchPanel(101);
                } else {
                    switchPanel(100);
                }
                break;
            case 4880://直播模块
                // An empty module response leaves the adapter as it was, so modules shown earlier
                // stay visible.
                moduleLoaded = true;
                if (moduleList.size() > 0) {
                    moduleAdapter.setModules(moduleList);
                }
                break;
            case 4896://班级模块
                classListLoaded = true;
                if (moduleList.size() > 0) {
                    moduleAdapter.setModules(moduleList);
                }
                break;
        }
    }

    public final void readIntentExtras(Intent intent) {
        this.categoryId = intent.getStringExtra("categoryId");
        this.courseId = intent.getStringExtra("courseId");
        // getStringExtra returns null when the extra is absent, so this can replace the "" default
        // with null; the later TextUtils.isEmpty checks treat both alike.
        this.termId = intent.getStringExtra("termid");
        this.cover = intent.getStringExtra("cover");
        this.isFromVideo = intent.getBooleanExtra("isFromVideo", false);
    }


    /**
     * This must run after setContentView and before any request is sent, because the message
     * handlers use the lists and adapters created here.
     */
    public final void initViews() {
        findViewById(R.id.act_live_consult).setOnClickListener(this);
        liveLayout = (RelativeLayout) findViewById(R.id.relayout_live);

        tabLayout = (TabLayout) findViewById(R.id.act_livelist_tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the class time list and any other tab is the module list. Each falls
                // back to panel 100 when its adapter holds no items.
                if (tab.getPosition() == 0) {
                    if (timeAdapter.getCount() == 0) {
                        switchPanel(100);
                    } else {
                        switchPanel(101);
                    }
                } else {
                    if (moduleAdapter.getCount() == 0) {
                        switchPanel(100);
                    } else {
                        switchPanel(102);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first child of the TabLayout is cast to LinearLayout so that a vertical divider can
        // be drawn between tabs, with a padding of 10 passed through DensityUtil2.dpToPx.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        linearLayout.setDividerPadding(DensityUtil2.dpToPx(context, 10.0F));

        vipList = new ArrayList<>();
        moduleList = new ArrayList<>();
        timeAdapter = new LiveListAdapter3(context);
        moduleAdapter = new ModuleAdapter(context);

        timeListView = (ListView) findViewById(R.id.listview_time);
        timeListView.setAdapter(timeAdapter);
        timeListView.setOnItemClickListener((parent, view, position, id) -> {
            // The channel number, type, course id and course name of the tapped class are read
            // from the adapter and handed to LiveRoomLoader.
            new LiveRoomLoader((BaseApiActivity) context, timeAdapter.getItem(position).getChannelNumber(), timeAdapter.getItem(position).getType(),
                    timeAdapter.getItem(position).getCourseId(), timeAdapter.getItem(position).getCourseName()).reloadVideoCode();
        });
        moduleListView = (ListView) findViewById(R.id.listview_module);
        moduleListView.setAdapter(moduleAdapter);
        moduleListView.setOnItemClickListener(new ModuleClickListener());
    }

    /**
     * Code 100 shows only liveLayout, 101 only the time list and 102 only the module list. Any
     * other value leaves the visibility unchanged.
     */
    public final void switchPanel(int which) {
        switch (which) {
            case 100:
                liveLayout.setVisibility(View.VISIBLE);
                timeListView.setVisibility(View.GONE);
                moduleListView.setVisibility(View.GONE);
                break;
            case 101:
                liveLayout.setVisibility(View.GONE);
                timeListView.setVisibility(View.VISIBLE);
                moduleListView.setVisibility(View.GONE);
                break;
            case 102:
                liveLayout.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                moduleListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 直播列表
    public void loadLiveList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // The category falls back to the home course's category only when categoryId equals "".
        // The course id falls back to the selected course whenever it is null or empty.
        params.put("categoryid", TextUtils.equals(categoryId, "") ?
                String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : categoryId);
        params.put("courseid", TextUtils.isEmpty(courseId) ? App.loadSelectedCategory().selectedCourse.getId() : courseId);
        // termId and State are sent only when a term is known, which narrows the list to that
        // term.
        if (!TextUtils.isEmpty(termId)) {
            params.put("termId", termId);
            params.put("State", String.valueOf(0));
        }
        params.put("pageindex", String.valueOf(pageIndex));
        // The literal 1000 is sent as the page size, so one page normally carries the whole list.
        // pageIndex is never changed in this class, so each response replaces vipList.
        params.put("pagesize", String.valueOf(1000));
        // The code 4872 links this request to its branch in onJsonSuccess and to the message
        // handled in handleOtherMessage.
        doRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 4872, true, true);
    }

    // 直播中模块
    public void loadLiveModules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Unlike loadClassModules, this request sends no term and adds the market channel and the
        // device IP.
        params.put("courseId", TextUtils.isEmpty(courseId) ? App.loadSelectedCategory().selectedCourse.getId() : courseId);
        params.put("market", App.channelName);
        params.put("ip", NetworkUtils2.getIpAddress());
        doRequest(App.baseUrl + "/live/getLiveModule", "【班级】获取直播模块",
                params, 4880, true, true);
    }

    // 获取该期直播下的模块列表
    public void loadClassModules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", TextUtils.isEmpty(courseId) ? App.loadSelectedCategory().selectedCourse.getId() : courseId);
        // termId is sent as it is, because onCreate calls this method only when termId is
        // non-empty.
        params.put("termid", termId);
        doRequest(App.baseUrl + "/live/getLiveClassList", "【班级】获取该期直播下的模块列表", params, 4896, true, true);
    }

    @Override
    public void onJsonSuccess(JSONObject jsonObject, int methodCode) {
        super.onJsonSuccess(jsonObject, methodCode);
        switch (methodCode) {
            case 4872:
                try {
                    // optInt returns 0 when errcode is absent, so a response without it counts as
                    // success. On a non-zero code nothing is posted, so the panels and the refresh
                    // runnable keep their current state.
                    if (jsonObject.optInt("errcode") == 0) {
                        messageHandler.removeCallbacks(runnable);
                        pageCount = jsonObject.optInt("pageCount");
                        JSONArray jsonArray = jsonObject.optJSONArray("vip_list");
                        // A missing or empty vip_list array clears the list, which makes the
                        // handler show the placeholder panel.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int count = jsonArray.length();
                            if (1 == pageIndex) {
                                vipList.clear();
                            }
                            for (int i = 0; i < count; i++) {
                                // Each array element is turned back into JSON text and mapped on
                                // its own with Gson into one class entry.
                                LiveList.Vip_list vipList = new Gson().fromJson(jsonArray.get(i).toString(), LiveList.Vip_list.class);
                                this.vipList.add(vipList);
                            }
                        } else {
                            this.vipList.clear();
                        }
                        messageHandler.obtainMessage(4872).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4880://直播模块
                if (jsonObject.optInt("errcode") == 0) {
                    // The list is replaced with a new instance instead of being filled in place.
                    // If liveModule is absent, optString gives "" and Gson may return null, which
                    // is replaced with an empty list.
                    moduleList = new Gson().fromJson(jsonObject.optString("liveModule"), new TypeToken<List<LiveModule>>() {
                    }.getType());
                    if (moduleList == null) {
                        moduleList = new ArrayList<>();
                    }
                    messageHandler.obtainMessage(4880).sendToTarget();
                }
                break;
            case 4896://班级模块
                if (jsonObject.optInt("errcode") == 0) {
                    // This uses the same parsing as the 4880 branch but reads the list key, and it
                    // posts 4896 so the handler marks classListLoaded.
                    moduleList = new Gson().fromJson(jsonObject.optString("list"), new TypeToken<List<LiveModule>>() {
                    }.getType());
                    if (moduleList == null) {
                        moduleList = new ArrayList<>();
                    }
                    messageHandler.obtainMessage(4896).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // This fallback status bar colour is used only when light status bar mode could not be
            // set.
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);
        readIntentExtras(getIntent());
        initViews();
        // Both requests are sent at once, and the panel only switches to the module list when the
        // user selects that tab.
        loadLiveList();//先查正式课
        // An empty or null termId selects the course-wide live modules; otherwise the term's class
        // modules are loaded.
        if (TextUtils.isEmpty(termId)) {
            loadLiveModules();
        } else {
            loadClassModules();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, which stops the one-second
        // runnable and drops any queued responses.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_live_consult://咨询
                DialDialog.showDialog(LiveLearningActivity.this);
                break;
        }
    }

    public class ModuleClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 进直播
            Intent intent = new Intent(context, LiveHomeActivity.class);
            // Each extra is read at tap time, so it reflects the module at that position in the
            // adapter's current list.
            intent.putExtra("liveid", ((LiveModule) moduleAdapter.getItem(position)).getLiveid());
            //  如果来自视频学习页面，liveState赋值为4
            intent.putExtra("liveState", isFromVideo? "4" :
                    ((LiveModule) moduleAdapter.getItem(position)).getLivestate());
            intent.putExtra("courseId",getCourseId3(LiveLearningActivity.this));
            intent.putExtra("categoryId",getCategoryId(LiveLearningActivity.this));
            intent.putExtra("termid",getTermId(LiveLearningActivity.this));
            // This value is classListLoaded, so it is true only after a term's class module
            // response has been handled.
            intent.putExtra("isVideoLearning",isVideoLearning(LiveLearningActivity.this));
            // Only an empty string is left out, so a null cover is still added as an extra.
            if (!"".equals(getCover(LiveLearningActivity.this))) {
                intent.putExtra("cover", getCover(LiveLearningActivity.this));
            }
            startActivity(intent);
        }

    }
 /**
  * These static helpers read fields of the given instance or switch its panel. ModuleClickListener
  * uses them to build its intent extras.
  */
 public static ModuleAdapter getModuleAdapter(LiveLearningActivity instance) { return instance.moduleAdapter; } 
 public static LiveListAdapter3 getTimeAdapter(LiveLearningActivity instance) { return instance.timeAdapter; } 
 public static String getCategoryId(LiveLearningActivity instance) { return instance.categoryId; } 
 public static String getCourseId3(LiveLearningActivity instance) { return instance.courseId; } 
 public static String getCover(LiveLearningActivity instance) { return instance.cover; } 
 public static boolean isFromVideo(LiveLearningActivity instance) { return instance.isFromVideo; } 
 public static boolean isVideoLearning(LiveLearningActivity instance) { return instance.classListLoaded; } 
 public static ListView getTimeListView(LiveLearningActivity instance) { return instance.timeListView; } 
 public static String getTermId(LiveLearningActivity instance) { return instance.termId; } 
 public static void showPanel(LiveLearningActivity instance, int which) { instance.switchPanel(which); } 
}
