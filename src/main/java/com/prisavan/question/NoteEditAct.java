/*
 * Edits the note for one question and saves it to the server. onCreate reads the unit, course,
 * type, question id and any existing text from the launching Intent, then builds the screen with
 * that text prefilled. A text watcher caps the input at 1000 characters and keeps the counter
 * current. Submitting trims the text and posts it as request index 0. On success a confirmation
 * dialog appears, and its button returns the saved text to the caller as the "content" extra with
 * RESULT_OK.
 */
package com.prisavan.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.BaseDialog;
import app.util.InputMethodHelper;
import app.util.PermissionUtil;

/**
 * 写笔记
 */
public class NoteEditAct extends BaseApiActivity implements View.OnClickListener, TextWatcher {

	public String unitId;
	public String courseId;
	public String noteType;
	public String questionId;
	public String originalContent;
	public EditText noteInput;
	public String noteContent;
	public TextView countText;
	public boolean isTextChanging = false;

	/**
	 * Any extra may be absent and then stays null; saveNote later fills a null courseId and sends
	 * the other values as they are.
	 */
	public final void readIntentExtras() {
		Intent intent = getIntent();
		unitId = intent.getStringExtra("unitid");
		courseId = intent.getStringExtra("courseId");
		noteType = intent.getStringExtra("type");
		questionId = intent.getStringExtra("Qid");
		originalContent = intent.getStringExtra("content");
	}

	public final void initViews() {
		setContentView(R.layout.activity_note_edit);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.id_commit).setOnClickListener(this);
		findViewById(R.id.title_bar_ok_btn).setVisibility(View.GONE);// the other version's 保存
		findViewById(R.id.gobcak_iv).setOnClickListener(this);

		countText = findViewById(R.id.text_text_count);
		// Starts at 0 of 1000; onTextChanged rewrites this text on each edit.
		countText.setText(String.format(getString(R.string.limit_input), 0, 1000) + "字");

		noteInput = (EditText) findViewById(R.id.edit_text);
		noteInput.setHighlightColor(getResources().getColor(R.color.g4482d5));
		if (!TextUtils.isEmpty(originalContent)) {
			noteInput.setText(originalContent);
		}
		// Moves the cursor to the end so typing continues after the existing note.
		if (originalContent != null && !originalContent.isEmpty()) {
			noteInput.setSelection(noteInput.getText().length());
		}
		// Attached after the prefill, so setting the original text does not pass through
		// onTextChanged.
		noteInput.addTextChangedListener(this);
	}

	public final void submitNote() {
		InputMethodHelper.hideKeyboard(context);
		// Stored in the field because onJsonSuccess hands this exact trimmed text back to the
		// caller.
		noteContent = noteInput.getText().toString().trim();
		saveNote(noteContent);
	}

	public final void saveNote(String noteContent) {
		// Falls back to the first course of the selected category when the Intent gave no course
		// id.
		if (courseId == null) {
			courseId = App.loadSelectedCategory().firstCourse.getId();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("uid", App.loadAccount(context).getUid());
		params.put("unitid", unitId);
		params.put("courseId", courseId);
		params.put("content", noteContent);
		params.put("type", noteType);
		params.put("qid", questionId);
		// Index 0 is the value onJsonSuccess checks to recognise the reply to this save.
		requestApiWithIndex(App.apiBaseUrl + "/study/savenote", "【考试与课程】保存笔记", params, 0);
	}

	@Override
	public void onJsonSuccess(JSONObject json, int requestIndex) {
		super.onJsonSuccess(json, requestIndex);
		if (requestIndex == 0) {
			// The dialog is built through runOnUiThread, so it runs on the UI thread whichever
			// thread delivers the reply.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showConfirmDialog("保存成功", new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int which, View view) {
							setResult(RESULT_OK, new Intent().putExtra("content", noteContent));
							finish();
						}
					});
				}
			});
		}
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
		if (!PermissionUtil.setStatusBarLightMode(this, true)) {
			PermissionUtil.setStatusBarColor(this, 0x55000000);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Hides the keyboard before leaving through onBackPressed; the gobcak_iv button below
			// only finishes.
			case R.id.title_bar_menu_btn:
				// 关闭输入法
				InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
				if (manager.isActive() && getCurrentFocus() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				onBackPressed();
				break;
			case R.id.gobcak_iv:
				finish();
				break;
			case R.id.id_commit:
				submitNote();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages so none of them run after the activity is destroyed.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// setText below fires this callback again; the flag makes that nested call return at once.
		if (isTextChanging) {
			return;
		}
		isTextChanging = true;
		int maxLength = 1000;
		if (s.length() <= maxLength) {
			countText.setText(String.format(getString(R.string.limit_input), s.length(), maxLength));
		} else {
			countText.setText(String.format(getString(R.string.limit_input), maxLength, maxLength));
			noteInput.setText(s.toString().substring(0, maxLength));
			noteInput.setSelection(maxLength);
		}
		isTextChanging = false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
