/*
 * Shows one row per article item, with its title and its visit count followed by a reading label,
 * from the list given to setItems. Tapping a row's jump layout opens
 * ExaminationEncyclopediaContentHomeActivity with the item's level-3 type name, title, visit
 * count, insert date, head image, article content, ids and username as extras. Two column ids are
 * added from static fields of ExaminationEncyclopediaHomeEntity. Taps are ignored unless
 * ClickThrottle.isIntervalElapsed(2000) returns true, which keeps quick repeated taps from
 * launching the screen more than once.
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

import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.bean.ExaminationEncyclopediaHomeEntity;
import com.prisavan.bean.ExaminationHomeData;

import app.util.ClickThrottle;

import java.util.List;

public class ExaminationHomeAdapter extends BaseAdapter {

    public Context context;
    public List<ExaminationHomeData.ListBean> items;

    public ExaminationHomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list that both the rows and the click handlers read; getCount does not check
     * for null, so items must be set before the list view asks for its count.
     */
    public void setItems(List<ExaminationHomeData.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ExaminationViewHolder holder;

        if (view == null) {
            // Inflated against the parent without attaching, so the row keeps the layout
            // parameters declared in XML while the list adds the view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_examination_home_item, parent, false);
            holder = new ExaminationViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ExaminationViewHolder) view.getTag();
        }

        ExaminationHomeData.ListBean item = items.get(position);

        // 从JSON数据中获取
        String mInfoTitle =items.get(position).getTitle();
        items.get(position).getHot();
        String visitnum = items.get(position).getVisitnum();
        items.get(position).getInsertdate();
        items.get(position).getHeadimg();


        // visitnum is joined as a string, so a null value shows as "null" in front of the label.
        holder.readCount.setText(visitnum +"阅读");
        holder.title.setText(mInfoTitle);
        // A new listener is set on each bind, so a recycled row opens the item at its current
        // position, captured through the final parameter.
        holder.jumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isIntervalElapsed(2000)) {
                    return;
                }
                // Extras are read from the list at tap time, so they reflect the item now at that
                // position if setItems ran after the bind.
                Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeActivity.class);
                //向下一个界面传递标题
                intent.putExtra("mHomeTitle", items.get(position).getTypelevel3name());
                intent.putExtra("mInfoTitle", items.get(position).getTitle());
                intent.putExtra("mVisitNum", items.get(position).getVisitnum());
                intent.putExtra("mInsertDate", items.get(position).getInsertdate());
                intent.putExtra("mHeadImg", items.get(position).getHeadimg());
                //向下一个界面传递JSON文件中的每一个子项中的 "articlecontent"
                intent.putExtra("mArticleContent", items.get(position).getArticlecontent());
                intent.putExtra("mid", items.get(position).getTypelevel3id());
                intent.putExtra("mTypeLevelUrlName", items.get(position).getTypelevel3urlname());
                intent.putExtra("mArticleId", items.get(position).getId());
                // These values come from static fields, so they are whatever was last stored there
                // when the tap happens, not when the row was bound.
                intent.putExtra("mColumnId1", ExaminationEncyclopediaHomeEntity.mColumnId1);
                intent.putExtra("mColumnId2", ExaminationEncyclopediaHomeEntity.mColumnId2);
                intent.putExtra("username", items.get(position).getUsername());

                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Looks up the three views once per inflated row; getView keeps the instance as the row's tag.
     */
    public class ExaminationViewHolder {
        public TextView title;
        public TextView readCount;
        public LinearLayout jumpLayout;
        public ExaminationViewHolder(View view) {
            title = view.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readCount = view.findViewById(R.id.examination_encyclopedia_home_ry_read);
            jumpLayout = view.findViewById(R.id.examination_encyclopedia_home_ry_jump);
        }
    }
}
