/*
 * Runs the public-class screen for one training course: user info, total study time, a reminder
 * list and three course sections (preview, recorded video, live). onCreate reads "zyTrainingId"
 * and "zyTrainingTitle" and builds the views, and each onResume calls loadTrainingData and then
 * checkSubscribeStatus. With a course id, bindCourse(null) runs at once; without one, the course
 * list is fetched and its first entry is bound. bindCourse sends the subscription-state query and
 * the course-detail request together, and their handlers update the subscribed and enrolled flags,
 * syncLearnTime, the adapters and which sections are visible. The getters create the adapters
 * lazily inside initViews, so every handler assumes initViews has already run.
 */
package com.prisavan.activities;

import androidx.core.app.NotificationManagerCompat;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.MainStudyCourseData;
import com.prisavan.bean.MainStudyCourseListData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

import app.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.PaperFlow;
import app.util.VolleyHttpUtil;

import app.ui.BaseDialog;

import app.adapter.MainStudyCourseAdapter;
import app.adapter.MainStudyLiveAdapter;
import app.adapter.StudyRemindAdapter;

/**
 * 公开课界面
 */
public class OpenClassActivity extends BaseApiActivity {

	/** 预习列表 */
	public MyListView previewList;
	/** 录播列表 */
	public MyListView videoList;
	/** 直播课列表 */
	public MyListView liveList;
	/** 提醒上课listview */
	public MyListView courseList;

	/** 显示预习区域 */
	public LinearLayout layoutOne;
	/** 显示录播区域 */
	public LinearLayout layoutTwo;
	/** 显示直播区域 */
	public LinearLayout threeLayout;
	/** 无课提示 */
	public RelativeLayout noClassLayout;
	
	/** 个人头像 */
    public CircleNetworkImage avatarView;
    /**显示用户名 */
	public TextView userNameTv;
    /**在线学习时间*/
    public TextView studyTimeTv;
    /** 时间一栏的单位*/
    public TextView secondsTv;
    /** 课程标题 */
    public TextView contentTv;

	/**预习课程适配*/
	public MainStudyCourseAdapter previewAdapter;
	/**录播课程适配*/
	public MainStudyCourseAdapter videoAdapter;
	/**直播課列表适配*/
	public MainStudyLiveAdapter liveAdapter;
    /**上课提醒适配*/
    public StudyRemindAdapter subscribeHelper;
	/** 情景id */
	public String trainingId;
	/** 情景标题 */
	public String trainingTitle;
	/** 同步听课时间 */
	public String syncLearnTime;

	/** 用户是否报名*/
    public boolean enrolled;
	/** 是否已订阅上课提醒*/
	public boolean subscribed;


	/**
     * 点擊事件監聽
     */
    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Only the back button and the listen-time view act here; clicks from any other id do
            // nothing.
            int id = v.getId();
            if (id != R.id.id_listen_time) {
                if (id == R.id.image_back) {
                    finish();//返回
                }
            } else {
                showListenTimeDialog(); //听课时间弹框
            }
        }

    };





	/**
	 * 通过课程 Id 检查用户的上课提醒状态
	 */
	public void checkSubscribeStatus() {
		// Runs only after the reminder adapter reports isNotified. The flag is cleared before the
		// request, so later resumes skip this query until the adapter sets the flag again.
		if (null != subscribeHelper && subscribeHelper.isNotified()) {

			final NotificationManagerCompat checker = NotificationManagerCompat.from(context);
			subscribeHelper.setNotifiedFlag(false);

			// When the app's notifications are disabled, no request is sent, but the flag has
			// already been cleared.
			if (checker.areNotificationsEnabled()) {
				final HashMap<String, String> params = new HashMap<>();
				params.put("sessionid", App.loadAccount(context).getSessionid());
				params.put("uid", App.loadAccount(context).getUid());
				params.put("from", "androidapp");
				params.put("courseid", trainingId);
				params.put("state", "1");
				// cid is the push client id when PushManager returns one; otherwise it is the
				// selected category id, turned into a string.
				params.put("cid", null == PushManager.getInstance().getClientid(context) ? String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : PushManager.getInstance().getClientid(context));

                VolleyHttpUtil.sendPostRequest(OpenClassActivity.this, getClass()
                        .getSimpleName(), App.baseUrl + "/zypublicclass/checkSubscribe", "[公开课]订阅上课提醒状态查询", params, s -> handleSubscribeResult(s), e -> onSubscribeCheckError(e));

			}

		}
	}

    /**
     * 订阅查询出错
     */
    private void onSubscribeCheckError(VolleyError s) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * 处理订阅查询结果
     */
    private void handleSubscribeResult(String s) {
        try {
            JSONObject jo = new JSONObject(s);
            int errorCode = jo.optInt("errcode");
            // On errcode 0 the adapter is told subscribed=true with "1" as the last argument,
            // while the other handlers pass "0". The subscribed field itself is left unchanged
            // here. A nonzero code is only logged.
            if (errorCode == 0) {
                //查询结果返回成功 则直接修改UI反馈结果
                subscribeHelper.updateSubscription(enrolled,true,"1");
            } else {
                AppLog.e("VolleyHttpUtil", jo.optString("errmsg"));
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

	/**
	 * 通过课程 Id 检查用户的上课提醒状态
	 */
	public final void checkSubscribeForCourse(final String courseId) {
		// bindCourse sends this query every time it runs. Unlike checkSubscribeStatus, it sends no
		// "state" and does not depend on notification permission.
		final HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("uid", App.loadAccount(context).getUid());
		params.put("courseid", courseId);
		params.put("from", "androidapp");
		// The cid fallback here is the same as in checkSubscribeStatus.
		params.put("cid", null == PushManager.getInstance().getClientid(context) ? String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : PushManager.getInstance().getClientid(context));
        VolleyHttpUtil.sendPostRequest(OpenClassActivity.this, getClass()
                .getSimpleName(), App.baseUrl +"/zypublicclass/checkSubscribe", "[公开课]订阅上课提醒状态查询", params, s -> handleSubscribeState(s), e -> onReminderError(e));
	}

    /**
     * Handles the checkSubscribeForCourse reply. State "1" sets subscribed to true, and any other
     * value sets it to false, including the empty string optString returns for a missing key. Both
     * cases push the result to the adapter with the current enrolled flag.
     */
    private void handleSubscribeState(String s) {
        try {
            JSONObject jo = new JSONObject(s);
            int errorCode = jo.optInt("errcode");
            if (errorCode == 0) {
                String stateBody = jo.optString("state");
                if (stateBody.equals("1")) {
                    subscribed = true;
                    subscribeHelper.updateSubscription(enrolled,true,"0");
                } else {
                    subscribed = false;
                    subscribeHelper.updateSubscription(enrolled,false,"0");
                }
            } else {
                AppLog.e("VolleyHttpUtil", jo.optString("errmsg"));
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 订阅状态查询出错
     */
    private void onReminderError(VolleyError s) {
        BaseApiActivity.toastNetworkError(context);
    }

    /**
     * 请求公开课 直播课、录播课 回放 课前预习课程包
     */
    public final void requestCourseDetail(String mCourseId) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseid", mCourseId);
        // Every response branch and the network error path close this loading dialog.
        showLoadingDialog("正在加载");

        // handleCourseResponse and onCourseError are the only exits, and each one dismisses the
        // loading dialog.
        VolleyHttpUtil.sendPostRequest(OpenClassActivity.this, getClass()
                .getSimpleName(), App.baseUrl +"/zypublicclass/getcourse", "【公开课】获取公开课程包含的视频、营前预习、直播课程", params, s -> handleCourseResponse(s), e -> onCourseError(e));
    }

    /**
     * 处理课程请求出错
     */
    private void onCourseError(VolleyError s) {
        dismissDialogs();
        toastNetworkError(context);
    }

    /**
     * No loading dialog is shown for the list request, so a failure only shows a toast.
     */
    private void onCourseListError(VolleyError s) {
        toastNetworkError(context);
    }

    /**
     * On errcode 0 the body is parsed into MainStudyCourseData. On 40002 an alert is shown whose
     * button closes the screen. Any other code shows errmsg as a toast, and bad JSON shows the
     * network-error toast.
     */
    private void handleCourseResponse(String s) {
        try {
            JSONObject jo = new JSONObject(s);

            int errCode = jo.optInt("errcode");
            if (errCode == 0) {
                dismissDialogs();
                //请求数据成功 则进行解析本地显示

                Gson gson = new Gson();
                // Gson parses the raw string s again, separately from jo.
                MainStudyCourseData bean = gson.fromJson(s, MainStudyCourseData.class);


                if (bean != null) {
                    //解析听课时间
                    if (bean.getSyncLearnTime() != null) {
                        syncLearnTime = bean.getSyncLearnTime();
                    } else { //如果没有返回听课时间则显示当前时间
                        syncLearnTime = AppUtils.nowDateTimeMinutes();
                    }

                    // Any nonzero isEnrollment counts as enrolled. subscribed comes from the state
                    // query sent at the same time, so it may still hold the previous value if that
                    // reply has not arrived yet.
                    enrolled = bean.getIsEnrollment()!=0;
                    subscribeHelper.updateSubscription(enrolled,subscribed,"0");
                    //公开课显示总听课时间
                    showStudyTime(bean.getLearntime());
                    //更新营前预习课程string
                    boolean hasPreview = false;
                    boolean hasVideo= false;
                    boolean hasLive = false;
                    // A section counts as present only when its list is non-null and non-empty. An
                    // empty list leaves that adapter's old data in place but hides the section.
                    if (bean.getPreviewList() != null && bean.getPreviewList().size() > 0) {
                        previewAdapter.setPreviewList(bean.getPreviewList());
                        hasPreview = true;
                    }

                    //更新录播课程string
                    if (bean.getVideoList() != null && bean.getVideoList().size() > 0) {
                        videoAdapter.setVideoList(bean.getVideoList());
                        hasVideo = true;
                    }
                    if (bean.getLiveList()!= null && bean.getLiveList().size() > 0) {
                        liveAdapter.setLiveList(bean.getLiveList());
                        hasLive = true;
                    }
                    updateSectionVisibility(hasPreview, hasVideo, hasLive);

                } else {
                    // A null parse hides all three sections, which makes the no-class layout
                    // appear.
                    updateSectionVisibility(false, false, false);
                }
            } else if (errCode == 40002) {
                dismissDialogs();

                showAlertWithCancelable("提示", jo.optString("errmsg"), "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View view) {
                        finish();
                    }
                }, false);
            } else {
                dismissDialogs();
                Toast.makeText(context, jo.optString("errmsg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialogs();
            toastNetworkError(context);
        }
    }

    /**
     * 处理获取列表
     */
    private void handleCourseListResponse(String s) {
        try {
            JSONObject jo = new JSONObject(s);

            int errCode = jo.optInt("errcode");
            if (errCode == 0) {
                Gson gson = new Gson();
                MainStudyCourseListData bean = gson.fromJson(s, MainStudyCourseListData.class);
                // A list with no entries binds nothing, so no subscription or detail request
                // follows.
                if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                    bindCourse(bean);
                }
            } else {
                // Any nonzero errcode on the list request leads to an alert whose button closes
                // the screen.
                showAlertWithCancelable("提示", jo.optString("errmsg"), "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View view) {
                        finish();
                    }
                }, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Views
     */
    public final void initViews() {
        courseList = (MyListView) findViewById(R.id.id_my_list);
        // The getters create each adapter here on first use; the listener setup below and all the
        // response handlers depend on them.
        courseList.setAdapter(getSubscribeHelper());
        courseList.setFocusable(true);

        previewList = (MyListView) findViewById(R.id.id_my_list_preview);
        previewList.setAdapter(getPreviewAdapter());
        previewList.setFocusable(false);

        videoList = (MyListView) findViewById(R.id.id_my_list_video_course);
        videoList.setAdapter(getVideoAdapter());
        videoList.setFocusable(false);

        liveList = (MyListView) findViewById(R.id.id_my_list_live_course);
        liveList.setAdapter(getLiveAdapter());
        liveList.setFocusable(false);

        //用户头像
        avatarView =  findViewById(R.id.myfragment_head_portrait_cnwi);
        //用户名
        userNameTv = findViewById(R.id.id_tv_user_name);
        //课程内容
        contentTv = findViewById(R.id.id_tv_content);
        //学习时间
        studyTimeTv =  findViewById(R.id.id_study_time);
        secondsTv =  findViewById(R.id.id_tv_seconds);

        layoutOne = findViewById(R.id.id_ll_one);
        layoutTwo =  findViewById(R.id.id_ll_two);
        threeLayout =  findViewById(R.id.id_ll_three);
        
        noClassLayout = findViewById(R.id.id_rl_no_class);
        
        findViewById(R.id.id_listen_time).setOnClickListener(clickListener);
        findViewById(R.id.image_back).setOnClickListener(clickListener);

        showUserInfo();

        //预习课程点击
        previewAdapter.setPreviewListener(bean -> openPreview(bean));
        //录播课程点击
        videoAdapter.setVideoListener(bean -> openVideo(bean));
        //直播课程点击
        liveAdapter.setHomeworkListener(bean -> openLive(bean));
    }

    private void openPreview(MainStudyCourseData.PreviewListBean previewListBean) {
        // The three openers differ only in the type string they pass: "1" for preview, "2" for
        // video and "3" for live. These match the numbers given to the preview and video adapters
        // in their getters.
        PaperFlow.startPublicPaper(context,className,previewListBean.getUuid(),"1",previewListBean.getZy_courseid(),previewListBean.getTitle());
    }


    private void openVideo(MainStudyCourseData.VideoListBean vide) {
        PaperFlow.startPublicPaper(context,className,vide.getUuid(),"2",vide.getZy_courseid(),vide.getTitle());
    }

    private void openLive(MainStudyCourseData.LiveListBean live) {
        PaperFlow.startPublicPaper(context,className,live.getUuid(),"3",live.getZy_courseid(),live.getTitle());
    }

    /**
     * Each section is toggled on its own flag, and noClassLayout shows only when all three are
     * false. Example: (false, true, false) shows the video section and hides the no-class layout.
     */
    public void updateSectionVisibility(boolean hasPreview, boolean hasVideo, boolean hasLive) {
        if (hasPreview) {
            layoutOne.setVisibility(View.VISIBLE);
        } else {
            layoutOne.setVisibility(View.GONE);
        }
        if (hasVideo) {
            layoutTwo.setVisibility(View.VISIBLE);
        } else {
            layoutTwo.setVisibility(View.GONE);
        }
        if (hasLive) {
            threeLayout.setVisibility(View.VISIBLE);
        } else {
            threeLayout.setVisibility(View.GONE);
        }
        if (!hasPreview && !hasVideo && !hasLive) {
            noClassLayout.setVisibility(View.VISIBLE);
        } else {
            noClassLayout.setVisibility(View.GONE);
        }
    }

    /**
     * onResume calls this every time, so the intent is read again only while no id is stored. Each
     * call leads to a new subscription query and detail request.
     */
    public void loadTrainingData() {
	    //没有课程id时从intent读取，仍没有则请求课程列表
        if (trainingId == null || trainingId.isEmpty()) {
            if (getIntent() != null) {
                trainingId = getIntent().getStringExtra("zyTrainingId");
                trainingTitle = getIntent().getStringExtra("zyTrainingTitle");
            }
        }

        if (trainingId == null || trainingId.isEmpty()) {
            requestCourseList();
        } else {
            bindCourse(null);
        }
    }

    /**
     * 如果传入固定的id则 直接提供相关的路径包请求。如果没有传递，则使用列表中 index 为0 的课程请求 路径包
     */
    public final void bindCourse(MainStudyCourseListData bean) {
        // null means "use trainingId and trainingTitle". Otherwise the first list entry is used,
        // and its id is stored in trainingId, so later resumes skip the list request.
        if (bean == null) {
            setContentText(trainingTitle == null ? "" : trainingTitle);
            if (subscribeHelper != null) {
                subscribeHelper.setCourseId(trainingId);
            }
            checkSubscribeForCourse(trainingId);
            requestCourseDetail(trainingId);
        } else {
            // get(0) relies on the caller having checked that the list is non-empty, as
            // handleCourseListResponse does.
            setContentText(bean.getData().get(0).getTitle());
            if (subscribeHelper != null) {
                subscribeHelper.setCourseId(bean.getData().get(0).getId());
            }
            trainingId = bean.getData().get(0).getId();
            checkSubscribeForCourse(trainingId);
            requestCourseDetail(trainingId);
        }
    }

    /**
     * 请求课程列表
     */
    public final void requestCourseList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());

        VolleyHttpUtil.sendPostRequest(OpenClassActivity.this, getClass()
                .getSimpleName(), App.baseUrl +"/zypublicclass/getcourselist", "【公开课】获取课程列表", params, s -> handleCourseListResponse(s), e -> onCourseListError(e));
    }

    public void setContentText(String s) {
        contentTv.setText(s);
    }

    /**
     * 显示当前有关的听课时间
     * @param learnTime 听课时间
     */
    public void showStudyTime(long learnTime) {
        // Example: 299 shows "299 秒", and 3599 shows 3599/60 = 59 "分钟", because integer division
        // drops the remainder. Values from 3600 upward are formatted by AppUtils.secondsToHours.
        if (learnTime < 300) { // 特殊处理 如果低于 300秒 则显示秒
            studyTimeTv.setText(String.valueOf(learnTime));
            secondsTv.setText("秒");

        } else if (learnTime < 3600) { //如果低于一个小时 则显示分钟
            long m = learnTime / 60;
            studyTimeTv.setText(String.valueOf(m));
            secondsTv.setText("分钟");
        } else { //高于一个小时显示小时数
            studyTimeTv.setText(AppUtils.secondsToHours(learnTime));
            secondsTv.setText("小时");
        }
    }

    /**
     * 显示头像 和昵称
     */
    public void showUserInfo() {
        // When App.isDebugBuild is true, the guest name and default icon are shown instead of the
        // stored account.
        if (!App.isDebugBuild){
            Account account = App.loadAccount(context);
            if (null != account) {
                userNameTv.setText(account.getNickname());
                avatarView.setImageUrl(account.getIcon(), App.imageLoader);
            }
        }else {
            userNameTv.setText("游客");
            avatarView.setDefaultImageResId(R.mipmap.default_icon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_class);

        // Read once here; loadTrainingData reads the extras again only while the id is still
        // empty.
        if (getIntent() != null) {
            trainingId = getIntent().getStringExtra("zyTrainingId");
            trainingTitle = getIntent().getStringExtra("zyTrainingTitle");
        }

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The training data is loaded first; then the separate notification-triggered subscription
        // query may be sent.
        loadTrainingData();
        checkSubscribeStatus();
    }

    public void showListenTimeDialog() {
        //查看听课时间弹框
        View dialogView = View.inflate(context, R.layout.dialog_listen_time, null);
        //获取听课时间
        TextView timeTv = dialogView.findViewById(R.id.id_tv_time);
        // Shows the value set by the last course response: the server sync time, or the current
        // time when none was returned.
        timeTv.setText(syncLearnTime);
        final CustomDialog dialog = new CustomDialog(context, 0, 0,
                dialogView, R.style.MyDialogStyle);
        dialog.setCancelable(true);
        dialog.show();

        //关闭弹框
        dialog.findViewById(R.id.id_image_close).setOnClickListener(v -> dismissDialog(dialog,v));
    }

    public static void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Each getter creates its adapter once and returns the same instance afterward. The 1 and 2
     * passed here tell the preview adapter apart from the video adapter.
     */
    public MainStudyCourseAdapter getPreviewAdapter(){
        if (null == previewAdapter) {
            previewAdapter = new MainStudyCourseAdapter(context,1);
        }
        return previewAdapter;
    }

    public MainStudyCourseAdapter getVideoAdapter(){
        if (null == videoAdapter) {
            videoAdapter = new MainStudyCourseAdapter(context,2);
        }
        return videoAdapter;
    }

    public MainStudyLiveAdapter getLiveAdapter(){
        if (null == liveAdapter){
            liveAdapter = new MainStudyLiveAdapter(context);
        }
        return liveAdapter;
    }

    /**
     * The reminder adapter is created with this screen's className as well as the context.
     */
    public StudyRemindAdapter getSubscribeHelper(){
        if (null == subscribeHelper) {
            subscribeHelper = new StudyRemindAdapter(context,className);
        }
        return subscribeHelper;
    }


}
