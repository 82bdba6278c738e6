/*
 * Shows a lecture catalog as an expandable list inside the video-play activity that hosts it,
 * built from an IntensiveLecture passed as JSON in the arguments. onCreateView reads the arguments
 * and then calls initViews, which builds the adapter. For grade "3" with a playId, initViews also
 * marks the matching item as checked and records its position. The adapter's click listeners pass
 * the chosen video id and position to the activity, update the adapter's playback state and
 * re-open the group. The static lastExpandedGroup is shared by every instance and remembers the
 * last clicked group until onDestroy resets it.
 */
package com.prisavan.baijiayun.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.bean.IntensiveLecture;
import com.prisavan.fragments.BaseFragmentNew;
import com.google.gson.Gson;

import app.adapter.IntensiveCatalogAdapter;

/**
 * 精讲知识点目录fragment
 */

@SuppressLint("ValidFragment")
public class BJYIntensiveCatalogFragment extends BaseFragmentNew {

    private String grade;
    private String playId;
    private BJYPlayIntensiveLectureVideoActivityNew activity;
    private Context context8;
    private ExpandableListView catalogList;
    private ListView freeListView;
    /**
     * These stay 0 when no item matches playId, so that case falls back to the first group, child
     * and item.
     */
    private int selectedGroup=0;
    private int selectedChild=0;
    private int selectedItem=0;
    private String module;
    private int expandIndex;
    private IntensiveCatalogAdapter adapter;
    private IntensiveLecture lecture;
    private String currentVideoId;
    private String videoProductId;
    private String courseId;
    /**
     * Set by both click listeners and read when grade is not "3"; being static, it carries over to
     * the next instance until onDestroy.
     */
    public static int lastExpandedGroup = 0;

    /**
     * Android recreates fragments through a public no-argument constructor, so all state comes
     * from the arguments.
     */
    public BJYIntensiveCatalogFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout,container,false);
        context8 = getActivity();
        // Assumes the host is BJYPlayIntensiveLectureVideoActivityNew; any other host throws
        // ClassCastException.
        activity = (BJYPlayIntensiveLectureVideoActivityNew) getActivity();

        // 初始化全局变量
        if (getArguments() == null) {
            // Without arguments initViews is never called, so no adapter or listeners are set.
            return view;
        }

        String string = getArguments().getString("IntensiveLectureDetails");
        lecture = new Gson().fromJson(string,IntensiveLecture.class);
        currentVideoId = getArguments().getString("currentVideoId");
        videoProductId = getArguments().getString("videoProductID");
        courseId = getArguments().getString("courseId");
        module = getArguments().getString("module");
        grade=getArguments().getString("grade");
        playId=getArguments().getString("playId");
        // Defaults to -1 when absent, but initViews replaces it with lastExpandedGroup before it
        // is used.
        expandIndex = getArguments().getInt("expandIndex",-1);
        initViews(view);
        return view;
    }

    /**
     * 初始化布局
     */
    public final void initViews(View view) {
        catalogList = view.findViewById(R.id.catalog_list_elv);
        freeListView = view.findViewById(R.id.freelistvideo_lv);

        // When lecture is null the views keep their layout visibility and get no adapter.
        if (lecture != null) {
            freeListView.setVisibility(View.GONE);
            catalogList.setVisibility(View.VISIBLE);
            adapter = new IntensiveCatalogAdapter(activity, context8, lecture, currentVideoId, videoProductId, module, courseId,grade, 0);
            if (grade!=null&&!grade.isEmpty()&&grade.equals("3")&&playId!=null&&!playId.isEmpty()){
                // Every item's check flag is rewritten: true for an id equal to playId, false
                // otherwise. If several items match, the last one sets the indices. Example: a
                // match at fst[1].snd[2].list[0] gives group 1, child 2, item 0.
                for (int i = 0; i < lecture.getFst().size(); i++) {
                    for (int j = 0; j < lecture.getFst().get(i).getSnd().size(); j++) {
                        for (int k = 0; k < lecture.getFst().get(i).getSnd().get(j).getList().size(); k++) {
                            if (playId.equals(lecture.getFst().get(i).getSnd().get(j).getList().get(k).getId())){
                                selectedGroup=i;
                                selectedChild=j;
                                selectedItem=k;
                                // The activity's flag makes the chapter expand only on the first
                                // build, not on later rebuilds.
                                if (!activity.isInitialized){
                                    activity.isInitialized=true;
                                    lecture.getFst().get(i).getSnd().get(j).setExpland(true);
                                }
                                lecture.getFst().get(i).getSnd().get(j).getList().get(k).setCheck(true);
                            }else {
                                lecture.getFst().get(i).getSnd().get(j).getList().get(k).setCheck(false);
                            }
                        }
                    }
                }
                // Called even with no match, in which case the positions are 0, 0.
                adapter.updatePlayback(playId, selectedGroup, selectedChild);
            }
            catalogList.setAdapter(adapter);

            // ListView child的点击监听
            adapter.setClickListener(new IntensiveCatalogAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(int groupPosition, int childPosition) {
                    IntensiveLecture.FstBean.SndBean item = adapter.getChild(groupPosition, childPosition);
                    currentVideoId = item.getId();
                    activity.selectVideo(currentVideoId, groupPosition, childPosition);
                    adapter.updatePlayback(currentVideoId, groupPosition, childPosition);
                    lastExpandedGroup = groupPosition;
                    // Collapsing and then expanding re-opens the group, which fires the expand
                    // listener and closes the other groups.
                    catalogList.collapseGroup(groupPosition);
                    catalogList.expandGroup(groupPosition);
                    // Evaluation is shown unless the flag is exactly "0"; a null flag also shows
                    // it.
                    activity.shouldShowEvaluate = !"0".equals(item.getIsEvaluation());
                }
            });

            // ListView item的点击监听
            adapter.setChildSelectListener(new IntensiveCatalogAdapter.OnVideoSelectListener() {
                @Override
                public void onVideoSelect(int parent, int child, int item) {
                    IntensiveLecture.FstBean.SndBean.ListBean itemData = adapter.getListItem(parent, child, item);
                    currentVideoId = itemData.getId();
                    activity.selectVideoWithPosition(currentVideoId, parent, child, item);
                    adapter.updatePlayback(currentVideoId, parent, child);
                    lastExpandedGroup = parent;
                    catalogList.collapseGroup(parent);
                    catalogList.expandGroup(parent);
                    activity.shouldShowEvaluate = !"0".equals(itemData.getIsEvaluation());
                }
            });
            if (grade!=null&&!grade.isEmpty()&&grade.equals("3")){
                catalogList.expandGroup(selectedGroup);
            }else {
                // Reads the static last clicked group instead of the argument expandIndex.
                expandIndex = lastExpandedGroup;
                if (expandIndex != -1) {
                    if (!catalogList.isGroupExpanded(expandIndex)) {
                        catalogList.expandGroup(expandIndex);
                    }
                }
            }
            // Registered after the initial expansion, so that expansion does not fire it. Each
            // later expansion collapses every other group, leaving one open.
            catalogList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    for (int i = 0; i < lecture.getFst().size(); i++) {
                        if (i != groupPosition) {
                            catalogList.collapseGroup(i);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 当Fragment被销毁时，重置静态变量
        lastExpandedGroup = 0;
    }
}
