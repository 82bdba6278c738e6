/*
 * Renders invoice records in a ListView; each row shows the add time, a receipt type and project
 * line, the total price and a status label. getView turns the state code into label text and
 * colour. When the state is null, it shows the remarks text instead, or a fixed unknown label.
 * setReceipts replaces the list and redraws; a null list counts as empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import app.util.AppUtils;

import com.prisavan.bean.InvoiceRecordsData;

import java.util.List;

public class InvoiceRecordsAdapter extends BaseAdapter {

    public List<InvoiceRecordsData.GetReceiptlistsBean> receipts;
    public LayoutInflater                               inflater;
    public Context                                      context;

    public InvoiceRecordsAdapter(Context mActivity) {
        this.inflater = LayoutInflater.from(mActivity);
        this.context = mActivity;
    }

    public void setReceipts(List<InvoiceRecordsData.GetReceiptlistsBean> receipts) {
        this.receipts = receipts;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder;
        if (convertView == null) {
            holder = new InvoiceViewHolder();
            convertView = inflater.inflate(R.layout.adapter_invoice_records, null);
            holder.time = (TextView) convertView.findViewById(R.id.id_time);
            holder.state = (TextView) convertView.findViewById(R.id.id_state);
            holder.classOne = convertView.findViewById(R.id.id_class_one);
            holder.money = convertView.findViewById(R.id.id_money);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) convertView.getTag();
        }
        // The status is drawn only when the row layout has that view.
        if (holder.state != null) {
            // Colour is reset to the default resource before the state check so a recycled row
            // does not keep its previous record's colour; state "2" relies on this default.
            holder.state.setTextColor(context.getResources().getColor(R.color.gff2600));
            // State codes map as "1" invoiced with its own colour, "2" rejected, and "3" awaiting
            // mailing and "0" pending review, both sharing another colour.
            if (null != receipts.get(position).getState()) {
                if (receipts.get(position).getState().equals("1")) {
                    holder.state.setTextColor(context.getResources().getColor(R.color.g00c12f));
                    holder.state.setText("已开票");
                } else if (receipts.get(position).getState().equals("2")) {
                    holder.state.setText("已拒绝");
                } else if (receipts.get(position).getState().equals("3")) {
                    holder.state.setText("待邮寄");
                    holder.state.setTextColor(context.getResources().getColor(R.color.gff7900));
                } else if (receipts.get(position).getState().equals("0")) {
                    holder.state.setText("待审核");
                    holder.state.setTextColor(context.getResources().getColor(R.color.gff7900));
                }
            } else {
                // With no state code, the record's remarks are shown instead, or a fixed unknown
                // label when the remarks are null too.
                if (receipts.get(position).getRemarks() == null) {
                    holder.state.setText("未知");
                } else {
                    holder.state.setText(receipts.get(position).getRemarks());
                }
            }
        }
        holder.time.setText(receipts.get(position).getAddtime());
        String project = receipts.get(position).getReceipttype() + " | " + receipts.get(position).getProject();
        holder.classOne.setText(project);
        // sumPrice must be a numeric string; for example "12.5" is parsed to 12.5 and passed to
        // AppUtils.format2Decimals, then prefixed with the yuan sign.
        String money = "￥" + AppUtils.format2Decimals(Double.parseDouble(receipts.get(position).getSumPrice()));
        holder.money.setText(money);

        return convertView;
    }

    @Override
    public int getCount() {
        return receipts == null ? 0 : receipts.size();
    }

    @Override
    public Object getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class InvoiceViewHolder {
        public TextView             time;
        public TextView             state;
        public TextView             classOne;
        public TextView             money;
    }
}
