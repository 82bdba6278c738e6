/*
 * Drives a three-level expandable list. Each group is a VideolistOne with a title and a progress
 * value, and its children are the VideolistTwo entries of getOnelist. Each child is drawn as its
 * own nested ExpandableListView backed by ThreeLevelViewHolder, with that child as the nested
 * list's one group. The nested list is one row tall when collapsed and grows to fit its sub-items
 * when expanded. The expanded flag is stored on the VideolistTwo, so a rebuilt view reopens in the
 * same state. Taps on a third-level item reach ChildClickListener with the group, child and inner
 * positions and the nested adapter, and the outer keyword is passed to each nested adapter when it
 * is built.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;
import java.util.List;

public class VideoExpandableAdapter extends BaseExpandableListAdapter {

    public Context context;
    public ArrayList<VideolistTwo> childList;
    public ArrayList<VideolistOne> groups;
    public ChildClickListener childClickListener;
    /**
     * Holds the nested adapter built by the latest getChildView call, so it belongs to whichever
     * child was bound last.
     */
    public ThreeLevelViewHolder childAdapter;
    public String keyword;

    public interface ChildClickListener {   //回掉三级适配器
        void onChildSelected(int onePosition,int twoPosition,int threePosition,ThreeLevelViewHolder childAdapter);
    }

    /**
     * Builds a nested list one dimen_58_dip row tall, with divider height 0, no child divider and
     * no group indicator.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((int) context.getResources().getDimension(R.dimen.dimen_58_dip)));
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        listView.setDrawSelectorOnTop(true);
        return listView;
    }

    //二级的列表
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // A fresh nested list is built on every call and convertView is ignored, so nothing from a
        // recycled view carries over; the expanded state comes only from the child's flag.
        final ExpandableListView listView=createListView();

        // Replaced on each call and given exactly one item, which makes the child the nested
        // list's single group at index 0.
        childList = new ArrayList<>();

        //根据父的父的position 和 父的position得到一个对象
        final VideolistTwo child = getChild(groupPosition, childPosition);


        childList.add(child);
        childAdapter = new ThreeLevelViewHolder(context, childList,keyword);
        listView.setAdapter(childAdapter);

        //子的监听
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int innerGroupPosition, int innerChildPosition, long id) {
                if (childClickListener != null) {
                    // The adapter handed on is read from the clicked list rather than the
                    // childAdapter field, which by then may belong to a different child.
                    childClickListener.onChildSelected(groupPosition, childPosition, innerChildPosition, (ThreeLevelViewHolder) parent.getExpandableListAdapter());
                }
                // Returning false leaves the click unconsumed, so the nested list still runs its
                // default click handling.
                return false;
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
               // Height is (sub-item count + 1) × dimen_59_dip, one row for the header and one per
               // sub-item, e.g. 3 sub-items give 4 rows; a null twolist leaves both height and
               // flag unchanged.
               if (child.getTwolist()!=null){
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ((child.getTwolist().size() + 1) * (int) context.getResources().getDimension(R.dimen.dimen_59_dip)));
                    child.setExpland(true);
                    listView.setLayoutParams(layoutParams);
                 }
            }
        });


        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ((int) context.getResources().getDimension(R.dimen.dimen_58_dip)));
                child.setExpland(false);
                listView.setLayoutParams(layoutParams);
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
             // Returning false lets the nested list toggle its group on a header tap, which fires
             // the expand and collapse listeners above.
             return false;
            }
        });

        // Runs after the listeners are attached, so expandGroup(0) also applies the taller height
        // and sets the flag.
        if (child.isExpland()){
            listView.expandGroup(0);
        }else {
            listView.collapseGroup(0);
        }

        listView.setDrawSelectorOnTop(true);

        return listView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports no children when the group list is empty; groups itself and each group's
        // getOnelist must be non-null, because both are read without a check.
        if (groups.size() == 0) {
            return 0;
        }
        //根据父的position获得该父item的二级
        List<VideolistTwo> childList = groups.get(groupPosition).getOnelist();

        return childList.size();
    }

    //获得二级item对象
    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {

        return groups.get(groupPosition).getOnelist().get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //父的item
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        // The parent row is inflated anew on every call, with no view recycling.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_video_module_parent_one, null);
        TextView textview = (TextView) convertView.findViewById(R.id.parentGroupitem);
        ImageView  ivExpand = (ImageView) convertView.findViewById(R.id.parenticon_item);
        ProgressBar answerProgressPb= (ProgressBar) convertView.findViewById(R.id.answer_progress_pb);
        TextView   finshTv = (TextView) convertView.findViewById(R.id.finsh_tv);



        // Progress is a fraction string scaled by 100 and truncated, e.g. "0.356" gives 35 on the
        // bar and "35%"; a null or empty value shows 0.
        if (TextUtils.isEmpty(groups.get(groupPosition).getJindu())){
            answerProgressPb.setProgress(Integer.parseInt("0"));
            finshTv.setText("0%");
        }else {
            answerProgressPb.setProgress((int)(Double.valueOf(groups.get(groupPosition).getJindu())*100));
            finshTv.setText((int)(Double.valueOf(groups.get(groupPosition).getJindu())*100)+"%");
        }


        textview.setText(groups.get(groupPosition).getOne());
        if (isExpanded) {
            ivExpand.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            ivExpand.setImageResource(R.mipmap.siecondaryconjd);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Second-level rows are not selectable in the outer list; item taps are handled by the
        // listener on each nested list.
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * groups may be null, in which case getGroupCount reports 0.
     */
    public VideoExpandableAdapter(Context context, ArrayList<VideolistOne> groups, String keyword) {
        this.context = context;
        this.groups = groups;
        this.keyword = keyword;
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public void setChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }
}
