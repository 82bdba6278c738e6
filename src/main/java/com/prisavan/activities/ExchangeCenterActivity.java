/*
 * Shows the exchange center layout; its only behavior is the back icon, which finishes the
 * activity.
 */
package com.prisavan.activities;

import android.os.Bundle;

import cn.talnono.R;

/**
 * "我的"页的兑换中心入口。树里没有它的内容，只有入口：此页只有标题和返回。
 */
public class ExchangeCenterActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_center);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
    }
}
