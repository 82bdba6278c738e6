/*
 * Shows a titled page whose back button finishes it, and keeps the current exam's id from the
 * "categoryId" extra in categoryId.
 */
package com.prisavan.activities;

import android.os.Bundle;

import cn.talnono.R;

/**
 * "我的"页的"更多"入口（categoryId：当前考试）。树里没有它的内容，只有入口：此页只有标题和返回。
 */
public class SetMoreActivity extends BaseApiActivity {

    public String categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_more);
        categoryId = getIntent().getStringExtra("categoryId");
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
    }
}
