/*
 * Backs an ExpandableListView for a video course catalogue, where each group is a SndBean section
 * with a name and a list of ListBean videos as its children. Group rows show the section name with
 * an arrow that follows the expanded state. Child rows show the video title and a play icon, and
 * highlight the video whose id equals playingId. The data and the playing id are given to the
 * constructor. Child rows are recycled through a LectureViewHolder kept in the tag, while group
 * rows are inflated anew on each call.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.IntensiveLecture;
import com.prisavan.bean.IntensiveLecture.FstBean.SndBean.ListBean;

import java.util.ArrayList;

/**视频目录
 */
public class IntensiveLectureAdapter extends BaseExpandableListAdapter {
    public Context context;
    /**
     * Sections in display order; a null list yields zero groups.
     */
    public ArrayList<IntensiveLecture.FstBean.SndBean> groups;
    public int selectedPosition;
    /**
     * Id of the video marked as playing; it is compared against each child's id.
     */
    public String playingId;

    public IntensiveLectureAdapter(Context context, ArrayList<IntensiveLecture.FstBean.SndBean> groups,
                                    int selectedPosition,String playingId) {
        this.context = context;
        this.groups = groups;
        this.selectedPosition = selectedPosition;
        this.playingId = playingId;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose list is null counts as having no children.
        return groups.get(groupPosition).getList() != null ?
                groups.get(groupPosition).getList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ListBean getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is returned, so the same id appears in every group; hasStableIds
        // below reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group row is inflated on every call and the passed convertView is not reused, so no
        // state carries over between sections.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item, null);
        TextView tv_title = (TextView) convertView.findViewById(R.id.parentGroupTV);
        ImageView tv_icon = (ImageView) convertView.findViewById(R.id.parenticon_iv);
        tv_title.setText(groups.get(groupPosition).getName());
        // The arrow icon follows isExpanded on each redraw, so it changes when the user expands or
        // collapses the section.
        if (isExpanded) {
            tv_icon.setImageResource(R.mipmap.siecondaryconn);
        } else {
            tv_icon.setImageResource(R.mipmap.siecondaryconj);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LectureViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            viewHolder = new LectureViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.childChildTV);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
            viewHolder.unitText = (TextView) convertView.findViewById(R.id.tvIndicate_list_video_unit);
            viewHolder.buyText = (TextView) convertView.findViewById(R.id.buy_tv);
            viewHolder.dividerView = convertView.findViewById(R.id.xialine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LectureViewHolder) convertView.getTag();
        }
        ListBean videoInfo = getChild(groupPosition, childPosition);
        String title = videoInfo.getName();
        String id = videoInfo.getId();

        viewHolder.titleText.setText(title);
        // The title colour and the unit visibility are reset first, because a recycled row may
        // still carry the highlight of the playing video.
        viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.e2e2e2));
        viewHolder.unitText.setVisibility(View.GONE);
        // TextUtils.equals treats two nulls as equal and a single null as unequal. So when
        // playingId is null, no child is highlighted unless its own id is also null.
        if (TextUtils.equals(playingId,id)) {
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.gffaf02));
            viewHolder.titleText.setText(title);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setImageResource(R.mipmap.playing);
        } else {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setImageResource(R.mipmap.class_play);
        }

        // The buy text is always hidden and the play icon always shown, whatever the branch above
        // set.
        viewHolder.buyText.setVisibility(View.GONE);
        viewHolder.playIcon.setVisibility(View.VISIBLE);

        // Only the last child of a section hides its divider; with three videos, size 3 minus 1
        // equals childPosition 2.
        if (groups.get(groupPosition).getList().size()-1 == childPosition) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection, so the list can deliver child clicks for each video.
        return true;
    }


    /**
     * Caches one child row's views; getChildView fills its fields directly.
     */
    public class LectureViewHolder {

        public TextView titleText, buyText, unitText;
        public ImageView  playIcon;
        public View dividerView;

    }
}
