/*
 * Shows a list of classes with a cover image, a title, a subtitle, a struck-through original price
 * and a current price. Covers load through Glide into a RoundAnyImageView, and text fields are
 * cleared when a value is missing. Rows are reused through a PracticalClassHolder kept in each
 * view's tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MainFindCourseData;
import com.prisavan.view.RoundAnyImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class PracticalClassAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * getCount returns 0 while this is null.
     */
    private List<MainFindCourseData.ZxListBean> items;

    public PracticalClassAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PracticalClassHolder holder;
        // A new row is inflated without a parent and its five views are cached in the holder;
        // recycled rows take the holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_practical_class, null);
            holder = new PracticalClassHolder();
            holder.coverView = (RoundAnyImageView) view.findViewById(R.id.item_imageview);
            holder.titleTv = (TextView) view.findViewById(R.id.id_tv_title);
            holder.subtitleTv = (TextView) view.findViewById(R.id.id_tv_content);
            holder.costPriceTv = (TextView) view.findViewById(R.id.id_tv_old_price);
            holder.priceTv = (TextView) view.findViewById(R.id.id_tv_now_price);
            view.setTag(holder);
        } else {
            holder = (PracticalClassHolder) view.getTag();
        }
        // A cover URL loads with the placeholder shown while loading and on failure. With no URL,
        // the placeholder resource itself is loaded, which also replaces any image left from a
        // recycled row.
        if (items.get(position).getCover() != null) {
            Glide.with(context).load(items.get(position).getCover())
                    .placeholder(R.mipmap.icon_no_image_show)
                    .error(R.mipmap.icon_no_image_show)
                    .into(holder.coverView);
        } else {
            Glide.with(context).load(R.mipmap.icon_no_image_show)
                    .into(holder.coverView);
        }
        // A null title, subtitle or price clears the text, so a recycled row does not keep
        // showing the previous item's text.
        if (items.get(position).getTitle() != null) {
            holder.titleTv.setText(items.get(position).getTitle());
        } else {
            holder.titleTv.setText("");
        }
        if (items.get(position).getSubtitle() != null) {
            holder.subtitleTv.setText(items.get(position).getSubtitle());
        } else {
            holder.subtitleTv.setText("");
        }
        if (items.get(position).getCostprice() != null) {
            holder.costPriceTv.setText(items.get(position).getCostprice());
            // The strike flag is OR'd in so the view's other paint flags are kept.
            holder.costPriceTv.setPaintFlags(holder.costPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 给原价加中间横线
        } else {
            holder.costPriceTv.setText("");
        }
        if (items.get(position).getPrice() != null) {
            holder.priceTv.setText(items.get(position).getPrice());
        } else {
            holder.priceTv.setText("");
        }

        // Each bind sets a new click listener on the whole row, which passes the row view to the
        // static onItemClick.
        view.setOnClickListener(view1 -> {
            onItemClick(view1);
        });
        return view;
    }

    /**
     * Static, so it receives only the clicked row view, not the position or the item.
     */
    public static void onItemClick(View view) {

    }

    /**
     * Its fields are written directly by getView and hold the views of one row.
     */
    public class PracticalClassHolder {
        private RoundAnyImageView coverView;  // 封面图片
        private TextView titleTv;  // 标题
        private TextView subtitleTv;  // 内容简介
        private TextView costPriceTv;  // 原价
        private TextView priceTv;  // 售价
    }
}
