/*
 * Lists withdrawal records, with each row showing the amount, the time and a status label whose
 * text and colour come from the server's state string. Tapping a row opens WithdrawDetailsActivity
 * with that record's fields as intent extras. The list comes in through setCommissionNums, which
 * also refreshes the view.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.WithdrawDetailsActivity;
import com.prisavan.bean.RecommendCommissionListBean;

import java.util.List;

public class WithdrawAdapter extends BaseAdapter {
    /**
     * Null until setCommissionNums is called; getCount treats that as no rows.
     */
    private List<RecommendCommissionListBean.CommissionNumList> commissionNums;
    private Context context;

    public WithdrawAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself and redraws the rows.
     */
    public void setCommissionNums(List<RecommendCommissionListBean.CommissionNumList> commissionNums) {
        this.commissionNums = commissionNums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commissionNums != null ? commissionNums.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return commissionNums.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        WithdrawViewHolder holder = null;
        if (view == null) {
            holder = new WithdrawViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_withdraw_list, parent, false);
            // The amount text goes into the view with id tv_nickname.
            holder.setMoneyView(view.findViewById(R.id.tv_nickname));
            holder.setStateView(view.findViewById(R.id.tv_state));
            holder.setTimeView(view.findViewById(R.id.tv_time));

            view.setTag(holder);
        } else {
            holder = (WithdrawViewHolder) view.getTag();
        }

        // The amount follows a fixed prefix, so a money value of 50 shows as "提现金额  ￥50".
        holder.getMoneyView().setText("提现金额  ￥" + commissionNums.get(position).getMoney());
        holder.getTimeView().setText(commissionNums.get(position).getAddTime());

        // Maps server state text to a label and colour. A state outside these four shows its own
        // text in grey, so a recycled view never keeps the label of the record that used it before.
        if (commissionNums.get(position).getState().equals("拒绝兑换")) {//提现失败
            // equals is called on getState, so a record's state must not be null.
            holder.getStateView().setText("申请被拒");
            holder.getStateView().setTextColor(Color.parseColor("#F09488"));
        } else if (commissionNums.get(position).getState().equals("提现成功")) {//提现成功
            holder.getStateView().setText("审核通过");
            holder.getStateView().setTextColor(Color.parseColor("#8DD4B0"));
        } else if (commissionNums.get(position).getState().equals("待审核")) {//待审核
            holder.getStateView().setText("审核中");
            holder.getStateView().setTextColor(Color.parseColor("#888888"));
        } else if (commissionNums.get(position).getState().equals("等待微信扫码")) {//等待微信扫码
            holder.getStateView().setText("等待微信扫码");
            holder.getStateView().setTextColor(Color.parseColor("#888888"));
        } else {
            holder.getStateView().setText(commissionNums.get(position).getState());
            holder.getStateView().setTextColor(Color.parseColor("#888888"));
        }

        // Each bind sets a new listener in place of the old one, so a recycled row opens the
        // record now at its position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry the raw state string, not the label shown in the row. Fields
                // are read at tap time, so if setCommissionNums has replaced the list meanwhile,
                // the entry at the same index in the new list is used.
                context.startActivity(new Intent(context, WithdrawDetailsActivity.class)
                        .putExtra("money", commissionNums.get(position).getMoney())
                        .putExtra("title", commissionNums.get(position).getTitle())
                        .putExtra("addTime", commissionNums.get(position).getAddTime())
                        .putExtra("state", commissionNums.get(position).getState())
                        .putExtra("reason", commissionNums.get(position).getReason())
                        .putExtra("id", commissionNums.get(position).getId()));
            }
        });
        return view;
    }

    /**
     * Holds a row's three text views; they are set once when the row is inflated and reused on
     * every later bind.
     */
    public class WithdrawViewHolder {
        private TextView moneyView, stateView, timeView;


        public TextView getMoneyView() {
            return moneyView;
        }

        public void setMoneyView(TextView moneyView) {
            this.moneyView = moneyView;
        }

        public TextView getStateView() {
            return stateView;
        }

        public void setStateView(TextView stateView) {
            this.stateView = stateView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }
    }
}
