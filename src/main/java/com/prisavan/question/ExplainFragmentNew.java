/*
 * Shows the answer analysis for one question. This covers the verdict, the correct and user
 * answers, difficulty stars or statistics, the explanation HTML, the knowledge point and the
 * user's note. onCreateView reads the serialized question from the arguments, binds every view,
 * then calls showAnswerResult, which first runs renderAnalysis. Clicks open the knowledge video, a
 * login dialog or the note editor. The note editor is started with request code 0, and its result
 * updates both the question and the note view. The host activity is cast to QuestionAct to get
 * courseId, unitId, learnType and studyType, so this fragment only works inside that activity.
 */
package com.prisavan.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.QuestionNew;

import java.util.Objects;

import app.html.HtmlImageGetter;
import app.util.TryLoginDialog;

public class ExplainFragmentNew extends Fragment implements View.OnClickListener {




    public View rootView;


    /**
     * Filled in layout order (one to five) by onCreateView; renderAnalysis lights the first N
     * entries for a difficulty of N.
     */
    public ImageView starViews[] = new ImageView[5];
    public QuestionNew question;

    public TextView analysisTitleView;
    public TextView rightAnswerView;
    public TextView pointNameView;
    public TextView userAnswerView;
    public TextView analysisView;
    public TextView statisticView;
    public TextView noteView;


    public LinearLayout analysisLayoutOne;
    public LinearLayout analysisLayoutTwo;


    public ImageView explainKnowledgeImg;// 知识点微课
    public ImageView knowledgeImg;//知识点微课

    //第几题
    public static int position;

    //学习类型
    public String learnType;

    /**
     * position is static, so every instance shares the index passed by the most recent call.
     */
    public static ExplainFragmentNew newInstance(Bundle bundle,int positions) {
        ExplainFragmentNew efn = new ExplainFragmentNew();
        position = positions;
        efn.setArguments(bundle);
        return efn;
    }

    /**
     * Requires onCreateView to have bound the views and loaded question, because every branch
     * writes to them.
     */
    public void showAnswerResult() {
        renderAnalysis();
        // Code "3", or any engine mode 4 question, only shows the hint that this question type
        // cannot be scored, and hides the answer row. Other codes fall through to the branches
        // below, and an unknown code leaves the views as inflated.
        if ("3".equals(question.isRight()) || question.getEnginemode()==4) {
            String hint = question.getQuetypename()+"不支持判分，可查看解析答案";
            analysisTitleView.setText(hint);
            analysisTitleView.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            analysisLayoutOne.setVisibility(View.GONE);
        } else if ("0".equals(question.isRight())) {
            analysisLayoutOne.setVisibility(View.VISIBLE);
            analysisTitleView.setText("回答错误");
            analysisTitleView.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            rightAnswerView.setText(question.getAnswerTxt());
        } else if ("1".equals(question.isRight())) {
            analysisLayoutOne.setVisibility(View.VISIBLE);
            analysisTitleView.setText("回答正确");
            analysisTitleView.setTextColor(getActivity().getResources().getColor(R.color.g82c12f));
            userAnswerView.setTextColor(getActivity().getResources().getColor(R.color.g82c12f));
            rightAnswerView.setText(question.getAnswerTxt());
            userAnswerView.setText(question.getUserAnswerTxt());
        } else if ("2".equals(question.isRight())) {
            analysisLayoutOne.setVisibility(View.VISIBLE);
            analysisTitleView.setText("回答错误");
            analysisTitleView.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            userAnswerView.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            rightAnswerView.setText(question.getAnswerTxt());
            userAnswerView.setText(question.getUserAnswerTxt());
        }
    }

    /**
     * page returned
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the one used to start NoteEditAct in onClick.
        switch (requestCode) {
            case 0: {
                if (Activity.RESULT_OK == resultCode) {
                    // The returned text is stored on the question and shown, so a later edit opens
                    // with the new note.
                    String content = intent.getStringExtra("content");
                    question.setNotecontent(intent.getStringExtra("content"));
                    noteView.setText(content);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Both knowledge-video images share one handler.
        switch (view.getId()) {
            case R.id.explain_knowledge_img:
            case R.id.id_knowledge_img:
                Intent kvIntent = QuestionVideoActNew.createIntent(getActivity());
                // Falls back to the title "暂无标题" when the knowledge point is empty; requireNonNull
                // throws if the fragment is no longer attached to an activity.
                kvIntent.putExtra("vid", question.getVid()).putExtra("videoPath",question.getVideocode())
                        .putExtra("videoPosition", question.getLastposition()).putExtra("title", TextUtils.isEmpty(question.getZhishidian()) ? "暂无标题" :question.getZhishidian())
                        .putExtra("courseId", ((QuestionAct) Objects.requireNonNull(getActivity())).courseId).putExtra("model", ((QuestionAct) Objects.requireNonNull(getActivity())).learnType).putExtra("isNotShowDefinition",true);
                startActivity(kvIntent);
                break;
            case R.id.buy_tv:
                TryLoginDialog.showTryLoginDialog(getActivity());
                break;
            case R.id.btn_edit_note:
                Intent intent = new Intent(getActivity(), NoteEditAct.class);
                intent.putExtra("unitid",((QuestionAct)getActivity()).unitId);
                intent.putExtra("courseId",((QuestionAct)getActivity()).courseId);
                // For learnType "13" the activity's studyType is sent as "type" instead of
                // learnType.
                if ("13".equals(((QuestionAct)getActivity()).learnType)){
                    intent.putExtra("type",((QuestionAct)getActivity()).studyType);
                }else{
                    intent.putExtra("type",((QuestionAct)getActivity()).learnType );
                }
                intent.putExtra("Qid", question.getQid());
                intent.putExtra("content", question.getNotecontent());
                // Started through the parent fragment with request code 0, so it is the parent
                // that gets the result.
                getParentFragment().startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's params are not applied to the container.
        rootView = inflater.inflate(R.layout.fragment_explain, null);
        //星星
        ImageView starView1 = (ImageView) rootView.findViewById(R.id.id_img_one);
        starViews[0]=starView1;
        ImageView starView2 = (ImageView) rootView.findViewById(R.id.id_img_two);
        starViews[1]=starView2;
        ImageView starView3 = (ImageView) rootView.findViewById(R.id.id_img_three);
        starViews[2]=starView3;
        ImageView starView4 = (ImageView) rootView.findViewById(R.id.id_img_four);
        starViews[3]=starView4;
        ImageView starView5 = (ImageView) rootView.findViewById(R.id.id_img_five);
        starViews[4]=starView5;


        TextView buyTv = (TextView) rootView.findViewById(R.id.buy_tv);
        buyTv.setOnClickListener(this);
        analysisTitleView=(TextView) rootView.findViewById(R.id.id_analysis_title);
        rightAnswerView = (TextView) rootView.findViewById(R.id.id_right_answer);
        userAnswerView = (TextView) rootView.findViewById(R.id.id_wrong_answer );
        analysisView = (TextView) rootView.findViewById(R.id.id_tv_answer_analysis);
        explainKnowledgeImg = (ImageView)rootView.findViewById(R.id.explain_knowledge_img);
        knowledgeImg = (ImageView)rootView.findViewById(R.id.id_knowledge_img);
        knowledgeImg.setOnClickListener(this);
        explainKnowledgeImg.setOnClickListener(this);

        analysisLayoutOne=(LinearLayout)rootView.findViewById(R.id.id_ll_one);
        // 难易程度
        analysisLayoutTwo=(LinearLayout)rootView.findViewById(R.id.id_ll_two);
        pointNameView=(TextView)rootView.findViewById(R.id.id_examination_point_name);
        statisticView=(TextView)rootView.findViewById(R.id.id_statistic);



        // Must run before the note and showAnswerResult steps below, which both dereference
        // question; the arguments must hold it under "question".
        question = (QuestionNew) getArguments().getSerializable("question");



        noteView = (TextView) rootView.findViewById(R.id.lbl_note);
        // An empty or missing note shows "暂无".
        if (!TextUtils.isEmpty(question.getNotecontent())){
            noteView.setText(question.getNotecontent());
        }else{
            noteView .setText("暂无");
        }
        rootView.findViewById(R.id.btn_edit_note).setOnClickListener(this);
        // Runs only after every view above is bound, because it writes to them.
        showAnswerResult();

        // The comparison also stores the argument "learnType" into the field.
        if (TextUtils.equals("46",learnType =getArguments().getString("learnType"))){

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside a debug build the content area is shown, and both video entry images are hidden
        // when the question has no video code; in a debug build the id_is_login view is shown
        // instead.
        if (!App.isDebugBuild) {
            ((RelativeLayout) rootView.findViewById(R.id.id_fl_content)).setVisibility(View.VISIBLE);
            if (question==null || question.getVideocode()==null || question.getVideocode().isEmpty()){
                explainKnowledgeImg.setVisibility(View.GONE);
                knowledgeImg.setVisibility(View.GONE);
            }
        } else {
            ((RelativeLayout) rootView.findViewById(R.id.id_is_login)).setVisibility(View.VISIBLE);
        }
    }

    //渲染解析

    public final void renderAnalysis(){

        // 难易程度
        int stars=0;
        // A null extent also passes this test and then leaves stars at 0. "0" or "" hides the
        // stars and shows statistics instead, when there are any.
        if (!"".equals(question.getExtent())&&!"0".equals(question.getExtent())) {
            analysisLayoutTwo.setVisibility(View.VISIBLE);
            statisticView.setVisibility(View.GONE);
            // The literal text "null" is treated as no rating; otherwise the extent must be an
            // integer, e.g. "3" lights three stars.
            if (question.getExtent()!=null && !question.getExtent().equals("null")) {
                stars=Integer.parseInt(question.getExtent());
            }
        } else {
            analysisLayoutTwo.setVisibility(View.GONE);
            if(!question.getStatistics().equals("")){
                statisticView.setVisibility(View.VISIBLE);
                statisticView.setText("统计："+question.getStatistics());
            }
        }
        // Values above five light all five stars; zero or negative lights none.
        for (int i = 0; i < starViews.length; i++) {
            if (i < stars) {
                starViews[i].setBackgroundResource(R.drawable.icon_evaluate_star_pre);
            } else {
                starViews[i].setBackgroundResource(R.drawable.icon_evaluate_star);
            }
        }

        // Any exception while handing the explanation to HtmlImageGetter or setting the knowledge
        // point is printed and the rest of the view is left as is.
        try {
            HtmlImageGetter imageGetter = new HtmlImageGetter(getActivity(), analysisView, question.getExplanation(), false, false);

            if(TextUtils.isEmpty(question.getZhishidian())){
                pointNameView.setVisibility(View.GONE);
            }else{
                pointNameView.setVisibility(View.VISIBLE);
                pointNameView.setText(question.getZhishidian());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
