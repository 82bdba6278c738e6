/*
 * Collects a complaint about one order and posts it to the server. onCreate parses the order from
 * the "questions" extra into question, and its order id goes into the request. The text box is
 * capped at 500 characters, and the submit button becomes selected and clickable once the text is
 * longer than 5 characters. When errcode is 0, a dialog shows for 800 ms, then result code 1
 * returns the text and time to the caller and the screen closes. Any other outcome shows an
 * unknown-error toast.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.MyQuestions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import cn.talnono.R;

/**
 * 投诉页面
 */
public class ComplainActivity extends BaseApiActivity implements View.OnClickListener {

    public EditText contentEdit;


    //最多输入
    public int maxLength = 500;
    //剩余个数
    public int remainingCount = maxLength;

    public MyQuestions.ListBean question;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        App.registerActivity(this);
        // question is parsed once here; submitComplaint later reads its order id.
        question = new Gson().fromJson(getIntent().getStringExtra("questions"), MyQuestions.ListBean.class);
        initViews();
    }


    /**
     * 初始化view
     */
    public final void initViews() {
        View submitView = findViewById(R.id.submit_assess);
        submitView.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.edit_complain);
        // The length filter blocks input past maxLength, so afterTextChanged sees at most 500
        // characters and the toast fires when the box is full.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                remainingCount = maxLength - contentEdit.getText().length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                remainingCount = maxLength - contentEdit.getText().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                remainingCount = maxLength - contentEdit.getText().length();
                if (remainingCount <= 0) {
                    postToast("最多只能输入500字");
                }
                // Example: 5 characters keeps submit disabled, while 6 enables it.
                if (contentEdit.getText().length() > 5) {
                    submitView.setSelected(true);
                    submitView.setClickable(true);
                } else {
                    submitView.setSelected(false);
                    submitView.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_assess:
                String content = contentEdit.getText().toString();
                // Text that is empty after trimming is rejected with a toast instead of being
                // sent.
                if (TextUtils.isEmpty(content.trim())) {
                    postToast("请输入投诉内容后重试~");
                } else {
                    // ASCII plus signs are replaced with full-width ones; the replaced text is
                    // both what is sent and what is later returned to the caller.
                    submitComplaint(content.replace("+", "＋"));
                }
                break;
        }
    }


    /**
     * 发送投诉
     */
    public final void submitComplaint(final String content) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("orderid", question.getOrderid());
        map.put("content", content);
        // The success callback receives the raw response string and the error callback receives
        // the VolleyError.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/study/addcomplaint", "【新官网学习中心】投诉", map, (result) -> {
            onSubmitResponse(content, result);
        }, (volleyError -> onSubmitError(volleyError)));
    }


    /**
     * 提交投诉请求后回调
     *
     * @param reply 返回来的内容
     */
    private void onSubmitResponse(String complainContent, String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            int code = json.optInt("errcode");
            // Non-zero errcodes show an error toast instead of the success dialog.
            if (code == 0) {
                showSuccessDialog(complainContent);
            } else {
                showToast(R.string.unknown_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.unknown_error);
        }
    }

    /**
     * 提交投诉请求时出错了的回调
     *
     * @param error 出错消息
     */
    private void onSubmitError(VolleyError error) {
        AppLog.warn("提问——评价", error.getMessage());
        showToast(R.string.unknown_error);
    }

    public final void showSuccessDialog(String complainContent) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        View vgs = LayoutInflater.from(context).inflate(R.layout.layout_toast_question, null);
        dialog.setContentView(vgs);
        dialog.show();
        // After 800 ms the dialog is dismissed and result code 1 is set on the launching intent
        // with the complaint text and current time. onBackPressed then closes the screen, hiding
        // the keyboard first.
        messageHandler.postDelayed(() -> {
            dialog.dismiss();
            setResult(1, getIntent().putExtra("complainContent", complainContent).putExtra("complainTime", AppUtils.nowDateTime()));
            onBackPressed();
        }, 800);

    }

    public final void postToast(final String msg) {
        // Empty messages are dropped; others are posted to messageHandler, so the toast shows
        // after the current callback returns.
        if (!TextUtils.isEmpty(msg)) {
            messageHandler.post(() -> showCustomToast(msg));
        }
    }

    private void showCustomToast(String msg) {
        CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }


    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before leaving, but only if it is active and a view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }

}
