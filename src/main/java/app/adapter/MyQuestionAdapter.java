package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CourseList;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问一级列表
 *
 */
public class MyQuestionAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<CourseList> courses = new ArrayList<>();

    /**
     * courses must not be null, because getCount reads its size without a check.
     */
    public MyQuestionAdapter(Context context, List<CourseList> courses) {
        this.context = context;
        this.courses = courses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.courses.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.courses != null) {
            return this.courses.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseList course = (CourseList) getItem(position);
        MyQuestionViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_question_list_adpter, null);
            viewHolder = new MyQuestionViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.image);
            viewHolder.unreadView = convertView.findViewById(R.id.quiz_Isreadnum);
            viewHolder.courseNameView = convertView.findViewById(R.id.course_name);
            viewHolder.contentView = convertView.findViewById(R.id.conten_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyQuestionViewHolder) convertView.getTag();
        }
        // Only an empty URL skips loading; null is still passed to setImageUrl.
        if (!"".equals(course.getIconUrl())) {
            viewHolder.imageView.setImageUrl(course.getIconUrl(), App.imageLoader);
        }
        viewHolder.courseNameView.setText(course.getTitle());
        // Null or "0" shows "暂无提问". Any other text, "00" included, is shown as the count.
        if (course.getQueNum() != null && !"0".equals(course.getQueNum())) {
            viewHolder.contentView.setText("共" + course.getQueNum() + "条提问");
        } else {
            viewHolder.contentView.setText("暂无提问");
        }
        // The unread badge follows the same rule: it is hidden when the count is null or "0" and
        // shown with the raw text otherwise.
        if (course.getUnReadNum() != null && !"0".equals(course.getUnReadNum())) {
            viewHolder.unreadView.setVisibility(View.VISIBLE);
            viewHolder.unreadView.setText(course.getUnReadNum());
        } else {
            viewHolder.unreadView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class MyQuestionViewHolder {
        public TextView courseNameView;
        public TextView contentView;
        public CircleNetworkImage imageView;
        public TextView unreadView;
    }
}
