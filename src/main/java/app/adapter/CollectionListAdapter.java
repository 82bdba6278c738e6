/*
 * Shows a list of collected (收藏) courses from a Collectiontips object, one row per entry in
 * getCollectList(). getView inflates or recycles a row, caches its child views in a
 * CollectionViewHolder kept as the view tag, then binds the title and count and picks which layout
 * to show from the entry's num. Rows whose num is above zero open WrongOrCollectUnitListActivity
 * when tapped, passing the entry's title, num and courseId plus the fromClass string given to the
 * constructor.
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
import com.prisavan.bean.Collectiontips;

/**
 * 收藏adpter
 */

public class CollectionListAdapter extends BaseAdapter {

    public Collectiontips tips;
    public Context context;
    public String fromClass;


    /**
     * fromClass is forwarded to the opened screen only when it is non-empty.
     */
    public CollectionListAdapter(Context context, Collectiontips replyObject, String fromClass) {
        super();
        this.context = context;
        this.tips = replyObject;
        this.fromClass = fromClass;

    }


    @Override
    public int getCount() {
        return tips.getCollectList().size();

    }

    /**
     * Returns the position itself, not the collected entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectionViewHolder holder;
        if (convertView == null) {
            holder = new CollectionViewHolder();
            // Inflating against parent with attachToRoot false keeps the layout parameters of the
            // XML root without adding the row to the list; ListView adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_adapter_item, parent, false);
            holder.setCourseTitle(convertView.findViewById(R.id.course_title_tv));
            holder.setCollectionNum(convertView.findViewById(R.id.collection_num_tv));
            holder.setPractice(convertView.findViewById(R.id.practice_tv));
            holder.setViewParsing(convertView.findViewById(R.id.view_parsing_tv));
            holder.setItemContainer(convertView.findViewById(R.id.item_container));
            holder.setCollectionNumLayout(convertView.findViewById(R.id.collection_num_ll));
            holder.setCollectionNoNumLayout(convertView.findViewById(R.id.collection_no_num_ll));
            holder.setIdTipText(convertView.findViewById(R.id.id_tip_text));

            // The tag carries the holder so a recycled convertView skips the findViewById lookups
            // in the else branch.
            convertView.setTag(holder);

        } else {
            holder = (CollectionViewHolder) convertView.getTag();
        }


        // The listener is replaced on every bind because a recycled row may have shown another
        // position; the anonymous class captures the final position of this call.
        holder.getItemContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries with num 0 or less ignore taps, matching the no-count layout chosen
                // below. Example: num 3 opens the unit list with "num" 3 and "state" "2"; num 0
                // does nothing.
                if (tips.getCollectList().get(position).getNum() > 0) {
                    Intent intent = new Intent(context, WrongOrCollectUnitListActivity.class);
                    intent.putExtra("acTitle", tips.getCollectList().get(position).getTitle());
                    intent.putExtra("num", tips.getCollectList().get(position).getNum());
                    intent.putExtra("courseId", tips.getCollectList().get(position).getCourseId());
                    intent.putExtra("state", "2");
                    if (!fromClass.isEmpty()) {
                        intent.putExtra("fromClass", fromClass);
                    }
                    context.startActivity(intent);
                }
            }
        });

        holder.getCourseTitle().setText(tips.getCollectList().get(position).getTitle());
        // Appending "" turns the int into text; TextView.setText(int) would treat the number as a
        // string resource id.
        holder.getCollectionNum().setText(tips.getCollectList().get(position).getNum() + "");


        // Each branch sets all three views, so a recycled row that showed the other state is fully
        // reset.
        if (tips.getCollectList().get(position).getNum() > 0) {
            holder.getCollectionNoNumLayout().setVisibility(View.GONE);
            holder.getCollectionNumLayout().setVisibility(View.VISIBLE);
            holder.getPractice().setVisibility(View.VISIBLE);
        } else {
            holder.getCollectionNoNumLayout().setVisibility(View.VISIBLE);
            holder.getCollectionNumLayout().setVisibility(View.GONE);
            holder.getPractice().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row.
     */
    public class CollectionViewHolder {
        public TextView courseTitle;
        public TextView collectionNum;
        public TextView practice;
        public TextView viewParsing;
        public LinearLayout itemContainer;
        public LinearLayout collectionNoNumLayout;
        public LinearLayout collectionNumLayout;
        public TextView idTipText;

        public TextView getCourseTitle() {
            return courseTitle;
        }

        public void setCourseTitle(TextView courseTitle) {
            this.courseTitle = courseTitle;
        }

        public TextView getCollectionNum() {
            return collectionNum;
        }

        public void setCollectionNum(TextView collectionNum) {
            this.collectionNum = collectionNum;
        }


        public TextView getPractice() {
            return practice;
        }

        public void setPractice(TextView practice) {
            this.practice = practice;
        }

        public LinearLayout getItemContainer() {
            return itemContainer;
        }

        public LinearLayout getCollectionNoNumLayout() {
            return collectionNoNumLayout;
        }

        public void setCollectionNoNumLayout(LinearLayout collectionNoNumLayout) {
            this.collectionNoNumLayout = collectionNoNumLayout;
        }

        public LinearLayout getCollectionNumLayout() {
            return collectionNumLayout;
        }

        public void setCollectionNumLayout(LinearLayout collectionNumLayout) {
            this.collectionNumLayout = collectionNumLayout;
        }

        public void setItemContainer(LinearLayout itemContainer) {
            this.itemContainer = itemContainer;
        }

        public void setIdTipText(TextView idTipText) {
            this.idTipText = idTipText;
        }

        public void setViewParsing(TextView viewParsing) {
            this.viewParsing = viewParsing;
        }
    }
}
