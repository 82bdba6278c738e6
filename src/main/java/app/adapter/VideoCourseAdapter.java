/*
 * Shows a list of video courses with cover, title and study progress. setCourses copies the given
 * items into the adapter's own list and refreshes, and getView reuses row views through a
 * CourseViewHolder kept in the view tag. A rate of 0 shows a start-study icon, and any other rate
 * shows a learned-percentage text, while the progress bar takes the rate directly. Row taps are
 * forwarded to the OnCourseClickListener with the row's view, index and course.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.VideoCourseBean;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频课程列表
 */
public class VideoCourseAdapter extends BaseAdapter {

    /**
     * 数据源
     */
    public List<VideoCourseBean> courses = new ArrayList<>();
    /**
     * 点击通知事件
     */
    public OnCourseClickListener clickListener;

    /**
     * 设置课程详情回调
     */
    public interface OnCourseClickListener {
        /**
         * 点击其中某一项课程
         * @param pos 点击课程索引
         * @param course 点击课程内容
         */
        void onCourseClick(View view, int pos, VideoCourseBean course);
    }

    /**
     * 重置数据并刷新界面
     */
    public void setCourses(List<VideoCourseBean> list) {
        // Copying instead of keeping the caller's list means later changes to that list do not
        // reach the adapter until setCourses is called again.
        this.courses.clear();
        this.courses.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        CourseViewHolder holder;
        // A null view means a new row is inflated and its holder stored in the tag; otherwise the
        // holder from an earlier inflation is reused.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mycourse_videocourse_item, parent, false);
            holder = new CourseViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CourseViewHolder) view.getTag();
        }
        // Copied into a local so the click listener captures this row's index.
        int pos = i;
        VideoCourseBean course = courses.get(pos);
        holder.getCoverImage().setImageUrl(course.getCover(), App.imageLoader);
        holder.getTitleText().setText(course.getTitle());
        // The rate goes straight to setProgress, so its scale depends on the bar's maximum set in
        // the layout.
        holder.getProgressBar().setProgress(course.getRate());
        // Exactly 0 shows only the start icon; any other value, such as 45, hides the icon and
        // shows "已学习45%".
        if (course.getRate() == 0) {
            holder.getLearnedText().setVisibility(View.GONE);
            holder.getStartStudyIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getStartStudyIcon().setVisibility(View.GONE);
            holder.getLearnedText().setVisibility(View.VISIBLE);
            holder.getLearnedText().setText("已学习" + course.getRate() + "%");
        }
        // A new listener is set on every bind, replacing the one from the row's previous position.
        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (getClickListener() != null) {
                    getClickListener().onCourseClick(view, pos, course);
                }
            }
        });
        return view;
    }

    public OnCourseClickListener getClickListener() {
        return clickListener;
    }

    public void setCourseClickListener(OnCourseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up each row view once per inflation so getView can bind by getter without repeated
     * findViewById calls.
     */
    public class CourseViewHolder {
        public RelativeLayout itemLayout;
        public CircleNetworkImage coverImage;
        public TextView discountText;
        public TextView titleText;
        public TextView learnedText;
        public ProgressBar progressBar;
        public ImageView startStudyIcon;

        public CourseViewHolder(View view) {
            itemLayout = view.findViewById(R.id.video_course_item_rl);
            coverImage = view.findViewById(R.id.mycourse_video_course_cover);
            discountText = view.findViewById(R.id.preferential_tv);
            titleText = view.findViewById(R.id.mycourse_video_course_title);
            learnedText = view.findViewById(R.id.learned_tv);
            progressBar = view.findViewById(R.id.study_loading_progress);
            startStudyIcon = view.findViewById(R.id.start_study_iv);
        }

        public RelativeLayout getItemLayout() {
            return itemLayout;
        }

        public ImageView getStartStudyIcon() {
            return startStudyIcon;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getLearnedText() {
            return learnedText;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public CircleNetworkImage getCoverImage() {
            return coverImage;
        }
    }
}
