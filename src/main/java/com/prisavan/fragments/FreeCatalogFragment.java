/*
 * Shows the catalogue of a free video course, either as an expandable chapter list or as a flat
 * video list. onCreateView picks one from the JSON arguments. A pick in either list is passed to
 * the hosting PlayFreeVideoActivityNew and sets videoSelected. Expanding a chapter collapses all
 * the others.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.bean.FreeVideo;
import com.google.gson.Gson;

import java.util.List;

import app.adapter.CatalogExpandableAdapter;
import app.adapter.ChapterListAdapter2;
import app.adapter.VideoCatalogAdapter;

/**
 * 免费课程课程目录界面
 */
@SuppressLint("ValidFragment")
public class FreeCatalogFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ChapterListAdapter2.ChapterSelectListener {

    /**
     * Parsed from the "freeVideo" argument; when it is non-null, the expandable catalogue is
     * shown.
     */
    public FreeVideo freeVideo;
    public List<FreeVideo.ListBean.Video> videos;
    public ExpandableListView catalogList;
    public ListView videoList;
    public String kpid;
    public CatalogExpandableAdapter catalogAdapter;
    /**
     * Group to open at start, from "expandIndex"; -1 means none.
     */
    public int expandGroupIndex;
    public PlayFreeVideoActivityNew playActivity;
    public boolean videoSelected = false;
    public Context activityContext;


    /**
     * Looks up the clicked video through the adapter and asks the activity to cue it together with
     * its group position.
     */
    @Override
    public void onNestedItemClick(int groupPosition, int childPosition) {//二级列表click
        FreeVideo.ListBean.Video video = catalogAdapter.getChild(groupPosition, childPosition);
        videoSelected = true;//是否选择了视频
        playActivity.cueVideo(video.getId(), groupPosition);//播放视频
    }

    @Override
    public void onChildItemClick(int groupPosition, int childPosition, int itemPosition) {

    }

    /**
     * Plays the video at the clicked position of videos, the same list the flat adapter is built
     * on.
     */
    private void onVideoItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        videoSelected = true;
        playActivity.playVideo(videos.get(position).getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        activityContext = getActivity();
        // This cast fails if any other activity hosts the fragment.
        playActivity = ((PlayFreeVideoActivityNew) getActivity());
        // Without arguments the view is returned with neither list set up.
        if (getArguments() == null) {
            return view;
        }
        // Only a parsed list bean with a non-null video list replaces videos.
        FreeVideo.ListBean listBean = new Gson().fromJson(getArguments().getString("videoList"), FreeVideo.ListBean.class);
        if (listBean != null) {
            if (listBean.getVideoList() != null) {
                videos = listBean.getVideoList();
            }
        }
        freeVideo = new Gson().fromJson(getArguments().getString("freeVideo"), FreeVideo.class);
        kpid = getArguments().getString("kpid");
        expandGroupIndex = getArguments().getInt("expandIndex", -1);
        catalogList = view.findViewById(R.id.catalog_list_elv);
        videoList = view.findViewById(R.id.freelistvideo_lv);

        if (freeVideo != null) {//展开指定的分组
            videoList.setVisibility(View.GONE);
            catalogList.setVisibility(View.VISIBLE);
            // The listener is attached before the initial expand, so that expand also goes through
            // onGroupExpand.
            catalogList.setOnGroupExpandListener(this);
            catalogAdapter = new CatalogExpandableAdapter(activityContext, freeVideo.getList(), kpid);
            catalogAdapter.setOnChildClickListener(this);//监听二级列表点击
            catalogList.setAdapter(catalogAdapter);
            if (expandGroupIndex != -1 && !catalogList.isGroupExpanded(expandGroupIndex)) {
                catalogList.expandGroup(expandGroupIndex);
            }
        } else {
            catalogList.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
            // videos is still null here when the "videoList" argument held no list.
            videoList.setAdapter(new VideoCatalogAdapter(videos, kpid));
            videoList.setOnItemClickListener((adapterView, view12, position, id)
                    -> onVideoItemClick(adapterView, view12, position, id));
        }

        return view;
    }

    /**
     * Collapses every group but the one just expanded, counting groups by the size of freeVideo's
     * list, so only one group stays open.
     */
    @Override
    public void onGroupExpand(int groupPosition) {//只保留当前展开的分组
        for (int i = 0; i < freeVideo.getList().size(); i++) {
            if (i != groupPosition) {
                catalogList.collapseGroup(i);
            }
        }
    }


}
