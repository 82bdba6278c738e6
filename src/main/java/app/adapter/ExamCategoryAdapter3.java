/*
 * Lists exams as rows of icon and short title and reports a tapped row's exam id and position to a
 * listener. Icons load through Volley's NetworkImageView with the shared App.imageLoader, falling
 * back to a fixed default image when an item has no icon URL.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

public class ExamCategoryAdapter3 extends RecyclerView.Adapter<ExamCategoryAdapter3.ExamViewHolder> {
    public List<ExamByCategory.ExamListBean> items;
    // context
    public Context context;
    public ExamCategoryAdapter3.ExamItemClickListener listener;

    public ExamCategoryAdapter3(List<ExamByCategory.ExamListBean> items) {
        this.items = items;
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is only filled in when a row is first created, so it stays null until the list
        // lays out.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_category, parent, false);
        ExamViewHolder holder = new ExamViewHolder(v);
        return holder;
    }

    public final void setImageUrl(NetworkImageView img, String url) {
        // Null and empty URLs both fall back to the default image, so every bound row issues an
        // image request.
        if (url != null && url.length() > 0) {
            img.setImageUrl(url, App.imageLoader);
        } else {
            img.setImageUrl("http://img.example/default.jpg", App.imageLoader);
        }
    }
    @Override
    public void onBindViewHolder(ExamViewHolder holder, final int position) {
        String shorttitle = items.get(position).getShorttitle();
        ExamViewHolder.getTitle(holder).setText(shorttitle);
        setImageUrl(ExamViewHolder.getIcon(holder), items.get(position).getIconurl());
        // The click listener is replaced on every bind so the lambda captures this row's position;
        // listener must already be set, as handleItemClick calls it without a null check.
        holder.itemView.setOnClickListener(v->handleItemClick(position,v));
    }

    private void handleItemClick(int position, View v) {
        // Passes the exam's id, read from items at tap time, along with the view and position.
        listener.onItemClick(v, items.get(position).getId(), position);
    }

    public void setItemClickListener(ExamItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {

        /*********** 图标 ***********/
        public NetworkImageView iconIv;
        /*********** 课程名称 ***********/
        public TextView titleTv;

        public ExamViewHolder(View itemView) {
            super(itemView);
            iconIv = (NetworkImageView) itemView.findViewById(R.id.examitem_iv);
            titleTv = (TextView) itemView.findViewById(R.id.examitem_tv);
        }

        public static NetworkImageView getIcon(ExamViewHolder holder){
            return holder.iconIv;
        }

        public static TextView getTitle(ExamViewHolder holder){
            return holder.titleTv;
        }
    }
    //条目点击回调
    public interface ExamItemClickListener {
        void onItemClick(View v, String id, int position);
    }
}
