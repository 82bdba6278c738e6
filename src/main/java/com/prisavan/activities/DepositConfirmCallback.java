/*
 * Button callback for the repeat-purchase alert: it reaches the activity through the buy listener
 * and its item listener, and only dismisses the dialogs.
 */
package com.prisavan.activities;

import android.view.View;

import app.ui.BaseDialog;

public class DepositConfirmCallback implements BaseDialog.ButtonCallback {
    public final DepositBuyClickListener buyClickListener;

    public DepositConfirmCallback(DepositBuyClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }

    @Override
    public void onButtonClick(int position, View dialog) {
        this.buyClickListener.itemClickListener.activity.dismissDialogs();
    }
}
