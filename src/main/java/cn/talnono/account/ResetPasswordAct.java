/*
 * Lets the user choose a new password after the code check, identified to the server by the infoid
 * extra from the intent. Two watchers keep the submit button enabled only while both fields are
 * non-empty. The six-character minimum and the match between the fields are checked only on
 * submit. A valid submit posts the new password and infoid to /resetpwd, and onJsonResult closes
 * the screen with RESULT_OK when errcode is 0, which RetrievePasswordAct uses to finish itself as
 * well.
 */
package cn.talnono.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

import app.util.PermissionUtil;

public class ResetPasswordAct extends BaseActivity implements View.OnClickListener {

	private EditText newPasswordInput; // 新密码输入框
	private EditText confirmPasswordInput; // 确认密码输入框
	private CheckBox showNewPasswordCheck; // 显示新密码多选框
	private CheckBox showConfirmPasswordCheck; // 显示确认密码多选框
	private Button submitButton; // 提交按钮
	
	private boolean newPasswordValid = false; // 新密码是否有效
	private boolean confirmPasswordValid = false; // 确认密码是否有效
	
	/**
	 * Set once in onCreate from the "infoid" extra; it is null if the extra is missing, and it is
	 * sent as it is with the reset request.
	 */
	private String infoId;// 找回密码api请求需要用到的id参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		infoId = getIntent().getStringExtra("infoid");
		setContentView(R.layout.activity_reset_password);
		
		TextView titleView = (TextView) findViewById(R.id.tvTitle_layout_login_title);
		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		
		newPasswordInput = (EditText) findViewById(R.id.etPassword_act_reset_password);
		confirmPasswordInput = (EditText) findViewById(R.id.etRepeat_act_reset_password);
		
		showNewPasswordCheck = (CheckBox) findViewById(R.id.image_show_pwd1);
		showConfirmPasswordCheck = (CheckBox) findViewById(R.id.image_show_pwd2);
		
		submitButton = (Button) findViewById(R.id.btnDone_act_reset_password);
		submitButton.setOnClickListener(this);
		// Starts disabled because both fields are empty; only the text watchers enable it again.
		submitButton.setEnabled(false);
		
		initListeners();
	}
	
	@Override
	public void initWindow() {
		super.initWindow();
		if (!PermissionUtil.setStatusBarLightMode(this, true)) {
			PermissionUtil.setStatusBarColor(this, 1426063360);
		}
	}

	private void initListeners() {
		findViewById(R.id.image_clear_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPasswordInput.setText("");
			}
		});
		findViewById(R.id.image_clear_sure_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPasswordInput.setText("");
			}
		});
		// The two validity flags are shared by both watchers, and each watcher recomputes the same
		// rule from both flags, so typing in either field can enable or disable submit. For
		// example, clearing the confirm field sets confirmPasswordValid to false and disables the
		// button even while the new password is filled.
		newPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides the clear and show-password controls on an empty field, since there is
				// nothing to clear or reveal.
				if (TextUtils.isEmpty(s)) {
					findViewById(R.id.image_clear_pwd).setVisibility(View.GONE);
					showNewPasswordCheck.setVisibility(View.GONE);
					newPasswordValid = false;
				} else {
					findViewById(R.id.image_clear_pwd).setVisibility(View.VISIBLE);
					showNewPasswordCheck.setVisibility(View.VISIBLE);
					newPasswordValid = true;
				}

				if (newPasswordValid && confirmPasswordValid) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.bkw_loginbtn_shape);
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					findViewById(R.id.image_clear_sure_pwd).setVisibility(View.GONE);
					showConfirmPasswordCheck.setVisibility(View.GONE);
					confirmPasswordValid = false;
				} else {
					findViewById(R.id.image_clear_sure_pwd).setVisibility(View.VISIBLE);
					showConfirmPasswordCheck.setVisibility(View.VISIBLE);
					confirmPasswordValid = true;
				}

				if (newPasswordValid && confirmPasswordValid) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.bkw_loginbtn_shape);
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.bkw_loginbtn_unshape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		showNewPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the plain text; unchecked masks it again.
				if (isChecked) {
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type resets the caret, so this puts it back after the last
				// character and typing continues at the end.
				newPasswordInput.setSelection(newPasswordInput.getText().length());
			}
		});
		showConfirmPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bkw_login_back:
			onBackPressed();
			break;
		case R.id.btnDone_act_reset_password:
			// Both values are trimmed before checking, so spaces at either end never count toward
			// the six-character minimum or the match. For example, "abc12 " becomes five
			// characters and shows the too-short message.
			String newPassword = this.newPasswordInput.getText().toString().trim();
			String confirmPassword = this.confirmPasswordInput.getText().toString().trim();
			// The length check runs before the match check, so two short passwords that also
			// differ report only the length error.
			if (newPassword.length() < 6 || confirmPassword.length() < 6) {
				CustomToast.makeText(appContext, R.string.password_less_error, Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.equals(newPassword, confirmPassword)) {
				CustomToast.makeToast(appContext, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				resetPassword(newPassword);
			}
			break;
		}
	}

	/**
	 * Sends the password and infoId as form body fields. The last argument tags the request, and
	 * onJsonResult here acts on errcode alone without checking its searchType.
	 */
	private void resetPassword(String newpwd) {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/resetpwd");
		request.addParam("newpwd", newpwd, ParamPosition.BODY, false);
		request.addParam("infoid", infoId, ParamPosition.BODY, false);
		requestApiWithCode(request, "api", 0);
	}
	
	@Override
	protected void onJsonResult(JSONObject obj, int searchType) {
		// Only errcode 0 leads anywhere. Any other code, or a body without errcode, leaves the
		// screen open and this method shows nothing.
		if (obj.has("errcode") && obj.optInt("errcode") == 0) {
			// The toast is posted through messageHandler so it is shown from that handler's
			// looper. setResult must come before finish so that RESULT_OK reaches the calling
			// screen.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					CustomToast.makeToast(appContext, "重置密码成功", Toast.LENGTH_SHORT).show();
				}
			});
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null when no view has focus, so the keyboard is only hidden
		// when a view is focused.
		if (manager.isActive() && getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackPressed();
	}
}
