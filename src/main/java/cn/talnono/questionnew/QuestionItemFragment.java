/*
 * Hosts one pager page for the question at index in the activity's paper and puts in the panel
 * that matches the question's structure and engine mode. onCreate takes the index and the question
 * from the activity, and onCreateView fills in the counters and posts message 1 to handler7. The
 * handler shows the panel if the detail is loaded, and otherwise sends a load request through
 * CloudApiClient. QuestionLoadCallback parses the reply into the question and its sub-questions,
 * marks it loaded and posts message 1 again, which this time leads to showEngineFragment. Activity
 * results and explanation toggles are passed down to the current panel.
 */
package cn.talnono.questionnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.Rules;
import com.prisavan.bean.QuestionNew;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonToMapUtil;
import app.util.Logger;

/**
 * 试题的Fragment(ViewPager的item)，根据试题类型选择显示不同的Fragment
 */
public class QuestionItemFragment extends BaseNetFragment {

    /**
     * Cast from getActivity in onCreate; its paper, course, unit, learnType and currentIndex drive
     * both loading and display.
     */
    private QuestionActNew questionActivity;
    /**
     * Zero-based position in the paper, shown to the user as index + 1.
     */
    public int index = 0;
    /**
     * Taken from the paper's list in loadArguments or replaced through setQuestion; panels and the
     * load callback receive this same object.
     */
    private QuestionNew question;
    /**
     * Panel now shown in lyt_title_option; null until showEngineFragment runs.
     */
    private QuestionPanelFragment currentFragment;
    private TextView indexText;
    /**
     * Callback of the latest load request; each request builds a new one bound to the question at
     * that moment.
     */
    private QuestionLoadCallback loadCallback;

    /**
     * what == 1 时显示当前试题，尚未加载详情时先加载
     */
    private Handler handler7 = new Handler() {
        // The handler is built with the no-argument constructor, so messages run on the looper of
        // the thread that created the fragment; the network callbacks post here to get back onto
        // that thread.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                // The message is dropped when there is no paper, when the index falls outside the
                // list, or when no question was taken from it.
                if (questionActivity.paper == null) {
                    return;
                }
                if (index < 0) {
                    return;
                }
                if (index > questionActivity.paper.getQuestionList().size() - 1) {
                    return;
                }
                if (question == null) {
                    return;
                }
                // With the detail loaded, the panel is shown only while the page is attached; an
                // unloaded question starts a request instead.
                if (question.isHasLoadDetail()) {
                    if (isAdded()) {
                        Logger.debug(tag, "showQuestion 显示试题 " + (index + 1));

                        // Only the page the user is on refreshes the activity's collect state, so
                        // preloaded neighbouring pages do not overwrite it.
                        if (index == questionActivity.currentIndex) {
                            questionActivity.refreshCollectState();
                        }

                        showEngineFragment();
                    }
                } else {
                    // learnType "293" uses the /question/loadQuestion endpoint and every other
                    // type uses /loadquestion_v2.3; both send the same parameters.
                    if (TextUtils.equals("293", questionActivity.learnType)) {
                        loadQuestion();
                    } else {
                        loadQuestionV2();
                    }
                }
            }
        }
    };

    /**
     * The page stores only its index; the question itself is looked up from the activity's paper
     * on creation.
     */
    public static QuestionItemFragment newInstance(int index) {
        QuestionItemFragment fragment = new QuestionItemFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questionnew, null);
        indexText = (TextView) rootView.findViewById(R.id.cur_question);
        indexText.setText(String.valueOf(this.index + 1));

        if (questionActivity.paper != null) {
            ((TextView) rootView.findViewById(R.id.total_question)).setText(String.valueOf(questionActivity.paper.getQuestionList().size()));
            ((TextView) rootView.findViewById(R.id.unit_name)).setText(questionActivity.paper.getUnitname());
        }

        // Display is posted rather than run inline, so it happens after onCreateView has returned
        // the view that the child panel goes into.
        handler7.obtainMessage(1).sendToTarget();
        return rootView;
    }

    /**
     * Removes every child panel before the view goes away; errors raised while doing so are only
     * logged.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onDestroyView() {
        try {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    /**
     * Without a paper, question stays null and handler7 ignores its message.
     */
    private void loadArguments() {
        questionActivity = (QuestionActNew) getActivity();
        index = getArguments().getInt("index");
        if (questionActivity.paper != null) {
            question = questionActivity.paper.getQuestionList().get(index);
        }
    }

    /**
     * Returns without sending a request when the activity has no course, which leaves the question
     * unloaded. Otherwise it sends the session, user, course, learn type, paper, question and unit
     * ids as form fields.
     */
    private void loadQuestionV2() {
        if (questionActivity.course == null) {
            return;
        }
        Logger.debug(tag, "loadQuestion 加载试题 " + (index + 1));
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadquestion_v2.3");
        request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + questionActivity.course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", questionActivity.learnType, ParamPosition.BODY, false);
        request.addParam("paperid", questionActivity.paper.getPaperid(), ParamPosition.BODY, false);
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false);
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(questionActivity.learnType, questionActivity.unit), ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        // The callback keeps the question being loaded, so the reply fills that object even if
        // setQuestion changes this page's question in the meantime.
        loadCallback = new QuestionLoadCallback(question);
        CloudApiClient.getInstance().sendRequest(request, loadCallback);
    }

    /**
     * Same request as loadQuestionV2 but sent to /question/loadQuestion; used for learnType "293".
     */
    private void loadQuestion() {
        if (questionActivity.course == null) {
            return;
        }
        Logger.debug(tag, "loadQuestion 加载试题 " + (index + 1));
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/question/loadQuestion");
        request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + questionActivity.course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", questionActivity.learnType, ParamPosition.BODY, false);
        request.addParam("paperid", questionActivity.paper.getPaperid(), ParamPosition.BODY, false);
        request.addParam("qid", question.getQid(), ParamPosition.BODY, false);
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(questionActivity.learnType, questionActivity.unit), ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        loadCallback = new QuestionLoadCallback(question);
        CloudApiClient.getInstance().sendRequest(request, loadCallback);
    }

    /**
     * struct 2 gets the sub-question pager. Otherwise enginemode picks the panel: 1 single choice,
     * 2 multiple choice, 3 judgement, 4 question-and-answer, and any other value an error panel.
     * replace swaps out any earlier panel, and each choice and answer panel is created with
     * fromWhere 0.
     */
    private void showEngineFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (question.getStruct() == 2) {
            currentFragment = SubQuestionPagerFragment.newInstance(question);
            ft.replace(R.id.lyt_title_option, currentFragment);
        } else {
            switch (question.getEnginemode()) {
                case 1:
                    currentFragment = SingleChoiceFragment.newInstance(question, 0);
                    ft.replace(R.id.lyt_title_option, currentFragment);
                    break;
                case 2:
                    currentFragment = MultipleChoiceFragment.newInstance(question, 0);
                    ft.replace(R.id.lyt_title_option, currentFragment);
                    break;
                case 3:
                    currentFragment = JudgementFragment.newInstance(question, 0);
                    ft.replace(R.id.lyt_title_option, currentFragment);
                    break;
                case 4:
                    currentFragment = QuestionAnswerFragment.newInstance(question, 0);
                    ft.replace(R.id.lyt_title_option, currentFragment);
                    break;
                default:
                    currentFragment = ErrorTypeFragment.newInstance();
                    ft.replace(R.id.lyt_title_option, currentFragment);
                    Logger.debug(tag, "showQuestion 显示试题错误：未知试题引擎-- " + question.getEnginemode());
                    break;
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Delegates to the panel in view; the base QuestionPanelFragment does nothing, so a panel that
     * does not override toggleExplain ignores the call.
     */
    public void toggleExplain() {
        currentFragment.toggleExplain();
    }

    /**
     * With the sub-question pager in view, the selection is applied immediately; otherwise the
     * index is only stored on the question.
     */
    public void setSubIndex(int index) {
        if (currentFragment != null && currentFragment instanceof SubQuestionPagerFragment) {
            ((SubQuestionPagerFragment) currentFragment).selectSubQuestion(index);
        } else {
            question.setCurSubQuestionIndex(index);
        }
    }

    public void setQuestion(QuestionNew question) {
        this.question = question;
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
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    /**
     * Fills in the detail of the question that was captured when the request started. The struct
     * check and the sub-question loop read that captured question as well.
     */
    class QuestionLoadCallback implements ApiCallback {

        /**
         * Question captured when the request was made; all parsing writes into this object or its
         * sub-questions.
         */
        private QuestionNew question;

        public QuestionLoadCallback(QuestionNew question) {
            this.question = question;
        }

        /**
         * Copies the scalar fields straight from object, then joins the knowledge-point list, then
         * unpacks the content string. Missing scalar keys give the opt defaults, and for content
         * fields String.valueOf turns a missing value into the text "null".
         */
        private void parseQuestion(JSONObject object, QuestionNew question) {
            question.setCollectstate(object.optString("collectstate"));
            question.setEnginemode(object.optInt("enginemode"));
            question.setStruct(object.optInt("struct"));
            question.setFenzhi(object.optDouble("fenzhi"));
            question.setNotecontent(object.optString("notecontent"));
            question.setQuetypename(object.optString("quetypename"));
            question.setStatistics(object.optString("statistics"));

            try {
                // Knowledge points and their codes are joined with newlines, with no separator
                // after the last entry: two entries "a" and "b" give "a\nb". An entry lacking a
                // key adds nothing to that list.
                JSONArray jsonArray = object.optJSONArray("zhishidian");
                if (jsonArray != null) {
                    StringBuffer point = new StringBuffer();
                    StringBuffer code = new StringBuffer();
                    int NS = jsonArray.length();
                    for (int i = 0; i < NS; i++) {
                        JSONObject o = jsonArray.getJSONObject(i);
                        if (o.has("knowpoint")) {
                            point.append(o.optString("knowpoint"));
                            if (i < NS - 1) {
                                point.append("\n");
                            }
                        }
                        if (o.has("knowpointcode")) {
                            code.append(o.optString("knowpointcode"));
                            if (i < NS - 1) {
                                code.append("\n");
                            }
                        }

                        // The video code is written only while the question has none, so the first
                        // entry with a non-empty trimmed videocode wins.
                        if (TextUtils.isEmpty(question.getVideocode())) {
                            question.setVideocode(jsonArray.optJSONObject(i).optString("videocode").trim());
                        }
                    }
                    question.setZhishidian(point.toString());
                    question.setKnowcontent(code.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // content is itself a JSON string, turned into a map keyed by names such as Title and
            // OptionID.
            Map<String, Object> contents = JsonToMapUtil.jsonStringToMap(object.optString("content"));
            question.setTitle(String.valueOf(contents.get("Title")));
            question.setUnitId(String.valueOf(contents.get("UnitId")));
            question.setqGuid(String.valueOf(contents.get("QGuid")));
            question.setStem(String.valueOf(contents.get("Stem")));
            question.setExtent(String.valueOf(contents.get("Extent")));
            question.setThisType(String.valueOf(contents.get("ThisType")));
            question.setPageCode(String.valueOf(contents.get("PageCode")));
            question.setExplanation(String.valueOf(contents.get("Explanation")));
            // Option and OptionID are stored from strings here, and MultipleChoiceFragment later
            // reads them back as arrays through getOption and getOptionIDs.
            question.setOption(String.valueOf(contents.get("Option")));
            question.setOptionIDs(String.valueOf(contents.get("OptionID")));
            question.setOptionList(String.valueOf(contents.get("OptionList")));
        }

        /**
         * Logs the error and shows a network-error toast through handler7, but only while this
         * page is still attached and visible.
         */
        @Override
        public void onFailure(ApiRequest request, Exception e) {
            hideLoading();
            e.printStackTrace();
            if (!isAdded() || isRemoving() || isDetached() || isHidden()) {
                return;
            }
            handler7.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }


        /**
         * Only errcode 0 changes anything: the first mainque entry and the branchque array are
         * parsed, the question is marked loaded and message 1 is posted to show it. A non-zero
         * errcode leaves the question unloaded and posts nothing.
         */
        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            hideLoading();
            try {
                String result = CloudApiClient.readResponse(response, request);
                JSONObject respObject = new JSONObject(result);
                int code = respObject.optInt("errcode");
                String message = respObject.optString("errmsg");
                if (code == 0) {
                    JSONObject mainObject = respObject.optJSONArray("mainque").optJSONObject(0);
                    JSONArray branchArray = respObject.optJSONArray("branchque");
                    // struct 1 is a standalone question filled from mainque. Otherwise each
                    // sub-question is filled from mainque if its qid matches the main qid, or else
                    // from the branchque entry with the same qid; a sub-question with no match
                    // stays as it was.
                    if (question.getStruct() == 1) {
                        parseQuestion(mainObject, question);
                    } else {
                        for (QuestionNew sub : question.getSubquestionList()) {
                            if (sub.getQid().equals(question.getQid())) {
                                parseQuestion(mainObject, sub);
                            } else {
                                if (branchArray != null && branchArray.length() > 0) {
                                    for (int i = 0; i < branchArray.length(); i++) {
                                        JSONObject subObject = branchArray.optJSONObject(i);
                                        if (sub.getQid().equals(subObject.optString("qid"))) {
                                            parseQuestion(subObject, sub);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    question.setHasLoadDetail(true);
                    handler7.obtainMessage(1).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler7.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.unknown_json);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
