/*
 * Shows one row per course with its count of wrong answers. A course with a count above zero shows
 * the count layout and a practice label; a course with zero shows the empty layout. Tapping a row
 * with wrong answers opens WrongOrCollectUnitListActivity with the course's title, count and id,
 * plus the source page when there is one. Tapping a row with no wrong answers does nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.WrongOrCollectUnitListActivity;
import com.prisavan.bean.WrongTopics;

import java.util.List;

/**
 * 错题列表的适配器
 */
public class WrongTopicsAdapter extends BaseAdapter {
    public Context context;
    public List<WrongTopics.WrongListBean> wrongList;
    /**
     * 来源页面，跳转时作为 fromClass 传递
     */
    public String fromClass;
    /**
     * 考试标题
     */
    public String examTitle;

    /**
     * Keeps the list object from wrongTopics and stores pageClazz as fromClass. The click handler
     * calls isEmpty on fromClass, so it must not be null.
     */
    public WrongTopicsAdapter(Context context, WrongTopics wrongTopics,String pageClazz) {
        this.context = context;
        wrongList = wrongTopics.getWrongList();
        examTitle = wrongTopics.getExamTitle();
        fromClass = pageClazz;
    }

    @Override
    public int getCount() {
        // wrongList must be non-null here; there is no null check.
        return wrongList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the course bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WrongTopicHolder holder;
        if (convertView == null) {
            holder = new WrongTopicHolder();
            // Inflated against parent without attaching, so the row keeps the sizes set in its
            // layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.wrong_topics_adapter_item, parent, false);
            holder.courseTitleView = (TextView) convertView.findViewById(R.id.course_title_tv);
            holder.topicsNumView = (TextView) convertView.findViewById(R.id.topics_num_tv);
            holder.practiceView = (TextView) convertView.findViewById(R.id.practice_tv);
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
            holder.topicsNumLayout = (LinearLayout) convertView.findViewById(R.id.topics_num_ll);
            holder.topicsNoNumLayout = (LinearLayout) convertView.findViewById(R.id.topics_no_num_ll);
            convertView.setTag(holder);
        } else {
            holder = (WrongTopicHolder) convertView.getTag();
        }
        holder.courseTitleView.setText(wrongList.get(position).getTitle());
        // Adding an empty string turns the count into text, because setText with an int would look
        // it up as a string resource id.
        holder.topicsNumView.setText(wrongList.get(position).getNum() + "");
        // Both branches set all three views, so a recycled row never keeps the layout state of the
        // course it showed before.
        if (wrongList.get(position).getNum() > 0) {
            holder.topicsNumLayout.setVisibility(View.VISIBLE);
            holder.topicsNoNumLayout.setVisibility(View.GONE);
            holder.practiceView.setVisibility(View.VISIBLE);
        } else {
            holder.topicsNoNumLayout.setVisibility(View.VISIBLE);
            holder.topicsNumLayout.setVisibility(View.GONE);
            holder.practiceView.setVisibility(View.GONE);
        }
        // The listener is set again on each bind so it uses this row's position, and it reads the
        // course from the list only when tapped.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrongList.get(position).getNum() > 0) {
                    Intent intent = new Intent(context, WrongOrCollectUnitListActivity.class);
                    intent.putExtra("acTitle", wrongList.get(position).getTitle());
                    intent.putExtra("num", wrongList.get(position).getNum());
                    intent.putExtra("courseId", wrongList.get(position).getCourseId());
                    // The state is passed as the string "1", not as an int.
                    intent.putExtra("state","1");
                    // An empty fromClass leaves the extra out entirely instead of passing an empty
                    // string.
                    if (!fromClass.isEmpty()){
                        intent.putExtra("fromClass",fromClass);
                    }
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * 错题标签的holder
     */
    public class WrongTopicHolder {
        public LinearLayout itemContainer;
        /**
         * 课程标题
         */
        public TextView courseTitleView;
        /**
         * 错题数目
         */
        public TextView topicsNumView;
        /**
         * 开始练习
         */
        public TextView practiceView;
        /**
         * 错题数目的布局
         */
        public LinearLayout topicsNumLayout;
        /**
         * 无错题数目布局
         */
        public LinearLayout topicsNoNumLayout;
    }
}
