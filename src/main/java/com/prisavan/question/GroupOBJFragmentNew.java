/*
 * Shows a group question: a shared stem taken from the first sub-question, tabs linked to a
 * ViewPager with one child fragment per sub-question, a "current/total" counter and the current
 * sub-question's type name. onCreate must run before onCreateView, because initViews reads
 * question and questionAct. On each page change, the answer of the page being left is saved unless
 * in analysis mode. Time is recorded, and the new index is stored on the question. The saved index
 * is restored when the pager is built again.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.bean.QuestionNew;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.html.HtmlImageGetter;
import app.util.AppLog;
import app.util.InputMethodHelper;
import cn.talnono.questionnew.GroupOBJQuestionLayout;

import androidx.fragment.app.FragmentPagerAdapter;

public class GroupOBJFragmentNew extends QuestionFragmentBase {

    public QuestionAct questionAct;
    public QuestionNew question;
    public QuestionFragmentNew parentFragment;
    /**
     * The question goes through the arguments so it is available again when the fragment is
     * recreated.
     */
    public static GroupOBJFragmentNew  newInstance(QuestionNew question) {
        GroupOBJFragmentNew gobjfn = new GroupOBJFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        gobjfn.setArguments(bundle);
        return gobjfn;
    }

    public GroupOBJQuestionLayout questionLayout;

    public LinearLayout stemLayout;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView curQuestionView;
    public TextView totalQuestionView;
    public TextView unitNameView;

    public List<String> titles;
    public List<Fragment> fragments;
    /**
     * Index of the page currently selected; it stays on the old page until onPageSelected has
     * saved that page's answer.
     */
    public int currentIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        // The host activity must be a QuestionAct and the parent a QuestionFragmentNew, or these
        // casts throw ClassCastException.
        questionAct = (QuestionAct) getActivity();
        parentFragment = (QuestionFragmentNew) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groupobj_question, null);
        initViews(rootView);
        return rootView;
    }
    // 初始化视图
    public final void initViews(View rootView) {
        questionLayout = rootView.findViewById(R.id.id_group_layout);
        curQuestionView = rootView.findViewById(R.id.cur_question);
        totalQuestionView = rootView.findViewById(R.id.total_question);
        unitNameView = rootView.findViewById(R.id.unit_name);

        if (questionAct.testPaper!=null){
            questionAct.testPaper.getQuestionList().size();

        }
        String stem = "";

        // get(0) requires at least one sub-question; an empty stem shows "该题没有资料！".
        if (!TextUtils.isEmpty(question.getSubquestionList().get(0).getStem()))
            stem = question.getSubquestionList().get(0).getStem();
        else
            stem = "该题没有资料！";

        stemLayout = (LinearLayout) rootView.findViewById(R.id.lyt_stem);
        TextView stemTextView=(TextView)rootView.findViewById(R.id.question_stem);
        try {
            HtmlImageGetter imageGetter = new HtmlImageGetter(getActivity(), stemTextView, stem, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout = rootView.findViewById(R.id.tab_subquestion_title);
        viewPager = rootView.findViewById(R.id.vp_subquestion_pager);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        // With four sub-questions the counter reads "1" and "/4".
        String total = "/" + question.getSubquestionList().size();
        totalQuestionView.setText(total);
        curQuestionView.setText(String.valueOf(1));
        unitNameView.setText(question.getSubquestionList().get(0).getQuetypename());

        // Engine modes 1 to 4 map to single choice, multiple choice, judgement and subjective
        // pages, and any other mode gets the error page. Titles "问题1".."问题n" are added in the same
        // order as the fragments, so tab i matches page i.
        for (int i = 0; i < question.getSubquestionList().size(); i++) {
            titles.add("问题" + (i + 1));
            QuestionNew item = question.getSubquestionList().get(i);
            switch (item.getEnginemode()) {
                case 1:
                    fragments.add(SingleChoiceFragmentNew.newInstance(item, 0));
                    break;
                case 2:
                    fragments.add(MultipleChoiceFragmentNew.newInstance(item, 0));
                    break;
                case 3:
                    fragments.add(JudgementFragmentNew.newInstance(item, 0));
                    break;
                case 4:
                    fragments.add(SubjectFragmentNew.newInstance(item, 0));
                    break;
                default:
                    fragments.add(ErrorQuestionTypeFragmentNew.newInstance());
                    break;
            }
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        SubQuestionPagerAdapter pagerAdapter = new SubQuestionPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(getActivity()!=null) {
                    InputMethodHelper.hideKeyboard(getActivity());
                }
                // currentIndex still names the page being left, so moving from 0 to 1 saves
                // sub-question 0 if it has an answer.
                if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis && !TextUtils.isEmpty(question.getSubquestionList().get(currentIndex).getUseranswer())) {
                    questionAct.recordWasteTime(true);
                    questionAct.saveAnswer();
                }
                currentIndex = position;

                // Time is recorded on every page change, whether or not an answer was saved.
                questionAct.recordWasteTime(true);

                // Stored on the question so a rebuilt fragment reopens this sub-question.
                question.setCurSubQuestionIndex(position);

                curQuestionView.setText(String.valueOf(position + 1));
                unitNameView.setText(question.getSubquestionList().get(position).getQuetypename());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // Registered before the saved index is restored, so jumping to, say, index 2 goes through
        // onPageSelected and sets the counter to "3"; index 0 causes no callback and the counter
        // keeps "1".
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(question.getCurSubQuestionIndex());

        AppLog.debug("devlog", "setCurrentItem  question.getCurSubQuestionIndex()" + question.getCurSubQuestionIndex());
    }

    /**
     * pager adapter
     */
    public class SubQuestionPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the very lists built in initViews.
         */
        public List<Fragment> fragments;
        public List<String> titles;

        public SubQuestionPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // titles and fragments are filled in the same loop, so their sizes match.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The modulo keeps the lookup inside the list.
            return titles.get(position % titles.size());
        }
    }

    public void selectSubQuestion(int Index) {
        // A different index goes through onPageSelected, so the answer is saved and the counter
        // updated.
        viewPager.setCurrentItem(Index);
    }


    public void refreshLayout() {
        questionLayout.refreshLayout();
    }

    /**
     * Lifts the sub-question panel to the top, so a subjective answer field inside it stays in
     * view once the keyboard opens.
     */
    public void scrollToBottom() {
        // Setting the params back is what applies the zero top margin; the params must be
        // MarginLayoutParams or the cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) questionLayout.getLayoutParams();
        lp.topMargin = 0;
        questionLayout.setLayoutParams(lp);
    }
}
