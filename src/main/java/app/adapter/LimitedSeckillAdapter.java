/*
 * Shows limited-offer commodities as rows with a cover image, an optional quantity tip, a title
 * and a price. Tapping a row's panel opens CommodityDetailsActivity for that commodity. The list
 * comes in through setCommodities, and each getView binds one commodity into a SeckillViewHolder
 * cached in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class LimitedSeckillAdapter extends BaseAdapter {

    public List<IndexDataTwo.commodityList> commodities;
    public Context context;

    public LimitedSeckillAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list without calling notifyDataSetChanged, so the caller must trigger a refresh.
     * A null list shows no rows.
     */
    public void setCommodities(List<IndexDataTwo.commodityList> commodities) {
        this.commodities = commodities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return commodities != null ? commodities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The commodity is fetched before any view work. It is final so the click listener below
        // can capture it.
        final IndexDataTwo.commodityList commodity = (IndexDataTwo.commodityList) getItem(position);
        SeckillViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SeckillViewHolder();
            // Inflates with the parent's context. A recycled view reuses its cached holder.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_limited_seckill_item, null, false);
            viewHolder.imageView = (CircleNetworkImage) convertView.findViewById(R.id.limite_kill_img);
            viewHolder.tipView = (TextView) convertView.findViewById(R.id.limite_kill_tip);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.limite_kill_title);
            viewHolder.limitView = (TextView) convertView.findViewById(R.id.limite_kill_price);
            viewHolder.dividerView = convertView.findViewById(R.id.line);
            viewHolder.panelLayout = (LinearLayout) convertView.findViewById(R.id.limit_pannel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SeckillViewHolder) convertView.getTag();
        }

        // Only row 0 hides its divider. Every other row sets it back to VISIBLE, since a recycled
        // view may have been row 0.
        if (getCount() > 0 && position == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        // The cover is loaded by URL through the shared App.imageLoader.
        viewHolder.imageView.setImageUrl(commodity.getCoverUrl(), App.imageLoader);
        // getLimitedNum must be null, empty or an integer string. For example, "30" shows the tip
        // with 30, while "0", null or "" hide it.
        if (commodity.getLimitedNum() != null && !"".equals(commodity.getLimitedNum()) && Integer.parseInt(commodity.getLimitedNum()) > 0) {
            viewHolder.tipView.setText("限量" + commodity.getLimitedNum() + "席");
            viewHolder.tipView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tipView.setVisibility(View.GONE);
        }
        // The long title is preferred. The short title is used when the long one is null or empty.
        viewHolder.titleView.setText(TextUtils.isEmpty(commodity.getLongTitle()) ? commodity.getTitle() : commodity.getLongTitle());
        viewHolder.limitView.setText(commodity.getPrice());
        // The listener is replaced on every bind and captures this row's commodity, so a recycled
        // view opens the item it currently shows.
        viewHolder.panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", commodity.getId());
                // Details always open with toMyCourse true and carry the commodity's own course
                // id.
                intent.putExtra("toMyCourse", true);
                intent.putExtra("courseId", commodity.getCourseId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the views bound per row. Its private fields are reachable from getView because this is
     * a nested class.
     */
    public class SeckillViewHolder {
        private CircleNetworkImage imageView;
        private TextView tipView, titleView, limitView;
        private View dividerView;
        private LinearLayout panelLayout;
    }
}
