/*
 * Renders one single-choice question: the title with its type label, an optional stem, one
 * selectable row per option, and an ExplainFragment child that shows or hides the analysis. A tap
 * on an option clears the other rows and stores the chosen option id on the QuestionNew. It then
 * re-checks whether the explanation should show. When the host is QuestionActNew (fromWhere 0), it
 * also saves through the activity and, in exam mode, advances the pager or opens the answer card.
 * The question's showAnswer flag is written whenever the explanation is shown or hidden, keeping
 * it in step with the menu label that reads it.
 */
package cn.talnono.questionnew;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.pic.RichTextLoader;
import app.util.DensityUtil2;
import app.util.HtmlUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题
 */
public class SingleChoiceFragment extends QuestionPanelFragment implements View.OnClickListener {

    private QuestionNew question;

    private LinearLayout stemLayout;
    private ViewGroup optionRoot;
    private ArrayList<ViewGroup> optionViews;

    /**
     * 答案
     */
    private ExplainFragment explainFragment;
    private QuestionActNew activity;

    private SubQuestionPagerFragment groupFragment;
    private QuestionItemFragment parentFragment;

    /**
     * 来源页面，0 表示 QuestionActNew
     */
    private int fromWhere;

    /**
     * The arguments carry the question and the source code and onCreate reads them back, so
     * instances must come from here rather than from the bare constructor.
     */
    public static SingleChoiceFragment newInstance(QuestionNew question, int fromWhere) {
        SingleChoiceFragment fragment = new SingleChoiceFragment();

        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("fromwhere", fromWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        // activity, groupFragment and parentFragment are set only for fromWhere 0, and every later
        // use of activity and groupFragment sits behind the same check; groupFragment is filled
        // only for a subquestion, marked by a non-empty parentqid.
        if (fromWhere == 0) {   //来自于练习界面
            activity = (QuestionActNew) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())) {      // 来自于子题
                groupFragment = (SubQuestionPagerFragment) getParentFragment();
            } else{                                                 // 来自于父题
                parentFragment = (QuestionItemFragment) getParentFragment();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_single_choice_question, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {

        String typeStr = String.format("(%s)", question.getQuetypename());
        ((TextView) view.findViewById(R.id.question_type)).setText(typeStr);
        // 按题型名长度为标题添加缩进

        int num =  question.getQuetypename().length();
        String prees="" ;

        // Example: a 3-character type name gives 12 &nbsp; from the loop plus 4 more, 16 in all,
        // placed before the title HTML.
        for (int i = num; i > 0; i--) {
            // 每个字符对应四个 &nbsp;
            prees = "&nbsp;&nbsp;&nbsp;&nbsp;" + prees;
        }

        prees +="&nbsp;&nbsp;&nbsp;&nbsp;";

        TextView titleText = (TextView) view.findViewById(R.id.question_title);
        try {
            // The loader is built only for its effect on titleText and is not kept; a failure is
            // logged so the rest of the view still binds.
            RichTextLoader richTextLoader = new RichTextLoader(getActivity(), titleText,prees+ question.getTitle(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subquestions (non-empty parentqid) never show the stem here, even when they carry one.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = (LinearLayout)view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                RichTextLoader richTextLoader = new RichTextLoader(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }




        optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);

        // Rows follow getOptionIDs order, and getOption() is read with the same index, so the two
        // arrays must be parallel and at least count long.
        int count = question.getOptionIDs().length;
        optionViews = new ArrayList<>();
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        String optId = question.getUseranswer();
        for (int i = 0; i < count; i++) {
            View option = mInflater.inflate(R.layout.sub_question_option, null);
            TextView textView = (TextView) option.findViewById(R.id.question_option_txt);
            tabView = (TextView) option.findViewById(R.id.question_option_tab);
            // Tab letters come from code point 65 + i: index 0 gives A, index 2 gives C.
            tabView.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));

            try {
                RichTextLoader richTextLoader = new RichTextLoader(getActivity(), textView, HtmlUtils.formatHtml(question.getOption()[i]), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup viewGroup = (ViewGroup) option.findViewById(R.id.question_option);

            String tag = question.getOptionIDs()[i];
            viewGroup.setTag(tag);

            // On rebind, a stored answer equal to this option's id marks the tab as selected.
            if (TextUtils.equals(optId, tag)) {
                tabView.setSelected(true);
            }

            viewGroup.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.rightMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.topMargin = DensityUtil2.dpToPx(getActivity(), 20);
            optionRoot.addView(option, params);
            optionViews.add(viewGroup);
        }

        // Runs after the rows exist so the explanation's first visibility matches needsAnalysis
        // for the current mode and answer.
        refreshExplain();

    }

    private TextView tabView;

    @Override
    public void onClick(View view) {
        // Once the analysis is due, as in practice mode after isRight leaves "0" or always in
        // analysis mode, the answer is locked and taps are ignored.
        if (needsAnalysis()) {
            Logger.debug("SingleChoiceFragmentNew", "isNeedShowAnalysis true \u7528\u6237\u4e0d\u53ef\u4ee5\u4f5c\u7b54\uff01");
            return;
        }

        // Only one row can be selected: every row and its first child are cleared before the
        // tapped row and its first child are marked.
        clearOptionSelection();
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.setSelected(true);
        viewGroup.getChildAt(0).setSelected(true);

        saveUserAnswer();
        if (fromWhere == 0) {
            activity.updateWasteTime(true);
        }
        refreshExplain();

        if (fromWhere == 0) {
            if (TextUtils.equals("293", activity.learnType)) {
                activity.saveAnswerYtk();
            } else {
                activity.saveAnswer();
            }
        }

        // *********************** 考试模式 *****************************************************
        if (fromWhere == 0 && QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
            // Exam mode moves on by itself. For a top-level question, the last main page opens
            // QuestionSelectActNew with request code 1; any other page advances the main pager by
            // one.
            if (TextUtils.isEmpty(question.getParentqid())) {       // 父题
                if (activity.currentIndex == activity.fragments.size() - 1) {
                    // 启动答题卡
                    Intent intent = new Intent(activity, QuestionSelectActNew.class);
                    intent.putExtra("studyMode", QuestionActNew.studyMode);
                    intent.putExtra("studySecond", activity.elapsedTime);
                    intent.putExtra("lastqid", activity.lastIndex);
                    intent.putExtra("learntype", activity.learnType);
                    activity.startActivityForResult(intent, 1);
                } else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            } else {
                //子题
                if (groupFragment.currentIndex == groupFragment.fragments.size() - 1 && activity.currentIndex == activity.fragments.size() - 1) {
                    // 启动答题卡
                    Intent intent = new Intent(activity, QuestionSelectActNew.class);
                    // A subquestion opens the answer card only when it is the group's last and the
                    // group sits on the main pager's last page.
                    intent.putExtra("studyMode", QuestionActNew.studyMode);
                    intent.putExtra("studySecond", activity.elapsedTime);
                    intent.putExtra("lastqid", activity.lastIndex);
                    intent.putExtra("learntype", activity.learnType);
                    activity.startActivityForResult(intent, 1);
                } else if (groupFragment.currentIndex < groupFragment.fragments.size() - 1) {
                    groupFragment.pager.setCurrentItem(groupFragment.currentIndex + 1);
                } else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            }
        }
    }

    /**
     * Flips the explanation's visibility whatever needsAnalysis says, and records the new state on
     * the question.
     */
    @Override
    public void toggleExplain() {
        ensureExplainFragment();
        if (explainFragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(explainFragment).commitAllowingStateLoss();
            // commitAllowingStateLoss runs later, so on a first call the child may not be attached
            // yet; showAnswerState is called only once it is added.
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction().hide(explainFragment).commitAllowingStateLoss();
            question.setShowAnswer(false);
        }
    }

    /**
     * Creates the explanation child at most once and adds it again if it is no longer attached;
     * outside QuestionActNew the fixed learn type "14" is passed because no activity is held.
     */
    private void ensureExplainFragment() {
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);

            if (fromWhere == 0) {
                bundle.putString("learnType", activity.learnType);
            } else {
                bundle.putString("learnType", "14");
            }

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragment.newInstance(bundle, fromWhere);
            transaction.add(R.id.lyt_explain, explainFragment).commitAllowingStateLoss();
        } else {
            if (!explainFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Unlike toggleExplain, visibility here follows needsAnalysis, so this is the call to make
     * after the answer or mode changes.
     */
    public void refreshExplain() {
        ensureExplainFragment();
        if (needsAnalysis()) {
            getChildFragmentManager().beginTransaction().show(explainFragment).commitAllowingStateLoss();
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction().hide(explainFragment).commitAllowingStateLoss();
            question.setShowAnswer(false);
        }
    }


    /**
     * Decides from the static study mode and the question's isRight string. Practice shows the
     * analysis once isRight is not "0", exam never does, analysis always does, and any other mode
     * never does; outside QuestionActNew only the isRight rule applies.
     */
    public boolean needsAnalysis() {
        if (fromWhere == 0) {
            if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Practice) {
                return !question.isRight().equals("0");
            } else if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                return false;
            } else if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Analysis) {
                return true;
            }
        } else {
            return !question.isRight().equals("0");
        }
        return false;
    }

    private void clearOptionSelection() {
        for (ViewGroup v : optionViews) {
            v.setSelected(false);
            v.getChildAt(0).setSelected(false);
        }
    }

    /**
     * Stores the tag of the first selected row, or an empty string when none is selected.
     */
    private void saveUserAnswer() {
        String userAnswer = "";
        for (int i = 0; i < optionViews.size(); i++) {
            if (optionViews.get(i).isSelected()) {
                userAnswer = (String) optionViews.get(i).getTag();
                break;
            }
        }
        question.setUseranswer(userAnswer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reaching this fragment are passed on to each non-null child fragment, such as
        // the explanation.
        List<Fragment> fs = getChildFragmentManager().getFragments();
        if (fs != null) {
            for (Fragment f : fs) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
