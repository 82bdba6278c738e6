/*
 * Backs an expandable catalog whose groups are the lecture's getFst entries and whose children are
 * each group's getSnd entries. When grade is "2", each child is a plain recycled row bound by
 * ChildHolder, and row taps go to clickListener. For any other grade, each child is drawn as a
 * fresh nested ExpandableListView. That nested list has its own IntensiveLectureAdapter, and its
 * item taps go to childSelectListener. The nested list grows on expand and shrinks on collapse.
 * Its expanded state is saved on the child bean, so the next bind restores it. updatePlayback
 * stores the playing id and redraws, which moves the playing icon.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.IntensiveLecture;

import java.util.ArrayList;
import java.util.List;

/**
 * 精讲目录适配器
 */
public class IntensiveCatalogAdapter extends BaseExpandableListAdapter {

    public Context context;
    public IntensiveLecture lecture;
    /**
     * Compared with each child's id in ChildHolder.bind, and also passed to every nested adapter.
     */
    public String playingId="";
    public IntensiveLectureAdapter childAdapter;
    /**
     * Replaced on each nested bind, so it holds only the child rendered most recently.
     */
    public ArrayList<IntensiveLecture.FstBean.SndBean> singleChildList;
    public String courseId;
    public String grade;//课程tag
    /**
     * Written by updatePlayback.
     */
    public int groupIndex,childIndex;
    public String module;
    /**
     * Shared by ChildHolder.onClick; each click overwrites it with a new Intent.
     */
    public android.content.Intent intent;
    public String videoProductId;

    public android.app.Activity activity;


    /**
     * groups is declared further down, but field initializers run before this body, so it is
     * already an empty list here. lecture and its getFst list must not be null, because both are
     * used right away.
     */
    public IntensiveCatalogAdapter(android.app.Activity activity,
                                   Context context, IntensiveLecture lecture, String palyId, String videoProductId,
                                   String module, String courseId, String grade, int position) {
        this.context = context;
        this.playingId = palyId;
        this.videoProductId = videoProductId;
        this.module = module;
        this.lecture = lecture;
        groups.clear();
        groups.addAll(lecture.getFst());
        this.activity = activity;
        this.courseId = courseId;
        this.grade = grade;
        this.startPosition =position;
    }

    /**
     * Only the positions reach the listener; the clicked view is not passed on.
     */
    private void dispatchChildClick(int groupPosition, int childPosition, View child) {
        if (clickListener != null) {
            clickListener.onChildClick(groupPosition, childPosition);
        }
    }


    /**
     * Returns 0 when there are no groups or when the group or its getSnd list is null. Otherwise
     * it returns the size of that list. An index beyond groups still throws.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups != null && groups.size() > 0){
            if (groups.get(groupPosition) != null && groups.get(groupPosition).getSnd() != null){
                return groups.get(groupPosition).getSnd().size();
            }else {
                return 0;
            }
        }else {
            return 0;
        }
    }

    public List<IntensiveLecture.FstBean> groups = new ArrayList<>();

    @Override
    public IntensiveLecture.FstBean.SndBean getChild(int groupPosition, int childPosition) {
        // This method does no null check, so call it only for positions that getChildrenCount
        // counts.
        return groups.get(groupPosition).getSnd().get(childPosition);
    }

    /**
     * Reads a third-level entry through three nested lists, with no bounds or null checks at any
     * level.
     */
    public IntensiveLecture.FstBean.SndBean.ListBean getListItem(int groupPosition, int childPositon, int itemPosition) {
        return groups.get(groupPosition).getSnd().get(childPositon).getList().get(itemPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Grade "2" reuses rows through ChildHolder. Every other grade takes the nested-list path
        // below.
        if (TextUtils.equals(grade,"2")){//根据课程的tag区分ui样式 tag=2 走这里
            ChildHolder childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
                childHolder = new ChildHolder(convertView);
                convertView.setTag(childHolder);
            }else{
                childHolder = (ChildHolder)convertView.getTag();
            }
            // The click listener is set again on every bind, so a recycled row reports its current
            // positions and not those it was first built for.
            convertView.setOnClickListener(v -> dispatchChildClick(groupPosition,childPosition,v));
            childHolder.bind(getChild(groupPosition,childPosition),childPosition,getChildrenCount(groupPosition));
            return convertView;
        }
        //tag!=2 走这里
        ExpandableListView expandableListView = createExpandableList();
        // The nested adapter gets a list with just this one child in it.
        singleChildList = new ArrayList<>();
        final IntensiveLecture.FstBean.SndBean child = getChild(groupPosition, childPosition);
        singleChildList.add(child);
        childAdapter = new IntensiveLectureAdapter(context,singleChildList,groupPosition,playingId);
        expandableListView.setAdapter(childAdapter);
        // i1 is the tapped entry within the nested list. It is reported together with the outer
        // group and child positions.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int i, int i1, long id) {
                if (childSelectListener != null){
                    childSelectListener.onVideoSelect(groupPosition,childPosition,i1);
                }
                // Returning false leaves the click unmarked as handled, so the nested list still
                // runs its default handling.
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (child.getList() != null){
                    // The height allows one row for the header plus one row per entry. For
                    // example, a child with 3 entries gets 4 times the dimen_58_dip height.
                    // Expanded is saved on the bean so the next bind can restore it.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (child.getList().size()+1) * (int) context.getResources().getDimension(R.dimen.dimen_58_dip));
                    child.setExpland(true);
                    expandableListView.setLayoutParams(layoutParams);
                }
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing shrinks the list back to a single header row and clears the saved
                // flag.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dimen_58_dip));
                child.setExpland(false);
                expandableListView.setLayoutParams(layoutParams);
            }
        });

        // Returning false keeps the default behaviour, so a tap on the header expands or collapses
        // it.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // The listeners are set before this point, so expandGroup fires the expand listener, which
        // applies the taller height.
        if (child.isExpland()){
            expandableListView.expandGroup(0);
        }else{
            expandableListView.collapseGroup(0);
        }
        expandableListView.setDrawSelectorOnTop(true);

        return expandableListView;
    }

    @Override
    public int getGroupCount() {
        // groups is initialized at its declaration, so the null check only matters if outside code
        // replaces the public field.
        return groups != null?groups.size(): 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public IntensiveLecture.FstBean getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder=null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.com_catalog_parent_group_item, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder)convertView.getTag();
        }

        // The arrow icon follows the expanded flag that the list view passes in.
        groupHolder.bind(groups.get(groupPosition),isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable when the catalog changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shows a group's name and an arrow icon, which changes with the group's expanded state.
     */
    public class GroupHolder{

        public TextView parentGroupTv;
        public ImageView parenticon_iv;

        public GroupHolder(View itemView){
            parentGroupTv = (TextView) itemView.findViewById(R.id.parentGroupTV);
            parenticon_iv = (ImageView) itemView.findViewById(R.id.parenticon_iv);
        }

        public void bind(final IntensiveLecture.FstBean group,final boolean isexpand){

            parentGroupTv.setText(group.getName());
            if(isexpand){
                parenticon_iv.setImageResource(R.mipmap.siecondaryconn);
            }else{
                parenticon_iv.setImageResource(R.mipmap.siecondaryconj);
            }
        }
    }

    /**
     * onClick is registered on buyButton and lockIcon. The switch acts on the play_tv and buy_tv
     * ids.
     */
    public class ChildHolder implements View.OnClickListener {

        public TextView childTitle;
        public View lineTop,lineBottom,lineMiddle;
        public TextView buyButton;
        public ImageView playIcon;
        public ImageView lockIcon;

        public ChildHolder(View view){
            childTitle = (TextView) view.findViewById(R.id.childChildTV);
            lineTop = view.findViewById(R.id.line_v);
            lineMiddle = view.findViewById(R.id.line1_v);
            lineBottom = view.findViewById(R.id.xialine);
            buyButton = (TextView) view.findViewById(R.id.buy_tv);
            playIcon = (ImageView) view.findViewById(R.id.play_tv);
            lockIcon = (ImageView) view.findViewById(R.id.lock_iv);

            buyButton.setOnClickListener(this);
            lockIcon.setOnClickListener(this);

        }


        /**
         * The title is always set. Everything else applies only when lecture is not null. The top
         * line is hidden for the first child, and the middle line for the last child unless it is
         * also the first. With 3 children, position 0 loses the top line, position 2 loses the
         * middle line, and position 1 keeps both. The bottom line, buy button and lock icon are
         * always hidden here.
         */
        public void bind(IntensiveLecture.FstBean.SndBean child,int position,int childrenCount){

            childTitle.setText(child.getName());
            if (lecture != null){
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setImageResource(R.mipmap.class_play);
                lineTop.setVisibility(View.VISIBLE);
                lineMiddle.setVisibility(View.VISIBLE);

                // The playing icon replaces the plain play icon only when the child's id equals
                // playingId.
                if (TextUtils.equals(playingId,child.getId())){//正在播放
                    playIcon.setImageResource(R.mipmap.playing);
                }

                if (position == 0){
                    lineTop.setVisibility(View.GONE);
                }else {
                    if (position == (childrenCount-1)) {
                        lineMiddle.setVisibility(View.GONE);
                    }
                }

                lineBottom.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                lockIcon.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View view) {
            // Play starts the video screen with the product, course, module and grade. Buy starts
            // SelectServicesActivity with the lecture's member id and course id.
            switch (view.getId()){
                case R.id.play_tv:{
                    intent = new android.content.Intent(context, PlayIntensiveLectureVideoActivityNew.class);
                    intent.putExtra("videoProductID",videoProductId);
                    intent.putExtra("courseId",courseId);
                    intent.putExtra("module",module);
                    intent.putExtra("grade",grade);
                    context.startActivity(intent);
                }
                    break;
                case R.id.buy_tv:{
                    intent = new android.content.Intent(context, SelectServicesActivity.class);
                    intent.putExtra("memberSystemid",lecture.getVideoMemberId());
                    intent.putExtra("upcoursetag",1);
                    intent.putExtra("IsIL_Transfer",true);
                    intent.putExtra("module",module);
                    intent.putExtra("courseId",lecture.getCourseId());
                    context.startActivity(intent);
                }
                    break;
            }
        }

    }

    /**
     * notifyDataSetChanged rebinds every row. Plain rows then compare against the new id, and
     * nested lists are rebuilt with it.
     */
    public void updatePlayback(String playId,int groupPosition,int childPositon){
        this.playingId = playId;
        this.groupIndex = groupPosition;
        this.childIndex = childPositon;
        notifyDataSetChanged();
    }

    /**创建点击回调
     *
     */
    public interface OnChildClickListener{
        void onChildClick(int groupPosition,int childPositon);
    }

    /**
     * Can be null; dispatchChildClick checks for null before calling it.
     */
    public OnChildClickListener clickListener;

    public void setClickListener(OnChildClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Set from the constructor's position argument.
     */
    public int startPosition =0;
    public OnVideoSelectListener childSelectListener;

    public void setChildSelectListener(OnVideoSelectListener childSelectListener) {
        this.childSelectListener = childSelectListener;
    }

    public interface OnVideoSelectListener{
        void onVideoSelect(int groupPosition,int childPositon,int listPosition);
    }

    /**
     * Any message at all just triggers a redraw. The no-argument Handler binds to the looper of
     * the thread that builds the adapter, so that thread needs a looper.
     */
    @SuppressLint("HandlerLeak")
    public final Handler refreshHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            notifyDataSetChanged();
            super.handleMessage(msg);
        }

    };

    /**
     * Starts one row high with no dividers and no group indicator. The expand and collapse
     * listeners change the height later.
     */
    public ExpandableListView createExpandableList() {
        ExpandableListView view = new ExpandableListView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.dimen_58_dip)));
        view.setDividerHeight(0);
        view.setChildDivider(null);
        view.setGroupIndicator(null);
        view.setDrawSelectorOnTop(true);
        return view;
    }


}
