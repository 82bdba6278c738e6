/*
 * Shows one graded question on a read-only review page: its title with a coloured type tag, then,
 * for every type but "5", the option list and the explanation when there is one. The question is
 * stored in the fragment arguments under "homework", and onCreateView reads it back from there
 * before setupViews binds the views. Taps on the share link go to whatever ShareListener the host
 * has set.
 */
package com.prisavan.activities.zyquestion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HomeworkResult;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.AnswerParsLinerLayout;

import app.html.HtmlImageGetter;

public class AnswerParsFragment extends BaseFragmentNew {

    /**
     * Replaced in onCreateView by the object read from the arguments, so after view creation it
     * holds the Bundle's value rather than the constructor's.
     */
    public HomeworkResult.Homework homework;
    public View rootView;
    /**
     * May stay null, and share taps are then ignored.
     */
    public ShareListener listener;

    public interface ShareListener {
        void onShare();
    }

    public AnswerParsFragment() {
    }

    public AnswerParsFragment(HomeworkResult.Homework homework) {
        this.homework = homework;
        // Kept in the arguments too, so the page the framework remakes (a rotation) shows the same question.
        Bundle args = new Bundle();
        args.putSerializable("homework", homework);
        setArguments(args);
    }

    private void onShareClicked(View view) {
        if(listener != null) {
            listener.onShare();
        }
    }

    /**
     * Needs rootView inflated and homework set, which onCreateView does first.
     */
    public final void setupViews() {
        TextView shareTextView = rootView.findViewById(R.id.share);
        TextView titleTextView = rootView.findViewById(R.id.title);
        TextView parsTextView = rootView.findViewById(R.id.pars);
        TextView parsTitleView = rootView.findViewById(R.id.pars_title);
        TextView doesNotSopport = rootView.findViewById(R.id.doesNotSupport);
        // For example, type "2" with title "Q" gives "<font color='#FFD847'>(多选题)</font>Q", which
        // HtmlImageGetter renders as HTML into the title view.
        String topicType = "";
        if ("1".equals(homework.getType())) {
            // 单选
            topicType = "<font color='#FFD847'>" + "(单选题)" + "</font>";
        } else if ("2".equals(homework.getType())) {
            // 多选
            topicType = "<font color='#FFD847'>" + "(多选题)" + "</font>";
        } else if ("3".equals(homework.getType())) {
            // 判断
            topicType = "<font color='#FFD847'>" + "(判断题)" + "</font>";
        } else if ("5".equals(homework.getType())) {
            // 简答
            topicType = "<font color='#FFD847'>" + "(简答题)" + "</font>";
        } else {
            // For an unrecognised type the title is shown with no type tag.
            topicType = "";
        }
        // A failure while rendering the title is only logged, so the rest of the page still binds.
        try {
            new HtmlImageGetter(getActivity(), titleTextView, (topicType + homework.getTitle()), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type "5" only reveals the notice, and the answer list and explanation keep whatever
        // visibility the layout gives them.
        if("5".equals(homework.getType())) {
            // 简答题不支持
            doesNotSopport.setVisibility(View.VISIBLE);
        } else {
            AnswerParsLinerLayout answerParsLinerLayout = rootView.findViewById(R.id.answer_list);
            answerParsLinerLayout.setData(homework);
            answerParsLinerLayout.setVisibility(View.VISIBLE);
            // A null explanation and an empty one are treated alike: the header and the text are
            // hidden together, so no heading is left without text under it.
            if(homework.getExplanation() != null && !"".equals(homework.getExplanation())) {
                parsTitleView.setVisibility(View.VISIBLE);
                parsTextView.setVisibility(View.VISIBLE);
                parsTextView.setText(homework.getExplanation());
            } else {
                parsTitleView.setVisibility(View.GONE);
                parsTextView.setVisibility(View.GONE);
            }
        }

        shareTextView.setOnClickListener(this::onShareClicked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_answer_pars, null);
        // Overwrites the field with the object stored in the arguments, so the page always shows
        // what the Bundle holds.
        homework = (HomeworkResult.Homework) getArguments().getSerializable("homework");
        setupViews();
        return rootView;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

}
