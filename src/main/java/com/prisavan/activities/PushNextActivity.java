/*
 * Forwards a push-message tap to SplashActivity, copying the CLIENT_ID, MSG_ID and
 * transmissionContent extras unchanged, with null for any that are absent, then closes itself.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;

import cn.talnono.R;
import com.prisavan.loginandregister.SplashActivity;

/**
 * 类描述：推送消息
 */
public class PushNextActivity extends BaseApiActivity {

    public String clientId;
    public String msgId;
    public String transmissionContent;

    /**
     * 跳转到闪屏页
     */
    public final void forwardToSplash() {
        if (getIntent() != null) {
            clientId = getIntent().getStringExtra("CLIENT_ID");
            msgId = getIntent().getStringExtra("MSG_ID");
            transmissionContent = getIntent().getStringExtra("transmissionContent");
        }
        Intent intent = new Intent(PushNextActivity.this, SplashActivity.class);
        intent.putExtra("CLIENT_ID", clientId);
        intent.putExtra("MSG_ID", msgId);
        intent.putExtra("transmissionContent", transmissionContent);
        startActivity(intent);
        // Finishing right after starting the splash screen keeps this relay screen out of the back
        // stack.
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_next);
        forwardToSplash();
    }
}
