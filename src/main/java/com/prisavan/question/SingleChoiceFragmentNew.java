/*
 * Shows one single-choice question with lettered options and records the user's pick. Depending on
 * the study mode, it then reveals the result and an explanation or moves on to the next question.
 * The question and the screen it comes from arrive as arguments. Only on the answering screen
 * (fromWhere 0) does the fragment hold the hosting QuestionAct and a parent: the group pager for
 * sub-questions with a parent id, or the plain question fragment otherwise. A click runs
 * selectOption and then onAnswerSelected, which calls updateAnswerView and moveToNext.
 * updateAnswerView asks shouldShowAnswer whether to lock and colour the options and show the child
 * explanation fragment.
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

import app.html.HtmlImageGetter;
import app.ui.CustomToast;
import app.util.DensityUtil2;
import app.util.EmptyUtils;
import app.util.HtmlUtils;

import cn.talnono.R;

import com.prisavan.bean.QuestionNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题碎片
 */
public class SingleChoiceFragmentNew extends QuestionFragmentBase implements View.OnClickListener {


    private ViewGroup optionRoot;
    private QuestionAct activity;
    private QuestionNew question;
    private int fromWhere;//0来自做题界面 1来自解析界面
    private ExplainFragmentNew explainFragment;
    private LinearLayout stemLayout;

    /**
     * The three lists are parallel: entry i of each belongs to option i, in the order of
     * question.getOptionIDs().
     */
    private ArrayList<ViewGroup> optionGroups;
    private ArrayList<TextView> optionTabs;
    private ArrayList<TextView> optionTexts;

    /**
     * Holds the tab of the last row built by initViews; selectOption takes its own parameter of
     * the same name.
     */
    private TextView currentTab;
    private QuestionFragmentNew parentFragment;
    private GroupOBJFragmentNew groupFragment;

    public static SingleChoiceFragmentNew newInstance(QuestionNew question, int fromWhere) {

        SingleChoiceFragmentNew mf = new SingleChoiceFragmentNew();

        Bundle bundle = new Bundle();

        bundle.putSerializable("question", question);

        bundle.putInt("fromwhere", fromWhere);

        mf.setArguments(bundle);

        return mf;

    }


    /**
     * From the answering screen the time spent is recorded first, and only Exam and Practice modes
     * move on. A top-level question goes to the next outer page, or to the answer card on the last
     * page. A sub-question goes to the next sub-page; on its last one it goes to the next outer
     * page, and to the answer card only when both pagers are on their last page. For example, sub
     * index 2 of 3 on outer index 4 of 10 moves the outer pager to 5.
     */
    private void moveToNext() {

        if (fromWhere == 0) {
            activity.recordWasteTime(true);
        }

        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam
                || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            if (TextUtils.isEmpty(question.getParentqid())) {
                if (activity.currentIndex == activity.fragments.size() - 1) {
                    activity.showAnswerCard(false);
                } else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            } else {
                if (groupFragment.currentIndex == groupFragment.fragments.size() - 1 && activity.currentIndex == activity.fragments.size() - 1) {
                    activity.showAnswerCard(false);
                } else if (groupFragment.currentIndex < groupFragment.fragments.size() - 1) {
                    groupFragment.viewPager.setCurrentItem(groupFragment.currentIndex + 1);
                } else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            }
        }

    }


    private void showExplain() {
        // An explanation fragment already in the container, such as one restored by the child
        // manager, is reused instead of adding a second one.
        if (explainFragment == null) {
            explainFragment = (ExplainFragmentNew) getChildFragmentManager().findFragmentById(R.id.lyt_explain);
        }
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            // On the answering screen the learn type comes from the activity; any other screen
            // uses "14".
            if (fromWhere == 0) {
                bundle.putString("learnType", activity.learnType);
            } else {
                bundle.putString("learnType", "14");
            }
            explainFragment = ExplainFragmentNew.newInstance(bundle, fromWhere);
            this.getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        } else if (!explainFragment.isAdded()) {
            this.getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        }
    }

    /**
     * Linear search over the option ids; an id that is not found, or null, gives 0, the first
     * option.
     */
    int getOptionIndex(String optionId) {
        String[] ids = question.getOptionIDs();
        int val = 0;
        for (int i = 0; i < ids.length; i++) {

            if (ids[i].equals(optionId)) {
                val = i;
                break;
            }

        }

        return val;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the child fragments this fragment hosts, such as the
        // explanation.
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments == null)
            return;
        for (Fragment frag : fragments) {
            if (frag != null)
                frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_option_tab:
                selectOption((TextView) v);
                onAnswerSelected();
                break;
            // A click on the option text acts as a click on the tab in the same row, found by its
            // position in optionTexts.
            case R.id.question_option_txt:
                selectOption(optionTabs.get(indexOfTab((TextView) v)));
                onAnswerSelected();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");

        // Only the answering screen has a QuestionAct and a parent fragment; from other screens
        // activity, groupFragment and parentFragment stay null.
        if (fromWhere == 0) {
            activity = (QuestionAct) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())){
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            }else {
                parentFragment = (QuestionFragmentNew) getParentFragment();
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_single_choice_question, null);
        initViews(layout);
        return layout;
    }

    /**
     * 获取被点击选项对应的选项索引
     *
     * @param optionTxt 选项文本
     */
    private int indexOfTab(TextView optionTxt) {
        // Views are matched by identity, and a view not in the list yields 0.
        int index = 0;
        for (int i = 0; i < optionTexts.size(); i++) {
            if (optionTxt == optionTexts.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void initViews(View layout) {

        try {
            new HtmlImageGetter(getActivity(), (TextView) layout.findViewById(R.id.question_title), question.getTitle(), false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stem is drawn here only for top-level questions.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = (LinearLayout) layout.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);

            try {
                new HtmlImageGetter(getActivity(), (TextView) layout.findViewById(R.id.question_stem), question.getStem(), false, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        optionRoot = (ViewGroup) layout.findViewById(R.id.question_option_root);
        // Without option ids the question cannot be shown, so a message appears and the host
        // activity is closed.
        if (question == null || question.getOptionIDs() == null) {
            CustomToast.makeToast(activity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        int optionCount = question.getOptionIDs().length;
        optionGroups = new ArrayList<>();
        optionTabs = new ArrayList<>();
        optionTexts = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        String answer = question.getUseranswer();
        for (int i = 0; i < optionCount; i++) {
            View optionLayout = inflater.inflate(R.layout.sub_question_option, null);
            TextView optionTxt = (TextView) optionLayout.findViewById(R.id.question_option_txt);
            currentTab = (TextView) optionLayout.findViewById(R.id.question_option_tab);
            // Tab labels are letters derived from the index: 0 + 65 is 'A', 1 gives 'B', and so
            // on.
            currentTab.setText(Html.fromHtml(String.valueOf(Character.toChars(i + 65))));
            currentTab.setOnClickListener(this);
            optionTxt.setOnClickListener(this);
            try {
                new HtmlImageGetter(getActivity(), optionTxt, HtmlUtils.formatHtml(question.getOption()[i]), true, false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup optionGroup = (ViewGroup) optionLayout.findViewById(R.id.question_option);
            String id = question.getOptionIDs()[i];
            // Each row's container is tagged with its option id.
            optionGroup.setTag(id);

            // A saved answer pre-selects the tab whose id matches it exactly.
            if (TextUtils.equals(answer, id)) {
                currentTab.setSelected(true);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.rightMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.topMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.bottomMargin = DensityUtil2.dpToPx(getActivity(), 0);
            optionRoot.addView(optionLayout, params);
            optionGroups.add(optionGroup);
            optionTabs.add(currentTab);
            optionTexts.add(optionTxt);
        }

        // The selection is applied again, this time by index through getOptionIndex.
        if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
            for (int i = 0; i < optionTabs.size(); i++) {
                if (i == getOptionIndex(question.getUseranswer())) {
                    optionTabs.get(i).setSelected(true);
                }
            }
        }

        updateAnswerView();
    }


    /**
     * Exam mode never reveals the result, Practice reveals it once isRight is not "0", Analysis
     * always reveals it, and any other mode gives false.
     */
    public boolean shouldShowAnswer() {
        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam)
                return false;
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice)
                //只要用户答过题，该题目就选中对错，需要显示结果
                return !question.isRight().equals("0");
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis)
                return true;
        } else {
            // From the explanation screen, the result is shown once an answer exists. A null user
            // answer counts as no answer.
            return !TextUtils.isEmpty(question.getUseranswer());
        }

        return false;
    }

    /**
     * 当答案被选择时调用
     */
    private void onAnswerSelected() {
        // In Practice the result is refreshed at once, and the question advances only when the
        // answer-display setting is on and the answer is right. Every other mode advances straight
        // away without refreshing.
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            updateAnswerView();
            if (activity.showAnswerSetting && question.isRight().equals("1")) {
                moveToNext();
            }
        } else {
            moveToNext();
        }
    }

    /**
     * 刷新解析框
     */
    public void updateAnswerView() {

        /**
         * 根据题目创建解析碎片
         */
        showExplain();
        // showExplain has already run, so explainFragment is set. The commit is asynchronous, so
        // showAnswerResult runs only if the fragment is already attached. The question's
        // showAnswer flag records which branch ran.
        if (shouldShowAnswer()) {
            disableOptionClicks();
            showResultColors();
            this.getChildFragmentManager().beginTransaction().show(explainFragment).commit();
            if (explainFragment.isAdded())
                explainFragment.showAnswerResult();
            question.setShowAnswer(true);
        } else {
            this.getChildFragmentManager().beginTransaction().hide(explainFragment).commit();
            question.setShowAnswer(false);
        }
    }

    /**
     * Returns the id at the index, or "" when the index is out of range.
     */
    private String getOptionId(int index) {
        String optionId = "";
        String[] options = question.getOptionIDs();
        for (int i = 0; i < options.length; i++) {
            if (i == index) {
                optionId = options[i];
                break;
            }
        }
        return optionId;
    }

    /**
     * 选中后禁用点击事件
     */
    private void disableOptionClicks() {
        // Both the tab and the text of each row lose their listener, so a revealed answer cannot
        // be changed.
        for (TextView optionTxt : optionTabs) {
            optionTxt.setClickable(false);
            optionTxt.setOnClickListener(null);
        }
        for (TextView optionTxt : optionTexts) {
            optionTxt.setClickable(false);
            optionTxt.setOnClickListener(null);
        }
    }

    /**
     * 显示选项的结果颜色
     * 只要用户答过题，该题目就选中对错，需要显示结果
     */
    private void showResultColors() {

        // Rows are matched by letter, so index 2 becomes "C" and is compared with the answer
        // texts. A right answer marks only the user's letter green. Otherwise the correct letter
        // is marked green and the user's letter red, with the red applied last.
        for (int i = 0; i < optionTabs.size(); i++) {
            if (question.isRight().equals("1")) {
                if (question.getUserAnswerTxt().equals(convertIndexToLetter("" + (i)))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
            } else {
                if (question.getAnswerTxt().equals(convertIndexToLetter("" + (i)))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
                if (question.getUserAnswerTxt()
                        .equals(convertIndexToLetter("" + (i)))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
                }
            }
        }
    }

    /**
     * 选择选项
     *
     * @param currentTab 当前点击的选项标签
     */
    private void selectOption(TextView currentTab) {
        // The clicked tab is selected and every other tab is cleared, so one stays selected; the
        // option id at its index becomes the question's user answer.
        for (int i = 0; i < optionTabs.size(); i++) {
            if (currentTab == optionTabs.get(i)) {
                optionTabs.get(i).setSelected(true);
                question.setUseranswer(getOptionId(i));
                // The paper's copy is updated at activity.currentIndex; a grouped sub-question
                // has no copy there, as that index is the outer page's.
                if (activity != null && TextUtils.isEmpty(question.getParentqid()) && !EmptyUtils.isEmpty2(activity.testPaper)) {
                    activity.testPaper.getQuestionList().get(activity.currentIndex).setUseranswer(getOptionId(i));
                }
            } else {
                optionTabs.get(i).setSelected(false);
            }
        }
    }

    /**
     * Maps a decimal index string to a letter, from "0" to "A" through "7" to "H".
     */
    private String convertIndexToLetter(String index) {
        switch (index) {
            case "0":
                return "A";
            case "1":
                return "B";
            case "2":
                return "C";
            case "3":
                return "D";
            case "4":
                return "E";
            case "5":
                return "F";
            case "6":
                return "G";
            case "7":
                return "H";
            // Index 8 maps to "I", and indexes above 8 give "", which matches no answer
            // text.
            case "8":
                return "I";
        }
        return "";
    }


}
