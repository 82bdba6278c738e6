/*
 * Shows the free-course goods for one course page, sorted into four lists by member type, and lets
 * the user fetch a QR code for an item. Loading starts in tryLoadData only once the view exists
 * and the page is visible. The reply to requestCommodityList arrives in onJsonResponse, which
 * fills the lists and posts message 2305 so that onOtherMessage updates the views. Tapping an
 * unclaimed item calls requestQrCode, and its reply stores the URL and title and posts 30803. That
 * message opens FreeCollarPopup while showAnimator dims the activity window, and onDismiss runs
 * dismissAnimator to restore it.
 */
package com.prisavan.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CustomScrollViewPager;
import com.prisavan.view.RoundRectRelativeLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.FreeCollarAdapter;
import app.ui.FreeCollarPopup;

/**
 * Acts both as the click handler for the no-network refresh view and as the dismiss listener of
 * the QR popup.
 */
public class FreeCollarContentFragment extends BaseFragmentNew implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Sent as courseId when the list is requested; set by the three-argument constructor and
     * overwritten in onCreate when arguments are present.
     */
    public int courseId;
    public Activity activity;
    public View rootView;
    public Context fragmentContext;
    public List<CourseGood> videoCourseList = new ArrayList<>();//视频课程带你励志领书数据集合
    public List<CourseGood> onlineDoQuestionList = new ArrayList<>();//在线包刷题带你励志领书数据集合
    public List<CourseGood> liveCourseList = new ArrayList<>();//直播课带你励志领书数据集合
    public List<CourseGood> vipCourseList = new ArrayList<>();//vip直播课带你励志领书数据集合
    public RecyclerView onlineDoQuestionRv, videoCourseRv, vipCourseRv, liveCourseRv;
    public FreeCollarAdapter videoCourseAdapter, onlineDoQuestionAdapter, liveCourseAdapter, vipCourseAdapter;
    /**
     * Together with viewCreated, gates tryLoadData: the list is requested only when both are true.
     */
    public boolean userVisible = false;
    public boolean viewCreated = false;
    /**
     * Index at which rootView is registered with pager; registration falls back to index 0 if this
     * one throws.
     */
    public int pageIndex;//当前fragment页码
    public CustomScrollViewPager pager;
    public String isRecommend = "0";//不用值，接口方调用用
    public TextView inTheEndText;
    public RoundRectRelativeLayout freeCollarDataLayout;//免费领课列表父布局
    public LinearLayout noContentLayout;//列表为空时布局
    public RelativeLayout onlineDoQuestionParent, videoCourseParent, vipCourseParent, liveCourseParent;
    /**
     * Recreated on every QR reply, so each tap that passes the isDraw check opens a new popup.
     */
    public FreeCollarPopup qrCodePopup; // 二维码弹窗
    public String qrCodeUrl; // 二维码地址
    /**
     * Written by the click handlers and read when the QR reply builds the popup parameters, so it
     * holds the id of the most recently tapped item.
     */
    public String zfActivityId; // 点击领取按钮的商品活动ID
    public String shareTitle; // 分享标题
    public View clickedView; // 记录点击的领取按钮视图
    public ValueAnimator showAnimator, dismissAnimator;
    /**
     * Shared by both animators, so the dim and the restore each take 300 ms.
     */
    public static final Integer ANIMATION_DURATION = 300; // 动画持续时间（毫秒）

    @SuppressLint("ValidFragment")
    public FreeCollarContentFragment(int courseId, int pageIndex, CustomScrollViewPager pager) {
        this.courseId = courseId;
        this.pageIndex = pageIndex;
        this.pager = pager;
    }

    /**
     * This form leaves pager null, so onCreateView skips page registration, and courseId stays 0
     * unless the arguments supply it.
     */
    public FreeCollarContentFragment() {

    }

    /**
     * 初始化窗口透明度动画
     */
    public final void startAnimations() {
        // 由不透明渐变为半透明
        showAnimator = ValueAnimator.ofFloat(1f, 0.6f);
        // The two animators mirror each other: showAnimator lowers the window alpha from 1 to 0.6
        // when the popup opens, and dismissAnimator raises it back. Both must exist before
        // onOtherMessage or onDismiss start them, and onCreateView ensures this by calling this
        // method once after the view is first built.
        showAnimator.setDuration(ANIMATION_DURATION);
        // 动画更新监听器，每次动画值改变时更新对应的属性
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画值
                float value = (Float) animation.getAnimatedValue();
                // Each frame writes the value straight to the activity window, so the whole screen
                // behind the popup fades rather than a separate overlay.
                setWindowAlpha(value);
            }
        });

        // 初始化动画值
        dismissAnimator = ValueAnimator.ofFloat(0.6f, 1f);
        dismissAnimator.setDuration(ANIMATION_DURATION);
        // 动画更新监听器，每次动画值改变时更新对应的属性
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画值
                float value = (Float) animation.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
    }

    /**
     * 设置窗口透明度
     */
    public final void setWindowAlpha(float alpha) {
        // 获取当前活动的窗口
        Window window = activity.getWindow();
        // 获取窗口布局属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 设置窗口透明度
        layoutParams.alpha = alpha;
        // 应用窗口布局属性
        window.setAttributes(layoutParams);
    }

    /**
     * 弹窗消失时做的事件
     */
    @Override
    public void onDismiss() {
        // Runs when the QR popup closes, animating the alpha from 0.6 back to 1 so the screen is
        // no longer dimmed.
        dismissAnimator.start();
    }

    public final void initViews() {
        // Needs rootView already inflated; onCreateView calls this once, right after inflation.
        inTheEndText = rootView.findViewById(R.id.in_the_end);
        freeCollarDataLayout = rootView.findViewById(R.id.free_collar_data_rl);
        noContentLayout = rootView.findViewById(R.id.no_content_ll);
        onlineDoQuestionParent = rootView.findViewById(R.id.online_do_ques_parent_rl);
        videoCourseParent = rootView.findViewById(R.id.video_course_parent_rl);
        liveCourseParent = rootView.findViewById(R.id.live_course_parent_rl);
        vipCourseParent = rootView.findViewById(R.id.vip_course_parent_rl);
        onlineDoQuestionRv = rootView.findViewById(R.id.online_do_question_rv);
        videoCourseRv = rootView.findViewById(R.id.video_course_rv);
        vipCourseRv = rootView.findViewById(R.id.vip_course_rv);

        liveCourseRv = rootView.findViewById(R.id.live_course_rv);
        // A fixed size and no nested scrolling keep each list from handling scroll gestures on its
        // own inside the page.
        vipCourseRv.setHasFixedSize(true);
        vipCourseRv.setNestedScrollingEnabled(false);
        liveCourseRv.setHasFixedSize(true);
        liveCourseRv.setNestedScrollingEnabled(false);
        onlineDoQuestionRv.setHasFixedSize(true);
        onlineDoQuestionRv.setNestedScrollingEnabled(false);
        videoCourseRv.setHasFixedSize(true);
        videoCourseRv.setNestedScrollingEnabled(false);
        liveCourseRv.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        vipCourseRv.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        onlineDoQuestionRv.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        videoCourseRv.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        //在线包刷题带你励志领书
        onlineDoQuestionAdapter = new FreeCollarAdapter();
        // This manager replaces the one with vertical scrolling turned off that was set above; the
        // same happens for the other three lists below.
        onlineDoQuestionRv.setLayoutManager(new LinearLayoutManager(fragmentContext));
        onlineDoQuestionRv.setAdapter(onlineDoQuestionAdapter);
        onlineDoQuestionAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View view, int position, CourseGood course) {
                // All four list handlers share this logic: the tapped view is remembered, and only
                // when isDraw is "0" is the item's activity id saved and the QR code requested;
                // any other isDraw value does nothing further.
                clickedView = view;
                if ("0".equals(course.getIsDraw())) {
                    zfActivityId = course.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });

        //视频课程带你励志领书
        videoCourseAdapter = new FreeCollarAdapter();
        videoCourseRv.setLayoutManager(new LinearLayoutManager(fragmentContext));
        videoCourseRv.setAdapter(videoCourseAdapter);
        videoCourseAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View view, int position, CourseGood course) {
                clickedView = view;
                if ("0".equals(course.getIsDraw())) {
                    zfActivityId = course.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });

        //vip视频课带你励志领书
        vipCourseAdapter = new FreeCollarAdapter();
        vipCourseRv.setLayoutManager(new LinearLayoutManager(fragmentContext));
        vipCourseRv.setAdapter(vipCourseAdapter);
        vipCourseAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View view, int position, CourseGood course) {
                clickedView = view;
                if ("0".equals(course.getIsDraw())) {
                    zfActivityId = course.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });

        //直播课带你励志领书
        liveCourseAdapter = new FreeCollarAdapter();
        liveCourseRv.setLayoutManager(new LinearLayoutManager(fragmentContext));
        liveCourseRv.setAdapter(liveCourseAdapter);
        liveCourseAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View view, int position, CourseGood course) {
                clickedView = view;
                if ("0".equals(course.getIsDraw())) {
                    zfActivityId = course.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the no-network refresh view reloads the list; other ids are ignored.
        switch (v.getId()) {
            case R.id.no_network_refresh:
                requestCommodityList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is absent, and that value still replaces a courseId given
        // to the constructor.
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
        }
        // Both fields hold the same activity, and setWindowAlpha and the popup depend on them, so
        // they are null until onCreate runs.
        fragmentContext = getActivity();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so when the view is recreated the same rootView, adapters and
        // animators are reused and none of the setup below repeats.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_free_collar_content, container, false);
            initViews();
            // Set before tryLoadData so that, if the page is already visible, the list is
            // requested right away.
            viewCreated = true;
            try {
                if (pager != null) {
                    pager.addPageView(rootView, pageIndex);
                }
            } catch (Exception e) {
                // If registering at pageIndex throws, the view is registered at index 0 instead.
                if (pager != null) {
                    pager.addPageView(rootView, 0);
                }
            }
            tryLoadData();
            startAnimations();
        }
        return rootView;
    }

    @Override
    public void onOtherMessage(Message msg) {
        super.onOtherMessage(msg);
        int what = msg.what;
        // Messages other than 2305 and 30803 return here; 2305 skips the popup and goes straight
        // to the list refresh below.
        if (what != 2305) {
            if (what != 30803) {
                return;
            }
            // 显示二维码弹窗
            int categoryId = App.loadSelectedCategory().homeSelectCourse.getCategoryId();
            // Example: category 5, activity id "A1" and title "T" give
            // "categoryId=5&zfActivityId=A1&type=1&title=T".
            String json = "categoryId=" + categoryId + "&zfActivityId=" + zfActivityId + "&type=1&title=" + shareTitle;
            qrCodePopup = new FreeCollarPopup(fragmentContext, qrCodeUrl, json);
            qrCodePopup.showAt(R.id.free_collar_content_rl, activity);
            // 开始显示动画
            showAnimator.start();
            // 设置弹窗消失监听
            qrCodePopup.setOnDismissListener(this);
        }
        // 有数据时显示各类课程列表
        if (videoCourseList.size() > 0 || onlineDoQuestionList.size() > 0 ||
                liveCourseList.size() > 0 || vipCourseList.size() > 0){
            // Reached after 2305 and also after the 30803 popup code above, so the current lists
            // are redrawn in both cases. At least one non-empty list shows the data layout and end
            // text, and each section below is then shown or hidden on its own.
            noContentLayout.setVisibility(View.GONE);
            freeCollarDataLayout.setVisibility(View.VISIBLE);
            inTheEndText.setVisibility(View.VISIBLE);
            // 视频课程数据
            if (videoCourseList != null && videoCourseList.size() > 0) {
                videoCourseParent.setVisibility(View.VISIBLE);
                videoCourseAdapter.setCourses(videoCourseList, fragmentContext);
            } else {
                // A section with no goods is hidden here and shown again when a later refresh
                // returns data for it.
                videoCourseParent.setVisibility(View.GONE);
            }

            // 在线包刷题数据
            if (onlineDoQuestionList != null && onlineDoQuestionList.size() > 0) {
                onlineDoQuestionParent.setVisibility(View.VISIBLE);
                onlineDoQuestionAdapter.setCourses(onlineDoQuestionList, fragmentContext);
            } else {
                onlineDoQuestionParent.setVisibility(View.GONE);
            }

            // vip课程数据
            if (vipCourseList != null && vipCourseList.size() > 0) {
                vipCourseParent.setVisibility(View.VISIBLE);
                vipCourseAdapter.setCourses(vipCourseList, fragmentContext);
            } else {
                vipCourseParent.setVisibility(View.GONE);
            }

            // 直播课程数据
            if (liveCourseList != null && liveCourseList.size() > 0) {
                liveCourseParent.setVisibility(View.VISIBLE);
                liveCourseAdapter.setCourses(liveCourseList, fragmentContext);
            } else {
                liveCourseParent.setVisibility(View.GONE);
            }
        } else {
            // When all four lists are empty, including after an empty or missing commodityList,
            // the empty-state layout is shown instead.
            noContentLayout.setVisibility(View.VISIBLE);
            freeCollarDataLayout.setVisibility(View.GONE);
            inTheEndText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so tryLoadData can check it; each time the page becomes visible after the view
        // exists, the list is requested again.
        userVisible = isVisibleToUser;
        tryLoadData();
    }

    @Override
    public void onJsonResponse(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 2305:
                // optJSONArray gives null for a missing key, which is handled like an empty array.
                JSONArray commodityListArray = json.optJSONArray("commodityList");
                if (commodityListArray != null && commodityListArray.length() > 0) {
                    // The lists are cleared before filling, so items from an earlier load are
                    // replaced rather than appended.
                    videoCourseList.clear();
                    onlineDoQuestionList.clear();
                    liveCourseList.clear();
                    vipCourseList.clear();
                    for (int i = 0; i < commodityListArray.length(); i++) {
                        // Each element is mapped with a new Gson instance; memberType "1" to "4"
                        // picks the list, so "3" goes to vipCourseList, and any other value is
                        // dropped.
                        CourseGood course = new Gson().fromJson(commodityListArray.optJSONObject(i).toString(), CourseGood.class);
                        if ("1".equals(course.getMemberType())) { // 会员类型为1：在线包刷题
                            onlineDoQuestionList.add(course);
                        } else if ("2".equals(course.getMemberType())) { // 会员类型为2：视频课
                            videoCourseList.add(course);
                        } else if ("3".equals(course.getMemberType())) { // 会员类型为3：vip课程
                            vipCourseList.add(course);
                        } else if ("4".equals(course.getMemberType())) { // 会员类型为4：直播课
                            liveCourseList.add(course);
                        }
                    }
                } else {
                    onlineDoQuestionList.clear();
                    videoCourseList.clear();
                    liveCourseList.clear();
                    vipCourseList.clear();
                }
                // The views are updated when the handler delivers this message rather than here.
                handler.sendEmptyMessage(2305);
                break;
            case 30803:
                // optString returns an empty string when a key is missing, so the popup still
                // opens.
                qrCodeUrl = json.optString("qrCodeUrl");
                shareTitle = json.optString("title");
                handler.sendEmptyMessage(30803);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBusinessError(int requestCode) {
        // Any failed request, whether for the list or the QR code, shows the same network-error
        // state.
        showNetworkError();
    }

    @Override
    public void onRequestFailed(int requestCode) {
        showNetworkError();
    }

    /**
     * 获取免费领课商品列表数据
     */
    public final void requestCommodityList() {
        // pageSize 1000 asks for everything in one page; no later pages are requested.
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        params.put("isHomePage", "0");
        params.put("courseId", String.valueOf(courseId));
        params.put("pageSize", String.valueOf(1000));
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        params.put("isRecommend", isRecommend);
        params.put("isZFActivity", "1");//1免费领
        // The user id comes from the stored account.
        params.put("uid", App.loadAccount(context).getUid()); // 用户ID
        // Request code 2305 routes the reply to the matching case in onJsonResponse.
        sendRequest(App.apiBaseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params,
                2305, true, false);
    }

    /**
     * 【推荐有礼】app获取免费领课二维码
     */
    public final void requestQrCode(String zfActivityId) {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        params.put("zfActivityId", zfActivityId);
        // Request code 30803 routes the reply to onJsonResponse, which stores the URL and title.
        sendRequest(App.apiBaseUrl + "/fanli/getQrCode", "【推荐有礼】app获取免费领课二维码", params,
                30803, true, false);
    }

    /**
     * 检测加载数据
     */
    public final void tryLoadData() {
        // Called from both onCreateView and setUserVisibleHint, so whichever of the two comes last
        // triggers the request.
        if (userVisible && viewCreated) {
            // 视图已创建且对用户可见时请求数据
            requestCommodityList();
        }
    }
}
