/*
 * Lists commission records, each row showing the buyer's nickname, the paid amount, a commission
 * amount and a label built from the record's title. getView parses the commission string as a
 * float, and its sign picks the text color, the sign prefix and the label.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.FanliOrder;

import java.util.List;

public class FanliOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setOrders is called; getCount reports 0 until then.
     */
    private List<FanliOrder.JsonArrayBean> orders;

    public FanliOrderAdapter(Context context) {
        this.context = context;
    }

    public void setOrders(List<FanliOrder.JsonArrayBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView, so each bind starts from the
        // layout's default texts and colors.
        convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
        // The holder looks up its four views in its constructor and is not stored in a tag.
        FanliOrderHolder holder = new FanliOrderHolder(convertView);
        holder.getPurchaserView().setText(orders.get(position).getNickname());
        holder.getAmountView().setText(orders.get(position).getRealPrice());
        //如果是负的，金额就显示红色的 否则是黑色
        if (Float.valueOf(orders.get(position).getFanli()) < 0) {
            holder.getCommissionView().setTextColor(context.getResources().getColor(R.color.red));
            holder.getCommissionView().setText(orders.get(position).getFanli());
            String st = "退款金额(" + orders.get(position).getTitle() + ")";
            holder.getTitleView().setText(st);
        } else if (Float.valueOf(orders.get(position).getFanli()) > 0) {
            holder.getCommissionView().setTextColor(context.getResources().getColor(R.color.black));
            holder.getCommissionView().setText("+" + orders.get(position).getFanli());
            String st = "推广佣金(" + orders.get(position).getTitle() + ")";
            holder.getTitleView().setText(st);
        } else {
            holder.getCommissionView().setTextColor(context.getResources().getColor(R.color.black));
            holder.getCommissionView().setText(orders.get(position).getFanli());
        }
        return convertView;
    }

    /**
     * Wraps the views of one freshly inflated row, found once in the constructor.
     */
    public class FanliOrderHolder {
        private TextView amountTv;
        private TextView purchaserTv;
        private TextView titleTv;
        private TextView commissionTv;

        public FanliOrderHolder(View itemView) {
            amountTv = itemView.findViewById(R.id.turnover_amount_tv);
            purchaserTv = itemView.findViewById(R.id.purchaser_tv);
            commissionTv = itemView.findViewById(R.id.commission_tv);
            titleTv = itemView.findViewById(R.id.order_title_tv);
        }

        public TextView getPurchaserView() {
            return purchaserTv;
        }

        public TextView getCommissionView() {
            return commissionTv;
        }

        public TextView getAmountView() {
            return amountTv;
        }

        public TextView getTitleView() {
            return titleTv;
        }
    }
}
