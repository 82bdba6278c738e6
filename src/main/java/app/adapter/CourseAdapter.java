/*
 * Shows course cards in a ListView from the public courses list. The list has no setter and is
 * read directly, so a null list shows nothing. getView inflates a row once and keeps its views in
 * a CourseViewHolder stored as the tag. It then loads the cover with Glide and fills the title,
 * subtitle, struck-through original price and current price, clearing each text whose value is
 * null. Each row click is passed to the static onItemClick.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MainFindCourseData;
import com.prisavan.view.RoundAnyImageView;

import java.util.List;

import com.bumptech.glide.Glide;

public class CourseAdapter extends BaseAdapter{

    public Context context;
    public LayoutInflater inflater;

    public List<MainFindCourseData.ListBean> courses;

    public CourseAdapter(Context context) {
        this.context = context;
        // The inflater is created once here and reused for every row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        CourseViewHolder courseViewHolder = null;
        if (view == null){
            courseViewHolder = new CourseViewHolder();
            // The row is inflated with no parent, so it is not attached here; the list view adds
            // it when getView returns.
            view = inflater.inflate(R.layout.item_practical_class, null);

            courseViewHolder.coverImage = view.findViewById(R.id.item_imageview);
            courseViewHolder.titleTv = view.findViewById(R.id.id_tv_title);
            courseViewHolder.subtitleTv = view.findViewById(R.id.id_tv_content);
            courseViewHolder.costPriceTv = view.findViewById(R.id.id_tv_old_price);
            courseViewHolder.priceTv = view.findViewById(R.id.id_tv_now_price);

            view.setTag(courseViewHolder);
        } else {
            courseViewHolder = (CourseViewHolder) view.getTag();
        }

        // A null cover loads the default image, so a recycled row never keeps an old cover.
        Glide.with(context).load(courses.get(i).getCover())
                .placeholder(R.mipmap.course_detail_default)
                .error(R.mipmap.course_detail_default)
                .into(courseViewHolder.coverImage);

        // Each text is set on every bind, to "" when the value is null, because a recycled row
        // would otherwise keep the previous course's text.
        if(courses.get(i).getTitle() != null){
            courseViewHolder.titleTv.setText(courses.get(i).getTitle());
        } else {
            courseViewHolder.titleTv.setText("");
        }

        if(courses.get(i).getSubtitle() != null){
            courseViewHolder.subtitleTv.setText(courses.get(i).getSubtitle());
        } else {
            courseViewHolder.subtitleTv.setText("");
        }

        if(courses.get(i).getCostprice() != null){
            // The strike-through flag is ORed onto the current paint flags, so other flags already
            // set on the view are kept.
            courseViewHolder.costPriceTv.setText(courses.get(i).getCostprice());
            //添加中划线
            courseViewHolder.costPriceTv.setPaintFlags(courseViewHolder.costPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            courseViewHolder.costPriceTv.setText("");
        }

        if(courses.get(i).getPrice() != null){
            courseViewHolder.priceTv.setText(courses.get(i).getPrice());
        } else {
            courseViewHolder.priceTv.setText("");
        }

        // A fresh listener replaces the previous one on each bind and hands the clicked row to
        // onItemClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view);
            }
        });

        return view;
    }

    public static void onItemClick(View view){

    }

    public class CourseViewHolder{
        public RoundAnyImageView coverImage;
        public TextView titleTv;
        public TextView subtitleTv;
        public TextView costPriceTv;
        public TextView priceTv;
    }
}
