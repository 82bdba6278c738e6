/*
 * Shows one question of the shared test paper as a pager page and fetches its detail from the
 * server the first time it is needed. When the page first becomes visible, setUserVisibleHint
 * posts SHOW_QUESTION to handler. If the detail is not loaded, loadQuestion posts a request, fills
 * the Question from the JSON and XML reply, writes it back into the paper's list and posts
 * SHOW_QUESTION again. showQuestion then adds or updates the title fragment and places an answer
 * fragment chosen by question type, plus an explanation fragment in practice modes. The paper,
 * course and unit come from the App singleton in onAttach, so they must be set before the fragment
 * attaches.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import app.util.DensityUtil2;
import cn.talnono.util.LogUtil;
import app.util.VolleyHttpUtil;
import app.util.XmlUtils;
import com.prisavan.view.MyScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目界面
 */
public class QuestionFragment extends BaseFragment {
    private static final String TAG = "QuestionFragment";
    /**
     * The hosting activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException.
     */
    private QuestionAct questionAct;
    /**
     * Zero-based; read from the "index" argument in onAttach and shown to the user as curIndex +
     * 1.
     */
    public int curIndex = 0;// 当前题目序号
    private ViewGroup loadingLayout;// 正在加载本题
    private TextView lblCurIndex;// 显示当前题目序号
    /**
     * The answer-fragment container; scrollToBottom uses its measured height to decide how far to
     * scroll.
     */
    private View view2;

    private static final int SHOW_TOAST = 1;
    /**
     * SHOW_QUESTION carries the question index in arg1.
     */
    public static final int SHOW_QUESTION = 2;// 显示题目
    /**
     * LOAD_QUESTION carries the index in arg1 and, in obj, a Boolean that tells loadQuestion
     * whether to show the question once it is loaded.
     */
    private static final int LOAD_QUESTION = 3;// 加载题目
    private Unit curUnit;// 当前单元
    private Course curCourse;// 当前课程
    /**
     * Created only in practice modes and null otherwise; the refresh methods check for null, while
     * the show and hide methods need it to exist.
     */
    private ExplainFragment explainFragment;
    /**
     * Holds the branch question being built in the current step of the response parsing loop.
     */
    private Question addQuestion;
    /**
     * Replaced by a new list for each response that carries branch questions, then attached to the
     * main question.
     */
    private List<Question> branchque;// 支题列表
    /**
     * Static, so getInstance sets it for every QuestionFragment; it is passed on to the
     * explanation fragment as its "learnType" argument.
     */
    private static String learnType;
    private ViewGroup bottomPanel;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOAST:
                    showToast(String.valueOf(msg.obj));
                    break;
                case LOAD_QUESTION:
                    loadQuestion(msg.arg1, (Boolean) msg.obj);
                    break;
                case SHOW_QUESTION:
                    // Indexes outside the question list are ignored, so this case never reads past
                    // either end of the list.
                    if (msg.arg1 >= 0 && msg.arg1 <= testPaper.getQuestionList().size() - 1) {
                        Question question = testPaper.getQuestionList().get(msg.arg1);
                        if (question.isHasLoadDetail()) {// 是否加载过题目详细
                            showQuestion(question, curIndex);
                            // 延时预加载下一题
                            if (msg.arg1 < testPaper.getQuestionList().size() - 1) {
                                // Preloads the next question with atonce false, so its detail is
                                // fetched and cached but not shown. The interval is multiplied by
                                // 1000 to get milliseconds: an interval of 3 delays the request by
                                // 3000 ms.
                                Message message = handler.obtainMessage(LOAD_QUESTION, ++msg.arg1, -1, false);
                                handler.sendMessageDelayed(message, testPaper.getLoadQuestionInterval() * 1000);
                            }
                        } else {
                            // Detail not loaded yet: fetch it with atonce true; this posts
                            // SHOW_QUESTION again once the detail arrives, and that second pass
                            // takes the branch above.
                            loadQuestion(msg.arg1, true);
                        }
                    }
                    break;
            }
        }
    };
    private MyScrollView myScrollView;
    private TestPaper testPaper;
    /**
     * Set once the first SHOW_QUESTION is posted, so the load runs only the first time the page
     * becomes visible.
     */
    private boolean hasLoadView;
    private int y;
    /**
     * Tracks whether the page was visible, so the answer is saved only on a change from visible to
     * hidden.
     */
    private boolean mVisible;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        questionAct = (QuestionAct) activity;
        // The arguments must hold "index"; getInstance sets no arguments, so the caller has to
        // supply them.
        curIndex = getArguments().getInt("index");
        testPaper = App.getInstance().testPaper;
        curCourse = App.getInstance().curCourse;
        curUnit = App.getInstance().unit;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mVisible = true;
        } else {
            // On leaving the page, only a multiple-choice answer fragment has its answer saved
            // here, with false.
            if (mVisible) {
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.lyt_title_option);
                if (fragment instanceof MultipleChoiceFragment) {
                    ((MultipleChoiceFragment) fragment).saveAnswer(false);
                }
            }
            mVisible = false;
        }
        // Only the first visible call posts SHOW_QUESTION for this page's index; the handler runs
        // it after this method returns.
        if (isVisibleToUser && !hasLoadView) {
            handler.obtainMessage(SHOW_QUESTION, curIndex, -1).sendToTarget();
            hasLoadView = true;
        }
    }

    /**
     * 获取QuestionFragment实例
     *
     * @param data ：学习模式
     */
    public static Fragment getInstance(Intent data) {
        Fragment fragment = new QuestionFragment();
        // The intent's value goes into a static field, so it also replaces the value for instances
        // that were created earlier.
        learnType = data.getStringExtra("learnType");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the activity as loading a question; loadQuestionFinish clears the flag.
        questionAct.setIsloadQuestion(true);
        View view = inflater.inflate(R.layout.fragment_question, null);
        loadingLayout = (ViewGroup) view.findViewById(R.id.question_loading_layout);
        myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
        bottomPanel = (ViewGroup) view.findViewById(R.id.fragment_question_bottom_panel);
        TextView unitNameView = (TextView) view.findViewById(R.id.unit_name);
        // Shows the unit title, or the course name when there is no unit or the unit title is
        // empty.
        unitNameView.setText(curUnit != null && !TextUtils.isEmpty(curUnit.getTitle()) ? curUnit.getTitle() : curCourse
                .getCourseName());
        lblCurIndex = (TextView) view.findViewById(R.id.cur_question);// 显示当前题号
        lblCurIndex.setText(String.valueOf(curIndex + 1));
        view2 = view.findViewById(R.id.lyt_title_option);
        TextView totalTextView = (TextView) view.findViewById(R.id.total_question);
        totalTextView.setText(String.valueOf(testPaper.getQuestionList().size()));
        // If SHOW_QUESTION was already posted (the view is being recreated), the loading layout is
        // hidden at once instead of waiting for showQuestion.
        if (hasLoadView) {
            loadQuestionFinish();
        }
        return view;
    }

    public void scrollToBottom() {
        // The Handler is bound to the calling thread. The worker thread sleeps 100 ms and then
        // posts the scroll back to that thread, which gives the newly shown explanation time to be
        // measured. With view2 600 px high, the target is 600 plus the pixel value dpToPx returns
        // for 47.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        y = view2.getMeasuredHeight();
                        myScrollView.scrollTo(0, y + DensityUtil2.dpToPx(context, 47));
                    }
                });
            }
        }).start();
    }

    public void scrollToTop() {
        // The scroll is posted through a handler on the calling thread, so it runs on a later turn
        // of that thread's loop rather than inline; the worker thread adds no delay.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myScrollView.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        }).start();
    }

    /**
     * 刷新将选项用户答案展现
     */
    public void refreshUserAnswer() {
        // Does nothing outside practice modes, because no explanation fragment exists there.
        if (explainFragment != null) {
            explainFragment.refreshUserAnswer();
        }
    }

    public void refreshUserAnswer(Question question) {
        if (explainFragment != null) {
            explainFragment.refreshUserAnswer(question);
        }
    }

    public void refreshExplainView(Question question) {
        if (question != null && explainFragment != null) {
            explainFragment.setData(question);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to every child fragment, so the answer or explanation child that
        // handles it receives it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 加载题目，执行完成后显示题目
     */
    private void loadQuestion(final int index, final boolean atonce) {
        // index must lie within the question list; unlike the SHOW_QUESTION case, no bounds check
        // is made here.
        final Question question = testPaper.getQuestionList().get(index);
        if (question.isHasLoadDetail()) {
            // Already cached: it is shown only when atonce is true, so preloading a cached
            // question does nothing.
            if (atonce) {
                handler.obtainMessage(SHOW_QUESTION, index, -1).sendToTarget();
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", String.valueOf(curCourse.getCourseId()));
            // unitid is "-1" when there is no current unit.
            params.put("unitid", curUnit == null ? "-1" : String.valueOf(curUnit.getUnitid()));
            params.put("qid", question.getqId());
            params.put("uid", App.getAccount(context).getUid());
            params.put("paperid", testPaper.getPaperId());
            // The rule is looked up under "case" plus the question type, for example "case3" for
            // type 3.
            params.put("tixingguize", testPaper.getTixingguize().get("case" + question.getType()));// 题型规则
            params.put("videosource", "blws");
            // The question is marked loaded only when errcode is 0, so a failed request leaves it
            // to be requested again the next time it is shown.
            VolleyHttpUtil.post("https://api.question-service.example/App/loadquestion_v2.ashx", params,
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String ret) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
                        int errcode = jsonObject.optInt("errcode");
                        String errmsg = jsonObject.optString("errmsg");
                        // Any nonzero errcode shows errmsg and leaves the question unloaded.
                        if (errcode == 0) {
                            // 得到支题列表
                            JSONArray branchqueArray = jsonObject.optJSONArray("branchque");
                            // Branch questions are rebuilt only when the array is present and
                            // non-empty; otherwise the question keeps any branch list it already
                            // had.
                            if (branchqueArray != null && branchqueArray.length() > 0) {
                                LogUtil.i(TAG, "branchque:" + branchqueArray);
                                branchque = new ArrayList<>();
                                for (int i = 0; i < branchqueArray.length(); i++) {
                                    JSONObject addque = branchqueArray.optJSONObject(i);
                                    addQuestion = new Question();
                                    addQuestion.setCollectState(addque.optString("collectstate"));
                                    addQuestion.setNoteContent(addque.optString("notecontent"));
                                    try {
                                        JSONArray zhishidian = addque.optJSONArray("zhishidian");
                                        if (zhishidian != null) {
                                            StringBuffer sb = new StringBuffer();
                                            int zsize = zhishidian.length();
                                            for (int j = 0; j < zsize; j++) {
                                                // Knowpoints are joined with newlines, so two
                                                // entries give "first\nsecond"; the knowpointcode of
                                                // the last entry becomes knowcontent.
                                                sb.append(zhishidian.optJSONObject(j).opt("knowpoint"));
                                                if (j < zsize - 1) {
                                                    sb.append("\n");
                                                }

                                            }
                                            addQuestion.setZhishidian(sb.toString());
                                            if (zsize > 0) {
                                                addQuestion.setKnowcontent(zhishidian.optJSONObject(zsize - 1).optString("knowpointcode"));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // The content field is XML. Each value is copied with
                                    // String.valueOf, so a missing key becomes the text "null".
                                    Map<String, Object> content = XmlUtils.parseXml(addque.optString("content"));
                                    LogUtil.i(TAG, "支题题干:" + (i + 1) + content.get("Title"));
                                    addQuestion.setTitle(String.valueOf(content.get("Title")));
                                    addQuestion.setUnitId(String.valueOf(content.get("UnitId")));
                                    addQuestion.setqGuid(String.valueOf(content.get("QGuid")));
                                    addQuestion.setStem(String.valueOf(content.get("Stem")));
                                    addQuestion.setExtent(String.valueOf(content.get("Extent")));
                                    addQuestion.setThisType(String.valueOf(content.get("ThisType")));
                                    addQuestion.setPageCode(String.valueOf(content.get("PageCode")));
                                    addQuestion.setExplanation(String.valueOf(content.get("Explanation")));
                                    addQuestion.setOption(String.valueOf(content.get("Option")));
                                    addQuestion.setOptionID(String.valueOf(content.get("OptionID")));
                                    branchque.add(addQuestion);
                                }
                                question.setBranchque(branchque);
                            }

                            // 得到主干
                            JSONObject mainque = jsonObject.optJSONArray("mainque").optJSONObject(0);
                            JSONArray zhishidian = mainque.optJSONArray("zhishidian");
                            if (zhishidian != null) {
                                StringBuffer sb = new StringBuffer();
                                int zsize = zhishidian.length();
                                for (int i = 0; i < zsize; i++) {
                                    sb.append(zhishidian.optJSONObject(i).opt("knowpoint"));
                                    // Set on every pass, so the knowpointcode of the last entry is
                                    // the one kept, as in the branch parsing above.
                                    question.setKnowcontent((String) zhishidian.optJSONObject(i).opt("knowpointcode"));
                                    if (i < zsize - 1) {
                                        sb.append("\n");
                                    }

                                }
                                question.setZhishidian(sb.toString());
                            }
                            question.setNoteContent(mainque.optString("notecontent"));
                            question.setCollectState(mainque.optString("collectstate"));
                            Map<String, Object> content = XmlUtils.parseXml(mainque.optString("content"));
                            question.setUnitId(String.valueOf(content.get("UnitId")));
                            question.setqGuid(String.valueOf(content.get("QGuid")));
                            question.setStem(String.valueOf(content.get("Stem")));
                            question.setTitle(String.valueOf(content.get("Title")));
                            question.setExtent(String.valueOf(content.get("Extent")));
                            question.setThisType(String.valueOf(content.get("ThisType")));
                            question.setPageCode(String.valueOf(content.get("PageCode")));
                            question.setExplanation(String.valueOf(content.get("Explanation")));
                            question.setOption(String.valueOf(content.get("Option")));
                            question.setOptionID(String.valueOf(content.get("OptionID")));
                            // Marking it loaded and writing it back at its index lets later
                            // SHOW_QUESTION messages and preloads use the cached detail.
                            question.setHasLoadDetail(true);
                            testPaper.getQuestionList().set(index, question);
                            // 显示题目
                            if (atonce) {
                                handler.obtainMessage(SHOW_QUESTION, index, -1).sendToTarget();
                            }
                        } else {
                            showToast(errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON parsing failure shows a generic message and leaves the question
                        // unloaded.
                        showToast(R.string.unknown_json);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                    // A network failure only shows a toast; the loading layout stays visible.
                    showToast(R.string.network_error);
                }
            });
        }
    }

    /**
     * Adds a new explanation fragment in the child manager on each call. learnType "13" shows it
     * at once and scrolls to it; the other practice types keep it hidden until showExplainFragment
     * is called.
     */
    private void createExplainFragment(Bundle bundle) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        explainFragment = ExplainFragment.newInstance(bundle);
        ft.add(R.id.lyt_explain, explainFragment);
        ft.commitAllowingStateLoss();

        if (TextUtils.equals("13", testPaper.getLearnType())) {
            showExplainFragment();
        } else {
            hideExplainFragment();
        }
    }

    /**
     * Shows the explanation and scrolls down past the answer area so that it comes into view.
     */
    public void showExplainFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.show(explainFragment);
        ft.commitAllowingStateLoss();
        scrollToBottom();

    }

    /**
     * Same as showExplainFragment, except that it scrolls back to the top.
     */
    public void showExplainFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.show(explainFragment);
        ft.commitAllowingStateLoss();
        scrollToTop();
    }

    public void hideExplainFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(explainFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示题目
     */
    private void showQuestion(Question question, int index) {
        // The title lives in the parent's manager, outside this fragment's view. When that manager
        // is null, nothing is shown and the loading layout stays.
        FragmentManager manager = this.getFragmentManager();
        if (manager == null) {
            LogUtil.i(TAG, "fragmentManager is null");
            return;
        } else {
            FragmentTransaction ft = manager.beginTransaction();
            TitleFragment titleFragment = (TitleFragment) manager.findFragmentById(R.id.fragment_title);
            // The title fragment is added once and afterwards only updated with the new question.
            if (titleFragment == null) {// 显示标题
                ft.add(R.id.fragment_title, TitleFragment.newInstance(curUnit, curCourse, question));
            } else {// 刷新标题
                titleFragment.setQuestion(question);
            }
            FragmentTransaction childFt = getChildFragmentManager().beginTransaction();
            // In practice modes the explanation receives the question, its index and the static
            // learnType.
            if (isPracticeMode()) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("question", question);
                arguments.putInt("index", index);
                arguments.putString("learnType", learnType);
                createExplainFragment(arguments);
            }

            // Picks the answer fragment by type: 1 single choice; 2, 6 and 10 multiple choice; 3
            // judgement; 4, 5, 7, 8 and 9 subject. Any other type leaves the container as it was.
            switch (question.getType()) {
                case 1:
                    childFt.replace(R.id.lyt_title_option, SingleChoiceFragment.newInstance(question, index));
                    break;
                case 2:
                case 6:
                case 10:
                    childFt.replace(R.id.lyt_title_option, MultipleChoiceFragment.newInstance(question, index));
                    break;
                case 3:
                    childFt.replace(R.id.lyt_title_option, JudgementFragment.newInstance(question, index));
                    break;
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                    childFt.replace(R.id.lyt_title_option, SubjectFragment.newInstance(question, index));
                    break;
            }
            // commitAllowingStateLoss does not throw when state has already been saved. The
            // commits run later, so the loading layout is hidden before the new fragments appear.
            childFt.commitAllowingStateLoss();
            ft.commitAllowingStateLoss();
            loadQuestionFinish();
        }
    }

    /**
     * 加载题目完成
     */
    private void loadQuestionFinish() {
        // Shows the content and clears the activity's loading flag set in onCreateView; it needs
        // the views from onCreateView to exist.
        loadingLayout.setVisibility(View.GONE);
        myScrollView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        questionAct.setIsloadQuestion(false);
    }

    public void getQuetion(int curIndex) {
        // The parameter shadows the curIndex field, so the activity is asked for the index that
        // was passed in.
        questionAct.showQuestion(false, curIndex, false, true);
    }

    public boolean isPracticeMode() {
        // Practice mode means learnType "2", "12", "7" or "13"; a null learnType matches none of
        // them.
        return TextUtils.equals("2", testPaper.getLearnType()) || TextUtils.equals("12", testPaper.getLearnType())
                || TextUtils.equals("7", testPaper.getLearnType()) || TextUtils.equals("13", testPaper.getLearnType());
    }
}
