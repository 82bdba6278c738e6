/*
 * Shows recommended orders, each row with an avatar loaded from a URL, a nickname, phone, time,
 * title and price. setOrders stores the given list reference and notifies the view. getCount
 * reports zero until a non-null list is set. getView inflates item_recommend_order_list once per
 * new row and caches its six views in a ViewHolder held in the row's tag. It then rebinds every
 * view from the order at that position, so recycled rows carry no values from an earlier order.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RecommendOrderListBean;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class RecommendOrderAdapter extends BaseAdapter {
    public Context context;
    /**
     * Not copied: changes the owner makes to this list show after notifyDataSetChanged, and
     * getItem and getView index it directly.
     */
    public List<RecommendOrderListBean.OrderNumList> orders;

    public RecommendOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null empties the list view, since getCount then returns zero.
     */
    public void setOrders(List<RecommendOrderListBean.OrderNumList> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent but not attached, so the row keeps the layout params
            // from its XML inside the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_order_list, viewGroup, false);
            holder.setAvatar((CircleNetworkImage) convertView.findViewById(R.id.iv_avatar));
            holder.setNicknameView((TextView) convertView.findViewById(R.id.tv_nickname));
            holder.setPhoneView((TextView) convertView.findViewById(R.id.tv_phone));
            holder.setTimeView((TextView) convertView.findViewById(R.id.tv_time));
            holder.setTitleView((TextView) convertView.findViewById(R.id.tv_title));
            holder.setPriceView((TextView) convertView.findViewById(R.id.tv_price));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is set on each bind with the app-wide loader held in App.imageLoader, so a
        // recycled row gets the current order's icon.
        holder.getAvatar().setImageUrl(orders.get(i).getIcon(), App.imageLoader);
        // Nickname is wrapped in parentheses, e.g. "Amy" shows as "(Amy)". When it is empty the
        // view is cleared, so a recycled row does not show the previous order's nickname.
        if (!TextUtils.isEmpty(orders.get(i).getNickname())) {
            holder.getNicknameView().setText("(" + orders.get(i).getNickname() + ")");
        } else {
            holder.getNicknameView().setText("");
        }
        // Phone, time and title are set unconditionally, so each bind replaces the recycled row's
        // text for these three views.
        holder.getPhoneView().setText(orders.get(i).getTel());
        holder.getTimeView().setText(orders.get(i).getAddTime());
        holder.getTitleView().setText(orders.get(i).getTitle());
        // Price is prefixed with the yuan sign, e.g. "99" shows as "￥99". When it is empty the old
        // text is cleared, just as with the nickname.
        if (!TextUtils.isEmpty(orders.get(i).getRealPrice())) {
            holder.getPriceView().setText("￥" + orders.get(i).getRealPrice());
        } else {
            holder.getPriceView().setText("");
        }
        return convertView;
    }

    /**
     * Holds the six row views found once at inflation; the getters and setters only read and write
     * the public fields.
     */
    public class ViewHolder {
        public CircleNetworkImage avatar;
        public TextView nicknameView;
        public TextView phoneView;
        public TextView timeView;
        public TextView titleView;
        public TextView priceView;

        public CircleNetworkImage getAvatar() {
            return avatar;
        }

        public void setAvatar(CircleNetworkImage avatar) {
            this.avatar = avatar;
        }

        public TextView getNicknameView() {
            return nicknameView;
        }

        public void setNicknameView(TextView nicknameView) {
            this.nicknameView = nicknameView;
        }

        public TextView getPhoneView() {
            return phoneView;
        }

        public void setPhoneView(TextView phoneView) {
            this.phoneView = phoneView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getPriceView() {
            return priceView;
        }

        public void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }
    }

}
