/*
 * Lists pre-exam escort subjects in a ListView, each row with a name, a price and a checkbox that
 * reflects the entry's check flag. The list and a callback arrive through the constructor. The
 * list is read directly, so it must not be null. getView looks the three views up on every call
 * and stores them in the row's holder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.PreexamEscort;

import java.text.DecimalFormat;
import java.util.List;

public class PreexamEscortAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public PreexamEscortCallback callback;
    public List<PreexamEscort> escorts;
    /**
     * Pattern "#.00" always prints two decimals but forces no integer digit: 12.5 becomes "12.50"
     * and 0.5 becomes ".50".
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.00");

    public PreexamEscortAdapter(Context context, List<PreexamEscort> escorts, PreexamEscortCallback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.escorts = escorts;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PreexamEscortViewHolder holder;
        if (convertView == null) {
            holder = new PreexamEscortViewHolder();
            convertView = inflater.inflate(R.layout.preexam_escort_adapter_item, parent, false);
            convertView.setTag(holder);
        }else{
            holder = (PreexamEscortViewHolder) convertView.getTag();
        }
        holder.nameText = convertView.findViewById(R.id.preexam_name);
        holder.priceText = convertView.findViewById(R.id.preexam_price);
        holder.checkBox = convertView.findViewById(R.id.preexam_check);

        holder.nameText.setText(escorts.get(position).getSubjectName());
        holder.priceText.setText("¥" + priceFormat.format(escorts.get(position).getPrice()));
        // The checkbox is set from the data on every bind, so a recycled row shows this entry's
        // state.
        holder.checkBox.setChecked(escorts.get(position).isCheck());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return escorts.size();
    }

    @Override
    public Object getItem(int i) {
        return escorts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface PreexamEscortCallback {
        /**
         * Defaults to doing nothing, so an implementation may leave it out.
         */
        default void onClick(View view, int position) {
        }
    }

    public class PreexamEscortViewHolder {
        public TextView nameText;
        public TextView priceText;
        public CheckBox checkBox;
    }
}
