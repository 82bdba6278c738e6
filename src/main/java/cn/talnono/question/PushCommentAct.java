/*
 * Collects a question of up to 500 characters and hands it back to the calling activity; nothing
 * is sent over the network here. It reuses the note-edit layout under a new title. On OK it
 * returns the trimmed text as the "content" extra with RESULT_OK, or shows a toast and stays open
 * if the text is blank.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import app.util.InputMethodHelper;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class PushCommentAct extends BaseAct implements View.OnClickListener,
		TextWatcher {

	/**
	 * Stops onTextChanged from re-entering itself when it truncates the text.
	 */
	private boolean isSettingText = false;
	private TextView lblTextCount;
	private EditText txtContent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_note_edit);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
		findViewById(R.id.id_commit).setVisibility(View.GONE);// the other version's 保存
		TextView tv = ((TextView)findViewById(R.id.title_bar_name));
		tv.setText("我要提问");
				
		lblTextCount = (TextView) findViewById(R.id.text_text_count);
		lblTextCount.setText(String.format(getString(R.string.limit_input), 0,
				500));
		txtContent = (EditText) findViewById(R.id.edit_text);
		txtContent.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		case R.id.title_bar_ok_btn:
			pushComment();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (isSettingText)
			return;
		isSettingText = true;
		// A paste of 520 characters is cut to the first 500, the cursor goes to the end and the
		// counter shows 500 of 500.
		if (s.length() <= 500) {
			lblTextCount.setText(String.format(getString(R.string.limit_input),
					s.length(), 500));
		} else {
			lblTextCount.setText(String.format(getString(R.string.limit_input),
					500,
					500));
			txtContent.setText(s.toString().substring(0,
					500));
			txtContent.setSelection(500);
		}
		isSettingText = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void pushComment() {
		InputMethodHelper.hideKeyboard(context);
		String s = txtContent.getText().toString().trim();
		// Input of only whitespace counts as empty after the trim.
		if (TextUtils.isEmpty(s)) {
			showToast("内容不能为空");
		} else {
			setResult(RESULT_OK, new Intent().putExtra("content", s));
			finish();
		}
	}

}
