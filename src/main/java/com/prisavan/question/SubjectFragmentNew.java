/*
 * Shows one subjective question, with its title, its material stem when it is not a sub-question,
 * an answer box with a character counter, and a child explanation fragment that refreshAnswerState
 * shows or hides. newInstance packs the question and a source code into the arguments. onCreate
 * reads them and, only for source 0, takes QuestionAct as host along with either a
 * GroupOBJFragmentNew or a QuestionFragmentNew parent, depending on whether the question has a
 * parent id. onCreateView builds the views through initViews, which ends in refreshAnswerState.
 * That method adds the explanation fragment, asks isAnswerShown whether the answer may be seen,
 * and records the result on the question. Each edit in the box is written back to the question
 * and, outside analysis mode, to the host's test paper.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import app.html.HtmlImageGetter;
import app.ui.CustomToast;

import com.prisavan.bean.QuestionNew;
import com.prisavan.view.TextEditTextView;

import java.util.List;
import java.util.Objects;

import app.util.InputMethodHelper;
import app.util.TimeUtil;

/**
 * 问答题作答，解析
 */
public class SubjectFragmentNew extends QuestionFragmentBase implements View.OnClickListener {
    public QuestionAct questionAct;
    public QuestionNew question;
    public QuestionFragmentNew questionFragment;
    public GroupOBJFragmentNew groupFragment;
    public ExplainFragmentNew explainFragment;
    public TextView lookParsingView;
    public TextEditTextView answerEdit;
    public TextView answerNumView;
    public LinearLayout stemLayout;
    public ScrollView scrollView;
    /**
     * 0 means the page is hosted by QuestionAct. Any other value skips the host lookup, sends
     * learn type "14" to the explanation, and uses the answered-only rule in isAnswerShown.
     */
    public int fromWhere = 0;//来源
    /**
     * Set by the parsing button so that the next isAnswerShown reveals the answer of an unanswered
     * question once; isAnswerShown clears it again.
     */
    public boolean lookParsingClicked = false;

    public static SubjectFragmentNew newInstance(QuestionNew question, int i) {
        SubjectFragmentNew f = new SubjectFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("fromwhere", i);
        f.setArguments(args);
        return f;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to each child fragment, including the explanation, so they
        // receive results delivered to this fragment.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_look_parsing://查看解析
                // Marking the question itself keeps the answer visible on later refreshes, after
                // lookParsingClicked has been cleared.
                lookParsingClicked = true;
                question.setLookParsing(true);
                refreshAnswerState();
                break;
            case R.id.id_subjective_questions_answer:
                // Inside a group the group fragment does the scrolling; otherwise this page's own
                // scroll view goes to the bottom. The box then takes focus and the keyboard is
                // opened.
                if (groupFragment != null) {
                    groupFragment.scrollToBottom();
                } else {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                answerEdit.setFocusable(true);
                answerEdit.requestFocus();
                answerEdit.requestFocusFromTouch();
                TimeUtil.toggleKeyboard(answerEdit, "open");//自动打开键盘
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
        // Only source 0 looks up the host and parent, so questionAct, groupFragment and
        // questionFragment stay null for any other source. A non-empty parent id means the parent
        // is a group fragment.
        if (fromWhere == 0) {
            questionAct = (QuestionAct) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())) {
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            } else {
                questionFragment = (QuestionFragmentNew) getParentFragment();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_questionnew, null);

        initViews(view);

        return view;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes any open keyboard when the page stops, so it does not stay up after the page is
        // left.
        InputMethodHelper.hideKeyboard(getContext());
    }

    public final void showExplain() {
        // Reuses an explanation fragment already attached to the container before creating a new
        // one, and adds a detached one back. By the end, explainFragment is non-null, as
        // refreshAnswerState requires.
        if (explainFragment == null) {
            explainFragment = (ExplainFragmentNew) getChildFragmentManager().findFragmentById(R.id.lyt_explain);
        }
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            // Without a QuestionAct host there is no learnType to read, so the fixed type "14" is
            // sent instead.
            if (fromWhere == 0) {
                bundle.putString("learnType", questionAct.learnType);
            } else {
                bundle.putString("learnType", "14");
            }
            explainFragment = ExplainFragmentNew.newInstance(bundle, fromWhere);//解析
            getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        } else if (!explainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        }
    }

    public final void initViews(View view) {


        //可加载查看解析按钮
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {//练习模式
            // lookParsingView stays null outside practice mode, which is why refreshAnswerState
            // checks it before hiding it.
            lookParsingView = (TextView) view.findViewById(R.id.id_look_parsing);
            lookParsingView.setOnClickListener(this);
            lookParsingView.setVisibility(View.VISIBLE);
        }

        scrollView = (ScrollView) view.findViewById(R.id.id_scroll);
        ((View) view.findViewById(R.id.submitbut).getParent()).setVisibility(View.GONE); // the shared layout's other answer area (QuestionAnswerFragment's)
        //防止子控件获取焦点,在ScrollView中。
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Together with the descendant focusability above, touching the scroll view takes focus
        // itself, so the answer box does not grab focus on its own.
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });


        TextView toolTv = (TextView) view.findViewById(R.id.id_tool_tv);
        // The tool text is hidden for a sub-question inside a group and shown for a standalone
        // question.
        if (groupFragment != null) {
            toolTv.setVisibility(View.GONE);
        } else {
            toolTv.setVisibility(View.VISIBLE);
        }


        answerEdit = (TextEditTextView) view.findViewById(R.id.id_subjective_questions_answer);
        answerEdit.setHighlightColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g4482d5));
        answerEdit.addTextChangedListener(textWatcher);
        // Closing the keyboard with back stops touch focus on the box, and a long press turns
        // touch focus back on.
        answerEdit.setOnKeyBoardHideListener(new TextEditTextView.KeyHideListener() {

            @Override
            public void onKeyBack(int keyCode, KeyEvent event) {
                answerEdit.setFocusableInTouchMode(false);
            }
        });
        answerEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                answerEdit.setFocusableInTouchMode(true);
                return false;
            }
        });
        // A tap on the box goes to onClick, which scrolls down, focuses the box and opens the
        // keyboard.
        answerEdit.setOnClickListener(this);


        answerNumView = (TextView) view.findViewById(R.id.id_questions_answer_num);

        try {
            // Rendering errors are caught and printed, so a bad title does not stop the rest of
            // the view setup.
            new HtmlImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 材料题的材料
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            // The stem is shown only for a standalone question; a sub-question, which has a
            // non-empty parent id, never shows it here.
            stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new HtmlImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
            try {
                // Restores a previously saved answer into the box with a text size of 14.
                new HtmlImageGetter(getActivity(), answerEdit, question.getUseranswer(), false, false, 14.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs last so that answerEdit and lookParsingView are already bound when visibility and
        // editability are decided.
        refreshAnswerState();

    }


    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current length against the limit; 120 characters shows
            // "120/3000".
            String answerNumStr = s.length() + "/3000";
            answerNumView.setText(answerNumStr);
            question.setUseranswer(s.toString());
            // In analysis mode the text is not written back to the test paper. In other modes the
            // entry of this page (its QuestionFragmentNew's index, not the page shown) gets the
            // same text as question; a sub-question has no entry there, as that is its group's.
            if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                if (questionAct != null && questionFragment != null && questionAct.testPaper != null && questionAct.testPaper.getQuestionList() != null) {
                    // The index belongs to the QuestionFragmentNew parent, so this write happens
                    // only for standalone questions from source 0.
                    questionAct.testPaper.getQuestionList().get(questionFragment.index).setUseranswer(s.toString());
                }
            }

            // The limit toast shows only while the keyboard is active and the fragment is
            // attached, and only when the text reaches exactly 3000 characters.
            if (isAdded() && InputMethodHelper.isKeyboardActive(getActivity(), answerEdit)) {
                if (s.length() == 3000) {
                    CustomToast.makeToast(getContext(), "最多输入3000个字~", Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * @return 当前是否显示答案
     */
    public boolean isAnswerShown() {
        // Starts as shown, so an answered question in practice mode keeps it.
        boolean isShowAnswer = true;

        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                // An unanswered practice question stays hidden unless its parsing was opened or
                // the button was just pressed. The flag is reset on both paths so that a single
                // press counts only once.
                if (question.isRight().equals("0")) {//未作答

                    if (question.isLookParsing()) {
                        lookParsingClicked = false;
                    } else {

                        if (lookParsingClicked) {
                            lookParsingClicked = false;
                        } else {
                            isShowAnswer = false;
                        }
                    }
                }
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {//考试模式
                isShowAnswer = false;
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {//分析模式
                isShowAnswer = true;
                // Analysis mode both reveals the answer and disables the box, replacing its hint
                // with a notice.
                answerEdit.setEnabled(false);
                answerEdit.setHint("查看解析时，无法作答。");
            } else {
                isShowAnswer = false;
            }
        } else {
            // Pages not hosted by QuestionAct reveal the answer only after the question is
            // answered.
            if (question.isRight().equals("0")) {//未作答
                isShowAnswer = false;
            } else {
                isShowAnswer = true;
            }
        }
        return isShowAnswer;
    }

    public void refreshAnswerState() {
        // Must run first: the show and hide transactions below need a non-null explainFragment.
        showExplain();

        boolean isShowAnswer = isAnswerShown();

        if (isShowAnswer) {//显示答案
            if (answerEdit != null) {
                //设置点击是否可以编辑等操作
                answerEdit.setKeyListener(null);
            }
            if (lookParsingView != null) {
                lookParsingView.setVisibility(View.GONE);
            }
            getChildFragmentManager().beginTransaction().show(explainFragment).commit();
            // refreshView is called only once the fragment's views are built, because it may not
            // have them yet (its onCreateView shows the result itself).
            if (explainFragment.getView() != null) {
                // When the explanation has no view yet, this call is skipped.
                explainFragment.showAnswerResult();
            }
            // Stores the decision on the question for later use.
            question.setShowAnswer(true);
        } else {
            // The explanation is hidden but kept attached, so a later refresh can show it again
            // without re-adding it.
            getChildFragmentManager().beginTransaction().hide(explainFragment).commit();
            question.setShowAnswer(false);
        }
    }
}
