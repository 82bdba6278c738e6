/*
 * Lets the user pick the video download definition. The current value of the static
 * MainAct.downloadDefinition selects which of three status markers is shown. Each row's click
 * saves its value and closes the page, so the returning ModifyVideoSettingAct picks up the new
 * value in onResume.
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
 * 修改视频下载清晰度
 */
public class ModifyVideoDefinition extends BaseActivity {
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personal_video_download_definition);
        App.registerActivity(this);
        initViews();
    }

    private void initViews() {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // 0 普清, 1 标清, 2 高清
        if (MainAct.downloadDefinition == 0) {
            findViewById(R.id.act_modify_video_definition_ld_status).setVisibility(View.VISIBLE);
        } else if (MainAct.downloadDefinition == 1) {
            findViewById(R.id.act_modify_video_definition_sd_status).setVisibility(View.VISIBLE);
        } else if (MainAct.downloadDefinition == 2) {
            findViewById(R.id.act_modify_video_definition_hd_status).setVisibility(View.VISIBLE);
        } else {
            // Any value other than 0, 1 or 2, for example 5, also marks high definition, which
            // matches the 高清 label ModifyVideoSettingAct shows for such values.
            findViewById(R.id.act_modify_video_definition_hd_status).setVisibility(View.VISIBLE);
        }

        // The values 0, 1 and 2 saved by the three rows correspond to the ld, sd and hd markers
        // chosen above.
        findViewById(R.id.act_modify_video_definition_ld_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDefinition(0);
                finish();
            }
        });

        findViewById(R.id.act_modify_video_definition_sd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDefinition(1);
                finish();
            }
        });

        findViewById(R.id.act_modify_video_definition_hd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDefinition(2);
                finish();
            }
        });
    }

    /**
     * Keeps the static field and the downloadDefinition preference in step; commit writes
     * synchronously and its boolean result is not checked.
     */
    private void saveDefinition(int def) {
        MainAct.downloadDefinition = def;
        preferences.edit().putInt("downloadDefinition", def).commit();
    }
}
