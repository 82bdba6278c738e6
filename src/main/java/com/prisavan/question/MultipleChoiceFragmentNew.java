/*
 * Renders a multiple-choice question whose answer is a comma-separated list of selected option
 * IDs. Each tap toggles a tab and rewrites that list on the question and, for a top-level question
 * in QuestionAct, on the paper. The result is revealed only through updateAnswerState. In practice
 * mode a submit button sets a one-shot flag, so a wrong answer is shown once after the press.
 * After a reveal the options are locked, correct letters turn green, the user's wrong letters turn
 * red, and the explanation child fragment is shown. submitAnswer then may call goNext, which moves
 * the group or outer pager or opens the answer card on the last page.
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
 * 多选题碎片
 */
public class MultipleChoiceFragmentNew extends QuestionFragmentBase implements View.OnClickListener{

	public QuestionNew question;
	public QuestionAct questionAct;
	public QuestionFragmentNew questionFragment;
	//  当前题为组题子题时的 Fragment
	public GroupOBJFragmentNew groupFragment;
	/**
	 * Made visible only for a standalone question that has a stem.
	 */
	public LinearLayout stemLayout;
	public ViewGroup optionRoot;
	/**
	 * Parallel lists in option order: index i in optionGroups, optionTabs and optionTexts always
	 * refers to option i, which getSelectedAnswers and indexOfOption depend on.
	 */
	public ArrayList<ViewGroup> optionGroups;
	public ArrayList<TextView> optionTabs;
	public ArrayList<TextView> optionTexts;

	//解析Fragment
	public ExplainFragmentNew explainFragment;
	
	/**
	 * 0 means QuestionAct hosts the fragment; any other value leaves questionAct and the parent
	 * references null and gives the explanation learnType "14".
	 */
	public int fromWhere = 0;

	//提交按钮
	public TextView buyButton;

	// 点击提交按钮后置为 true，用于练习模式下答错时显示一次答案
	public boolean submitRequested = false;


	public static MultipleChoiceFragmentNew newInstance(QuestionNew question, int fromWhere)
	{
		MultipleChoiceFragmentNew fragment = new MultipleChoiceFragmentNew();
		Bundle arguments = new Bundle();
		// Keys must match those read in onCreate.
		arguments.putSerializable("question", question);
		fragment.setArguments(arguments);
		arguments.putInt("fromwhere", fromWhere);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		question = (QuestionNew) getArguments().getSerializable("question");
		fromWhere = getArguments().getInt("fromwhere");
		if (fromWhere == 0){
			questionAct = (QuestionAct) getActivity();
			// A non-empty parent question ID marks a sub-question, whose parent fragment is the
			// group pager.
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
		View view = inflater.inflate(R.layout.fragment_single_choice_question, null);
		initView(view);
		return view;
	}

	public final void initView(View view) {

		// In other modes there is no submit button, so taps only record the selection.
		if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice){
			buyButton =view.findViewById(R.id.buy_tv);
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(this);
		}

		try {
			new HtmlImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle(), false, true);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Sub-questions skip the stem.
		if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
			stemLayout =view.findViewById(R.id.lyt_stem);
			stemLayout.setVisibility(View.VISIBLE);
			try {
				new HtmlImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem(), false,false);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		optionRoot =view.findViewById(R.id.question_option_root);

		// Without option IDs nothing can be answered, so the hosting activity is closed.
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
			TextView optionTab =optionView.findViewById(R.id.question_option_tab);
			TextView optionTxt =optionView.findViewById(R.id.question_option_txt);
			// 设置默认背景，选中的背景。 注意背景的 xml 文件
			optionTab.setBackgroundResource(R.drawable.selector_adapter_answer_box);
			// 65 is 'A', so rows are labelled A, B, C in order.
			optionTab.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));
			try {
				new HtmlImageGetter(getActivity(), optionTxt, HtmlUtils.formatHtml(question.getOption()[i]), true,false);
			}catch (Exception e){
				e.printStackTrace();
			}
			optionTab.setOnClickListener(this);
			optionTxt.setOnClickListener(this);
			ViewGroup optionGroup =optionView.findViewById(R.id.question_option);

			String optionId = question.getOptionIDs()[i];
			optionGroup.setTag(optionId);
			// Wrapping both sides in commas avoids prefix hits: answer "12,15" becomes ",12,15,",
			// which does not contain ",1,", so option "1" stays unselected.
			if (answer != null && ("," + answer + ",").contains("," + optionId + ","))
			{
				optionTab.setSelected(true);
				// The row container is selected too, so its background follows the tab.
				optionGroup.setSelected(true);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin= DensityUtil2.dpToPx(getActivity(), 0);
			layoutParams.rightMargin= DensityUtil2.dpToPx(getActivity(), 0);
			layoutParams.topMargin= DensityUtil2.dpToPx(getActivity(), 0);
			layoutParams.bottomMargin = DensityUtil2.dpToPx(getActivity(), 0);
			optionRoot.addView(optionView, layoutParams);
			optionGroups.add(optionGroup);
			optionTabs.add(optionTab);
			optionTexts.add(optionTxt);

		}


		// Re-applies the stored list and clears every tab whose ID is not in it.
		if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
			// 遍历选项数据，将用户答案标识
			String[] s = question.getUseranswer().split(",");
			String[] optionIds = question.getOptionIDs();
			for (int i = 0; i < optionIds.length; i++) {
				boolean flag = false;
				for (int j = 0; j < s.length; j++) {
					if (s[j].equals(optionIds[i])) {
						flag = true;
						optionTabs.get(i).setSelected(true);
					}
				}
				if (!flag) {
					optionTabs.get(i).setSelected(false);
				}
			}
		}
		// Runs last so lockOptions and markAnswers see the built tab lists.
		updateAnswerState();
	}

	/**
	 * 判断是否显示答案
	 */
	public boolean shouldShowAnswer(){
		boolean bl;
		if (fromWhere == 0){
			if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice){
				// A wrong answer is revealed only on the call right after a submit press; the flag
				// is cleared there, so the next call, such as from a rebuilt view, hides it again.
				if (question.isRight().equals("0")) {
					if (submitRequested) {
						// 用完即重置提交状态
						submitRequested = false;
						bl = true;
					}else {
						bl = false;
					}
				} else {
					bl = true;
				}

			}else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam){
				bl = false;
			}else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis){
				bl = true;
			}else{
				bl = false;
			}
		}else {
			// Outside QuestionAct the answer is revealed once isRight() is anything but "0".
			bl = !question.isRight().equals("0");
		}
		return bl;
	}

	/**
	 * 更新答案展示状态
	 */
	public void updateAnswerState() {

		// Must come first so explainFragment is non-null for the show and hide transactions below.
		showExplain();
		if (shouldShowAnswer()){
			// 显示答案：隐藏提交按钮，锁定选项并标记答案。设置 问题的 showAnswer = true;
			if (buyButton != null) {
				buyButton.setVisibility(View.GONE);
			}

			lockOptions();
			markAnswers();


			getChildFragmentManager().beginTransaction().show(explainFragment).commit();

			// 如果已经添加过， 刷新答案数据。
			if (explainFragment.isAdded()) {
				// A fragment added during this same pass is still pending, because commit is
				// asynchronous, so only an attached one is refreshed.
				explainFragment.showAnswerResult();
			}

			question.setShowAnswer(true);
		}else {
			//  不展示答案
			getChildFragmentManager().beginTransaction().hide(explainFragment).commit();
			question.setShowAnswer(false);
		}
	}

	/**
	 * 锁定选项
	 */
	public final void lockOptions() {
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
	 *  选项标记，用户答案对错标记规则： 正确选项标记：正确字体颜色： 82C12F
	 *                            错误选项标记：错误字体颜色： E93434
	 */
	public final void markAnswers() {

		// Runs only when the correct answer text is non-empty, and compares letters, not IDs:
		// correct "A,C" with user "A,B" turns tabs 0 and 2 green and tab 1 red, and leaves tab 3
		// unchanged.
		if (question.getAnswerTxt().length() > 0) {
			String[] s1 = question.getAnswerTxt().split(",");
			String[] s2 = question.getUserAnswerTxt().split(",");
			ArrayList al = new ArrayList();
			for (int i = 0; i < s2.length; i++) {
				for (int j = 0; j < s1.length; j++) {
					if (!s1[j].equals(s2[i])) {
						al.add(s2[i]);
					}

				}
			}

			for (int i = 0; i < optionTabs.size(); i++) {
				// A substring test on the comma-separated letters works because each letter is a
				// single character.
				if (question.getAnswerTxt().contains(indexToLetter(i + ""))) {
					// 正确选项标记为绿色
					optionTabs.get(i).setBackgroundResource(R.mipmap.choose_true);
					optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
				} else {
					if (s2.length > 0) {
						for (int j = 0; j < s2.length; j++) {
							if (indexToLetter(i + "").equals(s2[j])) {
								//错误答案为非晋级框红色。
								optionTabs.get(i).setBackgroundResource(R.mipmap.choose_false);
								optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
							}
						}
					}
				}
			}
		}
	}


	/**
	 * 获取选中的选项
	 */
	public final String getSelectedAnswers() {
		// Joins the IDs of selected tabs in option order: with IDs x, y, z and tabs 0 and 2
		// selected the result is "x,z".
		StringBuilder sb = new StringBuilder();
		String[] optionIds = question.getOptionIDs();
		for (int i = 0; i < optionTabs.size(); i++) {
			if (optionTabs.get(i).isSelected())
			{
				sb.append(optionIds[i]);
				sb.append(",");
			}
		}
		// Drops the trailing comma; with nothing selected the result is the empty string.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	/**
	 * 选中/取消选中选项卡片
	 */
	public final void toggleOption(TextView tab) {
		// Flips only the tapped tab and stops at it.
		for (int i = 0; i < optionTabs.size(); i++) {
			if (tab == optionTabs.get(i)) {
				if (optionTabs.get(i).isSelected()) {
					optionTabs.get(i).setSelected(false);
				} else {
					optionTabs.get(i).setSelected(true);
				}
				break;
			}
		}

		// The stored answer is rebuilt from every tab's state rather than patched, so it always
		// lists IDs in option order.
		question.setUseranswer(getSelectedAnswers());
		// Only a top-level question hosted by QuestionAct mirrors the answer into the paper's list
		// at currentIndex.
		if (fromWhere == 0 && TextUtils.isEmpty(question.getParentqid())) {
			questionAct.testPaper.getQuestionList().get(questionAct.currentIndex).setUseranswer(getSelectedAnswers());
		}
	}

	/**
	 * 自动跳转到下一题
	 */
	public final void goNext() {
		// Elapsed time is recorded only when QuestionAct hosts the fragment.
		if (fromWhere == 0) {
			questionAct.recordWasteTime(true);
		}
		// Only practice and exam modes navigate.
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
				// Example: in a group of three sub-questions, sub index 2 on the paper's last page
				// opens the answer card; sub index 0 or 1 moves the group pager; sub index 2
				// elsewhere moves the outer pager.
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

	@Override
	public void onClick(View v) {
		// Option taps only toggle the selection; only the submit button leads to a reveal or
		// navigation.
		switch (v.getId()) {
			case R.id.question_option_tab:
				// 选项题号/tab ： 选中/取消选中 选项
				toggleOption((TextView) v);
				break ;
			case R.id.question_option_txt:
				// 选项文字: 选中/取消选中 对应选项
				toggleOption(optionTabs.get(indexOfOption((TextView) v)));
				break ;
			case R.id.buy_tv:
				// Set before submitAnswer so shouldShowAnswer sees the press during this call.
				submitRequested = true;
				submitAnswer();
				break;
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

	/**
	 * 展示解析
	 */
	public final void showExplain() {
		// Reuses a fragment already in the lyt_explain container so a second one is not added on
		// top.
		if (explainFragment == null) {
			explainFragment = (ExplainFragmentNew) getChildFragmentManager().findFragmentById(R.id.lyt_explain);
		}
		if (explainFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("question", question);
			if (fromWhere == 0){
				bundle.putString("learnType", questionAct.learnType);
			}else {
				bundle.putString("learnType", "14");
			}
			explainFragment = ExplainFragmentNew.newInstance(bundle,fromWhere);
			getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
		} else{
			if (!explainFragment.isAdded()) {
				getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
			}
		}
	}

	/**
	 * 点击提交按钮
	 */
	public final void submitAnswer() {
		// Practice mode reveals first and advances only when the setting is on and the answer is
		// correct, so a wrong answer stays on screen; other modes advance at once.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Forwards results to every child fragment, so the explanation fragment can handle results
		// of activities it started.
		List<Fragment> list=getChildFragmentManager().getFragments();
		if(list!=null){
			for(Fragment fragment:list){
				if(fragment!=null){
					fragment.onActivityResult(requestCode, resultCode, data);
				}

			}
		}
	}

	/**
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
				indexLetter = "I";
				break;

		}
		return indexLetter;

	}



}
