/*
 * Lists courses in a ListView with a cover, title, subtitle, struck-through original price and
 * current price. setCourses keeps the given list by reference and redraws, and getCount returns
 * zero until a list is set. A tap on a row opens a screen chosen by the course type. Covers are
 * loaded with Glide, which falls back to a bundled image when the url is missing or loading fails.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.BkZyClassActivity;
import com.prisavan.activities.CommodityDetailActivity;
import com.prisavan.activities.ZyAddTeachActivity;
import com.prisavan.bean.CourseListNew;
import com.prisavan.view.RoundAnyImageView;


import java.util.List;
import com.bumptech.glide.Glide;

public class PracticalClassAdapter2 extends BaseAdapter {
    public List<CourseListNew.MyCourseListNew> courses;
    public LayoutInflater inflater;
    public Context context;

    public PracticalClassAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCourses(List<CourseListNew.MyCourseListNew> courses) {
        this.courses = courses;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CourseViewHolder holder;
        if (view == null) {
            // A new row is built only when no recycled view is given; the holder kept in the tag
            // spares later findViewById calls.
            view = inflater.inflate(R.layout.item_practical_class, null);
            holder = new CourseViewHolder();
            holder.coverImage = (RoundAnyImageView) view.findViewById(R.id.item_imageview);
            holder.titleView = (TextView) view.findViewById(R.id.id_tv_title);
            holder.contentView = (TextView) view.findViewById(R.id.id_tv_content);
            holder.oldPriceView = (TextView) view.findViewById(R.id.id_tv_old_price);
            holder.nowPriceView = (TextView) view.findViewById(R.id.id_tv_now_price);
            view.setTag(holder);
        } else {
            holder = (CourseViewHolder) view.getTag();
        }
        // A null url loads the bundled image directly; otherwise that same image shows while
        // loading and on error.
        if (courses.get(position).getCoverUrl() != null) {
            Glide.with(context)
                    .load(courses.get(position).getCoverUrl())
                    .placeholder(R.mipmap.icon_no_image_show)
                    .error(R.mipmap.icon_no_image_show)
                    .into(holder.coverImage);
        } else {
            Glide.with(context).load(R.mipmap.icon_no_image_show).into(holder.coverImage);
        }

        // Fields that are null are shown empty, so a recycled row does not keep the previous
        // item's text in them.
        if (courses.get(position).getTitle() != null) {
            holder.titleView.setText(courses.get(position).getTitle());
        } else {
            holder.titleView.setText("");
        }

        if (courses.get(position).getSubTitle() != null) {
            holder.contentView.setText(courses.get(position).getSubTitle());
        } else {
            holder.contentView.setText("");
        }

        if (courses.get(position).getCostPrice() != null) {
            holder.oldPriceView.setText(courses.get(position).getCostPrice());
            // OR-ing the flag adds strike-through without clearing the other paint flags already
            // on the view.
            holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中间横线
        } else {
            holder.oldPriceView.setText("");
        }

        if (courses.get(position).getPrice() != null) {
            holder.nowPriceView.setText(courses.get(position).getPrice());
        } else {
            holder.nowPriceView.setText("");
        }


        // The click handler is replaced on every bind so it uses this row's position.
        view.setOnClickListener(view1 -> openCourse(position, view1));
        return view;
    }

    /**
     * Reads the course from the list again at tap time, so the list must still hold that position.
     */
    private void openCourse(int position, View view) {
        // courseType picks the target. "0" opens BkZyClassActivity with the title, id, validay,
        // agreestate and commodity id, and a null agreestate is sent as "1". "1" opens
        // ZyAddTeachActivity with isBuy false, and "2" opens CommodityDetailActivity with the
        // commodity id. Any other type, or null, starts nothing.
        if (TextUtils.equals("0",courses.get(position).getCourseType())){
            context.startActivity(new Intent(context, BkZyClassActivity.class)
                    .putExtra("courseTitle", courses.get(position).getTitle())
                    .putExtra("courseId",courses.get(position).getId())
                    .putExtra("courseTime",courses.get(position).getValiday())
                    .putExtra("agreeState",courses.get(position).getAgreestate()!=null?courses.get(position).getAgreestate():"1")
                    .putExtra("commodityId",courses.get(position).getCommodityId()));
        } else if (TextUtils.equals("1",courses.get(position).getCourseType())) {
            context.startActivity(new Intent(context, ZyAddTeachActivity.class)
                    .putExtra("isBuy",false)
                    .putExtra("courseId",courses.get(position).getId()));
        } else if (TextUtils.equals("2",courses.get(position).getCourseType())) {
            context.startActivity(new Intent(context, CommodityDetailActivity.class)
                    .putExtra("commodityId",courses.get(position).getCommodityId()));
        }

    }

    /**
     * Holds the cover image and four text views of one row.
     */
    public class CourseViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView oldPriceView;
        public TextView nowPriceView;
        public RoundAnyImageView coverImage;
    }
}
