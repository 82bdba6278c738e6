/*
 * Shows one course's status, agreement state and restudy application state, and routes the user to
 * view an application, submit a new one, or open the agreement. initViews reads the course and a
 * list of restudy entries from the intent and picks the entry with the matching course id. It then
 * derives isUnderReview and isPassed from that entry's state text. Clicks use those flags and the
 * course's agreement id to decide which screen or request comes next. A RESULT_OK coming back from
 * the submission screen closes this one.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.ViewAgreementAct;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Course;
import cn.talnono.domain.RestudyCourse;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;
import com.prisavan.view.MarqueeTextView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

import app.net.CloudApiClient;

public class SubmitRestudy extends BaseActivity implements View.OnClickListener
{
    /**
     * Required intent extra "course"; initViews and every click path dereference it without a null
     * check.
     */
    private Course course;
    private MarqueeTextView courseName;
    private TextView courseState;
    private TextView endTime;
    private TextView productName;
    private TextView studyTime;
    private TextView remainderTime;
    private TextView agreementText;
    private TextView contentView;
    private TextView emptyView;
    private TextView submitStateView;
    private TextView submitStateContent;
    private Button submitButton;
    /**
     * Entries passed under "restudycourse". restudyCourse is the first entry whose course id
     * equals the course's id, or null if none matches.
     */
    private ArrayList<RestudyCourse> restudyCourses;
    private RestudyCourse restudyCourse;
    /**
     * Ends true only when a matching entry has a non-empty state. A match with an empty state
     * resets it to false.
     */
    private boolean hasRestudyCourse = false;
    /**
     * Set for any non-empty state other than "已通过" and "拒绝". A "拒绝" state therefore leaves both
     * flags false, and the submit button can start a new application.
     */
    private boolean isUnderReview = false;
    private boolean isPassed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_restudy);
        initViews();
    }

    private void initViews()
    {
        course = (Course) getIntent().getSerializableExtra("course");
        restudyCourses = (ArrayList<RestudyCourse>) getIntent().getSerializableExtra("restudycourse");
        courseName = (MarqueeTextView) findViewById(R.id.act_submit_restudy_coursename);
        courseState = (TextView) findViewById(R.id.act_submit_restudy_coursestate);
        endTime = (TextView) findViewById(R.id.act_submit_restudy_endtime);
        productName = (TextView) findViewById(R.id.act_submit_restudy_productname);
        studyTime = (TextView) findViewById(R.id.act_submit_restudy_studytime);
        remainderTime = (TextView) findViewById(R.id.act_submit_restudy_remaindertime);
        agreementText = (TextView) findViewById(R.id.act_submit_restudy_agreement);
        contentView = (TextView) findViewById(R.id.act_submit_restudy_content);
        emptyView = (TextView) findViewById(R.id.kongview);
        contentView.setOnClickListener(this);
        submitStateView = (TextView) findViewById(R.id.act_submit_restudy_submitstate);
        submitStateContent = (TextView) findViewById(R.id.act_submit_restudy_submitstate_content);
        submitStateContent.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.act_submit_restudy_btn);
        submitButton.setOnClickListener(this);
        courseName.setText(course.getCourseName());
        courseState.setText(course.getCurState());
        endTime.setText(course.getEndTime());
        productName.setText(course.getCourseType());
        studyTime.setText(course.getShuatitime());
        remainderTime.setText(course.getRemainderTime());
        // The agreement counts as signed whenever its id is non-empty. With no id, the content
        // link is hidden and the empty placeholder is shown in its place.
        agreementText.setText(TextUtils.isEmpty(course.getAgreementId()) ? "未签署" : "已签署");
        if(TextUtils.isEmpty(course.getAgreementId()))
        {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        if(restudyCourses != null && restudyCourses.size() != 0)
        {
            for(int i = 0; i < restudyCourses.size(); i++)
            {
                // The first match wins because of the break. Integer.parseInt throws
                // NumberFormatException for a non-numeric or null entry id, and the exception
                // propagates out of onCreate.
                if(course.getCourseId() == Integer.parseInt(restudyCourses.get(i).getCourseid()))
                {
                    restudyCourse = restudyCourses.get(i);
                    hasRestudyCourse = true;
                    break;
                }
            }
        }
        if(hasRestudyCourse)
        {
            // For an entry with an empty state, the state views keep their layout text and the
            // details link stays visible.
            if(!TextUtils.isEmpty(restudyCourse.getCurstate()))
            {
                submitStateView.setText(restudyCourse.getCurstate());
                if(TextUtils.equals("已通过", restudyCourse.getCurstate()))
                {
                    isPassed = true;
                }
                else if(TextUtils.equals("拒绝", restudyCourse.getCurstate()))
                {

                }
                else
                {
                    isUnderReview = true;
                }
            }
            else
            {
                hasRestudyCourse = false;
            }
        }
        else
        {
            // With no matching entry, "未申请重学" is shown and the link to the application details is
            // hidden.
            submitStateView.setText("未申请重学");
            submitStateContent.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.act_submit_restudy_submitstate_content:
                // Passes the matched entry so the details screen can parse its remark.
                startActivity(new Intent(this, SubmitRestudyContent.class).putExtra("course", course).putExtra("restudycourse", restudyCourse));
                break;

            case R.id.act_submit_restudy_btn:
                // The checks run in order. A missing agreement blocks first, then a pending
                // review. Only after both pass is SubmitRestudyInfo started with request code 0,
                // receiving the matched entry or null.
                if(TextUtils.isEmpty(course.getAgreementId()))
                {
                    CustomToast.makeToast(appContext, "未签署协议无法申请重学，\n如有疑问请联系班主任",Toast.LENGTH_LONG).show();
                    return;
                }
                if(isUnderReview)
                {
                    showAlertDialog("温馨提示", "您的申请正在审核，请耐心等待！", "确定", null);
                    return;
                }
                startActivityForResult(new Intent(this, SubmitRestudyInfo.class).putExtra("course", course).putExtra("restudycourse", restudyCourse), 0);
                break;
            case R.id.act_submit_restudy_content:
                // The waiting toast appears before either request is sent. The agreement id then
                // decides between the supplement check and fetching the signed agreement.
                CustomToast.makeToast(this, "正在获取，请稍侯", Toast.LENGTH_SHORT).show();
                if(TextUtils.isEmpty(course.getAgreementId()))
                {
                    requestCheckSupplement();
                }
                else
                {
                    requestAgreement(String.valueOf(course.getCourseId()));
                }
                break;
        }
    }

    private void requestCheckSupplement()
    {
        // Sends session, user, course id and course type.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("coursetype", course.getCourseType(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback()
        {
            @Override
            public void onFailure(ApiRequest request, Exception e)
            {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response)
            {
                dismissLoading();
                try
                {
                    String content = CloudApiClient.readResponse(response, request);
                    // The whole body is URL-decoded as UTF-8 before JSON parsing, which also turns
                    // "+" into spaces.
                    JSONObject jsonObject = new JSONObject(URLDecoder.decode(content, "utf-8"));
                    int retcode = jsonObject.optInt("errcode");
                    // On errcode 0 the full JSON is forwarded to SignAgreementAct with isSingleBuy
                    // true. Any other code, a failure or a parse error leaves the screen
                    // unchanged.
                    if(retcode == 0)
                    {
                        Intent i = new Intent(SubmitRestudy.this, SignAgreementAct.class);
                        i.putExtra("jsonObject", jsonObject.toString());
                        i.putExtra("isSingleBuy", true);
                        startActivity(i);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestAgreement(String courseId)
    {
        // The signed agreement is looked up by the course's agreement id together with the session
        // and user ids.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myagreement");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("agreementid", course.getAgreementId(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback()
        {
            @Override
            public void onFailure(ApiRequest request, Exception e)
            {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response)
            {
                try
                {
                    String content = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(content);
                    final int retcode = jsonObject.optInt("errcode");
                    final String errMsg = jsonObject.optString("errmsg");
                    if(retcode == 0)
                    {
                        // The agreement text arrives URL-encoded in "content". If the decoded text
                        // is empty, no viewer is opened.
                        String s = URLDecoder.decode(jsonObject.optString("content"), "utf-8");
                        if(!TextUtils.isEmpty(s))
                        {
                            Intent i = new Intent(appContext, ViewAgreementAct.class);
                            i.putExtra("agreement", s);
                            startActivity(i);
                        }
                    }
                    else
                    {
                        // The server's errmsg is posted to messageHandler so it is shown outside
                        // the callback.
                        messageHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showMessage(errMsg);
                            }
                        });
                    }
                    // Reached only when parsing succeeds; on an exception the catch dismisses instead.
                    dismissLoading();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Any read, parse or decode failure dismisses loading and shows the generic
                    // "获取协议失败" message.
                    dismissLoading();
                    messageHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showMessage("获取协议失败");
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code finishes the screen on RESULT_OK; in the shown code, SubmitRestudyInfo
        // is the only screen started for a result.
        if(resultCode == RESULT_OK)
        {
            finish();
        }
    }
}
