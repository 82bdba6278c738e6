/*
 * Shows a new-user page with a seven-second countdown on the skip label, and key presses are
 * swallowed while it runs. When the timer finishes it sets canExit and restyles the label, which
 * then closes the page. Tapping the image at any time launches the mini program named by the xfUrl
 * extra and finishes. onDestroy cancels the timer so it cannot update views afterwards.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

import app.util.DebouncedClickListener;
import app.util.MiniProgramLauncher;

/**
 * 新人领取资料页
 */
public class NewUserGetDataActivity extends BaseApiActivity {


    public TextView jumpTextView;
    public CountDownTimer countDownTimer;
    //跳转的小程序链接地址
    public String xfUrl;
    //是否可以跳过
    public boolean canExit;



    public final void initViews() {
        jumpTextView = findViewById(R.id.id_tv_jump);

        // Ticks once a second over 7000 ms; integer division floors the remaining time, so 5400 ms
        // shows 5.
        countDownTimer = new CountDownTimer(7000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                jumpTextView.setText("跳过" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                canExit = true;
                jumpTextView.setText("跳过");
                jumpTextView.setBackgroundResource(R.drawable.shape_new_user_get_data_two);
                // The skip listener is attached only here, so tapping the label does nothing
                // before the countdown ends.
                jumpTextView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        finish();
                    }
                });
            }

        }.start();
        findViewById(R.id.id_image_get_data).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //跳转小程序领取资料
                MiniProgramLauncher.launchMiniProgram(NewUserGetDataActivity.this, xfUrl, null);
                finish();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_get_data);
        // Null when the extra is absent; it goes to the launcher unchanged.
        xfUrl = getIntent().getStringExtra("xfUrl");
        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until canExit is set, returns false without calling super, so the activity's default key
        // handling, back included, does not run.
        if (!canExit) {
            return canExit;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static TextView getJumpTextView(NewUserGetDataActivity activity) {
        return activity.jumpTextView;
    }

    public static String getXfUrl(NewUserGetDataActivity activity) {
        return activity.xfUrl;
    }

    /**
     * Sets canExit directly, so keys can work before the timer ends.
     */
    public static void setCanExit(NewUserGetDataActivity activity, boolean canExit) {
        activity.canExit = canExit;
    }
}
