package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnono.R;

/**
 * The insurance page opened from the welfare page's buy button: it leads into the insurance needs
 * questionnaire (QuestionnaireActivity), whose last page sends the answers and shows the adviser.
 */
public class InsuranceActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.startquestionnaire).setOnClickListener(this::onStartClicked);
    }

    private void onStartClicked(View v) {
        finish();
        startActivity(new Intent(this, QuestionnaireActivity.class));
    }

    private void onBackClicked(View v) {
        finish();
    }
}
