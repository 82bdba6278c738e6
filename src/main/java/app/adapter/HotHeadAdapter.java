/*
 * Adapts a list of headline entries into rows with a title, a read count, a relative or formatted
 * time and a header image, and passes row taps to an OnItemClickListener. setData swaps in the
 * caller's list and redraws. getView binds each row through a ViewHolder whose static getters
 * expose its views. formatTime turns a full timestamp string into month-day and hour-minute text
 * and keeps the last result in the formattedTime field.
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

import app.util.AppUtils;
import com.prisavan.App;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.view.HomePageViewImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotHeadAdapter extends BaseAdapter {
    public Context context;
    public List<HotHeadLinesData.HotHeadList> hotHeadList = new ArrayList<>();
    /**
     * Holds the last formatTime result; that same value is returned again when the next input is
     * null or fails to parse.
     */
    public String formattedTime;

    public interface OnItemClickListener {
        void onItemClick(View v, int position, HotHeadLinesData.HotHeadList exerciseBean);
    }

    public OnItemClickListener itemClickListener;

    public HotHeadAdapter(Context context) {
        this.context = context;
    }

    /**
     * 将输入的时间格式化为"月-日 时:分"的格式
     */
    public final String formatTime(String inputTime) {
        if (inputTime != null) {
            // Input must match "yyyy-MM-dd HH:mm:ss"; the parser uses the default locale, while
            // the output format is fixed to Locale.US.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = inputFormat.parse(inputTime);
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                // 格式化为"月-日"和"时:分"
                formattedTime = outputFormat.format(date);
            } catch (ParseException e) {
                // After a parse failure the stack trace is printed and formattedTime is left as it
                // was.
                e.printStackTrace();
            }
        }
        return formattedTime;
    }

    public void setData(List<HotHeadLinesData.HotHeadList> hotHeadLists) {
        // The list is stored by reference, not copied, so later changes by the caller appear on
        // the next redraw.
        this.hotHeadList = hotHeadLists;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the view to it.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hothead_lines, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HotHeadLinesData.HotHeadList data = hotHeadList.get(position);

        // 绑定数据到ViewHolder中
        ViewHolder.getTitleView(holder).setText(data.getTitle()); // 设置标题
        // The visit count is shown with the suffix 阅读 ("read") appended.
        ViewHolder.getReadView(holder).setText(data.getVisitnum() + "阅读");

        // When the insert date is null, the date view is cleared, so a recycled row does not keep
        // the date text it showed before.
        if (data.getInsertdate() != null) { // 检查InsertDate不为空
            // The duration is divided by 1000 and then by 60 with integer division, which turns
            // milliseconds into whole minutes; 45000 gives 0 and shows 刚刚 ("just now"), while
            // 60000 or more shows the formatted timestamp.
            long distanceTime = AppUtils.durationMillis(data.getInsertdate(), AppUtils.nowDateTime()) / 1000 / 60;
            if (distanceTime < 1) {
                ViewHolder.getDateView(holder).setText("刚刚");
            } else {
                ViewHolder.getDateView(holder).setText(formatTime(data.getInsertdate()));
            }
        } else {
            ViewHolder.getDateView(holder).setText("");
        }

        // 如果没有图片，设置默认图片
        if (data.getHeadimg().equals("")) {
            // An empty image URL passes null to clear any image left from a recycled row, then
            // falls back to the default background; getHeadimg must not return null, since equals
            // is called on it.
            ViewHolder.getBackgroundView(holder).setImageUrl(null, App.imageLoader);
            ViewHolder.getBackgroundView(holder).setBackgroundResource(R.mipmap.default_page_img);
        } else {
            ViewHolder.getBackgroundView(holder).setImageUrl(data.getHeadimg(), App.imageLoader);
        }

        // 处理点击事件
        ViewHolder.getContainer(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind and captures this row's position and data;
                // setItemClickListener must have been called before a row is tapped.
                itemClickListener.onItemClick(v, position, data);
            }
        });
        return convertView;
    }

    public static OnItemClickListener getItemClickListener(HotHeadAdapter adapter) {
        return adapter.itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // The count follows the current list, so setData must be given a list, not null.
        return hotHeadList.size();
    }

    @Override
    public Object getItem(int position) {
        return hotHeadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView readView;
        public TextView dateView;
        public HomePageViewImageView backgroundView;
        public LinearLayout container;


        public ViewHolder(View view) {
            // 使用findViewById来获取控件
            titleView = view.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readView = view.findViewById(R.id.examination_encyclopedia_home_ry_read);
            dateView = view.findViewById(R.id.examination_encyclopedia_home_ry_date);
            backgroundView = view.findViewById(R.id.examination_encyclopedia_home_ry_background);
            container = view.findViewById(R.id.id_hothead_ly);
        }

        public static TextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getReadView(ViewHolder holder) {
            return holder.readView;
        }

        public static TextView getDateView(ViewHolder holder) {
            return holder.dateView;
        }

        public static HomePageViewImageView getBackgroundView(ViewHolder holder) {
            return holder.backgroundView;
        }

        public static LinearLayout getContainer(ViewHolder holder) {
            return holder.container;
        }


    }
}
