/*
 * Renders a true/false question as lettered option rows, records the single chosen option ID as
 * the user's answer, and decides from the study mode whether to reveal the result. A tap on an
 * option tab or its text goes through onClick, selectOption and submitAnswer. From there
 * updateAnswerState either locks the options, colours the tabs and shows the explanation child
 * fragment, or hides that fragment. goNext then moves the outer or group pager. When fromWhere is
 * 0 the fragment is hosted by QuestionAct, which supplies the static studyMode, the test paper,
 * the learn type and the navigation pagers that these steps read and update.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.prisavan.bean.QuestionNew;

import java.util.ArrayList;
import java.util.List;

import app.util.HtmlUtils;
import app.util.DensityUtil2;

import app.html.HtmlImageGetter;

/**
 * 判断题碎片
 */
public class JudgementFragmentNew extends QuestionFragmentBase implements View.OnClickListener{

	public ViewGroup optionRoot;
	/**
	 * Parallel lists filled in option order by initView: index i in optionGroups, optionTabs and
	 * optionTexts always belongs to option i, and selectOption, markAnswers and indexOfOption rely
	 * on that shared index.
	 */
	public ArrayList<ViewGroup> optionGroups;
	public ArrayList<TextView> optionTabs;
	public ArrayList<TextView> optionTexts;
	public QuestionNew question;
	public QuestionAct questionAct;
	public QuestionFragmentNew questionFragment;
	//  当前题为组题子题时的 Fragment
	public GroupOBJFragmentNew groupFragment;

	//解析Fragment
	public ExplainFragmentNew explainFragment;
	
	/**
	 * 0 means QuestionAct hosts the fragment, so onCreate casts the activity and parent; any other
	 * value leaves questionAct, groupFragment and questionFragment null and gives the explanation
	 * the fixed learnType "14".
	 */
	public int fromWhere = 0;


	public static JudgementFragmentNew newInstance(QuestionNew question, int fromWhere)
	{
		JudgementFragmentNew fragment = new JudgementFragmentNew();
		// Question and origin travel in the arguments bundle under "question" and "fromwhere", the
		// same keys onCreate reads back.
		Bundle arguments = new Bundle();
		arguments.putSerializable("question", question);
		arguments.putInt("fromwhere", fromWhere);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		question = (QuestionNew) getArguments().getSerializable("question");
		fromWhere = getArguments().getInt("fromwhere");
		if(fromWhere == 0){
			questionAct = (QuestionAct) getActivity();
			// A non-empty parent question ID marks a sub-question of a group, so the parent
			// fragment is the group pager rather than a standalone question page.
			if (!TextUtils.isEmpty(question.getParentqid())) {
				groupFragment = (GroupOBJFragmentNew) getParentFragment();
			} else {
				questionFragment = (QuestionFragmentNew) getParentFragment();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_judgement_question, null);
		initView(view);
		return view;
	}

	public final void initView(View view) {

		try {
			// A title rendering failure is only logged, so the option rows are still built.
			new HtmlImageGetter(getActivity(), (TextView)view.findViewById(R.id.question_title), question.getTitle(),  false,true);
		}catch (Exception e){
			e.printStackTrace();
		}
		optionRoot = view.findViewById(R.id.question_option_root);

		// Without option IDs there is nothing to answer, so the hosting activity is closed instead
		// of showing an empty page.
		if (question == null || question.getOptionIDs() == null) {
			Toast.makeText(getActivity(), "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		int optionCount = question.getOptionIDs().length;
		optionGroups = new ArrayList<>();
		optionTabs = new ArrayList<>();
		optionTexts = new ArrayList<>();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		String answer = question.getUseranswer();
		for (int i = 0; i < optionCount; i++)
		{
			View optionView = inflater.inflate(R.layout.sub_question_option, null);
			TextView optionTab = optionView.findViewById(R.id.question_option_tab);
			TextView optionTxt = optionView.findViewById(R.id.question_option_txt);
			// 65 is 'A', so row 0 is labelled A, row 1 B, and so on.
			optionTab.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));
			try {
				new HtmlImageGetter(getActivity(), optionTxt, HtmlUtils.formatHtml(question.getOption()[i]), true,false);
			}catch (Exception e){
				e.printStackTrace();
			}

			optionTab.setOnClickListener(this);
			optionTxt.setOnClickListener(this);
			ViewGroup optionGroup = optionView.findViewById(R.id.question_option);
			String optionId = question.getOptionIDs()[i];
			// The row carries its option ID as its tag; a single-choice answer equals exactly one
			// ID, so at most one tab starts selected.
			optionGroup.setTag(optionId);
			if (TextUtils.equals(answer, optionId))
			{
				optionTab.setSelected(true);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin= DensityUtil2.dpToPx(getActivity(), 0);
			layoutParams.rightMargin= DensityUtil2.dpToPx(getActivity(), 0);
			layoutParams.topMargin= DensityUtil2.dpToPx(getActivity(), 0);
			optionRoot.addView(optionView, layoutParams);
			optionGroups.add(optionGroup);
			optionTabs.add(optionTab);
			optionTexts.add(optionTxt);
		}

		// Re-applies the stored answer and also clears every other tab, so only the matching tab
		// stays selected.
		if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
			// 遍历选项数据，将用户答案标识
			String[] optionIds = question.getOptionIDs();
			for (int i = 0; i < optionIds.length; i++) {
				if (optionIds[i].equals(question.getUseranswer())) {
					optionTabs.get(i).setSelected(true);
				} else {
					optionTabs.get(i).setSelected(false);
				}
			}
		}

		// Runs last so lockOptions and markAnswers see the fully built tab lists.
		updateAnswerState();
	}

	/**
	 * 判断是否显示答案
	 */
	public boolean shouldShowAnswer(){
		// Outside QuestionAct, and in practice mode inside it, the answer is revealed once
		// isRight() is anything but "0"; exam mode never reveals, analysis mode always does, and
		// any other mode hides it.
		boolean bl;
		if (fromWhere == 0){
			if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice){
				bl = !question.isRight().equals("0");
			}else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam){
				bl = false;
			}else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis){
				bl = true;
			}else{
				bl = false;
			}
		}else {
			bl = !question.isRight().equals("0");
		}
		return bl;
	}

	/**
	 * 更新答案展示状态
	 */
	public void updateAnswerState(){

		// Must come first: it resolves or creates explainFragment, which the show and hide
		// transactions below need to be non-null.
		showExplain();
		if (shouldShowAnswer()){
			lockOptions();
			markAnswers();
			getChildFragmentManager().beginTransaction().show(explainFragment).commit();

			// 如果已经添加过， 刷新答案数据。
			if (explainFragment.isAdded()) {
				// A fragment added during this same pass is still pending because commit is
				// asynchronous, so only an attached one is refreshed here.
				explainFragment.showAnswerResult();
			}

			// The flag on the question records whether the answer is currently revealed.
			question.setShowAnswer(true);
		}else {
			//  不展示答案
			getChildFragmentManager().beginTransaction().hide(explainFragment).commit();
			question.setShowAnswer(false);
		}

	}


	/**
	 *  标记答案：正确选项标记为绿色（82C12F），用户选错的选项标记为红色（E93434）。
	 */
	public final void markAnswers() {


		if (TextUtils.isEmpty(question.getUseranswer()) == false) {
			for (int i = 0; i < optionTabs.size(); i++) {
				// When isRight() is "1" only the user's letter is coloured green; otherwise the
				// correct letter turns green and the user's letter red, e.g. answer A and user
				// answer B colour tab 0 green and tab 1 red.
				if (question.isRight().equals("1")) {
					if (question.getUserAnswerTxt().equals(indexToLetter(i + ""))) {
						optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
						optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
					}
				} else {
					if (question.getAnswerTxt().equals(indexToLetter(i + ""))) {
						optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
						optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
					}
					if (question.getUserAnswerTxt().equals(indexToLetter(i + ""))) {
						optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
						optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
					}
				}
			}
		} else {

			// With no user answer only the correct letter is marked.
			for (int i = 0; i < optionTabs.size(); i++) {
				if (question.getAnswerTxt().equals(indexToLetter(i + ""))) {
					optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
					optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
				}
			}
		}

	}


	/**
	 *  展示解析
	 */
	public final void showExplain() {
		if (explainFragment == null) {
			// Reuses a fragment already sitting in the lyt_explain container, such as one restored
			// after recreation, so a second one is not stacked on top.
			explainFragment = (ExplainFragmentNew) getChildFragmentManager().findFragmentById(R.id.lyt_explain);
		}
		if (explainFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("question", question);
			if (fromWhere == 0) {
				bundle.putString("learnType", questionAct.learnType);
			} else {
				bundle.putString("learnType", "14");
			}
			explainFragment = ExplainFragmentNew.newInstance(bundle,fromWhere);
			getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
		} else{
			// A held instance that is not attached is added again.
			if (!explainFragment.isAdded()) {
				getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
			}
		}
	}

	/**
	 * 锁定选项
	 */
	public final void lockOptions() {
		// Removing the listeners as well as the clickability stops any later tap from changing a
		// revealed answer.
		for (TextView tab : optionTabs) {
			tab.setClickable(false);
			tab.setOnClickListener(null);
		}
		for (TextView text : optionTexts) {
			text.setClickable(false);
			text.setOnClickListener(null);
		}
	}

	/**
	 * 点击选项卡片，记录用户答案。
	 */
	public final void selectOption(TextView tab) {
		String[] optionIds = question.getOptionIDs();
		for (int i = 0; i < optionTabs.size(); i++) {
			if (tab == optionTabs.get(i)) {
				optionTabs.get(i).setSelected(true);
				// Index 0 records the first option ID and any later index the second, a mapping
				// that fits a two-option question.
				if (i == 0) {
					question.setUseranswer(optionIds[0]);
					// Only a top-level question hosted by QuestionAct mirrors the answer into the
					// paper's list at currentIndex; a sub-question updates only its own question
					// object.
					if (fromWhere == 0 && TextUtils.isEmpty(question.getParentqid())) {
						questionAct.testPaper.getQuestionList().get(questionAct.currentIndex).setUseranswer(optionIds[0]);
					}
				} else {
					question.setUseranswer(optionIds[1]);
					if (fromWhere == 0 && TextUtils.isEmpty(question.getParentqid())) {
						questionAct.testPaper.getQuestionList().get(questionAct.currentIndex).setUseranswer(optionIds[1]);
					}
				}
			} else {
				optionTabs.get(i).setSelected(false);
			}
		}
	}

	/**
	 * 提交答案
	 */
	public final void submitAnswer()
	{
		if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
			// 做题： 展示正确答案。
			updateAnswerState();
			// 如果显示答案设置打开，且当前题目用户选项是正确的，就跳转下一题。
			if (questionAct.showAnswerSetting && question.isRight().equals("1")) {
				goNext();
			}
		} else {
			// 考试/背题： 跳转下一题。
			goNext();
		}
	}

	@Override
	public void onClick(View v) {
		// Tab and text clicks both select and submit at once, so a single tap answers the
		// question.
		switch (v.getId()) {
			case R.id.question_option_tab:
				// 选项题号 : 选中当前选项
				selectOption((TextView) v);
				submitAnswer();
				break ;
			case R.id.question_option_txt:
				// 选项文字：选中对应选项，提交答案。
				selectOption(optionTabs.get(indexOfOption((TextView) v)));
				submitAnswer();
				break ;

		}
	}

	/**
	 * 查找点击的文字是第几个。
	 */
	public final int indexOfOption(TextView text) {
		// Matches by identity; an unknown view falls back to 0, the first option.
		for (int i = 0; i < optionTexts.size(); i++) {
			if (text == optionTexts.get(i)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to every child fragment, so the explanation fragment can handle results
		// of activities it started.
		List<Fragment> list = getChildFragmentManager().getFragments();
		if(list!=null){
			for(Fragment fragment: list){
				if(fragment !=null){
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * 自动跳转到下一题
	 */
	public final void goNext() {
		// Time and the answer are recorded only when QuestionAct hosts the fragment.
		if(fromWhere == 0){
			questionAct.recordWasteTime(true);
		}
		if(fromWhere == 0){
			questionAct.saveAnswer();//保存答案
		}
		// Only practice and exam modes navigate; other modes stay on the current page.
		if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {
			if (TextUtils.isEmpty(question.getParentqid())) {// 非组题
				if (questionAct.currentIndex == questionAct.fragments.size() - 1) {
					//最后一道题，直接展示答题卡
					questionAct.showAnswerCard(false);
				} else {
					//还有下一道题，viewpage切换至下一页
					questionAct.viewPager.setCurrentItem(questionAct.currentIndex + 1);
				}
			} else {//		组题子题
				// Example: in a group with three sub-questions, sub index 2 on the paper's last
				// page shows the answer card; sub index 0 or 1 moves the group pager; sub index 2
				// on an earlier page moves the outer pager.
				if (groupFragment.currentIndex == groupFragment.fragments.size() - 1) {
					if (questionAct.currentIndex == questionAct.fragments.size() - 1) {
						//最后一道组题，最后一道子题，直接展示答题卡
						questionAct.showAnswerCard(false);
						return;
					}
				}
				if (groupFragment.currentIndex < groupFragment.fragments.size() - 1) {
					//子题切换
					groupFragment.viewPager.setCurrentItem(groupFragment.currentIndex + 1);
				} else {
					//题切换
					questionAct.viewPager.setCurrentItem(questionAct.currentIndex + 1);
				}
			}
		}
	}

	/**
	 * 判断题目选项
	 * 将选择的答案位置转换为字母
	 */
	public final String indexToLetter(String index){
		// Callers pass i + "", so tab index 0 maps to "A"; any index outside "0" to "8" returns
		// the empty string.
		String indexLetter = "";
		switch (index){
			case "0":
				indexLetter = "A";
				break;
			case "1":
				indexLetter = "B";
				break;
			case "2":
				indexLetter = "C";
				break;
			case "3":
				indexLetter = "D";
				break;
			case "4":
				indexLetter = "E";
				break;
			case "5":
				indexLetter = "F";
				break;
			case "6":
				indexLetter = "G";
				break;
			case "7":
				indexLetter = "H";
				break;
			case "8":
				indexLetter = "J";
				break;

		}
		return indexLetter;
	}

}
