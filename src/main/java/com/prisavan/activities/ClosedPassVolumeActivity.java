/*
 * Shows a fixed list of five test-paper entries that must be bought and sends the user on to order
 * confirmation. Tapping any row opens a dialog saying the paper must be bought, whose buy button
 * opens ConfirmationOrdersActivity, while the bottom buy button opens it directly.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HighFrequencyListContentData;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CustomDialog;

import app.util.PermissionUtil;

import app.adapter.HighFrequencyAdapter;

/**
 * 秘密通关卷轴
 */
public class ClosedPassVolumeActivity extends BaseApiActivity implements View.OnClickListener {

    //问题列表
    public ListView questionBankList;

    public TextView buyButton;


    /**
     * Built locally by getReaourceses and handed to the adapter.
     */
    public List<HighFrequencyListContentData> dataList;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_pass_volume);

        initView();
    }

    /**
     * 初始化控制
     */
    public final void initView() {

        buyButton = findViewById(R.id.id_buy);
        buyButton.setOnClickListener(this);


        // Must run before the adapter below is created, since the adapter receives dataList.
        getReaourceses();

        //初始化高频列表
        questionBankList = findViewById(R.id.id_list_question_bank);
        HighFrequencyAdapter adapter = new HighFrequencyAdapter(3, dataList, this);
        questionBankList.setAdapter(adapter);

        // Every row opens the same purchase dialog; the position is not used.
        questionBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //显示弹窗
                showDialogBuy();
            }
        });
    }

    /**
     * 获取数据
     */
    public final void getReaourceses() {
        dataList = new ArrayList<>();
        // Five identical entries are created here; nothing is loaded from the network.
        for (int i = 0; i < 5; i++) {
            HighFrequencyListContentData data = new HighFrequencyListContentData("秘密通关卷轴", 0,
                    "难度 4.7          1728人已做",false);
            dataList.add(data);
        }
    }

    /**
     * 显示支付弹窗
     */
    public final void showDialogBuy() {
        View view = View.inflate(this.context, R.layout.dialog_need_buy, null);
        TextView message = view.findViewById(R.id.id_message);
        message.setText("该试卷需要购买才能够做题，请先购买！");
        // The dialog is shown before its buttons are looked up and wired.
        CustomDialog dialog = new CustomDialog(this.context, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();

        TextView cancel = dialog.findViewById(R.id.id_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The buy button opens order confirmation without dismissing the dialog.
        TextView buy = view.findViewById(R.id.id_commit);
        buy.setText("购买");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到确认订单页
                Intent intent = new Intent(ClosedPassVolumeActivity.this, ConfirmationOrdersActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // When setStatusBarLightMode returns false, the status bar gets a translucent black colour
        // instead, alpha 0x55 over black.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the buy button is registered with this listener; any other id falls through to the
        // empty default.
        switch (view.getId()) {
            case R.id.id_buy://购买
                //跳转到确认订单页
                Intent intent = new Intent(this, ConfirmationOrdersActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
