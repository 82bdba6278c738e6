/*
 * Hosts a question screen with an answer pager, an error-report link and a submit button. onCreate
 * sets up the views and shows a full-screen hint dialog. Submit opens a confirm dialog whose
 * confirm button calls onBackPressed. That shows a submit prompt when paperType is "46" and a
 * keep-record prompt otherwise. In analysis mode both prompts are skipped and the screen finishes.
 * The static studyMode, shared by every instance, decides that analysis check.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.bean.TestPaperNew;

import java.util.ArrayList;

import cn.talnono.R;
import app.ui.BaseDialog;

public class EPEBrusProblemActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView errorCorrectionView;
    public ViewPager answerPager;
    public ArrayList<String> labels = new ArrayList<>();
    /**
     * Static, so a mode set anywhere stays in force for later instances until changed; it starts
     * as practice.
     */
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;

    /**
     * This class tests only the Analysis value, by name, in the save and submit prompts.
     */
    public enum StudyMode {
        EnumStudyMode_Practice,
        EnumStudyMode_Exam,
        EnumStudyMode_Analysis;
    }

    public TestPaperNew paper;
    public String paperType;
    public TextView submitView;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public int currentIndex = 0;
    public long startTime3 = 0;
    public long pausedTime = 0;
    public long resumeTime = 0;
    public int selectedIndex = -1;
    public long elapsed = 0;
    public boolean canGoBack = true;
    public boolean confirmed = true; // 是否确认
    public boolean saving = false;
    public boolean submitted = false; // 是否已提交

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_epe_brush_problem_layout);
        paper = new TestPaperNew();
        initViews();
        loadData();
        if (firstShow) {
            showHintDialog();
            firstShow = false;
        }
    }

    public void showSaveDialog() {
        // Compares the enum's name, so only EnumStudyMode_Analysis finishes without a prompt.
        if (String.valueOf(studyMode).equals("EnumStudyMode_Analysis")) {// 分析
            finish();
        } else {
            showTwoButtonAlertCancelable(getString(R.string.app_alert), "将此次做题记录保留",
                    "保留", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {

                        }
                    }, "不保留", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {

                        }
                    }, true);
        }
    }

    public final void initViews() {
        errorCorrectionView = findViewById(R.id.error_correction_tv);
        errorCorrectionView.setOnClickListener(new View.OnClickListener() {//纠错提交
            @Override
            public void onClick(View v) {
                // Opens ErrorCrrectionActivity with no extras.
                Intent intent = new Intent(EPEBrusProblemActivity.this, ErrorCrrectionActivity.class);
                startActivity(intent);
            }
        });
        answerPager = findViewById(R.id.answer_vp);
        submitView = findViewById(R.id.submit_finsh_tv);
        submitView.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Overrides the back key so it never closes the screen directly. A prompt is shown unless
        // analysis mode finishes it.
        if (TextUtils.equals("46", paperType)) {
            showSubmitDialog();
        } else
            showSaveDialog();
    }


    public final void loadData() {

    }

    public final void showSubmitDialog() {
        if (String.valueOf(studyMode).equals("EnumStudyMode_Analysis")) {// 分析
            finish();
        } else {
            showTwoButtonAlertCancelable(getString(R.string.app_alert), "确认交卷？",
                    "取消", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {
                            // Cancel closes the prompt; confirm only sets confirmed.
                            dismissDialogs();
                        }
                    }, "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {
                            confirmed = true;
                        }
                    }, true);
        }
    }


    /**
     * Instance field, so each newly created activity shows the hint dialog once from onCreate.
     */
    public boolean firstShow = true;

    /**
     * Kept so that onDestroy can dismiss the hint if it is still open when the activity goes away.
     */
    private Dialog hintDialog;

    public final void showHintDialog() {
        final Dialog mBottomDialog = new Dialog(EPEBrusProblemActivity.this,
                R.style.dialog_style);
        hintDialog = mBottomDialog;
        // Neither an outside tap nor the back key closes the hint; only its two buttons do.
        mBottomDialog.setCanceledOnTouchOutside(false);
        mBottomDialog.setCancelable(false);
        View view = LayoutInflater.from(EPEBrusProblemActivity.this)
                .inflate(R.layout.com_brush_problem_popw, null);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Window.requestFeature must run before content is set, so it comes before setContentView
        // below.
        mBottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getAttributes();

        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // Sizes the hint dialog to cover the whole display.
        p.height = d.getHeight();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        View btn = view.findViewById(R.id.popw_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
        mBottomDialog.setContentView(view);
        mBottomDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_finsh_tv) {//交卷
            // Once submitted is true, further taps do nothing.
            if (submitted) return;

            showEvaluateDialog();// 弹出是否提交
        }
    }

    public final void showEvaluateDialog() {
        final Dialog mBottomDialog = new Dialog(EPEBrusProblemActivity.this,
                R.style.dialog_style);
        mBottomDialog.setCanceledOnTouchOutside(false);
        mBottomDialog.setCancelable(false);
        View view = LayoutInflater.from(EPEBrusProblemActivity.this)
                .inflate(R.layout.act_evaluate_dialog, null);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        mBottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getAttributes();

        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Takes 48% of the display height and 77% of its width, truncated; a 1080×1920 display
        // gives a dialog 831 wide and 921 high.
        p.height = (int) (d.getHeight() * 0.48);
        p.width = (int) (d.getWidth() * 0.77);

        dialogWindow.setAttributes(p);
        TextView sevaluateView = view.findViewById(R.id.sevaluate_leave);
        TextView evaluateView = view.findViewById(R.id.evaluate_evaluate);
        TextView titleview = view.findViewById(R.id.title_tv);
        TextView title2view = view.findViewById(R.id.content_tv);
        sevaluateView.setText("取消");
        evaluateView.setText("确认");
        titleview.setText("是否提交?");
        title2view.setText("检测到您还有未达题目，确认提交？");
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only closes this dialog. The confirm button routes through
                // onBackPressed, which opens the submit or save prompt before this dialog is dismissed.
                mBottomDialog.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                mBottomDialog.dismiss();
            }
        });
        mBottomDialog.setContentView(view);
        mBottomDialog.show();
    }


    @Override
    public void onDestroy() {
        // Dismissing first keeps the dialog's window from staying attached to a destroyed
        // activity.
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
        super.onDestroy();
        // Drops any pending posts on the shared handler after teardown.
        messageHandler.removeCallbacksAndMessages(null);
    }
}
