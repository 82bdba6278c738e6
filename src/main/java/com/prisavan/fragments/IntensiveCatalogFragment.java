/*
 * Builds a three-level expandable catalog of lecture videos from a JSON lecture passed in the
 * arguments, hosted by PlayIntensiveLectureVideoActivityNew. onCreateView reads the arguments,
 * parses the lecture with Gson and calls initViews. initViews creates the adapter, marks the video
 * matching playId when grade is "3", chooses which group to expand and wires the click listeners.
 * Taps on a child row go through playVideo and taps on a single video go through the adapter's
 * select listener. Both paths hand the id to the host activity, update the adapter's playback
 * mark, store the group in the static expandedGroup and re-expand that group.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.talnono.R;

import app.adapter.IntensiveCatalogAdapter;

import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.bean.IntensiveLecture;
import com.google.gson.Gson;

/**
 * 精讲视频目录Fragment
 */
@SuppressLint("ValidFragment")
public class IntensiveCatalogFragment extends BaseFragmentNew {
    public ExpandableListView catalogListView;
    public ListView freeListView;
    public IntensiveCatalogAdapter catalogAdapter;
    /**
     * Group to expand when grade is not "3"; -1 means no group is expanded.
     */
    public int expandIndex;
    public Context hostContext;
    public IntensiveLecture lecture;
    public String currentVideoId;
    public String videoProductId;
    public String module;
    public String courseId;
    /**
     * Static, so it outlives this instance: the last clicked group is reused as expandIndex by a
     * later instance that gets no expandIndex argument, until onDestroy sets it back to 0.
     */
    public static int expandedGroup = 0;
    /**
     * Cast from getActivity() in onCreateView, so the host must be a
     * PlayIntensiveLectureVideoActivityNew or that cast throws ClassCastException.
     */
    public PlayIntensiveLectureVideoActivityNew activity;
    // 与playId对应的章节、小节和视频位置
    public int selectedGroup = 0;
    public int selectedChild = 0;
    public int selectedIndex = 0;
    public String grade;
    public String playId;

    /**
     * 先初始化布局，
     */
    public final void initViews(View view) {
        catalogListView = (ExpandableListView) view.findViewById(R.id.catalog_list_elv);
        freeListView = (ListView) view.findViewById(R.id.freelistvideo_lv);
        // With no lecture (no arguments, or JSON that parses to null) neither list's visibility
        // changes and no adapter or listener is set.
        if (lecture != null) {
            freeListView.setVisibility(View.GONE);
            catalogListView.setVisibility(View.VISIBLE);
            // The adapter receives selectedChild as it stands here, before the playId search below
            // can change it.
            catalogAdapter = new IntensiveCatalogAdapter(activity, hostContext, lecture, currentVideoId, videoProductId, module, courseId, grade,selectedChild);

            if (TextUtils.equals(grade, "3") && !TextUtils.isEmpty(playId)) {
                //根据playId找到对应的一集，选中并且展开显示。
                for (int i = 0; i < lecture.getFst().size(); i++) {
                    for (int j = 0; j < lecture.getFst().get(i).getSnd().size(); j++) {
                        for (int k = 0; k < lecture.getFst().get(i).getSnd().get(j).getList().size(); k++) {
                            // Every video's check flag is rewritten, so only videos whose id
                            // equals playId end up checked; with several matches the selected
                            // indices keep the last one, and with none they keep their earlier
                            // values, 0 by default.
                            if (playId.equals(lecture.getFst().get(i).getSnd().get(j).getList().get(k).getId())) {
                                selectedGroup = i;
                                selectedChild = j;
                                selectedIndex = k;
                               // is_added is set on the first match, so the section is
                               // force-expanded only once while the flag stays true.
                               if (!activity.is_added) {
                                    activity.is_added = true;
                                    lecture.getFst().get(i).getSnd().get(j).setExpland(true);
                                }
                                lecture.getFst().get(i).getSnd().get(j).getList().get(k).setCheck(true);
                            } else {
                                lecture.getFst().get(i).getSnd().get(j).getList().get(k).setCheck(false);
                            }
                        }
                    }
                }
                // Passes the playing id and its group and child so the adapter can show which
                // entry is playing.
                catalogAdapter.updatePlayback(playId, selectedGroup, selectedChild);
            }

            catalogListView.setAdapter(catalogAdapter);
            //设置点击子集列表中的某一项时的播放事件
            catalogAdapter.setClickListener(new IntensiveCatalogAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(int groupPosition, int childPosition) {
                    playVideo(groupPosition, childPosition);
                }
            });
            //设置点击了某一个视频时的播放事件
            catalogAdapter.setChildSelectListener(new IntensiveCatalogAdapter.OnVideoSelectListener() {
                @Override
                public void onVideoSelect(int groupPosition, int childPosition, int videoPosition) {
                    IntensiveLecture.FstBean.SndBean.ListBean video = catalogAdapter.getListItem(groupPosition, childPosition, videoPosition);
                    currentVideoId = video.getId();
                    activity.playSelectedVideo(currentVideoId, groupPosition, childPosition, videoPosition);
                    catalogAdapter.updatePlayback(currentVideoId, groupPosition, childPosition);
                    // Remembered statically so a later instance without an expandIndex argument
                    // reopens this group.
                    expandedGroup = groupPosition;
                    // 收起当前组再展开，刷新列表
                    catalogListView.collapseGroup(groupPosition);
                    catalogListView.expandGroup(groupPosition);
                    // The host's static isFinished becomes true unless isEvaluation is exactly
                    // "0"; a null isEvaluation also gives true, because TextUtils.equals returns
                    // false against null.
                    PlayIntensiveLectureVideoActivityNew.isFinished = !TextUtils.equals("0", video.getIsEvaluation());
                }
            });

            if (TextUtils.equals(grade, "3")) {
                // For grade "3" the group holding the playId video is expanded, or group 0 when
                // nothing matched.
                catalogListView.expandGroup(selectedGroup);
            } else {
                // The static expandedGroup is used only when no "expandIndex" argument was
                // supplied; a supplied value, including -1, is kept.
                if (getArguments() == null || !getArguments().containsKey("expandIndex")) {
                    expandIndex = expandedGroup;
                }
                if (expandIndex != -1) {
                    //如果group是展开的，则不进行操作，不是展开状态则展开
                    if (!catalogListView.isGroupExpanded(expandIndex))
                        catalogListView.expandGroup(expandIndex);
                }
            }
            // Registered after the initial expansion above, so that expansion does not pass
            // through this collapse loop.
            catalogListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // 确保除当前展开的 group 外，其他 group 折叠
                    for (int i = 0; i < lecture.getFst().size(); i++) {
                        if (i != groupPosition) {
                            catalogListView.collapseGroup(i);
                        }
                    }
                }
            });

        }

    }

    /**
     * 点击了某一项后播放
     */
    public void playVideo(int groupPosition, int childPosition) {
        // Same sequence as the video-select listener, but for a child row: its id and video source
        // go to playFromCatalog.
        IntensiveLecture.FstBean.SndBean child = catalogAdapter.getChild(groupPosition, childPosition);
        currentVideoId = child.getId();
        //调用视频播放的方法
        activity.playFromCatalog(currentVideoId, groupPosition, childPosition, child.getVideosource());
        catalogAdapter.updatePlayback(currentVideoId, groupPosition,childPosition);
        expandedGroup = groupPosition;
        // Collapsing and re-expanding the same group rebuilds its rows so the new playback mark
        // shows; the expand also fires the listener that collapses every other group.
        catalogListView.collapseGroup(groupPosition);
        catalogListView.expandGroup(groupPosition);

        PlayIntensiveLectureVideoActivityNew.isFinished =
                !TextUtils.equals("0", child.getIsEvaluation());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        hostContext = getActivity();
        activity = (PlayIntensiveLectureVideoActivityNew) getActivity();
        // Without arguments lecture stays null and initViews is skipped, so the view is returned
        // with no adapter.
        if (getArguments() == null) {
            return view;
        }
        String lectureString = getArguments().getString("IntensiveLectureDetails");
        lecture = new Gson().fromJson(lectureString, IntensiveLecture.class);
        currentVideoId = getArguments().getString("currentVideoId");
        videoProductId = getArguments().getString("videoProductID");
        courseId = getArguments().getString("courseId");
        module = getArguments().getString("module");
        grade = getArguments().getString("grade");
        playId = getArguments().getString("playId");
        // A missing expandIndex reads as -1, but initViews then replaces it with the static
        // expandedGroup because the key is absent.
        expandIndex = getArguments().getInt("expandIndex", -1);
        //先初始化布局
        initViews(view);
        return view;
    }

    /**
     * 界面销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so a catalog opened after this fragment is destroyed starts with group 0.
        expandedGroup = 0;
    }
}
