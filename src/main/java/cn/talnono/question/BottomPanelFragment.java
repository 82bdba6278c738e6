/*
 * Bottom action bar shown under one question inside QuestionFragment, hosted by QuestionAct. It
 * reads the question, its index and learnType from the arguments. Its buttons remove the question
 * from the incorrect-question list, open the ask screen, toggle the parent's explanation panel or
 * open the knowledge points. A removal posts to the server; on success the parent moves to the
 * next question and QuestionAct.removeIndexes records the index. The activity closes once every
 * question has been removed.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Unit;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;

import org.json.JSONObject;

public class BottomPanelFragment extends BaseFragment implements View.OnClickListener {
	private Course course;
	private Question question;
	private int index;
	private String learnType;
	private ImageView removeQuestion;

	/**
	 * Only the question, index and learnType go into the arguments; the course is read later from
	 * App.
	 */
	public static BottomPanelFragment newInstance(Course course, Question question, Unit unit, int index, String learnType) {
		BottomPanelFragment fragment = new BottomPanelFragment();
		Bundle args = new Bundle();
		args.putSerializable("question", question);
		args.putInt("index", index);
		args.putString("learnType", learnType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_bottom_panel, null);
		view.findViewById(R.id.remove_question).setOnClickListener(this);
		view.findViewById(R.id.ywbd).setOnClickListener(this); //咨询
		view.findViewById(R.id.zjjx).setOnClickListener(this);
		view.findViewById(R.id.spjj).setOnClickListener(this); //视频讲解
		view.findViewById(R.id.zsk).setOnClickListener(this);

		Bundle args = getArguments();
		course = App.getInstance().curCourse;
		question = (Question) args.getSerializable("question");
		learnType = args.getString("learnType");
		index = args.getInt("index");
		removeQuestion = (ImageView) view.findViewById(R.id.remove_question);
		// An index that was already removed hides the remove button; otherwise the button is shown
		// only for learnType "7", and other types keep the layout's default.
		if (((QuestionAct) getActivity()).removeIndexes.contains(index)) {
			removeQuestion.setVisibility(View.GONE);
		} else {
			if (TextUtils.equals(learnType, "7")) {
				removeQuestion.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// While the hosting activity reports itself paused, every click is ignored.
		if (((QuestionAct) getActivity()).isPause)
			return;
		switch (v.getId()) {
		case R.id.remove_question:
			HashMap<String, String> params = new HashMap<>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			params.put("kaoqi", App.getInstance().testPaper.getKaoqi());
			params.put("qid", question.getqId());
			params.put("suff", App.getInstance().testPaper.getSuff());
			// Uses actionId 0 with the error dialog enabled; the reply arrives in onResponseOk
			// below.
			post("https://api.quizhub.example/App/removeincorrect.ashx", params);
			break;
		case R.id.ywbd:
			Intent mIntent = new Intent(getActivity(), AskAnswerAct.class);
			App.getInstance().curQuestion = question;
			startActivity(mIntent);
			break;
		case R.id.zjjx:
			// The explain panel lives in the parent QuestionFragment's child manager, so this
			// toggle needs that parent and an explanation fragment in lyt_explain.
			ExplainFragment explainFragment = (ExplainFragment) getParentFragment().getChildFragmentManager().findFragmentById(
					R.id.lyt_explain);
			QuestionFragment questionFragment = (QuestionFragment) getParentFragment();
			if (explainFragment.isVisible()) {
				questionFragment.hideExplainFragment();
			} else {
				questionFragment.showExplainFragment();
			}
			break;
		case R.id.zsk:
			startActivity(new Intent(getActivity(), KnowledgePointAct.class).putExtra("zhishidian", question.getZhishidian()));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
		super.onResponseOk(jsonObject, actionId);
		((QuestionFragment)getParentFragment()).getQuetion(index + 1);
		((QuestionAct) getActivity()).removeIndexes.add(index);
		// The activity closes when every question of the paper is removed; for a five-question
		// paper, the fifth removal makes both counts 5.
		if (App.getInstance().testPaper.getQuestionList().size() == ((QuestionAct) getActivity()).removeIndexes.size()) {
			((QuestionAct) getActivity()).finish();
		}
		showToast("已经将本题从错题库中移除"); 
	}
}
