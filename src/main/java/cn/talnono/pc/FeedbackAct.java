/*
 * Collects feedback text and a phone number, checks both, then posts them with the account uid to
 * the feedback endpoint. Focus listeners swap the colours of the two underlines, so the field
 * focused last stays highlighted. When a JSON reply arrives, a confirm dialog is posted, and its
 * button closes the screen.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;
import app.util.AppUtils;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackAct extends BaseActivity {

	private EditText feedbackContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.activity_feedback);
		feedbackContact = (EditText) findViewById(R.id.feedback_contact);
		((EditText) findViewById(R.id.feedback_content))
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// This runs when the field gains or loses focus, since hasFocus is not
						// checked. When focus moves to the contact field, that field's listener
						// then sets the opposite colours.
						findViewById(R.id.feedback_content_line)
								.setBackgroundColor(
										getResources().getColor(
												R.color.g3880e6));
						findViewById(R.id.feedback_contact_line)
								.setBackgroundColor(
										getResources().getColor(
												R.color.ge6e6e6));
					}
				});
		feedbackContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.feedback_content_line).setBackgroundColor(
						getResources().getColor(R.color.ge6e6e6));
				findViewById(R.id.feedback_contact_line).setBackgroundColor(
						getResources().getColor(R.color.g3880e6));
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String feedbackContent = ((EditText) findViewById(R.id.feedback_content))
								.getText().toString();
						// Reads the field through FeedbackAct.this because the local of the same
						// name hides it.
						String feedbackContact = FeedbackAct.this.feedbackContact
								.getText().toString();
						// TextUtils.isEmpty rejects only null or zero-length text, so content made
						// only of spaces passes.
						if (TextUtils.isEmpty(feedbackContent)) {
							showMessage("反馈内容为空");
							return;
						}
						// Each failed check shows a message and returns before anything is sent.
						if (!AppUtils.isMobileNumber(feedbackContact)) {
							showMessage("请输入正确的手机号");
							return;
						}
						submitFeedback(feedbackContent, feedbackContact);
					}
				});
		findViewById(R.id.image_clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						feedbackContact.setText("");
					}
				});
	}

	protected void submitFeedback(String feedbackContent, String feedbackContact) {
		ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/feedback");
		req.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		req.addParam("content", feedbackContent, ParamPosition.BODY, false);
		req.addParam("tel", feedbackContact, ParamPosition.BODY, false);
		requestApi(req, "api");
	}

	@Override
	protected void onJsonResult(JSONObject json, int code) {
		super.onJsonResult(json, code);
		// The dialog is posted through messageHandler rather than shown inside this callback. It
		// appears for any reply that reaches here, because neither json nor code is checked.
		messageHandler.post(new Runnable() {

			@Override
			public void run() {
				showConfirmDialog("意见反馈成功", new BaseDialog.ButtonCallback() {

					@Override
					public void onButtonClick(int button, View dialog) {
						// Any button of the dialog closes the screen.
						finish();
					}
				});
			}
		});
	}

}
