/*
 * Lets the user edit the note for one question, with a cap of 1000 characters and a live counter,
 * and posts it to /savenotes. The question arrives as a Serializable extra of one of two types. At
 * most one of question and questionNew is set; with neither, onCreate returns before any layout is
 * set. Saving sends the trimmed text, or a single space when it is empty, together with the unit,
 * course and type. On a success reply, a dialog's button returns the text as the result extra
 * "content" and closes the screen.
 */
package cn.talnono.questionnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.Rules;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import com.prisavan.bean.QuestionNew;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

import app.util.InputMethodHelper;

/**
 * 问题笔记编辑页
 */
public class NoteEditAct extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText contentEdit;
    private TextView countText;
    private Question question;
    private QuestionNew questionNew;
    private Unit unit;
    private Course course;
    private String learnType;
    private Bundle extras;
    /**
     * This blocks onTextChanged from re-entering when it calls setText to cut the text, which
     * fires the listener again.
     */
    private boolean isTextUpdating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.registerActivity(this);
        readIntent(getIntent());
        // When no question was found, the dialog shown by readIntent is the only thing on screen,
        // and its button finishes the activity.
        if (question == null && questionNew == null) {
            return;
        }
        initView();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 保存成功
                    // Message 0 carries the trimmed note text in obj. It is kept here for the
                    // dialog callback, which returns it to the caller.
                    final String content = msg.obj.toString();
                    showConfirmDialog("保存成功", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonId, View button) {
                            setResult(RESULT_OK, new Intent().putExtra("content", content));
                            finish();
                        }
                    });
                    break;
                case 1000:
                    showMessage(String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initView() {
        setContentView(R.layout.activity_note_edit);
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
        findViewById(R.id.id_commit).setVisibility(View.GONE);// the other version's 保存
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        countText = (TextView) findViewById(R.id.text_text_count);
        // The counter starts at 0 of 1000. Loading an existing note below calls setText, which
        // updates the counter through onTextChanged.
        countText.setText(String.format(getString(R.string.limit_input), 0, 1000) + "字");

        contentEdit = (EditText) findViewById(R.id.edit_text);
        contentEdit.addTextChangedListener(this);
        // questionNew is checked first; question is used only when questionNew is null, and
        // onCreate ensures one of them is set.
        if (questionNew != null) {
            if (questionNew.getNotecontent() != null && !TextUtils.isEmpty(questionNew.getNotecontent())) {
                contentEdit.setText(questionNew.getNotecontent());
            }
        } else {
            if (question.getNoteContent() != null && !TextUtils.isEmpty(question.getNoteContent())) {
                contentEdit.setText(question.getNoteContent());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isTextUpdating) {
            return;
        }
        isTextUpdating = true;
        // Pasting text up to 1005 characters takes the else branch: the counter shows 1000 of
        // 1000, the text is cut to its first 1000 characters and the cursor moves to the end.
        if (s.length() <= 1000) {
            countText.setText(String.format(getString(R.string.limit_input), s.length(), 1000));
        } else { // 超过限制字数则截取
            countText.setText(String.format(getString(R.string.limit_input), 1000, 1000));
            contentEdit.setText(s.toString().substring(0, 1000));
            // Position 1000 is valid because the text was just set to exactly 1000 characters.
            contentEdit.setSelection(1000);
        }
        isTextUpdating = false;
    }

    private void readIntent(Intent i) {
        // This reads getIntent() rather than the parameter, which onCreate passes as the same
        // intent.
        extras = getIntent().getExtras();
        // With no question, a dialog asks to close and both question fields stay null.
        if (extras.getSerializable("question") == null) {
            showConfirmDialog("获取不到问题信息!", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int buttonId, View button) {
                    finish();
                }
            });
        } else {
            // Any extra that is not a Question is cast to QuestionNew.
            if (extras.getSerializable("question") instanceof Question) {
                question = (Question) extras.getSerializable("question");
            } else {
                questionNew = (QuestionNew) extras.getSerializable("question");
            }
        }

        unit = App.getInstance().unit;
        course = App.getInstance().course;
        learnType = extras.getString("learnType");
        // A missing learnType only shows a dialog. Reading goes on, and initView still runs if a
        // question was found.
        if (TextUtils.isEmpty(learnType)) {
            showConfirmDialog("学习类型有误!", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int i, View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn: // back
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when some view has focus, before going back.
                if (imm.isActive() && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                onBackPressed();
                break;
            case R.id.title_bar_ok_btn: // 保存编辑内容
                submit();
                break;
            case R.id.btn_take_photo:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void submit() {
        InputMethodHelper.hideKeyboard(appContext);
        String content = contentEdit.getText().toString().trim();
        // Text made only of spaces trims to empty and is sent as a single space, for example "   "
        // is sent as " ".
        if (TextUtils.isEmpty(content))
            saveNote(" ");
        else
            saveNote(content);
    }

    private void saveNote(String content) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/savenotes");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("unitid", Rules.Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);
        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("content", content, ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        if (questionNew != null) {
            // The question id comes from whichever of the two question fields is set, with
            // questionNew first, as in initView.
            request.addParam("qid", questionNew.getQid(), ParamPosition.BODY, false);
        } else {
            request.addParam("qid", question.getqId(), ParamPosition.BODY, false);
        }
        // Callback code 0 on the "api" service leads to onJsonResult below.
        requestApiWithCode(request, "api", 0);
    }

    @Override
    protected void onJsonResult(JSONObject jsonResult, int callbackCode) {
        // The returned text is read when the reply arrives, not when save was pressed. A note that
        // was sent as a single space comes back as an empty string.
        super.onJsonResult(jsonResult, callbackCode);
        // Reached only for a reply with errcode 0 (BaseActivity shows the server's message for
        // any other); the save is reported and the current trimmed text returned.
        handler.obtainMessage(0, contentEdit.getText().toString().trim()).sendToTarget();
    }
}
