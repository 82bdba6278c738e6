/*
 * Renders a two-level report list where each group is an UnMasterListBean and each child is one
 * entry of its knowPointList. Group rows are inflated once and reused through GroupViewHolder,
 * while each child row is built as its own one-item ListView backed by ReportChildAdapter. Taps
 * reach the single DetailsReportAdapterListener in two ways: child taps come from the inner
 * ListView's item click, and group taps come only from groups that have no children. The listener
 * is read at click time, so setListener can be called before or after the list is shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.DetailsReport;

import java.util.ArrayList;
import java.util.List;

public class DetailsReportAdapter extends BaseExpandableListAdapter {

    public Context context;

    /**
     * Builds the container for one child row: full width, a height taken from the
     * parent_expandable_list_height4 dimension, and no dividers so stacked child rows join without
     * gaps. It reads context, which the constructor sets.
     */
    public ListView createListView() {
        ListView listView = new ListView(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.parent_expandable_list_height4));
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        return listView;
    }

    public List<DetailsReport.UnMasterListBean> unMasterList;

    public DetailsReportAdapter(Context context, List<DetailsReport.UnMasterListBean> unMasterList) {
        this.context = context;
        this.unMasterList = unMasterList;
    }

    @Override
    public int getGroupCount() {
        // A null list shows as zero groups instead of failing.
        return unMasterList != null ? unMasterList.size() : 0;
    }

    @Override
    public DetailsReport.UnMasterListBean.KnowPointListBean getChild(int groupPosition, int childPosition) {
        return unMasterList.get(groupPosition).getKnowPointList().get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return unMasterList.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose knowPointList is null counts as having no children, which
        // GroupViewHolder.bind also treats as a group that cannot expand.
        return unMasterList.get(groupPosition).getKnowPointList() != null ? unMasterList.get(groupPosition).getKnowPointList().size() : 0;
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
        DetailsReportAdapter.GroupViewHolder groupViewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params come from the ExpandableListView when
            // it adds the row; the holder is kept in the tag so recycled rows skip the
            // findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_report_parent_group_item, null);
            groupViewHolder = new DetailsReportAdapter.GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (DetailsReportAdapter.GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.bind(unMasterList.get(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each child is shown as a fresh ListView holding exactly one item, the point at
        // childPosition.
        ListView listView = createListView();
        List<DetailsReport.UnMasterListBean.KnowPointListBean> list = new ArrayList<>();
        list.add(getChild(groupPosition, childPosition));
        // lastLine tells ReportChildAdapter whether this is the group's final point: with 3
        // points, childPosition 2 gives 2 + 1 == 3, so it is true.
        boolean lastLine = childPosition + 1 == unMasterList.get(groupPosition).getKnowPointList().size();
        BaseAdapter reportChildAdapter = new ReportChildAdapter(context, list, lastLine);
        listView.setAdapter(reportChildAdapter);
        reportChildAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inner item position is always 0, so the captured outer groupPosition and
                // childPosition are what identify the tapped point.
                if (DetailsReportAdapter.getListener(DetailsReportAdapter.this) != null) {
                    DetailsReportAdapter.getListener(DetailsReportAdapter.this).onChildClick(groupPosition, childPosition);
                }
            }
        });
        return listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; their taps reach the listener through the inner
        // ListView's item click instead.
        return false;
    }

    public DetailsReportAdapterListener listener;

    /**
     * Static accessor used by the anonymous item listener and by GroupViewHolder to read the
     * current listener.
     */
    public static DetailsReportAdapterListener getListener(DetailsReportAdapter adapter) {
        return adapter.listener;
    }


    public void setListener(DetailsReportAdapterListener listener) {
        this.listener = listener;
    }

    public class GroupViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public View lineView;
        public View layoutView;

        public GroupViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.parentGroupTV);
            iconView = (ImageView) view.findViewById(R.id.parenticon_iv);
            lineView = view.findViewById(R.id.line_v);
            layoutView = view.findViewById(R.id.layout);
        }


        private void onGroupClick(int groupPosition, View view) {
            if (DetailsReportAdapter.getListener(DetailsReportAdapter.this) != null) {
                DetailsReportAdapter.getListener(DetailsReportAdapter.this).onGroupClick(groupPosition);
            }
        }


        public void bind(final DetailsReport.UnMasterListBean bean, boolean isExpanded, final int groupPosition) {
            titleView.setText(bean.getTitle());
            // Groups with at least one point show the expand icon, and both its image and the
            // divider line follow isExpanded.
            if (bean.getKnowPointList() != null && bean.getKnowPointList().size() > 0) {
                iconView.setVisibility(View.VISIBLE);
                // setClickable(false) has to come after setOnClickListener, because that call
                // marks the view clickable even for a null listener. A clickable layout would
                // consume the taps that the expandable list needs for expanding and collapsing.
                layoutView.setOnClickListener(null);
                layoutView.setClickable(false);
                if (isExpanded) {
                    iconView.setImageResource(R.mipmap.close_one);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setImageResource(R.mipmap.open_one);
                    lineView.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                // A group without points cannot expand, so a tap on its row layout is forwarded to
                // onGroupClick with this group's position.
                layoutView.setOnClickListener(view -> onGroupClick(groupPosition, view));
            }

        }


    }

    public interface DetailsReportAdapterListener {

        /**
         * The default does nothing, so implementers that only handle points need to supply only
         * onChildClick.
         */
        default void onGroupClick(int groupPosition) {

        }

        void onChildClick(int groupPosition, int childPosition);
    }
}
