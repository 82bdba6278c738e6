/*
 * Lists recharge options in a RecyclerView. Each row shows a title and a price, formatted to two
 * decimals and placed into the set_money string. Clicks and long clicks are forwarded to the
 * OnRechargeItemListener set through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.RechargeCoin;

import java.util.List;

import app.util.AppUtils;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> {

    public List<RechargeCoin> items;
    public Context context;
    public OnRechargeItemListener listener;

    public RechargeAdapter(List<RechargeCoin> items){
        this.items=items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ViewHolder.getCurrencyText(holder).setText(items.get(position).getTitle());
        // Uses the context saved in onCreateViewHolder. The price passes through
        // AppUtils.format2Decimals before it fills the set_money format.
        ViewHolder.getPriceText(holder).setText(String.format(context.getString(R.string.set_money), AppUtils.format2Decimals(items.get(position).getPrice())));
        // The listener receives the position captured at this bind.
        holder.itemView.setOnClickListener(view -> handleClick(position, view));
        holder.itemView.setOnLongClickListener(view -> handleLongClick(view));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved so onBindViewHolder can read string resources.
        context=parent.getContext();
        View view= LayoutInflater.from(context).inflate(R.layout.my_wallet_adapter_item,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Must be called before any tap, since handleClick and handleLongClick call the listener
     * directly.
     */
    public void setListener(OnRechargeItemListener listener) {
        this.listener = listener;
    }

    public interface OnRechargeItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view);
    }

    private void handleClick(int position, View v) {
        listener.onItemClick(v,position);
    }

    /**
     * Returning true consumes the long press, so the normal click does not fire as well.
     */
    private boolean handleLongClick( View v) {
        listener.onItemLongClick(v);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView priceText;
        public TextView currencyText;

        public ViewHolder(View itemView) {
            super(itemView);
            priceText=itemView.findViewById(R.id.price_tv);
            currencyText=itemView.findViewById(R.id.school_currency_tv);
        }

        public static TextView getPriceText(ViewHolder holder) {
            return holder.priceText;
        }

        public static TextView getCurrencyText(ViewHolder holder) {
            return holder.currencyText;
        }
    }
}
