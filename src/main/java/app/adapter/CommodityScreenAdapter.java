/*
 * Shows course entries in a RecyclerView, with entries flagged as titles drawn from a title layout
 * and the rest from a normal layout. setCourses replaces the list and refreshes every row.
 * getItemViewType turns the title flag into view type 1 or 0. onCreateViewHolder uses that type to
 * pick the layout, and the holder uses it to decide whether to look up the image. A tap on a row's
 * text goes to the listener from setListener, along with the row's layout position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.FanliCategory;

import java.util.List;

//右侧筛选列表Adapter
public class CommodityScreenAdapter extends RecyclerView.Adapter<CommodityScreenAdapter.ScreenViewHolder> {
    /**
     * Null until setCourses is called; getItemCount then reports 0, so RecyclerView does not ask
     * for view types or bindings.
     */
    public List<FanliCategory.ExamListBean.CourseListBean> courses;
    public ServicesAdapter.OnItemClickListener listener;

    public void setCourses(List<FanliCategory.ExamListBean.CourseListBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the normal row type 0 instead of throwing.
        if (position >= 0 && position < courses.size()) {
            return courses.get(position).getIsTitle() ? 1 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ScreenViewHolder holder, int position) {
        holder.titleText.setText(courses.get(position).getTitle());
        // Only title rows (type 1) look up the image, so on normal rows iconImage is null and this
        // is skipped.
        if (holder.iconImage != null) {//隐藏图片
            holder.iconImage.setVisibility(View.GONE);
        }
    }

    @Override
    public ScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 1 ? R.layout.item_commodity_screen_right_title
                        : R.layout.item_commodity_screen_right_normal,
                parent, false);
        return new ScreenViewHolder(view, viewType);
    }

    public class ScreenViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleText;
        public ImageView iconImage;

        public ScreenViewHolder(View itemView, int viewType) {
            super(itemView);
            titleText = itemView.findViewById(R.id.ItemText);

            if (viewType == 1) {
                iconImage = itemView.findViewById(R.id.id_image);
            }

            titleText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it reflects the row's current place in
                // the layout.
                listener.onItemClick(titleText, getLayoutPosition());
            }
        }
    }

    public static ServicesAdapter.OnItemClickListener getListener(CommodityScreenAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(ServicesAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }
}
