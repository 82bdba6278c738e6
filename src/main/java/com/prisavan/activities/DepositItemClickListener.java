/*
 * Gives the goods list single selection. A click clears every item's checked flag, sets the flag
 * on the clicked item, shows the active pay button in place of the gray one, and gives it a
 * DepositBuyClickListener for that position. It then notifies the adapter so the checkboxes redraw
 * from the flags.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.AdapterView;

import com.prisavan.bean.DepositActivityBean;

public class DepositItemClickListener implements AdapterView.OnItemClickListener {
    public final DepositActActActivity activity;
    public final DepositActivityBean activityBean;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        for (int i2 = 0; i2 < this.activityBean.getList().size(); i2++) {
            this.activityBean.getList().get(i2).setChecked(false);
        }
        this.activityBean.getList().get(i).setChecked(true);
        if (this.activityBean.getList().get(i).isChecked()) {
            DepositActActActivity.getNowPayDepositView(this.activity).setVisibility(View.VISIBLE);
            DepositActActActivity.getNowPayDepositGrayView(this.activity).setVisibility(View.GONE);
            // Each click installs a new listener on the button, replacing the one from the
            // previous selection.
            DepositActActActivity.getNowPayDepositView(this.activity).setOnClickListener(new DepositBuyClickListener(this, i));
        }
        DepositActActActivity.getGoodsAdapter(this.activity).notifyDataSetChanged();
    }

    public DepositItemClickListener(DepositActActActivity activity, DepositActivityBean activityBean) {
        this.activity = activity;
        this.activityBean = activityBean;
    }
}
