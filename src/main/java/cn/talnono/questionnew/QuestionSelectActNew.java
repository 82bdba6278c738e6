/*
 * Shows a grid of numbered cells, one per question of the shared test paper, colored by answer
 * state and study mode, and lets the user pick a question or end the session. Tapping a plain
 * question, or picking a subquestion in SubquestionSelectDialog, returns its question and
 * subquestion index through setResult and closes this screen. Ending the session sends two
 * requests in sequence: quitLearning (request code 1000), then, once its JSON arrives, a hand-in
 * call (request code 99). A hand-in response with errcode 0 opens the score or report screen and
 * closes the question screens.
 */
package cn.talnono.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.main.BaseActivity;
import cn.talnono.Rules.Checks;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

public class QuestionSelectActNew extends BaseActivity implements View.OnClickListener, SubquestionSelectDialog.SubquestionSelectListener {
    /**
     * Read from the "learntype" extra; it chooses which dialog the submit button opens and which
     * hand-in endpoint runs, and is sent as "type" on both hand-in calls.
     */
    public String learnType;
    /**
     * Taken from App's shared testPaper, not from the intent; when it is null the grid shows no
     * cells and all three network methods return without sending anything.
     */
    private TestPaperNew paper;
    public QuestionActNew.StudyMode studyMode = QuestionActNew.StudyMode.EnumStudyMode_Practice;
    /**
     * Seconds from the "studySecond" extra (0 if absent); sent as "times" on quit and as
     * "wastetime" on the study hand-in.
     */
    private long studySeconds = 0;
    /**
     * From the "lastqid" extra; stays -1 when absent and is then sent as the string "-1" by
     * handInStudyPaper, the only method that reads it.
     */
    private int lastQid = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because initView reads paper and studyMode when it builds the
        // grid and hides the submit button.
        initData();
        initView();

    }

    private void initData() {
        App.registerActivity(this);
        Intent intent = getIntent();
        paper = App.getInstance().testPaper;
        // Replaces the Practice default with the mode the caller passed in.
        studyMode = (QuestionActNew.StudyMode) intent.getSerializableExtra("studyMode");
        studySeconds = intent.getLongExtra("studySecond", 0);
        lastQid = intent.getIntExtra("lastqid", -1);
        learnType = intent.getStringExtra("learntype");
    }

    private void initView() {
        this.setContentView(R.layout.activity_question_select_new);
        if (paper != null) {
            TextView titlebar = (TextView) findViewById(R.id.test_title);
            titlebar.setText(paper.getUnitname());
        }
        GridView gridview = (GridView) findViewById(R.id.select_grid_view);

        gridview.setAdapter(new QuestionGridAdapter(paper));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid positions and question-list indexes match because the adapter builds one
                // cell per list entry, in list order.
                QuestionNew questionNew = paper.getQuestionList().get(position);
                if (questionNew.getStruct() == 2) {
                    // In Exam mode the dialog is told the subquestions count as done.
                    boolean isDone = studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam;
                    SubquestionSelectDialog dialog = new SubquestionSelectDialog(QuestionSelectActNew.this, questionNew, isDone);
                    dialog.currentPosition = position;
                    dialog.setListener(QuestionSelectActNew.this);
                    dialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("question_index", position);
                    intent.putExtra("subquestion_index", 0);
                    // The caller reads "question_index" and
                    // "subquestion_index" to jump to that question.
                    setResult(RESULT_OK, intent);
                    // Closes this screen so the caller receives the result set just above.
                    App.finishSameActivity(QuestionSelectActNew.this);
                }
            }
        });

        findViewById(R.id.title_bar_back).setOnClickListener(this);

        findViewById(R.id.submit_layout).setOnClickListener(this);

        // In Analysis mode no submit action is offered, so only the back button can leave.
        if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Analysis) {
            findViewById(R.id.submit_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Positive button starts quitLearning; the second button only calls dismissLoading; the dialog
     * can also be cancelled.
     */
    public void showQuitDialog() {
        this.showAlertDialogCancelable(this.getString(R.string.app_alert), "您即将退出本次学习？", "已经完成", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) {
                quitLearning();
            }
        }, "继续学习", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) {
                dismissLoading();
            }
        }, true);
    }

    /**
     * Button order is reversed from the quit dialog: the first button dismisses and the second
     * ends the session, so both dialogs lead to the same quitLearning call.
     */
    private void showSubmitDialog() {
        this.showAlertDialogCancelable(this.getString(R.string.app_alert), "确认交卷？", "取消", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) {
                dismissLoading();
            }
        }, "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View view) {
                quitLearning();
            }
        }, true);
    }

    //requestCode 1000
    public void quitLearning() {
        // Tells the server the session is ending, with the unit id resolved by
        // Checks.getUnitIdOrDefault and "type" taken from paper.getLearnType() rather than the
        // learnType field. Its JSON reply, under code 1000, triggers the hand-in in onJsonResult.
        if (paper == null) {
            return;
        }

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/quitlearningpc");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("unitid", Checks.getUnitIdOrDefault(paper.getLearnType(), App.getInstance().unit), ParamPosition.BODY, false);
        request.addParam("courseid", "" + App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", paper.getLearnType(), ParamPosition.BODY, false);
        request.addParam("times", "" + studySeconds, ParamPosition.BODY, false);

        this.requestApiWithCode(request, "api", 1000);
    }

    //requestCode 99
    public void handInPaper(Boolean isContinued) {
        // Sends the hand-in to "/handinpaper" through the "api" channel; its reply comes back
        // under code 99.
        if (paper == null) {
            return;
        }

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/handinpaper");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY, false);
        // isContinued maps to state "1" when true and "2" when false; onJsonResult always passes
        // true.
        if (isContinued) {
            request.addParam("state", "1", ParamPosition.BODY, false);
        } else {
            request.addParam("state", "2", ParamPosition.BODY, false);
        }
        this.requestApiWithCode(request, "api", 99);
    }

    //requestCode 99
    private void handInStudyPaper(boolean isContinued) {
        // Study variant of the hand-in: posts to "/study/handinpaper" on the "ytkapi" channel and
        // adds lastqid and wastetime. It uses code 99 too, so one handler in onJsonResult covers
        // both variants.
        if (paper == null) {
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/handinpaper");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("paperid", paper.getPaperid(), ParamPosition.BODY, false);
        request.addParam("lastqid", "" + lastQid, ParamPosition.BODY, false);
        request.addParam("wastetime", "" + studySeconds, ParamPosition.BODY, false);
        if (isContinued) {
            request.addParam("state", "1", ParamPosition.BODY, false);
        } else {
            request.addParam("state", "2", ParamPosition.BODY, false);
        }
        this.requestApiWithCode(request, "ytkapi", 99);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_layout:
                // Only learnType "46" gets the submit-style dialog; every other value, including
                // null, gets the quit dialog.
                if (android.text.TextUtils.equals("46", learnType)) {
                    showSubmitDialog();
                } else {
                    showQuitDialog();
                }
                break;
            case R.id.title_bar_back:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onRequestFinished(int requestCode) {
        // For either request code a long toast is posted through messageHandler, so the toast is
        // shown from the handler's thread.
        switch (requestCode) {
            case 99:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 1000:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Both steps show the same message, because when the quit call (1000) fails no hand-in is
        // sent at all.
        switch (requestCode) {
            case 99:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 1000:
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        CustomToast.makeToast(appContext, "试卷提交失败！\n请重新提交！", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    @Override
    protected void onJsonResult(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 1000:
                // after quitting, hand in the paper
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to messageHandler so the second request starts from the handler's
                        // thread; learnType "293" uses the study endpoint, every other value the
                        // plain one.
                        if (TextUtils.equals("293", learnType)) {
                            handInStudyPaper(true);
                        } else {
                            handInPaper(true);
                        }
                    }
                });
                break;
            case 99:
                // optInt yields 0 when "errcode" is missing, so a reply without it is treated like
                // success; nonzero codes fall through with no action.
                int code = json.optInt("errcode");
                if (code == 0) {
                    // Papers with any studied subjective questions go to the score screen;
                    // otherwise the report screen opens with the paper id and learn type.
                    if (paper.getStudyedSubjectQuestions().size() > 0) {
                        startActivity(new Intent(QuestionSelectActNew.this, ScoreSubjectActNew.class));
                        // Closes every open QuestionActNew first, then onBackPressed closes this
                        // screen, so back navigation skips both.
                        App.finishActivitiesOfClass(QuestionActNew.class);
                        QuestionSelectActNew.this.onBackPressed();

                    } else {
                        Intent intent = new Intent(QuestionSelectActNew.this, ReportActNew.class);
                        intent.putExtra("reportPaperId", paper.getPaperid());
                        intent.putExtra("learnType", paper.getLearnType());
                        startActivity(intent);
                        App.finishActivitiesOfClass(QuestionActNew.class);
                        QuestionSelectActNew.this.onBackPressed();

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubquestionSelected(int questionIndex, int subIndex) {
        // Called by SubquestionSelectDialog; builds the same result as a plain-question tap, but
        // with the chosen subquestion index instead of 0.
        Intent intent = new Intent();
        intent.putExtra("question_index", questionIndex);
        intent.putExtra("subquestion_index", subIndex);
        setResult(RESULT_OK, intent);
        App.finishSameActivity(QuestionSelectActNew.this);
    }


    /**
     * Draws one numbered circle per question; text color and background drawable encode answered
     * state, correctness and study mode.
     */
    public class QuestionGridAdapter extends BaseAdapter {
        private TestPaperNew paper;

        class ViewHolder {
            TextView itemText;
        }

        @Override
        public Object getItem(int position) {
            // Returns the question's qid string, not the QuestionNew object.
            return getQidAt(position);
        }

        public QuestionGridAdapter(TestPaperNew paper) {
            this.paper = paper;
        }

        @Override
        public int getCount() {
            // A null paper or a null question list both give an empty grid instead of an
            // exception.
            if (paper == null) {
                return 0;
            }
            return paper.getQuestionList() != null ? paper.getQuestionList().size() : 0;
        }

        public String getQidAt(int index) {
            return paper.getQuestionList().get(index).getQid();
        }

        @Override
        public long getItemId(int position) {
            // The id is the 1-based question number that getView shows, for example position 0
            // gives id 1 and text "1".
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(appContext).inflate(R.layout.item_select_question_gridnew, null);
                holder.itemText = (TextView) convertView.findViewById(R.id.ItemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemText.setText("" + this.getItemId(position));

            // Both colors are looked up again on every getView call.
            int whiteColor = getResources().getColor(R.color.white);
            int orangeColor = getResources().getColor(R.color.g3880e6);

            QuestionNew questionNew = paper.getQuestionList().get(position);
            // A grouped question counts as done once any subquestion has isRight other than "0";
            // for subquestions "0", "0", "1" it is done. It returns early, so its engine mode is
            // never checked.
            if (questionNew.getStruct() == 2) {
                boolean isDone = false;
                for (QuestionNew q : questionNew.getSubquestionList()) {
                    if (!q.isRight().equals("0")) {
                        isDone = true;
                        break;
                    }
                }

                if (!isDone) {
                    holder.itemText.setTextColor(orangeColor);
                    holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                } else {
                    if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                        holder.itemText.setTextColor(whiteColor);
                        holder.itemText.setBackgroundResource(R.drawable.circle_subject_question);
                    } else {
                        holder.itemText.setTextColor(whiteColor);
                        holder.itemText.setBackgroundResource(R.drawable.circle_groupobj_question);
                    }
                }

                return convertView;
            }

            // Modes 1 to 3: "0" means unanswered. In Exam mode answered cells use a neutral circle
            // that hides correctness; otherwise "1" draws the right circle and any other value,
            // such as "2", the wrong one.
            switch (questionNew.getEnginemode()) {
                case 1:
                case 2:
                case 3:
                    String isRight = questionNew.isRight();
                    if (isRight.equals("0")) {
                        holder.itemText.setTextColor(orangeColor);
                        holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                    } else {
                        if (studyMode != QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                            if (isRight.equals("1")) {
                                holder.itemText.setTextColor(whiteColor);
                                holder.itemText.setBackgroundResource(R.drawable.circle_question_right);
                            } else {
                                holder.itemText.setTextColor(whiteColor);
                                holder.itemText.setBackgroundResource(R.drawable.circle_question_wrong);
                            }
                        } else {
                            holder.itemText.setTextColor(whiteColor);
                            holder.itemText.setBackgroundResource(R.drawable.circle_subject_question);
                        }
                    }
                    break;
                // Mode 4 has no right or wrong circle: an answered cell uses the neutral circle in
                // Exam mode and the answer circle in every other mode.
                case 4:
                    if (questionNew.isRight().equals("0")) {
                        holder.itemText.setTextColor(orangeColor);
                        holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                    } else {
                        if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                            holder.itemText.setTextColor(whiteColor);
                            holder.itemText.setBackgroundResource(R.drawable.circle_subject_question);
                        } else {
                            holder.itemText.setTextColor(whiteColor);
                            holder.itemText.setBackgroundResource(R.drawable.circle_subject_question_answer);
                        }
                    }
                    break;
                // Any other engine mode is drawn as unanswered whatever isRight holds.
                default:
                    holder.itemText.setTextColor(orangeColor);
                    holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                    break;

            }
            return convertView;
        }
    }
}
