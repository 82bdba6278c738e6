/*
 * Shows the cached downloads of one commodity, course and module held by MyCachedListActivity and
 * lets the user act on them. onCreate binds to the host activity, and onCreateView builds the list
 * and starts refreshTask, which every two seconds reloads videoDownloads from the activity's store
 * and rebinds only the visible rows. A click either toggles the item in the activity's
 * selectedItems while editMode is on, or stores it in currentInfo and calls handleItemAction.
 * handleItemAction stops, resumes or plays the item based on its terrace and state. The download
 * managers, store and selection all live on the host activity, which this fragment reads and
 * writes directly.
 */
package com.prisavan.download.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.talnono.R;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.cclive.activity.CCOfflineActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.MyCachedListActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionVideoActNew;
import com.google.gson.Gson;

import app.download.adapter.CachedDownloadAdapter;
import app.ui.CustomToast;

import org.xutils.ex.DbException;

/**
 * 视频缓存列表
 */
public class CachedVideoFragment extends BaseFragmentNew {
    public ListView listView;//界面list控件
    public CachedDownloadAdapter adapter;//已缓存的视频adapter
    /**
     * Set by the item click listener before handleItemAction runs; handleItemAction reads only
     * this field, so it needs a click to have filled it first.
     */
    public DownloadInfo currentInfo;//当前选中的视频
    /**
     * Host activity cast in onCreate; every shared list, flag and manager is reached through it.
     */
    public MyCachedListActivity cachedListActivity;

    //更新列表runnable
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            //非编辑模式自动刷新
            if (!cachedListActivity.editMode) {
                // Reloads from the store on each tick so state changes made by the download
                // managers reach the screen; skipped while editMode is on, leaving videoDownloads
                // as it was during selection.
                cachedListActivity.videoDownloads = cachedListActivity.downloadInfoStore.findOtherTerraceByModule(cachedListActivity.commodityId,cachedListActivity.courseId,cachedListActivity.moduleId);
                // Only visible rows are rebound instead of calling notifyDataSetChanged.
                // getChildAt takes an index relative to the first visible row, so with rows 5 to 8
                // on screen, children 0 to 3 are paired with videoDownloads entries 5 to 8.
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                // getLastVisiblePosition returns -1 when the list shows no rows, which skips the
                // loop.
                if (end >= 0) {
                    for (int i = start; i <= end; i++) {
                        View child = listView.getChildAt(i - start);
                        if (child != null) {
                            CachedDownloadAdapter.DownloadViewHolder tag = (CachedDownloadAdapter.DownloadViewHolder) child.getTag();
                            adapter.bindState(cachedListActivity.videoDownloads.get(i), tag);
                        }
                    }
                }
            }
            // Reschedules itself every 2000 ms on the inherited handler whether or not it
            // refreshed; the loop ends only when onDestroy removes the callback.
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * 处理点击列表选项后的不同状态下操作
     */
    public final void handleItemAction() {
        // Branches first on the platform code in terrace and then on that platform's own state
        // field; a terrace or state not listed here matches no case, and the click does nothing.
        switch (currentInfo.getTerrace()) {
            case "1"://阿里视频
                int state = currentInfo.getAlystate();
                switch (state) {
                    // 准备中	-	长时间等待	-	停止下载
                    case 0:
                    case 1:
                        cachedListActivity.videoDownloadManager.stopDownload(currentInfo);
                        break;
                    // 已下载		-	点击看
                    case 2:
                        // Playback hands the player the vid, the local file path and the title,
                        // with isLocal and isCached both set to true.
                        Intent intent = QuestionVideoActNew.createIntent(context);
                        intent.putExtra("vid", currentInfo.getAlyurlid());
                        intent.putExtra("videoPath", currentInfo.getFilesavepath());
                        intent.putExtra("title", currentInfo.getDownloadtitle());
                        intent.putExtra("isLocal", true);
                        intent.putExtra("isCached", true);
                        startActivity(intent);
                        break;
                    // 开始下载（继续下载）
                    case 3:
                    case 4:
                        try {
                            // Restarts using the fields the record already holds, including its
                            // save path and its auto-resume and auto-rename flags; a DbException
                            // is reported with a toast.
                            cachedListActivity.videoDownloadManager.startVideoDownload(currentInfo.getAlyurl(), currentInfo.getCategorytitle(),
                                    currentInfo.getCategoryid(), currentInfo.getCoursetitle(), currentInfo.getCourseid(), currentInfo.getCommoditytitle(),
                                    currentInfo.getCommodityid(), currentInfo.getModuletitle(), currentInfo.getModuleid(), currentInfo.getDownloadtitle(),
                                    currentInfo.getTier(), currentInfo.getFirsttitle(), currentInfo.getSecondtitle(), currentInfo.getAlyurlid(),
                                    currentInfo.getFilesavepath(), currentInfo.isAutoResume(), currentInfo.isAutoRename());
                        } catch (DbException e) {
                            e.printStackTrace();
                            CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
            case "3"://百家云视频
                // This branch reads bjystate, whose numbers map differently: 2 and 3 start the
                // download and 4 plays it, whereas under terrace "1" state 2 plays.
                switch (currentInfo.getBjystate()) {
                    // 准备中	-	长时间等待	-	停止下载
                    case 0:
                    case 1:
                        // Stop, start and task lookup for this platform all go through
                        // pdfDownloadDao.
                        cachedListActivity.pdfDownloadDao.stop(currentInfo);
                        break;
                    // 开始下载（继续下载）
                    case 2:
                    case 3:
                        cachedListActivity.pdfDownloadDao.start(currentInfo);
                        break;
                    case 4:// 已下载	-	播放
                        // bjytype 0 plays through the replay chat room using the stored
                        // DownloadTask; any other type opens the offline player with the file path
                        // passed as vid, plus the stored token.
                        if (currentInfo.getBjytype() == 0) {
                            //获取下载任务
                            DownloadTask task = cachedListActivity.pdfDownloadDao.getTask(Long.valueOf(currentInfo.getBjyvodid()), 0);
                            //回放聊天室播放本地视频
                            Intent intent = new Intent(context, BJYReplayChatRoomActivity.class);
                            intent.putExtra("BJYislocal", true);
                            // The task's video and signal download info are serialized to JSON
                            // with Gson because they travel as string extras.
                            intent.putExtra("videoDownloadModel", new Gson().toJson(task.getVideoDownloadInfo()));
                            intent.putExtra("signalDownloadModel", new Gson().toJson(task.getSignalDownloadInfo()));
                            intent.putExtra("videoTitle", currentInfo.getDownloadtitle());
                            intent.putExtra("channelnumber", currentInfo.getBjytvid());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
                                    .putExtra("vid", currentInfo.getFilesavepath())
                                    .putExtra("title", currentInfo.getDownloadtitle())
                                    .putExtra("token", currentInfo.getBjytoken())
                                    .putExtra("BJYlocal", true));
                        }
                        break;
                }
                break;
            case "5"://CC视频
                // Reuses alystate but with a wider set of playable values: 2 and 6 through 11 open
                // the offline activity, which receives only the record id.
                switch (currentInfo.getAlystate()) {
                    // 准备中	-	长时间等待	-	停止下载
                    case 0:
                    case 1:
                        // Stop and restart for this platform go through mediaDownloadManager
                        // rather than videoDownloadManager.
                        cachedListActivity.mediaDownloadManager.stopDownload(currentInfo);
                        break;
                    // 已下载		-	点击看
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        Intent autoIntent = new Intent(context, CCOfflineActivity.class);
                        autoIntent.putExtra("ccdowninfoID",currentInfo.getId());
                        startActivity(autoIntent);
                        break;
                    // 开始下载（继续下载）
                    case 3:
                    case 4:
                        try {
                            cachedListActivity.mediaDownloadManager.startVideoDownload(currentInfo.getAlyurl(), currentInfo.getCategorytitle(),
                                    currentInfo.getCategoryid(), currentInfo.getCoursetitle(), currentInfo.getCourseid(), currentInfo.getCommoditytitle(),
                                    currentInfo.getCommodityid(), currentInfo.getModuletitle(), currentInfo.getModuleid(), currentInfo.getDownloadtitle(),
                                    currentInfo.getTier(), currentInfo.getFirsttitle(), currentInfo.getSecondtitle(), currentInfo.getAlyurlid(),
                                    currentInfo.getFilesavepath(), currentInfo.isAutoResume(), currentInfo.isAutoRename());
                        } catch (DbException e) {
                            e.printStackTrace();
                            CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 初始化列表
     */
    public final void initListView(View view) {
        listView = view.findViewById(R.id.choose_down_listview);
        // refreshTask pairs row positions with videoDownloads indices, so the adapter's rows must
        // follow that list's order.
        adapter = new CachedDownloadAdapter(cachedListActivity);
        // The top layout is shown in place of the list when the adapter is empty.
        listView.setEmptyView(view.findViewById(R.id.id_ll_top));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView <?> parent, View view,int position, long id) {
                // Stored in the field even in edit mode, so currentInfo holds the last clicked
                // row.
                currentInfo = (DownloadInfo) parent.getItemAtPosition(position);
                //编辑模式下选中或取消
                if (cachedListActivity.editMode) {
                    // Toggles membership in the activity's selectedItems and flips the row's
                    // checkbox directly through its view holder instead of rebinding, then lets
                    // the activity update its selection controls.
                    if (cachedListActivity.isSelected(currentInfo)) {
                        cachedListActivity.selectedItems.remove(currentInfo);
                        CachedDownloadAdapter.DownloadViewHolder tag = (CachedDownloadAdapter.DownloadViewHolder) view.getTag();
                        tag.checkBox.setChecked(false);
                    } else {
                        cachedListActivity.selectedItems.add(currentInfo);
                        CachedDownloadAdapter.DownloadViewHolder tag = (CachedDownloadAdapter.DownloadViewHolder) view.getTag();
                        tag.checkBox.setChecked(true);
                    }
                    cachedListActivity.updateSelectionUi();
                } else {
                    //非编辑模式下处理点击操作
                    handleItemAction();
                }
            }
        });
    }

    /**
     * 刷新adapter
     */
    public void refreshAdapter() {
        // The null check covers calls made before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by MyCachedListActivity; any other host
        // throws ClassCastException here.
        cachedListActivity = (MyCachedListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_choose_video_down, container, false);
        initListView(rv);
        // The first refresh runs two seconds after the view is built; refreshTask keeps itself
        // going from there.
        handler.postDelayed(refreshTask, 2000);
        return rv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            // Removing the callback is what stops the self-posting loop; without it refreshTask
            // would keep running after the fragment is destroyed.
            handler.removeCallbacks(refreshTask);
        }
    }
}
