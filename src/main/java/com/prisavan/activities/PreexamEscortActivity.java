/*
 * Shows the pre-exam escort entry screen: onCreate inflates the layout and wires clicks, the close
 * icon finishes the screen, and entering questions calls the settings hook if the escort radio is
 * checked, then opens the purchase screen with the received course id.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.talnono.R;
import app.settings.SettingsManager;
import app.util.PermissionUtil;

/**
 * 考前护航首页
 */
public class PreexamEscortActivity extends BaseApiActivity implements View.OnClickListener {

    public ImageView closeImage;//关闭
    public TextView enterQuestionText;//进入答题
    public RadioButton escortRadio;//护航自动提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pre_exam_escort_layout);
        // Must run after setContentView, because findViewById searches the inflated layout.
        initViews();
    }

    //初始化控件
    public final void initViews() {
        closeImage = (ImageView) findViewById(R.id.gobcak2_iv);
        closeImage.setOnClickListener(this);
        // No listener here; the radio state is only read when entering questions.
        escortRadio = (RadioButton) findViewById(R.id.pre_exam_escort_rb);
        enterQuestionText = (TextView) findViewById(R.id.enter_the_question_tv);
        enterQuestionText.setOnClickListener(this);
    }



    @Override
    public void initStatusBar() {
        super.initStatusBar();
        //无法设置时使用半透明状态栏颜色
        if(!PermissionUtil.setStatusBarLightMode(this,true)){
            // Fallback for when light mode fails: ARGB black with alpha 0x55, partly transparent.
            PermissionUtil.setStatusBarColor(this,0x55000000);
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak2_iv://关闭
                finish();
                break;
            case R.id.enter_the_question_tv://进入答题
                // Unchecked skips the settings call but still opens the purchase screen.
                if(escortRadio.isChecked()){
                    SettingsManager.onEscortOptionChecked();
                }
                Intent intent = new Intent(PreexamEscortActivity.this, BuyPreexamEscortActivity.class);
                // Passes courseId on unchanged; a missing extra arrives as null.
                intent.putExtra("courseId",getIntent().getStringExtra("courseId"));
                startActivity(intent);
                break;
        }
    }
}
