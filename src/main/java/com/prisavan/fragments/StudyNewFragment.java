/*
 * Runs the my-courses tab: a header listing today's purchased live sessions, and below it a paged,
 * filterable list of the user's purchased courses whose rows open the matching study screen. Every
 * network call carries a request code, and onJsonResponse dispatches on it: 4872 fills the live
 * header, 4632 builds the filter groups, 4633 fills or appends course pages, 4640 follows a course
 * pin, and 2430307 then 25138 resolve a VIP course into a live or recorded video screen. Course
 * paging shares pageIndex, loadPending, reloadAll and hasMore between the scroll listener,
 * loadMyCourses, the failure callbacks and the 4633 handler. The VIP chain stores the clicked row
 * in selectedCourse and the check reply in vipData, and the screen openers at the end read both,
 * so they depend on those two steps having run first.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.BkVipClassActivity;
import com.prisavan.activities.BkZyClassActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyQuestionListCopyActivity;
import com.prisavan.activities.New_LiveCourseActivity;
import com.prisavan.activities.OpenClassActivity;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.SyllabusCopyActivity;
import com.prisavan.activities.TvActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.activities.YTKVipClassActivity;
import com.prisavan.activities.ZyAddTeachActivity;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.BKVipData;
import com.prisavan.bean.ScreeningData;
import com.prisavan.bean.StudyMyCourseData;
import com.prisavan.bean.Syllabus;
import com.prisavan.download.activities.MyCachedCommodityActivity;
import com.prisavan.view.MyListView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.CourseEntryHandler;
import app.util.DebouncedClickListener;
import app.util.LiveRoomLoader;
import app.util.NetworkUtils2;
import app.util.TeacherLoader;
import app.util.TryLoginDialog;
import util.ZyCourseEntryHandler;

import app.ui.CustomToast;

import app.adapter.SyllabusAdapter;
import app.adapter.StudyMyCourseAdapter;

import app.dialog.CustomDialog;

/**
 * 我的课程 Tab
 */
public class StudyNewFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener{
    //头部控件
    public TextView tipText;
    public TextView countText;
    public TextView dateText;
    public TextView lookMoreText;
    public View bottomLayout;
    public RelativeLayout liveContainer;
    public MyListView liveListView;
    //底部控件
    public SwipeRefreshLayout refreshLayout;
    public MyScrollView scrollView;
    public TextView titleText;
    public TextView screeningButton;
    public ImageView toCardIcon;
    public ImageView questionIcon;
    public TextView noPublicClassText;
    public MyListView courseListView;
    //适配器和数据
    public StudyMyCourseAdapter courseAdapter;
    public SyllabusAdapter liveAdapter;
    /**
     * Rows shown in the course list, accumulated across pages; the click handlers index it by list
     * position, so it has to stay in step with what the adapter shows.
     */
    public List<StudyMyCourseData.ListBean> myCourses;
    //分页
    public String typeFilter = "1";//课程类型：1筛选(默认) 2套餐课程 3模块课程
    public String stateFilter = "1";//课程状态：1全部 2进行中 3已过期 4已冻结
    /**
     * An empty string means no exam filter and selects the "全部" option when the filter groups are
     * built.
     */
    public String categoryFilter;//考试分类Id
    /**
     * 1-based page of 10 rows; the scroll listener raises it, while reload, resetFilters,
     * onRefresh and the 4640 reply set it back to 1.
     */
    public int pageIndex = 1;
    //liveList变量
    public ArrayList<Syllabus> liveList , firstLiveList;
    //是否展开直播列表
    public boolean expanded;
    //课程请求是否已完成、是否重新加载已显示的全部页
    public boolean loadPending,reloadAll;
    //是否有下一页
    public boolean hasMore=true;
    //底部右侧筛选
    public List<ScreeningData> screeningList;//数据
    //课程数据
    public StudyMyCourseData.ListBean selectedCourse;
    /**
     * Holds the last VIP check reply; onOtherMessage, handleVodSource, openTvPlayer and
     * openLiveCourse all read its first vod module.
     */
    public BKVipData vipData;
    public View rootView;
    public MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_study_new, container, false);
        // Set to empty before any request, so the request map and the isEmpty check in the 4632
        // handler get a non-null value.
        categoryFilter="";
        mainActivity=(MainActivity)getActivity();
        // Views, adapters and lists must exist before the two loads below, because their replies
        // write straight into them.
        initViews();
        // The course list is not requested here; onResume, which follows creation, sends the first
        // course request.
        loadLiveList();//直播列表
        loadExamList();//考试列表
        return rootView;
    }


    /**
     * Looks up the views, attaches both adapters and every click and scroll listener, and creates
     * the empty data lists; it sends no request itself.
     */
    public final void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_course_container);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(this);

        //直播信息
        tipText=rootView.findViewById(R.id.id_tv_one);
        countText=rootView.findViewById(R.id.id_number_class);
        dateText=rootView.findViewById(R.id.id_tv_two);
        lookMoreText = rootView.findViewById(R.id.id_tv_look_more);
        liveContainer = rootView.findViewById(R.id.id_rl_living);
        liveListView = rootView.findViewById(R.id.id_my_list);
        //课程信息
        titleText=rootView.findViewById(R.id.id_tv_my_class_title);
        screeningButton=rootView.findViewById(R.id.id_tv_screening);
        toCardIcon=rootView.findViewById(R.id.id_to_card);
        questionIcon=rootView.findViewById(R.id.id_has_question);
        noPublicClassText=rootView.findViewById(R.id.id_tv_no_public_class);

        //直播适配器
        liveAdapter=new SyllabusAdapter(getActivity());
        liveListView.setAdapter(liveAdapter);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps arriving before ClickThrottle reports its 2000 interval as elapsed are
                // dropped, so rapid repeat taps are ignored.
                if (!ClickThrottle.isIntervalElapsed(2000)) return;

                // The row's timer hint picks the branch: "1" and "0" both send non-public sessions
                // (isPublic "0") through CourseEntryHandler and differ only for public sessions;
                // any other hint shows a not-started toast.
                if (liveList.get(position).getTimerHintDate().equals("1")) {
                    if (liveList.get(position).getIsPublic().equals("0")) {
                        // The handler gets the category, course id and name, plus channel number
                        // and type as pay parameters, and checkUserPower decides what opens; the
                        // context is cast to BaseApiActivity, so the host must be one.
                        CourseEntryHandler helper = new CourseEntryHandler(context,
                                liveList.get(position).getCategoryId(),
                                liveList.get(position).getCourseId(),
                                liveList.get(position).getCourseName(),
                                null);

                        helper.setPayParams((BaseApiActivity) context,
                                liveList.get(position).getChannelNumber(),
                                liveList.get(position).getType(),
                                liveList.get(position).getCourseId(),
                                liveList.get(position).getCourseName());

                        helper.checkUserPower();

                    } else {
                        // With hint "1" a public session goes directly to LiveRoomLoader with the
                        // live id and attr; the object is only constructed, not stored.
                        new LiveRoomLoader(
                                (BaseApiActivity) getActivity(),
                                liveList.get(position).getId(),
                                liveList.get(position).getAttr()
                        );
                    }
                } else if (liveList.get(position).getTimerHintDate().equals("0")) {
                    if (liveList.get(position).getIsPublic().equals("0")) {
                        CourseEntryHandler helper = new CourseEntryHandler(context,
                                liveList.get(position).getCategoryId(),
                                liveList.get(position).getCourseId(),
                                liveList.get(position).getCourseName(),
                                null);

                        helper.setPayParams((BaseApiActivity) context,
                                liveList.get(position).getChannelNumber(),
                                liveList.get(position).getType(),
                                liveList.get(position).getCourseId(),
                                liveList.get(position).getCourseName());

                        helper.checkUserPower();
                    } else {
                        // With hint "0" a public session opens the details screen instead, with
                        // its numeric state passed as a string extra.
                        Intent intent = new Intent(context, LiveDetailsActivity.class);
                        intent.putExtra("liveId", liveList.get(position).getId());
                        intent.putExtra("attr", liveList.get(position).getAttr());
                        intent.putExtra("liveState", String.valueOf(liveList.get(position).getState()));
                        context.startActivity(intent);
                    }

                } else {
                    CustomToast.makeToast(getActivity(), "直播暂未开始", Toast.LENGTH_LONG).show();
                }
            }

        });


        //课程适配器
        courseAdapter=new StudyMyCourseAdapter(getActivity(), new StudyMyCourseAdapter.OnCourseIdClickListener() {
            @Override
            public void onIdClick(String id) {
                // A row's id callback pins that course through loadPurchasedList; the 4640 reply
                // then refetches the list from page 1.
                loadPurchasedList(id);
            }
        });
        courseListView=rootView.findViewById(R.id.id_my_course_list);
        // The empty view shows whenever the adapter holds no rows, for example before the first
        // course reply or when the filters match nothing.
        courseListView.setEmptyView(rootView.findViewById(R.id.id_ll_no_course_data));
        courseListView.setAdapter(courseAdapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Same 2000 throttle as the live list, applied to course rows.
                if (!ClickThrottle.isIntervalElapsed(2000)) return;

                // Rows with categoryStudyType 1 skip every other check and only load the teacher
                // for the course id through TeacherLoader.
                if (myCourses.get(position).getCategoryStudyType() == 1) {
                   new TeacherLoader(mainActivity,myCourses.get(position).getCourseId()).loadTeacher();
                } else {
                    //判断是否是中医考试
                    if ((myCourses.get(position).getType() == 1 && myCourses.get(position).getCategoryId() == 1424)
                            || (myCourses.get(position).getType() == 1 && myCourses.get(position).getCategoryId() == 1456)) {
                        // Within the branch for type 1 with category 1424 or 1456, teachType "1"
                        // opens ZyAddTeachActivity only when the course state is exactly "正常"; any
                        // other state shows the expired tip.
                        if (myCourses.get(position).getTeachType().equals("1")) {//网络课
                            if (TextUtils.equals("正常", myCourses.get(position).getCourseState())) {
                                Intent mIntent = new Intent(getActivity(), ZyAddTeachActivity.class);
                                mIntent.putExtra("courseId", String.valueOf(myCourses.get(position).getZyTrainingId()));
                                mIntent.putExtra("isBuy", false);
                                context.startActivity(mIntent);
                            } else {
                                showTip("该课程已过期\n请重新报名");
                            }
                        } else if (myCourses.get(position).getTeachType().equals("2")) {//公开课
                            Intent mIntent = new Intent(getActivity(), OpenClassActivity.class);
                            // Marked overdue when isBuy is "-1" or isBeforeNow finds the end time
                            // at or before now; an end time equal to the current second already
                            // counts as overdue.
                            if (myCourses.get(position).getIsBuy().equals("-1") || isBeforeNow(myCourses.get(position).getEndTime())) {
                                mIntent.putExtra("isOverdue", true);
                            }
                            mIntent.putExtra("zyTrainingId", String.valueOf(myCourses.get(position).getZyTrainingId()));
                            mIntent.putExtra("zyTrainingTitle", String.valueOf(myCourses.get(position).getZyTrainingTitle()));
                            context.startActivity(mIntent);
                        } else {
                            // Any other teachType defers to ZyCourseEntryHandler; the
                            // BkZyClassActivity launch sits in its onEnter callback, which reads
                            // the row again by the captured position.
                            ZyCourseEntryHandler zyHandler = new ZyCourseEntryHandler(context,
                                    String.valueOf(myCourses.get(position).getCategoryId()),
                                    String.valueOf(myCourses.get(position).getCourseId()),
                                    myCourses.get(position).getTitle(),
                                    myCourses.get(position).getCommodityId(),
                                    myCourses.get(position).getOrderGuid());
                            zyHandler.setOnEnterListener(new ZyCourseEntryHandler.OnEnterListener() {
                                @Override
                                public void onEnter() {
                                    Intent mIntent = new Intent(getActivity(), BkZyClassActivity.class);
                                    if (myCourses.get(position).getIsBuy().equals("-1") || isBeforeNow(myCourses.get(position).getEndTime())) {
                                        mIntent.putExtra("isOverdue", true);
                                    }
                                    mIntent.putExtra("agreeState", String.valueOf(myCourses.get(position).getAgreeState()));
                                    mIntent.putExtra("id", String.valueOf(myCourses.get(position).getId()));
                                    mIntent.putExtra("courseTitle", String.valueOf(myCourses.get(position).getCourseName()));
                                    mIntent.putExtra("courseId", String.valueOf(myCourses.get(position).getCourseId()));
                                    mIntent.putExtra("categoryId", String.valueOf(myCourses.get(position).getCategoryId()));
                                    mIntent.putExtra("commodityId", myCourses.get(position).getCommodityId());
                                    context.startActivity(mIntent);
                                }
                            });
                            // check() runs only after the listener is attached, so an entry it
                            // grants can reach onEnter.
                            zyHandler.check();
                        }

                    } else {//非中医(type 1、2 为两类VIP课程)
                            // Outside that category pair only types 1 and 2 act; a row of any
                            // other type does nothing on click.
                            if (myCourses.get(position).getType() == 1) {//type 1 VIP课程
                                // isBuy "-2" stops entry with a delisted tip before any other
                                // check runs.
                                if (myCourses.get(position).getIsBuy().equals("-2")) {//-2商品下架 -1：已过期
                                    showTip("该商品已下架");
                                } else {

                                    // A non-empty CXState equal to "等待审核" blocks entry with a
                                    // pending-review tip and ends the click.
                                    if (myCourses.get(position).getCXState() != null &&!myCourses.get(position).getCXState().isEmpty() &&
                                            (myCourses.get(position).getCXState().equals("等待审核"))){
                                        showTip("您的申请正在审核\n请耐心等待！");
                                        return;
                                    }

                                    String showType = myCourses.get(position).getShowType();

                                    // showType "2" leaves the click path: the row is saved in
                                    // selectedCourse and the 2430307 check is sent, and the screen
                                    // to open is chosen later in onOtherMessage.
                                    if (TextUtils.equals("2", showType)){
                                        //记录选中的课程
                                        selectedCourse = myCourses.get(position);

                                        //校验课程并获取模块
                                        requestVipCourseCheck(myCourses.get(position));
                                        return;
                                    }

                                    // Every other type 1 row hands these string extras, plus the
                                    // catalogue flag, commodity id and order guid, to
                                    // CourseEntryHandler with BkVipClassActivity as target;
                                    // checkUserPower decides whether it opens.
                                    Map<String, String> extras = new HashMap<>();
                                    extras.put("coursetitle", String.valueOf(myCourses.get(position).getCourseName()));
                                    extras.put("id", String.valueOf(myCourses.get(position).getId()));
                                    extras.put("commoditytitle", String.valueOf(myCourses.get(position).getTitle()));
                                    extras.put("categoryId", String.valueOf(myCourses.get(position).getCategoryId()));
                                    extras.put("memberSysId", String.valueOf(myCourses.get(position).getCommodityId()));
                                    extras.put("categoryTitle", String.valueOf(myCourses.get(position).getCategoryTitle()));
                                    extras.put("orderGuid", String.valueOf(myCourses.get(position).getOrderGuid()));
                                    extras.put("courseId", String.valueOf(myCourses.get(position).getCourseId()));

                                    CourseEntryHandler helper = new CourseEntryHandler(context,
                                            String.valueOf(myCourses.get(position).getCategoryId()),
                                            myCourses.get(position).getCourseId(),
                                            myCourses.get(position).getTitle(),
                                            BkVipClassActivity.class
                                    );

                                    helper.setCatalogueFlag(true);
                                    helper.setCommodityId(myCourses.get(position).getCommodityId());
                                    helper.setOrderGuid(myCourses.get(position).getOrderGuid());
                                    helper.setExtras(extras);

                                    helper.checkUserPower();
                                }
                            } else if (myCourses.get(position).getType() == 2) {//type 2 VIP课程
                                // Type 2 rows open YTKVipClassActivity directly; here only isBuy
                                // "-1" marks them overdue and the end time is not consulted.
                                Intent mIntent = new Intent(getActivity(), YTKVipClassActivity.class);
                                if (myCourses.get(position).getIsBuy().equals("-1")) {
                                    mIntent.putExtra("isOverdue", true);
                                }
                                mIntent.putExtra("coursetitle", String.valueOf(myCourses.get(position).getCourseName()));
                                mIntent.putExtra("id", String.valueOf(myCourses.get(position).getId()));
                                mIntent.putExtra("commoditytitle", String.valueOf(myCourses.get(position).getTitle()));
                                mIntent.putExtra("memberSysId", String.valueOf(myCourses.get(position).getCommodityId()));
                                mIntent.putExtra("courseId", String.valueOf(myCourses.get(position).getCourseId()));
                                mIntent.putExtra("shuatiCount", String.valueOf(myCourses.get(position).getShuatiCount()));
                                mIntent.putExtra("accuracy", String.valueOf(myCourses.get(position).getAccuracy()));
                                mIntent.putExtra("liveTimeLength", String.valueOf(myCourses.get(position).getLiveTimeLength()));
                                mIntent.putExtra("vodTimeLength", String.valueOf(myCourses.get(position).getVodTimeLength()));
                                mIntent.putExtra("categoryId", String.valueOf(myCourses.get(position).getCategoryId()));
                                mIntent.putExtra("categoryTitle", String.valueOf(myCourses.get(position).getCategoryTitle()));
                                mIntent.putExtra("orderGuid", String.valueOf(myCourses.get(position).getOrderGuid()));
                                context.startActivity(mIntent);
                            }
                    }
                }
            }
        });

        ///////////////数据空对象///////////////
        myCourses = new ArrayList<>();
        // These lists are shared with the reply handlers; the requests that fill them are sent
        // only after initViews returns in onCreateView.
        screeningList = new ArrayList<>();
        liveList = new ArrayList<>();
        firstLiveList = new ArrayList<>();
        bottomLayout=rootView.findViewById(R.id.microclass_bottomlayout);
        //滚动事件
        scrollView = rootView.findViewById(R.id.home_scrollview);
        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int x, int y, int oldx, int oldy) {//拉到底部
                // With no rows there is nothing to page, so scrolling neither shows the end footer
                // nor requests a page.
                if (myCourses.size() == 0){
                    return;
                }
                // The bottom counts only when the offset equals content height minus viewport
                // height exactly, e.g. content 2400 in a viewport of 1600 gives y 800.
                if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                    // When hasMore is false the end-of-list footer is shown instead of requesting.
                    if (!hasMore) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The page number advances only once the gate is open, and loadMyCourses
                        // reads pageIndex when it builds the request.
                        //上一次请求完成后才加载下一页
                        if(loadPending){
                            // loadPending starts false and becomes true only after a course reply
                            // or failure, so scrolling cannot request a page before the first load
                            // has finished.
                            pageIndex++;
                            loadMyCourses();
                        }
                    }
                }else{
                    // Any position short of the exact bottom hides the footer again.
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        //点击筛选
        screeningButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Offline mode blocks the filter panel; otherwise MainActivity receives the groups
                // built by the 4632 reply, which may number zero to three.
                if (App.isOfflineMode) {
                    showMessage("离线模式暂不支持");
                } else {
                    mainActivity.showScreeningList(screeningList);
                }
            }
        });

        //点击直播展开更多
        lookMoreText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Collapsing first scrolls to the top, then swaps the adapter back to the
                // single-item list; expanding shows the full list without scrolling.
                if (expanded) {
                    scrollView.fullScroll(View.FOCUS_UP);//scrollView移动到顶部
                    expanded = false;
                    liveAdapter.setSyllabusList(firstLiveList);
                    lookMoreText.setText("展开更多");
                    lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.look_more_down), null);
                } else {
                    expanded = true;
                    liveAdapter.setSyllabusList(liveList);
                    lookMoreText.setText("收起");
                    lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.look_more_up), null);
                }
            }
        });

        //点击去购买
        rootView.findViewById(R.id.id_tv_to_buy).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Stores 16 in App.versionCode and passes the same 16 to switchTab.
                App.versionCode = 16;
                mainActivity.switchTab(16);
            }
        });

        //点击签到
        rootView.findViewById(R.id.id_tv_go_to_card).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // In debug builds this and the next two entry buttons show the try-login dialog
                // instead; otherwise offline mode blocks them before the screen opens.
                if (!App.isDebugBuild) {
                    if (App.isOfflineMode) {
                        showMessage("离线模式暂不支持");
                    } else {
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                    }
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });

        //点击全部直播
        rootView.findViewById(R.id.id_tv_living_list).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!App.isDebugBuild) {
                    if (App.isOfflineMode) {
                        showMessage("离线模式暂不支持");
                    } else {
                        Intent intent = new Intent(getActivity(), SyllabusCopyActivity.class);
                        // Reads the category id from the saved home selection, dereferencing
                        // homeSelectCourse directly, so it must be set.
                        intent.putExtra("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        startActivity(intent);
                    }
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });

        //点击我的问答
        rootView.findViewById(R.id.id_tv_to_question).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!App.isDebugBuild) {
                    if (App.isOfflineMode) {
                        showMessage("离线模式暂不支持");
                    } else {
                        Intent intent = new Intent(getActivity(), MyQuestionListCopyActivity.class);
                        intent.putExtra("CategoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
                        startActivity(intent);
                    }
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });

        //点击离线下载
        rootView.findViewById(R.id.id_tv_to_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cached downloads open with no offline or debug check and no debounce, so this
                // entry stays usable in offline mode.
                startActivity(new Intent(context, MyCachedCommodityActivity.class));
            }
        });

    }

    //头部显示无直播数据
    public final void showNoLiveData() {
        // Hides the count, date, list and more link and shows the no-class text instead.
        tipText.setText("当日无直播课");
        countText.setVisibility(View.GONE);
        dateText.setVisibility(View.GONE);
        noPublicClassText.setVisibility(View.VISIBLE);
        lookMoreText.setVisibility(View.GONE);
        liveListView.setVisibility(View.GONE);
        liveContainer.setBackgroundResource(R.mipmap.home_study_bg_no_data);
    }

    //头部显示有直播数据
    public final void showLiveData() {
        // Restores the views showNoLiveData hides; the 4872 handler may hide the more link again
        // right after when only one session exists.
        tipText.setText("当日共");
        noPublicClassText.setVisibility(View.GONE);
        countText.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        lookMoreText.setVisibility(View.VISIBLE);
        liveListView.setVisibility(View.VISIBLE);
        liveContainer.setBackgroundResource(R.mipmap.home_study_bg_no_data);
    }

    @Override
    public void onBusinessError(int requestCode) {
        // A business error reopens the paging gate so a later scroll can request again, and clears
        // the loading indicator the request opened.
        loadPending = true;
        dismissLoading();
    }

    /**
     * Applies the current filter values: back to page 1 so the reply replaces the rows, then the
     * title and filter button are updated and the request sent; reloadAll is left as it is.
     */
    public void reload() {
        pageIndex = 1;
        refreshTitles();
        loadMyCourses();
    }

    //重置筛选条件并重新加载
    public void resetFilters() {
        stateFilter = "1";
        typeFilter = "1";
        categoryFilter = "";
        pageIndex = 1;
        refreshTitles();
        // Marks the first option of every group chosen and the rest not; for the exam group that
        // first option is the "全部" entry with empty id, matching the empty categoryFilter set
        // above.
        for (int i = 0; i < screeningList.size(); i++) {
            for (int n = 0; n < screeningList.get(i).getList().size(); n++) {
                if (n == 0) {
                    screeningList.get(i).getList().get(n).setChoose(true);
                } else {
                    screeningList.get(i).getList().get(n).setChoose(false);
                }
            }
        }
        // The updated groups go back to MainActivity before the reload so its panel shows the
        // reset choices.
        mainActivity.setScreeningList(screeningList);
        loadMyCourses();
    }

    //显示提示框
    public final void showTip(String msg) {
        // Builds a one-button notice: the acknowledge button is shown and the bottom row hidden;
        // all three buttons dismiss, and a tap outside closes it too.
        View dialogContent = View.inflate(context, R.layout.dialog_overdue_tip, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, dialogContent, R.style.MyDialogStyle);

        TextView tv_know = dialogContent.findViewById(R.id.id_i_know);
        LinearLayout mLlayout = dialogContent.findViewById(R.id.id_ll_bottom);
        tv_know.setVisibility(View.VISIBLE);
        mLlayout.setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tvTitle = dialogContent.findViewById(R.id.id_tv_content);
        // The message is set after show(), on the view already placed in the dialog.
        tvTitle.setText(msg);
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogContent.findViewById(R.id.id_tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogContent.findViewById(R.id.id_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

    }

    //判断时间是否早于或等于当前时间
    public final boolean isBeforeNow(String endTime) {
        // The current time from AppUtils.nowDateTime and endTime are parsed with the same pattern,
        // so they compare at one-second precision.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = formatter.parse(AppUtils.nowDateTime());
            Date date2 = formatter.parse(endTime);
            // An end time at or before now returns true; an end one second earlier or exactly
            // equal is overdue, one second later is not.
            if (date2.getTime() < date1.getTime()) {
                return true;
            } else if (date2.getTime() == date1.getTime()) {//时间相同
                return true;
            } else {//没有过期
                return false;
            }
        } catch (ParseException e) {
            // An unparsable time falls through to false, so it is treated as not overdue.
            e.printStackTrace();
        }

        return false;

    }

    //获取今天的日期
    public final String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; month and day are padded to two digits, e.g.
        // month 3 and day 5 become "03" and "05".
        int month = calendar.get(Calendar.MONTH) + 1;
        String month2 = month < 10 ? ("0" + String.valueOf(month)) : (String.valueOf(month));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String day2 = day < 10 ? ("0" + String.valueOf(day)) : (String.valueOf(day));
        // The result has the form yyyy-MM-dd, which loadLiveList sends as livedate.
        return year + "-" + month2 + "-" + day2;
    }

    public final void loadLiveList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Only today's sessions are asked for, and a page size of 1000 fetches them in one page;
        // the reply arrives under code 4872.
        params.put("livedate", getTodayDate());
        params.put("isBuy", "1");
        params.put("pagesize", String.valueOf(1000));
        sendRequest(App.apiBaseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 4872, true, true);
    }


    public final void loadMyCourses() {
        // Closing the gate before sending stops the scroll listener from requesting another page
        // meanwhile; the reply, onRequestFailed or onBusinessError reopens it.
        loadPending = false;
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market",App.channelName);
        map.put("type",typeFilter);
        map.put("state",stateFilter);
        map.put("categoryId",categoryFilter);
        if(reloadAll){//刷新课程列表
            map.put("pageIndex", String.valueOf(1));
            // With reloadAll, one page from the start is asked for that covers every page loaded
            // so far, e.g. pageIndex 3 requests pageIndex 1 with pageSize 30, so all loaded rows
            // return in one call.
            map.put("pageSize", String.valueOf(pageIndex*10));
        }else{//当前页码加载
            // Otherwise exactly page pageIndex of 10 rows is requested; the 4633 handler appends
            // it unless pageIndex is 1.
            map.put("pageIndex", String.valueOf(pageIndex));
            map.put("pageSize", String.valueOf(10));
        }
        // The reply under 4633 also reopens the gate and stops the refresh spinner.
        showLoading(false);
        requestData(App.apiBaseUrl + "/class/getMyCourseList", "获取已购买的商品列表(样例书院、示例学堂)", map, 4633);
    }


    public final void refreshTitles() {
       // A state value outside 1 to 4 leaves the title unchanged; likewise a type outside 1 to 3
       // leaves the filter button unchanged.
       if(stateFilter.equals("1")){
           titleText.setText("我的课程");
       }else if(stateFilter.equals("2")){
           titleText.setText("进行中课程");
       }else if(stateFilter.equals("3")){
           titleText.setText("已过期课程");
       }else if(stateFilter.equals("4")){
           titleText.setText("已冻结课程");
       }
         //课程种类
        if(typeFilter.equals("2")){ //套餐课程
            // Types 2 and 3 show their name in the highlight colour with the chosen icon; type 1
            // restores the grey "筛选" label and the default icon.
            screeningButton.setText("套餐课程");
            screeningButton.setTextColor(mainActivity.getResources().getColor(R.color.gff7d1f));
            screeningButton.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.study_choose_modle), null);
        }else if(typeFilter.equals("1")){ //未筛选
            screeningButton.setText("筛选");
            screeningButton.setTextColor(mainActivity.getResources().getColor(R.color.g8b8b8b));
            screeningButton.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.study_new_screening), null);
        } else if(typeFilter.equals("3")){ //模块课程
            screeningButton.setText("模块课程");
            screeningButton.setTextColor(mainActivity.getResources().getColor(R.color.gff7d1f));
            screeningButton.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.study_choose_modle), null);
        }

    }


    //筛选项改变
    public void setFilterValue(int type, String id) {
        // Group values 0, 1 and 2 match the setValue numbers given to the exam, type and state
        // groups in the 4632 handler; other values are ignored. It only stores the value, and
        // reload is what sends it.
        if(type==0){//考试类型
            categoryFilter = id;
        }else if(type==1){ //课程类型
            typeFilter=id;
        }else if(type==2){ //课程状态
            stateFilter=id;
        }
    }

    @Override
    public void onRefresh() {
        // With a connection, refresh clears offline mode and reloads both the live header and page
        // 1 of the courses; without one it only stops the spinner.
        if(NetworkUtils2.isNetworkAvailable(context)){
            App.isOfflineMode=false;
            // pageIndex 1 makes the 4633 handler replace the rows instead of appending.
            pageIndex=1;
            loadLiveList();
            loadMyCourses();
        }else{
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads all loaded pages in one request; on first display
        // pageIndex is 1, so this is an ordinary first page of 10.
        reloadAll=true;
        loadMyCourses();
    }

    public final void loadExamList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        showLoading(false);
        // The reply under 4632 only builds the filter groups and does not touch the course rows.
        requestData(App.apiBaseUrl + "/class/getSupperMyCategoryList", "获取已购买的考试列表(样例书院、示例学堂)", params, 4632);
    }

    @Override
    public void onJsonResponse(JSONObject response, int requestCode) throws Exception {
        switch (requestCode){
            case 4633://获取已购买的商品列表
                // The gate reopens as soon as a course reply arrives, before parsing.
                loadPending = true;
                StudyMyCourseData courseData = new Gson().fromJson(response.toString(), StudyMyCourseData.class);
                // The sign-in badge shows while today's sign-in flag is 0, and the question badge
                // while the question count is above 0.
                if (courseData.getIsTodaySignIn() == 0) {
                    toCardIcon.setVisibility(View.VISIBLE);
                } else {
                    toCardIcon.setVisibility(View.INVISIBLE);
                }
                if (courseData.getQueNum() > 0) {
                    questionIcon.setVisibility(View.VISIBLE);
                } else {
                    questionIcon.setVisibility(View.INVISIBLE);
                }
                // A reply without a list leaves the rows, hasMore and reloadAll untouched but
                // still stops the refresh spinner.
                if (courseData.getList() != null) {
                    // Page 1 or a full reload replaces the rows, and reloadAll is cleared here so
                    // the next scrolled page appends.
                    if (pageIndex == 1 || reloadAll) {
                        reloadAll=false;
                        myCourses.clear();
                    }
                    myCourses.addAll(courseData.getList());
                    if (courseAdapter != null) {
                        courseAdapter.setCourseList(myCourses);
                    }

                    // hasMore turns false once the rows held equal the server's total; e.g. count
                    // 25 after pages of 10, 10 and 5 gives 25 rows and stops paging.
                    hasMore = myCourses.size() == courseData.getCount() ? false : true;
                }
                refreshLayout.setRefreshing(false);
                break;
            case 4632://获取分类列表（只获取已购买的）
               // Groups are rebuilt on each reply, and one is added only when its array is present
               // and non-empty, so the order is exam, type, state with any missing group skipped.
               screeningList.clear();
                if (response.has("list")) {//考试:所有的考试分类
                    JSONArray lists = response.optJSONArray("list");
                    if(lists!=null&&lists.length()>0){
                        List<ScreeningData.Data> eList = new ArrayList<>();
                        ScreeningData item_2 = new ScreeningData();
                        item_2.setTitle("考试");
                        item_2.setValue(0);
                        for (int i=0;i<lists.length();i++) {
                            JSONObject resultJson = lists.optJSONObject(i);
                            ScreeningData.Data dd = item_2.new Data();
                            String categoryId = resultJson.optString("id");
                            String shortTitle = resultJson.optString("shortTitle");
                            // The short title is shown, falling back to the full title when it is
                            // empty.
                            if(shortTitle==null||shortTitle.isEmpty()){
                                shortTitle = resultJson.optString("title");
                            }
                            dd.setTitle(shortTitle);
                            dd.setId(categoryId);
                            // Chosen flags mirror the current filters, so reopening the panel
                            // shows what is applied.
                            if(categoryId.equals(String.valueOf(categoryFilter))){
                                dd.setChoose(true);
                            }else{
                                dd.setChoose(false);
                            }
                            eList.add(dd);
                        }
                        ScreeningData.Data e2 = item_2.new Data();
                        e2.setTitle("全部");
                        e2.setId("");
                        if(categoryFilter.isEmpty()){
                            e2.setChoose(true);
                        }else{
                            e2.setChoose(false);
                        }
                        // The "全部" option with empty id goes in at index 0 after the loop, chosen
                        // when no exam category is filtered.
                        eList.add(0,e2);
                        item_2.setList(eList);
                        screeningList.add(item_2);
                    }
                }
                if (response.has("typeList")) {//类型
                    JSONArray typeList = response.optJSONArray("typeList");
                    if(typeList!=null&&typeList.length()>0){
                        List<ScreeningData.Data> tList = new ArrayList<>();
                        ScreeningData item_3 = new ScreeningData();
                        item_3.setTitle("类型");
                        item_3.setValue(1);
                        tList.clear();
                        for (int i=0;i<typeList.length();i++) {
                            JSONObject typeJson = typeList.optJSONObject(i);
                            ScreeningData.Data dd = item_3.new Data();
                            String id = typeJson.optString("id");
                            dd.setTitle(typeJson.optString("title"));
                            dd.setId(id);
                            // Type options get no all entry; the one whose id equals typeFilter is
                            // chosen, or none if no id matches.
                            if(id.equals(String.valueOf(typeFilter))){
                                dd.setChoose(true);
                            }else{
                                dd.setChoose(false);
                            }
                            tList.add(dd);
                        }
                        item_3.setList(tList);
                        screeningList.add(item_3);
                    }

                }
                if (response.has("stateList")) {
                    JSONArray list = response.optJSONArray("stateList");
                    if(list!=null&&list.length()>0){
                        List<ScreeningData.Data> xList = new ArrayList<>();
                        ScreeningData item_4 = new ScreeningData();
                        item_4.setTitle("状态");
                        item_4.setValue(2);
                        xList.clear();
                        for (int i=0;i<list.length();i++) {
                            JSONObject mJson = list.optJSONObject(i);
                            ScreeningData.Data dd = item_4.new Data();
                            String sid = mJson.optString("id");
                            dd.setTitle(mJson.optString("title"));
                            dd.setId(sid);
                            // State options likewise mark only the entry whose id equals
                            // stateFilter.
                            if(sid.equals(stateFilter)){
                                dd.setChoose(true);
                            }else{
                                dd.setChoose(false);
                            }
                            xList.add(dd);
                        }
                        item_4.setList(xList);
                        screeningList.add(item_4);
                    }
                }

                break;
            case 4640://课程置顶
                // After a pin, the list is refetched from page 1 so rows come back in the server's
                // new order.
                pageIndex=1;
                loadMyCourses();
                break;
            case 4872 ://获取直播列表
                // Sessions are read from the vip_list array; a missing array is handled like an
                // empty one.
                JSONArray array = response.optJSONArray("vip_list");
                liveList.clear();
                firstLiveList.clear();
                // The header is reset to collapsed before refilling, so each reply starts with
                // only the first session visible.
                scrollView.fullScroll(View.FOCUS_UP);
                expanded = false;
                liveAdapter.setSyllabusList(firstLiveList);
                lookMoreText.setText("展开更多");
                lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.look_more_down), null);

                if (array != null && array.length() > 0) {
                    showLiveData();
                    JSONObject liveJson;
                    for (int i = 0; i < array.length(); i++) {
                        liveJson = array.optJSONObject(i);
                        Syllabus syllabus = new Gson().fromJson(liveJson.toString(), Syllabus.class);
                        liveList.add(syllabus);

                        // Only index 0 goes into firstLiveList, which is what the collapsed header
                        // shows.
                        if (i == 0) {
                            firstLiveList.add(syllabus);
                        }

                    }
                    // With a single session there is nothing to expand, so the more link is
                    // hidden.
                    if (liveList.size() == 1) {
                        lookMoreText.setVisibility(View.GONE);
                    }

                    // The count shows the total sessions, e.g. 4, even while only one row is
                    // listed.
                    countText.setText(String.valueOf(liveList.size()));
                    liveAdapter.setSyllabusList(firstLiveList);


                } else {
                    // An empty or missing vip_list switches the header to its no-class state.
                    showNoLiveData();
                }

                refreshLayout.setRefreshing(false);
                break;
            case 2430307:
                // The check reply is stored in vipData and processing continues through the
                // handler in onOtherMessage.
                vipData = new Gson().fromJson(response.toString(), BKVipData.class);
                handler.sendEmptyMessage(2430307);
                break;
            case 25138: {
                // The video-source reply is also processed via the handler, reading vipData stored
                // by the earlier check.
                handler.post(() -> handleVodSource(response));
                break;
            }
            // Codes not handled here fall through to the base class.
            default:
                super.onJsonResponse(response, requestCode);
                break;
        }

    }

    @Override
    public void onRequestFailed(int requestCode) {
        // A failed request reopens the paging gate and clears the loading indicator, as
        // onBusinessError does.
        loadPending = true;
        dismissLoading();
    }

    @Override
    public void onOtherMessage(Message mMessage) {
        switch (mMessage.what) {
            case 2430307://vip课程校验结果
                // Only the first vod module of the check reply is used.
                BKVipData.VodModule vodModule = vipData.vod_module.get(0);
                // Module "26" opens the live course screen when a termid exists; any other
                // non-empty module requests its video source under 25138; empty values do nothing.
                if (TextUtils.equals("26", vodModule.getModule())) {
                    if (!TextUtils.isEmpty(vodModule.getTermid())) {
                        openLiveCourse(vodModule.getTermid(), vodModule.getIcon());
                    }
                } else {
                    if (!TextUtils.isEmpty(vodModule.getModule())) {
                        //请求视频源
                        loadModuleVideo(vodModule.getModule());
                    }
                }
                break;

        }
    }

    //获取模块视频
    public final void loadModuleVideo(String vodmoudle) {
        // Returns without requesting when the saved home selection has no course; the course id
        // comes from selectedCourse set at click time.
        if(App.loadSelectedCategory().homeSelectCourse==null){
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("module", vodmoudle);
        map.put("courseid",selectedCourse.getCourseId());
        requestData(App.apiBaseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", map, 25138);
    }

    //根据视频源和模块打开播放页
    public final void openVodByType(int videosource, String module, String title) {
        // A null module opens nothing; "14" goes to the TV player and every other module to the
        // recorded-video screen.
        if (module != null) {
            if ("14".equals(module)) {
                openTvPlayer(videosource, title);
            } else {
                openVodActivity(videosource, title, module);
            }
        }
    }

    /**
     * Video source 3 switches to BJYTvActivity; the module extra is taken from vipData rather than
     * from the caller.
     */
    public final void openTvPlayer(int videosource, String title) {
        Class<?> clzz = TvActivity.class; // videosource 3是百家云
        if (videosource == 3) {
            clzz = BJYTvActivity.class;
        }
        Intent intent = new Intent(context, clzz);
        intent.putExtra("title", title);
        intent.putExtra("module",vipData.vod_module.get(0).getModule());//模块标记
        intent.putExtra("isClass", 1);
        intent.putExtra("courseId",selectedCourse.getCourseId());
        intent.putExtra("modelTitle", "");
        intent.putExtra("categorytitle", selectedCourse.getCategoryTitle());
        intent.putExtra("coursetitle", selectedCourse.getCourseName());
        intent.putExtra("commoditytitle", selectedCourse.getTitle());
        intent.putExtra("memberSystemid", selectedCourse.getCommodityId());
        intent.putExtra("categoryId", String.valueOf(selectedCourse.getCategoryId()));

        startActivity(intent);
    }

    public final void openLiveCourse(String termid, String cover) {
        Intent intent = new Intent(context, New_LiveCourseActivity.class);
        // The launch happens only when the selected course has a course id; the module and name
        // extras come from the first vod module.
        if (selectedCourse.getCourseId() != null && String.valueOf(selectedCourse.getCategoryId()) != null) {
            intent.putExtra("termid", termid);
            intent.putExtra("categoryId", String.valueOf(selectedCourse.getCategoryId()));
            intent.putExtra("courseId", selectedCourse.getCourseId());
            intent.putExtra("cover", cover);
            intent.putExtra("banxingTv","");
            intent.putExtra("isFromVideo", true);
            intent.putExtra("modelTitle", "");
            intent.putExtra("categorytitle", selectedCourse.getCategoryTitle());
            intent.putExtra("coursetitle", selectedCourse.getCourseName());
            intent.putExtra("commoditytitle", selectedCourse.getTitle());
            intent.putExtra("memberSystemid", selectedCourse.getCommodityId());
            intent.putExtra("module", vipData.vod_module.get(0).getModule());
            intent.putExtra("name",vipData.vod_module.get(0).getTitle());

            intent.putExtra("statYB", "2");
            startActivity(intent);
         }
    }

    // 处理视频源
    private void handleVodSource(JSONObject response) {
        // optInt yields 0 when videosource is missing, which selects the default player classes.
        final int vodsource = response.optInt("videosource");
        openVodByType(vodsource, vipData.vod_module.get(0).getModule(), vipData.vod_module.get(0).getTitle());
    }

    //打开录播
    public final void openVodActivity(int videosource, String title, String module) {
        Class<?> clzz = ViewVideoAct.class;
        // Source 3 selects BJYViewVideoAct, any other value ViewVideoAct.
        if (videosource == 3) {
            clzz = BJYViewVideoAct.class;
        }
        Intent intent = new Intent(context, clzz);
        intent.putExtra("title", title);//标题
        // The same title fills both the title and typeTitle extras.
        intent.putExtra("typeTitle", title);
        intent.putExtra("module", module);
        intent.putExtra("courseId",selectedCourse.getCourseId());
        intent.putExtra("modelTitle", "");
        intent.putExtra("categorytitle", selectedCourse.getCategoryTitle());
        intent.putExtra("coursetitle", selectedCourse.getCourseName());
        intent.putExtra("commoditytitle", selectedCourse.getTitle());
        intent.putExtra("memberSystemid", selectedCourse.getCommodityId());
        intent.putExtra("categoryId", String.valueOf(selectedCourse.getCategoryId()));
        startActivity(intent);
    }

    //课程置顶
    public final void loadPurchasedList(String orderguid) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", App.loadAccount(context).getUid());
            map.put("sessionid", App.loadAccount(context).getSessionid());
            map.put("market", App.channelName);
            // Sends the id received from the adapter callback to addCoursetTop; the reply under
            // 4640 triggers the page-1 reload.
            map.put("id", orderguid);
            showLoading(true);
            sendRequest(App.apiBaseUrl + "/class/addCoursetTop", "获取已购买的商品列表(样例书院、示例学堂)", map, 4640, false, false);
    }


    public final void requestVipCourseCheck(StudyMyCourseData.ListBean item) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", item.getCourseId());
        map.put("id", item.getCommodityId());
        map.put("market", App.channelName);
        map.put("from", "androidapp");
        map.put("orderGuid",item.getOrderGuid());
        // Carries the course, commodity and order guid of the clicked row; the reply under 2430307
        // is parsed into vipData and continues in onOtherMessage.
        requestData(App.apiBaseUrl + "/userInfo/checkcourse_v9", "示例学堂vip课程TAB", map, 2430307);
    }


}
