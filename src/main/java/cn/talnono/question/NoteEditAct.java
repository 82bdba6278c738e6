/*
 * Edits the note attached to one question, saves it to the server and returns the saved text to
 * the caller. onCreate reads the question and learnType from the intent and the unit and course
 * from App, then builds the view with any existing note filled in. onTextChanged caps typing at
 * 1000 characters. The OK button trims and posts the text, and on a successful response the
 * handler shows a toast, sets RESULT_OK with a "content" extra and finishes.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import cn.talnono.domain.Question;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import app.util.InputMethodHelper;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NoteEditAct extends BaseAct implements View.OnClickListener, TextWatcher {
	private Bundle extras;
	private Unit unit;
	private Course course;
	/**
	 * Stops onTextChanged from re-entering itself when it truncates the text.
	 */
	private boolean isSettingText = false;
	private TextView lblTextCount;
	private EditText txtContent;
	private Question question;
	private String learnType;

	/**
	 * Serves both as the post task id and as the handler message code.
	 */
	private static final int PUSH_COMMENT_SUCCESS = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_COMMENT_SUCCESS:
				String content = msg.obj.toString();
				showToast("保存成功");
				setResult(RESULT_OK, new Intent().putExtra("content", content));
				finish();
				break;

			// Shows msg.obj as the text of a toast.
			case 1000:
				showToast(String.valueOf(msg.obj));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * getData must run before initView, which reads the question's existing note.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		getData(getIntent());
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_note_edit);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
		findViewById(R.id.id_commit).setVisibility(View.GONE);// the other version's 保存
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_select_photo).setOnClickListener(this);
		lblTextCount = (TextView) findViewById(R.id.text_text_count);
		lblTextCount.setText(String.format(getString(R.string.limit_input), 0,
				1000));
		txtContent = (EditText) findViewById(R.id.edit_text);
		txtContent.addTextChangedListener(this);
		// Setting the old note fires onTextChanged, so the counter starts at the note's length
		// rather than 0.
		if (!TextUtils.isEmpty(question.getNoteContent())) {
			txtContent.setText(question.getNoteContent());
		}
	}

	private void getData(Intent intent) {
		// Requires extras holding a Serializable "question"; without extras this line throws
		// NullPointerException.
		extras = getIntent().getExtras();
		question = (Question) extras.getSerializable("question");
		unit = App.getInstance().unit;
		course = App.getInstance().curCourse;
		learnType = extras.getString("learnType");
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		case R.id.title_bar_ok_btn:
			saveNotes();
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
		// Over-long input, such as a paste that reaches 1005 characters, is cut to the first 1000
		// and the cursor is placed at the end; the guard keeps that setText from re-entering this
		// method.
		if (s.length() <= 1000) {
			lblTextCount.setText(String.format(getString(R.string.limit_input),
					s.length(), 1000));
		} else {
			lblTextCount.setText(String.format(getString(R.string.limit_input),
					1000, 1000));
			txtContent.setText(s.toString().substring(0,
					1000));
			txtContent.setSelection(1000);
		}
		isSettingText = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void saveNotes() {
		InputMethodHelper.hideKeyboard(context);
		String s = txtContent.getText().toString().trim();
		if (TextUtils.isEmpty(s)) {// 如果内容为空，则发送空格字符串（表示清空）
			savenotes(" ");
		} else {
			savenotes(s);
		}
	}

	private void savenotes(String content) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("sessionid", App.getAccount(context)
				.getSessionid()));
		nvps.add(new BasicNameValuePair("uid", App.getAccount(context)
				.getUid()));
		String unitId = "";
		// learnType "5" sends unitid "-1" and "6" sends "-2"; every other type needs App's unit to
		// be set.
		if ("5".equals(learnType)) {
			unitId += "-1";
		} else if ("6".equals(learnType)) {
			unitId += "-2";
		} else {
			unitId += unit.getUnitid();
		}
		nvps.add(new BasicNameValuePair("unitid", unitId));
		nvps.add(new BasicNameValuePair("courseid", course.getCourseId() + ""));
		nvps.add(new BasicNameValuePair("qid", question.getqId()));
		nvps.add(new BasicNameValuePair("content", content));
		post("http://api.exam-app.example/App/savenotes.ashx", nvps, PUSH_COMMENT_SUCCESS);
	}

	/**
	 * Ignores taskid, so any OK response counts as success. The returned text is read again from
	 * the field, so a blank note returns an empty string even though " " was sent.
	 */
	protected void onResponseOk(JSONObject jo, int taskid) {
		super.onResponseOk(jo, taskid);
		handler.obtainMessage(PUSH_COMMENT_SUCCESS,
				txtContent.getText().toString().trim()).sendToTarget();
	}

}
