/*
 * Lists downloads that have not yet finished, and lets the user pause, resume or delete them.
 * onCreateView takes the PdfDownloadManager singleton and its download list, then initListView
 * attaches a DownloadAdapter. The adapter builds one row per url id and keeps it in viewCache.
 * Each row's DownloadViewHolder is also the download callback: it writes the new state into the
 * matching list entry and redraws the row. A tap either toggles selection while the host is in
 * edit mode, or stops or restarts the download according to its state. onCreate must run first,
 * because the host activity it stores is used by the dialog, deletion and adapter code.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.activity.DownloadingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.download3.DownloadState;
import app.download4.FileUtils;
import app.ui.BaseDialog;
import app.util.NetworkUtils2;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import download.DownloadCallback;
import download.PdfDownloadManager;

/**
 * 还没下载完成的fragment
 */
@SuppressLint("ValidFragment")
public class DownloadingHandoutFragment extends BaseFragmentNew {

    /**
     * Set in onCreateView from PdfDownloadManager.getInstance(); every add, stop and remove call
     * below goes through it.
     */
    public PdfDownloadManager downloadManager;
    /**
     * 显示正在下载的list
     */
    public ListView listView;
    /**
     * The list returned by the manager's getDownloadList; the adapter reads rows from it by
     * position, while deleteSelected and onSuccess remove entries from it.
     */
    public List<DownloadPDFInfo> downloadList;
    /**
     * Assigned in onCreate by casting getActivity(), so the fragment only works inside a
     * DownloadingActivity.
     */
    public DownloadingActivity activity;

    /**
     * 选中的item
     */
    public DownloadPDFInfo selectedInfo;
    //用于优化listview
    public HashMap<String, View> viewCache = new HashMap<String, View>();
    /**
     * Created in initListView; onSuccess reaches it through getDownloadAdapter to redraw the list
     * after a finished item is removed.
     */
    public DownloadAdapter downloadAdapter;

    /**
     * 检查网络状态，没有网络时弹出提示框
     *
     * @return 是否有网络
     */
    public final boolean checkNetwork() {
        // The result is returned at once, so a false return does not wait for the user to answer
        // the alert.
        boolean isConnected;
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            isConnected = true;
        } else {
            activity.showTwoButtonAlert(getString(R.string.app_alert),
                    getString(R.string.app_no_network), getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View view) {

                            // Confirm opens the general system settings screen so the user can
                            // turn on a connection; cancel does nothing further.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);//跳转到系统设置界面
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {

                        @Override
                        public void onButtonClick(int which, View view) {
                        }
                    });
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Items are gathered first and removed afterwards, because removing by position inside the
     * first loop would shift later positions onto the wrong items.
     */
    public void deleteSelected() {
        ArrayList<DownloadPDFInfo> infos = new ArrayList<DownloadPDFInfo>();
        for (Integer i : activity.selectedPositions) {
            // The first selected position past the end stops collection entirely, so positions
            // iterated after it are not gathered; with 3 items and selections 0, 5, 1 in that
            // order, only item 0 is collected.
            if(i>downloadList.size()-1)break;
            infos.add(downloadList.get(i));
        }
        for (DownloadPDFInfo info : infos) {
            try {
                // The manager is told first; if it throws, the list entry is kept so the row still
                // matches the manager's record.
                downloadManager.removeDownload(info);
                downloadList.remove(info);
                // Deletes the file at the save path plus ".gif" only; nothing is deleted at the
                // bare save path. If removeDownload throws DbException, this item is left in the
                // list and its file stays, and the user is told.
                FileUtils.deleteFile(info.getFileSavePath()+".gif");
            } catch (DbException e) {
                e.printStackTrace();
                Toast.makeText(x.app(), "删除下载失败", Toast.LENGTH_LONG).show();
            }

        }
        // Only leaves edit mode when the list is now empty; the adapter is not notified here.
        updateEmptyState();
    }

    /**
     * Needs downloadList already set, because the adapter counts and fetches rows from it.
     */
    public final void initListView(View v) {
        listView = (ListView) v.findViewById(R.id.handout_downloadings_lv);
        // The ListView itself swaps to this view when the adapter reports zero rows, so no manual
        // visibility toggling is needed.
        listView.setEmptyView(v.findViewById(R.id.noloading));// 当listview没有元素时，用于显示成空
        downloadAdapter = new DownloadAdapter();
        listView.setAdapter(downloadAdapter);
        // 点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only toggles selection and never starts or stops a download.
                if (getHostActivity(DownloadingHandoutFragment.this).editMode) {
                    if (getHostActivity(DownloadingHandoutFragment.this).isSelected(position)) {
                        // The boxed Integer selects remove(Object), so the entry equal to position
                        // is removed rather than the element at that index.
                        getHostActivity(DownloadingHandoutFragment.this).selectedPositions.remove(new Integer(position));
                        ((DownloadAdapter.DownloadViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        getHostActivity(DownloadingHandoutFragment.this).selectedPositions.add(new Integer(position));
                        ((DownloadAdapter.DownloadViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                    // Lets the host update its selection display after each toggle.
                    getHostActivity(DownloadingHandoutFragment.this).refreshSelectionUi();
                    return;
                }
                // Stored in the field because startDownload and addDownloadTask read selectedInfo
                // rather than taking a parameter.
                selectedInfo = (DownloadPDFInfo) parent.getItemAtPosition(position);
                DownloadState state = selectedInfo.getState();
                // Running or queued items are stopped, failed or stopped items are resubmitted,
                // and finished items only show a toast; any other state is ignored.
                switch (state) {
                    case WAITING:
                    case STARTED:
                        downloadManager.stopDownload(selectedInfo);
                        break;
                    case ERROR:
                    case STOPPED:
                        startDownload();
                        break;
                    case FINISHED:
                        Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Exits edit mode once nothing is left to select; a non-empty list is left untouched.
     */
    public void updateEmptyState() {
        if (downloadList.size() == 0) {
            if (activity.editMode) {
                activity.exitEditMode();
            }
        }
    }

    /**
     * 开始下载
     */
    public final void startDownload() {
        // Two checks run: checkNetwork may show the settings dialog, then the active network is
        // queried.
        if (checkNetwork()) {
            // The active network is queried; none returns early with the toast.
            NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null) {// 没网络连接或网络连接出错
                Toast.makeText(x.app(), "网络连接异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
                return;
            }

            addDownloadTask();
        }
    }

    /**
     * 增加下载请求
     */
    public final void addDownloadTask() {
        // Requires that the row for selectedInfo has already been built by getView, since its
        // cached holder is passed as the callback and is reused rather than a new view being
        // created.
        try {
            DownloadAdapter.DownloadViewHolder holder = (DownloadAdapter.DownloadViewHolder) viewCache.get(selectedInfo.getUrlid()).getTag();// 从viewcache中获取元素，防止重复创建view
            downloadManager.addNewDownload(selectedInfo.getUrl(),
                    selectedInfo.getLabel(), selectedInfo.getUrlid(), selectedInfo.getFileSavePath(), selectedInfo.getCategorylabel(),
                    selectedInfo.isAutoResume(), selectedInfo.isAutoRename(), holder);
        } catch (DbException e) {
            // Only DbException is caught here; the user is told that adding failed and the row
            // keeps its old state.
            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_handout_fragement_layout, null, false);
        // The manager and list must be set before initListView, since the adapter's getCount reads
        // downloadList.
        downloadManager = PdfDownloadManager.getInstance();// 初始化下载管理
        downloadList = downloadManager.getDownloadList();
        initListView(view);
        return view;
    }

    /**
     * These static accessors give the inner adapter and holder classes access to the fragment's
     * fields through the enclosing instance.
     */
    public static DownloadPDFInfo getSelectedInfo(DownloadingHandoutFragment fragment) {
        return fragment.selectedInfo;
    }

    public static PdfDownloadManager getDownloadManager(DownloadingHandoutFragment fragment) {
        return fragment.downloadManager;
    }

    public static DownloadingActivity getHostActivity(DownloadingHandoutFragment fragment) {
        return fragment.activity;
    }

    public static HashMap getViewCache(DownloadingHandoutFragment fragment) {
        return fragment.viewCache;
    }

    public static DownloadAdapter getDownloadAdapter(DownloadingHandoutFragment fragment) {
        return fragment.downloadAdapter;
    }

    public static void setSelectedInfo(DownloadingHandoutFragment fragment, DownloadPDFInfo info) {
        fragment.selectedInfo = info;
    }

    /**
     * Runs the same network check and submit path as a tap on a stopped row, using whatever
     * selectedInfo currently holds.
     */
    public static void requestDownload(DownloadingHandoutFragment fragment) {
        fragment.startDownload();
    }

    public static Context getAppContext(DownloadingHandoutFragment fragment) {
        return fragment.context;
    }

    /**
     * Only asks the list to redraw; it does not reload downloadList from the manager.
     */
    public void refreshList(){
        downloadAdapter.notifyDataSetChanged();
    }


    /**
     * 下载列表适配器
     */
    public class DownloadAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        /**
         * 判断自动下载还是手动下载
         */
        public boolean autoStart = true;
        /**
         * Positions of WAITING items seen during the first pass, submitted together once the last
         * position is drawn.
         */
        public List<Integer> pendingPositions = new ArrayList<Integer>();

        public DownloadAdapter() {
            inflater = LayoutInflater.from(getAppContext(DownloadingHandoutFragment.this));
        }

        @Override
        public int getCount() {
            return downloadList.size();
        }

        @Override
        public Object getItem(int i) {
            return downloadList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, so ids shift when items before a row are removed.
            return i;
        }

        /**
         * convertView is ignored; views are cached by url id instead, so each download keeps one
         * view and one holder (its callback) for the adapter's lifetime.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadPDFInfo info = (DownloadPDFInfo) getItem(position);
            DownloadViewHolder downloadViewHolder;
            View view = viewCache.get(info.getUrlid());
            if (view == null) {
                view = inflater.inflate(R.layout.downloading_video_item, null);
                // The holder is created only once per url id, so later calls for the same id reuse
                // it and keep its callback registration.
                downloadViewHolder = new DownloadViewHolder(view, info);// 创建一个viewholder
                view.setTag(downloadViewHolder);
                viewCache.put(info.getUrlid(), view);
                downloadViewHolder.refreshViews();
            } else {
                downloadViewHolder = (DownloadViewHolder) view.getTag();
            }
            // The checkbox is shown only in edit mode, and its selected flag is reset on every
            // bind because views are reused.
            if (getHostActivity(DownloadingHandoutFragment.this).editMode) {
                downloadViewHolder.checkBox.setVisibility(View.VISIBLE);
                if (getHostActivity(DownloadingHandoutFragment.this).isSelected(position)) {
                    downloadViewHolder.checkBox.setSelected(true);
                }else{
                    downloadViewHolder.checkBox.setSelected(false);
                }
            } else {
                downloadViewHolder.checkBox.setVisibility(View.GONE);
            }
            //自动下载，当前项的状态是正在下载和等待下载，就去下载
            if (autoStart) {
                // During the first pass, STARTED items are resubmitted immediately with their row
                // holder as the callback.
                if (info.getState() == DownloadState.STARTED) {
                    try {
                        getDownloadManager(DownloadingHandoutFragment.this).addNewDownload(info.getUrl(), info.getLabel(),
                                info.getUrlid(),  info.getFileSavePath(), info.getCategorylabel(),
                                info.isAutoResume(), info.isAutoRename(), downloadViewHolder);
                    } catch (DbException e) {
                        Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                    }
                } else if (info.getState() == DownloadState.WAITING) {
                    // Boxed so the later get(i) returns the stored position value.
                    pendingPositions.add(new Integer(position));//将等待中的位置加入到集合中，后面一次性提交
                }
                //到最后一项，如果waitlist中有对象，就一次性提交到下载
                if (position == downloadList.size() - 1) {
                    // Cleared before submitting so any later getView call, including redraws
                    // caused by the submissions, does not repeat the auto-start.
                    autoStart = false;
                    for (int i = 0; i < pendingPositions.size(); i++) {
                        try {
                            // Each queued position was drawn earlier in this pass, so its view,
                            // and the holder in its tag, is already in viewCache.
                            getDownloadManager(DownloadingHandoutFragment.this).addNewDownload(downloadList.get(pendingPositions.get(i)).getUrl(),
                                    downloadList.get(pendingPositions.get(i)).getLabel(),
                                    downloadList.get(pendingPositions.get(i)).getUrlid(),
                                    downloadList.get(pendingPositions.get(i)).getFileSavePath(),
                                    downloadList.get(pendingPositions.get(i)).getCategorylabel(),
                                    downloadList.get(pendingPositions.get(i)).isAutoResume(),
                                    downloadList.get(pendingPositions.get(i)).isAutoRename(),
                                    (DownloadViewHolder) viewCache.get(downloadList.get(pendingPositions.get(i)).getUrlid()).getTag());
                        } catch (DbException e) {
                            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            return view;
        }

        /**
         * Linear search for the first entry with an equal url id; returns null when none matches,
         * and callers then skip the state update.
         */
        public final DownloadPDFInfo findInfo(String urlID) {
            DownloadPDFInfo temp = null;
            for (DownloadPDFInfo info : downloadList) {
                if (info.getUrlid().equals(urlID)) {
                    temp = info;
                    break;
                }
            }
            return temp;
        }

        /**
         * Combines the row's views and the download callback, so the download's progress and state
         * changes are drawn straight into the row that started it.
         */
        public class DownloadViewHolder extends DownloadCallback {

            @ViewInject(R.id.loading_check)
            public CheckBox checkBox;
            @ViewInject(R.id.video_title)
            public TextView titleView;
            @ViewInject(R.id.loading_progress)
            public ProgressBar progressBar;
            @ViewInject(R.id.load_state)
            public TextView stateView;
            @ViewInject(R.id.downloading_size)
            public TextView sizeView;
            @ViewInject(R.id.download_speed)
            public TextView speedView;

            /**
             * refreshViews runs inside the constructor, so the injected view fields must already
             * be populated when super returns.
             */
            public DownloadViewHolder(View view, DownloadPDFInfo info) {
                super(view, info);
                refreshViews();
            }

            @Override
            public void onWaiting() {
                // The state is written to the entry found in downloadList by url id, and the row
                // is then redrawn from downloadInfo.
                DownloadPDFInfo info = findInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.WAITING);
                }
                refreshViews();
            }

            @Override
            public void onStarted() {
                DownloadPDFInfo info = findInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.STARTED);
                }
                refreshViews();
            }

            @Override
            public void onLoading(long total, long current) {// 下载中 操作
                refreshViews();
                sizeView.setText(FileUtils.formatFileSize(current) + "/" + FileUtils.formatFileSize(downloadInfo.getFileLength()));
                long nowtime = System.currentTimeMillis();
                // Speed is computed only when a previous sample time exists and lies in the past,
                // which also rules out dividing by zero. The bytes are multiplied by 1000 before
                // dividing by milliseconds, so small or uneven amounts are not truncated to zero.
                if (downloadInfo.getLoadingdata() > 0 && downloadInfo.getLoadingdata() < nowtime) {
                    // Example: previous sample at 10,000 ms with 200,000 bytes, now 10,500 ms with
                    // 300,000 bytes, gives 100,000 * 1000 / 500 = 200,000 bytes per second.
                    long timeInterval = nowtime - downloadInfo.getLoadingdata();
                    long currentInterval = current - downloadInfo.getCurrentold();
                    long currentSpeed = (currentInterval * 1000) / timeInterval;
                    speedView.setText(FileUtils.formatFileSize(currentSpeed) + "/s");

                } else {// 没有有效的上次记录时间时显示下载速度为0
                    speedView.setText("0kB/s");

                }
            }


            @Override
            public void onSuccess(File result) {
                refreshViews();
                // The finished entry leaves the list, but its view stays in viewCache under its
                // url id.
                downloadList.remove(downloadInfo);
                getDownloadAdapter(DownloadingHandoutFragment.this).notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DownloadPDFInfo info = findInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.ERROR);
                }
                refreshViews();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                DownloadPDFInfo info = findInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.STOPPED);
                }
                refreshViews();
            }

            @Override
            public void onReload(DownloadPDFInfo info) {
                super.onReload(info);
                refreshViews();
            }


            /**
             * ERROR and STOPPED show the same paused text; STOPPED falls through to default.
             * sizeView is made visible only for STARTED and is not hidden here.
             */
            public void refreshViews() {
                titleView.setText(downloadInfo.getLabel());
                progressBar.setProgress(downloadInfo.getProgress());
                DownloadState state = downloadInfo.getState();
                switch (state) {
                    case WAITING:
                        stateView.setText("等待中");
                        stateView.setVisibility(View.VISIBLE);
                        speedView.setVisibility(View.GONE);
                        break;
                    case STARTED:
                        stateView.setText("");
                        stateView.setVisibility(View.GONE);
                        sizeView.setVisibility(View.VISIBLE);
                        speedView.setVisibility(View.VISIBLE);
                        break;
                    case ERROR:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已暂停，点击继续下载");
                        speedView.setVisibility(View.GONE);
                        break;
                    case FINISHED:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已完成");
                        speedView.setVisibility(View.GONE);
                        break;
                    case STOPPED:

                    default:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已暂停，点击继续下载");
                        speedView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
