/*
 * Lists unfinished video downloads from DownloadCache and lets the user pause, resume and delete
 * them. DownloadingAdapter binds each row to the task found by vod id and type. A listener on that
 * task saves status, progress and length into the info and redraws the row. Starts check the
 * network and the MainAct.noWifiDownload flag, and a single start passes through handler messages
 * 2 then 3 before resumeTask is called with currentInfo. Edit mode hides the control bar, pauses
 * all tasks and records selections as list positions, which deleteSelected maps to infos before
 * removing them.
 */
package cn.talnono.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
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
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

import app.download4.FileUtils;
import app.util.NetworkUtils2;
import cn.talnono.pc.ModifyVideoSettingAct;
import app.download.DownloadCache;

/**
 * 百家云下载界面
 **/
public class BaijiyunDownloadingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 下载管理器
     */
    private DownloadCache downloadManager;

    /**
     * 下载中视频列表
     */
    public List<BaijiayunDownloadInfo> downloadInfos;
    private ListView listView;
    /**
     * Reads the activity's downloadInfos, editMode and selectedPositions directly, so after
     * changing any of them notifyDataSetChanged must be called (refreshList does this) for the
     * rows to match.
     */
    public DownloadingAdapter adapter;

    /**
     * Holds the start-all and stop-all buttons; its visibility is set only by updateControlBar and
     * the edit-mode methods.
     */
    private LinearLayout controlBar;
    private TextView startAllButton;
    private TextView stopAllButton;

    /**
     * Toggles edit mode or, while rows are selected, clears the selection; its text switches
     * between 编辑 and 取消.
     */
    private TextView requestButton;
    private LinearLayout updateToolbar;
    private LinearLayout emptyView;

    /**
     * Set by handleStateAction before a start message is posted, so the later message 3 resumes
     * the row that was tapped; a second tap before that message runs replaces it.
     */
    private BaijiayunDownloadInfo currentInfo;

    /**
     * Bounds are set by hand because setCompoundDrawables draws a drawable only within the bounds
     * already set on it.
     */
    private Drawable startDrawable, pausedDrawable;
    private Boolean pausedForEdit = false;
    /**
     * 判断是否是编辑模式
     */
    public boolean editMode = false;
    /**
     * 被选中的item
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aliyun_offline_downloading);
        downloadManager = DownloadCache.getInstance(appContext);
        downloadInfos = downloadManager.getUnfinishedInfos();
        // initViews must run after downloadInfos is loaded, since it builds the adapter and calls
        // updateControlBar, and both read the list size.
        initViews();
    }

    @Override
    public void onDestroy() {
        // Detaches the listener from each listed task, so task callbacks no longer reach this
        // activity's views after it is destroyed.
        for (BaijiayunDownloadInfo info : downloadInfos) {
            downloadManager.findTask(Long.parseLong(info.getVodid()), info.getType()).setDownloadListener(null);
        }
        super.onDestroy();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_aliyun_downloading);
        emptyView = (LinearLayout) findViewById(R.id.download_none_img);
        updateToolbar = (LinearLayout) findViewById(R.id.lyt_downloaded_update_toolbar);

        startDrawable = getResources().getDrawable(R.drawable.downloading_down);
        startDrawable.setBounds(0, 0, 40, 40);
        pausedDrawable = getResources().getDrawable(R.drawable.downloading_pused);
        pausedDrawable.setBounds(0, 0, 40, 40);

        // When the adapter reports zero rows, the list view hides itself and shows this
        // placeholder instead.
        listView.setEmptyView(emptyView);
        adapter = new DownloadingAdapter();
        listView.setAdapter(adapter);

        controlBar = (LinearLayout) findViewById(R.id.lyt_downloading_controlbar);
        startAllButton = (TextView) findViewById(R.id.tv_downloading_startall);
        stopAllButton = (TextView) findViewById(R.id.tv_downloading_stopall);
        requestButton = (TextView) findViewById(R.id.tv_update_requestbutton);


        // Row taps change selection only in edit mode; outside it they do nothing, and state
        // changes go through the image click listener set in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    if (isSelected(position)) {
                        // The Integer object is passed so List.remove(Object) removes the value;
                        // passing the int would call remove(int) and drop by index instead, e.g.
                        // removing position 5 from [5] would throw.
                        selectedPositions.remove(new Integer(position));
                        ((DownloadingAdapter.ViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        // getView sets the same selected flag from selectedPositions on every
                        // rebind, so the mark survives scrolling.
                        selectedPositions.add(new Integer(position));
                        ((DownloadingAdapter.ViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                }
            }
        });
        // Called only after controlBar is looked up above; calling it earlier would dereference a
        // null field.
        updateControlBar();

        stopAllButton.setOnClickListener(this);
        startAllButton.setOnClickListener(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        requestButton.setOnClickListener(this);
        findViewById(R.id.tv_update_checkallbutton).setOnClickListener(this);
        findViewById(R.id.tv_update_submitbutton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_downloading_stopall:
                pauseAll();
                break;
            case R.id.tv_downloading_startall:
                startAll();
                break;
            case R.id.tv_update_checkallbutton:
                selectAll();
                break;
            case R.id.tv_update_requestbutton:
                // With nothing selected the button toggles edit mode; with a selection it only
                // clears it and stays in edit mode, e.g. with two rows checked the first tap
                // unchecks them and a second tap leaves edit mode.
                if (selectedPositions.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
                break;
            case R.id.tv_update_submitbutton:
                // The delete prompt appears only when at least one row is selected; with none the
                // button does nothing.
                if (selectedPositions.size() > 0) {
                    showAlertDialogWithCancel("温馨提示", "是否删除选中的缓存视频？", "删除", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View button) {
                            // deleteSelected does not notify the adapter itself; clearSelection
                            // right after it calls refreshList, which redraws the shortened list.
                            deleteSelected();
                            clearSelection();
                        }
                    }, "取消", null);
                }
                break;
            case R.id.bkw_login_back:
                onBackPressed();
                break;
        }
    }


    /**
     * 全选视频
     */
    private void selectAll() {
        // The list is cleared first so positions are not duplicated; for three rows it ends as [0,
        // 1, 2].
        selectedPositions.clear();
        for (int i = 0; i < downloadInfos.size(); i++) {
            selectedPositions.add(new Integer(i));
        }
        refreshList();
    }

    /**
     * 取消视频选择
     */
    private void clearSelection() {
        selectedPositions.clear();
        refreshList();
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Entering needs at least one row, while leaving is always allowed; with an empty list and
        // edit mode off the call does nothing.
        if (editMode || downloadInfos.size() > 0) {
            if (!editMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        editMode = true;
        requestButton.setText("取消");
        controlBar.setVisibility(View.GONE);
        updateToolbar.setVisibility(View.VISIBLE);
        // Every task is paused on entering; leaving edit mode does not resume them, so they stay
        // paused until started again.
        pauseForEdit();
        refreshList();
        selectedPositions.clear();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Restores the control bar and hides the edit toolbar, then clears the selection after
        // refreshing.
        editMode = false;
        requestButton.setText("编辑");
        controlBar.setVisibility(View.VISIBLE);
        updateToolbar.setVisibility(View.GONE);
        refreshList();
        selectedPositions.clear();
    }

    /**
     * 百家云更新当前下载
     */
    private void resumeCurrentDownload() {
        // Runs only from message 3, which startSingleDownload posts; currentInfo must already have
        // been set by handleStateAction.
        downloadManager.resumeTask(currentInfo);
    }

    private boolean checkNetworkAvailable() {
        // 检测网络
        if (!NetworkUtils2.isNetworkAvailable(appContext)) {
            // With no network the user is offered the system settings screen; the cancel callback
            // does nothing, and the caller stops because false is returned.
            showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View button) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View button) {
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * activity, the main thread; messages posted from list clicks are handled after the current
     * click returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 runs the network checks for a single start; message 3 is posted by
                // those checks once they pass and resumes currentInfo.
                case 2:
                    startSingleDownload();
                    break;
                case 3:
                    resumeCurrentDownload();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 开始缓存单个任务
     */
    private void startSingleDownload() {
        // The checks match startAll: no active network shows a message, and mobile data without
        // MainAct.noWifiDownload sends the user to the video settings screen; anything else
        // proceeds.
        if (checkNetworkAvailable()) {
            // 检查移动网络
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            // The active network is queried. A null result means no network is up and is reported
            // as a connection error.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo == null) {
                showMessage("网络连接异常，请检查网络设置！");
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isConnected() && !MainAct.noWifiDownload) {
                // 使用移动网络且未允许流量缓存,提示去设置中更改
                showAlertDialogWithCancel(getString(R.string.app_alert), "当前设置仅在wifi下缓存，如使用流量缓存请至"+"\"设置\""+"更改", "确定",
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View button) {
                                startActivity(new Intent(appContext, ModifyVideoSettingAct.class));
                            }
                        }, "取消", null);
            } else {
                // Resuming goes through a second handler message rather than a direct call, so it
                // runs in a later main-thread pass after these checks.
                handler.obtainMessage(3).sendToTarget();
            }
        }
    }

    /**
     * 暂停全部下载
     */
    private void pauseAll() {
        // The whole current list is passed, with no filtering by state here.
        downloadManager.pauseTasks(downloadInfos);
    }

    /**
     * 开始全部下载
     */
    private void startAll() {
        // An empty list returns before the network checks, so no dialog is shown when there is
        // nothing to start.
        if (downloadInfos.size() == 0) {
            return;
        }
        if (checkNetworkAvailable()) {
            // 检查移动网络
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                showMessage("网络连接异常，请检查网络设置！");
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isConnected() && !MainAct.noWifiDownload) {
                // 使用移动网络且未允许流量缓存,提示去设置中更改
                showAlertDialogWithCancel(getString(R.string.app_alert), "当前设置仅在wifi下缓存，如使用流量缓存请至"+"\"设置\""+"更改", "确定",
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View button) {
                                startActivity(new Intent(appContext, ModifyVideoSettingAct.class));
                            }
                        }, "取消", null);
            } else {
                // Reached when an active network exists and it is not a connected mobile network
                // blocked by MainAct.noWifiDownload.
                startAllTasks();
            }
        }

    }

    /**
     * 开始全部未完成的下载任务
     */
    private void startAllTasks() {
        // Resumes the tasks of the whole current list; the per-task handling is left to the cache.
        downloadManager.resumeTasks(downloadInfos);
    }

    /**
     * 进入编辑模式时暂停所有下载任务
     */
    public void pauseForEdit() {
        // pausedForEdit is set after pausing, but the refreshList that enterEditMode calls next
        // resets it to false.
        pauseAll();
        pausedForEdit = true;
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        pausedForEdit = false;
        adapter.notifyDataSetChanged();
        // The control bar is recomputed on every refresh so it follows the list size and edit
        // mode.
        updateControlBar();
    }

    /**
     * 更新控制栏状态
     */
    public void updateControlBar() {
        // An empty list hides the bar and leaves edit mode. exitEditMode calls refreshList and so
        // this method again, but editMode is now false, so the second call only hides the bar,
        // e.g. after the last row is deleted.
        if (downloadInfos.size() == 0) {
            controlBar.setVisibility(View.GONE);
            if (editMode) {
                exitEditMode();
            }
        } else if (editMode) {
            controlBar.setVisibility(View.GONE);
        } else {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除选定的缓存视频
     **/
    public void deleteSelected() {
        // Infos are collected before anything is removed, because each removal shifts later
        // indices: with [0, 2] selected out of three rows, removing index 0 first would leave
        // index 2 out of range.
        ArrayList<BaijiayunDownloadInfo> deleteList = new ArrayList<>();
        for (Integer position : selectedPositions) {
            deleteList.add(downloadInfos.get(position));
        }
        for (BaijiayunDownloadInfo deleteInfo : deleteList) {
            try {
                // A database failure is only logged; the info is still dropped from the list and
                // its temp file deleted.
                downloadManager.removeDownload(deleteInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            downloadInfos.remove(deleteInfo);
            // Only the file named by the save path plus a .tmp suffix is deleted, and only when a
            // save path is set.
            if (deleteInfo.getFileSavePath() != null)
                FileUtils.deleteFile(deleteInfo.getFileSavePath() + ".tmp");
        }
        // Updates the control bar, which also leaves edit mode when the last row was deleted.
        updateControlBar();
    }

    /**
     * 该位置上的 item 是否被选中
     */
    public boolean isSelected(int position) {
        // Boxing makes contains compare by value, so any Integer equal to the position matches.
        return selectedPositions.contains(new Integer(position));
    }

    // 下载中列表的Adapter
    private class DownloadingAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Baseline for getNetworkSpeed, shared by all rows of the adapter, so each call measures
         * from whichever row was drawn last.
         */
        private long lastRxBytes = 0;
        private long lastTimeMillis = 0;

        public DownloadingAdapter() {
            this.inflater = LayoutInflater.from(appContext);
        }

        @Override
        public int getCount() {
            return downloadInfos.size() == 0 ? 0 : downloadInfos.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for an empty list; getView casts and dereferences the result, so it
            // must only be called for positions below getCount.
            return downloadInfos.size() == 0 ? null : downloadInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final BaijiayunDownloadInfo info = (BaijiayunDownloadInfo) getItem(position);
            // The vod id string is parsed to a long; a non-numeric id throws NumberFormatException
            // here.
            final DownloadTask itemTask = downloadManager.findTask(Long.parseLong(info.getVodid()), info.getType());
            final ViewHolder holderRef;
            // 等待中或缓存中的任务自动开始
            if(info.getState() == 0||info.getState() == 1){
                // start is called on every bind of a row in state 0 or 1, including each redraw
                // caused by notifyDataSetChanged.
                itemTask.start();
            }
            // A new row is inflated only when no recycled view is given; otherwise the ViewHolder
            // stored in its tag is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.list_zhanshi_downloading_item, null);
                holderRef = new ViewHolder();
                holderRef.checkBox = (CheckBox) view.findViewById(R.id.cb_downloaded_update);
                holderRef.pressLayout = (RelativeLayout) view.findViewById(R.id.lyt_downloading_press);
                holderRef.stateLayout = (RelativeLayout) view.findViewById(R.id.lyt_downloading_state);
                holderRef.progressBar = (ProgressBar) view.findViewById(R.id.pb_downloading);
                holderRef.lengthText = (TextView) view.findViewById(R.id.tv_downloading_currentlength);
                holderRef.speedText = (TextView) view.findViewById(R.id.tv_downloading_speed);
                holderRef.stateText = (TextView) view.findViewById(R.id.tv_downloading_state);
                holderRef.errorText = (TextView) view.findViewById(R.id.tv_downloading_state_error);
                holderRef.titleText = (TextView) view.findViewById(R.id.tv_downloadingtitle);
                holderRef.imageView = (ImageView) view.findViewById(R.id.iv_downloading_img);
                view.setTag(holderRef);
            } else {
                holderRef = (ViewHolder) view.getTag();
            }
            // The row is filled on every bind, so a recycled view shows its current item.
            holderRef.boundTask = itemTask;
            updateItemView(holderRef, info, itemTask);

            // The checkbox is shown only in edit mode, and its selected flag is set from
            // selectedPositions so a recycled row does not keep another row's mark.
            if (editMode) {
                holderRef.checkBox.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    holderRef.checkBox.setSelected(true);
                } else {
                    holderRef.checkBox.setSelected(false);
                }
            } else {
                holderRef.checkBox.setVisibility(View.GONE);
            }
            // A new listener replaces the old one on each bind, so callbacks always write into the
            // info and holder of the latest binding. With recycled views, holderRef may by then
            // belong to another row, and updateItemView then leaves it untouched.
            itemTask.setDownloadListener(new DownloadListener() {
                @Override
                public void onStarted(DownloadTask task) {
                    // Each callback copies the status type, progress and total length from the
                    // task into info, saves it, then redraws the row; a DbException is only logged
                    // and the redraw still happens.
                    info.setState(task.getTaskStatus().getType());
                    info.setProgress((int) task.getProgress());
                    info.setFileLength(task.getTotalLength());
                    try {
                        downloadManager.updateInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    updateItemView(holderRef, info, itemTask);
                }

                @Override
                public void onProgress(DownloadTask task) {
                    info.setState(task.getTaskStatus().getType());
                    info.setProgress((int) task.getProgress());
                    info.setFileLength(task.getTotalLength());
                    try {
                        downloadManager.updateInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    updateItemView(holderRef, info, itemTask);
                }

                @Override
                public void onError(DownloadTask task, HttpException error) {
                    info.setState(task.getTaskStatus().getType());
                    info.setProgress((int) task.getProgress());
                    info.setFileLength(task.getTotalLength());
                    try {
                        downloadManager.updateInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    updateItemView(holderRef, info, itemTask);
                }

                @Override
                public void onPaused(DownloadTask task) {
                    info.setState(task.getTaskStatus().getType());
                    info.setProgress((int) task.getProgress());
                    info.setFileLength(task.getTotalLength());
                    try {
                        downloadManager.updateInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    updateItemView(holderRef, info, itemTask);
                }

                @Override
                public void onFinish(DownloadTask task) {
                    // 文件下载完成
                    info.setState(task.getTaskStatus().getType());
                    // Besides the common fields, the finished file path is stored so the saved
                    // info points at the video.
                    info.setFileSavePath(task.getVideoFilePath());
                    info.setFileLength(task.getTotalLength());
                    info.setProgress((int) task.getProgress());
                    try {
                        downloadManager.updateInfo(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    updateItemView(holderRef, info, itemTask);
                    // 更新列表
                    downloadInfos = downloadManager.getUnfinishedInfos();
                    // downloadInfos has just been replaced by a fresh read of the cache's
                    // unfinished infos, and the rows and control bar are redrawn from that new
                    // list.
                    BaijiyunDownloadingActivity.this.adapter.notifyDataSetChanged();
                    updateControlBar();
                }

                @Override
                public void onDeleted(DownloadTask task) {
                    // Only redraws; the info list is not reloaded on delete.
                    adapter.notifyDataSetChanged();
                }
            });

            // The status image is the row's control: outside edit mode a tap passes the row's info
            // to handleStateAction.
            holderRef.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        return;
                    }
                    handleStateAction(info);
                }
            });
            return view;
        }

        /**
         * 处理下载状态的点击操作
         */
        private void handleStateAction(BaijiayunDownloadInfo info) {
            // currentInfo is set before any message is posted, since resumeCurrentDownload reads
            // it when message 3 arrives.
            currentInfo = info;
            // States 0 and 1 pause at once; 2, 3, 5 and any unknown state go through the network
            // checks via message 2; state 4 only shows a toast.
            switch (info.getState()) {
                case 0:
                case 1:
                    downloadManager.pauseTask(info);
                    break;
                case 2:
                case 5:
                    handler.obtainMessage(2).sendToTarget();
                    break;
                case 3:
                    handler.obtainMessage(2).sendToTarget();
                    break;
                case 4:
                    CustomToast.makeToast(x.app(),"已经下载完成",Toast.LENGTH_LONG).show();
                    break;
                default:
                    handler.obtainMessage(2).sendToTarget();
            }
        }


        private void updateItemView(ViewHolder holder, BaijiayunDownloadInfo info, DownloadTask task) {
            // Compares by reference, so only the task most recently assigned to this holder in
            // getView may draw into it.
            if (holder.boundTask != task) {
                return;
            }
            holder.titleText.setText(info.getLabel());
            // The bar reads progress from the task directly, while the percentage text in state 1
            // uses the saved info's progress.
            holder.progressBar.setProgress((int) task.getProgress());
            // 当前下载状态
            switch (info.getState()) {
                case 0:
                    holder.stateText.setText("等待中");
                    holder.stateText.setCompoundDrawables(null, startDrawable, null, null);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.stateText.setText("已暂停");
                    holder.stateText.setCompoundDrawables(null, startDrawable, null, null);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.stateText.setText("已暂停");
                    holder.stateText.setCompoundDrawables(null, startDrawable, null, null);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    // In state 3 the error line is shown only when MainAct.noWifiDownload is
                    // false, overriding the GONE set just above.
                    if (!MainAct.noWifiDownload) {
                        holder.errorText.setVisibility(View.VISIBLE);
                    } else {
                        holder.errorText.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.stateText.setText("缓存中");
                    holder.stateText.setCompoundDrawables(null, pausedDrawable, null, null);
                    holder.stateLayout.setVisibility(View.VISIBLE);
                    holder.errorText.setVisibility(View.GONE);
                    holder.lengthText.setText(info.getProgress() + "%");
                    // Speed is measured only while a row is drawn in state 1, so the interval
                    // between calls includes any time nothing was being drawn in that state.
                    holder.speedText.setText(getNetworkSpeed(appContext));
                    break;
                case 4:
                    holder.stateText.setText("已完成");
                    holder.stateText.setCompoundDrawables(null, null, null, null);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.stateText.setText("已取消");
                    holder.stateText.setCompoundDrawables(null, startDrawable, null, null);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    break;
                default:
                    holder.stateText.setText("已暂停");
                    holder.stateText.setCompoundDrawables(null, startDrawable, null, null);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.errorText.setVisibility(View.GONE);
                    break;
            }
        }

        class ViewHolder {
            CheckBox checkBox;
            RelativeLayout pressLayout, stateLayout;
            ProgressBar progressBar;
            TextView lengthText, speedText, errorText;
            TextView stateText, titleText;
            ImageView imageView;
            DownloadTask boundTask;
        }

        /**
         * 动态获取正在缓存的网络速度
         *
         * @param context
         * @return 网速
         */
        public String getNetworkSpeed(Context context) {
            // The value used is this app's received total in KB, or 0 when traffic stats are not
            // supported.
            long nowTotalRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats
                    .UNSUPPORTED ? 0 : TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) / 1024;
            long nowTimeStamp = System.currentTimeMillis();
            // Speed in KB/s is the KB delta times 1000 over the elapsed ms, e.g. 512 KB over 2000
            // ms gives 256. The first call only records the baseline and returns 0.
            long speed = lastTimeMillis != 0 && nowTimeStamp - lastTimeMillis != 0
                    ? ((nowTotalRxBytes - lastRxBytes) * 1000 / (nowTimeStamp - lastTimeMillis)) : 0;
            // The baseline moves on every call, so the next call measures only from this point.
            lastTimeMillis = nowTimeStamp;
            lastRxBytes = nowTotalRxBytes;
            // The number is KB per second with a kb/s suffix, e.g. 256 becomes "256 kb/s".
            return String.valueOf(speed) + " kb/s";
        }
    }
}
