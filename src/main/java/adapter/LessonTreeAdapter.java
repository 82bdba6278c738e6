/*
 * A three-level video tree built on FirstLevelAdapter: chapters stay the outer groups, but each
 * child row is a fresh ExpandableListView. Its single group is the section (TvOnelist) and its
 * children are the section's TvTwolist videos, bound by the inner SectionAdapter. A video click
 * clears MainAct.isRefreshing and passes the chapter, section and video positions, the video and a
 * "chapter|section|" prefix to the abstract selectVideo, which subclasses implement. The nested
 * list has a fixed height, so the expand and collapse listeners resize it and record the state in
 * the section's expland flag, which re-expands it when the row is rebuilt.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.TvList;
import cn.talnono.main.MainAct;

import com.prisavan.bean.TvOnelist;
import com.prisavan.bean.TvTwolist;

import java.util.ArrayList;

/**
 * 视频列表（三层）：组是章（同 FirstLevelAdapter），每个子项是一节（一个只有一组的 ExpandableListView），节下是视频。
 * 点中的视频交给 {@link #selectVideo}，由各自的播放页加载播放（SecondLevelAdapter, Level3Adapter）。
 */
public abstract class LessonTreeAdapter extends FirstLevelAdapter {
    protected LessonTreeAdapter(Context context, ArrayList<TvList> dataList) {
        super(context, dataList);
    }

    /**
     * What a tapped video does to the screen: its selected indexes and fields, then loading the video.
     */
    protected abstract void selectVideo(int groupPosition, int childPosition, int videoPosition, TvTwolist video, String prefix);

    /**
     * The section at chapter first, position second.
     */
    public TvOnelist getOnelist(int first, int second) {
        // Returns the same as getChild and adds no checks of its own.
        return getChild(first, second);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Outer children are not selectable, so taps are handled by the nested list's child click
        // listener instead of the outer list.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflated fresh on every call from the parentparent layout, which differs from the
        // two-level group row.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parentparent_item, null);
        TextView groupText = (TextView) convertView.findViewById(R.id.parentGroupitem);
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.parenticon_item);
        groupText.setText(getGroup(groupPosition).getOne());
        groupIcon.setImageResource(isExpanded ? R.mipmap.icon_list_pulldown : R.mipmap.more_examin);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list and SectionAdapter are built on each call and convertView is not
        // reused. Expansion state therefore lives in the section object, not in the view.
        final ExpandableListView listView = createListView();
        final TvOnelist section = getChild(groupPosition, childPosition);
        listView.setAdapter(new SectionAdapter(section));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int sectionGroup, int videoPosition, long id) {
                MainAct.isRefreshing = false;
                // The prefix is the chapter title, a pipe, the section title and a pipe: chapter
                // "Ch1" and section "S2" give "Ch1|S2|".
                selectVideo(groupPosition, childPosition, videoPosition, section.getTwolist().get(videoPosition),
                        getGroup(groupPosition).getOne() + "|" + section.getTwo() + "|");
                return true;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int position) {
                // The height is (videos + 1) × dimen_56_dip: one row for the section header plus
                // one per video. With 3 videos that is 4 rows. Without this, the list keeps its
                // fixed collapsed height and the videos are cut off.
                int rows = (section.getTwolist() != null ? section.getTwolist().size() : 0) + 1;
                listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        rows * (int) context.getResources().getDimension(R.dimen.dimen_56_dip)));
                section.setExpland(true);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int position) {
                // Back to dimen_55_dip, enough for the section header alone.
                listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) context.getResources().getDimension(R.dimen.dimen_55_dip)));
                section.setExpland(false);
            }
        });
        // The listeners are set before this call, so expandGroup triggers onGroupExpand and the
        // restored row gets its expanded height.
        if (section.isExpland()) {
            listView.expandGroup(0);
        }
        return listView;
    }

    /**
     * Builds a nested list at the collapsed height with no dividers and no default group
     * indicator; the row layouts draw their own arrow icons.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.dimen_55_dip)));
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        listView.setDrawSelectorOnTop(true);
        return listView;
    }

    /**
     * One section: its title as the only group, its videos as the children.
     */
    public class SectionAdapter extends BaseExpandableListAdapter {
        /**
         * The section is held by reference, and the counts read its video list on each call.
         */
        private final TvOnelist section;

        public SectionAdapter(TvOnelist section) {
            this.section = section;
        }

        @Override
        public int getGroupCount() {
            // There is always exactly one group: the section itself.
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null video list counts as no children.
            return section.getTwolist() != null ? section.getTwolist().size() : 0;
        }

        @Override
        public TvOnelist getGroup(int groupPosition) {
            return section;
        }

        @Override
        public TvTwolist getChild(int groupPosition, int childPosition) {
            return section.getTwolist().get(childPosition);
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
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item_two, null);
            TextView sectionText = (TextView) convertView.findViewById(R.id.parentGroupTV);
            ImageView sectionIcon = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            sectionText.setText(section.getTwo());
            sectionIcon.setImageResource(isExpanded ? R.mipmap.icon_list_pulldown : R.mipmap.more_examin);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            TextView titleText = (TextView) convertView.findViewById(R.id.childChildTV);
            ImageView playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
            // Lock, unit and buy views are hidden on each bind; only the title and the play icon
            // show.
            convertView.findViewById(R.id.lock_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.tvIndicate_list_video_unit).setVisibility(View.GONE);
            convertView.findViewById(R.id.buy_tv).setVisibility(View.GONE);
            TvTwolist video = getChild(groupPosition, childPosition);
            titleText.setText(video.getTitle());
            // The video whose ischeck() is true gets colour gffaf02 and the playing icon; the rest
            // get g999999 and the plain play icon.
            if (video.ischeck()) {
                titleText.setTextColor(context.getResources().getColor(R.color.gffaf02));
                playIcon.setImageResource(R.mipmap.playing);
            } else {
                titleText.setTextColor(context.getResources().getColor(R.color.g999999));
                playIcon.setImageResource(R.mipmap.class_play);
            }
            return convertView;
        }
    }
}
