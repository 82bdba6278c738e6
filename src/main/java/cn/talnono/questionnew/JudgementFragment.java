/*
 * Shows a judgement question as a lettered list of options, records the tapped option as the
 * user's answer, and shows or hides a child ExplainFragment. With fromWhere 0 the panel runs
 * inside QuestionActNew. There the activity saves each answer and tracks time, and in exam mode a
 * tap moves on to the next sub-question or question, or opens the result screen after the last
 * one. With any other fromWhere, the answer is stored only in the question object, and the
 * explanation is shown once isRight is not "0". Results from other activities are passed to all
 * child fragments, so the explanation's note editor can update it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.pic.RichTextLoader;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtil2;
import app.util.HtmlUtils;
import app.util.Logger;

public class JudgementFragment extends QuestionPanelFragment implements
        OnClickListener {
    private QuestionNew question;
    private ViewGroup optionRoot;
    private ArrayList<ViewGroup> optionGroups;
    private ExplainFragment explainFragment;
    private QuestionActNew activity;
    private QuestionItemFragment parentFragment;
    private SubQuestionPagerFragment subQuestionFragment;
    private int fromWhere;
    /**
     * fromWhere selects between the activity-driven flow (0) and standalone use; it is stored in
     * the arguments so it survives recreation.
     */
    public static JudgementFragment newInstance(QuestionNew question,int fromWhere) {

        JudgementFragment judgementQuestionFragment = new JudgementFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("fromwhere", fromWhere);
        judgementQuestionFragment.setArguments(bundle);
        return judgementQuestionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere =getArguments().getInt("fromwhere");
        // Activity and parent links are set only for fromWhere 0; all later uses are guarded by
        // the same check.
        if (fromWhere==0) {
            // A non-empty parentqid means a sub-question hosted by SubQuestionPagerFragment, and
            // any other question is hosted by QuestionItemFragment; a different host makes these
            // casts throw.
            activity = (QuestionActNew) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())) {//子题
                subQuestionFragment = (SubQuestionPagerFragment) getParentFragment();
            } else {
                parentFragment = (QuestionItemFragment) getParentFragment();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_judgement_question, null);
        bindView(contentView);
        return contentView;
    }

    //设置显示界面
    private void bindView(View v) {
        // Adds four &nbsp; per character of the type name plus four more, so a two-character name
        // gives twelve, and the title indent grows with the label.
        String qtypename = String.format("(%s)", question.getQuetypename());
        ((TextView) v.findViewById(R.id.question_type)).setText(qtypename);
        String titleprex = "";
        for (int i = question.getQuetypename().length(); i > 0; i--) {
            titleprex += "&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        titleprex += "&nbsp;&nbsp;&nbsp;&nbsp;";
        TextView titleTv = (TextView) v.findViewById(R.id.question_title);
        try {
            new RichTextLoader(getActivity(),
                    titleTv, titleprex + question.getTitle(),
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        optionRoot = (ViewGroup) v.findViewById(R.id.question_option_root);
        // The count comes from the option IDs, so getOption() must hold at least as many entries.
        final int optionSize = question.getOptionIDs().length;
        optionGroups = new ArrayList<ViewGroup>();
        String answer = question.getUseranswer();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < optionSize; i++) {

            View optionItem = inflater.inflate(
                    R.layout.sub_question_option, null);
            TextView optionTab = (TextView) optionItem.findViewById(R.id.question_option_tab);
            TextView optionTxt = (TextView) optionItem.findViewById(R.id.question_option_txt);
            // Labels come from the index: 0+65 gives "A", 1 gives "B", and so on.
            String optionStr = String.valueOf(Character.toChars(i + 65));
            optionTab.setText(Html.fromHtml(optionStr));

            try {
                new RichTextLoader(getActivity(),
                        optionTxt, HtmlUtils.formatHtml(question.getOption()[i]),
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup optionGroup = (ViewGroup) optionItem.findViewById(R.id.question_option);
            String optionID = question.getOptionIDs()[i];
            // The tag holds the option ID, and saveUserAnswer reads it back from the selected
            // group.
            optionGroup.setTag(optionID);
            // A saved answer is matched to an option by exact string equality, and only the tab is
            // marked.
            if (TextUtils.equals(answer, optionID)) {
                optionTab.setSelected(true);
            }

            optionGroup.setOnClickListener(this);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            localLayoutParams.leftMargin = DensityUtil2.dpToPx(getActivity(), 0.0F);
            localLayoutParams.rightMargin = DensityUtil2.dpToPx(getActivity(), 0.0F);
            localLayoutParams.topMargin = DensityUtil2.dpToPx(getActivity(), 20.0F);
            optionRoot.addView(optionItem, localLayoutParams);
            optionGroups.add(optionGroup);
        }
        // Sets the explanation's first visibility from needShowAnalysis before any tap.
        refreshExplain();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the explanation is due, so the answer cannot change then.
        if (needShowAnalysis()) {
            Logger.debug("JudgementFragmentNew", "isNeedShowAnalysis true 用户不可以作答！");
            return;
        }
        // Clearing every option first leaves exactly one group selected, which saveUserAnswer then
        // finds.
        clearSelection();
        ((ViewGroup) v).setSelected(true);
        ((ViewGroup) v).getChildAt(0).setSelected(true);
        // The answer is stored in the question before the explanation and the activity save run,
        // so both see the new choice.
        saveUserAnswer();
        if (fromWhere==0) {
            activity.updateWasteTime(true);
        }
        refreshExplain();
        if (fromWhere==0) {
            // learnType "293" is saved through saveAnswerYtk, and every other type through
            // saveAnswer.
            if (TextUtils.equals("293", activity.learnType)) {
                this.activity.saveAnswerYtk();
            } else {
                activity.saveAnswer();
            }
        }
        // Exam mode moves on automatically after each answer.
        if (fromWhere == 0 && QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
            if (TextUtils.isEmpty(question.getParentqid())) {//父题

                // On the last top-level page, the result screen opens with request code 1;
                // otherwise the outer pager moves to the next page.
                if (activity.currentIndex == activity.fragments.size() - 1) {//最后一道题 完成答题 取到答题结果
                    Intent intent = new Intent(activity, QuestionSelectActNew.class);
                    intent.putExtra("studyMode", QuestionActNew.studyMode);
                    intent.putExtra("studySecond", activity.elapsedTime);
                    intent.putExtra("lastqid", activity.lastIndex);
                    intent.putExtra("learntype", activity.learnType);
                    activity.startActivityForResult(intent, 1);
                } else {
                    activity.viewPager.setCurrentItem(
                            activity.currentIndex + 1);
                }
            } else {//子题
                // With three sub-questions at index 1, the sub-pager moves to index 2. At index 2,
                // the result screen opens if the outer page is also the last one, and otherwise
                // the outer pager advances.
                if (subQuestionFragment.currentIndex == subQuestionFragment.fragments
                        .size() - 1
                        && activity.currentIndex == activity.fragments
                        .size() - 1) {
                    Intent intent = new Intent(activity, QuestionSelectActNew.class);
                    intent.putExtra("studyMode", QuestionActNew.studyMode);
                    intent.putExtra("studySecond", activity.elapsedTime);
                    intent.putExtra("lastqid", activity.lastIndex);
                    intent.putExtra("learntype", activity.learnType);
                    activity.startActivityForResult(intent, 1);
                } else if (subQuestionFragment.currentIndex < subQuestionFragment.fragments
                        .size() - 1) { //当前子题不是最后一个
                    subQuestionFragment.pager
                            .setCurrentItem(subQuestionFragment.currentIndex + 1);
                } else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            }
        }
    }

    //作用切换explain的时候，做判断
    @Override
    public void toggleExplain() {//解析切换
        // showAnswerState runs only when the child is added, because its views exist only after
        // creation; setShowAnswer follows the visibility.
        ensureExplainFragment();
        if (explainFragment.isHidden()) {
            getChildFragmentManager().beginTransaction()
                    .show(explainFragment).commitAllowingStateLoss();
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction()
                    .hide(explainFragment).commitAllowingStateLoss();
            question.setShowAnswer(false);
        }
    }

    /**
     * Transactions here run later, so a fragment just added may not report isAdded yet; that is
     * why callers check isAdded before calling showAnswerState.
     */
    private void ensureExplainFragment() {//创建或添加解析碎片
        if (explainFragment == null) {/*作用 试题解析碎片为空*/
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            // activity is set only for fromWhere 0, so other callers get the fixed learnType "14".
            if (fromWhere==0) {
                args.putString("learnType", activity.learnType);
            }else{
                args.putString("learnType", "14");
            }
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            explainFragment = ExplainFragment.newInstance(args,fromWhere);
            transaction.add(R.id.lyt_explain, explainFragment)
                    .commitAllowingStateLoss();
        } else if (!explainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.lyt_explain, explainFragment)
                    .commitAllowingStateLoss();
        }
    }

    public void refreshExplain() {//刷新解析显示状态
        ensureExplainFragment();
        if (!needShowAnalysis()) {
            getChildFragmentManager().beginTransaction()
                    .hide(explainFragment).commitAllowingStateLoss();
            question.setShowAnswer(false);
        } else {
            getChildFragmentManager().beginTransaction()
                    .show(explainFragment).commitAllowingStateLoss();
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
        }
    }

    /**
     * For fromWhere 0: practice mode shows the analysis once isRight is not "0", analysis mode
     * always shows it, and exam or any other mode returns false. For any other fromWhere, only
     * isRight decides. isRight must not be null.
     */
    public boolean needShowAnalysis() {
        if (fromWhere==0) {
            if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Practice) {
                if (question.isRight().equals("0")) {
                    return false;
                } else {
                    return true;
                }
            } else if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Analysis) {
                return true;
            }
        } else {
            if (question.isRight().equals("0")) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private void clearSelection() {
        for (ViewGroup layer : optionGroups) {
            layer.setSelected(false);
            layer.getChildAt(0).setSelected(false);
        }
    }

    /**
     * Leaves an empty answer when no group is selected, and takes the first selected group
     * otherwise.
     */
    private void saveUserAnswer() {
        String answer = "";
        for (int index = 0; index < optionGroups.size(); index++) {
            if (optionGroups.get(index).isSelected()) {
                answer = (String) optionGroups.get(index).getTag();
                break;
            }
        }
        question.setUseranswer(answer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the ExplainFragment receive its request-code-0 note result, because it
        // started the editor from this fragment.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
