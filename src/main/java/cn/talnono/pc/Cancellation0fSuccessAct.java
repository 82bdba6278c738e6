/*
 * Ends deregistration. The back arrow and the confirm button both go through onBackPressed, which
 * closes this screen, clears the saved login flags and credentials, opens
 * ShortMessageLoginActivity and calls App.finishAllActivities.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;

public class Cancellation0fSuccessAct extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cancellation_of_success);
            bindClickListeners();

    }
    private void bindClickListeners() {
        findViewById(R.id.title_bar_back_img).setOnClickListener(this);
        findViewById(R.id.btn_cancel_success).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel_success:
            case R.id.title_bar_back_img:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each of the four values gets its own edit and synchronous commit. The two account
        // strings are set to empty rather than removed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putBoolean("login_state", false).commit();
        prefs.edit().putBoolean("weixinlogin", false).commit();
        prefs.edit().putString("account_user", "").commit();
        prefs.edit().putString("account_pwd", "").commit();

        // The login screen is started before finishAllActivities runs.
        startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
        App.finishAllActivities();

    }
}
