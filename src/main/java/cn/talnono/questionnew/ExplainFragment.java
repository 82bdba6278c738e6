/*
 * Builds the explanation panel for one QuestionNew read from the "question" argument: the correct
 * answer, answer statistics, the rich-text explanation, the user's note, a video entry, the
 * knowledge-point row and the user's answer state. All views are bound and filled once in
 * onCreateView, and showAnswerState can be called again later by the parent panel to refresh the
 * answer rows. The note button starts the note editor through the parent fragment. The result
 * therefore reaches onActivityResult here only when the parent forwards it, as JudgementFragment
 * does.
 */
package cn.talnono.questionnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.pic.RichTextLoader;
import cn.talnono.question.QuestionVideoAct;

import org.json.JSONObject;

public class ExplainFragment extends Fragment implements OnClickListener {
	/**
	 * Value passed to newInstance for this instance, kept in the arguments so it survives
	 * recreation; 1 hides the note area in onCreateView.
	 */
	private int fromWhere=0;
	private QuestionNew question;
	private View noteLayout;
	private TextView solutionText, noteText, rightAnswerText, userAnswerText,
			solutionStatisticsText, wrongAnswerText, userAnswerLanguageText;
	private BaseActivity host;
	private String learnType;
	private LinearLayout userLinear;
	private ViewGroup explainLayout;
	/**
	 * Copies the caller's bundle, or starts an empty one when it is null, before adding
	 * explainFromWhere, so the caller's bundle is not changed; the copy must carry "question",
	 * because onCreateView reads it without a check.
	 */
	public static ExplainFragment newInstance(Bundle args,int fromwhere) {
		ExplainFragment fragment = new ExplainFragment();
		Bundle fragmentArgs = args == null ? new Bundle() : new Bundle(args);
		fragmentArgs.putInt("explainFromWhere", fromwhere);
		fragment.setArguments(fragmentArgs);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a BaseActivity or this cast throws; host is later used to
		// start the video screen and to show the upgrade dialog.
		host = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_explain, null);
		noteLayout = view.findViewById(R.id.note_layout);
		userLinear = (LinearLayout) view.findViewById(R.id.lbl_user_linear);
		wrongAnswerText = (TextView) view
				.findViewById(R.id.lbl_user_answer_wrong);
		userAnswerText = (TextView) view.findViewById(R.id.lbl_user_answer);
		userAnswerLanguageText = (TextView) view
				.findViewById(R.id.lbl_user_answer_language);
		rightAnswerText = (TextView) view.findViewById(R.id.lbl_right_answer);
		solutionStatisticsText = (TextView) view
				.findViewById(R.id.lbl_difficulty_solution);
		explainLayout = (ViewGroup) view.findViewById(R.id.explain_layout);
		solutionText = (TextView) view.findViewById(R.id.lbl_solution);
		noteText = (TextView) view.findViewById(R.id.lbl_note);
		view.findViewById(R.id.btn_edit_note).setOnClickListener(this);
		question = (QuestionNew) getArguments().getSerializable("question");
		rightAnswerText.setText(question.getAnswerTxt());
		// Enginemode 4 hides every answer row; showAnswerState also skips mode 4, so these rows
		// stay hidden on later refreshes.
		if (question.getEnginemode() == 4) {
			userAnswerLanguageText.setVisibility(View.GONE);
			wrongAnswerText.setVisibility(View.GONE);
			userLinear.setVisibility(View.GONE);
			userAnswerText.setVisibility(View.GONE);
			rightAnswerText.setVisibility(View.GONE);
			view.findViewById(R.id.view_user_answer).setVisibility(View.GONE);
			view.findViewById(R.id.lyt_right_answer).setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(question.getStatistics())) {
			solutionStatisticsText.setVisibility(View.GONE);
		} else {
			solutionStatisticsText.setText(getString(R.string.statistics)
					+ question.getStatistics());
		}
		// A failure in the rich-text loader is only printed, so the rest of the panel is still
		// built.
		try {
			new RichTextLoader(getActivity(),solutionText, 
					question.getExplanation(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With an empty note the view keeps its layout text; onActivityResult fills it after an
		// edit.
		if (!TextUtils.isEmpty(question.getNotecontent())) {
			noteText.setText(question.getNotecontent());
		}
		//视频解析显示判定 @作用：视频是否显示
		if (!TextUtils.isEmpty(question.getVideocode())) {

			// With a video code, the entry depends on key m28 in the shared home config: 0 hides
			// it, 1 opens the video screen on tap, and any other value shows upgrade dialog 3.
			// With no config or no such key, the entry stays as laid out, with no click handler.
			JSONObject homeConfig = HomeFragment.homeConfig;
			if (homeConfig != null) {

				if (homeConfig.has("m28")) {
					final int channelNumber = homeConfig.optInt("m28");
					if (channelNumber == 0) {
						view.findViewById(R.id.explain_knowledge).setVisibility(
								View.GONE);
					} else {
						ImageView knowledgeImg = (ImageView) view.findViewById(R.id.explain_knowledge_img);
						knowledgeImg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (channelNumber != 1) {
									host.showBuyOrUpgradeDialog(3);
									return;
								}
								// learnType is read when the image is tapped, so the value
								// assigned near the end of this method is the one sent; an empty
								// knowledge point falls back to a fixed title.
								startActivity(new Intent(host,
										QuestionVideoAct.class)
										.putExtra(
												"vid",
												question
														.getVideocode())
										.putExtra(
												"title",
												TextUtils.isEmpty(question
														.getZhishidian()) ? "暂无标题"
														: question
																.getZhishidian()).putExtra("questionid", question.getQid()).putExtra("module", learnType).putExtra("isQuestion", true));

							}
						});
					}
				}
			}
		} else {
			view.findViewById(R.id.explain_knowledge).setVisibility(View.GONE);
		}
		try {
			if (TextUtils.isEmpty(question.getZhishidian())) {
				view.findViewById(R.id.testing_centre).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.testing_centre).setVisibility(
						View.VISIBLE);
				((TextView) view.findViewById(R.id.testing_centre_text))
						.setText(question.getZhishidian());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after all answer views are found, since it only changes their visibility and text.
		showAnswerState();
		// fromWhere 1 removes the note area, including the note text.
		fromWhere = getArguments().getInt("explainFromWhere", 0);
		if (fromWhere==1){
			
			noteLayout.setVisibility(View.GONE);
			noteText.setVisibility(View.GONE);
		}
		learnType=getArguments().getString("learnType");
		// learnType "46" hides the video entry even when the home config allowed it above.
		if (TextUtils.equals("46", learnType)){
			view.findViewById(R.id.explain_knowledge).setVisibility(View.GONE);
		}
		return view;
	}

	// isRight 当前的做题状态 0表示没作答 1表示回答正确 2表示回答错误
	public void showAnswerState() {
		// Any isRight value other than "0" or "2", including null, takes the last branch and is
		// shown as correct; for enginemode 4 no branch changes anything.
		if ("0".equals(question.isRight())) {// 没有回答这道题
			if (question.getEnginemode() != 4) {
				userAnswerLanguageText.setVisibility(View.VISIBLE);
				userAnswerLanguageText.setText("你没有回答这道题");
				userLinear.setVisibility(View.GONE);
				wrongAnswerText.setVisibility(View.GONE);
			}
		} else if ("2".equals(question.isRight())) {// 错误
			if (question.getEnginemode() != 4) {
				userLinear.setVisibility(View.VISIBLE);
				wrongAnswerText.setVisibility(View.VISIBLE);
				userAnswerLanguageText.setVisibility(View.GONE);
				userAnswerText.setText(question.getUserAnswerTxt());
			}
		} else {
			if (question.getEnginemode() != 4) {
				userLinear.setVisibility(View.GONE);
				wrongAnswerText.setVisibility(View.GONE);
				userAnswerLanguageText.setVisibility(View.VISIBLE);
				userAnswerLanguageText.setText(R.string.user_answer_right);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The editor gets all of this fragment's arguments; it is started from the parent with
		// request code 0, so there must be a parent fragment, and onActivityResult below expects
		// the same code.
		switch (v.getId()) {
		case R.id.btn_edit_note:
			Intent intent = new Intent(getActivity(), NoteEditAct.class);
			intent.putExtras(getArguments());
			getParentFragment().startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edited text is always shown, but it is written back into the question only under
		// QuestionActNew.
		if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
			String note = data.getStringExtra("content");
			if (getActivity() instanceof QuestionActNew) {
				question.setNotecontent(data.getStringExtra("content"));
			}
			noteText.setText(note);
		}
	}
}
