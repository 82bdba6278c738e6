/*
 * Shows a RecyclerView of service options, each row with an optional flash-sale tag, a discount
 * and a term in months, and passes row clicks to an OnItemClickListener. The constructor keeps the
 * caller's list by reference, so the caller's later edits appear after the usual RecyclerView
 * notify calls. context is filled in when a view holder is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.SelectServices;

import app.util.AppUtils;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ServicesViewHolder> {

    //Adapter的数据源
    public List<SelectServices.ListBean> services;
    /**
     * Null until onCreateViewHolder first runs, and then taken from the parent view.
     */
    public Context context;


    public ServicesAdapter(List<SelectServices.ListBean> services) {
        this.services = services;
    }

    @Override
    public ServicesViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        View servicesView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.com_select_services_one_item, parent, false);
        return new ServicesViewHolder(servicesView);
    }

    @Override
    public void onBindViewHolder(ServicesAdapter.ServicesViewHolder holder, int position) {
        SelectServices.ListBean listBean = services.get(position);
        if (listBean != null) {
            // isActivity "1" and "2" both show the 秒杀 tag, while "0" and any other value hide it.
            switch (listBean.getIsActivity()) {
                case "0":
                    ServicesViewHolder.getActivityText(holder).setVisibility(View.GONE);
                    break;
                case "1":
                    ServicesViewHolder.getActivityText(holder).setVisibility(View.VISIBLE);
                    ServicesViewHolder.getActivityText(holder).setText("秒杀");
                    break;
                case "2":
                    ServicesViewHolder.getActivityText(holder).setVisibility(View.VISIBLE);
                    ServicesViewHolder.getActivityText(holder).setText("秒杀");
                    break;
                default:
                    ServicesViewHolder.getActivityText(holder).setVisibility(View.GONE);
                    break;
            }
        }

        // Only the first row can hide its discount. A value under 10, such as "8.5", is shown
        // through AppUtils.format1Decimal with 折 added, while 10 or more hides the rebate text.
        // Later rows always show their discount, even 10. getDiscount must parse as a double, or
        // parseDouble throws.
        if (position == 0) {
            if (Double.parseDouble(services.get(0).getDiscount()) < 10) {//课程折扣小于10，需要显示优惠折扣
                ServicesViewHolder.getServicesLayout(holder).setVisibility(View.VISIBLE);
                ServicesViewHolder.getRebateText(holder).setText(AppUtils.format1Decimal(Double.valueOf(Double.parseDouble(services.get(0).getDiscount()))) + "折");
                ServicesViewHolder.getTimeText(holder).setText(services.get(0).getExpirationDate() + "个月");
            } else {
                //10折就隐藏折扣
                ServicesViewHolder.getRebateText(holder).setVisibility(View.GONE);
                ServicesViewHolder.getTimeText(holder).setText(services.get(0).getExpirationDate() + "个月");
            }
        } else {
            ServicesViewHolder.getRebateText(holder).setText(AppUtils.
                    format1Decimal(Double.valueOf(Double.parseDouble(services.get(position).getDiscount()))) + "折");
            ServicesViewHolder.getTimeText(holder).setText(services.get(position).getExpirationDate() + "个月");
        }
        // The lambda captures the position at bind time. itemClickListener must be set before any
        // tap, because dispatchItemClick calls it without a null check.
        ServicesViewHolder.getServicesLayout(holder).setOnClickListener((View view) -> dispatchItemClick(position, view));
    }

    //分发条目点击事件
    private void dispatchItemClick(int position, View view) {
        itemClickListener.onItemClick(view, position);

    }

    //点击事件回调
    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    //自定义点击事件回调 接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        // services must be non-null. The count is just its size.
        return services.size();
    }

    public static class ServicesViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout servicesLayout;
        public TextView timeText, rebateText, activityText;


        public static RelativeLayout getServicesLayout(ServicesAdapter.ServicesViewHolder holder) {
            return holder.servicesLayout;
        }

        public static TextView getTimeText(ServicesAdapter.ServicesViewHolder holder) {
            return holder.timeText;
        }

        public static TextView getRebateText(ServicesAdapter.ServicesViewHolder holder) {
            return holder.rebateText;
        }

        public static TextView getActivityText(ServicesAdapter.ServicesViewHolder holder) {
            return holder.activityText;
        }

        /**
         * Finds the four views once per holder, and binding reaches them through the static
         * getters.
         */
        public ServicesViewHolder(View itemView) {
            super(itemView);
            servicesLayout = (RelativeLayout) itemView.findViewById(R.id.select_services_l);
            timeText = (TextView) itemView.findViewById(R.id.select_services_time);
            rebateText = (TextView) itemView.findViewById(R.id.select_services_rebate);
            activityText = (TextView) itemView.findViewById(R.id.isactivity_tv);
        }
    }
}
