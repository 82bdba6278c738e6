/*
 * Lets the user change the account password by entering the old one and a new one. Two text
 * watchers copy each field into oldPwd and newPwd. They set oldPwdValid at six or more characters
 * and newPwdValid at six to sixteen, and okButton replaces submitButton only when both hold. In
 * onClick, only okButton leads to changePassword. changePassword compares the typed old password
 * with the one decrypted from the account_pwd preference, then posts MD5 hashes of both passwords
 * through Volley. On errcode 0 it stores the new password, encrypted, under the same preference,
 * so the next change on this device is checked against it.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.loginandregister.ForgetPwdUernameActivity;

import app.html.Md5Util;
import app.ui.CustomToast;
import app.util.CipherUtil;
import app.util.EmptyUtils;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modify_pass_word_activity_layout
 */
public class ModifyPassWordActivity extends BaseApiActivity implements View.OnClickListener {

    public EditText oldPwdEdit, newPwdEdit;
    public ImageView clearOldPwdIcon, clearNewPwdIcon;
    /**
     * Created in onCreate; holds the encrypted account_pwd value that changePassword reads and
     * rewrites.
     */
    public PrefsStore prefs;
    public TextView okButton, forgetPwdTv;

    public ImageView showOldPwdIcon, showNewPwdIcon, hideOldPwdIcon, hideNewPwdIcon;
    public TextView submitButton;
    /**
     * Set only from a non-empty phoneNumber intent extra, otherwise left null.
     */
    public String phoneNumber;
    /**
     * Both flags start false, so submitButton is the visible button until both fields hold valid
     * lengths.
     */
    public boolean oldPwdValid = false, newPwdValid = false;
    public String oldPwd = "", newPwd = "";
    public TextWatcher oldPwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field length equals s.length(). Six characters such as "abc123" make the old
            // password valid, and there is no upper bound for it.
            int currentTextLength = oldPwdEdit.getText().length();
            oldPwd = s.toString();
            if (s.length() > 0) {
                clearOldPwdIcon.setVisibility(View.VISIBLE);
            } else {
                clearOldPwdIcon.setVisibility(View.GONE);
            }
            if (currentTextLength >= 6) {
                oldPwdValid = true;
            } else {
                oldPwdValid = false;
            }
            // Each watcher checks both flags, since editing either field can make or break the
            // pair.
            if (oldPwdValid && newPwdValid) {
                okButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
            }

        }

    };

    // 输入的新密码
    public TextWatcher newPwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int currentTextLength = newPwdEdit.getText().length();
            newPwd = s.toString();
            if (s.length() > 0) {
                clearNewPwdIcon.setVisibility(View.VISIBLE);
            } else {
                clearNewPwdIcon.setVisibility(View.GONE);
            }
            // The range is inclusive: 6 and 16 characters are valid, 5 and 17 are not. A
            // 17-character new password therefore keeps submitButton showing even when the old
            // password is valid.
            if (currentTextLength >= 6 && currentTextLength <= 16) {
                newPwdValid = true;
            } else {
                newPwdValid = false;
            }
            if (oldPwdValid && newPwdValid) {
                okButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
            }

        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.talnono.R.id.clear_used_pwd_iv:
                oldPwdEdit.setText("");
                break;
            case cn.talnono.R.id.clear_new_pwd_iv:
                newPwdEdit.setText("");
                break;
            // Tapping showOldPwdIcon masks the text and swaps in hideOldPwdIcon. Tapping
            // hideOldPwdIcon unmasks it again. Both branches, like the matching new-password ones,
            // put the cursor back at the end of the text.
            case cn.talnono.R.id.show_used_pwd_iv:
                showOldPwdIcon.setVisibility(View.GONE);
                hideOldPwdIcon.setVisibility(View.VISIBLE);
                oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                oldPwdEdit.setSelection(oldPwdEdit.length());
                break;
            case cn.talnono.R.id.show_new_pwd_iv:
                showNewPwdIcon.setVisibility(View.GONE);
                hideNewPwdIcon.setVisibility(View.VISIBLE);
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPwdEdit.setSelection(newPwdEdit.length());
                break;
            case cn.talnono.R.id.close_used_pwd_iv:
                showOldPwdIcon.setVisibility(View.VISIBLE);
                hideOldPwdIcon.setVisibility(View.GONE);
                oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                oldPwdEdit.setSelection(oldPwdEdit.length());
                break;
            case cn.talnono.R.id.close_new_pwd_iv:
                showNewPwdIcon.setVisibility(View.VISIBLE);
                hideNewPwdIcon.setVisibility(View.GONE);
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdEdit.setSelection(newPwdEdit.length());
                break;
            case cn.talnono.R.id.finsh_ok_btn:
                //确认
                changePassword();
                break;
            case cn.talnono.R.id.forgetpwd_tv: {
                Intent forget = new Intent(this, ForgetPwdUernameActivity.class);
                // The phone number is passed on only when it has exactly 11 characters; otherwise
                // the reset screen opens without it.
                if (!EmptyUtils.isEmpty2(phoneNumber) && phoneNumber.length() == 11) {
                    forget.putExtra("phoneNumber", phoneNumber);
                }
                startActivity(forget);
                break;
            }
        }
    }

    // 修改密码
    public final void changePassword() {
        // An empty or missing preference leaves oldPwdText as "".
        String oldPwd1 = prefs.getString("account_pwd", "");
        String oldPwdText = "";
        if (!TextUtils.isEmpty(oldPwd1)) {
            try {
                // If decryption throws, oldPwdText stays "", so any non-empty entry fails the next
                // comparison and the user sees the wrong-password toast.
                oldPwdText = CipherUtil.decrypt(oldPwd1, "abc@2014");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Checked locally before any request: on a mismatch the toast 原密码错误 is shown and nothing
        // is sent.
        if (oldPwdText.equals(oldPwd)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("uid", App.loadAccount(context).getUid());
            // Both passwords go out as MD5 hashes, never as the typed text.
            params.put("pwd", Md5Util.md5(oldPwd));
            params.put("newPwd", Md5Util.md5(newPwd));
            params.put("type", "1");
            params.put("from", "androidapp");
            params.put("ip", NetworkUtils2.getIpAddress());
            showLoading(false);
            String url = App.baseUrl + "/setting/changePassword";
            VolleyHttpUtil.sendPostRequest(context, className, url, "【设置】修改密码", params, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The loading dialog started by showLoading is dismissed first on both
                            // the success and the error path.
                            dismissDialogs();
                            try {
                                JSONObject jb = new JSONObject(response);
                                // optInt returns 0 when errcode is missing, so such a response
                                // also takes the success branch.
                                int code = jb.optInt("errcode");
                                String msg = jb.optString("errmsg");
                                if (code == 0) {
                                    CustomToast.makeToast(ModifyPassWordActivity.this, "密码修改成功",
                                            Toast.LENGTH_LONG).show();
                                    // The new password replaces the stored one, encrypted with the
                                    // same method and key used for decryption above, so a later
                                    // change compares against the new value.
                                    PrefsStore.Editor edit = prefs.edit();
                                    edit.putString("account_pwd",
                                            CipherUtil.encrypt(newPwd, "abc@2014"));
                                    edit.apply();
                                    App.finishActivitiesOfClass(ModifyPassWordActivity.class);
                                } else {
                                    // On a nonzero errcode the server's errmsg is shown and the
                                    // stored password is left unchanged.
                                    CustomToast.makeToast(ModifyPassWordActivity.this, msg, Toast.LENGTH_LONG)
                                            .show();
                                }

                            } catch (JSONException e) {
                                // A body that is not JSON is only logged; the dialog is already
                                // closed and no message is shown.
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDialogs();
                            // Network failures show a fixed string resource rather than any server
                            // text.
                            showToast(cn.talnono.R.string.network_error);
                        }
                    }

            );
        } else {
            CustomToast.makeToast(this, "原密码错误，请重新输入", Toast.LENGTH_LONG).show();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.modify_pass_word_activity_layout);
        // prefs must exist before changePassword runs, so it is created here, before initViews
        // wires the buttons.
        prefs = new PrefsStore(context, null, 0);
        if (!EmptyUtils.isEmpty2(getIntent().getStringExtra("phoneNumber"))) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }
        initViews();
    }

    public final void initViews() {
        oldPwdEdit = (EditText) findViewById(cn.talnono.R.id.enter_used_pwd_et);
        newPwdEdit = (EditText) findViewById(cn.talnono.R.id.enter_new_pwd_et);
        clearOldPwdIcon = (ImageView) findViewById(cn.talnono.R.id.clear_used_pwd_iv);
        clearOldPwdIcon.setOnClickListener(this);
        clearNewPwdIcon = (ImageView) findViewById(cn.talnono.R.id.clear_new_pwd_iv);
        clearNewPwdIcon.setOnClickListener(this);
        showOldPwdIcon = (ImageView) findViewById(cn.talnono.R.id.show_used_pwd_iv);
        showOldPwdIcon.setOnClickListener(this);
        showNewPwdIcon = (ImageView) findViewById(cn.talnono.R.id.show_new_pwd_iv);
        showNewPwdIcon.setOnClickListener(this);
        hideOldPwdIcon = (ImageView) findViewById(cn.talnono.R.id.close_used_pwd_iv);
        hideOldPwdIcon.setOnClickListener(this);
        hideNewPwdIcon = (ImageView) findViewById(cn.talnono.R.id.close_new_pwd_iv);
        hideNewPwdIcon.setOnClickListener(this);
        forgetPwdTv = (TextView) findViewById(cn.talnono.R.id.forgetpwd_tv);
        forgetPwdTv.setOnClickListener(this);
        submitButton = (TextView) findViewById(cn.talnono.R.id.finsh_btn);
        submitButton.setOnClickListener(this);
        okButton = (TextView) findViewById(cn.talnono.R.id.finsh_ok_btn);
        okButton.setOnClickListener(this);
        oldPwdEdit.addTextChangedListener(oldPwdWatcher);
        newPwdEdit.addTextChangedListener(newPwdWatcher);
        // Both fields start masked.
        oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

}
