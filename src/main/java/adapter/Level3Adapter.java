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
import cn.talnono.baijiayun.activity.BjyViewVideoActNew;
import cn.talnono.domain.TvList;
import cn.talnono.main.MainAct;

import com.prisavan.bean.TvOnelist;
import com.prisavan.bean.TvTwolist;

import java.util.ArrayList;

/**
 * The three-level catalogue of the Baijiayun lesson player: chapters as groups, each chapter's
 * sections as children, each section opening its own list of videos. A tapped video becomes the
 * player's selection and is loaded.
 */
public class Level3Adapter extends BaseExpandableListAdapter {
    public Context context;
    public ArrayList<TvList> groupList;
    public BjyViewVideoActNew activity;

    public Level3Adapter(Context context, ArrayList<TvList> groupList, BjyViewVideoActNew activity) {
        this.context = context;
        this.groupList = groupList;
        this.activity = activity;
    }

    /** The section at chapter group, position child. */
    public TvOnelist getOnelist(int group, int child) {
        return groupList.get(group).getOnelist().get(child);
    }

    @Override
    public int getGroupCount() {
        return groupList != null ? groupList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // the screen expands its first chapter before the list has arrived
        if (groupPosition >= getGroupCount()) return 0;
        ArrayList<TvOnelist> onelist = groupList.get(groupPosition).getOnelist();
        return onelist != null ? onelist.size() : 0;
    }

    @Override
    public TvList getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public TvOnelist getChild(int groupPosition, int childPosition) {
        return getOnelist(groupPosition, childPosition);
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parentparent_item, null);
        TextView groupText = (TextView) convertView.findViewById(R.id.parentGroupitem);
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.parenticon_item);
        groupText.setText(getGroup(groupPosition).getOne());
        groupIcon.setImageResource(isExpanded ? R.mipmap.icon_list_pulldown : R.mipmap.more_examin);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TvOnelist section = getChild(groupPosition, childPosition);
        final ExpandableListView listView = new ExpandableListView(context);
        final int rowHeight = (int) context.getResources().getDimension(R.dimen.dimen_55_dip);
        listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new SectionAdapter(section));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView list, View v, int sectionGroup, int videoPosition, long id) {
                MainAct.isRefreshing = false;
                BjyViewVideoActNew.selectedGroup = groupPosition;
                BjyViewVideoActNew.selectedChild = childPosition;
                BjyViewVideoActNew.selectedGrandChild = videoPosition;
                TvTwolist video = section.getTwolist().get(videoPosition);
                activity.currentGrandChild = video;
                activity.loadVideoCode(video.getVid(), getGroup(groupPosition).getOne() + "|" + section.getTwo() + "|");
                return true;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int position) {
                int rows = (section.getTwolist() != null ? section.getTwolist().size() : 0) + 1;
                listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        rows * (int) context.getResources().getDimension(R.dimen.dimen_56_dip)));
                section.setExpland(true);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int position) {
                listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                section.setExpland(false);
            }
        });
        if (section.isExpland()) {
            listView.expandGroup(0);
        }
        return listView;
    }

    /** One section: its title as the only group, its videos as the children. */
    public class SectionAdapter extends BaseExpandableListAdapter {
        private final TvOnelist section;

        public SectionAdapter(TvOnelist section) {
            this.section = section;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
            TvTwolist video = getChild(groupPosition, childPosition);
            titleText.setText(video.getTitle());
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
