/*
 * Lists the user's offline downloads (plain videos, PDFs and Baijiayun videos) grouped into
 * categories, and shows the total downloaded size, the free storage and how many items are still
 * downloading. onCreate pulls the downloaded and downloading lists from the three managers, groups
 * the downloaded items into categories, sums their sizes and then builds the views from those
 * fields. The categories list is shared with the adapter, and tapping a row opens a second-level
 * screen with that category's items. After onCreate, refreshTask runs 1 second later and then
 * reposts itself every 5 seconds to reload everything and update the labels.
 */
package com.prisavan.offline.activity;

import app.cache.CacheListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.bean.PdfAndMovieData;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadCache;
import app.download4.FileUtils;

import app.util.PermissionUtil;

import download.PdfDownloadManager;
import download.VideoDownloadManager;

/**
 * 我的缓存(二级列表)
 */

public class MyCacheActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Download managers, fetched once in onCreate; a null manager leaves its two lists unassigned
     * by loadDownloadLists.
     */
    public VideoDownloadManager videoDownloadManager;
    public PdfDownloadManager pdfDownloadManager;
    public DownloadCache baijiayunDownloadManager;
    /**
     * Snapshots replaced on each loadDownloadLists call; initViews, computeTotalSize,
     * groupByCategory and refreshTask read them without null checks.
     */
    public List<DownloadVideoInfo> downloadedVideos;
    public List<DownloadVideoInfo> downloadingVideos;
    public List<DownloadPDFInfo> downloadedPdfs;
    public List<DownloadPDFInfo> downloadingPdfs;
    public List<BaijiayunDownloadInfo> downloadedBaijiayun;
    public List<BaijiayunDownloadInfo> downloadingBaijiayun;
    /**
     * One entry per distinct category label, in first-seen order; the same list object is handed
     * to the adapter in initViews.
     */
    public List<PdfAndMovieData> categories; //分类数据
    /**
     * Running sum in bytes of downloaded file lengths; computeTotalSize only adds to it, so it
     * must be zeroed before a recount.
     */
    public long totalSize = 0;

    public TextView downloadedTv, surplusTv;//已缓存，剩余内存
    public LinearLayout downloadingLayout; //正在下载的layout
    public TextView downloadingNumTv;//正在下载的个数
    public CacheListAdapter cacheAdapter;
    public ImageView backIv;
    public ListView cacheListView;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar color only when switching to light mode returns false.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the lists must be loaded before sizes are summed, and both must be ready
        // before initViews reads totalSize, categories and the downloading lists.
        setContentView(R.layout.com_my_cache_layout);

        videoDownloadManager = VideoDownloadManager.getInstance();//视频下载
        pdfDownloadManager = PdfDownloadManager.getInstance();//pdf下载
        baijiayunDownloadManager = DownloadCache.getInstance(this); //百家云下载
        loadDownloadLists();
        computeTotalSize();
        initViews();

        // First refresh runs after 1000 ms; refreshTask then keeps rescheduling itself.
        messageHandler.postDelayed(refreshTask, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 获取最新数据
         */
        refreshData();
    }

    /**
     * 加载下载信息
     */
    public final void loadDownloadLists() {
        if (videoDownloadManager != null) {
            downloadedVideos = videoDownloadManager.getDownloadedList();
            downloadingVideos = videoDownloadManager.getDownloadingList();
        }
        if (pdfDownloadManager != null) {
            downloadedPdfs = pdfDownloadManager.getDownloadedList();
            downloadingPdfs = pdfDownloadManager.getDownloadingList();
        }
        if (baijiayunDownloadManager != null) {
            downloadedBaijiayun = baijiayunDownloadManager.getFinishedInfos();
            downloadingBaijiayun = baijiayunDownloadManager.getUnfinishedInfos();
        }
        // Regroups from the freshly loaded downloaded lists, so categories always reflects the
        // latest snapshot.
        groupByCategory(); //给下载数据进行分组归类
    }

    /**
     * 计算占用内存数据大小
     */
    public final void computeTotalSize() {
        // Adds to the current totalSize instead of resetting it; for example, videos of 100 and
        // 200 bytes plus a 50-byte PDF raise it by 350. refreshTask zeroes it first; in onCreate
        // it still holds its initial 0.
        if (videoDownloadManager != null) {
            for (int i = 0; i < downloadedVideos.size(); i++) {
                totalSize = totalSize + downloadedVideos.get(i).getFileLength();
            }
        }

        if (pdfDownloadManager != null) {
            for (int i = 0; i < downloadedPdfs.size(); i++) {
                totalSize = totalSize + downloadedPdfs.get(i).getFileLength();
            }
        }

        if (baijiayunDownloadManager != null) {
            for (int i = 0; i < downloadedBaijiayun.size(); i++) {
                totalSize = totalSize + downloadedBaijiayun.get(i).getFileLength();
            }
        }
    }

    /**
     * 获取最新数据
     */
    public void refreshData() {
        // Updates only the lists and the category rows; the size label and downloading count are
        // updated by refreshTask.
        loadDownloadLists();
        try {
            // Any exception from the adapter notification is caught and printed, so the activity
            // keeps running.
            cacheAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after loadDownloadLists and computeTotalSize, because the labels and adapter are
     * filled from their results.
     */
    public final void initViews() {
        downloadedTv = findViewById(R.id.downloaded_tv);
        surplusTv = findViewById(R.id.Surplus_tv);
        downloadedTv.setText(FileUtils.formatFileSize(totalSize));
        // Free space comes from a different FileUtils class than the downloaded-size label.
        surplusTv.setText("" + app.download3.FileUtils.formatSize(app.download3.FileUtils.getAvailableStorage(), false));
        backIv = findViewById(R.id.gobcak_iv);
        backIv.setOnClickListener(this);
        cacheListView = findViewById(R.id.my_cache_lv);
        // The list shows the no-download view whenever the adapter has no rows.
        cacheListView.setEmptyView(findViewById(R.id.nodownvideo));
        downloadingLayout = findViewById(R.id.downloading_ll);
        downloadingLayout.setOnClickListener(this);

        cacheAdapter = new CacheListAdapter(context, categories);
        cacheListView.setAdapter(cacheAdapter);
        cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCacheActivity.this, MyCacheInActivity.class);
                // Passes the four item lists of the tapped category under the keys video, pdf,
                // zhanshivideo and baijia; the casts require the video and PDF lists to be
                // ArrayList instances.
                intent.putParcelableArrayListExtra("video", (ArrayList<? extends Parcelable>) categories.get(position).getVideoList());
                intent.putParcelableArrayListExtra("pdf", (ArrayList<? extends Parcelable>) categories.get(position).getPdfList());
                intent.putParcelableArrayListExtra("zhanshivideo", categories.get(position).getZhanShiVideoList());
                intent.putParcelableArrayListExtra("baijia", categories.get(position).getBaiJiaYunVideoList());
                startActivity(intent);
            }
        });
        /**
         * 是否展示下载的个数
         */
        downloadingNumTv = findViewById(R.id.downloading_num_tv);
        // Total in-progress count across all three sources, for example 2 videos, 0 PDFs and 1
        // Baijiayun item gives 3.
        downloadingNumTv.setText("" + (downloadingVideos.size() + downloadingPdfs.size() + downloadingBaijiayun.size()));
        // The downloading entry is hidden when nothing is in progress.
        if (downloadingVideos.size() > 0 || downloadingPdfs.size() > 0 || downloadingBaijiayun.size() > 0) {
            downloadingNumTv.setText("" + (downloadingVideos.size() + downloadingPdfs.size() + downloadingBaijiayun.size()));
            downloadingLayout.setVisibility(View.VISIBLE);
        } else {
            downloadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 把数据根据章数进行归类
     */
    public final void groupByCategory() {
        // Created once; clearing and refilling it keeps the same list object the adapter was
        // given.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.clear(); //清空

        // Each item goes into the first category whose title equals its label, or starts a new
        // one. For example, videos labelled A, B and a PDF labelled A give two categories: A with
        // one video and one PDF, B with one video.
        for (int i = 0; i < downloadedVideos.size(); i++) { //将下载的视频分类
            boolean isHave = false;
            String categorylabel = downloadedVideos.get(i).getCategorylabel();
            int haveIndex = 0; // 记录已有的那个节点
            // Linear search over existing categories; the break keeps the first matching index.
            for (int j = 0; j < categories.size(); j++) {
                if (categorylabel.equals(categories.get(j).getTitle())) {
                    isHave = true;
                    haveIndex = j;
                    break;
                }
            }

            if (isHave) { // 如果有该分类则直接添加到该分类下
                categories.get(haveIndex).getVideoList().add(downloadedVideos.get(i));
            } else { // 如果没有则添加一个分类
                PdfAndMovieData info = new PdfAndMovieData(categorylabel);
                info.getVideoList().add(downloadedVideos.get(i));
                categories.add(info);
            }
        }

        // Same grouping for PDFs, which can join categories created by videos.
        for (int i = 0; i < downloadedPdfs.size(); i++) { //将下载的文档分类
            boolean isHave = false;
            String categorylabel = downloadedPdfs.get(i).getCategorylabel();
            int haveIndex = 0; //通过记录，拿到该分类index
            for (int j = 0; j < categories.size(); j++) {
                if (categorylabel.equals(categories.get(j).getTitle())) {
                    isHave = true;
                    haveIndex = j;
                    break;
                }
            }

            if (isHave) { // 如果有该分类则直接添加到该分类下
                categories.get(haveIndex).getPdfList().add(downloadedPdfs.get(i));
            } else { // 如果没有则添加一个分类
                PdfAndMovieData info = new PdfAndMovieData(categorylabel);
                info.getPdfList().add(downloadedPdfs.get(i));
                categories.add(info);
            }
        }
        // Same grouping for Baijiayun videos, after videos and PDFs, so their new categories come
        // last.
        for (int i = 0; i < downloadedBaijiayun.size(); i++) { //将下载百家云视频分类
            boolean isHave = false;
            String categorylabel = downloadedBaijiayun.get(i).getCategorylabel();
            int haveIndex = 0; //通过记录，拿到该分类index
            for (int j = 0; j < categories.size(); j++) {
                if (categorylabel.equals(categories.get(j).getTitle())) {
                    isHave = true;
                    haveIndex = j;
                    break;
                }
            }

            if (isHave) { // 如果有该分类则直接添加到该分类下
                categories.get(haveIndex).getBaiJiaYunVideoList().add(downloadedBaijiayun.get(i));
            } else { // 如果没有则添加一个分类
                PdfAndMovieData info = new PdfAndMovieData(categorylabel);
                info.getBaiJiaYunVideoList().add(downloadedBaijiayun.get(i));
                categories.add(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to open the downloading screen or close this one.
        switch (v.getId()) {
            case R.id.downloading_ll://正在下载Layout
                Intent intent = new Intent(this, DownloadingActivity.class);
                startActivity(intent);
                break;

            case R.id.gobcak_iv://返回
                finish();
                break;
        }
    }

    /**
     * 刷新数据的任务
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reset before recounting, since computeTotalSize only accumulates.
            totalSize = 0;
            /**
             * 检查已经缓存的数据
             */
            loadDownloadLists();
            computeTotalSize();
            /**
             * 是否展示下载的个数
             */
            if (downloadingVideos.size() > 0 || downloadingPdfs.size() > 0 || downloadingBaijiayun.size() > 0) {
                downloadingNumTv.setText("" + (downloadingVideos.size() + downloadingPdfs.size() + downloadingBaijiayun.size()));
                downloadingLayout.setVisibility(View.VISIBLE);
            } else {
                downloadingLayout.setVisibility(View.GONE);
            }
            downloadedTv.setText(FileUtils.formatFileSize(totalSize));
            cacheAdapter.notifyDataSetChanged();
            // Reschedules itself every 5 seconds, so the screen keeps polling the managers.
            messageHandler.postDelayed(this, 5 * 1000);
        }
    };
}
