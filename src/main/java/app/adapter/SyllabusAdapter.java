/*
 * Lists Syllabus entries in a list view, one row per entry, showing duration, title, teacher,
 * course name and a live-status badge. The list arrives after construction through
 * setSyllabusList, which also triggers a redraw; until then getCount reports no rows. Rows are
 * recycled through a SyllabusViewHolder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavan.bean.Syllabus;

import java.util.ArrayList;

public class SyllabusAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public ArrayList<Syllabus> syllabusList;

    /**
     * Stores the list reference and asks the view to redraw; passing null empties the view because
     * getCount then returns 0.
     */
    public void setSyllabusList(ArrayList<Syllabus> syllabusList) {
        this.syllabusList = syllabusList;
        notifyDataSetChanged();
    }

    public Context context;

    /**
     * The inflater is created once from context and reused for every row.
     */
    public SyllabusAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return syllabusList == null ? 0 : syllabusList.size();
    }

    @Override
    public Object getItem(int position) {
        return syllabusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SyllabusViewHolder syllabusViewHolder;
        if (convertView == null) {
            syllabusViewHolder = new SyllabusViewHolder();
            // Inflated with a null parent, so the row's layout params come from the list view when
            // it adds the row.
            convertView = inflater.inflate(R.layout.adapter_study_new, null);
            syllabusViewHolder.timeView = (TextView) convertView.findViewById(R.id.id_tv_time);
            syllabusViewHolder.titleView = (TextView) convertView.findViewById(R.id.id_tv_title);
            syllabusViewHolder.teacherView = (TextView) convertView.findViewById(R.id.id_tv_teacher_name);
            syllabusViewHolder.courseNameView = (TextView) convertView.findViewById(R.id.id_tv_course_name);
            syllabusViewHolder.livingView = (TextView) convertView.findViewById(R.id.id_tv_living);
            syllabusViewHolder.livingLayout = (LinearLayout) convertView.findViewById(R.id.id_rl_living);
            syllabusViewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.id_image_start);
            convertView.setTag(syllabusViewHolder);
        } else {
            syllabusViewHolder = (SyllabusViewHolder) convertView.getTag();
        }
        syllabusViewHolder.timeView.setText(syllabusList.get(position).getLiveDuration());
        syllabusViewHolder.titleView.setText(syllabusList.get(position).getTitle());
        syllabusViewHolder.teacherView.setText(syllabusList.get(position).getTeacher());
        syllabusViewHolder.courseNameView.setText(syllabusList.get(position).getCourseName());
        // getTimerHintDate selects the badge: "1" means live (直播中), "0" means ended (已结束), and any
        // other value means not started (未开始). Every branch sets the icon visibility, label, text
        // colour, background and compound drawables, so a recycled row never keeps another state's
        // look.
        if (syllabusList.get(position).getTimerHintDate().equals("1")) {
            syllabusViewHolder.statusIcon.setVisibility(View.VISIBLE);
            syllabusViewHolder.livingView.setText("直播中");
            syllabusViewHolder.livingView.setTextColor(context.getResources().getColor(R.color.white));
            syllabusViewHolder.livingLayout.setBackgroundResource(R.drawable.study_new_living_bg);
            // Clears any drawables on all four sides of the status text.
            syllabusViewHolder.livingView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Glide loads the live icon into statusIcon, which is visible only for live rows.
            Glide.with(context).load(R.drawable.icon_living_new_white)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(syllabusViewHolder.statusIcon);
        } else if (syllabusList.get(position).getTimerHintDate().equals("0")) {
            // Ended and not-started rows hide the icon and use the same grey text and no_begin
            // background; only the label differs.
            syllabusViewHolder.statusIcon.setVisibility(View.GONE);
            syllabusViewHolder.livingView.setText("已结束");
            syllabusViewHolder.livingView.setTextColor(context.getResources().getColor(R.color.g979797));
            syllabusViewHolder.livingLayout.setBackgroundResource(R.drawable.study_new_living_bg_no_begin);
            syllabusViewHolder.livingView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            syllabusViewHolder.statusIcon.setVisibility(View.GONE);
            syllabusViewHolder.livingView.setText("未开始");
            syllabusViewHolder.livingView.setTextColor(context.getResources().getColor(R.color.g979797));
            syllabusViewHolder.livingLayout.setBackgroundResource(R.drawable.study_new_living_bg_no_begin);
            syllabusViewHolder.livingView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return convertView;
    }

    /**
     * Holds the row's sub-views so that recycled rows skip the findViewById calls.
     */
    public class SyllabusViewHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView teacherView;
        public TextView courseNameView;
        public TextView livingView;
        public ImageView statusIcon;
        public LinearLayout livingLayout;

    }
}
