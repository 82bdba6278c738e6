/*
 * Shows a list of subjective questions one at a time so a reviewer can grade each, reading the
 * list, course and unit from the App singleton. For each question the screen shows its stem and
 * title (rendered from HTML), the user's answer, the reference answer and the maximum score.
 * Saving posts the entered score to the rating service, and the response stores it on the question
 * and moves on. Next moves on without grading. Once the index passes the last question, the
 * activity returns RESULT_OK and finishes, which SelectFragment uses as the signal to hand in the
 * paper.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.LogUtil;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScoreSubjectAct extends BaseAct implements View.OnClickListener {
	private EditText scoreEditText;

	public static ScoreSubjectAct getInstance(Intent data) {
		ScoreSubjectAct f = new ScoreSubjectAct();
		return f;
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		App.registerActivity(this);
		setContentView(R.layout.activity_subject);
		// getDate must run before the size label and refresh, because both read subjectQuestions,
		// which is null until it has been copied from the App singleton.
		getDate();
		scoreEditText = (EditText) findViewById(R.id.score_edit_text);
		((TextView) findViewById(R.id.score_total_question)).setText(String
				.valueOf(subjectQuestions.size()));

		refresh(curIndex);
		LogUtil.i("zhouliang", "第" + (curIndex + 1) + "题,onAttach");
	}

	/**
	 * These values come from the App singleton; SelectFragment.openReport sets subjectQuestions
	 * there before it starts this activity.
	 */
	private void getDate() {
		curCourse = App.getInstance().curCourse;
		curUnit = App.getInstance().unit;
		subjectQuestions = App.getInstance().subjectQuestions;
	}

	private List<Question> subjectQuestions;
	// 当前主观题的下标
	public int curIndex = 0;
	private Question question;
	private Course curCourse;
	private Unit curUnit;

	private TextView lblCurIndex;
	private TextView lblScore;
	private LinearLayout lytStem, lytTitle;

	/**
	 * An index in [0, size) renders that question. Any other index ends the screen. For example,
	 * with 3 questions, a refresh after grading index 2 receives 3 and finishes with RESULT_OK.
	 */
	private void refresh(int index) {
		if (index >= 0 && index < subjectQuestions.size()) {
			question = subjectQuestions.get(index);
			((TextView) findViewById(R.id.score_unit_name))
					.setText(TextUtils.isEmpty(curUnit.getTitle()) ? curCourse
							.getCourseName() : curUnit.getTitle());
			lblCurIndex = (TextView) findViewById(R.id.score_cur_question);
			lblCurIndex.setText(String.valueOf(index + 1));
			TextView lblUserAnser = (TextView) findViewById(R.id.score_user_answer);
			TextView lblRightAnser = (TextView) findViewById(R.id.score_right_answer);
			lblScore = (TextView) findViewById(R.id.score);
			lblUserAnser.setText(question.getUserAnswerTxt());
			lblRightAnser.setText(question.getAnswerTxt());
			// This label holds the question's maximum score, and onClick later parses it back as
			// the upper limit for the entered score.
			lblScore.setText(question.getQuestionScore(App.getInstance().testPaper.getFenzhi()));
			// The input is cleared so that the previous question's score is not shown against the
			// new one.
			scoreEditText.setText("");
			lytStem = (LinearLayout) findViewById(R.id.score_lyt_stem);
			// The stem section is hidden when the stem is empty. Otherwise the HTML is rendered
			// with the custom image getter and tag handler, and LinkMovementMethod makes any links
			// in it clickable.
			if (TextUtils.isEmpty(question.getStem())) {
				lytStem.setVisibility(View.GONE);
			} else {
				lytStem.setVisibility(View.VISIBLE);
				try {
					Html.ImageGetter imgGetter = new MyImageGetter(this,
							(TextView) findViewById(R.id.score_question_stem));
					Html.TagHandler tagHandler = new MyTagHandler(this);
					Spanned spanned = Html.fromHtml(question.getStem(),
							imgGetter, tagHandler);
					((TextView) findViewById(R.id.score_question_stem))
							.setText(spanned);
					((TextView) findViewById(R.id.score_question_stem))
							.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lytTitle = (LinearLayout) findViewById(R.id.score_lyt_title);
			if (TextUtils.isEmpty(question.getTitle())) {
				lytTitle.setVisibility(View.GONE);
			} else {
				lytTitle.setVisibility(View.VISIBLE);
				try {
					Html.ImageGetter imgGetter = new MyImageGetter(this,
							(TextView) findViewById(R.id.score_question_title));
					Html.TagHandler tagHandler = new MyTagHandler(this);
					Spanned spanned = Html.fromHtml(question.getTitle(),
							imgGetter, tagHandler);
					((TextView) findViewById(R.id.score_question_title))
							.setText(spanned);
					((TextView) findViewById(R.id.score_question_title))
							.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			((Button) findViewById(R.id.score_save)).setOnClickListener(this);
			((Button) findViewById(R.id.score_next)).setOnClickListener(this);
		} else {
			// The result is set before finish so that the caller's onActivityResult receives
			// RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * The last parsed score is kept here because onResponseOk writes it to the question once the
	 * server replies.
	 */
	private double score;
	private double questionScore;

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.score_save:
			// Empty input only shows a toast, and no request is sent.
			if (TextUtils.isEmpty(scoreEditText.getText().toString().trim())) {
				showToast("请输入评分");
			} else {
				try {
					score = Double.parseDouble(scoreEditText.getText()
							.toString().trim());
					// An empty max-score label counts as 0, which then rejects every positive
					// score. Example: with a label of "10", input "12" is rejected as too large,
					// while "7.5" is posted.
					questionScore = Double
							.parseDouble(TextUtils.isEmpty(lblScore.getText()
									.toString().trim()) ? "0" : lblScore
									.getText().toString().trim());
				} catch (NumberFormatException e) {
					questionScore = 0.00;
					score = 0.00;
					showToast("请输入正确的评分");
					break;
				}
				if (score > questionScore) {
					showToast("输入的分值过大");
				} else {
					// 点评主观题
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("sessionid", App.getAccount(context).getSessionid());
					params.put("uid", App.getAccount(context).getUid());
					params.put("paperid", App.getInstance().testPaper.getPaperId());
					params.put("qid", question.getqId());
					// The trimmed text is sent exactly as typed, whereas onResponseOk stores the
					// parsed double. Input "8" is sent as "8" but stored as "8.0".
					params.put("score", scoreEditText.getText().toString().trim());
					post("http://api.exam-portal.example/App/rating.ashx", params, SCORE_SUBJECT_SUCCESS);
				}

			}
			break;
		case R.id.score_next:
			// Next advances without grading, and moving past the last question finishes the
			// activity.
			refresh(++curIndex);
			break;

		default:
			break;
		}
	}

	public static final int SCORE_SUBJECT_SUCCESS = 1;

	@Override
	protected void onResponseOk(JSONObject obj, int actionId) {
		super.onResponseOk(obj, actionId);
		switch (actionId) {
		case SCORE_SUBJECT_SUCCESS:
			// The score string comes from double concatenation, so 7.5 becomes "7.5" and 8 becomes
			// "8.0". refresh then shows the next question or finishes.
			question.setScore(score + "");
			refresh(++curIndex);
			break;
		}
	}
}
