/*
 * Shows a completed invoice request: the current device time, plus the state label and amount
 * passed in the launching intent's "state" and "money" extras.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import app.util.PermissionUtil;

import cn.talnono.R;

/**
 * 申请发票成功界面
 */
public class InvoiceApplySuccessActivity extends BaseApiActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply_success);
        showInvoiceInfo();
    }

    /**
     * 显示发票信息
     */
    public final void showInvoiceInfo() {
        TextView timeTv = (TextView) findViewById(R.id.id_tv_time);
        // The time comes from the device clock when the screen opens, not from the server reply.
        timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis()));
        TextView messageTv = (TextView) findViewById(R.id.id_tv_message);
        messageTv.setText(getIntent().getStringExtra("state"));
        TextView moneyTv = (TextView) findViewById(R.id.id_tv_money);
        // The amount string is shown as passed, after a fixed currency sign.
        moneyTv.setText("\uffe5" + getIntent().getStringExtra("money"));
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        //如果前景色是白色修改沉浸式通知栏颜色
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }
}
