/*
 * Lists two system permissions with whether each is currently granted: camera and installing other
 * apps. The list is rebuilt from live system checks on first show and on each tap of the refresh
 * button. Tapping any row opens the settings page through SettingsUtil instead of requesting the
 * permission in place.
 */
package com.prisavan.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.RightsManagementData;

import java.util.ArrayList;
import java.util.List;

import app.adapter.RightsAdapter;
import androidx.core.content.ContextCompat;
import app.util.DebouncedClickListener;
import app.util.SettingsUtil;

/**
 * 权限管理
 */
public class RightsManagementActivity extends BaseApiActivity {

    public ListView listView;
    public List<RightsManagementData> rightsList;
    public RightsAdapter rightsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_management);
        initViews();
    }

    public final void initViews() {
        TextView content = findViewById(R.id.id_tv_top_content);
        content.setText("为向您提供更好的用户体验，" + this.getResources().getString(R.string.app_name) + "在特定的场景可能需要向您申请以下手机系统权限。");
        rightsList = new ArrayList<>();
        listView = findViewById(R.id.id_list);
        rightsAdapter = new RightsAdapter(context);
        listView.setAdapter(rightsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Permissions are changed in system settings; the list does not update on return
                // until refresh is tapped.
                SettingsUtil.openSettings(context);
            }
        });
        // 加载权限
        loadRights();
        // The debounced listener keeps rapid taps from rebuilding the list repeatedly.
        findViewById(R.id.id_refresh).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                loadRights();
            }
        });
    }

    /**
     * 加载权限
     */
    public final void loadRights() {
        // Clearing first makes repeated loads replace the two rows instead of appending
        // duplicates.
        rightsList.clear();
        RightsManagementData managementData = new RightsManagementData();
        managementData.setTitle(  "允许" + this.getResources().getString(R.string.app_name) + "访问相机权限");
        managementData.setContent("帮助您更方便的修改头像");
        // The camera row reads the current grant at load time, so it reflects any change made in
        // settings since the last refresh.
        managementData.setState(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        rightsList.add(managementData);

        RightsManagementData managementData1 = new RightsManagementData();
        managementData1.setTitle("允许" + this.getResources().getString(R.string.app_name) + "访问应用内安装其他应用权限");
        managementData1.setContent("帮助您快捷更新App使用最新功能");
        // The row shows granted when the app may install other apps: the per-app setting on
        // Android 8.0 and later, the unknown-sources setting before that.
        managementData1.setState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? context.getPackageManager().canRequestPackageInstalls()
                : Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1);
        rightsList.add(managementData1);

        // The adapter gets the same list instance each time, so the rows shown follow later clears
        // and rebuilds of it.
        rightsAdapter.setItems(rightsList);
    }

}
