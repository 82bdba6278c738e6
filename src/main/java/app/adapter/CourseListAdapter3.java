/*
 * Shows a list of bought courses, one row each with a cover image, a title, a subtitle and an
 * expired label. setCourses copies the caller's items into the adapter's own list and asks the
 * list view to redraw. getView then builds or reuses a row, keeping its views in a CourseHolder
 * stored in the row's tag. The three price views are hidden on every bind.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.AlreadyBought;
import com.prisavan.view.RoundAnyImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class CourseListAdapter3 extends BaseAdapter {
    /**
     * The adapter fills this list itself and never replaces it. It is public, so outside code
     * could set it to null, which is why getCount checks for null.
     */
    public List<AlreadyBought.MyCourseListBean> courseList = new ArrayList<AlreadyBought.MyCourseListBean>();
    public Context context;
    public LayoutInflater inflater;

    public CourseListAdapter3(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The list is cleared and then refilled, so later changes to the caller's list do not reach
     * the rows until setCourses is called again. If the adapter's own list is passed in, clear
     * empties it first and the adapter ends up with no rows.
     */
    public void setCourses(List<AlreadyBought.MyCourseListBean> courseList) {
        this.courseList.clear();
        this.courseList.addAll(courseList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseHolder holder = null;
        if (convertView == null) {
            holder = new CourseHolder();
            // The row is inflated without a parent, so layout params set on the root of
            // item_practical_class are not applied.
            convertView = inflater.inflate(R.layout.item_practical_class, null);
            holder.coverImage = (RoundAnyImageView) convertView
                    .findViewById(R.id.item_imageview);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.id_tv_title);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.id_tv_content);
            holder.oldPriceView = (TextView) convertView
                    .findViewById(R.id.id_tv_old_price);
            holder.nowPriceView = (TextView) convertView
                    .findViewById(R.id.id_tv_now_price);
            holder.moneyStateView = (TextView) convertView
                    .findViewById(R.id.id_tv_money_state);
            holder.expiredLabel = (TextView) convertView
                    .findViewById(R.id.expired_label);

            // The holder is kept on the row so a recycled row can skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        // A null item leaves the row's views exactly as they were last bound.
        if (courseList.get(position) != null) {

            // The cover is picked in this order: coverUrl, then cover, then the no-image
            // placeholder. For example, an empty coverUrl with cover "a.png" loads "a.png", and
            // the placeholder also shows if that load fails.
            if(!TextUtils.isEmpty(courseList.get(position).getCoverUrl())){
                Glide.with(context).load(courseList.get(position).getCoverUrl())
                        .placeholder(R.mipmap.icon_no_image_show)
                        .error(R.mipmap.icon_no_image_show)
                        .into(holder.coverImage);
            }else if(!TextUtils.isEmpty(courseList.get(position).getCover())) {
                Glide.with(context).load(courseList.get(position).getCover())
                        .placeholder(R.mipmap.icon_no_image_show)
                        .error(R.mipmap.icon_no_image_show)
                        .into(holder.coverImage);
            }else{
                // The placeholder is loaded on purpose even in this case, so a recycled row does
                // not keep the previous course's cover.
                Glide.with(context).load(R.mipmap.icon_no_image_show).into(holder.coverImage);
            }

            // Title and subtitle show the item's text. An empty value clears the recycled
            // row's previous text.
            if (!TextUtils.isEmpty(courseList.get(position).getCoursetype())) {
                holder.titleView.setText(courseList.get(position).getCoursetype());
            } else {
                holder.titleView.setText("");
            }
            if (!TextUtils.isEmpty(courseList.get(position).getSubtitle())) {
                holder.contentView.setText(courseList.get(position).getSubtitle());
            } else {
                holder.contentView.setText("");
            }
            // Both checks must pass: state must be "过期" and zyState must be "1". A state of "过期"
            // with a zyState of "0" still hides the label.
            if (TextUtils.equals("过期",courseList.get(position).getState()) && TextUtils.equals("1",courseList.get(position).getZyState())){
                holder.expiredLabel.setVisibility(View.VISIBLE);
            }else{
                holder.expiredLabel.setVisibility(View.GONE);
            }
            // The price and money-state views are hidden for every item, whatever data it holds.
            holder.oldPriceView.setVisibility(View.GONE);
            holder.nowPriceView.setVisibility(View.GONE);
            holder.moneyStateView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * An inner, non-static class that holds the row's views. One instance is created per inflated
     * row and reused with that row.
     */
    public class CourseHolder {
        public RoundAnyImageView coverImage;
        public TextView titleView;
        public TextView contentView;
        public TextView oldPriceView;
        public TextView nowPriceView;
        public TextView moneyStateView;
        public TextView expiredLabel;
    }
}
