/*
 * Shows the host activity's downloaded videos in a list, with a header shown instead when its
 * three lists are all empty. The list is backed by the activity's own lists. A background thread
 * decodes a thumbnail for each local video and posts message 1 to a handler, which refreshes the
 * adapter. A tap either toggles the row's selection while the activity is editing, or opens a
 * player: local videos first, then Baijiayun downloads offset by the local count. onCreate must
 * set cacheActivity before onCreateView, since every later step reads its lists.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.cache.DownloadedVideoAdapter;
import app.download.DownloadCache;
import app.download4.FileUtils;

import cn.talnono.R;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.question.QuestionVideoActNew;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 离线缓存
 */
@SuppressLint("ValidFragment")
public class MyCacheInVoideFragment extends BaseFragmentNew {

    public ListView listView;
    public DownloadedVideoAdapter adapter;
    /**
     * Host activity, cast in onCreate; it owns the video lists, the selection set and the editing
     * flag that this fragment reads and changes.
     */
    public MyCacheInActivity cacheActivity;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this fragment, so
     * handleMessage runs there, not on the worker thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 子线程完成获取本地视频缩略图，更新页面。
            if (msg.what == 1)
                adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Walks videoList in order, stores a decoded frame on each entry and posts one refresh per
     * video, so three videos cause three redraws; the other two lists get no thumbnail here.
     */
    public Runnable thumbnailTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < cacheActivity.videoList.size(); i++) {
                DownloadVideoInfo info = cacheActivity.videoList.get(i);
                Bitmap localVideoThumbnail = FileUtils.getVideoFrame(info
                        .getFileSavePath());
                info.setVideoThumbnail(localVideoThumbnail);
                // Sending through uiHandler keeps notifyDataSetChanged off the worker thread.
                uiHandler.obtainMessage(1).sendToTarget();
            }
        }
    };

    /**
     * A Thread can be started only once, so onCreateView assigns a new one before each start().
     */
    public Thread thumbnailThread = new Thread(thumbnailTask);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheActivity = (MyCacheInActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.com_my_cache_voide_fragement_layout, null, false);
        // 初始化界面
        initViews(view);
        // 在子线程加载本地视频的缩略图
        thumbnailThread = new Thread(thumbnailTask);
        // Started after initViews so that adapter is already assigned when the first refresh
        // message arrives.
        thumbnailThread.start();
        return view;
    }

    /**
     * 初始化界面
     *
     * @param view
     */
    public final void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.downloaded_voide_lv);
        // Counts all three lists; 0+0+0 shows the id_ll_top header and hides the list, while
        // 2+0+1=3 shows the list.
        int count = cacheActivity.videoList.size();
        count += cacheActivity.zhanshiVideoList.size();
        count += cacheActivity.baijiayunList.size();
        if (count == 0) {
            view.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // The adapter gets the activity's list objects themselves, so refreshAdapter reflects
        // changes the activity makes to them.
        adapter = new DownloadedVideoAdapter(cacheActivity,
                cacheActivity.videoList, cacheActivity.zhanshiVideoList, cacheActivity.baijiayunList);//传入list
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, i, l) -> {
            // In editing mode a tap toggles position i in selectedIndexes and the row's checkbox,
            // then lets the activity redraw its selection controls.
            if (cacheActivity.editing) {
                if (cacheActivity.isSelected(i)) {
                    // Boxing i makes remove(Object) drop the value i rather than the element at
                    // index i.
                    cacheActivity.selectedIndexes.remove(new Integer(i));
                    ((DownloadedVideoAdapter.ViewHolder) view1.getTag()).selectBox.setSelected(false);
                } else {
                    cacheActivity.selectedIndexes.add(new Integer(i));
                    ((DownloadedVideoAdapter.ViewHolder) view1.getTag()).selectBox.setSelected(true);
                }
                cacheActivity.updateSelectionUi();
            } else {
                int videoCount;
                // A null videoList is replaced by an empty one, so videoCount is 0 and every tap
                // maps into baijiayunList.
                if (cacheActivity.videoList == null) {
                    cacheActivity.videoList = new ArrayList<>();
                    videoCount = 0;
                } else {
                    videoCount = cacheActivity.videoList.size();
                }
                // Positions below videoCount are local videos; the rest index baijiayunList after
                // subtracting videoCount, so with 4 videos position 5 opens baijiayunList.get(1).
                if (videoCount > i) {
                    Intent intent = QuestionVideoActNew.createIntent(context);
                    DownloadVideoInfo videoInfo = cacheActivity.videoList.get(i);
                    intent.putExtra("vid", videoInfo.getUrlid());
                    intent.putExtra("videoPath",
                            videoInfo.getFileSavePath());
                    intent.putExtra("title",
                            videoInfo.getLabel());
                    intent.putExtra("isLocal", true);
                    intent.putExtra("isCached", true);
                    startActivity(intent);
                } else {
                    // 百家云视频
                    BaijiayunDownloadInfo videoInfo = cacheActivity.baijiayunList.get(i - videoCount);
                    // Type 1 opens the offline VOD player with the saved path and token; any other
                    // type is handled as a replay download.
                    if (videoInfo.getType() == 1) {// 视频下载
                        startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
                                .putExtra("vid", videoInfo.getFileSavePath())
                                .putExtra("title", videoInfo.getLabel())
                                .putExtra("token",videoInfo.getToken())
                                .putExtra("BJYlocal", true));
                    } else {
                    	// 回放下载
                    	DownloadTask localDownloadTask = DownloadCache.getInstance(context).findTask(Long.valueOf(videoInfo.getVodid()),0);
                    	// The replay task is looked up by vodid parsed as a long; its video and
                    	// signal download info go to the replay activity as Gson JSON strings,
                    	// with the title and channel number.
                    	Intent intent = new Intent(context, BJYReplayChatRoomActivity.class);
                    	intent.putExtra("BJYislocal", true);
                        Gson gson = new Gson();
                        intent.putExtra("videoDownloadModel", gson.toJson(localDownloadTask.getVideoDownloadInfo()));
                        intent.putExtra("signalDownloadModel", gson.toJson(localDownloadTask.getSignalDownloadInfo()));
                        intent.putExtra("videoTitle", videoInfo.getLabel());
                        intent.putExtra("channelnumber", videoInfo.getTvid());
                        startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * Only valid after onCreateView, since adapter is assigned in initViews.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
