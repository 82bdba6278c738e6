/*
 * Backs a ListView of headlines: each row shows a title, a visit count, a relative or formatted
 * insert time and a background image, and row taps go to a single listener. setHeadLines replaces
 * the backing list and refreshes. getView recycles row views through a holder stored as the view's
 * tag and rebinds every field. Rows without a head image cycle through three bundled default
 * drawables by position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.view.HomePageViewImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

public class HotHeadLinesAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setHeadLines is called.
     */
    public List<HotHeadLinesData.HotHeadList> headLines = new ArrayList<>();
    /**
     * Shared result of formatDate. It is written only after a successful parse and is returned as
     * it stands otherwise.
     */
    public String formattedDate;
    public OnHeadLineClickListener listener;
    /**
     * getView indexes this with position % 3, so rows 0, 1, 2 and 3 use the one, three, two and
     * one drawables in turn.
     */
    public int[] defaultIcons = {R.mipmap.default_zx_one_icon, R.mipmap.default_zx_three_icon, R.mipmap.default_zx_two_icon};
    public int defaultIconIndex = 0;

    public HotHeadLinesAdapter(Context context) {
        this.context = context;
    }

    // 时间转换后的格式
    public final String formatDate(String date) {
        if (date != null) {
            // The input uses a 24-hour "yyyy-MM-dd HH:mm:ss" pattern. The output keeps only month,
            // day, hour and minute as "MM-dd HH:mm", so the year and the seconds are dropped.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateStamp = null;
            try {
                dateStamp = formatter.parse(date);
                // 格式化日期
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                formattedDate = outputFormat.format(dateStamp);
            } catch (ParseException e) {
                // On a ParseException, formattedDate is left unchanged and that value is returned.
                e.printStackTrace();
            }
        }
        return formattedDate;
    }

    public void setHeadLines(List<HotHeadLinesData.HotHeadList> headLines) {
        // Stores the given list itself, so getCount and getView read the caller's list from then
        // on.
        this.headLines = headLines;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headLines.size();
    }

    @Override
    public Object getItem(int position) {
        return headLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotHeadViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hothead_lines, parent, false);
            holder = new HotHeadViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotHeadViewHolder) convertView.getTag();
        }

        HotHeadLinesData.HotHeadList item = headLines.get(position);
        holder.titleView.setText(item.getTitle());
        // Appends the "阅读" suffix to the visit count.
        holder.readView.setText(item.getVisitnum() + "阅读");

        if (item.getInsertdate() != null) {
            // The result is treated as milliseconds: dividing by 1000 gives seconds and then by 60
            // gives whole minutes. For example, 59000 becomes 59 s and then 0 minutes, so "刚刚" is
            // shown. 60000 becomes 1 minute, so the formatted date is shown. Any negative result
            // also ends up below 1.
            long duration = AppUtils.durationMillis(item.getInsertdate(), AppUtils.nowDateTime());
            long duration1 = duration / 1000;
            long or1 = duration1 / 60;
            if (or1 < 1) {
                holder.dateView.setText("刚刚");
            } else {
                holder.dateView.setText(formatDate(item.getInsertdate()));
            }
        } else {
            // Clears the date text so a recycled row doesn't keep the previous row's date.
            holder.dateView.setText("");
        }

        if (item.getHeadimg().equals("")) {
            int index = position % 3;
            // Clears any URL left on the recycled image view before setting the default drawable
            // as its background.
            holder.backgroundImage.setImageUrl(null, App.imageLoader);
            holder.backgroundImage.setBackgroundResource(defaultIcons[index]);
        } else {
            holder.backgroundImage.setImageUrl(item.getHeadimg(), App.imageLoader);
        }

        // A new listener is attached on every bind and replaces the one from the view's earlier
        // position, so a tap reports this row's position and bean.
        holder.hotHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls whatever listener setListener stored.
                listener.onItemClick(v, position, item);
            }
        });

        return convertView;
    }

    public void setListener(OnHeadLineClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's views, which are found once when the row is inflated and reused through the
     * view's tag.
     */
    public class HotHeadViewHolder {
        public TextView titleView, readView, dateView;
        public HomePageViewImageView backgroundImage;
        public LinearLayout hotHeadLayout;

        public HotHeadViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_read);
            dateView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_date);
            backgroundImage = itemView.findViewById(R.id.examination_encyclopedia_home_ry_background);
            hotHeadLayout = itemView.findViewById(R.id.id_hothead_ly);
        }
    }

    /**
     * Receives the tapped view, the row position and the headline bean for that row.
     */
    public interface OnHeadLineClickListener {
        void onItemClick(View view, int position, HotHeadLinesData.HotHeadList item);
    }
}
