/*
 * Takes a follow-up text for the question in the "questions" extra and refuses it when empty. It
 * posts the text under request code 1 to "/webaddConversation" with the session id, the uid and
 * the question's order id. On errcode 0 it raises QuestionFragment.refreshFlag and closes every
 * open MyQuestionsDetailsAct. It then opens a new detail screen for the same question and finishes
 * itself; on error it stays open and shows the server's message.
 */
package cn.talnono.ask;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.MyQuestions;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.QuestionFragment;
import app.filter.EmojiFilter;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

/**
 * Asks on in a question's thread ("继续提问"): the text goes to the question's conversation and the thread is
 * shown again with it.
 */
public class ContinueSubmitQuestionsAct extends BaseActivity implements OnClickListener {

    private MyQuestions question;
    private EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_continue_submit_questions);
        question = (MyQuestions) getIntent().getSerializableExtra("questions");
        contentEdit = (EditText) findViewById(R.id.continue_submit_edit);
        // setFilters replaces any filters the layout declared, so EmojiFilter becomes the only one
        // on this field.
        contentEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        findViewById(R.id.continue_submit_back).setOnClickListener(this);
        findViewById(R.id.continue_submit_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_submit_back:
                finish();
                break;
            case R.id.continue_submit_commit:
                // Trimming first makes whitespace-only input count as empty and be refused.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showMessage("问题描述不能为空");
                    return;
                }
                // Each ASCII "+" is swapped for the full-width "＋" before sending, so "1+1" goes
                // out as "1＋1".
                submit(content.replace("+", "＋"));
                break;
        }
    }

    /**
     * Expects the text already trimmed, non-empty and with "+" replaced, as onClick prepares it.
     */
    private void submit(String content) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/webaddConversation");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("orderid", question.getOrderid(), ParamPosition.BODY, false);
        request.addParam("content", content, ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 1);
    }

    @Override
    protected void onJsonResult(JSONObject json, int requestCode) {
        super.onJsonResult(json, requestCode);
        if (requestCode != 1) {
            return;
        }
        if (json.optInt("errcode") == 0) {
            QuestionFragment.refreshFlag = 1;
            CustomToast.makeToast(appContext, "提交成功，\n我们会尽快回复您", Toast.LENGTH_LONG).show();
            // Closing the existing detail screens before starting a new one leaves just one detail
            // screen for this question on the back stack.
            App.finishActivitiesOfClass(MyQuestionsDetailsAct.class);
            startActivity(new Intent(appContext, MyQuestionsDetailsAct.class).putExtra("questions", question));
            finish();
        } else {
            // Falls back to a generic retry message when errmsg is missing or empty; the text
            // stays in the field for a second try.
            showMessage(TextUtils.isEmpty(json.optString("errmsg")) ? "提交失败，请重新提交" : json.optString("errmsg"));
        }
    }
}
