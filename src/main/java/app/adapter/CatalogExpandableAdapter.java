/*
 * Displays a catalog as an expandable list: each group is a FreeVideo.ListBean chapter, and each
 * child is one entry of that chapter's video list. getGroupView and getChildView reuse rows
 * through a holder kept in the view tag, then rebind it. ChildHolder shows the playing icon on the
 * video whose id equals playingId. A tap on a child row goes to the ChapterSelectListener with the
 * group and child positions.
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

import com.prisavan.bean.FreeVideo;

import java.util.List;

/**
 * 目录列表适配器
 */
public class CatalogExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    public Context context;
    public List<FreeVideo.ListBean> groups;
    public ChapterListAdapter2.ChapterSelectListener listener;
    /**
     * Set only in the constructor. Assign this public field directly to move the playing mark,
     * then refresh the list.
     */
    public String playingId;

    public void setOnChildClickListener(ChapterListAdapter2.ChapterSelectListener listener) {
        this.listener = listener;
    }


    public CatalogExpandableAdapter(Context context, List<FreeVideo.ListBean> groups, String playingId) {
        this.context = context;
        this.groups = groups;
        this.playingId = playingId;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as empty, so no other callback is asked for a position.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter with a null video list reports zero children, so getChild and getChildView are
        // never called for it.
        return groups.get(groupPosition).getVideoList()!=null?groups.get(groupPosition).getVideoList().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public FreeVideo.ListBean.Video getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getVideoList().get(childPosition) ;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and are not stable across data changes, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_catalog_parent_group_item, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        FreeVideo.ListBean groupBean = groups.get(groupPosition);
        // The expand state comes from the list on every call, so the arrow icon follows expand and
        // collapse without any state kept here.
        holder.bind(groupBean, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        final FreeVideo.ListBean.Video childBean = getChild(groupPosition,childPosition);

        // The listener is replaced on every bind, so a recycled row always reports the positions
        // it is showing now and never those of its previous use.
        convertView.setOnClickListener(v -> onChildClick(groupPosition, childPosition, v));

        // The child count is passed so ChildHolder can tell the first row from the last when it
        // sets the connector lines.
        holder.bind(childBean, childPosition, getChildrenCount(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list's own child selection out of the way. Taps are handled
        // only by the row's click listener set in getChildView.
        return false;
    }

    /**
     * The clicked view is not passed on. Without a listener, taps are dropped.
     */
    private void onChildClick(int groupPosition, int childPosition, View v) {
        if (listener != null) {
            listener.onNestedItemClick(groupPosition, childPosition);
        }
    }

    public class GroupHolder {
        public TextView titleTv;
        public ImageView iconIv;

        public GroupHolder(View itemView) {
            titleTv = (TextView) itemView.findViewById(R.id.parentGroupTV);
            iconIv = (ImageView) itemView.findViewById(R.id.parenticon_iv);
        }

        /**
         * Two mipmap icons stand for the expanded and collapsed states.
         */
        public void bind(FreeVideo.ListBean data, boolean isExpanded) {
            titleTv.setText(data.getTitle());
            if (isExpanded) {
                iconIv.setImageResource(R.mipmap.siecondaryconn);
            } else {
                iconIv.setImageResource(R.mipmap.siecondaryconj);
            }
        }
    }

    public class ChildHolder implements View.OnClickListener {
        public TextView titleTv;
        public TextView buyTv;
        public ImageView playIv;
        public ImageView lockIv;
        public View lineV, line1V;
        public View xiaLine;

        public ChildHolder(View itemView) {
            titleTv = (TextView) itemView.findViewById(R.id.childChildTV);
            lineV = itemView.findViewById(R.id.line_v);
            line1V = itemView.findViewById(R.id.line1_v);
            xiaLine = itemView.findViewById(R.id.xialine);
            buyTv = (TextView) itemView.findViewById(R.id.buy_tv);
            playIv = (ImageView) itemView.findViewById(R.id.play_tv);
            lockIv = (ImageView) itemView.findViewById(R.id.lock_iv);

            buyTv.setOnClickListener(this);
            lockIv.setOnClickListener(this);
        }

        /**
         * Every view state is set on each call, because the holder may come from a row that showed
         * a different video.
         */
        public void bind(final FreeVideo.ListBean.Video data, final int childPosition, int size) {
            titleTv.setText(data.getTitle());
            //默认样式
            playIv.setVisibility(View.VISIBLE);
            lineV.setVisibility(View.VISIBLE);
            line1V.setVisibility(View.VISIBLE);
            playIv.setImageResource(R.mipmap.class_play);

            // The play icon is swapped only when ids match. playingId must be non-null, since
            // equals is called on it.
            if (getPlayingId().equals(data.getId())) {
                playIv.setImageResource(R.mipmap.playing);
            }

            // Line visibility is only hidden here; lineV and line1V are both shown again above, so
            // a recycled row starts from the default. A single-child group takes the first branch
            // only, so its line1V stays visible.
            if (childPosition == 0) {
                lineV.setVisibility(View.GONE);
            } else if (childPosition == size - 1) {
                line1V.setVisibility(View.GONE);
            }

            // These three views are hidden for every row in this adapter, whatever the data.
            xiaLine.setVisibility(View.GONE);
            buyTv.setVisibility(View.GONE);
            lockIv.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {

        }
    }

    private String getPlayingId() {
        return playingId;
    }
}
