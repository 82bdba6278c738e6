/*
 * Supplies rows for a course list, one per SelectCourseData.ListBean, each showing a title, a
 * formatted price, a tag line and up to four teacher avatars with names. setCourses copies the
 * given items into the adapter's own list and redraws. getView reuses row views through a
 * ViewHolder but rebuilds the tag and teacher children on every bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.SelectCourseData;
import com.prisavan.view.CircleNetworkImage;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter2 extends BaseAdapter {
    public Context context;
    /**
     * Owned list that setCourses refills; it starts empty and is never reassigned, so getCount
     * always sees a list.
     */
    public List<SelectCourseData.ListBean> courses = new ArrayList<>();
    public LayoutInflater inflater;

    public CourseListAdapter2(Context context) {
        this.context = context;
    }

    /**
     * The argument must not be null, because addAll iterates it; clearing first leaves the adapter
     * holding exactly the new items.
     */
    public void setCourses(List<SelectCourseData.ListBean> courses) {
        this.courses.clear();
        this.courses.addAll(courses);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return (courses != null ? courses.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_select_course_list_fragment, null);

            holder.titleView = convertView.findViewById(R.id.id_tv_title);
            holder.priceView = convertView.findViewById(R.id.id_money);
            holder.tagLayout = convertView.findViewById(R.id.id_ll);
            holder.teacherLayout = convertView.findViewById(R.id.id_ll_teacher);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectCourseData.ListBean dataBean = courses.get(position);

        // The title joins the course name and title with a hyphen.
        holder.titleView.setText(dataBean.getCoursename() + "-" + dataBean.getTitle());

        // The price string must parse as a double, or Double.parseDouble throws
        // NumberFormatException.
        holder.priceView.setText(AppUtils.formatNumber(Double.parseDouble(dataBean.getPrice())));

        List<String> tagList = dataBean.getTagList();
        // Tag views are removed first so a recycled row does not append to the previous row's
        // tags.
        holder.tagLayout.removeAllViews();
        if (tagList != null && tagList.size() > 0) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int y = 0; y < tagList.size(); y++) {
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.g656565));
                // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_12_sp));
                textView.setLayoutParams(paramsLinear);
                // Every tag but the last gets a " · " separator: tags A, B and C render as "A · ",
                // "B · " and "C".
                if ((tagList.size() - 1) == y) {
                    textView.setText(tagList.get(y));
                } else
                    textView.setText(tagList.get(y) + " · ");
                holder.tagLayout.addView(textView);
            }
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }

        // Teacher views are cleared on every bind.
        holder.teacherLayout.removeAllViews();
        if (dataBean.getTeacherList() != null && dataBean.getTeacherList().size() > 0) {
            for (int x = 0; x < dataBean.getTeacherList().size(); x++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (x == 0) {
                    // The first avatar has no left margin and 5 px on the right; later ones get 5
                    // px on both sides.
                    params.setMargins(0, 0, 5, 0);
                } else params.setMargins(5, 0, 5, 0);

                View teacher_item = LayoutInflater.from(context).inflate(R.layout.item_teacher_layout, null);
                teacher_item.setLayoutParams(params);

                CircleNetworkImage networkImage = teacher_item.findViewById(R.id.teacher_icon);
                TextView nameView = teacher_item.findViewById(R.id.teacher_nick);

                networkImage.setImageUrl(dataBean.getTeacherList().get(x).getTeachericon(), App.imageLoader);
                nameView.setText(dataBean.getTeacherList().get(x).getTeachername());            // 教师姓名
                holder.teacherLayout.addView(teacher_item);
                // The break runs after the item is added, so indexes 0 to 3 are shown: at most
                // four teachers, however long the list is.
                if (x == 3) {
                    break;
                }

            }
        }


        return convertView;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView priceView;
        public LinearLayout tagLayout;
        public LinearLayout teacherLayout;

    }

}
