/*
 * Drives a ListView of either course previews or course videos, chosen by the mode given to the
 * constructor: mode 1 uses the preview list and any other value uses the video list. The two lists
 * are set separately and kept by reference, and each setter rebinds the view. getCount and getItem
 * read only the list for the current mode, and a null list counts as empty. Each row shows a
 * title, the teacher's name and avatar, a status button and a homework button. A homework click is
 * passed to the matching listener with the row's bean.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.MainStudyCourseData;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

import app.util.DebouncedClickListener;

public class MainStudyCourseAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater mInflater;
    /**
     * Set at construction with no setter, so one adapter instance serves only one of the two
     * lists.
     */
    public int mode;

    // 课程预习
    public List<MainStudyCourseData.PreviewListBean> previewList;
    /**
     * Optional: homework clicks are ignored while it is null.
     */
    public PreviewClickListener previewListener = null;

    // 课程视频
    public List<MainStudyCourseData.VideoListBean> videoList;
    public VideoClickListener videoListener = null;

    public MainStudyCourseAdapter(Context context, int mode) {
        this.mode = mode;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mode == 1) {
            return previewList != null ? previewList.size() : 0;
        } else {
            return videoList != null ? videoList.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mode == 1) {
            return previewList.get(position);
        } else {
            return videoList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Both modes inflate the same row layout, so the holder fields are shared. Every field
            // must be set on each bind for a recycled row to show the right entry.
            convertView = mInflater.inflate(R.layout.adapter_main_study_preview, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.teacherView = (TextView) convertView.findViewById(R.id.id_tv_teacher_name);
            holder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.id_head_portrait);
            holder.actionButton = (TextView) convertView.findViewById(R.id.id_to_listen_class);
            holder.homeworkButton = (TextView) convertView.findViewById(R.id.id_home_work);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches below bind the same fields in the same way, each from its own list. A
        // change to one branch's styling or click wiring needs the same change in the other.
        if (mode == 1) {
            // 课程预习
            holder.titleView.setText(previewList.get(position).getTitle());
            holder.teacherView.setText(previewList.get(position).getTeacherInfo().getTeachername());
            holder.avatarView.setImageUrl(previewList.get(position).getTeacherInfo().getTeachericon(), App.imageLoader);
            // A rate of exactly 100 shows the completed state with a left icon and its own
            // background and text color. Any other rate shows the "go to class" state and clears
            // the icon, so a recycled row does not keep the completed icon.
            if (previewList.get(position).getRate() == 100) {
                holder.actionButton.setText("已完成");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.main_study_icon_right), null, null, null); //设置左图标
                holder.actionButton.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.g65b71b));
            } else {
                holder.actionButton.setText("去听课");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); //清除图标
                holder.actionButton.setBackgroundResource(R.drawable.fragment_main_study_btn_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.gff9c00));
                holder.actionButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                    }
                });
            }
            // 预习作业
            holder.homeworkButton.setOnClickListener(v -> onPreviewClick(position, v));
        } else {
            // 课程视频
            holder.titleView.setText(videoList.get(position).getTitle());
            holder.teacherView.setText(videoList.get(position).getTeacherInfo().getTeachername());
            holder.avatarView.setImageUrl(videoList.get(position).getTeacherInfo().getTeachericon(), App.imageLoader);
            if (videoList.get(position).getRate() == 100) {
                holder.actionButton.setText("已完成");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.main_study_icon_right), null, null, null); //设置左图标
                holder.actionButton.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.g65b71b));
            } else {
                holder.actionButton.setText("去听课");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); //清除图标
                holder.actionButton.setBackgroundResource(R.drawable.fragment_main_study_btn_bg);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.gff9c00));
                holder.actionButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                    }
                });
            }
            // 作业
            holder.homeworkButton.setOnClickListener(v -> onVideoClick(position, v));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView titleView, teacherView, actionButton, homeworkButton;
        public CircleNetworkImage avatarView;
    }

    /**
     * Takes the bean from the preview list when the click happens, and does nothing when no
     * listener is set.
     */
    private void onPreviewClick(int position, View view) {
        if (previewListener != null) {
            previewListener.onClick(previewList.get(position));
        }
    }

    private void onVideoClick(int position, View view) {
        if (videoListener != null) {
            videoListener.onClick(videoList.get(position));
        }
    }

    /**
     * Keeps the caller's list rather than a copy and asks the ListView to rebind. When mode is not
     * 1, the list is stored but never shown.
     */
    public void setPreviewList(List<MainStudyCourseData.PreviewListBean> previewList) {
        this.previewList = previewList;
        // 通知数据改变
        notifyDataSetChanged();
    }

    public interface PreviewClickListener {
        void onClick(MainStudyCourseData.PreviewListBean preview);
    }

    public void setPreviewListener(PreviewClickListener listener) {
        previewListener = listener;
    }

    /**
     * Video counterpart of setPreviewList; its rows show only when mode is not 1.
     */
    public void setVideoList(List<MainStudyCourseData.VideoListBean> videoList) {
        this.videoList = videoList;
        // 通知数据改变
        notifyDataSetChanged();
    }

    public interface VideoClickListener {
        void onClick(MainStudyCourseData.VideoListBean video);
    }

    public void setVideoListener(VideoClickListener listener) {
        videoListener = listener;
    }
}
