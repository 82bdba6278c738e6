/*
 * Shows a list of evaluation labels, one text view per TiWenStar, each with its selected state
 * copied from the bean's isSelected flag. The constructor stores the caller's list and getView
 * reads it directly, so changing a bean's selection and then calling notifyDataSetChanged redraws
 * the highlight.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.TiWenStar;

import java.util.List;

public class TiWenStarAdapter extends BaseAdapter {
    public Context context;
    public List<TiWenStar> stars;

    public TiWenStarAdapter(Context context, List<TiWenStar> stars) {
        super();
        this.context = context;
        this.stars = stars;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TiWenViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiwen_star, null);
            holder = new TiWenViewHolder();
            holder.assessText = convertView
                    .findViewById(R.id.assess_tx);
            convertView.setTag(holder);
        } else {
            holder = (TiWenViewHolder) convertView.getTag();
        }
        // getItem is overridden to return TiWenStar, so no cast is needed here.
        TiWenStar star = getItem(position);
        holder.assessText.setText(star.getEvaluate());
        // The selected state is applied on every bind, so a recycled row doesn't keep the previous
        // row's highlight.
        holder.assessText.setSelected(star.isSelected());
        return convertView;
    }

    @Override
    public int getCount() {
        return stars == null ? 0 : stars.size();
    }

    @Override
    public TiWenStar getItem(int position) {
        return stars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TiWenViewHolder {
        public TextView assessText;
    }

}
