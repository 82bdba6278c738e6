package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;

import cn.talnono.R;

/**
 * The pre-exam escort agreement, opened from the escort order pages. Tapping the read button
 * returns result code 1, which the caller takes as the agreement read and checks its box.
 */
public class AgreementActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.agreement_read_tv).setOnClickListener(this::onReadClicked);
    }

    private void onReadClicked(View v) {
        setResult(1);
        finish();
    }

    private void onBackClicked(View v) {
        finish();
    }
}
