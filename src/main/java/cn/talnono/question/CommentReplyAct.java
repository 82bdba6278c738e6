/*
 * Screen for writing a reply to the current comment on the current question. onCreate registers
 * the activity with App, reads the ids from App state and the nickname extra, and then builds the
 * view. The view's watcher caps the text at 1000 characters and updates a counter. The OK button
 * posts the reply. A successful response goes through handler to handleMessage, which shows a
 * confirmation dialog; its button returns the text as RESULT_OK and finishes.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseAct;
import cn.talnono.view.BaseDialog;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentReplyAct extends BaseAct implements View.OnClickListener {
	private EditText replyEditText;
	private TextView replyTextCount;
	private String questionid;
	private String commentid;
	private Course course;
	private String nickname;
	/**
	 * Guards the text watcher against re-entry while the watcher rewrites the text itself.
	 */
	private boolean isSettingText = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		getData(getIntent());
		initView();
	}

	private void getData(Intent intent) {
		// The question and comment come from App's current selections, so a caller must set
		// curQuestion and curComment before starting this screen.
		questionid = App.getInstance().curQuestion.getqId();
		commentid = App.getInstance().curComment.commentid;
		course = App.getInstance().curCourse;
		nickname = intent.getStringExtra("nickname"); 
	}

	private void initView() {
		setContentView(R.layout.activity_comment_reply);
		replyEditText = (EditText) findViewById(R.id.reply_edit_text);
		if (!TextUtils.isEmpty(nickname))
			replyEditText.setHint("@" + nickname);
		replyTextCount = (TextView) findViewById(R.id.reply_text_count);
		replyTextCount.setText(String.format(getString(R.string.comment_reply_length), 0));
		replyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText inside this callback fires onTextChanged again; the flag makes that
				// nested call return without doing anything.
				if (!isSettingText) {
					isSettingText = true;
					// For example, a paste that makes 1005 characters is cut to 1000, the cursor
					// goes to the end and the counter shows 1000, set here because the nested call
					// updates nothing.
					if (s.length() > 1000) {
						replyEditText.setText(s.toString().substring(0, 1000));
						replyEditText.setSelection(1000);
						replyTextCount.setText(String.format(getString(R.string.comment_reply_length), 1000));
					} else {
						replyTextCount.setText(String.format(getString(R.string.comment_reply_length), s.length()));
					}
					isSettingText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		case R.id.title_bar_ok_btn:
			String content = replyEditText.getText().toString().trim();
			// Whitespace-only input trims to empty and is refused with a message.
			if (TextUtils.isEmpty(content)) {
				showToast("内容不能为空");
				return;
			}
			pushReply(content);
			break;
		default:
			break;
		}
	}

	private void pushReply(String content) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("sessionid", App.getAccount(context).getSessionid()));
		params.add(new BasicNameValuePair("courseid", String.valueOf(course.getCourseId())));
		params.add(new BasicNameValuePair("qid", questionid));
		params.add(new BasicNameValuePair("uid", App.getAccount(context).getUid()));
		params.add(new BasicNameValuePair("commentid", commentid));
		// The reply carries the account's own nickname; the nickname extra only serves as the
		// hint.
		params.add(new BasicNameValuePair("nickname", App.getAccount(context).getNickname()));
		params.add(new BasicNameValuePair("content", content));
		post("https://api.quizhub.example/App/pushcommentreply.ashx", params, ACTION_PUSHREPLY);
	}

	private static final int ACTION_PUSHREPLY = 0;
	private static final int PUSHREPLY_SUCCESS = 0;

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		switch (actionId) {
		case ACTION_PUSHREPLY:
			// Success is handed to the handler rather than shown here, so the dialog is built in
			// handleMessage.
			handler.obtainMessage(PUSHREPLY_SUCCESS).sendToTarget();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case PUSHREPLY_SUCCESS:
			showToast("回复成功", new BaseDialog.ButtonCallback() {
				@Override
				public void onButtonClick(int action, View v) {
					Intent data = new Intent();
					// The text is read again when the button is pressed, and it is returned
					// trimmed to the calling activity as the content extra.
					data.putExtra("content", replyEditText.getText().toString().trim());
					setResult(RESULT_OK, data);
					finish();
				}
			});
			break;
		default:
			break;
		}
	}

}
