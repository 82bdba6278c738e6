/*
 * Feeds a ListView-style widget with one row per consumption or recharge record. The caller passes
 * a list to setConsumptions, which triggers a refresh. getCount then sizes the list, and getView
 * fills each row, reusing recycled rows through a ConsumptionViewHolder stored in the view's tag.
 * The sign of each record's amount decides both the row icon and whether a plus sign is shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ConsumptionDetail;

import app.util.AppUtils;

import java.util.List;

/**消费明细Adapter
 */
public class ConsumptionAdapter extends BaseAdapter {
    public Context context;
    /**
     * Stays null until setConsumptions is called; getCount reports zero rows in that state.
     */
    public List<ConsumptionDetail> consumptions;

    public ConsumptionAdapter(Context context) {
        this.context = context;
    }

    public void setConsumptions(List<ConsumptionDetail> consumptions) {
        this.consumptions = consumptions;
        // The widget only re-reads getCount and redraws after this notification; replacing the
        // list without it would leave stale rows on screen.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return consumptions != null ? consumptions.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return consumptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the records
        // themselves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ConsumptionViewHolder viewHolder;
        // A null view means no recycled row is available. The layout is inflated against the
        // parent without being attached to it, and its child views are looked up once and cached
        // in the holder kept as the view's tag.
        if (view == null) {
            viewHolder = new ConsumptionViewHolder();
            view  = LayoutInflater.from(context).inflate(R.layout.consumption_details_adapter_item, viewGroup, false);
            viewHolder.setTypeIcon((ImageView) view.findViewById(R.id.buy_type_iv));
            viewHolder.setTypeText((TextView) view.findViewById(R.id.buy_type_tv));
            viewHolder.setOrderNumberText((TextView) view.findViewById(R.id.order_number_tv));
            viewHolder.setTimeText((TextView) view.findViewById(R.id.consumption_time_tv));
            viewHolder.setAmountText((TextView) view.findViewById(R.id.consumption_tv));
            view.setTag(viewHolder);

        } else {
            viewHolder = (ConsumptionViewHolder) view.getTag();
        }
        // Every field below is written on each call, because a recycled row still shows the
        // previous record's values.
        ConsumptionDetail detail = consumptions.get(i);
        //判断是否是充值消费
        viewHolder.getTypeIcon().setImageResource(detail.getAmount().doubleValue() < 0 ?
                R.mipmap.buy_commodity : R.mipmap.recharge_icon);
        //消费类型
        viewHolder.getTypeText().setText(detail.getTitle());
        String OrderId = detail.getOrderid();
        // An order id that is empty or only whitespace, such as "  ", hides the order line. The
        // text is also cleared so that a recycled row keeps no old number.
        if (OrderId.trim().length()>0){
            viewHolder.getOrderNumberText().setVisibility(View.VISIBLE);
            // The set_order_id string is used as a format pattern, with the order id as its
            // argument.
            viewHolder.getOrderNumberText().setText(String.format(context.getString(R.string.set_order_id), OrderId));
        }else {
            viewHolder.getOrderNumberText().setVisibility(View.GONE);
            viewHolder.getOrderNumberText().setText("");
        }
        //充值或消费时间
        viewHolder.getTimeText().setText(detail.getAddtime());
        //充值或者消费值
        viewHolder.getAmountText().setText(detail.getAmount().doubleValue() < 0 ?
                AppUtils.format2Decimals(detail.getAmount()) :
                 "+"+AppUtils.format2Decimals(detail.getAmount()));

        return view;
    }

    /**
     * Holds the five child views of one row so they are found only once per inflated row.
     */
    public class ConsumptionViewHolder {
        public ImageView typeIcon;

        public TextView typeText;

        public TextView timeText;

        public TextView amountText;
        public TextView orderNumberText;


        public TextView getOrderNumberText() {
            return orderNumberText;
        }

        public void setOrderNumberText(TextView orderNumberText) {
            this.orderNumberText = orderNumberText;
        }

        public ImageView getTypeIcon() {
            return typeIcon;
        }

        public void setTypeIcon(ImageView typeIcon) {
            this.typeIcon = typeIcon;
        }

        public TextView getTypeText() {
            return typeText;
        }

        public void setTypeText(TextView typeText) {
            this.typeText = typeText;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public void setTimeText(TextView timeText) {
            this.timeText = timeText;
        }

        public TextView getAmountText() {
            return amountText;
        }

        public void setAmountText(TextView amountText) {
            this.amountText = amountText;
        }

    }
}
