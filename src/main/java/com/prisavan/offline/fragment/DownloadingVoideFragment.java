/*
 * Shows two kinds of unfinished downloads in one list: entries from VideoDownloadManager come
 * first, then entries from DownloadCache. A position below videoInfos.size() is a video row, and
 * any later position is offset into baijiayunInfos. Tapping a row pauses or resumes its task; in
 * the activity's edit mode, a tap instead toggles the position in the activity's
 * selectedPositions, which deleteSelected later removes from both stores. Video rows keep one
 * cached view per urlid, and its DownloadRowHolder receives the download manager's callbacks.
 * Other rows bind a DownloadListener that copies task progress into the stored info and redraws
 * the row through holderMap.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.activity.DownloadingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.DownloadCache;
import download.DownloadItemHolder;
import download.VideoDownloadManager;
import app.download3.DownloadState;
import app.download4.FileUtils;
import app.ui.BaseDialog;
import app.util.NetworkUtils2;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 下载中 片段
 */

@SuppressLint("ValidFragment")
public class DownloadingVoideFragment extends BaseFragmentNew {
    public ListView listView;
    public List<DownloadVideoInfo> videoInfos;
    public DownloadAdapter adapter;
    public VideoDownloadManager videoDownloadManager;
    /**
     * Video row views keyed by urlid; getView reuses these instead of convertView, so the holder
     * handed to startDownload stays tied to the same row widgets.
     */
    public HashMap<String, View> viewMap = new HashMap<>();
    /**
     * The video row last tapped outside edit mode; addOrStartTask reads it, so a click must set it
     * first.
     */
    public DownloadVideoInfo currentVideo;
    /**
     * The non-video row last tapped outside edit mode, read by addOrStartTask and
     * pauseBaijiayunTask.
     */
    public BaijiayunDownloadInfo currentBaijiayunInfo;
    public List<BaijiayunDownloadInfo> baijiayunInfos;
    public DownloadCache baijiayunManager;
    public PauseTipPopup pauseTip;
    /**
     * Set by the click handler to tell which list the tapped position belongs to; addOrStartTask
     * branches on it.
     */
    public boolean isBaijiayunItem = false;
    /**
     * Set together with isBaijiayunItem only outside edit mode; pauseBaijiayunTask and the resume
     * branch of addOrStartTask do nothing while it is false.
     */
    public boolean isBaijiayunPending = false;
    public DownloadingActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DownloadingActivity, or this cast throws ClassCastException; every
        // later use of activity relies on it.
        activity = (DownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.com_downloading_voide_fragement_layout, null, false);

        videoDownloadManager = VideoDownloadManager.getInstance();
        baijiayunManager = DownloadCache.getInstance(activity);
        // Both lists are read once here and must not be null, since getCount and updateEmptyState
        // call size() on them directly.
        videoInfos = videoDownloadManager.getDownloadList();
        baijiayunInfos = baijiayunManager.getUnfinishedInfos();
        pauseTip = new PauseTipPopup(context);

        initListView(fragView);

        return fragView;
    }

    /**
     * 初始化下载条目
     */
    public final void initListView(View fragView) {
        listView = fragView.findViewById(R.id.downloading_voide_lv);
        // The empty view shows when getCount is zero, that is, when neither list has an entry.
        listView.setEmptyView(fragView.findViewById(R.id.noloading));
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadState state;

                // 批量编辑模式中
                if (activity.editMode) {
                    // The row type is decided here, so this test has to match the split used in
                    // getView; the holder cast below follows the tag's own class.
                    if (videoInfos != null && videoInfos.size() > position) {
                        isBaijiayunItem = false;
                    } else {
                        isBaijiayunItem = true;
                    }
                    if(activity.isSelected(position)) {
                        activity.selectedPositions.remove(Integer.valueOf(position));
                        // Both holder types look up the same view ids, so whichever holder the tag
                        // carries reaches the same checkbox widget.
                        if(view.getTag() instanceof DownloadAdapter.ListRowHolder) {
                            ((DownloadAdapter.ListRowHolder)view.getTag()).checkBox.setSelected(false);
                        } else {
                            ((DownloadAdapter.DownloadRowHolder)view.getTag()).checkBox.setSelected(false);
                        }
                    } else {
                        activity.selectedPositions.add(Integer.valueOf(position));
                        if(view.getTag() instanceof DownloadAdapter.ListRowHolder) {
                            ((DownloadAdapter.ListRowHolder)view.getTag()).checkBox.setSelected(true);
                        } else {
                            ((DownloadAdapter.DownloadRowHolder)view.getTag()).checkBox.setSelected(true);
                        }
                    }
                    // 更新UI。
                    activity.refreshSelectionUi();

                } else {
                    // Example: with 3 video entries and 2 other entries, a tap on position 4 reads
                    // baijiayunInfos.get(4 - 3), that is, index 1.
                    if (videoInfos != null && videoInfos.size() > position) {
                        // getItemAtPosition is only reached for positions below videoInfos.size(),
                        // which is the range where getItem returns a real entry.
                        currentVideo = (DownloadVideoInfo) parent.getItemAtPosition(position);
                        state = currentVideo.getState();
                        isBaijiayunItem = false;
                        isBaijiayunPending = false;
                    } else {
                        isBaijiayunItem = true;
                        isBaijiayunPending = true;
                        currentBaijiayunInfo = baijiayunInfos.get(position - (videoInfos == null ? 0 : videoInfos.size()));
                        // Stored states are ints, so they are mapped to DownloadState before the
                        // switch.
                        state = DownloadState.fromValue(currentBaijiayunInfo.getState());
                    }

                    // Outside edit mode both flags are set together, so every non-video row takes
                    // this branch and every video row takes the else branch.
                    if (isBaijiayunItem && isBaijiayunPending) {
                        // Running or queued tasks are paused; CANCEL, FINISHED and STOPPED restart
                        // only after the network check; ERROR only shows a toast.
                        switch (state) {
                            case STARTED:
                            case WAITING:
                                pauseBaijiayunTask();
                                break;
                            case CANCEL:
                            case FINISHED:
                            case STOPPED:
                                startCheckedDownload();
                                break;
                            case ERROR:
                                // There is no break here, so control falls into default, which
                                // also does nothing more.
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                            default:
                                break;
                        }
                    } else {
                        // For video rows, only FINISHED shows a toast; STOPPED and ERROR go
                        // through startCheckedDownload.
                        switch (state) {
                            case STARTED:
                            case WAITING:
                                if (isBaijiayunItem) {
                                    pauseBaijiayunTask();
                                } else {
                                    // This call does not change the local state; the holder's
                                    // onCancelled callback sets STOPPED and redraws the row.
                                    videoDownloadManager.stopDownload(currentVideo);
                                }
                                break;
                            case FINISHED:
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                break;
                            case STOPPED:
                            case ERROR:
                                // This falls through into default, which only breaks.
                                startCheckedDownload();
                            default:
                                break;
                        }
                    }
                }

            }
        });
        // Forces the first layout pass, and during that pass getView resumes the stored tasks.
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws both kinds of rows; other classes call this after changing the lists or the
     * selection.
     */
    public void refreshAdapter () {
        adapter.notifyDataSetChanged();
    }

    /**
     * 下载列表为空时退出编辑模式
     */
    public void updateEmptyState() {
        // Both lists are checked, so edit mode ends only once no rows remain.
        if (videoInfos.size() + baijiayunInfos.size() == 0 && activity.editMode) {
            activity.exitEditMode();
        }
    }

    /**
     * 数据库下载列表适配器
     */
    public class DownloadAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        /**
         * Stays true until getView has built the last video position; while true, getView restarts
         * tasks whose stored state is STARTED or WAITING.
         */
        public boolean initalLoad = true;
        /**
         * Positions of WAITING videos, collected during the first pass and started after all
         * STARTED ones.
         */
        public List<Integer> waitingPositions = new ArrayList<>();
        /**
         * Received kilobytes and the time of the previous computeSpeed call. The adapter has one
         * pair for all rows, so each call measures from the last call made for any row.
         */
        public long lastRxKb = 0;
        public long lastSpeedTime = 0;
        /**
         * Maps a list position to the ListRowHolder now showing it. getView keeps each holder
         * under at most one position, and refreshItem uses this map to find the widgets for a task
         * callback.
         */
        public Map<Integer, ListRowHolder> holderMap;

        public DownloadAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Video positions come first, then the other list: 3 videos and 2 others give 5 rows.
            return videoInfos.size() + baijiayunInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the video at position whenever videoInfos is non-empty, so callers must pass
            // only positions below videoInfos.size().
            return videoInfos.size() == 0 ? null : videoInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int videoSize = videoInfos == null ? 0 : videoInfos.size();

            if (videoSize > position) {
                DownloadRowHolder downloadRowHolder;
                DownloadVideoInfo videoInfo = (DownloadVideoInfo) getItem(position);
                //正在下载的小节
                View view = viewMap.get(videoInfo.getUrlid());
                if (view == null) {
                    view = inflater.inflate(R.layout.downloading_video_item, null);
                    downloadRowHolder = new DownloadRowHolder(view, videoInfo);
                    view.setTag(downloadRowHolder);
                    viewMap.put(videoInfo.getUrlid(), view);
                } else {
                    downloadRowHolder = (DownloadRowHolder) view.getTag();
                }

                if (activity.editMode) {
                    downloadRowHolder.checkBox.setVisibility(View.VISIBLE);
                    // Selection is kept by position in the activity, so a checkbox shows as
                    // selected by position, not by entry.
                    if (activity.isSelected(position)) {
                        downloadRowHolder.checkBox.setSelected(true);
                    } else {
                        downloadRowHolder.checkBox.setSelected(false);
                    }
                } else {
                    downloadRowHolder.checkBox.setVisibility(View.GONE);
                }

                // 首次进入时在第一条上提示可点击暂停
                if (position == 0 && DownloadingActivity.firstLaunch) {
                    // DownloadingActivity.firstLaunch is cleared right after, so the tip shows at
                    // most once while that flag stays false.
                    pauseTip.showAsDropDown(downloadRowHolder.itemLayout, 0, 0, 5);
                    DownloadingActivity.firstLaunch = false;
                }

                // 第一次加载恢复下载任务
                if (initalLoad) {
                    if (videoInfo.getState() == DownloadState.STARTED) {
                        try {
                            // The row's holder is passed as the callback target, so progress for
                            // this task redraws this row.
                            videoDownloadManager.startDownload(videoInfo.getUrl(), videoInfo.getLabel(),
                                    videoInfo.getUrlid(), videoInfo.getFileSavePath(),
                                    videoInfo.getCategorylabel(), videoInfo.isAutoResume(), videoInfo.isAutoRename(), downloadRowHolder);
                        } catch (DbException e) {
                            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                        }
                    } else if (videoInfo.getState() == DownloadState.WAITING) {
                        waitingPositions.add(position);
                    }

                    // Positions are built in order on the first pass, so reaching the last video
                    // position means every earlier video row has a view in viewMap; this loop
                    // reads those views to start the queued tasks.
                    if (position == videoInfos.size() - 1) {
                        initalLoad = false;
                        for (int i = 0; i < waitingPositions.size(); i++) {
                            try {
                                videoDownloadManager.startDownload(videoInfos.get(waitingPositions.get(i)).getUrl(),
                                        videoInfos.get(waitingPositions.get(i)).getLabel(),
                                        videoInfos.get(waitingPositions.get(i)).getUrlid(),
                                        videoInfos.get(waitingPositions.get(i)).getFileSavePath(),
                                        videoInfos.get(waitingPositions.get(i)).getCategorylabel(),
                                        videoInfos.get(waitingPositions.get(i)).isAutoResume(),
                                        videoInfos.get(waitingPositions.get(i)).isAutoRename(),
                                        (DownloadRowHolder) viewMap.get(videoInfos.get(waitingPositions.get(i)).getUrlid()).getTag());
                            } catch (DbException e) {
                                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                return view;
            } else {
                ListRowHolder listRowHolder;
                // Non-video rows reuse convertView. A recycled view may be a video row carrying a
                // DownloadRowHolder tag, and in that case a new ListRowHolder is built over the
                // same widgets.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.downloading_video_item, null);
                    listRowHolder = new ListRowHolder();
                    listRowHolder.checkBox = convertView.findViewById(R.id.loading_check);
                    listRowHolder.progressBar = convertView.findViewById(R.id.loading_progress);
                    listRowHolder.sizeText = convertView.findViewById(R.id.downloading_size);
                    listRowHolder.speedText = convertView.findViewById(R.id.download_speed);
                    listRowHolder.stateText = convertView.findViewById(R.id.load_state);
                    listRowHolder.titleText = convertView.findViewById(R.id.video_title);
                    convertView.setTag(listRowHolder);
                } else {
                    if (convertView.getTag() instanceof ListRowHolder) {
                        listRowHolder = (ListRowHolder) convertView.getTag();
                    } else {
                        listRowHolder = new ListRowHolder();
                        listRowHolder.checkBox = convertView.findViewById(R.id.loading_check);
                        listRowHolder.progressBar = convertView.findViewById(R.id.loading_progress);
                        listRowHolder.sizeText = convertView.findViewById(R.id.downloading_size);
                        listRowHolder.speedText = convertView.findViewById(R.id.download_speed);
                        listRowHolder.stateText = convertView.findViewById(R.id.load_state);
                        listRowHolder.titleText = convertView.findViewById(R.id.video_title);
                    }
                }

                if (activity.editMode) {
                    listRowHolder.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isSelected(position)) {
                        listRowHolder.checkBox.setSelected(true);
                    } else {
                        listRowHolder.checkBox.setSelected(false);
                    }
                } else {
                    listRowHolder.checkBox.setVisibility(View.GONE);
                }
                // Returns early so the get below never reads an empty list.
                if(baijiayunInfos.size()==0){
                   return convertView;
               }
                // Index in the second list: position minus the video count, for example position 4
                // minus 3 videos gives index 1.
                final BaijiayunDownloadInfo info = baijiayunInfos.get(position - videoSize);
                // The id is stored as a string, and Long.parseLong throws NumberFormatException if
                // it is not numeric.
                final DownloadTask itemTask = baijiayunManager.findTask(Long.parseLong(info.getVodid()), info.getType());
                // Stored states 0 and 1 start the task again whenever the row is bound.
                if (info.getState() == 0 || info.getState() == 1) {
                    itemTask.start();
                }
                if (holderMap == null) {
                    holderMap = new HashMap<>();
                }
                // Drops the holder's old position first, so a recycled holder is reached only
                // through the position it now shows; a callback for the old position then finds no
                // holder, or finds the one that shows that position now.
                holderMap.values().remove(listRowHolder);
                holderMap.put(position, listRowHolder);
                refreshItem(position, info, itemTask);
                // Each bind installs a listener that captures this row's info and position, so
                // task events update this info and the row at this position.
                itemTask.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onError(DownloadTask task, HttpException error) {
                        // Each callback copies the task's status, progress and length into info,
                        // saves it with updateInfo (a DbException is only printed), and then
                        // redraws the row.
                        info.setState(task.getTaskStatus().getType());
                        info.setProgress((int) task.getProgress());
                        info.setFileLength(task.getTotalLength());
                        try {
                            baijiayunManager.updateInfo(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        refreshItem(position, info, itemTask);
                    }

                    @Override
                    public void onFinish(DownloadTask task) {
                        info.setState(task.getTaskStatus().getType());
                        // Only onFinish records the file path, because the file is complete at
                        // this point.
                        info.setFileSavePath(task.getVideoFilePath());
                        info.setFileLength(task.getTotalLength());
                        info.setProgress((int) task.getProgress());
                        try {
                            baijiayunManager.updateInfo(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        refreshItem(position, info, itemTask);
                        // Reloading the unfinished list drops the finished entry, and
                        // notifyDataSetChanged rebuilds positions from the new list.
                        baijiayunInfos = baijiayunManager.getUnfinishedInfos();
                        notifyDataSetChanged();
                        // Can end edit mode if no rows are left.
                        updateEmptyState();
                    }

                    @Override
                    public void onPaused(DownloadTask task) {
                        info.setState(task.getTaskStatus().getType());
                        info.setProgress((int) task.getProgress());
                        info.setFileLength(task.getTotalLength());
                        try {
                            baijiayunManager.updateInfo(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        refreshItem(position, info, itemTask);
                    }

                    @Override
                    public void onProgress(DownloadTask task) {
                        info.setState(task.getTaskStatus().getType());
                        info.setProgress((int) task.getProgress());
                        info.setFileLength(task.getTotalLength());
                        try {
                            baijiayunManager.updateInfo(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        refreshItem(position, info, itemTask);
                    }

                    @Override
                    public void onStarted(DownloadTask task) {
                        info.setState(task.getTaskStatus().getType());
                        info.setProgress((int) task.getProgress());
                        info.setFileLength(task.getTotalLength());
                        try {
                            baijiayunManager.updateInfo(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        refreshItem(position, info, itemTask);
                    }

                    @Override
                    public void onDeleted(DownloadTask task) {
                        // Only redraws the list; baijiayunInfos is not reloaded here.
                        DownloadAdapter.this.notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        }

        public final void refreshItem(int position, BaijiayunDownloadInfo info, DownloadTask task) {
            // Does nothing when no holder is bound to this position any more.
            ListRowHolder holder = holderMap.get(position);
            if (holder == null) {
                return;
            }
            holder.titleText.setText(info.getLabel());
            // The bar reads the task's own progress, while the size text in state 1 reads the
            // percentage saved in info.
            holder.progressBar.setProgress((int) task.getProgress());
            // Labels are chosen by the stored int state: 0, 2, 3, 4 and 5 show a state label and
            // hide the speed, while 1 hides the label and shows the percent and speed. Any other
            // value gets the same label as 2.
            switch (info.getState()) {
                case 0:
                    holder.stateText.setText("等待中");
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.stateText.setText("缓存中");
                    holder.stateText.setVisibility(View.GONE);
                    holder.sizeText.setText(info.getProgress() + "%");
                    holder.speedText.setVisibility(View.VISIBLE);
                    // Called on every refresh in state 1, so the displayed rate covers the time
                    // since the previous computeSpeed call by any row.
                    holder.speedText.setText(computeSpeed(context));
                    break;
                case 4:
                    holder.stateText.setText("已完成");
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.stateText.setText("已取消");
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.stateText.setText("已暂停");
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.stateText.setText("已暂停，点击继续下载");
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.GONE);
                    break;
                default:
                    holder.stateText.setText("已暂停，点击继续下载");
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.speedText.setVisibility(View.GONE);
            }
        }

        public String computeSpeed(Context context) {
            long speedKb = 0;
            long totalKb = 0;
            // If per-UID statistics are unsupported, the total stays 0 and the rate works out to 0
            // or less. Otherwise the device-wide received total is used.
            if (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED)
                totalKb = 0;
            else
                totalKb = (TrafficStats.getTotalRxBytes() / 1024);
            long nowtime = System.currentTimeMillis();
            long timetoken = nowtime - lastSpeedTime;
            if (timetoken != 0) {
                // Example: 10240 KB now, 10000 KB before, 2000 ms apart gives 240 * 1000 / 2000 =
                // 120 kb/s. On the first call lastSpeedTime is 0, so the divisor is the whole
                // clock value and the result is near 0.
                speedKb = ((totalKb - lastRxKb) * 1000 / timetoken);// 千字节差除以毫秒数乘以1000得到kb/s
            }
            lastSpeedTime = nowtime;
            lastRxKb = totalKb;
            return String.valueOf(speedKb) + " kb/s";
        }

        /**
         * Linear scan by urlid; it returns null once the entry has left videoInfos, and callers
         * then only redraw.
         */
        public final DownloadVideoInfo lookupVideo(String key) {
            for (DownloadVideoInfo o : videoInfos) {
                if (o.getUrlid().equals(key))
                    return o;
            }
            return null;
        }

        /**
         * Widgets of one non-video row, filled by findViewById in getView.
         */
        public class ListRowHolder {
            public CheckBox checkBox;
            public TextView titleText;
            public ProgressBar progressBar;
            public TextView sizeText;
            public TextView speedText;
            public TextView stateText;
        }

        /**
         * 下载任务行对象，引用listview的item控件。
         */
        public class DownloadRowHolder extends DownloadItemHolder {
            /**
             * refreshViews runs in the constructor and reads these fields, so they must be bound
             * by the time the super constructor returns.
             */
            @ViewInject(R.id.loading_check)
            public CheckBox checkBox;
            @ViewInject(R.id.video_title)
            public TextView titleText;
            @ViewInject(R.id.loading_progress)
            public ProgressBar progressBar;
            @ViewInject(R.id.downloading_size)
            public TextView sizeText;
            @ViewInject(R.id.download_speed)
            public TextView speedText;
            @ViewInject(R.id.load_state)
            public TextView stateText;
            @ViewInject(R.id.down_item)
            public LinearLayout itemLayout;

            /**
             * Binds the row to one video entry and draws its current state at once.
             */
            public DownloadRowHolder(View convertView, DownloadVideoInfo videoInfo) {
                super(convertView, videoInfo);
                refreshViews();
            }

            @Override
            public void onWaiting() {
                // Updates the entry in videoInfos that matches by urlid, so the click handler
                // later reads the new state.
                DownloadVideoInfo videoInfo = lookupVideo(downloadInfo.getUrlid());
                if (videoInfo != null) {
                    videoInfo.setState(DownloadState.WAITING);
                }
                refreshViews();
            }

            @Override
            public void onStarted() {
                DownloadVideoInfo videoInfo = lookupVideo(downloadInfo.getUrlid());
                if (videoInfo != null) {
                    videoInfo.setState(DownloadState.STARTED);

                }
                refreshViews();
            }

            @Override
            public void onLoading(long total, long current) {
                refreshViews();
                // Example for the speed below: 512000 bytes in 2000 ms gives 512000000 / 2000 =
                // 256000 bytes, formatted as a size per second.
                sizeText.setText(FileUtils.formatFileSize(current) + "/" + FileUtils.formatFileSize(downloadInfo.getFileLength()));
                long currentTimeMillis = System.currentTimeMillis();
                // A zero start time, or one later than now, gives no interval to divide by, so
                // 0kB/s is shown.
                if (downloadInfo.getLoadingdata() > 0 && downloadInfo.getLoadingdata() < currentTimeMillis) {
                    long time = currentTimeMillis - downloadInfo.getLoadingdata();
                    long loading = current - downloadInfo.getCurrentold();
                    // The multiply runs before the division, so less than 1 byte per ms does not
                    // show 0.
                    String speed = FileUtils.formatFileSize((loading * 1000) / time) + "/s";
                    speedText.setText(speed);
                } else {
                    speedText.setText("0kB/s");
                }
            }

            @Override
            public void onSuccess(File result) {
                refreshViews();
                // Removing the finished entry shrinks getCount, so the row leaves the list on the
                // next redraw.
                videoInfos.remove(downloadInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DownloadVideoInfo videoInfo = lookupVideo(downloadInfo.getUrlid());
                if (videoInfo != null) {
                    videoInfo.setState(DownloadState.ERROR);
                }
                refreshViews();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                DownloadVideoInfo videoInfo = lookupVideo(downloadInfo.getUrlid());
                if (videoInfo != null) {
                    // A cancelled video is recorded as STOPPED, so a later tap restarts it through
                    // startCheckedDownload.
                    videoInfo.setState(DownloadState.STOPPED);
                }
                refreshViews();
            }

            @Override
            public void onBindInfo(DownloadVideoInfo videoInfo) {
                super.onBindInfo(videoInfo);
                refreshViews();
            }

            /**
             * Draws from downloadInfo. STARTED hides the state text and shows the size and speed;
             * every other state hides the speed.
             */
            public void refreshViews() {
                titleText.setText(downloadInfo.getLabel());
                progressBar.setProgress(downloadInfo.getProgress());

                switch (downloadInfo.getState()) {
                    case WAITING:
                        stateText.setText("等待中");
                        stateText.setVisibility(View.VISIBLE);
                        speedText.setVisibility(View.GONE);
                        break;
                    case STARTED:
                        stateText.setText("");
                        stateText.setVisibility(View.GONE);
                        sizeText.setVisibility(View.VISIBLE);
                        speedText.setVisibility(View.VISIBLE);
                        break;
                    case ERROR:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已暂停，点击继续下载");
                        speedText.setVisibility(View.GONE);
                        break;
                    case STOPPED:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已暂停，点击继续下载");
                        speedText.setVisibility(View.GONE);
                        break;
                    case FINISHED:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已完成");
                        speedText.setVisibility(View.GONE);
                        break;
                    default:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已暂停，点击继续下载");
                        speedText.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Returns at once with false when offline. The dialog it shows then lets the user open the
     * system settings or cancel, and neither button retries the download.
     */
    public final boolean checkNetwork() {
        boolean hasNet = false;
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            activity.showTwoButtonAlert(getString(R.string.app_alert),
                    getString(R.string.app_no_network), getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View view) {

                            Intent intent = new Intent(
                                    Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View view) {
                        }
                    });
        } else {
            hasNet = true;
        }
        return hasNet;
    }

    /**
     * 网络检查后开始下载视频
     */
    public final void startCheckedDownload() {
        // Two checks: availability first, then a known network type. A missing type only shows a
        // message.
        if (checkNetwork()) {
            if (NetworkUtils2.getNetworkType(activity) == null) {
                showMessage("网络连接异常，请检查网络设置！");
            } else {
                addOrStartTask();
            }
        }
    }

    /**
     * Acts on currentVideo or currentBaijiayunInfo, so the click handler must have set these and
     * the two flags first.
     */
    public final void addOrStartTask() {
        if (isBaijiayunItem) {
            if (isBaijiayunPending) {
                baijiayunManager.resumeTask(currentBaijiayunInfo);
            }
        } else {
            try {
                // The tapped video row has already been built, so viewMap holds its view and the
                // cast gets the holder that will receive progress.
                View view = viewMap.get(currentVideo.getUrlid());
                videoDownloadManager.startDownload(currentVideo.getUrl(), currentVideo.getLabel(),
                        currentVideo.getUrlid(),
                        currentVideo.getFileSavePath(), currentVideo.getCategorylabel(), currentVideo.isAutoResume(),
                        currentVideo.isAutoRename(), (DownloadItemHolder) view.getTag());
            } catch (DbException e) {
                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Has no effect unless the last tap outside edit mode was on a non-video row.
     */
    public final void pauseBaijiayunTask() {
        if (isBaijiayunPending) {
            baijiayunManager.pauseTask(currentBaijiayunInfo);
        }
    }

    /**
     * 提示暂停popwindow
     */
    public static class PauseTipPopup extends PopupWindow {

        public PauseTipPopup(Context context) {
            super(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);
            ((TextView) contentView.findViewById(R.id.download_pop)).setText("点击这里可以暂停哦~");
            // Sized to its content. Together with the background drawable and the
            // outside-touchable setting, this lets a tap outside the popup close it.
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(contentView);
        }
    }

    public void deleteSelected() {
        // Entries are collected first and removed afterwards, because removing while still reading
        // positions would shift every later index.
        List<DownloadVideoInfo> localInfos = new ArrayList<DownloadVideoInfo>();
        List<BaijiayunDownloadInfo> baiJiayunInfos = new ArrayList<BaijiayunDownloadInfo>();
        for(Integer position : activity.selectedPositions) {
            // A position past the end is skipped; later positions in the selection are still read.
            if (position > videoInfos.size() + baijiayunInfos.size() - 1) {
                continue;
            }
            // Example: with 3 videos and 2 other entries, selected positions {1, 4} collect
            // videoInfos[1] and baijiayunInfos[1].
            if (videoInfos != null && videoInfos.size() > new Integer(position)) {
                localInfos.add(videoInfos.get(new Integer(position)));
            } else {
                baiJiayunInfos.add(baijiayunInfos.get(new Integer(position) - (videoInfos == null ? 0 : videoInfos.size())));
            }
        }
        for(DownloadVideoInfo infos : localInfos) {
            try {
                videoDownloadManager.removeDownload(infos);
                // A video leaves the list only if removeDownload succeeded; on DbException it
                // stays and a toast is shown.
                videoInfos.remove(infos);
            } catch (DbException e1) {
                e1.printStackTrace();
                Toast.makeText(x.app(), "删除下载失败", Toast.LENGTH_LONG).show();
            }
        }
        for(BaijiayunDownloadInfo infos : baiJiayunInfos) {
            try {
                baijiayunManager.removeDownload(infos);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            // Other entries are removed from the list even when the database removal throws.
            baijiayunInfos.remove(infos);
        }
        // Ends edit mode if this deletion emptied both lists.
        updateEmptyState();
    }

}
