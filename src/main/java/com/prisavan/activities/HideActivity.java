/*
 * Builds one multi-line diagnostic text from the installed version name and App's channel, base
 * URL, device id and account uid.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;

/**
 * 隐藏页：设置页连点版本号后打开，列出本机运行的版本、渠道、服务地址和设备标识（排查问题时报给客服）。
 */
public class HideActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        // Starts empty so the text is still filled if the package lookup throws. The exception is
        // only printed.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.hide_info_tv)).setText("版本：" + versionName
                + "\n渠道：" + App.channelName
                + "\n服务：" + App.baseUrl
                + "\n设备：" + App.getDeviceId(context)
                + "\n用户：" + App.loadAccount(context).getUid());
    }
}
