/*
 * A two-level expandable list: each TvList is a chapter group titled by getOne(), and its
 * getOnelist() entries are the video children. Group views are inflated on every call, with the
 * arrow chosen from isExpanded. Child views are recycled through ChildViewHolder; the video whose
 * ischeck() is true gets colour gffaf02 and the playing icon. A null data list and null child
 * lists both count as empty. LessonTreeAdapter extends this class, reusing its data access and
 * overriding its views.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.TvList;

import com.prisavan.bean.TvOnelist;

import java.util.ArrayList;

/**
 * 视频列表（两层）：组是章，子项是章下的视频，选中的视频高亮。
 */
public class FirstLevelAdapter extends BaseExpandableListAdapter {
    /**
     * Public so that subclasses such as LessonTreeAdapter can use it to inflate views and read
     * resources.
     */
    public Context context;
    public ArrayList<TvList> dataList;

    /**
     * The list is kept by reference: the screen refills it and calls notifyDataSetChanged.
     */
    public FirstLevelAdapter(Context context, ArrayList<TvList> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups.
        return null != dataList ? dataList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // the screen expands its first chapter before the list has arrived
        if (groupPosition >= getGroupCount()) return 0;
        ArrayList<TvOnelist> onelist = dataList.get(groupPosition).getOnelist();
        return null != onelist ? onelist.size() : 0;
    }

    @Override
    public TvList getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public TvOnelist getChild(int groupPosition, int childPosition) {
        // There is no null check; callers only reach this below getChildrenCount, which already
        // handles a null section list.
        return dataList.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so group rows are never
        // recycled.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item, null);
        TextView groupText = (TextView) convertView.findViewById(R.id.parentGroupTV);
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.parenticon_iv);
        groupText.setText(getGroup(groupPosition).getOne());
        // The pulldown icon shows while the chapter is expanded, and more_examin while it is
        // collapsed.
        if (isExpanded) {
            groupIcon.setImageResource(R.mipmap.icon_list_pulldown);
        } else {
            groupIcon.setImageResource(R.mipmap.more_examin);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            holder = new ChildViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.childChildTV);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.lock_iv);
            holder.unitText = (TextView) convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buyText = (TextView) convertView.findViewById(R.id.buy_tv);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        TvOnelist video = getChild(groupPosition, childPosition);
        holder.titleText.setText(video.getTitle());
        // Both branches set the colour and the icon, so a recycled row carries over no earlier
        // state.
        if (video.ischeck()) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.gffaf02));
            holder.playIcon.setImageResource(R.mipmap.playing);
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.g999999));
            holder.playIcon.setImageResource(R.mipmap.class_play);
        }
        // In this list the play icon is always shown and the lock, unit and buy views are always
        // hidden.
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.lockIcon.setVisibility(View.GONE);
        holder.unitText.setVisibility(View.GONE);
        holder.buyText.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the five child-row views so that recycled rows skip findViewById.
     */
    public class ChildViewHolder {
        public TextView titleText;
        public ImageView playIcon;
        public ImageView lockIcon;
        public TextView unitText;
        public TextView buyText;
    }
}
