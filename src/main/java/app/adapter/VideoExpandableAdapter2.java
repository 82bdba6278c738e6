/*
 * Drives an expandable list of video groups and their videos. Each VideolistTwo is a group whose
 * getTwo text is its header, and its getTwolist entries are the child rows. Header views are
 * inflated fresh on every call, while child rows reuse recycled views through a holder kept in the
 * view tag. A child whose ischeck flag is set gets a highlight color and a "playing" icon.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;

public class VideoExpandableAdapter2 extends BaseExpandableListAdapter {
    /**
     * Kept by reference, and null counts as no groups. A null child list in a group counts as zero
     * children in getChildrenCount.
     */
    public ArrayList<VideolistTwo> groups;
    public Context context;
        public String title;

    public VideoExpandableAdapter2(Context context, ArrayList<VideolistTwo> groups, String title) {
        this.context = context;
        this.groups = groups;
        this.title = title;
    }



    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getTwolist()!=null ? groups.get(groupPosition).getTwolist().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public VideolistThree getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getTwolist().get(childPosition);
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
        // Ids are plain positions that change when the data changes, so they are reported as
        // unstable.
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call, ignoring convertView. With a null parent,
        // the layout root's layout_ attributes are not applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item_two, null);
        TextView parenttv = convertView.findViewById(R.id.parentGroupTV);
        ImageView parenticon_iv = convertView.findViewById(R.id.parenticon_iv);

        parenttv.setText(groups.get(groupPosition).getTwo());

        // The arrow icon follows the expanded flag that the list passes in, so it changes each
        // time the list redraws the header.
        if (isExpanded) {
            // 当前分组被展开
            parenticon_iv.setImageResource(R.mipmap.icon_list_pulldown);
        } else {
            // 当前分组被关闭
            parenticon_iv.setImageResource(R.mipmap.more_examin);
        }
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            holder = new ChildViewHolder();
            holder.childGroupTV = (TextView) convertView.findViewById(R.id.childChildTV);
            holder.play_tv = convertView.findViewById(R.id.play_tv);
            holder.lock_iv = convertView.findViewById(R.id.lock_iv);
            holder.tvIndicate = convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buy_tv = convertView.findViewById(R.id.buy_tv);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Every bind resets the row because the view may come from another child: the text first
        // turns grey, then a checked child switches to the highlight color and the "playing" icon,
        // while the others get the plain play icon.
        VideolistThree videolistfive = getChild(groupPosition, childPosition);
        holder.childGroupTV.setText(videolistfive.getTitle());
        holder.childGroupTV.setTextColor(context.getResources().getColor(R.color.g999999));
        holder.tvIndicate.setVisibility(View.GONE);
        if (videolistfive.ischeck()){
            holder.childGroupTV.setTextColor(context.getResources().getColor(R.color.gffaf02));
            holder.childGroupTV.setText(videolistfive.getTitle());
            holder.play_tv.setVisibility(View.VISIBLE);
            holder.play_tv.setImageResource(R.mipmap.playing);
        } else {
            holder.play_tv.setVisibility(View.VISIBLE);
            holder.play_tv.setImageResource(R.mipmap.class_play);
        }
        // These last lines leave the buy label and the indicator hidden and the play icon visible
        // for every child, whatever the row showed before.
        holder.buy_tv.setVisibility(View.GONE);
        holder.tvIndicate.setVisibility(View.GONE);
        holder.play_tv.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected and clicked in the list.
        return true;
    }

    public class ChildViewHolder {
        public TextView childGroupTV;
        public ImageView play_tv;
        public ImageView lock_iv;
        public TextView buy_tv;
        public TextView tvIndicate;
    }
}
