/*
 * Shows unfinished downloads with live progress, one row per DownloadInfo, plus a bar to start or
 * stop them all. Each row's view and DownloadingViewHolder are cached by save path in viewCache,
 * and the holder is passed to DownloadManager2.startDownload as the callback, so progress events
 * redraw that row; getView also restarts any unfinished task unless paused is set. A background
 * thread fills bitmapCache with a frame taken from each partial ".tmp" file and posts message 1 to
 * redraw. Tapping a stopped row stores it in pendingInfo and posts message 2, which runs the
 * network checks and then posts 3 to resume it. downloadInfos is shared with that thread and
 * changed under bitmapCache's lock.
 */
package cn.talnono.offline;

import app.download3.DownloadState;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import cn.talnono.main.MainAct;
import cn.talnono.pc.PersonalSettings;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.view.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import app.download4.FileUtils;
import app.util.NetworkUtils2;

/**
 * 正在下载
 */
public class DownloadingFragment extends BaseNetFragment {

    private ListView listView;
    public List<DownloadInfo> downloadInfos;
    private DownloadManager2 downloadManager;
    public DownloadingAdapter adapter;
    /**
     * Both icons are placed with setCompoundDrawables, which draws a drawable at its own bounds,
     * so each gets fixed 40 by 40 bounds in onCreateView.
     */
    private Drawable downloadIcon, pauseIcon;
    public LinearLayout controlBar;
    private TextView startAllButton, stopAllButton;
    /**
     * A single slot: the latest row toggled from ERROR or STOPPED is written here by toggleEvent
     * and read later by resumePending through handler messages.
     */
    private DownloadInfo pendingInfo;
    private LinearLayout emptyView;
    private OffLineManageActivity manageActivity;
    /**
     * When true, getView stops restarting unfinished tasks; set by pauseAll and cleared by
     * resumeRefresh.
     */
    private Boolean paused = false;
    /**
     * Besides holding thumbnails by save path, this map is the lock guarding downloadInfos against
     * the loader thread.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * One row view per save path, kept for the fragment's life, so a download keeps the same
     * holder and callback however the ListView scrolls.
     */
    private HashMap<String, View> viewCache = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offline_downloading, container, false);
        listView = (ListView) view.findViewById(R.id.lv_offline_downloading);
        emptyView = (LinearLayout) view.findViewById(R.id.download_none_img);

        downloadManager = DownloadManager2.getInstance();

        downloadIcon = getResources().getDrawable(R.drawable.downloading_down);
        downloadIcon.setBounds(0, 0, 40, 40);
        pauseIcon = getResources().getDrawable(R.drawable.downloading_pused);
        pauseIcon.setBounds(0, 0, 40, 40);

        downloadInfos = downloadManager.getUnfinishedInfos();

        adapter = new DownloadingAdapter();
        listView.setAdapter(adapter);

        controlBar = (LinearLayout) view.findViewById(R.id.lyt_downloading_controlbar);
        manageActivity = (OffLineManageActivity) getActivity();
        startAllButton = (TextView) view.findViewById(R.id.tv_downloading_startall);
        startAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAll();
            }
        });
        stopAllButton = (TextView) view.findViewById(R.id.tv_downloading_stopall);
        stopAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops every task directly, with none of the network checks that starting needs.
                downloadManager.stopAllDownload();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (manageActivity.editMode) {
                    if (manageActivity.isSelected(position)) {
                        manageActivity.selectedPositions.remove(new Integer(position));
                        ((DownloadingViewHolder)view.getTag()).checkBox.setSelected(false);
                    }else{
                        manageActivity.selectedPositions.add(new Integer(position));
                        ((DownloadingViewHolder)view.getTag()).checkBox.setSelected(true);
                    }
                    manageActivity.onSelectionChanged();
                }
            }
        });
        //启动缓存线程
        if (loaderThread.getState() != Thread.State.NEW) {
            // A Thread can be started only once, so when the view is created again after an
            // earlier run, a new Thread wraps the same Runnable.
            loaderThread = new Thread(bitmapLoader);
        }
        loaderThread.start();
        updateControlBar();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting ends the loader loop, which checks the interrupt flag on each pass.
        loaderThread.interrupt();
    }

    private void resumePending() {
        try {
            // The cached row's holder is reused as the download callback so the visible row keeps
            // receiving progress.
            View v = viewCache.get(pendingInfo.getFileSavePath());
            downloadManager.startDownload(pendingInfo.getUrl(), pendingInfo.getLabel(), pendingInfo.getUrlid(), pendingInfo.getFileSavePath(), pendingInfo.getCategorylabel(), pendingInfo.isAutoResume(), pendingInfo.isAutoRename(), (BaseDownloadViewHolder) v.getTag());
        } catch (DbException ex) {
            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false after offering a dialog whose confirm button opens the system settings screen;
     * cancel just closes it.
     */
    private boolean checkNetworkAvailable() {
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            manageActivity.showDialog(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int id, View v) {
                    Intent i = new Intent(
                            Settings.ACTION_SETTINGS);
                    startActivity(i);
                }
            }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int id, View v) {
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the same checks as startAll but for pendingInfo alone; message 2 leads here and message
     * 3 resumes the task.
     */
    private void startTask() {
        final boolean hasNetwork = checkNetworkAvailable();
        if (hasNetwork) {
            ConnectivityManager mConnectivity = (ConnectivityManager) manageActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // No active network is treated as a connection problem and nothing is started; a
            // device without a mobile radio is simply not on mobile data.
            if (mConnectivity.getActiveNetworkInfo() == null) {
                showAlert("网络连接异常，请检查网络设置！");
            } else {
                // When the mobile network is connected and MainAct.noWifiDownload is false,
                // nothing starts and a dialog offers PersonalSettings instead.
                if (info != null && info.isConnected() && !MainAct.noWifiDownload) {
                    manageActivity.showDialog(getString(R.string.app_alert), "当前设置仅在wifi下缓存，如使用流量缓存请至\"设置\"更改", "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {
                            startActivity(new Intent(manageActivity, PersonalSettings.class));
                        }
                    }, "取消", null);
                } else {
                    // Resuming goes through the handler as message 3, so it runs after the current
                    // message finishes.
                    handler5.obtainMessage(3).sendToTarget();
                }
            }
        }
    }

    private void startAll() {
        // An empty list returns before any network dialog can appear.
        if (downloadInfos.size() == 0) {
            return;
        }
        final boolean hasNetwork = checkNetworkAvailable();
        if (hasNetwork) {
            ConnectivityManager mConnectivity = (ConnectivityManager) manageActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mConnectivity.getActiveNetworkInfo() == null) {
                showAlert("网络连接异常，请检查网络设置！");
            } else {
                if (info != null && info.isConnected() && !MainAct.noWifiDownload) {
                    manageActivity.showDialog(getString(R.string.app_alert), "当前设置仅在wifi下缓存，如使用流量缓存请至\"设置\"更改", "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {
                            startActivity(new Intent(manageActivity, PersonalSettings.class));
                        }
                    }, "取消", null);
                } else {
                    startAllTasks();
                }
            }
        }

    }

    /**
     * Rows never drawn have no cached view yet, so adapter.getView is called to build, tag and
     * cache one; that call also hands unfinished tasks to startDownload when not paused.
     */
    private void startAllTasks() {
        for (int i = 0; i < downloadInfos.size(); i++) {
            DownloadInfo info = downloadInfos.get(i);
            View v = viewCache.get(info.getFileSavePath());
            if (v == null) {
                v = adapter.getView(i, null, listView);
            }
            try {
                downloadManager.startDownload(info.getUrl(), info.getLabel(), info.getUrlid(), info.getFileSavePath(), info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), (DownloadingViewHolder) v.getTag());
            } catch (DbException ex) {
                Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Setting paused keeps later redraws from restarting the tasks just stopped.
     */
    public void pauseAll() {
        downloadManager.stopAllDownload();
        paused = true;
    }

    /**
     * The redraw makes getView run again with paused false, which hands every unfinished task back
     * to startDownload.
     */
    public void resumeRefresh() {
        paused = false;
        adapter.notifyDataSetChanged();
        updateControlBar();
    }

    /**
     * 更新状态栏
     */
    public void updateControlBar() {
        // In edit mode the control bar is hidden so only the selection controls act on the list.
        if (downloadInfos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.GONE);
            if (manageActivity.editMode) {
                manageActivity.exitEditMode();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (manageActivity.editMode) {
                controlBar.setVisibility(View.GONE);
            }else{
                controlBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除选中项目
     */
    public void deleteSelected() {
        // Infos are gathered by index before any removal, since each removal shifts the indexes of
        // later entries.
        ArrayList removeInfos = new ArrayList();
        for (Integer index : manageActivity.selectedPositions) {
            removeInfos.add(downloadInfos.get(index));
        }
        for (Object object : removeInfos) {
            DownloadInfo info = (DownloadInfo) object;
            try {
                downloadManager.removeDownload(info);
                synchronized (bitmapCache) {
                    // Removal holds bitmapCache's lock because the loader thread copies
                    // downloadInfos under the same lock.
                    downloadInfos.remove(info);
                }
                String fileName = info.getFileSavePath();
                // Only the partial ".tmp" file is deleted, the same path the loader reads frames
                // from.
                FileUtils.deleteFile(fileName + ".tmp");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        updateControlBar();
    }

    /**
     * Message codes: 1 redraws the list, 2 runs startTask's network checks for pendingInfo, 3
     * resumes pendingInfo. The handler is bound to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    startTask();
                    break;
                case 3:
                    resumePending();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Runnable bitmapLoader = new Runnable() {
        @Override
        public void run() {
            // Loops until every listed download has a thumbnail, polling every 10 seconds; partial
            // files that yield no frame yet are retried next pass. The loop ends when the view is
            // destroyed. HashMap and the list are shared with the UI thread under bitmapCache's lock.
            boolean missing = true;
            while (missing && !Thread.currentThread().isInterrupted()) {
                missing = false;
                List<DownloadInfo> infos;
                synchronized (bitmapCache) {
                    // A copy is taken under the lock so the scan below can walk it while the UI
                    // thread adds or removes entries.
                    infos = new ArrayList<>(downloadInfos);
                }
                for (int i = 0; i < infos.size(); i++) {
                    DownloadInfo info = infos.get(i);
                    Bitmap cached;
                    synchronized (bitmapCache) {
                        cached = bitmapCache.get(info.getFileSavePath());
                    }
                    if (cached == null) {
                        missing = true;
                        try {
                            // A frame is read from the partial file; a null or a thrown error
                            // leaves missing true and the file is tried again next pass.
                            Bitmap b = FileUtils.getVideoFrame(info.getFileSavePath() + ".tmp");
                            if (b != null) {
                                synchronized (bitmapCache) {
                                    bitmapCache.put(info.getFileSavePath(), b);
                                }
                                // Message 1 makes the UI thread redraw so getView can show the new
                                // bitmap.
                                handler5.obtainMessage(1).sendToTarget();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the interrupt flag when it throws, so it is set again for the
                    // while condition to see and stop the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    /**
     * Declared after bitmapLoader, so field initialization order gives the thread a non-null
     * Runnable.
     */
    private Thread loaderThread = new Thread(bitmapLoader);


    /**
     * Fields are bound by xUtils view injection from the ids in the annotations, and the Event
     * annotation routes clicks on the state layout to toggleEvent.
     */
    public class DownloadingViewHolder extends BaseDownloadViewHolder {
        @ViewInject(R.id.cb_downloaded_update)
        private CheckBox checkBox;
        @ViewInject(R.id.tv_downloadingtitle)
        private TextView titleText;
        @ViewInject(R.id.pb_downloading)
        private ProgressBar progressBar;
        @ViewInject(R.id.tv_downloading_state_error)
        private TextView errorText;
        @ViewInject(R.id.tv_downloading_currentlength)
        private TextView currentLengthText;
        @ViewInject(R.id.tv_downloading_speed)
        private TextView speedText;
        @ViewInject(R.id.tv_downloading_state)
        private TextView stateText;
        @ViewInject(R.id.iv_downloading_img)
        private ImageView imageView;
        @ViewInject(R.id.lyt_downloading_state)
        private RelativeLayout stateLayout;

        public DownloadingViewHolder(View view, DownloadInfo info) {
            super(view, info);
            refreshState();
        }

        @Event(R.id.lyt_downloading_state)
        private void toggleEvent(View view) {

            // In edit mode row taps are for selection, so the state area does nothing.
            if (manageActivity.editMode) {
                return;
            }

            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    DownloadingFragment.this.downloadManager.stopDownload(downloadInfo);
                    break;
                case ERROR:
                case STOPPED:
                    // ERROR and STOPPED both resume; a later tap before message 2 runs replaces
                    // pendingInfo.
                    pendingInfo = downloadInfo;
                    handler5.obtainMessage(2).sendToTarget();
                    break;
                case FINISHED:
                    Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
            refreshState();
        }

        @Override
        public void onWaiting() {
            // The state is set on the downloadInfos entry with the same save path, so the
            // adapter's list matches; a null result means the entry was already removed.
            DownloadInfo info = DownloadingFragment.this.findInfo(downloadInfo.getFileSavePath());
            if (info != null) {
                info.setState(DownloadState.WAITING);
            }
            refreshState();
        }

        @Override
        public void onStarted() {
            DownloadInfo info = DownloadingFragment.this.findInfo(downloadInfo.getFileSavePath());
            if (info != null) {
                info.setState(DownloadState.STARTED);
            }
            refreshState();
        }

        @Override
        public void onLoading(long total, long current) {
            refreshState();
            currentLengthText.setText(FileUtils.formatFileSize(current) + "/" + FileUtils.formatFileSize(downloadInfo.getFileLength()));
            long time = System.currentTimeMillis();
            // Speed is bytes since the previous sample over elapsed milliseconds, scaled to
            // seconds: 512000 bytes over 2000 ms gives 512000*1000/2000 = 256000 B/s. The guard
            // keeps deltaT above zero, so no division by zero.
            if (downloadInfo.getLoadingdata() > 0 && downloadInfo.getLoadingdata() < time) {
                long deltaT = time - downloadInfo.getLoadingdata();

                long deltaC = current - downloadInfo.getCurrentold();
                long s = deltaC * 1000 / deltaT;
                speedText.setText(FileUtils.formatFileSize(s) + "/s");
            } else {
                speedText.setText("0kB/s");
            }
        }

        @Override
        public void onSuccess(File file) {
            refreshState();
            synchronized (bitmapCache) {
                // A finished download leaves this list under the lock; the redraw then drops its
                // row and may show the empty view.
                DownloadingFragment.this.downloadInfos.remove(downloadInfo);
            }
            DownloadingFragment.this.adapter.notifyDataSetChanged();
            updateControlBar();
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            DownloadInfo info = DownloadingFragment.this.findInfo(downloadInfo.getFileSavePath());
            if (info != null) {
                info.setState(DownloadState.ERROR);
            }
            refreshState();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            DownloadInfo info = DownloadingFragment.this.findInfo(downloadInfo.getFileSavePath());
            if (info != null) {
                info.setState(DownloadState.STOPPED);
            }
            refreshState();
        }

        /**
         * Reads label, progress and state from the holder's downloadInfo, and picks which icon and
         * which state views show.
         */
        public void refreshState() {
            titleText.setText(downloadInfo.getLabel());
            progressBar.setProgress(downloadInfo.getProgress());
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    stateText.setText("等待中");
                    stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    stateLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    break;
                case ERROR:
                    stateText.setText("已暂停");
                    stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    stateLayout.setVisibility(View.GONE);
                    // The error text shows for ERROR only when MainAct.noWifiDownload is false;
                    // otherwise ERROR looks the same as STOPPED.
                    if (!MainAct.noWifiDownload) {
                        errorText.setVisibility(View.VISIBLE);
                    } else {
                        errorText.setVisibility(View.GONE);
                    }
                    break;
                case STARTED:
                    stateText.setText("缓存中");
                    stateText.setCompoundDrawables(null, pauseIcon, null, null);
                    stateLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    break;
                case STOPPED:
                    stateText.setText("已暂停");
                    stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    stateLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    break;
                case FINISHED:
                    stateText.setText("已完成");
                    stateText.setCompoundDrawables(null, null, null, null);
                    stateLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    break;
                // Any other state is shown the same as STOPPED, with the download icon offering a
                // restart.
                default:
                    stateText.setText("已暂停");
                    stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    stateLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Linear search by save path; the first match wins, and null means no listed download has that
     * path.
     */
    private DownloadInfo findInfo(String location) {
        for (DownloadInfo info : downloadInfos) {
            if (info.getFileSavePath().equals(location)) {
                return info;
            }
        }
        return null;
    }

    private class DownloadingAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private Context context = getActivity();

        DownloadingAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return downloadInfos == null ? 0 : downloadInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return downloadInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DownloadingViewHolder holder = null;
            View convertView;
            DownloadInfo info = (DownloadInfo) getItem(position);
            // The cached view for this save path is used and ListView's recycled view is ignored,
            // so each download keeps its own row and holder.
            convertView = viewCache.get(info.getFileSavePath());

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_downloading_item, null);
                holder = new DownloadingViewHolder(convertView, info);
                convertView.setTag(holder);
                viewCache.put(info.getFileSavePath(), convertView);
                holder.refreshState();
            } else {
                holder = (DownloadingViewHolder) convertView.getTag();
            }
            //未全部暂停时，将未完成的任务重新加入下载
            if ((!paused) && info.getState().getValue() < DownloadState.FINISHED.getValue()) {
                try {
                    downloadManager.startDownload(info.getUrl(), info.getLabel(), info.getUrlid(), info.getFileSavePath(), info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), holder);
                } catch (DbException ex) {
                    Toast.makeText(x.app(), "添加缓存失败", Toast.LENGTH_LONG).show();
                }
            }

            if (manageActivity.editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (manageActivity.isSelected(position)) {
                    holder.checkBox.setSelected(true);
                }else{
                    holder.checkBox.setSelected(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Read under the lock shared with the loader; a null bitmap clears the image until a
            // frame has been loaded.
            synchronized (bitmapCache) {
                holder.imageView.setImageBitmap(bitmapCache.get(info.getFileSavePath()));
            }
            return convertView;
        }

    }
}
