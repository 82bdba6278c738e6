/*
 * Lists teacher cards, each with an avatar, a name, optional main-speak text, detail text, a
 * numeric score and a row of five star checkboxes. setTeachers swaps the list and refreshes.
 * getView recycles rows through a tagged TeacherViewHolder, fills the texts from the bean and
 * derives the star count from its average-rating string. A rating of exactly "0" is rewritten to
 * "5" on the bean itself before anything is displayed.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

import app.util.AppUtils;

public class TeacherAdapter extends BaseAdapter {
    /**
     * Kept as a field and reset for each row, so a row whose teacher is null shows no stars.
     */
    public int rating = 0;
    public LayoutInflater inflater;
    /**
     * Null until setTeachers is called. getCount treats null as empty, while getItem reads the
     * list directly.
     */
    public List<CommodityData.TeacherBean> teachers;

    public TeacherAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setTeachers(List<CommodityData.TeacherBean> teachers) {
        this.teachers = teachers;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherViewHolder holder;
        if (convertView == null) {
            holder = new TeacherViewHolder();
            convertView = inflater.inflate(R.layout.adapter_introduction_teachers, null);
            holder.avatarImage = convertView.findViewById(R.id.id_image);
            holder.nameText = convertView.findViewById(R.id.id_tv_name);
            holder.contentText = convertView.findViewById(R.id.id_content);
            holder.teacherMessageText = convertView.findViewById(R.id.id_teacher_message);
            holder.scoreText = convertView.findViewById(R.id.id_check_num);
            holder.starOne = convertView.findViewById(R.id.id_check_one);
            holder.starTwo = convertView.findViewById(R.id.id_check_two);
            holder.starThree = convertView.findViewById(R.id.id_check_three);
            holder.starFour = convertView.findViewById(R.id.id_check_four);
            holder.starFive = convertView.findViewById(R.id.id_check_five);
            convertView.setTag(holder);
        } else {
            holder = (TeacherViewHolder) convertView.getTag();
        }

        rating = 0;
        // A null entry skips this whole block, so rating stays 0 and the switch below leaves every
        // star unchecked.
        if (teachers != null && teachers.get(position) != null) {
            CommodityData.TeacherBean teacher = teachers.get(position);
            holder.avatarImage.setErrorImageResId(R.mipmap.default_icon);
            holder.avatarImage.setImageUrl(teacher.getTeacherIcon(), App.imageLoader);
            holder.nameText.setText(teacher.getTeacherName());

            // The text is set even when it is empty, and visibility is then chosen explicitly,
            // because a recycled row may still be hidden from a previous teacher whose text was
            // empty.
            holder.contentText.setText(teacher.getMainspeak());
            if (TextUtils.isEmpty(teacher.getMainspeak())) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
            }
            holder.teacherMessageText.setText(teacher.getTeacherDetail());
            // Only the exact string "0" is replaced, and the replacement is stored in the bean, so
            // the score shows 5 and all five stars from then on. A string such as "0.0" is not
            // matched and gives 0 stars.
            if("0".equals(teacher.getAvgXing())){
                teacher.setAvgXing("5");
            }
            // The average is parsed as a double, formatted through AppUtils.format1Decimal and
            // given the "分" suffix. A non-numeric avgXing makes Double.valueOf throw
            // NumberFormatException here.
            holder.scoreText.setText(String.format("%s分", AppUtils.format1Decimal(Double.valueOf(teacher.getAvgXing()))));
            // A fractional string such as "4.5" is parsed as a double and truncated to whole stars.
            rating = Double.valueOf(teacher.getAvgXing()).intValue();
        }

        holder.starOne.setChecked(false);
        holder.starTwo.setChecked(false);
        holder.starThree.setChecked(false);
        holder.starFour.setChecked(false);
        holder.starFive.setChecked(false);
        // falls through so every star up to the rating gets checked
        switch (rating) {
            // Cases only ever set stars to checked; all stars are cleared above first, so stars
            // above the rating on a recycled row stay unchecked.
            case 5:
                // For example, avgXing "3.9" gives a rating of 3, so execution enters at case 3
                // and checks starThree, starTwo and starOne before the break.
                holder.starFive.setChecked(true);
            case 4:
                holder.starFour.setChecked(true);
            case 3:
                holder.starThree.setChecked(true);
            case 2:
                holder.starTwo.setChecked(true);
            case 1:
                holder.starOne.setChecked(true);
                break;
            // A rating of 0, a negative value or a value above 5 lands here. For example, "6"
            // shows a score of 6 but no stars.
            default:
                holder.starOne.setChecked(false);
                holder.starTwo.setChecked(false);
                holder.starThree.setChecked(false);
                holder.starFour.setChecked(false);
                holder.starFive.setChecked(false);
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class TeacherViewHolder {
        public TextView nameText;
        public TextView contentText;
        public TextView teacherMessageText;
        public TextView scoreText;
        public CircleNetworkImage avatarImage;
        public CheckBox starOne;
        public CheckBox starTwo;
        public CheckBox starThree;
        public CheckBox starFour;
        public CheckBox starFive;
    }
}
