/*
 * Builds a two-level chapter list in which each child row is itself a fresh ExpandableListView
 * backed by VideoExpandableAdapter2. Outer groups come from the caller's groups list and show
 * their text with an arrow icon chosen by expansion state. Every getChildView call builds a new
 * inner list, restores its open or closed state from the child bean's expland flag, and sets its
 * height explicitly. A tap on an inner row writes the three indexes into ViewVideoAct's static
 * fields, clears MainActivity.videoFlag, and then calls the registered ChapterClickListener.
 */
package app.adapter;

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

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;

public class VideoChapterAdapter extends BaseExpandableListAdapter {
    public Context context;
    public String title;
    public ArrayList<VideolistOne> groups;
    /**
     * Optional: when it is null, inner taps only update the static indexes.
     */
    public ChapterClickListener clickListener;

    public VideoChapterAdapter(Context context, ArrayList<VideolistOne> items, String title) {
        this.context = context;
        this.groups = items;
        this.title = title;
    }

    /**
     * Receives the outer group, outer child and inner child positions, in that order.
     */
    public interface ChapterClickListener{
        void onChapterClick(int first, int second, int third);
    }
    public void setClickListener(ChapterClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates a new view on every call, without reusing convertView or attaching to parent.
        convertView = inflater.inflate(R.layout.act_video_newadpter_parentparent_item, null);
        TextView tv_parent = (TextView) convertView.findViewById(R.id.parentGroupitem);
        ImageView icon_cruise = (ImageView) convertView.findViewById(R.id.parenticon_item);
        // This local shadows the title field and holds the group's own text.
        String title = groups.get(groupPosition).getOne();
        tv_parent.setText(title);
        if (isExpanded) {
            icon_cruise.setImageResource(R.mipmap.icon_list_pulldown);
        } else {
            icon_cruise.setImageResource(R.mipmap.more_examin);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for an empty list; otherwise the count is the group's onelist size.
        if (groups.size() == 0) {
            return 0;
        }
        return groups.get(groupPosition).getOnelist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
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
        // Outer children are not selectable, and the inner list's listener handles taps instead.
        return false;
    }

    @Override
    public int getGroupCount() {
        return null != groups ? groups.size() : 0;
    }

    /**
     * Overwritten by each getChildView call, so these hold only the most recently built child row.
     */
    public VideoExpandableAdapter2 childAdapter;
    public ArrayList<VideolistTwo> childList;

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new inner list is created on each call, so any lasting state must come from the child
        // bean, not the view.
        final ExpandableListView listView = createListView();
        childList = new ArrayList<>();
        final VideolistTwo child = getChild(groupPosition, childPosition);
        childList.add(child);
        childAdapter = new VideoExpandableAdapter2(context, childList, title);
        listView.setAdapter(childAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPositionn, int childPositionn, long id) {
                MainActivity.videoFlag = false;
                // The chained assignment stores the same value in both the selected field and the
                // index field.
                ViewVideoAct.selectedFirst = ViewVideoAct.firstIndex = groupPosition;
                ViewVideoAct.selectedSecond = ViewVideoAct.secondIndex = childPosition;
                ViewVideoAct.selectedThird = ViewVideoAct.thirdIndex = childPositionn;
                if (null != clickListener){
                    clickListener.onChapterClick(groupPosition, childPosition, childPositionn);
                }
                // Returning false leaves the default inner click handling in place.
                return false;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (child.getTwolist() != null) {
                    // The expanded height is (twolist size + 1) rows of 56dip, so three entries
                    // give 4 × 56dip. With a null twolist, the height and flag are left unchanged.
                    AbsListView.LayoutParams fl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (child.getTwolist().size() + 1) * (int) context.getResources().getDimension(R.dimen.dimen_56_dip));
                    // The flag lives on the bean, so the next rebuilt view reopens in the same
                    // state.
                    child.setExpland(true);
                    listView.setLayoutParams(fl);
                }
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing returns to the single-row 55dip height used by createListView.
                AbsListView.LayoutParams fl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dimen_55_dip));
                child.setExpland(false);
                listView.setLayoutParams(fl);
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the inner list expand or collapse normally, which fires the
                // listeners above.
                return false;
            }
        });
        // Restores the saved state on group 0 of the inner list.
        if (child.isExpland()) {
            listView.expandGroup(0);
        } else {
            listView.collapseGroup(0);
        }
        listView.setDrawSelectorOnTop(true);
        return listView;
    }


    /**
     * Starts at a one-row 55dip height, with dividers, the child divider and the group indicator
     * removed.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dimen_55_dip));
        listView.setLayoutParams(params);
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        listView.setDrawSelectorOnTop(true);
        return listView;
    }
}
