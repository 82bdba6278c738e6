/*
 * Collects an account, either a mobile number or an email, plus a password, and hands them back to
 * the caller without any network call. Checks run in order: account present, account format,
 * password present, password at least 6 characters. The first failing check shows its message. On
 * success it returns result code 1 with extras userNb, userPwd and isExistUser, then closes.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.main.BaseActivity;

import app.util.AppUtils;

public class LogInAndBindWeChatAct extends BaseActivity {
    private EditText accountEdit;
    private EditText passwordEdit;

    private String account;
    private String password;
    /**
     * Sent as the isExistUser extra; no code here changes it.
     */
    private String existUserFlag="1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loginandbindwechat);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle_layout_login_title)).setText("关联知学堂账号");

        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountEdit = (EditText) findViewById(R.id.txt_account);
        passwordEdit = (EditText) findViewById(R.id.txt_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(accountEdit.getText().toString().trim())){
                    if ( AppUtils.isMobileNumber(accountEdit.getText().toString().trim()) ||
                            AppUtils.isEmail(accountEdit.getText().toString().trim())) {
                        if(!TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
                            // Length is measured after trimming, e.g. " 12345 " trims to 5
                            // characters and is rejected.
                            if(passwordEdit.getText().toString().trim().length()>=6){
                                account = accountEdit.getText().toString().trim();
                                password = passwordEdit.getText().toString().trim();
                                Intent intent = new Intent();
                                intent.putExtra("userNb",account);
                                intent.putExtra("userPwd",password);
                                intent.putExtra("isExistUser",existUserFlag);
                                // Result code 1 rather than RESULT_OK, so the caller has to test
                                // for 1.
                                setResult(1,intent);
                                finish();
                            }else{
                                showMessage("密码长度低于6位");
                            }
                        }else{
                            showMessage("密码不能为空");
                        }

                    }else{
                        showMessage("您输入的知学堂账号错误");
                    }
                }else{
                    showMessage("账号号不能为空");
                }
            }
        });

        findViewById(R.id.image_clear_account).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }
        });

        findViewById(R.id.image_clear_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
    }

    /**
     * Leaving by back sets no result, so the caller receives the default canceled result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
