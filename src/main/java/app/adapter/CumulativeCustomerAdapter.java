/*
 * Shows customers with an avatar, a nickname, a deal amount and a validity period in days. The
 * list starts null and is supplied later through setCustomers, which triggers a redraw. getView
 * recycles rows through a CumulativeCustomerHolder kept in each row's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CumulativeCustomer;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class CumulativeCustomerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setCustomers is called; getCount treats that as an empty list.
     */
    private List<CumulativeCustomer> customers;

    public CumulativeCustomerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and notifies so the attached view binds its rows again.
     */
    public void setCustomers(List<CumulativeCustomer> customers) {
        this.customers = customers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list instead of throwing, so the adapter can be attached before the
        // data arrives.
        int count = 0;
        if (customers != null) {
            count = customers.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CumulativeCustomerHolder holder;
        // Only a fresh row has its views looked up; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new CumulativeCustomerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cumulative_customer_adapter_item, parent, false);
            holder.setAvatarView(convertView.findViewById(R.id.icon_cni));
            holder.setNicknameView(convertView.findViewById(R.id.nickname_tv));
            holder.setDealPriceView(convertView.findViewById(R.id.dealPrice_tv));
            holder.setDayView(convertView.findViewById(R.id.day_tv));
            convertView.setTag(holder);
        } else {
            holder = (CumulativeCustomerHolder) convertView.getTag();
        }

        // Read once per bind and used for all four fields.
        CumulativeCustomer customer = customers.get(position);
        holder.getAvatarView().setImageUrl(customer.getIcon(), App.imageLoader);
        holder.getNicknameView().setText(customer.getNickname());
        // The labels are joined with the raw values, so a deal price of 99 and a day count of 30
        // show "成交金额：￥99" and "有效期：30天".
        holder.getDealPriceView().setText("成交金额：￥" + customer.getDealPrice());
        holder.getDayView().setText("有效期：" + customer.getDay() + "天");
        return convertView;
    }

    /**
     * Caches the four child views of one row through setters and getters.
     */
    public class CumulativeCustomerHolder {
        private CircleNetworkImage avatarView;
        private TextView nicknameTv;
        private TextView dealPriceTv;
        private TextView dayTv;

        public TextView getDayView() {
            return this.dayTv;
        }

        public TextView getDealPriceView() {
            return this.dealPriceTv;
        }

        public CircleNetworkImage getAvatarView() {
            return this.avatarView;
        }

        public TextView getNicknameView() {
            return this.nicknameTv;
        }

        public void setDayView(TextView dayTv) {
            this.dayTv = dayTv;
        }

        public void setDealPriceView(TextView dealPriceTv) {
            this.dealPriceTv = dealPriceTv;
        }

        public void setAvatarView(CircleNetworkImage avatarView) {
            this.avatarView = avatarView;
        }

        public void setNicknameView(TextView nicknameTv) {
            this.nicknameTv = nicknameTv;
        }
    }
}
