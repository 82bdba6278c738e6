/*
 * Collects a course rating form, validates it and posts it to the course evaluation endpoint.
 * Intent extras decide two things: whether the course is identified by a live channel number or an
 * on-demand video ID, and whether the fourth rating row appears. Each star bar's listener writes
 * its score into a string field. The submit click checks those fields and joins them with the
 * comment into one pipe-separated evaluation string. submitEvaluation then sends that string with
 * the account session, user and course identifiers, and shows the server's answer.
 */
package cn.talnono.ask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.FullRatingBar;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.net.CloudApiClient;

import org.json.JSONObject;

public class VideoEvaluationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Module code from the intent. "25" and "26" select the live-channel parameters, and only "26"
     * shows the fourth rating row and makes its score required.
     */
    private String learnType; // 类型
    private String isLive; // 是否是直播
    /**
     * Defaults to 0 when the intent carries no courseid extra.
     */
    private int courseId; // 课程ID
    /**
     * Only one of vodId and channelNumber is read, depending on learnType, and the other stays
     * null.
     */
    private String vodId; // 视频点播ID
    private String channelNumber; // 直播通道号
    /**
     * Built by collectEvaluation just before submitEvaluation reads it, e.g. "8|10|6|9|7|great"
     * for type 26 or "8|10|6|7|great" for any other type.
     */
    private String evaluation; // 各项评分与建议，以|分隔

    private FullRatingBar star1;
    private FullRatingBar star2;
    private FullRatingBar star3;
    private FullRatingBar star4;
    private FullRatingBar star5;

    private TextView gradeText1;
    private TextView gradeText2;
    private TextView gradeText3;
    private TextView gradeText4;
    private TextView gradeText5;
    private TextView gradeText6;
    private EditText commentEdit;

    /**
     * Scores are strings from "1" to "10", or "" after a bar is cleared. They start null, and
     * collectEvaluation treats null and empty alike as not rated.
     */
    private String score1;
    private String score2;
    private String score3;
    private String score4;
    private String score5;
    private String comment = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_evaluation);
        // Extras must be read before initViews because the layout branch there depends on
        // learnType.
        loadIntentExtras(getIntent());
        initViews();
        initRatingListeners();
    }

    private void loadIntentExtras(Intent intent) {
        learnType = intent.getStringExtra("LearnType");
        isLive = intent.getStringExtra("islive");
        courseId = intent.getIntExtra("courseid", 0);
        if (TextUtils.equals("25", learnType) || TextUtils.equals("26", learnType)) { // 直播
            channelNumber = intent.getStringExtra("channelnumber");
        } else {
            vodId = intent.getStringExtra("vod_id");
        }
    }

    private void initViews() {
        findViewById(R.id.submit_layout).setOnClickListener(this);
        star1 = (FullRatingBar) findViewById(R.id.star1);
        star2 = (FullRatingBar) findViewById(R.id.star2);
        star3 = (FullRatingBar) findViewById(R.id.star3);
        star4 = (FullRatingBar) findViewById(R.id.star4);
        star5 = (FullRatingBar) findViewById(R.id.star5);
        gradeText1 = (TextView) findViewById(R.id.text_grade1);
        gradeText2 = (TextView) findViewById(R.id.text_grade2);
        gradeText3 = (TextView) findViewById(R.id.text_grade3);
        gradeText4 = (TextView) findViewById(R.id.text_grade4);
        gradeText5 = (TextView) findViewById(R.id.text_grade5);
        gradeText6 = (TextView) findViewById(R.id.text_grade6);
        commentEdit = (EditText) findViewById(R.id.act_grade_edit);

        // Type 26 shows the fourth question and its stars. Every other type hides that row, and
        // collectEvaluation then neither requires nor sends score4.
        if (TextUtils.equals("26", learnType)) {
            gradeText4.setText("讲师亲和力强，与学员互动及时。");
            gradeText5.setText("您对本次课程的综合评分是？");
            gradeText6.setText("其他建议");
            gradeText4.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
            findViewById(R.id.text_star4).setVisibility(View.VISIBLE);
        } else {
            gradeText5.setText("您对本次课程的综合评分是？");
            gradeText6.setText("其他建议");
            gradeText4.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
            findViewById(R.id.text_star4).setVisibility(View.GONE);
        }
    }

    private void initRatingListeners() {
        star1.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // A bar value of 0 clears the score, so the row shows the prompt again and
                // submission is blocked until it is rated.
                if (RatingCount == 0) {
                    score1 = "";
                } else {
                    // Stars are doubled and rounded to a 1–10 scale: 3.5 stars gives 7, shown as
                    // "7分 满意". Math.round on a float rounds halves up, so 2.25 stars gives 5.
                    score1 = String.valueOf(Math.round(RatingCount * 2));
                }
                updateScoreText(score1, R.id.text_star1);
            }
        });
        star2.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                if (RatingCount == 0) {
                    score2 = "";
                } else {
                    score2 = String.valueOf(Math.round(RatingCount * 2));
                }
                updateScoreText(score2, R.id.text_star2);
            }
        });
        star3.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                if (RatingCount == 0) {
                    score3 = "";
                } else {
                    score3 = String.valueOf(Math.round(RatingCount * 2));
                }
                updateScoreText(score3, R.id.text_star3);
            }
        });
        // The listener for score4 is installed for every type, but score4 is only checked and sent
        // for type 26.
        star4.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                if (RatingCount == 0) {
                    score4 = "";
                } else {
                    score4 = String.valueOf(Math.round(RatingCount * 2));
                }
                updateScoreText(score4, R.id.text_star4);
            }
        });
        star5.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                if (RatingCount == 0) {
                    score5 = "";
                } else {
                    score5 = String.valueOf(Math.round(RatingCount * 2));
                }
                updateScoreText(score5, R.id.text_star5);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit area is registered with this listener, so any other ID falls through
        // unhandled.
        switch (v.getId()) {
            case R.id.submit_layout:
                collectEvaluation();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops result runnables posted by the network callback from
        // showing a dialog or toast after the activity is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    private void collectEvaluation() {
        // Scores are checked in the order 1, 2, 3, 4 (type 26 only), 5. The first missing one
        // stops submission with the same prompt.
        if (TextUtils.isEmpty(score1)) {
            showMessage("请完成打分");
            return;
        }
        if (TextUtils.isEmpty(score2)) {
            showMessage("请完成打分");
            return;
        }
        if (TextUtils.isEmpty(score3)) {
            showMessage("请完成打分");
            return;
        }
        if (TextUtils.equals("26", learnType)) {
            if (TextUtils.isEmpty(score4)) {
                showMessage("请完成打分");
                return;
            }
        }
        if (TextUtils.isEmpty(score5)) {
            showMessage("请完成打分");
            return;
        }
        // The comment may be empty, and the joined string then ends with a trailing separator,
        // such as "8|10|6|7|".
        comment = commentEdit.getText().toString().toString();
        StringBuffer evaluationBuffer = new StringBuffer();
        // Fields are identified only by position. For type 26 the fourth value is score4 and there
        // are six fields; otherwise the fourth value is the overall score5 and there are five.
        if (TextUtils.equals("26", learnType)) {
            evaluationBuffer.append(score1);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score2);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score3);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score4);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score5);
            evaluationBuffer.append("|");
            evaluationBuffer.append(comment);
        } else {
            evaluationBuffer.append(score1);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score2);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score3);
            evaluationBuffer.append("|");
            evaluationBuffer.append(score5);
            evaluationBuffer.append("|");
            evaluationBuffer.append(comment);
        }
        evaluation = evaluationBuffer.toString();
        submitEvaluation();
    }

    private void submitEvaluation() {
        // All parameters go in the form body. module carries learnType, and the location parameter
        // is channelnumber for types 25 and 26 or vod_id otherwise.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/evaluationCourse");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("courseid", courseId + "", ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", isLive, ParamPosition.BODY, false);
        if (TextUtils.equals("25", learnType) || TextUtils.equals("26", learnType)) { // 直播
            request.addParam("channelnumber", channelNumber, ParamPosition.BODY, false);
        } else {
            request.addParam("vod_id", vodId, ParamPosition.BODY, false);
        }
        request.addParam("clientype", "android", ParamPosition.BODY, false);
        request.addParam("evaluation", evaluation, ParamPosition.BODY, false);
        request.addParam("module", learnType, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onResponse(ApiRequest mRequest, ApiResponse response) {
                // The loading state is dismissed on every response before any result is shown.
                dismissLoading();
                // A body that cannot be parsed as JSON shows a failure message and the page stays
                // open.
                try {
                    final String result = CloudApiClient.readResponse(response, mRequest);
                    final JSONObject json = new JSONObject(result);
                    final String errmsg = json.optString("errmsg");
                    // optInt yields 0 when errcode is absent, so a JSON body without errcode is
                    // handled as a success.
                    final int errcode = json.optInt("errcode");
                    // UI changes are posted through messageHandler rather than made directly
                    // inside the callback.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errcode == 0) {
                                // On success the page closes only after the user presses the
                                // dialog button.
                                showConfirmDialog("提交成功，感谢您的评价~", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int id, View view) {
                                        finish();
                                    }
                                });
                            } else {
                                showMessage(errmsg);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("提交失败，请稍后重试");
                        }
                    });
                }
            }

            @Override
            public void onFailure(ApiRequest mRequest, Exception e) {
                // Transport failures show the same generic retry message as a body that cannot be
                // parsed.
                dismissLoading();
                e.printStackTrace();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("提交失败，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * Maps a score string to one of five labels in pairs (1–2, 3–4, 5–6, 7–8, 9–10) and writes it
     * into the TextView with the given ID. Any other string gets an empty label.
     */
    private void updateScoreText(String score, int source) {
        String evaluation;
        switch (score) {
            case "1":
            case "2":
                evaluation = "不满意";
                break;
            case "3":
            case "4":
                evaluation = "一般";
                break;
            case "5":
            case "6":
                evaluation = "不错";
                break;
            case "7":
            case "8":
                evaluation = "满意";
                break;
            case "9":
            case "10":
                evaluation = "超赞";
                break;
            default:
                evaluation = "";
                break;
        }
        TextView scoreText = (TextView) findViewById(source);
        // An empty score, which arrives when a bar is cleared, restores the placeholder prompt
        // instead of a score line.
        if (!TextUtils.isEmpty(score)) {
            scoreText.setText(score + "分 " + evaluation);
        } else {
            scoreText.setText("请滑动或点击星星评价");
        }
    }
}
