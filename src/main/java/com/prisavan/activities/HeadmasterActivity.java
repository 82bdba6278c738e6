/*
 * Shows the headmaster of the course named by the "coursid" extra. On create, and again on each
 * tap of the contact text, it builds a new TeacherLoader for that course and calls loadTeacher.
 */
package com.prisavan.activities;

import android.content.Context;
import android.os.Bundle;

import cn.talnono.R;

import app.util.TeacherLoader;
import app.util.TeacherWechatDialog;

/**
 * 我的班主任：课程（coursid）的班主任，其微信号与二维码由 {@link TeacherLoader} 取回并在弹窗里显示。
 * {@link #copyWechatAndLaunch} 是详情页"加班主任微信"的同一动作：复制微信号并打开微信。
 */
public class HeadmasterActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headmaster);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        // The key is spelled "coursid", so callers must use that spelling. A missing extra passes
        // null on to TeacherLoader.
        final String courseId = getIntent().getStringExtra("coursid");
        findViewById(R.id.headmaster_contact_tv).setOnClickListener(v -> new TeacherLoader(this, courseId).loadTeacher());
        new TeacherLoader(this, courseId).loadTeacher();
    }

    /**
     * Static, so any screen can call it with only a Context. It builds a TeacherWechatDialog
     * solely to run copyAndOpenWechat with the same id.
     */
    public static void copyWechatAndLaunch(Context context, String wechatId) {
        new TeacherWechatDialog(context, wechatId, "").copyAndOpenWechat(wechatId);
    }
}
