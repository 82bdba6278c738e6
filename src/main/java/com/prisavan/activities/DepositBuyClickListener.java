/*
 * Handles the pay button for the row chosen in DepositItemClickListener, using the position
 * captured when that row was clicked. At click time it looks the item up in the bean the item
 * listener holds. An item whose isBuy is "1" gets a repeat-purchase alert; any other value, null
 * included, starts buyCourse with the item's id and deposit amount.
 */
package com.prisavan.activities;

import android.text.TextUtils;
import android.view.View;

public class DepositBuyClickListener implements View.OnClickListener {
    public final DepositItemClickListener itemClickListener;
    public final int position;

    @Override
    public void onClick(View view) {
        // TextUtils.equals accepts null, so a missing isBuy counts as not bought.
        if (TextUtils.equals("1", this.itemClickListener.activityBean.getList().get(this.position).getIsBuy())) {
            this.itemClickListener.activity.showSimpleAlert("提示", "您已购买过该商品\n请勿重复购买", "确定", new DepositConfirmCallback(this));
        } else {
            this.itemClickListener.activity.buyCourse(this.itemClickListener.activityBean.getList().get(this.position).getId(), this.itemClickListener.activityBean.getList().get(this.position).getDepositAmount());
        }
    }

    public DepositBuyClickListener(DepositItemClickListener itemClickListener, int i) {
        this.itemClickListener = itemClickListener;
        this.position = i;
    }
}
