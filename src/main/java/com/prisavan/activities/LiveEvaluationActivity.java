/*
 * Collects a course evaluation of up to five star ratings plus an optional text note, then posts
 * it to the server. Intent extras supply the course, video, module and live type; the module
 * decides whether the fourth rating row is shown and required. Each rating bar stores its score as
 * a string from 1 to 10 and updates its label. The submit button validates every score before
 * sending the request through the inherited API helper. A successful reply closes the screen and
 * posts a message to the shared handler, which shows the thanks toast.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import cn.talnono.view.FullRatingBar;
import com.prisavan.view.MyScrollView;

import app.ui.CustomToast;
import app.util.InputMethodHelper;
import app.util.PermissionUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LiveEvaluationActivity extends BaseApiActivity implements View.OnClickListener {
    /* --------------------------------------------------------------------
     * 常量 & 字段
     * ------------------------------------------------------------------*/
    // 提交评价请求的编号
    private static final int SUBMIT_GRADE_INDEX = 289;

    /**
     * Cap on note length, used by both the input filter and the length warning.
     */
    public final int  maxInputLength = 200;

    /**
     * Filled from intent extras before the views are built, because initViews reads module.
     */
    public String courseId, videoId, module, liveType;

    /**
     * Each score is "" when its bar is cleared or null before it is touched, otherwise the star
     * count doubled and rounded as text.
     */
    public String score1, score2, score3, score4, score5;
    public String adviseText;   // 输入框内容
    /**
     * Not read anywhere in this class.
     */
    public String extraText     = "";

    /* --------------------------------------------------------------------
     * 视图引用
     * ------------------------------------------------------------------*/
    public FullRatingBar ratingBar1, ratingBar2, ratingBar3, ratingBar4, ratingBar5;
    /**
     * The first five labels hold question text; gradeText6 heads the note field.
     */
    public TextView      gradeText1, gradeText2, gradeText3, gradeText4, gradeText5, gradeText6;
    public EditText      adviseEdit;

    /* --------------------------------------------------------------------
     * 生命周期
     * ------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_evaluation);
        App.registerActivity(this);

        // Must run before initViews so the module check there sees the intent value.
        readIntentExtras(getIntent());
        initViews();
        // Runs after initViews because the rating bar fields are null until findViewById has
        // filled them.
        bindRatingBarListeners();
    }

    /* --------------------------------------------------------------------
     * 初始化
     * ------------------------------------------------------------------*/
    public final void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        liveType = intent.getStringExtra("liveType");
        module   = intent.getStringExtra("module");
        videoId  = intent.getStringExtra("videoid");
        // With no course id in the intent, the app's current course is used instead.
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.getInstance().currentCourse.getId();
        }
    }

    public final void initViews() {
        // 提交按钮
        findViewById(R.id.submit_layout).setOnClickListener(this);

        // Rating bars
        ratingBar1 = findViewById(R.id.star1);
        ratingBar2 = findViewById(R.id.star2);
        ratingBar3 = findViewById(R.id.star3);
        ratingBar4 = findViewById(R.id.star4);
        ratingBar5 = findViewById(R.id.star5);

        // 文本显示
        gradeText1 = findViewById(R.id.text_grade1);
        gradeText2 = findViewById(R.id.text_grade2);
        gradeText3 = findViewById(R.id.text_grade3);
        gradeText4 = findViewById(R.id.text_grade4);
        gradeText5 = findViewById(R.id.text_grade5);
        gradeText6 = findViewById(R.id.text_grade6);

        // 备注输入框
        adviseEdit = findViewById(R.id.act_grade_edit);
        // The length filter stops input beyond 200 characters, so the text watcher below mostly
        // serves to show the warning.
        adviseEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});

        // 通用 UI 适配：不同模块文案/显示
        if (TextUtils.equals("26", module)) {
            // Only module "26" shows and asks for the fourth rating; the other branch hides that
            // row and its score label.
            gradeText4.setText("讲师亲和力强，与学员互动及时。");
            gradeText5.setText("您对本次课程的综合评分是？");
            gradeText6.setText("其他建议");
            gradeText4.setVisibility(View.VISIBLE);
            ratingBar4.setVisibility(View.VISIBLE);
            findViewById(R.id.text_star4).setVisibility(View.VISIBLE);
        } else {
            gradeText5.setText("您对本次课程的综合评分是？");
            gradeText6.setText("其他建议");
            gradeText4.setVisibility(View.GONE);
            ratingBar4.setVisibility(View.GONE);
            findViewById(R.id.text_star4).setVisibility(View.GONE);
        }

        // 滚动监听：滑动时收起键盘
        ((MyScrollView) findViewById(R.id.scroll_layout))
                .setScrollViewListener((scrollView, x, y, oldX, oldY) -> {
                    // Hides the keyboard whenever the vertical scroll offset gets smaller.
                    if (oldY > y) {
                        InputMethodHelper.hideKeyboard(context);   // 监听滑动， 如果向下滑动，收起输入法
                    }
                });

        // 控制字数
        adviseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The toast also fires when the text is exactly at the cap, so typing the 200th
                // character already warns.
                if (s.length() >= maxInputLength) {
                    CustomToast.makeToast(context, "最多输入" + maxInputLength + "字符哦~", Toast.LENGTH_SHORT).show();
                    // Trims anything past the cap, keeping the first 200 characters.
                    if (s.length() > maxInputLength) s.delete(maxInputLength, s.length());
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /* --------------------------------------------------------------------
     * 评分监听
     * ------------------------------------------------------------------*/
    public final void bindRatingBarListeners() {
        ratingBar1.setOnRatingChangeListener(ratingChecked -> {
            // Half-star ratings map onto a 10-point scale: for example 3.5 stars gives round(7.0)
            // = 7. Zero stars gives "" so the label falls back to the prompt.
            score1 = ratingChecked == 0 ? "" : String.valueOf(Math.round(ratingChecked * 2));
            showGrade(score1, R.id.text_star1);
        });

        ratingBar2.setOnRatingChangeListener(ratingChecked -> {
            score2 = ratingChecked == 0 ? "" : String.valueOf(Math.round(ratingChecked * 2));
            showGrade(score2, R.id.text_star2);
        });

        ratingBar3.setOnRatingChangeListener(ratingChecked -> {
            score3 = ratingChecked == 0 ? "" : String.valueOf(Math.round(ratingChecked * 2));
            showGrade(score3, R.id.text_star3);
        });

        ratingBar4.setOnRatingChangeListener(ratingChecked -> {
            score4 = ratingChecked == 0 ? "" : String.valueOf(Math.round(ratingChecked * 2));
            showGrade(score4, R.id.text_star4);
        });

        ratingBar5.setOnRatingChangeListener(ratingChecked -> {
            score5 = ratingChecked == 0 ? "" : String.valueOf(Math.round(ratingChecked * 2));
            showGrade(score5, R.id.text_star5);
        });
    }

    /* --------------------------------------------------------------------
     * 业务逻辑
     * ------------------------------------------------------------------*/
    public final void showGrade(String score, int starId) {
        // Maps each score band of two points to a word, so "7" shows as "7分 满意"; any other value,
        // including "", leaves the word empty.
        String scoreDesc;
        switch (score) {
            case "1": case "2": scoreDesc = "不满意"; break;
            case "3": case "4": scoreDesc = "一般";   break;
            case "5": case "6": scoreDesc = "不错";   break;
            case "7": case "8": scoreDesc = "满意";   break;
            case "9": case "10":scoreDesc = "超赞";   break;
            default:            scoreDesc = "";       break;
        }

        TextView target = findViewById(starId);
        // An empty score means the bar was cleared, so the label goes back to the rating hint.
        if (!TextUtils.isEmpty(score)) {
            target.setText(score + "分 " + scoreDesc);
        } else {
            target.setText("请滑动或点击星星评价");
        }
    }

    public final void checkAllAndSubmit() {
        // Scores are checked in bar order and only the first missing one is reported.
        if (TextUtils.isEmpty(score1)) { showErrorMessage("请完成打分"); return; }
        if (TextUtils.isEmpty(score2)) { showErrorMessage("请完成打分"); return; }
        if (TextUtils.isEmpty(score3)) { showErrorMessage("请完成打分"); return; }

        if (TextUtils.equals("26", module)) {
            if (TextUtils.isEmpty(score4)) { showErrorMessage("请完成打分"); return; }
        } else {
            // When the fourth row is hidden it is filled with a fixed "10", so the server still
            // receives five values.
            score4 = "10";
        }

        if (TextUtils.isEmpty(score5)) { showErrorMessage("请完成打分"); return; }

        // Reads the note at submit time; the same value is also kept in adviseText for the
        // request.
        adviseText = adviseEdit.getText().toString();
        // The filter normally keeps the text within the cap, so this check usually passes straight
        // on to submitGrade.
        if (adviseText.length() > maxInputLength) {
            CustomToast.makeToast(getApplicationContext(), "最多输入" + maxInputLength + "字符哦~", Toast.LENGTH_SHORT).show();
        } else {
            submitGrade();
        }
    }

    /** 提交评分到服务器 */
    public void submitGrade() {
        // The loading dialog is shown before the request is built.
        showLoadingDialog("发布中…");

        HashMap<String, String> param = new HashMap<>();
        // The account is loaded once for the session id and again for the uid.
        param.put("sessionid",  App.loadAccount(context).getSessionid());
        param.put("uid",        App.loadAccount(context).getUid());
        param.put("courseid",   courseId);
        param.put("module",     module);
        param.put("advise",     adviseText);
        param.put("clientype",  "androidapp");
        // String.valueOf turns a missing liveType into the text "null".
        param.put("Type",       String.valueOf(liveType));
        param.put("vid",        videoId);
        // Scores are joined in bar order, for example "8,6,10,10,9" for module values other than
        // "26", where the fourth is forced to 10.
        param.put("evaluation", score1 + "," + score2 + "," + score3 + "," + score4 + "," + score5);

        requestApiWithIndex(
                App.serverUrl + "/video/evaluateAuditionClass",
                "【直播】示例学院官网评价视频、直播",
                param,
                SUBMIT_GRADE_INDEX
        );
    }

    /* --------------------------------------------------------------------
     * API 请求回调
     * ------------------------------------------------------------------*/
    @Override
    public void onJsonSuccess(JSONObject jsonObject, int requestCode) {
        super.onJsonSuccess(jsonObject, requestCode);
        // The same constant serves as the request code and as the handler message id.
        if (requestCode == SUBMIT_GRADE_INDEX) {
            // The screen is closed first; the message posted next is handled by
            // handleOtherMessage, which shows the success toast.
            finish();
            messageHandler.obtainMessage(SUBMIT_GRADE_INDEX).sendToTarget();
        }
    }

    @Override
    public void sendErrorMessage(int requestCode, int errorCode, String errorMsg) {
        if (requestCode == SUBMIT_GRADE_INDEX) {
            // Error code 40003 gets a fixed message about special characters; any other code shows
            // the server's own text.
            if (errorCode != 40003) {
                showErrorMessage(errorMsg);
            } else {
                showErrorMessage("评价语不能包含特殊字符~");
            }
        }
    }

    /* --------------------------------------------------------------------
     * 杂项
     * ------------------------------------------------------------------*/
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status bar mode cannot be set, the bar gets a translucent black tint instead
        // (ARGB with alpha 0x55).
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onClick(View v) {
        // The submit layout is the only view registered with this listener.
        if (v.getId() == R.id.submit_layout) {
            checkAllAndSubmit();
        }
    }

    /* --------------------------------------------------------------------
     * 消息处理
     * ------------------------------------------------------------------*/
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Posted by onJsonSuccess after a successful submit.
            case SUBMIT_GRADE_INDEX:
                CustomToast.makeToast(getApplicationContext(), "发布成功，感谢评价~", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /* --------------------------------------------------------------------
     * 销毁时的收尾
     * ------------------------------------------------------------------*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending messages and callbacks so the handler does nothing once the screen is
        // destroyed.
        if (messageHandler != null) {
            // 移除所有未处理的消息和回调
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
}
