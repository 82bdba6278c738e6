/*
 * Lets the user change the exam period for one course: state whether they registered on the
 * official site, pick an exam time, then submit. Startup builds the choice dialog, resolves the
 * course id and requests the exam periods under request index 1. That reply fills examTimeOptions
 * and the parallel examDates list. Both pickers share one ChoiceDialog, and choiceMode decides
 * which index an item click writes and which result the close button applies. Submitting requests
 * a change token under index 2, opens ValidateCodeActivity with it, and on RESULT_OK passes that
 * result back and finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.ExamDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.ChoiceDialog;

/**
 * 更换考期
 */

public class ChangeTimeActivity extends BaseApiActivity implements
        View.OnClickListener {
    /**
     * Taken from the intent's courseId extra, else from App's current course.
     */
    public String courseId;
    public TextView examTextView, tagTextView, choiceTextView, timeTextView,
            promptTextView;
    public Button sureButton;
    public String[] signInOptions, examTimeOptions;
    public ChoiceDialog choiceDialog;
    /**
     * -1 means nothing chosen yet; choiceMode 1 is the sign-in picker and 2 the exam time picker.
     */
    public int signInIndex = -1, examTimeIndex = -1, choiceMode = 1;
    /**
     * Holds only the periods whose kaoqi is not "-1", in the same order as examTimeOptions, so one
     * index addresses both.
     */
    public List<ExamDate> examDates;

    /**
     * Applies the picked item once the dialog's close button is pressed. In mode 1, option 0
     * unlocks the time picker, any other option locks it with the prompt shown, and the tag text
     * shows the picked label. In mode 2 the time text shows the picked time. With nothing picked
     * it only dismisses the dialog.
     */
    public final void onDialogClosed() {
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
        if (choiceMode == 1) {
            if (signInIndex == -1) {
                return;
            }
            if (signInIndex == 0) {
                enableTimeSelection();
            } else {
                setTimeLayoutEnabled(true);
            }
            tagTextView.setText(signInOptions[signInIndex]);
        } else if (choiceMode == 2) {
            if (examTimeIndex == -1) {
                return;
            }
            timeTextView.setText(examTimeOptions[examTimeIndex]);
            timeTextView.setSelected(true);
        }
    }

    /**
     * Returns without a request when App has no current course, even if courseId came from the
     * intent; the token reply is routed by request index 2.
     */
    public final void submitExamChange(String kaoqi) {
        if (App.getInstance().currentCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid",
                App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("kaoqi", "" + kaoqi);
        showLoading(true);
        requestApiWithIndex(App.apiBaseUrl + "/study/getChangekaoqiToken", "【考试与课程】更换考期_提交更换请求获取token",
                params, 2);
    }

    /**
     * Request index 1; its reply builds the exam time options.
     */
    public final void loadExamDates() {
        if (App.getInstance().currentCourse == null) {
            return;
        }
        showLoading(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid",
                App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        showLoading(true);
        requestApiWithIndex(App.apiBaseUrl + "/setting/getkqlist", "【我的协议】考期—获取考期列表",
                params, 1);
    }

    /**
     * The time row starts locked without forcing the prompt visible, and is unlocked only when
     * sign-in option 0 is applied.
     */
    public final void initViews() {
        examTextView = (TextView) findViewById(R.id.tvExam_act_change_time);
        tagTextView = (TextView) findViewById(R.id.tvTag_act_change_time);
        tagTextView.setSelected(true);
        choiceTextView = (TextView) findViewById(R.id.tvChoice_act_change_time);
        timeTextView = (TextView) findViewById(R.id.tvTime_act_change_time);
        promptTextView = (TextView) findViewById(R.id.tvPrompt_act_change_time);
        sureButton = (Button) findViewById(R.id.btnSure_act_change_time);
        sureButton.setOnClickListener(this);
        findViewById(R.id.layoutSignIn_act_change_time).setOnClickListener(this);
        setTimeLayoutEnabled(false);
        courseId = getIntent().getStringExtra("courseId");
        if (courseId == null || courseId.isEmpty()) {
            if (App.getInstance().currentCourse != null) {
                courseId = App.getInstance().currentCourse.getId();
            }
        }
    }

    /**
     * Routes time row clicks to onClick, which opens the exam time picker.
     */
    public final void enableTimeSelection() {
        promptTextView.setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutTime_act_change_time).setOnClickListener(
                ChangeTimeActivity.this);
        choiceTextView.setEnabled(true);
        timeTextView.setEnabled(true);
    }

    /**
     * Preselects the index already stored for the current mode, or none. Item clicks only record
     * the position; the label is applied later by onDialogClosed, reached through this activity's
     * onClick when the close button is pressed.
     */
    public final void showChoiceDialog(String title, String[] contentArray) {
        int select = -1;
        if (signInIndex != -1 && choiceMode == 1) {
            select = signInIndex;
        } else if (examTimeIndex != -1 && choiceMode == 2) {
            select = examTimeIndex;
        }
        choiceDialog.showChoice(title, contentArray,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        if (choiceMode == 1) {
                            signInIndex = position;
                        } else if (choiceMode == 2) {
                            examTimeIndex = position;
                        }
                    }
                }, this, select);
    }

    /**
     * Replaces the time row's click handler with one that toasts the official-site hint unless
     * sign-in option 0 is stored, and shows the prompt in every case; it also disables the choice
     * and time texts and clears the time's selected look.
     */
    public final void setTimeLayoutEnabled(boolean showHintMsg) {
        if (showHintMsg) {
            promptTextView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layoutTime_act_change_time).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (signInIndex != 0) {
                            CustomToast.makeToast(
                                    ChangeTimeActivity.this, "请到官网报名",
                                    Toast.LENGTH_LONG).show();
                        }
                        promptTextView.setVisibility(View.VISIBLE);
                    }
                });
        choiceTextView.setEnabled(false);
        timeTextView.setEnabled(false);
        timeTextView.setSelected(false);
    }

    @Override
    public void onJsonSuccess(JSONObject jResult, int requestIndex) {
        // Loading dialogs are dismissed before either reply is handled.
        super.onJsonSuccess(jResult, requestIndex);
        dismissDialogs();

        switch (requestIndex) {
            case 1:
                // A reply with no list key, or with an empty list, shows a dialog whose button
                // closes the screen.
                if (jResult
                        .has("list")) {
                    examDates = new ArrayList<>();
                    JSONArray array = jResult
                            .optJSONArray(
                                    "list");

                    int length = array.length();
                    if (length == 0) {
                        showConfirmDialog("未获取到考试时间", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int index, View view) {
                                finish();
                            }
                        });
                        return;
                    }
                    // Entries whose kaoqi is "-1" are left out of the options. This first pass
                    // only sizes the array and counts every such entry.
                    boolean isHaveInvalidKqT = false;
                    int invalidKqTCount = 0;
                    for (int i = 0; i < length; i++) {
                        String item = array.optString(i);
                        ExamDate examDate = ExamDate.parseJson(item);
                        if (TextUtils.equals("-1", examDate.getKaoqi())) {
                            isHaveInvalidKqT = true;
                            invalidKqTCount++;
                        }
                    }
                    // Example: 4 entries with one "-1" give 3 options; two "-1" entries give 2.
                    if (isHaveInvalidKqT) {
                        examTimeOptions = new String[length - invalidKqTCount];
                    } else {
                        examTimeOptions = new String[length];
                    }

                    // Each kept entry is written at the current examDates size before being added,
                    // which keeps both aligned: for kaoqi values 5, -1, 7 the options hold the
                    // first and third entries' starttime, and examDates holds those same two
                    // entries.
                    for (int i = 0; i < length; i++) {
                        String item = array.optString(i);
                        ExamDate examDate = ExamDate.parseJson(item);
                        if (!TextUtils.equals("-1", examDate.getKaoqi())) {
                            examTimeOptions[examDates.size()] = examDate.getStarttime();
                            examDates.add(examDate);
                        }
                    }
                } else {
                    showConfirmDialog("未获取到考试时间", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int index, View view) {
                            finish();
                        }
                    });
                }
                break;
            case 2:
                // Without a token nothing opens.
                if (jResult.has("token")) {
                    String token = jResult.optString("token");
                    Intent intent = new Intent(this, ValidateCodeActivity.class);
                    intent.putExtra("token", token);
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful validation is passed to this screen's caller; any other result leaves
        // the screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(resultCode);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure_act_change_time:
                // Sign-in option must be 0; -1, meaning nothing chosen, is rejected the same way.
                if (signInIndex != 0) {
                    showErrorMessage("请到官网报名");
                    return;
                }
                if (examTimeIndex == -1) {
                    showErrorMessage("请选择考试时间");
                    return;
                }
                // examTimeIndex also indexes examDates because both were filled in the same order.
                String kqT = examDates.get(examTimeIndex).getKaoqi();
                submitExamChange(kqT);
                break;
            case R.id.layoutSignIn_act_change_time:
                // The mode decides which field the next item click writes.
                if (choiceMode != 1) {
                    choiceMode = 1;
                }
                // Loaded from resources on the first tap only.
                if (signInOptions == null) {
                    signInOptions = getResources().getStringArray(R.array.sign_in_choice);
                }
                showChoiceDialog("是否在官网报名", signInOptions);
                break;
            case R.id.layoutTime_act_change_time:
                if (choiceMode != 2) {
                    choiceMode = 2;
                }
                showChoiceDialog("考试时间", examTimeOptions);
                break;
            // The choice dialog's close button reports here because this activity was passed to
            // showChoice as its click listener.
            case R.id.btnClose_layout_dialog_choice:
                onDialogClosed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_time);
        // The dialog must exist before any picker can be opened.
        choiceDialog = new ChoiceDialog(this);
        initViews();
        loadExamDates();

    }

}
