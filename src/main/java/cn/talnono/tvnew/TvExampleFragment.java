/*
 * Shows the practice question attached to a TV lesson by building a QuestionNew from the hosting
 * TvAct and placing the matching question panel in a child container. onCreateView casts the
 * activity and calls parseQuestion, which fills the question from the JSON in activity.content.
 * onResume then calls showQuestion, which picks a single choice, multiple choice, judgement, essay
 * or error panel from activity.checkEvaluation. Every panel gets fromWhere 1, so none of them
 * expects a QuestionActNew host.
 */
package cn.talnono.tvnew;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.questionnew.ErrorTypeFragment;
import cn.talnono.questionnew.JudgementFragment;
import cn.talnono.questionnew.MultipleChoiceFragment;
import cn.talnono.questionnew.QuestionAnswerFragment;
import cn.talnono.questionnew.QuestionPanelFragment;
import cn.talnono.questionnew.SingleChoiceFragment;

import java.util.Map;

import app.util.JsonToMapUtil;
import app.util.Logger;

public class TvExampleFragment extends BaseNetFragment {
    private TvAct activity;
    private QuestionNew question;
    private QuestionPanelFragment questionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_example, null);
        activity = (TvAct) getActivity();
        parseQuestion();
        return view;
    }

    public void parseQuestion() {
        // Parsing is skipped when example is empty or an empty JSON object, and question then
        // stays null.
        if (TextUtils.isEmpty(activity.example) || activity.example.equals("{}")) {
            return;
        }

        question = new QuestionNew();

        // Fields are read from activity.content, not from example. Each goes through
        // String.valueOf, so a missing key becomes the text "null" rather than null.
        Map<String, Object> map = JsonToMapUtil.jsonStringToMap(activity.content);

        // The engine mode is the same checkEvaluation value that showQuestion switches on.
        question.setQuetypename(activity.initViews);
        question.setEnginemode(activity.checkEvaluation);
        question.setTitle(String.valueOf(map.get("Title")));
        question.setUnitId(String.valueOf(map.get("UnitId")));
        question.setqGuid(String.valueOf(map.get("QGuid")));
        question.setStem(String.valueOf(map.get("Stem")));
        question.setExtent(String.valueOf(map.get("Extent")));
        question.setThisType(String.valueOf(map.get("ThisType")));
        question.setPageCode(String.valueOf(map.get("PageCode")));
        question.setExplanation(String.valueOf(map.get("Explanation")));
        question.setOption(String.valueOf(map.get("Option")));
        question.setOptionIDs(String.valueOf(map.get("OptionID")));

        // Option letters separated by "|" become comma-separated, so "A|C" becomes "A,C". A
        // missing key yields "null", which the empty check does not catch.
        String answer = String.valueOf(map.get("OptionList"));
        if (!TextUtils.isEmpty(answer)) {
            answer = answer.replaceAll("[|]", ",");
        }
        question.setAnswer(answer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without content there is nothing to show. Otherwise the panel is rebuilt on every
        // resume.
        if (activity.content == null) {
            return;
        }
        showQuestion();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void showQuestion() {
        // replace swaps out any panel left from an earlier resume, so the container holds one
        // panel at a time.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        switch (activity.checkEvaluation) {
            case 1:
                //单选
                questionFragment = SingleChoiceFragment
                        .newInstance(question, 1);
                ft.replace(R.id.lyt_title_optiontv, questionFragment);
                break;
            case 2:
                //多选
                questionFragment = MultipleChoiceFragment
                        .newInstance(question, 1);
                ft.replace(R.id.lyt_title_optiontv, questionFragment);
                break;
            case 3:
                //判断
                questionFragment = JudgementFragment
                        .newInstance(question, 1);
                ft.replace(R.id.lyt_title_optiontv, questionFragment);
                break;
            case 4:
                //论述
                questionFragment = QuestionAnswerFragment
                        .newInstance(question, 1);
                ft.replace(R.id.lyt_title_optiontv, questionFragment);
                break;
            // Any other engine value shows ErrorTypeFragment and logs the value.
            default:
                questionFragment = ErrorTypeFragment.newInstance();
                ft.replace(R.id.lyt_title_optiontv, questionFragment);
                Logger.debug(tag, "showQuestion 显示试题错误：未知试题引擎-- " + activity.checkEvaluation);
                break;
        }
        ft.commitAllowingStateLoss();
    }
}
