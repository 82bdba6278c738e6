/*
 * Shows the payment-completed screen: the back icon just closes it, and the questionnaire button
 * closes it and opens QuestionnaireActivity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnono.R;

public class PayCompletedActivity extends BaseApiActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_completed);
        initViews();
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.startquestionnaire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到问卷调查页面
                finish();
                // This screen is already finishing, so leaving the questionnaire does not return
                // here.
                Intent intent = new Intent();
                intent.setClass(PayCompletedActivity.this, QuestionnaireActivity.class);
                startActivity(intent);
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
    }
}
