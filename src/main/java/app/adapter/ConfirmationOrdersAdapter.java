/*
 * Binds a list of ConfirmationOrdersData to ListView-style rows, one inflated layout per order
 * showing image, title, content, time limit and price. The constructor keeps the given list by
 * reference, so later changes the caller makes to it show after notifyDataSetChanged. getView
 * reuses recycled rows through an OrderViewHolder stored as the view's tag, so child views are
 * looked up only once per inflated row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.ConfirmationOrdersData;

import app.util.AppUtils;

import java.util.List;

/** 订单确认页面 */
public class ConfirmationOrdersAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<ConfirmationOrdersData> orders;

    public ConfirmationOrdersAdapter(Context context, List<ConfirmationOrdersData> orders){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested until a list exists.
        return orders ==null?0: orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes position lies inside the list; there is no bounds or null check here.
        return orders.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderViewHolder holder;
        // A null view means no recycled row is offered, so the holder is built and attached with
        // setTag for later calls to reuse.
        if(view == null){
            holder = new OrderViewHolder();
            view = inflater.inflate(R.layout.adapter_confirmation_orders,null);
            holder.imageView = (NetworkImageView) view.findViewById(R.id.id_img);
            holder.contentView = (TextView) view.findViewById(R.id.id_content);
            holder.limitTimeView = (TextView) view.findViewById(R.id.limit_time);
            holder.priceView = (TextView) view.findViewById(R.id.id_tv_price);
            holder.titleView = (TextView) view.findViewById(R.id.id_title);
            view.setTag(holder);
        }else{
            holder = (OrderViewHolder) view.getTag();
        }

        holder.limitTimeView.setText(orders.get(i).getTime());

        // A url equal to "-1" selects the bundled banner instead of a network load; getUtl must
        // not return null here or equals throws.
        if(orders.get(i).getUtl().equals("-1") ){
            holder.imageView.setDefaultImageResId(R.mipmap.high_banner);
        }else{
            holder.imageView.setImageUrl(orders.get(i).getUtl(), App.imageLoader);
        }

        //价格
        double price = Double.parseDouble(orders.get(i).getPrice());
        // The price string is parsed before this, so it must be numeric; for example "12.5"
        // becomes 12.5, which format2Decimals formats before the currency symbol and unit are
        // wrapped around it.
        String format = AppUtils.format2Decimals(price);
        String amount = "￥" + format + "元";
        holder.priceView.setText(amount);

        // A null, empty or "-1" title puts the content into the title view. Only a real title
        // fills contentView, which is otherwise cleared.
        holder.contentView.setText("");
        if(orders.get(i).getTitle() == null || orders.get(i).getTitle().isEmpty()){
            holder.titleView.setText(orders.get(i).getContent());
        }else{
            if (orders.get(i).getTitle().equals("-1")) {
                holder.titleView.setText(orders.get(i).getContent());
            }else{
                holder.titleView.setText(orders.get(i).getTitle());
                holder.contentView.setText(orders.get(i).getContent());
            }
        }

        return view;
    }


    /**
     * Caches the five child views of one row so rebinding only sets text and images.
     */
    public class OrderViewHolder{

        public NetworkImageView imageView;

        public TextView contentView;

        public TextView titleView;

        public TextView priceView;

        public TextView limitTimeView;
    }
}
