/*
 * Shows a ranked list of hot articles: each row has its rank number and title, with the top three
 * ranks coloured differently from the rest. setListBeans swaps in the list and redraws, and
 * getCount treats a null list as empty. Tapping a row opens
 * ExaminationEncyclopediaContentHomeActivity with that article's fields as extras, but the tap is
 * dropped when ClickThrottle.isIntervalElapsed(2000) returns false.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.ClickThrottle;

import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.bean.ExaminationEncyclopediaHomeEntity;
import com.prisavan.bean.HotInformationData;

import java.util.ArrayList;

public class HotInformationAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<HotInformationData.ListBean> listBeans;

    public HotInformationAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list as is, so later changes to it show on the next redraw.
     */
    public void setListBeans(ArrayList<HotInformationData.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HotInformationViewHolder holder = null;
        if (convertView == null) {
            holder = new HotInformationViewHolder();
            convertView = inflater.inflate(R.layout.spotfocus_examination_item, null);
            holder.numberTv = convertView.findViewById(R.id.id_number_tv);
            holder.titleTv = convertView.findViewById(R.id.id_title_tv);
            holder.encyclopediaLayout = convertView.findViewById(R.id.id_encyclopedia_home);
            convertView.setTag(holder);
        } else {
            holder = (HotInformationViewHolder) convertView.getTag();
        }
        // Addition runs left to right, so position 0 becomes 1 before the int turns into text;
        // passing an int to setText would look up a string resource instead.
        holder.numberTv.setText(position + 1 + "");
        holder.titleTv.setText(listBeans.get(position).getTitle());

        // Every branch sets a colour, so a recycled row that was ranked first doesn't keep that
        // colour further down.
        if (position == 0) {
            holder.numberTv.setTextColor(context.getResources().getColor(R.color.gfff64e30));
        } else if (position == 1) {
            holder.numberTv.setTextColor(context.getResources().getColor(R.color.gfff67f30));
        } else if (position == 2) {
            holder.numberTv.setTextColor(context.getResources().getColor(R.color.gfff6b230));
        } else {
            holder.numberTv.setTextColor(context.getResources().getColor(R.color.gff999999));
        }

        // Set on each bind so the captured position matches the row's current article.
        holder.encyclopediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ClickThrottle.isIntervalElapsed(2000) is false, before any
                // intent is built.
                if (!ClickThrottle.isIntervalElapsed(2000)) {
                    return;
                }
                Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeActivity.class);
                intent.putExtra("mHomeTitle",listBeans.get(position).getTypelevel3name());
                intent.putExtra("mInfoTitle",listBeans.get(position).getTitle());
                intent.putExtra("mVisitNum",listBeans.get(position).getVisitnum());
                intent.putExtra("mInsertDate",listBeans.get(position).getInsertdate());
                intent.putExtra("mHeadImg",listBeans.get(position).getHeadimg());
                intent.putExtra("mArticleContent",listBeans.get(position).getArticlecontent());
                intent.putExtra("mid",listBeans.get(position).getTypelevel3id());
                intent.putExtra("mTypeLevelUrlName", listBeans.get(position).getTypelevel3urlname());
                intent.putExtra("mArticleId", listBeans.get(position).getId());
                // The two column ids come from static fields of ExaminationEncyclopediaHomeEntity,
                // not from the tapped article, so every row sends the same values.
                intent.putExtra("mColumnId1", ExaminationEncyclopediaHomeEntity.mColumnId1);
                intent.putExtra("mColumnId2", ExaminationEncyclopediaHomeEntity.mColumnId2);
                intent.putExtra("username", listBeans.get(position).getUsername());
                context.startActivity(intent);

            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return listBeans == null ? 0 : listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, returns the ListBean itself; before setListBeans the list is null and
        // this call throws.
        return listBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class HotInformationViewHolder {

        public TextView numberTv, titleTv;
        public RelativeLayout encyclopediaLayout;
    }
}
