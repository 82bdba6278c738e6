/*
 * Shows one multiple-choice question: it renders the type label, the title, an optional stem and
 * one tappable row per option id, and rows listed in the saved answer start out selected. Tapping
 * a row toggles it and brings back the submit button. Submitting joins the selected ids with
 * commas into the question's user answer, saves it through the host activity and, in exam mode,
 * moves the pager on. An ExplainFragment child is created lazily and shown or hidden either by
 * isAnswerDisabled or by toggleExplain, and the question's show-answer flag is kept in step with
 * it. When fromWhere is non-zero, no host activity or parent pager is looked up, so timing, saving
 * and paging are skipped.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.pic.RichTextLoader;
import app.ui.CustomToast;
import app.util.DensityUtil2;
import app.util.HtmlUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选题
 */
public class MultipleChoiceFragment extends QuestionPanelFragment implements View.OnClickListener {


    /**
     * Host activity, looked up only when fromWhere is 0 and left null otherwise.
     */
    private QuestionActNew questionActivity;
    /**
     * Parent item page for a top-level question (empty parentqid), set only when fromWhere is 0.
     */
    private QuestionItemFragment itemParent;
    /**
     * Parent sub-question pager, set when the question has a parentqid and fromWhere is 0; the
     * exam-mode advance reads its currentIndex, fragments and pager.
     */
    private SubQuestionPagerFragment groupParent;
    private QuestionNew question;
    private Button submitButton;
    private LinearLayout stemLayout;
    private ViewGroup optionRoot;
    /**
     * Clickable option rows, kept in the same order as getOptionIDs and each tagged with its
     * option id; getSelectedIds reads the selection state from these rows.
     */
    private ArrayList<ViewGroup> optionGroups;
    /**
     * Created on first need by ensureExplainFragment and reused after that.
     */
    private ExplainFragment explainFragment;

    /**
     * 0 when hosted by QuestionActNew; any other value makes the fragment skip the host activity
     * and decide whether answering is locked from isRight alone.
     */
    private int fromWhere;

    /**
     * Packs the question and the host marker into the arguments that onCreate reads back.
     */
    public static MultipleChoiceFragment newInstance(QuestionNew question, int fromWhere) {
        MultipleChoiceFragment fragment = new MultipleChoiceFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        fragment.setArguments(args);
        args.putInt("fromwhere", fromWhere);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        this.fromWhere = getArguments().getInt("fromwhere");
        if (fromWhere == 0) {
            questionActivity = (QuestionActNew) getActivity();
            // A non-empty parentqid marks a sub-question, whose parent is the sub-question pager
            // rather than the item page.
            if (!TextUtils.isEmpty(question.getParentqid())) {
                groupParent = (SubQuestionPagerFragment) getParentFragment();
            } else {
                this.itemParent = (QuestionItemFragment) getParentFragment();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_choice_question, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        submitButton = (Button) root.findViewById(R.id.btn_multi_submit);

        String type = String.format("(%s)", question.getQuetypename());
        ((TextView) root.findViewById(R.id.question_type)).setText(type);
        String linshi = "";
        // Four non-breaking spaces per character of the type name, plus four more below, indent
        // the first line of the title; a three-character type name gives 12 + 4 = 16 spaces.
        for (int i = question.getQuetypename().length(); i > 0; i--) {
            linshi = "&nbsp;&nbsp;&nbsp;&nbsp;" + linshi;
        }
        String index = linshi + "&nbsp;&nbsp;&nbsp;&nbsp;";
        TextView questionTitleTV = (TextView) root.findViewById(R.id.question_title);
        try {
            // Rendering errors in the title are only logged, so a bad title does not stop the
            // options from being built.
            new RichTextLoader(getActivity(), questionTitleTV, index + question.getTitle(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stem block stays hidden for sub-questions (non-empty parentqid) and when there is no
        // stem.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = (LinearLayout) root.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new RichTextLoader(getActivity(), (TextView) root.findViewById(R.id.question_stem), question.getStem(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        optionRoot = (ViewGroup) root.findViewById(R.id.question_option_root);
        // One row is built per option id, and getOption()[i] is read with the same index, so the
        // option text array must be at least as long as the id array.
        int NS = question.getOptionIDs().length;
        optionGroups = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        String answer2 = question.getUseranswer();
        for (int i = 0; i < NS; i++) {
            View optionView = inflater.inflate(R.layout.sub_question_option, null);
            TextView indexTv = (TextView) optionView.findViewById(R.id.question_option_tab);
            TextView optionTv = (TextView) optionView.findViewById(R.id.question_option_txt);
            indexTv.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.multiple_question_option_selector));
            // Labels the rows by letter, counting up from code 65: row 0 is A and row 2 is C.
            indexTv.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));


            try {
                // Option text goes through HtmlUtils.formatHtml before rich-text loading; a
                // failure here is logged and the row is still added.
                new RichTextLoader(getActivity(), optionTv, HtmlUtils.formatHtml(question.getOption()[i]), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup optionLayout = (ViewGroup) optionView.findViewById(R.id.question_option);
            String optionID = question.getOptionIDs()[i];
            // The tag holds the option id that getSelectedIds later joins into the answer.
            optionLayout.setTag(optionID);
            // The saved answer is split on commas and each id is matched exactly, so only the
            // saved ids are shown as selected.
            if (answer2 != null && Arrays.asList(answer2.split(",")).contains(optionID)) {
                indexTv.setSelected(true);
                optionLayout.setSelected(true);
            }
            // All rows share this fragment's onClick handler.
            optionLayout.setOnClickListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows are separated only by a 20 dp top gap; the side margins are zero.
            params.leftMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.rightMargin = DensityUtil2.dpToPx(getActivity(), 0);
            params.topMargin = DensityUtil2.dpToPx(getActivity(), 20);
            optionRoot.addView(optionView, params);
            // Rows are added in loop order, which keeps optionGroups aligned with getOptionIDs.
            optionGroups.add(optionLayout);
        }

        // Shows the explanation at once when answering is already locked, for example in analysis
        // mode or for a practice question whose isRight is not "0".
        updateExplainVisibility();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comma-joined ids of the selected rows, in option order.
                String stringBuilder = getSelectedIds();
                // With nothing selected, the user gets a warning and the stored answer and the
                // submit button stay as they were.
                if (TextUtils.isEmpty(stringBuilder)) {
                    CustomToast.makeToast(questionActivity, "答案不能为空，\n请先选择答案再提交！", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The answer is stored on the shared question object before the explanation
                    // update and the save calls that follow.
                    question.setUseranswer(stringBuilder);

                    if (fromWhere == 0) {
                        questionActivity.updateWasteTime(true);
                    }

                    updateExplainVisibility();

                    if (fromWhere == 0) {
                        // learnType "293" selects saveAnswerYtk, matching the "293" branch in
                        // QuestionItemFragment that loads through /question/loadQuestion.
                        if (TextUtils.equals("293", questionActivity.learnType)) {
                            questionActivity.saveAnswerYtk();
                        } else {
                            questionActivity.saveAnswer();
                        }
                    }
                    // Submit stays hidden until another tap on an option brings it back in
                    // onClick.
                    submitButton.setVisibility(View.GONE);
                    // Automatic advance happens only in exam mode inside QuestionActNew; in other
                    // modes the page stays on this question after submitting.
                    if (fromWhere == 0 && QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                        if (TextUtils.isEmpty(question.getParentqid())) {
                            // On the last page of the paper, submitting opens QuestionSelectActNew
                            // with the mode, elapsed time, last index and learn type, using
                            // request code 1; otherwise the main pager moves to the next page.
                            if (questionActivity.currentIndex == questionActivity.fragments.size() - 1) {
                                Intent intent = new Intent(questionActivity, QuestionSelectActNew.class);
                                intent.putExtra("studyMode", questionActivity.studyMode);
                                intent.putExtra("studySecond", questionActivity.elapsedTime);
                                intent.putExtra("lastqid", questionActivity.lastIndex);
                                intent.putExtra("learntype", questionActivity.learnType);
                                questionActivity.startActivityForResult(intent, 1);
                            } else {
                                questionActivity.viewPager.setCurrentItem(questionActivity.currentIndex + 1);
                            }
                        } else {
                            // For a sub-question, the selection screen opens only when both the
                            // sub-question and its parent page are the last ones; otherwise the
                            // next sub-question is shown, or the next main page after the last
                            // sub-question.
                            if (groupParent.currentIndex == groupParent.fragments.size() - 1 && questionActivity.currentIndex == questionActivity.fragments.size() - 1) {
                                Intent intent = new Intent(questionActivity, QuestionSelectActNew.class);
                                intent.putExtra("studyMode", questionActivity.studyMode);
                                intent.putExtra("studySecond", questionActivity.elapsedTime);
                                intent.putExtra("lastqid", questionActivity.lastIndex);
                                intent.putExtra("learntype", questionActivity.learnType);
                                questionActivity.startActivityForResult(intent, 1);
                            } else {
                                if (groupParent.currentIndex < groupParent.fragments.size() - 1) {
                                    groupParent.pager.setCurrentItem(groupParent.currentIndex + 1);
                                } else {
                                    questionActivity.viewPager.setCurrentItem(questionActivity.currentIndex + 1);
                                }
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Toggles the selection of a tapped row and of its first child together; taps are ignored
     * entirely while answering is locked.
     */
    @Override
    public void onClick(View view) {
        if (isAnswerDisabled()) {
            Logger.debug("MultipleChoiceFragmentNew", "isNeedShowAnalysis true 用户不可以作答！");
            return;
        }
        //点击了某个选项，必须重新提交答案，否则不会浏览解析
        submitButton.setVisibility(View.VISIBLE);
        // The view is always an option row, because only rows are given this listener.
        ViewGroup group = (ViewGroup) view;
        if (group.isSelected()) {
            group.setSelected(false);
            group.getChildAt(0).setSelected(false);
        } else {
            group.setSelected(true);
            group.getChildAt(0).setSelected(true);
        }
    }

    /**
     * Flips the explanation whatever isAnswerDisabled says, and records the new state with
     * setShowAnswer.
     */
    @Override
    public void toggleExplain() {
        ensureExplainFragment();
        if (explainFragment.isHidden()) {
            getChildFragmentManager().beginTransaction()
                    .show(explainFragment)
                    .commitAllowingStateLoss();
            // showAnswerState is called only once the fragment is attached; right after its first
            // add the commit is still pending, so the call is skipped then.
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction()
                    .hide(explainFragment)
                    .commitAllowingStateLoss();
            question.setShowAnswer(false);
        }
    }

    /**
     * Creates the explanation child once and adds it to lyt_explain; if it already exists but is
     * not attached, it is added again.
     */
    private void ensureExplainFragment() {
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            // Outside QuestionActNew the learn type is fixed to "14".
            if (fromWhere == 0) {
                bundle.putString("learnType", questionActivity.learnType);
            } else {
                bundle.putString("learnType", "14");
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragment.newInstance(bundle, fromWhere);
            ft.add(R.id.lyt_explain, explainFragment).commitAllowingStateLoss();
        } else if (!explainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.lyt_explain, explainFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Sets the explanation from isAnswerDisabled: shown and flagged when answering is locked,
     * hidden and unflagged otherwise. It runs after the views are built and again after each
     * submit.
     */
    public void updateExplainVisibility() {
        ensureExplainFragment();
        if (isAnswerDisabled()) {
            getChildFragmentManager().beginTransaction()
                    .show(explainFragment)
                    .commitAllowingStateLoss();
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction()
                    .hide(explainFragment)
                    .commitAllowingStateLoss();
            question.setShowAnswer(false);
        }
    }

    /**
     * Tells whether the user may no longer change the answer. Inside QuestionActNew, practice mode
     * locks once isRight is anything but "0", exam mode never locks, analysis mode always locks,
     * and other modes never lock; outside it, the isRight rule applies.
     */
    public boolean isAnswerDisabled() {
        if (fromWhere == 0) {
            if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Practice) {
                return !question.isRight().equals("0");
            } else if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                return false;
            } else if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Analysis) {
                return true;
            } else {
                return false;
            }
        } else {
            return !question.isRight().equals("0");
        }
    }

    public String getSelectedIds() {
        // Builds the answer in option order, with a comma before every id after the first. For
        // example, if the ids are 11, 12 and 13 and rows 12 and 13 are selected, the result is
        // "12,13"; with nothing selected the result is an empty string.
        StringBuffer stringBuilder = new StringBuffer();
        boolean bexist = false;
        for (int i = 0; i < optionGroups.size(); i++) {
            if (optionGroups.get(i).isSelected()) {
                if (bexist && stringBuilder.length() > 0 && !stringBuilder.toString().endsWith(",")) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(optionGroups.get(i).getTag());
                bexist = true;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 将结果传递给所有子Fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Null entries in the child list are skipped; the ExplainFragment child also
                // receives the result.
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
