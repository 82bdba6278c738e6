/*
 * Lets the user choose whether the non-wifi video warning appears every time or only once. The
 * current choice, read from the static MainAct.noWifiAlert, decides which status marker is made
 * visible. Tapping either row saves the choice and closes the page.
 */
package cn.talnono.pc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;

/**
 * 修改视频非wifi提示
 */
public class ModifyVideoAlertAct extends BaseActivity {
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personal_video_wifi_frequency);
        App.registerActivity(this);
        initViews();
    }

    private void initViews() {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        if (MainAct.noWifiAlert) {
            findViewById(R.id.act_modify_video_alert_every_status).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.act_modify_video_alert_once_status).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.act_modify_video_alert_once_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlertFrequency(false);
                finish();
            }
        });

        findViewById(R.id.act_modify_video_alert_every_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlertFrequency(true);
                finish();
            }
        });
    }

    /**
     * Writes both the static flag and the nowifiAlertFrequency preference; true means every time,
     * false means once. ModifyVideoSettingAct reads the static flag in onResume to show 每次 or 一次.
     */
    private void saveAlertFrequency(boolean freq) {
        MainAct.noWifiAlert = freq;
        preferences.edit().putBoolean("nowifiAlertFrequency", freq).commit();
    }
}
