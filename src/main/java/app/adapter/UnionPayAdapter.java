/*
 * Lists banks for selection. Each row shows the bank name and an icon that Glide loads from the
 * bank's icon value, with a local icon looked up by bank code shown while loading and on failure.
 * Rows are recycled through a ViewHolder kept in the view tag.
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

import com.prisavan.bean.UnionPay;

import java.util.ArrayList;

import app.util.ResourceIconMapper;
import com.bumptech.glide.Glide;

public class UnionPayAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<UnionPay> banks;

    public UnionPayAdapter(Context context, ArrayList<UnionPay> banks) {
        this.context = context;
        // Keeps the caller's list by reference, so changes made outside the adapter show up after
        // a refresh.
        this.banks = banks;
    }

    @Override
    public int getCount() {
        return banks == null ? 0 : banks.size();
    }

    @Override
    public UnionPay getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            // Inflates with no parent, so the ListView supplies the row's layout params when it
            // attaches it.
            convertView = inflater.inflate(R.layout.item_unionpay_bank, null);
            holder.iconView = convertView.findViewById(R.id.bank_image);
            holder.nameView = convertView.findViewById(R.id.lbl_unionpay_bank_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UnionPay bank = getItem(position);

        // The bank code is trimmed before ResourceIconMapper looks it up. The same local icon is
        // both the placeholder and the error image, so a row always has a bank icon while the
        // remote one is loading or missing.
        Glide.with(context)
                .load(bank.getIcon())
                .placeholder(ResourceIconMapper.getBankIcon(bank.getBankcode().trim()))
                .error(ResourceIconMapper.getBankIcon(bank.getBankcode().trim()))
                .into(holder.iconView);

        holder.nameView.setText(bank.getBankname());

        return convertView;
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}
