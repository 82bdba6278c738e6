/*
 * Acts as the hub for video settings on non-wifi networks. Two rows open ModifyVideoAlertAct and
 * ModifyVideoDefinition, which change static fields on MainAct and then finish. onResume rebuilds
 * the alert and definition labels from those fields, so the labels update when the user returns.
 * The switch mirrors MainAct.noWifiDownload and writes every change to both that field and the
 * nowifidownload preference.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;

/**
 * 非wifi网络下视频播放/下载等设置
 */
public class ModifyVideoSettingAct extends BaseActivity {
	private SwitchCompat wifiDownloadSwitch;
	private TextView playAlertText,definitionText;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_video_settings);
		App.registerActivity(this);
		initViews();
	}

	private void initViews() {
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

		wifiDownloadSwitch = (SwitchCompat) findViewById(R.id.notwifidownload_model_settings);
		playAlertText = (TextView) findViewById(R.id.text_playalert_settings);
		definitionText = (TextView) findViewById(R.id.text_definition_settings);

		findViewById(R.id.settings_video_playalert_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ModifyVideoSettingAct.this, ModifyVideoAlertAct.class));
			}
		});

		findViewById(R.id.settings_video_definition_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ModifyVideoSettingAct.this, ModifyVideoDefinition.class));
			}
		});

		// The initial state is set before the listener is attached, so opening the page does not
		// trigger a save.
		wifiDownloadSwitch.setChecked(MainAct.noWifiDownload);
		wifiDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				saveWifiDownload(checked);
			}
		});
	}

	private void saveWifiDownload(boolean wifidown) {
		MainAct.noWifiDownload = wifidown;
		preferences.edit().putBoolean("nowifidownload", wifidown).commit();
	}

	@Override
    public void onResume() {
        super.onResume();

		// onResume runs after onCreate has assigned these views on first start. The label reads 每次
		// when the flag is true and 一次 otherwise.
		if (playAlertText != null) {
			playAlertText.setText(MainAct.noWifiAlert ? "每次" : "一次");
		}

		if (definitionText != null) {
			switch (MainAct.downloadDefinition) {
				case 0:
					definitionText.setText("普清");
					break;
				case 1:
					definitionText.setText("标清");
					break;
				case 2:
					definitionText.setText("高清");
					break;
				// Values outside 0 to 2 fall back to 高清, the same case ModifyVideoDefinition marks
				// as high definition.
				default:
					definitionText.setText("高清");
					break;
			}
		}
    }
}
