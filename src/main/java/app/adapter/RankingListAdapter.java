/*
 * Shows a ranking list in which the top three rows get medal images and the rest show their
 * 1-based rank number, each row with a head image, a count and a nickname. setList swaps in a new
 * list and rebinds, and rows are reused through a holder kept in the view's tag. Rank is taken
 * from the row position, so the list must already be in ranking order.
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

import com.prisavan.App;
import com.prisavan.bean.RankingData;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class RankingListAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public List<RankingData.ListBean> list = null;

    /**
     * A null or empty URL is passed on as an empty string, so every row, reused or not, gets a
     * setImageUrl call with App.imageLoader.
     */
    public final void loadHeadImage(CircleNetworkImage circleNetworkImage, String url) {
        if (url != null && url.length() > 0) {
            circleNetworkImage.setImageUrl(url, App.imageLoader);
        } else {
            circleNetworkImage.setImageUrl("", App.imageLoader);
        }
    }

    public RankingListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list by reference; null is allowed and shows no rows.
     */
    public void setList(List<RankingData.ListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RankingViewHolder holder;
        if (convertView == null) {
            holder = new RankingViewHolder();
            convertView = inflater.inflate(R.layout.adapter_ranking_list, null);
            holder.rankView = (TextView) convertView.findViewById(R.id.id_rank_list);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.id_tv_number);
            holder.rankImageView = (ImageView) convertView.findViewById(R.id.id_rank_image);
            holder.headImageView = (CircleNetworkImage) convertView.findViewById(R.id.head_portrait_cnwi);
            convertView.setTag(holder);
        } else {
            holder = (RankingViewHolder) convertView.getTag();
        }

        // Positions 0 to 2 hide the number and show the matching medal; position 5, for example,
        // shows the text "6" instead.
        if (position == 0) {
            holder.rankView.setVisibility(View.GONE);
            holder.rankImageView.setVisibility(View.VISIBLE);
            holder.rankImageView.setImageResource(R.mipmap.ranking_one);
        } else if (position == 1) {
            holder.rankView.setVisibility(View.GONE);
            holder.rankImageView.setVisibility(View.VISIBLE);
            holder.rankImageView.setImageResource(R.mipmap.ranking_two);
        } else if (position == 2) {
            holder.rankView.setVisibility(View.GONE);
            holder.rankImageView.setVisibility(View.VISIBLE);
            holder.rankImageView.setImageResource(R.mipmap.ranking_three);
        } else {
            // Both the number and the medal view are set in every branch, since a recycled row may
            // have shown the other one.
            holder.rankView.setVisibility(View.VISIBLE);
            holder.rankImageView.setVisibility(View.GONE);
            holder.rankView.setText(String.valueOf(position + 1));
        }
        loadHeadImage(holder.headImageView, list.get(position).getHeadImg());
        holder.numberView.setText(list.get(position).getCount());
        holder.nameView.setText(list.get(position).getNickName());
        return convertView;
    }

    /**
     * Row views are looked up once at inflation and reused on each bind.
     */
    public class RankingViewHolder {
        public TextView rankView;
        public TextView nameView;
        public TextView numberView;
        public ImageView rankImageView;
        public CircleNetworkImage headImageView;
    }

}
