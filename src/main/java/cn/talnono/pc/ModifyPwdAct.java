/*
 * Changes the account password. The submit button validates the three fields in a fixed order and,
 * only when all checks pass, calls requestModifyPwd. That method posts a form to /editpwd with the
 * session id, the user id and both passwords encrypted with CipherUtil under AppKeys.pwdKey. When
 * onJsonResult receives code 1, it stores the encrypted new password in the default
 * SharedPreferences and posts message 0; onMessage then shows a success dialog whose button closes
 * the page. Each field also recolours the three underline views on focus and has its own clear
 * icon.
 */
package cn.talnono.pc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

import app.util.CipherUtil;

/**
 * 修改密码
 */
public class ModifyPwdAct extends BaseActivity {
	// 原始密码,新密码,重复新密码
	private EditText oldPwdEdit,newPwdEdit,confirmPwdEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initViews();
	}

	private void initViews() {
		this.setContentView(R.layout.activity_modify_pwd);
		oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);
		
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = oldPwdEdit.getText().toString();
				String newPwd = newPwdEdit.getText().toString();
				String confirmPwd = confirmPwdEdit.getText().toString();
				// Checks run top to bottom and only the first failure is shown. Example: old
				// abc123, new abc12 and confirm xyz give 密码长度低于6位 rather than the mismatch
				// message, because the length test (at least 6 characters) comes before the
				// confirm comparison. Input is not trimmed, so spaces count toward the length.
				if (TextUtils.isEmpty(oldPwd)) {
					showMessage("请输入原始密码");
				} else if (TextUtils.isEmpty(newPwd)) {
					showMessage("请输入新密码");
				} else if (TextUtils.isEmpty(confirmPwd)) {
					showMessage("请再次输入密码");
				} else if (newPwd.length() < 6) {
					showMessage("密码长度低于6位");
				} else if (oldPwd.equals(newPwd)) {
					showMessage("新密码必须与原始密码不同");
				} else if (!confirmPwd.equals(newPwd)) {
					showMessage("两次输入的密码不一致");
				} else {
					requestModifyPwd(oldPwd, newPwd);
				}
			}
		});

		// hasFocus is not checked, so this listener repaints the lines both when the field gains
		// focus and when it loses it. The g3880e6 colour goes on this field's line and ge6e6e6 on
		// the other two.
		oldPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.lbl_password_line).setBackgroundColor(getResources().getColor(R.color.g3880e6));
				findViewById(R.id.lbl_new_password_line).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
				findViewById(R.id.lbl_repeat_pwd_line).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
			}
		});
		newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.lbl_password_line).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
				findViewById(R.id.lbl_new_password_line).setBackgroundColor(getResources().getColor(R.color.g3880e6));
				findViewById(R.id.lbl_repeat_pwd_line).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
			}
		});
		confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.lbl_password_line).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
				findViewById(R.id.lbl_new_password_line).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
				findViewById(R.id.lbl_repeat_pwd_line).setBackgroundColor(getResources().getColor(R.color.g3880e6));
			}
		});


		findViewById(R.id.image_clear_old_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				oldPwdEdit.setText("");
			}
		});

		findViewById(R.id.image_clear_new_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newPwdEdit.setText("");
			}
		});

		findViewById(R.id.image_clear_confirm_new_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmPwdEdit.setText("");
			}
		});

	}

	protected void requestModifyPwd(String oldPwd, String newPwd) {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/editpwd");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("oldpwd", CipherUtil.encrypt(oldPwd, AppKeys.pwdKey), ParamPosition.BODY, false);
		request.addParam("newpwd", CipherUtil.encrypt(newPwd, AppKeys.pwdKey), ParamPosition.BODY, false);
		// The code 1 passed here is the value onJsonResult tests to recognise this request's
		// result.
		requestApiWithCode(request, "api", 1);
	}

	@Override
	protected void onJsonResult(JSONObject json, int code) {
		super.onJsonResult(json, code);
		// Results with any other code are left to the base class. commit writes the preference
		// synchronously before the success message is posted, and the dialog is raised from
		// onMessage through messageHandler rather than from here.
		if (code == 1) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = preferences.edit();
			// The stored password is taken from the field again, untrimmed like the one sent,
			// so a new password with leading or trailing spaces is stored as it was sent.
			editor.putString("account_pwd", CipherUtil.encrypt(newPwdEdit.getText().toString(), AppKeys.pwdKey));
			editor.commit();
			messageHandler.obtainMessage(0, json).sendToTarget();
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == 0) {
			showConfirmDialog("修改密码成功", new BaseDialog.ButtonCallback() {
				@Override
				public void onButtonClick(int id, View view) {
					finish();
				}
			});
		}
	}
}
