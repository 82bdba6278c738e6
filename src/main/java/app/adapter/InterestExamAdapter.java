/*
 * Fills a ListView of question-bank courses from one InterestExam, one row per entry in its course
 * list. getView reuses each row's ViewHolder through the view tag. It sets the title and a chapter
 * and question summary, and picks one of three background images by position. The exam is held by
 * reference, and getCount reads its course list on every call.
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

import com.prisavan.bean.InterestExam;

/**
 * 题库列表(Adapter)
 */
public class InterestExamAdapter extends BaseAdapter {

    public Context context;
    public InterestExam exam;

    public InterestExamAdapter(Context context, InterestExam exam) {
        this.context = context;
        this.exam = exam;
    }

    @Override
    public int getCount() {
        return exam.getCourseList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the course entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated against the parent with attachToRoot false, so its layout params
        // apply without adding it to the parent. Its views are cached in a ViewHolder stored as
        // the tag, and recycled rows read that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.learning_report_item_bk_quesition, parent, false);
            holder.setTitleView((TextView) convertView.findViewById(R.id.learing_report_course_title_tv));
            holder.setIconView((ImageView) convertView.findViewById(R.id.id_image));
            holder.setSubtitleView((TextView) convertView.findViewById(R.id.id_tv_content));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getTitleView().setText(exam.getCourseList().get(position).getTitle());
        // Built from the unit and question counts, so 5 units and 120 questions give "共5章｜120题".
        final String queGroup = "共" + exam.getCourseList().get(position).getUnitNum() + "章"
                + "｜" + exam.getCourseList().get(position).getQueNum() + "题";
        holder.getSubtitleView().setText(queGroup);

        // 设置背景图
        if (position % 3 == 0) {
            holder.getIconView().setImageDrawable(context.getResources().getDrawable(R.mipmap.bk_question_list_bg_one));
        } else if (position % 3 == 1) {
            holder.getIconView().setImageDrawable(context.getResources().getDrawable(R.mipmap.bk_question_list_bg_two));
        } else {
            holder.getIconView().setImageDrawable(context.getResources().getDrawable(R.mipmap.bk_question_list_bg_three));
        }

        return convertView;
    }

    public class ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public void setSubtitleView(TextView subtitleView) {
            this.subtitleView = subtitleView;
        }
    }

}
