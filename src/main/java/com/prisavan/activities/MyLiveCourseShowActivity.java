/*
 * Shows one live lesson passed in as a JSON "viplist" extra: its title, time, teacher, live-state
 * buttons, class documents, an in-class practice entry and a four-part star evaluation. onCreate
 * parses the extras in initData, then binds and fills the views in initViews, then asks the server
 * for the document list. The last-paper request starts in initData and runs again on each
 * onResume, but only when the lesson has a task id. The evaluation dialog is built anew on each
 * opening, and its ratings and text live in fields, so a draft survives closing it. Submission and
 * detail requests go through requestApiWithIndex and come back to onJsonWithData under 289 and
 * 4641, while the document and paper requests use Volley callbacks directly.
 */
package com.prisavan.activities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.JiangyiListData;
import com.prisavan.bean.NewLiveCourseData;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan.offline.activity.TbsActivity;
import cn.talnono.view.FullRatingBar;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.HomeworkPaperLauncher;
import app.util.LiveRoomLoader;
import app.util.PlayPositionReporter;
import app.util.VolleyHttpUtil;

/**
 * 直播界面
 */
public class MyLiveCourseShowActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * Views bound in initViews. study1View opens the type "3" document, study2View and
     * livingLayout open the live room, and study3View is the practice button.
     */
    public TextView courseTitleView, timeView, teacherView, study1View, study2View, study3View, studyScoreView,
            liveTimeView, noSeeText, noOpenText, noOpen1Text, evaluationStatusText,generatingView, scoreView;
    /**
     * module is read from the "model" extra and sent as "module" in the evaluation requests.
     * paperId and curState are filled by onLastPaperLoaded and stay null until it succeeds.
     */
    public String liveId, courseId, module, advise, memberSystemId, courseTitle, categoryTitle, commodityTitle,
            isEvaluation, evaluationType, paperId,curState;
    /**
     * Each starNValue holds the rating last given to bar N, with 0 meaning not rated.
     * submitEvaluation refuses while any is 0, and postEvaluation sends them doubled in the order
     * star2, star3, star4, a fixed 10, star1.
     */
    public float star2Value = 0;
    public float star3Value = 0;
    public float star4Value = 0;
    public float star1Value = 0;

    /**
     * Replaced by a new Dialog each time showEvaluationDialog runs; the 289 success branch
     * dismisses the latest one.
     */
    public Dialog evaluationDialog;
    /**
     * Bound to the latest dialog's views in showEvaluationDialog and null until the dialog first
     * opens. onJsonWithData and updateStarLabel write to these, so a 4641 reply with stars needs
     * the dialog to have been shown.
     */
    public FullRatingBar star1Bar, star2Bar, star3Bar, star4Bar;
    public TextView textStar1, textStar2, textStar3, textStar4, wordNumberText;
    public EditText adviseEdit;
    public RelativeLayout evaluationButtonLayout,yuxiLayout,kejianLayout,jiangyiLayout;
    public LinearLayout livingLayout,kjAndJyLayout,practiseLayout;
    /**
     * Created, enabled and given the lesson's channel, module, course and term ids in initData.
     */
    public PlayPositionReporter presenter;
    /**
     * Parsed from the "viplist" extra. Most display text, state checks and request ids are read
     * from it, so it must be non-null once initData returns.
     */
    public NewLiveCourseData.VipListBean vipItem;
    /**
     * adviseText keeps the dialog's typed text across openings. fileUrlN, fileTitleN and fileTypeN
     * come from document list items whose type is "N", and onClick may fill fileTypeN from the URL
     * extension.
     */
    public String adviseText,fileUrl1,fileTitle1,fileUrl2,fileTitle2,fileUrl3,fileTitle3,fileType1,fileType2,fileType3;
    public RelativeLayout evaluationLayout,practiseFinishLayout,practiseWaitLayout;

    /**
     * Starts from vipItem.getIsEvaluation() and is set to 1 when the detail reply reports
     * isEvaluation "1". At 1, the dialog loads the stored evaluation read-only instead of offering
     * editable bars.
     */
    public int evaluationState;//1：评价完成

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live_course_show);
        // Paired with the unregister in onDestroy, so receiveMessage gets String events only while
        // this screen exists.
        EventBus.getDefault().register(this);
        // initData must run first, because it sets vipItem and courseId, which both initViews and
        // loadLiveDocuments read.
        initData(getIntent());
        // Views must be bound before loadLiveDocuments, since its reply shows or hides the
        // document layouts found here.
        initViews();
        loadLiveDocuments();
    }

    /**
     * Posts the session, user, market, channel number and course id. The JSON reply goes to
     * onLiveDocumentsLoaded and a network failure to onLiveDocumentsError.
     */
    public final void loadLiveDocuments() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("channelNumber", vipItem.getChannelNumber());
        params.put("courseId", courseId);
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl+"/live/getlivedocumentList", "获取直播课件列表",
                params, this::onLiveDocumentsLoaded, this::onLiveDocumentsError);

    }

    /**
     * vipItem is parsed from getIntent() while the other extras come from the argument; the two
     * are the same object when onCreate calls this.
     */
    public final void initData(Intent intent) {
        // Gson returns null for a missing extra, and the later vipItem calls would then throw, so
        // callers must supply "viplist".
        vipItem= new Gson().fromJson(getIntent().getStringExtra("viplist"), NewLiveCourseData.VipListBean.class);
        liveId = intent.getStringExtra("liveid");
        module = intent.getStringExtra("model");
        memberSystemId = intent.getStringExtra("memberSystemid");
        courseTitle = intent.getStringExtra("coursetitle");
        categoryTitle = intent.getStringExtra("categorytitle");
        commodityTitle = intent.getStringExtra("commoditytitle");
        courseId = vipItem.getCourseId();
        // An empty course id on the lesson falls back to the first course of the stored selected
        // category.
        if (TextUtils.isEmpty(courseId)) courseId = App.loadSelectedCategory().firstCourse.getId();
        // Fixed to "2" here, which makes postEvaluation take its first branch.
        evaluationType = "2";
        evaluationState = vipItem.getIsEvaluation();

        //开始记录
        presenter=new PlayPositionReporter(this);
        // The reporter is enabled before its first report, which carries the channel number,
        // module, course id and term id with empty strings in the other positions.
        presenter.setEnabled(true);
        presenter.reportLivePosition(vipItem.getChannelNumber(),"",module,"","",courseId,vipItem.getTermId());
        //请求上次学习试卷，从而判断显示练习状态
        if (!TextUtils.isEmpty(vipItem.getTaskId())){
            // The reply touches study3View, which initViews binds later. Volley delivers responses
            // on the main thread, so they arrive after onCreate has finished.
            loadLastPaper();
        }
    }

    /**
     * Binds views and click targets, then fills the header and sets the evaluation entry and
     * practice row from vipItem. It ends with refreshPracticeButton, whose state rules take
     * precedence.
     */
    public final void initViews(){
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        courseTitleView = (TextView) findViewById(R.id.tv_course_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        teacherView = (TextView) findViewById(R.id.tv_teacher_name);
        study1View = (TextView) findViewById(R.id.tv_study1);
        study2View = (TextView) findViewById(R.id.tv_study2);
        study3View = (TextView) findViewById(R.id.tv_study3);
        livingLayout = (LinearLayout) findViewById(R.id.ll_living);
        studyScoreView = (TextView) findViewById(R.id.tv_study_score);
        liveTimeView = (TextView) findViewById(R.id.tv_live_time);
        noSeeText = (TextView) findViewById(R.id.tv_no_see);
        noOpenText = (TextView) findViewById(R.id.no_open);
        noOpen1Text = (TextView) findViewById(R.id.no_open1);
        evaluationStatusText = (TextView) findViewById(R.id.no_open2);
        generatingView =(TextView) findViewById(R.id.id_tv_generating);
        practiseLayout = (LinearLayout) findViewById(R.id.isShowPractice);
        practiseFinishLayout = findViewById(R.id.layout_practice_finish);
        practiseWaitLayout = findViewById(R.id.layout_practice_wait);
        scoreView =findViewById(R.id.tv_study_score1);
        study1View.setOnClickListener(this);
        study2View.setOnClickListener(this);
        livingLayout.setOnClickListener(this);

        yuxiLayout = ((RelativeLayout) findViewById(R.id.layout_yuxi));
        kjAndJyLayout = ((LinearLayout)findViewById(R.id.layout_kjandjy));
        kejianLayout = (RelativeLayout) findViewById(R.id.layout_kejian);
        jiangyiLayout = ((RelativeLayout)findViewById(R.id.layout_jiangyi));
        kejianLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);

        generatingView.setOnClickListener(this);
        evaluationLayout = findViewById(R.id.rl_evaluation);
        evaluationLayout.setOnClickListener(this);
        courseTitleView.setText(vipItem.getTitle());
        // Year and date are joined with no gap, then a U+2000 space separates them from the
        // duration.
        timeView.setText(vipItem.getLiveYear() + vipItem.getLiveDate() + "\u2000" +
                vipItem.getLiveDuration());
        // Every "老师" in the teacher string is removed; getTeacher() must not return null here.
        String str = vipItem.getTeacher().replace("老师", "");
        teacherView.setText("" + str);
        liveTimeView.setText(vipItem.getLiveDuration());
        // A value of 1 shows the not-watched hint and locks the evaluation entry. Any other value
        // enables it, with a label chosen by evaluationState.
        if (vipItem.getIsShowUnWactch() == 1) {
            noSeeText.setVisibility(View.VISIBLE);
            evaluationStatusText.setText("未开放");
            evaluationLayout.setEnabled(false);
        } else {
            noSeeText.setVisibility(View.GONE);
            evaluationLayout.setEnabled(true);
            if (evaluationState==1){
                evaluationStatusText.setText("已完成评价");
            }else {
                evaluationStatusText.setText("去评价");
            }
        }
        // Practice state 0 hides the practice row. In an open state, 1 shows the finished layout
        // with a view button and 2 shows the waiting layout with a practise button. Any other
        // value enables study3View but leaves its text and listener unchanged.
        if (vipItem.getPractiseState() == 0){
            practiseLayout.setVisibility(View.GONE);
        }else {
            // Practice opens only in the live, replay and clipping states from the three
            // constants; every other state shows it disabled as "未开放".
            if (TextUtils.equals(vipItem.getState(),LIVE_SHOW_NOW)
                    ||TextUtils.equals(vipItem.getState(),REPLAY)
                    ||TextUtils.equals( vipItem.getState(),DELETING)){
                study3View.setEnabled(true);
                if (vipItem.getPractiseState() == 1){
                    study3View.setText("去查看");
                    practiseFinishLayout.setVisibility(View.VISIBLE);
                    practiseWaitLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(vipItem.getTotalScore())){
                        // totalScore must parse as a double, or Double.valueOf throws
                        // NumberFormatException. It is then formatted by AppUtils.formatInteger,
                        // and an empty score shows "0".
                        scoreView.setText(AppUtils.formatInteger(Double.valueOf(vipItem.getTotalScore())));
                    }else {
                        scoreView.setText("0");
                    }
                    // The listener reads paperId when clicked rather than now, so it uses the id
                    // onLastPaperLoaded stores, or null if that reply has not arrived.
                    study3View.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            HomeworkPaperLauncher.start(context, requestTag, vipItem.getTaskId(), paperId, "", false, true);
                        }
                    });
                }else if (vipItem.getPractiseState() == 2){
                    study3View.setText("去练习");
                    practiseWaitLayout.setVisibility(View.VISIBLE);
                    practiseFinishLayout.setVisibility(View.GONE);
                    study3View.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // Passes the task id as "id" and the current paperId as "mPaperId".
                            startActivity(new Intent(MyLiveCourseShowActivity.this, LivePractiseStartActivity.class)
                                    .putExtra("id",vipItem.getTaskId())
                                    .putExtra("mPaperId",paperId));
                        }
                    });
                }
            }else{
                study3View.setText("未开放");
                study3View.setEnabled(false);
                practiseWaitLayout.setVisibility(View.VISIBLE);
                practiseFinishLayout.setVisibility(View.GONE);
            }

        }
        // Runs last, so for "待开始" and "即将开始" its evaluation lock overrides the enabled state set
        // above.
        refreshPracticeButton();
    }
    /**
     * Server state strings compared with vipItem.getState(). initViews and onLastPaperLoaded treat
     * these three as the states where practice opens.
     */
    private static final String LIVE_SHOW_NOW = "直播中";
    private static final String REPLAY = "回看中";
    private static final String DELETING = "剪辑中";
    /**
     * Sets the watch button, live layout, generating view and, for two states, the evaluation
     * lock, from vipItem's state string. A state matching none of the branches falls to the gray
     * "无回放" button.
     */
    public final void refreshPracticeButton() {
        //当直播前的状态
        if (TextUtils.equals(vipItem.getState(), "待开始")) {
            study2View.setBackgroundResource(R.drawable.shape_btn_study_gray);
            study2View.setText("未开始");
            evaluationStatusText.setText("未开放");
            evaluationLayout.setEnabled(false);
        } else if (TextUtils.equals(vipItem.getState(), LIVE_SHOW_NOW)) {
            //当直播中的状态
            study2View.setVisibility(View.GONE);
            // While live, livingLayout replaces study2View; onClick sends both to the live room.
            livingLayout.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.equals(vipItem.getState(), REPLAY)) {
                study2View.setBackgroundResource(R.drawable.shape_btn_study_red);
                study2View.setText("看回放");
                study2View.setTextColor(getResources().getColor(R.color.gfe6d04));
            } else if (TextUtils.equals(vipItem.getState(), DELETING)) {
                //无回放状态:节目剪辑中
                study2View.setVisibility(View.GONE);
                // generatingView takes study2View's place while the replay is clipped, and
                // clicking it also opens the live room.
                generatingView.setVisibility(View.VISIBLE);
                study2View.setBackgroundResource(R.drawable.shape_btn_study_gray);
                study2View.setText("回放生成中");
            } else if (TextUtils.equals(vipItem.getState(), "即将开始")) {
                study2View.setBackgroundResource(R.drawable.shape_btn_study_red);
                study2View.setText("即将开始");
                study2View.setTextColor(getResources().getColor(R.color.gfe6d04));
                // Same evaluation lock as the "待开始" branch.
                evaluationStatusText.setText("未开放");
                evaluationLayout.setEnabled(false);
            } else {
                study2View.setBackgroundResource(R.drawable.shape_btn_study_gray);
                study2View.setText("无回放");
            }
        }
    }

    /**
     * Inflates a bottom-sheet evaluation dialog and rebinds the star, label, text and button
     * fields to its views. It is filled either from the draft fields or, when already evaluated,
     * from the server.
     */
    public final void showEvaluationDialog() {
        evaluationDialog = new Dialog(context, R.style.dialog_style);
        evaluationDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_live_evaluation, null);
        // Window features must be requested before setContentView is called further down, or the
        // platform throws.
        evaluationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = evaluationDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            /* 去除dialog的默认边距 */
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            ImageView goBackIv = view.findViewById(R.id.iv_go_back);
            goBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluationDialog.dismiss();
                }
            });
            // These fields now point at this dialog's views, so later callbacks update the newest
            // dialog only.
            star1Bar = (FullRatingBar) view.findViewById(R.id.star1);
            star2Bar = (FullRatingBar) view.findViewById(R.id.star2);
            star3Bar = (FullRatingBar) view.findViewById(R.id.star3);
            star4Bar = (FullRatingBar) view.findViewById(R.id.star4);
            textStar1 = (TextView) view.findViewById(R.id.text_star1);
            textStar2 = (TextView) view.findViewById(R.id.text_star2);
            textStar3 = (TextView) view.findViewById(R.id.text_star3);
            textStar4 = (TextView) view.findViewById(R.id.text_star4);
            adviseEdit = (EditText) view.findViewById(R.id.act_grade_edit);
            wordNumberText = (TextView) view.findViewById(R.id.tv_wordnumber);
            evaluationButtonLayout = (RelativeLayout) view.findViewById(R.id.btn_layout);
            // When evaluated, the bars are filled later by the 4641 reply. Otherwise the draft
            // ratings and text are restored before the listeners are attached, so these setStar
            // calls cannot reach the listeners.
            if (evaluationState==1){
                requestEvaluationDetail();
            }else {
                star1Bar.setStar(star1Value);
                star2Bar.setStar(star2Value);
                star3Bar.setStar(star3Value);
                star4Bar.setStar(star4Value);
                if (!TextUtils.isEmpty(adviseText)) {
                    adviseEdit.setText(adviseText);
                }
                evaluationButtonLayout.setVisibility(View.VISIBLE);
                //设置监听
                star1Bar.setOnRatingChangeListener(this::onStar1Changed);
                star2Bar.setOnRatingChangeListener(this::onStar2Changed);
                star3Bar.setOnRatingChangeListener(this::onStar3Changed);
                star4Bar.setOnRatingChangeListener(this::onStar4Changed);
            }

            // Attached in both modes; in the evaluated mode the 4641 reply hides this button.
            evaluationButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitEvaluation();
                }
            });

        }
        // Binds to the freshly inflated adviseEdit, so each dialog carries a single watcher.
        bindAdviseWatcher();
        evaluationDialog.setContentView(view);
        evaluationDialog.show();
    }

    /**
     * Each onStarNChanged keeps the rating in its field, which preserves the draft between
     * openings, and refreshes that bar's label.
     */
    private void onStar1Changed(float v) {
        star1Value = v;
        updateStarLabel(v, 1);
    }

    private void onStar2Changed(float v) {
        star2Value = v;
        updateStarLabel(v, 2);
    }

    private void onStar3Changed(float v) {
        star3Value = v;
        updateStarLabel(v, 3);
    }

    private void onStar4Changed(float v) {
        star4Value = v;
        updateStarLabel(v, 4);
    }

    /**
     * Picks a label from the doubled rating: (0,4] gives "一般", (4,8] gives "满意" and above 8 gives
     * "非常满意". So 2 maps to 4 and "一般", 2.5 maps to 5 and "满意", and 4.5 maps to 9 and "非常满意". A
     * rating of 0 or less leaves text null, and the placeholder is shown instead. Only label 1
     * also switches typeface and colour. Star numbers outside 1 to 4 change nothing.
     */
    public final void updateStarLabel(float v, int star) {
        String text = null;
        if (v * 2 <= 4 && v * 2 > 0) {
            text = "一般";
        } else if (v * 2 <= 8 && v * 2 > 4) {
            text = "满意";
        } else if (v * 2 > 8) {
            text = "非常满意";
        }
        switch (star) {
            case 1:
                if (v > 0) {
                    textStar1.setText(text);
                    textStar1.setTypeface(Typeface.DEFAULT_BOLD);
                    textStar1.setTextColor(getResources().getColor(R.color.g333333));
                } else {
                    textStar1.setTypeface(Typeface.DEFAULT);
                    textStar1.setTextColor(getResources().getColor(R.color.g999999));
                    textStar1.setText("轻点评分 我们需要您的鼓励～");
                }
                break;
            case 2:
                if (v > 0) {
                    textStar2.setText(text);
                } else {
                    textStar2.setText("轻点评分");
                }
                break;
            case 3:
                if (v > 0) {
                    textStar3.setText(text);
                } else {
                    textStar3.setText("轻点评分");
                }
                break;
            case 4:
                if (v > 0) {
                    textStar4.setText(text);
                } else {
                    textStar4.setText("轻点评分");
                }
                break;
        }
    }

    public final void submitEvaluation() {
        // The text is read at submit time, not from adviseText.
        advise = adviseEdit.getText().toString();
        // All four bars must be rated; any zero only shows the reminder toast.
        if (star2Value == 0||(star3Value == 0)||(star4Value == 0)||(star1Value == 0)){
            CustomToast.makeToast(this.getApplicationContext(), "请给一下小星星哦~", Toast.LENGTH_SHORT).show();
        }else{
            postEvaluation();
        }
    }

    @Override
    public void sendErrorMessage(int reqType, int errCode, String errInfo) {
        // Only error 40003 on the submit request gets its own message. Every other error is
        // handled as on any screen: the server's message, or the login for a session ended.
        if (reqType == 289 && errCode == 40003) {
            // 289 is the request index both postEvaluation branches send.
            showErrorMessage("评价语不能包含特殊字符~");
        } else {
            super.sendErrorMessage(reqType, errCode, errInfo);
        }
    }

    @Override
    public void onJsonWithData(JSONObject jsonObject, int reqType, Object tag) {
        // The base handling runs before the index-specific branches.
        super.onJsonWithData(jsonObject, reqType, tag);
        // 4641 is the evaluation detail reply from requestEvaluationDetail.
        if (reqType == 4641) {
            isEvaluation = jsonObject.optString("isEvaluation");
            String messageContent = jsonObject.optString("advise");
            String messageStar = jsonObject.optString("xing");
            // Only "1" counts as evaluated; this branch raises evaluationState to 1 but never
            // lowers it.
            if (TextUtils.equals("1", isEvaluation)) {
                evaluationStatusText.setText("已完成评价");
                evaluationState=1;
            } else {
                evaluationStatusText.setText("去评价");
            }
            if (!TextUtils.isEmpty(messageStar)) {
                // All four arrays are separate splits of the same string and hold the same values.
                // "xing" needs at least five comma-separated numbers, or the index reads throw
                // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                // NumberFormatException. Fields 0, 1, 2 and 4 feed bars 2, 3, 4 and 1, matching
                // the order postEvaluation writes; field 3, the fixed 10, is not read.
                String[] messageStarArray1 = messageStar.split(",");
                String[] messageStarArray2 = messageStar.split(",");
                String[] messageStarArray3 = messageStar.split(",");
                String[] messageStarArray4 = messageStar.split(",");
                AppLog.info("xingxingsss", messageStarArray1[4] + messageStarArray2[0] + messageStarArray3[1] + messageStarArray4[2]);
                // Each field is doubled and bucketed into whole stars: [1,3) gives 1, [3,5) gives
                // 2, [5,7) gives 3, [7,9) gives 4, and 9 or more gives 5. For example, 2.5 doubles
                // to 5 and gives 3 stars. A doubled value below 1 leaves the bar unchanged.
                if ((Float.parseFloat(messageStarArray1[4]) * 2) >= 1 && (Float.parseFloat(messageStarArray1[4]) * 2) < 3) {
                    star1Bar.setStar(1);
                } else if ((Float.parseFloat(messageStarArray1[4]) * 2) >= 3 && (Float.parseFloat(messageStarArray1[4]) * 2) < 5) {
                    star1Bar.setStar(2);
                } else if ((Float.parseFloat(messageStarArray1[4]) * 2) >= 5 && (Float.parseFloat(messageStarArray1[4]) * 2) < 7) {
                    star1Bar.setStar(3);
                } else if ((Float.parseFloat(messageStarArray1[4]) * 2) >= 7 && (Float.parseFloat(messageStarArray1[4]) * 2) < 9) {
                    star1Bar.setStar(4);
                } else if ((Float.parseFloat(messageStarArray1[4]) * 2) >= 9 && (Float.parseFloat(messageStarArray1[4]) * 2) <= 10) {
                    star1Bar.setStar(5);
                } else if ((Float.parseFloat(messageStarArray1[4]) * 2) > 10) {
                    star1Bar.setStar(5);
                }
                if ((Float.parseFloat(messageStarArray2[0]) * 2) >= 1 && (Float.parseFloat(messageStarArray2[0]) * 2) < 3) {
                    star2Bar.setStar(1);
                } else if ((Float.parseFloat(messageStarArray2[0]) * 2) >= 3 && (Float.parseFloat(messageStarArray2[0]) * 2) < 5) {
                    star2Bar.setStar(2);
                } else if ((Float.parseFloat(messageStarArray2[0]) * 2) >= 5 && (Float.parseFloat(messageStarArray2[0]) * 2) < 7) {
                    star2Bar.setStar(3);
                } else if ((Float.parseFloat(messageStarArray2[0]) * 2) >= 7 && (Float.parseFloat(messageStarArray2[0]) * 2) < 9) {
                    star2Bar.setStar(4);
                } else if ((Float.parseFloat(messageStarArray2[0]) * 2) >= 9 && (Float.parseFloat(messageStarArray2[0]) * 2) <= 10) {
                    star2Bar.setStar(5);
                } else if ((Float.parseFloat(messageStarArray2[0]) * 2) > 10) {
                    star2Bar.setStar(5);
                }
                if ((Float.parseFloat(messageStarArray3[1]) * 2) >= 1 && (Float.parseFloat(messageStarArray3[1]) * 2) < 3) {
                    star3Bar.setStar(1);
                } else if ((Float.parseFloat(messageStarArray3[1]) * 2) >= 3 && (Float.parseFloat(messageStarArray3[1]) * 2) < 5) {
                    star3Bar.setStar(2);
                } else if ((Float.parseFloat(messageStarArray3[1]) * 2) >= 5 && (Float.parseFloat(messageStarArray3[1]) * 2) < 7) {
                    star3Bar.setStar(3);
                } else if ((Float.parseFloat(messageStarArray3[1]) * 2) >= 7 && (Float.parseFloat(messageStarArray3[1]) * 2) < 9) {
                    star3Bar.setStar(4);
                } else if ((Float.parseFloat(messageStarArray3[1]) * 2) >= 9 && (Float.parseFloat(messageStarArray3[1]) * 2) <= 10) {
                    star3Bar.setStar(5);
                } else if ((Float.parseFloat(messageStarArray3[1]) * 2) > 10) {
                    star3Bar.setStar(5);
                }
                if ((Float.parseFloat(messageStarArray4[2]) * 2) >= 1 && (Float.parseFloat(messageStarArray4[2]) * 2) < 3) {
                    star4Bar.setStar(1);
                } else if ((Float.parseFloat(messageStarArray4[2]) * 2) >= 3 && (Float.parseFloat(messageStarArray4[2]) * 2) < 5) {
                    star4Bar.setStar(2);
                } else if ((Float.parseFloat(messageStarArray4[2]) * 2) >= 5 && (Float.parseFloat(messageStarArray4[2]) * 2) < 7) {
                    star4Bar.setStar(3);
                } else if ((Float.parseFloat(messageStarArray4[2]) * 2) >= 7 && (Float.parseFloat(messageStarArray4[2]) * 2) < 9) {
                    star4Bar.setStar(4);
                } else if ((Float.parseFloat(messageStarArray4[2]) * 2) >= 9 && (Float.parseFloat(messageStarArray4[2]) * 2) <= 10) {
                    star4Bar.setStar(5);
                } else if ((Float.parseFloat(messageStarArray4[2]) * 2) > 10) {
                    star4Bar.setStar(5);
                }
                // Locks the dialog read-only: bars stop taking clicks, the submit button hides and
                // the text box cannot take focus.
                star1Bar.setClickable(false);
                star2Bar.setClickable(false);
                star3Bar.setClickable(false);
                star4Bar.setClickable(false);
                evaluationButtonLayout.setVisibility(View.GONE);
                adviseEdit.setFocusable(false);
                adviseEdit.setText(messageContent);
                // The rating fields take the same server fields as the bars, and the labels are
                // then refreshed from them.
                star2Value = Float.parseFloat("" + messageStarArray1[0]);
                star3Value = Float.parseFloat("" + messageStarArray2[1]);
                star4Value = Float.parseFloat("" + messageStarArray3[2]);
                star1Value = Float.parseFloat("" + messageStarArray4[4]);
                updateStarLabel(star1Value, 1);
                updateStarLabel(star2Value, 2);
                updateStarLabel(star3Value, 3);
                updateStarLabel(star4Value, 4);
            }
        } else if (reqType == 289) {
            CustomToast.makeToast(context, "发布成功，感谢您的评价~", Toast.LENGTH_SHORT).show();
            evaluationDialog.dismiss();
            requestEvaluationDetail();
        }
    }

    /**
     * 获取评价详情
     */
    public  void requestEvaluationDetail() {
        final HashMap<String, String> params = new HashMap<>();

        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseId", courseId);
        params.put("market", App.channelName);
        params.put("module", module);
        params.put("liveId", vipItem.getChannelNumber());
        params.put("vid", "");
        requestApiWithIndex(App.baseUrl + "/knowPoint/getEvaluationDetail", "获取视频评价详情", params,
                4641);
    }

    /**
     * Sends the typed advice and the four ratings doubled. With star2 4, star3 5, star4 3 and
     * star1 4.5, the list is "8.0,10.0,6.0,10,9.0", because float concatenation prints one
     * decimal.
     */
    public void postEvaluation() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", courseId);
        params.put("module", module);
        params.put("advise", advise);
        params.put("clientype", "androidapp");
        // The two branches differ in key names ("Type"/"type", "evaluation"/"xing",
        // "vid"/"vod_id") and in endpoint, but both reply under 289.
        if ("2".equals(evaluationType)) {
            params.put("Type", evaluationType);
            params.put("vid", vipItem.getChannelNumber());
            params.put("evaluation", "" + star2Value * 2
                    + "," + star3Value * 2 + "," + star4Value * 2 + ",10,"
                    + star1Value * 2);
            requestApiWithIndex(App.baseUrl + "/video/evaluateAuditionClass", "【直播】新示例官网评价视频、直播", params,
                    289);
        } else {
            params.put("type", evaluationType);
            params.put("xing", "" + star2Value * 2
                    + "," + star3Value * 2 + "," + star4Value * 2 + ",10,"
                    + star1Value * 2);
            params.put("vod_id", vipItem.getChannelNumber());
            requestApiWithIndex(App.baseUrl + "/knowPoint/evaluationKnowPointVideo", "【章节课】评价视频", params,
                    289);
        }
    }
    /**
     * Sends the task id with flag "1". Replies go to onLastPaperLoaded and failures are dropped by
     * ignoreLastPaperError.
     */
    public final void loadLastPaper(){
        final HashMap<String,String> params = new HashMap<>();
        params.put("uid",App.getAccount(context).getUid());
        params.put("sessionid",App.getAccount(context).getSessionid());
        params.put("id", vipItem.getTaskId());
        params.put("market", App.channelName);                                              //渠道
        params.put("from","androidapp");
        params.put("flag","1");

        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/zy/getLastPaper",
                "【随堂练习】获取上次学习试卷", params, this::onLastPaperLoaded, MyLiveCourseShowActivity::ignoreLastPaperError);
    }
    private void onLiveDocumentsLoaded(String response) {
        // Runs before parsing, so any progress dialog closes even when the JSON is malformed.
        dismissDialogs();

        try {
            JSONObject jsonObject = new JSONObject(response);
            int errCode = jsonObject.optInt("errcode");
            String errInfo = jsonObject.optString("errmsg");
            if (errCode == 0) {
                // The whole reply is mapped, and getList() must be non-null for the size check.
                JiangyiListData jiangyiListData = new Gson().fromJson(jsonObject.toString(), JiangyiListData.class);
                if (jiangyiListData.getList().size() > 0) {
                    // When several items share a type, the last one wins. Types other than "1",
                    // "2" and "3" are ignored.
                    for (int i = 0; i < jiangyiListData.getList().size(); i++) {
                        if ("1".equals(jiangyiListData.getList().get(i).getType())) {
                            fileUrl1 = jiangyiListData.getList().get(i).getFileUrl();
                            fileTitle1 = jiangyiListData.getList().get(i).getTitle();
                            fileType1=jiangyiListData.getList().get(i).getFileType();
                        }
                        if ("2".equals(jiangyiListData.getList().get(i).getType())) {
                            fileUrl2 = jiangyiListData.getList().get(i).getFileUrl();
                            fileTitle2 = jiangyiListData.getList().get(i).getTitle();
                            fileType2=jiangyiListData.getList().get(i).getFileType();
                        }
                        if ("3".equals(jiangyiListData.getList().get(i).getType())) {
                            fileUrl3 = jiangyiListData.getList().get(i).getFileUrl();
                            fileTitle3 = jiangyiListData.getList().get(i).getTitle();
                            fileType3=jiangyiListData.getList().get(i).getFileType();
                        }
                    }

                }
            } else {
                showErrorMessage(errInfo);
            }
            // The visibility rules also run after an error reply, using whatever the fields
            // already hold; on the first load those are null, so the layouts hide.
            if (!TextUtils.isEmpty(fileUrl3))
                yuxiLayout.setVisibility(View.VISIBLE);
            else {
                yuxiLayout.setVisibility(View.GONE);
            }

            // The combined row hides only when both type 1 and type 2 URLs are empty; otherwise
            // each of its two entries shows by its own URL.
            if (TextUtils.isEmpty(fileUrl2) && TextUtils.isEmpty(fileUrl1)) {
                kjAndJyLayout.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(fileUrl2))
                    kejianLayout.setVisibility(View.VISIBLE);
                else {
                    kejianLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(fileUrl1))
                    jiangyiLayout.setVisibility(View.VISIBLE);
                else {
                    jiangyiLayout.setVisibility(View.GONE);
                }
                kjAndJyLayout.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // A malformed reply leaves every layout as it was.
            e.printStackTrace();
        }
    }


    private void onLiveDocumentsError(VolleyError error) {
        // A network failure only toasts; the document layouts keep their layout-file visibility.
        showToast(R.string.network_error);

    }

    /**
     * Failures of the last-paper request are dropped, so the practice row keeps the state
     * initViews or an earlier reply gave it.
     */
    public static void ignoreLastPaperError(VolleyError volleyError) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_living:
            case R.id.tv_study2:
            case R.id.id_tv_generating:
                // context is cast to BaseApiActivity, so it must refer to an activity of that
                // type. The lesson's ids and names are passed along with commodityTitle,
                // memberSystemId and categoryTitle from the extras.
                new LiveRoomLoader(
                        (BaseApiActivity) context,
                        vipItem.getChannelNumber(),
                        vipItem.getType(),
                        vipItem.getCourseId(),
                        vipItem.getCourseName(),
                        commodityTitle,
                        memberSystemId,
                        categoryTitle,
                        vipItem.getCategoryId(),
                        vipItem.getTermId()
                ).reloadVideoCode();
                break;
            case R.id.rl_evaluation:
                showEvaluationDialog();
                break;
            case R.id.layout_jiangyi:
                if (!TextUtils.isEmpty(fileUrl1)) {
                    // Takes the text after the last '.', lowercased, so "notes.PDF" gives "pdf".
                    // With no '.', lastIndexOf returns -1, and the whole URL is used.
                    String end  = fileUrl1.substring(fileUrl1.lastIndexOf(".") + 1, fileUrl1.length()).toLowerCase();
                    AppLog.info("end == ", end);
                    // A server-given type wins, and the extension is only a fallback. It is stored
                    // in the field, so later clicks reuse it.
                    if (TextUtils.isEmpty(fileType1)){
                        fileType1=end;
                    }
                    // Server types are matched case-sensitively. "pdf" opens the PDF viewer, the
                    // five image types open the picture viewer, and anything else only toasts.
                    if (TextUtils.equals("pdf",fileType1)) {
                        startActivity(new Intent(this, PDFLookActivity.class)
                                .putExtra("pdfUrl", fileUrl1)
                                .putExtra("pdfName", fileTitle1));
                    } else if (TextUtils.equals("png",fileType1) || TextUtils.equals("jpg",fileType1) | TextUtils.equals("jpeg",fileType1) | TextUtils.equals("bmp",fileType1) | TextUtils.equals("gif",fileType1)) {
                        startActivity(new Intent(this, PictureViewerActivity.class)
                                .putExtra("filePath", fileUrl1)
                                .putExtra("fileName", fileTitle1));
                    } else {
                        CustomToast.makeToast(context, "暂不支持其他类型文件", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    CustomToast.makeToast(context, "暂无讲义", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_kejian:
                if (!TextUtils.isEmpty(fileUrl2)) {
                    // Same dispatch as layout_jiangyi, applied to the type "2" document.
                    String end  = fileUrl2.substring(fileUrl2.lastIndexOf(".") + 1, fileUrl2.length()).toLowerCase();
                    AppLog.info("end == ", end);
                    if (TextUtils.isEmpty(fileType2)){
                        fileType2=end;
                    }
                    if (TextUtils.equals("pdf",fileType2)) {
                        startActivity(new Intent(this, PDFLookActivity.class)
                                .putExtra("pdfUrl", fileUrl2)
                                .putExtra("pdfName", fileTitle2));
                    } else if (TextUtils.equals("png",fileType2) || TextUtils.equals("jpg",fileType2) | TextUtils.equals("jpeg",fileType2) | TextUtils.equals("bmp",fileType2) | TextUtils.equals("gif",fileType2)) {
                        startActivity(new Intent(this, PictureViewerActivity.class)
                                .putExtra("filePath", fileUrl2)
                                .putExtra("fileName", fileTitle2));
                    } else {
                        CustomToast.makeToast(context, "暂不支持其他类型文件", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    CustomToast.makeToast(context, "暂无课件", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_study1:
                if (!TextUtils.isEmpty(fileUrl3)) {
                    // Same dispatch again, applied to the type "3" document.
                    String end  = fileUrl3.substring(fileUrl3.lastIndexOf(".") + 1, fileUrl3.length()).toLowerCase();
                    AppLog.info("end == ", end);
                    if (TextUtils.isEmpty(fileType3)){
                        fileType3=end;
                    }
                    if (TextUtils.equals("pdf",fileType3)) {
                        startActivity(new Intent(this, PDFLookActivity.class)
                                .putExtra("pdfUrl", fileUrl3)
                                .putExtra("pdfName", fileTitle3));
                    } else if (TextUtils.equals("png",fileType3) || TextUtils.equals("jpg",fileType3) | TextUtils.equals("jpeg",fileType3) | TextUtils.equals("bmp",fileType3) | TextUtils.equals("gif",fileType3)) {
                        startActivity(new Intent(this, PictureViewerActivity.class)
                                .putExtra("filePath", fileUrl3)
                                .putExtra("fileName", fileTitle3));
                    } else {
                        CustomToast.makeToast(context, "暂不支持其他类型文件", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    CustomToast.makeToast(context, "暂无预习资料", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Stores the server's practice state and paper id, then redraws the practice row with the same
     * state gate as initViews, using CurState in place of the lesson's practice state.
     */
    private void onLastPaperLoaded(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errCode = jsonObject.optInt("errcode");
            String errInfo = jsonObject.optString("errmsg");
            if (errCode==0){
                // optString returns "" for a missing key, so the equals calls below never run on
                // null.
                curState=jsonObject.optString("CurState");
                paperId=jsonObject.optString("paperid");

                if (TextUtils.equals(vipItem.getState(),LIVE_SHOW_NOW)
                    ||TextUtils.equals(vipItem.getState(),REPLAY)
                    ||TextUtils.equals( vipItem.getState(),DELETING)) {
                    study3View.setEnabled(true);
                    // "1" shows the finished layout with a view button and "2" the waiting layout
                    // with a practise button. Any other value leaves the button's text and
                    // listener as they were.
                    if (curState.equals("1")) {
                        study3View.setText("去查看");
                        practiseFinishLayout.setVisibility(View.VISIBLE);
                        practiseWaitLayout.setVisibility(View.GONE);
                        study3View.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                HomeworkPaperLauncher.start(context, requestTag, vipItem.getTaskId(),paperId,"",false,true);
                            }
                        });
                    }else if (curState.equals("2")){
                        study3View.setText("去练习");
                        practiseWaitLayout.setVisibility(View.VISIBLE);
                        practiseFinishLayout.setVisibility(View.GONE);
                        study3View.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                startActivity(new Intent(MyLiveCourseShowActivity.this, LivePractiseStartActivity.class)
                                        .putExtra("id",vipItem.getTaskId())
                                        .putExtra("mPaperId",paperId));
                            }
                        });
                    }
                }else {
                    study3View.setText("未开放");
                    study3View.setEnabled(false);
                    practiseWaitLayout.setVisibility(View.VISIBLE);
                    practiseFinishLayout.setVisibility(View.GONE);
                }
            }else {
                // A non-zero errcode shows the server's errmsg as a toast and leaves the practice
                // row unchanged.
                CustomToast.makeToast(context,errInfo, Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        // Re-fetching here refreshes the practice row after returning from a practice screen. On
        // first launch the request also runs from initData, so two are sent.
        super.onResume();
        if (!TextUtils.isEmpty(vipItem.getTaskId())){
            loadLastPaper();
        }
    }
    /**
     * 接收EventBus传递过来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("LongLogTag")
    public void receiveMessage(String string) {                         //接受消息
        // Any String posted to EventBus arrives here on the main thread. A non-empty one must
        // parse as a number, or Double.valueOf throws, and it replaces the shown score.
        if (!TextUtils.isEmpty(string)) {
            scoreView.setText(AppUtils.formatInteger(Double.valueOf(string)));
        }
    }
    @Override
    public void onDestroy() {
        // Pending handler messages are cleared and the EventBus registration from onCreate is
        // undone.
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Keeps adviseText and the "n/200" counter in step with the text box. Past 200 characters, it
     * toasts and deletes the character before the cursor. That delete re-enters this watcher, as
     * Android text watchers do, so typing a 201st character ends with the counter at "200/200".
     */
    public final void bindAdviseWatcher() {
        adviseEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence currentText;
            private int selectionStart, selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the selection end is used below.
                selectionStart = adviseEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                adviseText = adviseEdit.getText().toString();
                wordNumberText.setText(currentText.length() + "/200");
                selectionEnd = adviseEdit.getSelectionEnd();
                if (currentText.length() > 200) {
                    CustomToast.makeToast(getApplicationContext(), "最多输入200字符哦~", Toast.LENGTH_SHORT).show();
                    adviseEdit.getText().delete(selectionEnd - 1, selectionEnd);
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1, 2 and 3 open the type 2, type 1 and type 3 documents in TbsActivity once the
        // first permission is granted. A denial offers the settings page, and other codes go to
        // the base class.
        if (requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this,TbsActivity.class).putExtra("fileUrl",fileUrl2).putExtra("fileName",fileTitle2));
            } else {
                //被拒绝
                showPermissionSettingDialog();
            }
        }else if (requestCode == 2){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this,TbsActivity.class).putExtra("fileUrl",fileUrl1).putExtra("fileName",fileTitle1));
            } else {
                //被拒绝
                showPermissionSettingDialog();
            }
        }else if (requestCode == 3){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this,TbsActivity.class).putExtra("fileUrl",fileUrl3).putExtra("fileName",fileTitle3));
            } else {
                //被拒绝
                showPermissionSettingDialog();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    public void showPermissionSettingDialog() {
        // "去设置" opens this app's system details page through a "package:" URI; the cancel callback
        // does nothing itself.
        showTwoButtonAlert("温馨提示", "获取权限失败,\n请前往设置！", "去设置", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                context.startActivity(intent);
            }
        }, "取 消", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) { }
        });
    }
}
