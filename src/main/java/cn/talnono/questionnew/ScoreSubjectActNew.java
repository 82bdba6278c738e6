/*
 * Lets the user score each question of the app-wide test paper one at a time and posts every score
 * to the /rating endpoint. index picks the shown question, and showQuestion clamps it and fills
 * all views from that question. Save, or next with a score entered, calls submitScore, which
 * validates the entry and sends request code 1. onJsonResult then stores the score on the question
 * and advances, or opens the report after the last question. Next with an empty field asks before
 * skipping, and the done button opens the report at once.
 */
package cn.talnono.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.main.BaseActivity;
import cn.talnono.pic.RichTextLoader;
import cn.talnono.view.BaseDialog.ButtonCallback;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.List;

import org.json.JSONObject;

public class ScoreSubjectActNew extends BaseActivity implements
        View.OnClickListener {
    /**
     * Position in questions; showQuestion clamps it into 0..size-1 before reading.
     */
    private int index = 0;
    private TextView questionNoView;
    private TextView statisticsView, solutionView, scoreView;
    private TextView doneButton;
    private Button afterButton, nextButton, saveButton;
    private EditText scoreEdit;
    private TestPaperNew paper;
    private List<QuestionNew> questions;
    private LinearLayout titleLayout, stemLayout;
private TextView userAnswerView;
    /**
     * Holds the last parsed entry so that onJsonResult can store it on the question once the
     * server accepts it.
     */
    private double score;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData must run first, because initViews ends in showQuestion, which reads paper and
        // questions.
        loadData();
        initViews();
    }

    private void loadData() {
        App.registerActivity(this);
        paper = App.getInstance().testPaper;
        questions = paper.getStudyedSubjectQuestions();
    }

    private void initViews() {
        setContentView(R.layout.activity_score_subjectnew);
        questionNoView = (TextView) findViewById(R.id.cur_question);
        ((TextView) findViewById(R.id.total_question)).setText(String
                .valueOf(questions.size()));
        ((TextView) findViewById(R.id.unit_name)).setText(paper.getUnitname());
        scoreEdit = (EditText) findViewById(R.id.score_edit_text);
        scoreView = (TextView) findViewById(R.id.score);
        statisticsView = (TextView) findViewById(R.id.lbl_difficulty_solution);
        solutionView = (TextView) findViewById(R.id.lbl_solution);
        userAnswerView = (TextView) findViewById(R.id.score_user_answer);
        titleLayout = (LinearLayout) findViewById(R.id.score_lyt_title);
        stemLayout = (LinearLayout) findViewById(R.id.score_lyt_stem);
        saveButton = (Button) findViewById(R.id.score_save);
        saveButton.setOnClickListener(this);
        afterButton = (Button) findViewById(R.id.score_after);
        afterButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.score_next);
        nextButton.setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.bt_score_subject_done);
        doneButton.setOnClickListener(this);
        showQuestion();
    }

    private void showQuestion() {
        // With 5 questions, an index of 7 becomes 4 and an index of -1 becomes 0.
        if (index < 0) {
            index = 0;
        } else if (index > questions.size() - 1) {
            index = questions.size() - 1;
        }
        questionNoView.setText(String.valueOf(index + 1));
        QuestionNew question = questions.get(index);
        scoreView.setText(question.getFenzhi() + "");
        // 显示上次评分
        if (question.getScore() > 0) {
            scoreEdit.setText(question.getScore() + "");
        } else {
            scoreEdit.setText("");
        }

        userAnswerView.setText(question.getUserAnswerTxt());
        // 统计
        if (TextUtils.isEmpty(question.getStatistics())) {
            statisticsView.setVisibility(View.GONE);
        } else {
            statisticsView.setVisibility(View.VISIBLE);
            statisticsView.setText(getString(R.string.statistics)
                    + question.getStatistics());
        }
        // 解析
        try {
            // Each rich-text load is wrapped separately, so a failure in one section still lets
            // the others render.
            new RichTextLoader(this, solutionView, question.getExplanation(),
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示题干
        if (TextUtils.isEmpty(question.getTitle())) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            try {
                new RichTextLoader(this,
                        (TextView) findViewById(R.id.score_question_title),
                        question.getTitle(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 显示小题
        stemLayout = (LinearLayout) findViewById(R.id.score_lyt_stem);
        if (TextUtils.isEmpty(question.getStem())) {
            stemLayout.setVisibility(View.GONE);
        } else {
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new RichTextLoader(this,
                        (TextView) findViewById(R.id.score_question_stem),
                        question.getStem(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void submitScore() {
        QuestionNew question = questions.get(index);
        if (TextUtils.isEmpty(scoreEdit.getText().toString().trim())) {
            showMessage("请输入评分");
            return;
        } else {
            // Text that does not parse as a number is rejected before anything is sent.
            try {
                score = Double.parseDouble(scoreEdit.getText().toString()
                        .trim());
            } catch (NumberFormatException e) {
                showMessage("请输入正确的分值");
                return;
            }
        }
        // With getFenzhi() at 10, "10" passes, "10.5" is rejected as too large and "-1" as below
        // zero.
        if (score > question.getFenzhi()) {
            showMessage("输入的分值过大");
            return;
        } else if (score < 0) {
            showMessage("输入的分值不能小于0分");
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/rating");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(),
                ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);
        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY,
                false);
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false);
        // The trimmed text is sent, not the parsed double, so "7.50" goes out as typed while score
        // holds 7.5.
        request.addParam("score", scoreEdit.getText().toString().trim(),
                ParamPosition.BODY, false);
        request.addParam("type", paper.getLearnType(), ParamPosition.BODY, false);
        // Request code 1 is the case that onJsonResult, onRequestError and onRequestFinished
        // handle for a score save.
        requestApiWithCode(request, "api", 1);
    }

    private void gotoReport() {
        Intent intent = new Intent(this, ReportActNew.class);
        intent.putExtra("reportPaperId", paper.getPaperid());
        intent.putExtra("learnType", paper.getLearnType());
        startActivity(intent);
        // Finishing means the report replaces this screen instead of stacking on it.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_save:
                submitScore();
                break;
            case R.id.score_after:
                // Going back stops at the first question with a toast instead of relying on the
                // clamp.
                if (index == 0) {
                    CustomToast.makeToast(this, "已经是第一题", Toast.LENGTH_LONG)
                            .show();
                } else {
                    index--;
                    showQuestion();
                }
                break;
            case R.id.score_next:
                // An empty field asks before skipping. Skipping the last question opens the
                // report, and any other question moves forward with no score saved. With a score
                // entered, moving on happens only after a successful save.
                if (TextUtils.isEmpty(scoreEdit.getText().toString() .trim())) {
                    showAlertDialogWithCancel(null, "是否跳过当前题目", "确定",
                            new ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    if (index == questions.size()-1) {
                                        gotoReport();
                                    } else {
                                        index++;
                                        showQuestion();
                                    }
                                }
                            }, "取消", null);
                } else {
                    submitScore();
                }
                break;
            case R.id.bt_score_subject_done:
                gotoReport();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFinished(final int requestCode) {
        switch (requestCode) {
            case 1:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("本题得分保存失败,请重新尝试");
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        switch (requestCode) {
            case 1:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("本题得分保存失败,请重新尝试");
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onJsonResult(JSONObject data, int requestCode) {
        switch (requestCode) {
            case 1:
                // The score is written to the question only after the server reply, so a failed
                // save leaves the previous value in place.
                questions.get(index).setScore(score);
                // With 3 questions, a save at index 1 moves to index 2 and redraws through
                // messageHandler, while a save at index 2 opens the report.
                if(index<questions.size()-1){
                    index++;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion();
                        }
                    });
                }else if(index == questions.size()-1){
                    gotoReport();
                }

                break;

            default:
                break;
        }
    }
}
