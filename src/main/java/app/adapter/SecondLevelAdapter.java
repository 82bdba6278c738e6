/*
 * Feeds an expandable list of video lessons. Each group is a VideolistOne whose getOnelist
 * supplies its VideolistTwo children. Group rows show the group name with an arrow that reflects
 * whether the group is expanded. Child rows show the lesson title and a play icon, switched to a
 * playing image when the lesson's ischeck flag is set. Positions serve as ids, and the group list
 * is held by reference from the constructor.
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

import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;

/**
 * 视频课程的二级列表
 */
public class SecondLevelAdapter extends BaseExpandableListAdapter {

    public ArrayList<VideolistOne> groups;
    public Context context;
    public String title;

    public SecondLevelAdapter(Context context, ArrayList<VideolistOne> groups, String title) {
        this.context = context;
        this.groups = groups;
        this.title = title;
    }

    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {
        // Indexes the group and then its child list, so both positions must be in range.
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions and are unique only within one group, which matches hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.act_video_newadpter_child_item, null);
            viewHolder = new ChildViewHolder();
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.childChildTV);
            viewHolder.playIcon = (ImageView) convertView
                    .findViewById(R.id.play_tv);
            viewHolder.lockIcon = (ImageView) convertView
                    .findViewById(R.id.lock_iv);
            viewHolder.unitText = (TextView) convertView
                    .findViewById(R.id.tvIndicate_list_video_unit);
            viewHolder.buyText = (TextView) convertView
                    .findViewById(R.id.buy_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        VideolistTwo video = getChild(groupPosition, childPosition);

        viewHolder.titleText.setText(video.getTitle());
        // These defaults are applied first, so a recycled row that showed a playing lesson returns
        // to grey text.
        viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.g999999));
        viewHolder.unitText.setVisibility(View.GONE);  //默认不显示课时单元

        // A checked lesson gets the highlight color and the playing icon, and any other lesson
        // gets the normal play icon.
        if (video.ischeck()){
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.gffaf02));
            viewHolder.titleText.setText(video.getTitle());
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setImageResource(R.mipmap.playing);

        }else{
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setImageResource(R.mipmap.class_play);
        }
        // These last settings apply to every child, whatever the branch above chose: the buy label
        // and the unit stay hidden and the play icon stays visible.
        viewHolder.buyText.setVisibility(View.GONE);  //默认不显示已购买标签
        viewHolder.unitText.setVisibility(View.GONE); //默认不显示课时单元
        viewHolder.playIcon.setVisibility(View.VISIBLE);  //默认显示播放

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups this returns 0 without indexing. Otherwise the group's child list must be
        // non-null.
        if (groups.size() == 0)
            return 0;
        return groups.get(groupPosition).getOnelist().size();
    }

    @Override
    public int getGroupCount() {
        // A null groups list counts as zero groups.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public VideolistOne getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A group row is inflated fresh on every call, and convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.act_video_newadpter_parent_item, null);
        TextView titleText = (TextView) convertView
                .findViewById(R.id.parentGroupTV);
        ImageView arrowIcon = (ImageView) convertView
                .findViewById(R.id.parenticon_iv);

        VideolistOne group = groups.get(groupPosition);
        titleText.setText(group.getOne());
        // The pull-down image marks an expanded group, and the other image marks a collapsed one.
        if (isExpanded) {
            arrowIcon.setImageResource(R.mipmap.icon_list_pulldown);
        } else {
            arrowIcon.setImageResource(R.mipmap.more_examin);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets ExpandableListView deliver child clicks to its child click listener.
        return true;
    }

    // 二级ViewHolder
    public class ChildViewHolder {
        public TextView titleText;
        public ImageView playIcon;
        public ImageView lockIcon;
        public TextView unitText;
        public TextView buyText;
    }

}
