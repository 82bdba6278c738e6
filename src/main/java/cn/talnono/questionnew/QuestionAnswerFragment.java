/*
 * Shows a free-text answer question: a type label and rich-text title, an optional stem, an answer
 * box with a submit button, and a child explanation panel. With fromWhere 0 it runs inside
 * QuestionActNew, saves answers through that activity and, after a submit, moves to the next page
 * or opens QuestionSelectActNew. Other fromWhere values skip saving and navigation. initViews sets
 * up the answer box. updateExplainView uses shouldShowAnswer to create the explanation child on
 * demand and show or hide it. The question object is shared state, since the user answer and the
 * show-answer flag are written back into it.
 */
package cn.talnono.questionnew;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import cn.talnono.Rules.Checks;
import com.prisavan.bean.QuestionNew;
import cn.talnono.pic.RichTextLoader;
import app.ui.CustomToast;

import java.net.URLDecoder;
import java.util.List;

import app.util.Logger;

public class QuestionAnswerFragment extends QuestionPanelFragment {
    /**
     * Packs the serializable question and the fromWhere flag into the arguments, which onCreate
     * reads back. Using arguments rather than constructor fields lets the values survive fragment
     * re-creation.
     */
    public static QuestionAnswerFragment newInstance(QuestionNew answer, int fromWhere) {
        QuestionAnswerFragment f = new QuestionAnswerFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", answer);
        args.putInt("fromwhere", fromWhere);
        f.setArguments(args);
        return f;
    }

    private QuestionActNew questionActivity;
    private QuestionNew question;
    private QuestionItemFragment explainParent;
    private SubQuestionPagerFragment pagerParent;
    /**
     * Every check in this class compares only against 0, so any value other than 0 takes the
     * standalone path.
     */
    private int fromWhere;
    private LinearLayout stemLayout;
    private Button submitButton;
    private EditText answerEdit;
    private TextView disabledAnswerText;
    private ExplainFragment explainFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        // Host references are set only for fromWhere 0. Otherwise questionActivity and both
        // parents stay null, which is why the submit, save and mode checks test fromWhere first.
        if (fromWhere == 0) {
            questionActivity = (QuestionActNew) getActivity();
            // A non-empty parent question id marks a sub-question inside a
            // SubQuestionPagerFragment. The submit handler needs that pager to step between
            // sub-questions.
            if (!TextUtils.isEmpty(question.getParentqid())) {
                pagerParent = (SubQuestionPagerFragment) getParentFragment();
            } else {
                explainParent = (QuestionItemFragment) getParentFragment();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_subject_questionnew, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        String tmpType = String.format("(%s)", question.getQuetypename());
        final TextView txtType = (TextView) view.findViewById(R.id.question_type);
        txtType.setText(tmpType);
        // Builds four non-breaking spaces per character of the type name plus four more, so the
        // title text starts after the type label drawn over it. For example, a 3-character type
        // name gives 16 &nbsp; entities.
        String space = "";
        int count = question.getQuetypename().length();
        while (count-- > 0) {
            space = "&nbsp;&nbsp;&nbsp;&nbsp;" + space;
        }

        space += "&nbsp;&nbsp;&nbsp;&nbsp;";
        final TextView tvTitle = (TextView) view.findViewById(R.id.question_title);
        try {
            new RichTextLoader(getActivity(), tvTitle, space + question.getTitle(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a top-level question with a non-empty stem makes the stem block visible and renders
        // it. For a sub-question the block is left as laid out.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new RichTextLoader(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem(),
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitButton = (Button) view.findViewById(R.id.submitbut);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected with a toast, and nothing is saved or
                // shown. When the input passes, the untrimmed text is what gets stored.
                String answerText = answerEdit.getText().toString();
                if (TextUtils.isEmpty(answerText.trim())) {
                    CustomToast.makeToast(getActivity(), "答案不能为空，\n请先输入答案再提交！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The answer and time are written into the shared question and the activity first.
                // The save calls then run after updateExplainView has set the panel for the
                // current mode.
                if (fromWhere == 0) {
                    question.setUseranswer(answerText);
                    questionActivity.updateWasteTime(true);
                }
                updateExplainView();
                if (fromWhere == 0) {
                    // Learn type "293" uses a separate save method on the activity, and every
                    // other type goes through saveAnswer.
                    if (TextUtils.equals("293", questionActivity.learnType)) {
                        questionActivity.saveAnswerYtk();
                    } else {
                        questionActivity.saveAnswer();
                    }
                }
                // 隐藏提交按钮，因为进入自动切题的环节了，防止多次提交答案
                submitButton.setVisibility(View.GONE);
                // In standalone use the button is hidden and the explanation updated, but no
                // navigation happens.
                if (fromWhere != 0) {
                    return;
                }
                //提交后跳到下一题，最后一题时进入选题页
                if (TextUtils.isEmpty(question.getParentqid())) {
                    // For a top-level question on the last page, the selection screen opens with
                    // request code 1, carrying mode, elapsed time, last index and learn type. On
                    // any other page the outer pager advances by one.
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
                    // The selection screen opens only when both the inner and outer pagers are on
                    // their last pages. Example: with 3 sub-questions at inner index 2 and the
                    // outer pager at 4 of 10, both tests fail and the final branch moves the outer
                    // pager to 5.
                    if (pagerParent.currentIndex == pagerParent.fragments.size() - 1 && questionActivity.currentIndex == questionActivity.fragments.size() - 1) {
                        Intent intent = new Intent(questionActivity, QuestionSelectActNew.class);
                        intent.putExtra("studyMode", questionActivity.studyMode);
                        intent.putExtra("studySecond", questionActivity.elapsedTime);
                        intent.putExtra("lastqid", questionActivity.lastIndex);
                        intent.putExtra("learntype", questionActivity.learnType);
                        questionActivity.startActivityForResult(intent, 1);
                    } else if (pagerParent.currentIndex < pagerParent.fragments.size() - 1) {
                        pagerParent.pager.setCurrentItem(pagerParent.currentIndex + 1);
                    } else {
                        questionActivity.viewPager.setCurrentItem(questionActivity.currentIndex + 1);
                    }
                }
            }
        });
        // Shown instead of the answer row when the learn type forbids answering, and hidden
        // whenever the explanation is shown.
        disabledAnswerText = (TextView) view.findViewById(R.id.txt_answer_disable);
        view.findViewById(R.id.id_scroll).setVisibility(View.GONE); // the shared layout's other answer area (SubjectFragmentNew's)
        answerEdit = (EditText) view.findViewById(R.id.txt_answer);
        String useranswer = "";
        // The stored answer is URL-decoded as UTF-8. If decoding throws, the box starts empty.
        try {
            useranswer = URLDecoder.decode(question.getUseranswer(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fromWhere == 0) {
            // For learn types passing Checks.isNotExcluded, the answer row is removed and the
            // read-only notice shown, and no watcher is attached.
            if (Checks.isNotExcluded(questionActivity.learnType)) {//显示百分比，用户不允许作答
                Logger.debug("SubjectFragmentNew", "显示百分比 用户不可以作答！");
                answerEdit.setEnabled(false);
                view.findViewById(R.id.linearLay_answer).setVisibility(View.GONE);
                disabledAnswerText.setVisibility(View.VISIBLE);
            } else {
                answerEdit.setText(useranswer);
                disabledAnswerText.setVisibility(View.GONE);
                // In analysis mode the saved answer is read-only. In other modes the watcher lets
                // an edit after a submit bring the button back.
                if (questionActivity.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Analysis) {
                    answerEdit.setEnabled(false);
                } else {
                    answerEdit.addTextChangedListener(answerWatcher);
                }
            }
        } else {
            // Standalone mode only prefills the box. The field stays enabled but has no watcher,
            // so the button does not reappear once hidden.
            answerEdit.setText(useranswer);
        }
        // Sets the initial explanation visibility from the current mode and result.
        updateExplainView();
    }

    /**
     * Only afterTextChanged acts. Any edit re-shows the submit button hidden by a previous submit,
     * so the answer can be submitted again.
     */
    private TextWatcher answerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (submitButton.getVisibility() == View.GONE) {
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    };

    //显示或隐藏解析
    @Override
    public void toggleExplain() {
        // Flips the explanation's current visibility whatever the mode, unlike updateExplainView.
        // It also keeps the question's show-answer flag and the read-only notice in step with the
        // panel.
        ensureExplainFragment();
        if (explainFragment.isHidden()) {
            getChildFragmentManager().beginTransaction()
                    .show(explainFragment)
                    .commitAllowingStateLoss();
            // Transactions commit asynchronously, so right after the first creation the child may
            // not be added yet, and showAnswerState is then skipped.
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
            disabledAnswerText.setVisibility(View.GONE);
        } else {
            getChildFragmentManager().beginTransaction()
                    .hide(explainFragment)
                    .commitAllowingStateLoss();
            question.setShowAnswer(false);
            // Hiding the explanation brings the read-only notice back for learn types where
            // answering is not allowed.
            if (Checks.isNotExcluded(questionActivity.learnType)) {//显示百分比，用户不允许作答
                disabledAnswerText.setVisibility(View.VISIBLE);
            } else {
                disabledAnswerText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Creates the explanation child once and adds it to the explain container. Later calls reuse
     * the same instance and add it again only if it is not currently added.
     */
    private void ensureExplainFragment() {
        if (explainFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            // Standalone mode has no activity learn type, so the fixed value "14" is passed
            // instead.
            if (fromWhere == 0) {
                args.putString("learnType", questionActivity.learnType);
            } else {
                args.putString("learnType", "14");
            }
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragment.newInstance(args, fromWhere);
            ft.add(R.id.lyt_explain, explainFragment).commitAllowingStateLoss();
        } else if (!explainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.lyt_explain, explainFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Sets the panel from shouldShowAnswer rather than toggling it. It is called once from
     * initViews and again after each submit.
     */
    public void updateExplainView() {
        ensureExplainFragment();
        if (shouldShowAnswer()) {
            getChildFragmentManager().beginTransaction()
                    .show(explainFragment)
                    .commitAllowingStateLoss();
            if (explainFragment.isAdded()) {
                explainFragment.showAnswerState();
            }
            question.setShowAnswer(true);
            disabledAnswerText.setVisibility(View.GONE);
        } else {
            getChildFragmentManager().beginTransaction()
                    .hide(explainFragment)
                    .commitAllowingStateLoss();
            question.setShowAnswer(false);
            // The learn-type check is made only for fromWhere 0, because questionActivity is set
            // only then. In standalone mode the notice is always hidden.
            if (fromWhere == 0 && Checks.isNotExcluded(questionActivity.learnType)) {//显示百分比，用户不允许作答
                disabledAnswerText.setVisibility(View.VISIBLE);
            } else {
                disabledAnswerText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * With the activity as host, Exam never shows the explanation, Analysis always does, Practice
     * shows it unless isRight is "0", and any other mode hides it. In standalone mode it is shown
     * unless isRight is "0".
     */
    public boolean shouldShowAnswer() {
        if (fromWhere == 0) {
            if (questionActivity.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Practice) {
                if (question.isRight().equals("0")) {
                    return false;
                }
            } else if (questionActivity.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                return false;
            } else if (questionActivity.studyMode != QuestionActNew.StudyMode.EnumStudyMode_Analysis) {
                return false;
            }
        } else if (question.isRight().equals("0")) {
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result on to every non-null child fragment, such as the explanation panel.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment item : fragments) {
                if (item != null) {
                    item.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
