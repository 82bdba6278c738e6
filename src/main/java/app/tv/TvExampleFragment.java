/*
 * Shows one worked example question taken from the BJYTvActivity host. onCreateView casts the host
 * and calls loadQuestion, which turns the host's exampleContent JSON into a QuestionNew; onResume
 * then puts the answering fragment matching engineMode into the lyt_title_optiontv container. Each
 * resume replaces that child fragment again with a new instance.
 */
package app.tv;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;
import cn.talnono.baijiayun.activity.BJYTvActivity;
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
import cn.talnono.util.LogUtil;

/**
 * 例题
 */
public class TvExampleFragment extends BaseNetFragment {

    private QuestionNew question;
    private BJYTvActivity activity;
    private QuestionPanelFragment questionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_example,null);
        // The cast throws ClassCastException unless the host is a BJYTvActivity; loadQuestion and
        // onResume both read its fields.
        activity = (BJYTvActivity) getActivity();
        loadQuestion();
        return view;
    }

    public void loadQuestion()
    {
        // Returns with question left null when exampleJson is empty or exactly "{}"; otherwise the
        // fields below are read from exampleContent.
        if(TextUtils.isEmpty(activity.exampleJson)||activity.exampleJson.equals("{}"))
            return;

        question = new QuestionNew();
        Map<String, Object> paper = JsonToMapUtil.jsonStringToMap(activity.exampleContent);

        question.setQuetypename(activity.questionTypeName);//引擎的题型名称
        question.setEnginemode(activity.engineMode);
        // String.valueOf turns a missing key into the text "null", so each setter always gets a
        // non-null string.
        question.setTitle(String.valueOf(paper.get("Title")));
        question.setUnitId(String.valueOf(paper.get("UnitId")));
        question.setqGuid(String.valueOf(paper.get("QGuid")));
        question.setStem(String.valueOf(paper.get("Stem")));
        question.setExtent(String.valueOf(paper.get("Extent")));
        question.setThisType(String.valueOf(paper.get("ThisType")));
        question.setPageCode(String.valueOf(paper.get("PageCode")));
        question.setExplanation(String.valueOf(paper.get("Explanation")));
        question.setOption(String.valueOf(paper.get("Option")));//服务端给的全部选项内容
        question.setOptionIDs(String.valueOf(paper.get("OptionID")));//服务端给的选项ID
        String answer = String.valueOf(paper.get("OptionList"));//服务端给的正确答案，用"|"隔开
        // Since valueOf never returns null, a missing OptionList gives "null", which passes this
        // check. The [|] class matches a literal pipe rather than regex alternation, so "A|C"
        // becomes "A,C".
        if(!TextUtils.isEmpty(answer))
            answer = answer.replaceAll("[|]", ",");
        question.setAnswer(answer);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is shown while exampleContent is null; otherwise the question fragment is
        // rebuilt on every resume, with question still null if loadQuestion returned early.
        if(activity.exampleContent==null)
            return;
        showQuestionFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void showQuestionFragment()
    {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        switch (activity.engineMode)//（1：单选题，2：多选题；3：判断题；4：问答题）
        {
            case 1:
                transaction.replace(R.id.lyt_title_optiontv, questionFragment = SingleChoiceFragment.newInstance(question, 1));
                break;
            case 2:
                transaction.replace(R.id.lyt_title_optiontv, questionFragment=MultipleChoiceFragment.newInstance(question, 1));
                break;
            case 3:
                transaction.replace(R.id.lyt_title_optiontv, questionFragment=JudgementFragment.newInstance(question, 1));
                break;
            case 4:
                transaction.replace(R.id.lyt_title_optiontv, questionFragment=QuestionAnswerFragment.newInstance(question, 1));
                break;
            default:
                // Any engineMode outside 1 to 4 shows ErrorTypeFragment and logs the unknown
                // value.
                transaction.replace(R.id.lyt_title_optiontv, questionFragment=ErrorTypeFragment.newInstance());
                LogUtil.d(tag, "showQuestion 显示试题错误：未知试题引擎-- " + activity.engineMode);
                break;
        }
        // commitAllowingStateLoss lets the replace go through even after the state is saved, where
        // commit would throw; such a change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

}
