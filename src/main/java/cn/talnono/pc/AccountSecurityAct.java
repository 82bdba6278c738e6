/*
 * Shows the account security menu. onCreate binds this activity as the click listener for two
 * rows: the password row opens ModifyPwdAct and the unsubscribe row opens RiskWarningAct.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnono.R;
import cn.talnono.main.BaseActivity;

/**
 * 账户安全
 */
public class AccountSecurityAct extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_security);
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.settings_edit_pwd).setOnClickListener(this);
        findViewById(R.id.settings_unsubscribe).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through with no action.
        switch (v.getId()){
            case R.id.settings_edit_pwd:
                startActivity(new Intent(AccountSecurityAct.this,ModifyPwdAct.class));
                break;
            case R.id.settings_unsubscribe:
                startActivity(new Intent(AccountSecurityAct.this,RiskWarningAct.class));
                break;
        }
    }
}
