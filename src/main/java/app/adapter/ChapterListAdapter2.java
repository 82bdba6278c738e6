/*
 * Shows a two-level expandable list of chapters built from ChaptersAndLessons. Each group row
 * shows a title, a percentage and a progress bar. Each child is drawn as its own nested one-item
 * list: a plain ListView with LessonAdapter when the data's grade is "2", otherwise an
 * ExpandableListView with ChapterListAdapter that grows when opened and shrinks when closed.
 * Clicks inside these nested lists go to the ChapterSelectListener, which must be set with
 * setListener to receive them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.ChaptersAndLessons;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表的Adapter
 */
public class ChapterListAdapter2 extends BaseExpandableListAdapter {


    /**
     * Taken from chaptersData.getList() in the constructor and may be null, which getGroupCount
     * reports as zero groups.
     */
    public List<ChaptersAndLessons.ListBean> groups;
    public Context context;
    /**
     * Optional receiver of nested clicks; both click paths check it for null, so an unset listener
     * just drops the clicks.
     */
    public ChapterSelectListener listener;
    public ChaptersAndLessons chaptersData;
    public BaseApiActivity host;
    public String fromClass;

    public ChapterListAdapter2(Context context, ChaptersAndLessons chaptersData, BaseApiActivity host, String fromClass) {
        this.context = context;
        groups = chaptersData.getList();
        this.chaptersData = chaptersData;
        this.host = host;
        this.fromClass = fromClass;
    }

    /**
     * onChildItemClick reports a lesson picked inside an expandable child, and onNestedItemClick
     * reports a tap on a grade "2" child, which has no deeper level.
     */
    public interface ChapterSelectListener {
        /**
         * 点击了子节点
         *
         * @param position 父节点
         * @param index1   子节点
         * @param index2   子节点的孙子节点
         */
        void onChildItemClick(int position, int index1, int index2);

        void onNestedItemClick(int position, int index);
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean getChild(final int groupPosition, final int
            childPosition) {
        // Indexes straight into the group's one-level list, so it expects a position that
        // getChildrenCount has allowed.
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    public void setListener(ChapterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just its index within the group, so ids repeat across groups;
        // hasStableIds returning false matches this.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose one-level list is null is treated as having no children instead of
        // failing.
        if (groups.get(groupPosition).getOnelist() != null) {
            return groups.get(groupPosition).getOnelist().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    /**
     * 创建可扩展列表
     */
    public ExpandableListView createExpandableList() {
        // A new collapsed nested list starts one row tall (parent_expandable_list_height3); the
        // expand and collapse listeners in getChildView change this height later.
        ExpandableListView expandableListView = new ExpandableListView(context);
        expandableListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                .MATCH_PARENT, (int) context.getResources().getDimension(R.dimen
                .parent_expandable_list_height3)));
        expandableListView.setDividerHeight(0);
        expandableListView.setGroupIndicator(null);//去除左侧箭头
        return expandableListView;
    }


    /**
     * Gets the same one-row fixed height as the expandable version, which fits the single lesson
     * that the grade "2" path places in it.
     */
    public ListView createListView() {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                .MATCH_PARENT, (int) context.getResources().getDimension(R.dimen
                .parent_expandable_list_height3)));
        listView.setDividerHeight(0);
        return listView;
    }


    public class GroupViewHolder {
        public GroupViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.parentGroupTV);
            iconView = (ImageView) itemView.findViewById(R.id.parenticon_iv);
            finishedView = (TextView) itemView.findViewById(R.id.finsh_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.answer_progress_pb);
        }

        public TextView titleView;
        public ImageView iconView;
        public TextView finishedView;
        public ProgressBar progressBar;

        /**
         * Converts getJindu to a float, multiplies by 100 and truncates with the int cast, then
         * uses the result for both the label and the bar: 0.756 becomes 75 and shows "75%".
         */
        public void bind(ChaptersAndLessons.ListBean parent, boolean isExpanded) {
            titleView.setText(parent.getOne());
            finishedView.setText(Integer.valueOf((int) (Float.valueOf(parent.getJindu())*100))+"%");
            progressBar.setProgress(Integer.valueOf((int) (Float.valueOf(parent.getJindu())*100)));
            if (isExpanded) {
                iconView.setImageResource(R.mipmap.siecondaryconnd);
            } else {
                iconView.setImageResource(R.mipmap.siecondaryconjd);
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GroupViewHolder holder;
        // Inflates a row only when there is no recycled view, and keeps its holder in the tag so
        // later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_parent_group_item,
                    null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.bind(groups.get(groupPosition), isExpanded);
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the data changes and cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable at this level; their clicks are handled by the listeners set
        // on the nested lists in getChildView.
        return false;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean
            isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored: every call builds a new nested list and adapter for this one
        // child.
        String grade = chaptersData.getGrade();
        if (grade.equals("2")) {
            ListView listView = createListView();
            List<ChaptersAndLessons.ListBean.OnelistBean> childGroups = new ArrayList<>();
            ChaptersAndLessons.ListBean.OnelistBean childItem2 = getChild(groupPosition, childPosition);
            childGroups.add(childItem2);
            LessonAdapter lessonAdapter = new LessonAdapter(context, childGroups, fromClass, chaptersData);
            listView.setAdapter(lessonAdapter);
            lessonAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int innerPosition, long id) {
                    // innerPosition is ignored because the nested list holds only this one child,
                    // so the outer positions are enough to find it.
                    if (listener != null) listener.onNestedItemClick(groupPosition, childPosition);
                }
            });
            return listView;

        } else {
            final ExpandableListView expandableListView = createExpandableList();
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean> childGroups = new
                    ArrayList<>();
            final ChaptersAndLessons.ListBean.OnelistBean childItem = getChild(groupPosition, childPosition);
            childGroups.add(childItem);
            int size = groups.get(groupPosition).getOnelist().size();
            boolean isLast = false;
            // isLast is true only for the group's final child; for example, with 3 children only
            // childPosition 2 passes it to ChapterListAdapter.
            if (size == childPosition + 1) {
                isLast = true;
            } else {
                isLast = false;
            }
            ChapterListAdapter listAdapter = new ChapterListAdapter(context, childGroups, host,
                    fromClass, isLast);
            expandableListView.setAdapter(listAdapter);
            //给子课程的二级目录设置数据
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int
                        innerPosition, int innerPosition2, long id) {
                    if (listener != null)
                        listener.onChildItemClick(groupPosition, childPosition, innerPosition2);
                    return false;
                }
            });

            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    // The nested list has a fixed height, so it must grow by hand to show its
                    // rows. There is one row for the header plus one per two-level item: 3 items
                    // give 4 times the row height.
                    int counts = childItem.getTwolist().size();
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                            (AbsListView
                                    .LayoutParams.MATCH_PARENT, (counts + 1) * (int) context
                                    .getResources()
                                    .getDimension(R.dimen.parent_expandable_list_height3));
                    expandableListView.setLayoutParams(layoutParams);
                }
            });
            expandableListView.setOnGroupCollapseListener(new ExpandableListView
                    .OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int i) {

                    // Goes back to the one-row height so the closed nested list takes no more
                    // space than its header.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                            (AbsListView.LayoutParams.MATCH_PARENT, (int) context
                                    .getResources()
                                    .getDimension(R.dimen.parent_expandable_list_height3));
                    expandableListView.setLayoutParams(layoutParams);
                }
            });
            return expandableListView;
        }
    }
}
