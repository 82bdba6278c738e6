/*
 * Collects a star rating and a remark for the question passed in the "questions" extra, then posts
 * them under request code 1 to "/webaddjudge" with the account's session id and uid and the
 * question's order id. The reply comes back through onJsonResult. On errcode 0 it raises
 * QuestionFragment.refreshFlag, shows a toast and finishes with RESULT_OK. Any other reply keeps
 * the screen open with the server's message.
 */
package cn.talnono.ask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.MyQuestions;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.QuestionFragment;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

/**
 * Rates the answer to a question once it is solved: one to five stars and a remark. A rating sent ends the
 * question (RESULT_OK, the thread closes with it); leaving without one keeps it waiting for a rating.
 */
public class Assess_DialogAct extends BaseActivity implements OnClickListener {

    private MyQuestions question;
    private RatingBar ratingBar;
    private EditText judgeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_assess_dialog);
        // Commit reads this question's order id, so the launching screen must put it in the
        // "questions" extra.
        question = (MyQuestions) getIntent().getSerializableExtra("questions");
        ratingBar = (RatingBar) findViewById(R.id.assess_rating);
        judgeEdit = (EditText) findViewById(R.id.assess_judge);
        findViewById(R.id.assess_commit).setOnClickListener(this);
        findViewById(R.id.assess_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assess_cancel:
                finish();
                break;
            case R.id.assess_commit:
                // Half stars are rounded to whole ones: 2.5 becomes 3, and 0.4 becomes 0, which
                // the check below refuses.
                int stars = Math.round(ratingBar.getRating());
                if (stars < 1) {
                    showMessage("请选择评分");
                    return;
                }
                ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/webaddjudge");
                request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
                request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
                request.addParam("orderid", question.getOrderid(), ParamPosition.BODY, false);
                request.addParam("starrank", String.valueOf(stars), ParamPosition.BODY, false);
                // The remark is trimmed and may be empty; only the stars are checked before
                // sending.
                request.addParam("judge", judgeEdit.getText().toString().trim(), ParamPosition.BODY, false);
                // Code 1 is the value onJsonResult filters on, so the reply is matched to this
                // request.
                requestApiWithCode(request, "javaapi", 1);
                break;
        }
    }

    @Override
    protected void onJsonResult(JSONObject json, int requestCode) {
        super.onJsonResult(json, requestCode);
        // Only the rating reply is handled here; any other code is left to the super call above.
        if (requestCode != 1) {
            return;
        }
        if (json.optInt("errcode") == 0) {
            // The flag is raised only on success, so a failed rating leaves the question list's
            // flag unchanged.
            QuestionFragment.refreshFlag = 1;
            CustomToast.makeToast(appContext, "评价成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // The server's errmsg is shown when it is non-empty, otherwise a generic failure text;
            // the user can correct the input and tap commit again.
            showMessage(TextUtils.isEmpty(json.optString("errmsg")) ? "评价失败" : json.optString("errmsg"));
        }
    }
}
