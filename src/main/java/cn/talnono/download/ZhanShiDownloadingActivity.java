/*
 * Shows the unfinished video downloads held by VodDownloadManager and lets the user start, stop or
 * delete them. The manager's unfinished list is copied into downloadList, which the adapter binds
 * row by row with state, progress and a shared speed figure. The activity registers itself as the
 * download listener; each callback updates the matching entry, fetches the list again and queues
 * message 10 so the rows redraw on the handler's thread. Starting a single item passes through the
 * handler twice: START_DOWNLOAD_CHECKED runs the network checks, then ADD_DOWNLOAD adds whatever
 * pendingInfo holds at that moment. In edit mode, selectedPositions holds indexes into
 * downloadList for the delete action.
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
import android.text.TextUtils;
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
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.pc.ModifyVideoSettingAct;
import cn.talnono.view.BaseDialog;
import cn.talnono.zhanshi.ZhanShiDownloadInfo;

import app.download4.FileUtils;
import app.util.NetworkUtils2;
import download2.VodDownloadManager;

import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class ZhanShiDownloadingActivity extends BaseActivity implements View.OnClickListener, VodDownLoader.OnDownloadListener {

    private ListView listView;
    /**
     * Both icons get fixed 40x40 bounds in initViews because setCompoundDrawables draws a drawable
     * only within bounds already set on it.
     */
    private Drawable pauseIcon, downloadIcon;
    private VodDownloadManager downloadManager;
    private TextView stopAllButton, startAllButton, requestButton;
    public ZhanShiDownloadingActivity.DownloadingAdapter adapter;
    /**
     * Replaced wholesale by postUnfinishedInfos, so any code holding an older reference keeps
     * reading the old list.
     */
    public List<ZhanShiDownloadInfo> downloadList;
    public LinearLayout controlBar;
    private LinearLayout updateToolbar;
    private LinearLayout emptyView;
    /**
     * Written by handleItemClick and read later by addDownload, two handler messages on, so the
     * add uses whichever info was stored last.
     */
    private ZhanShiDownloadInfo pendingInfo;
    private Boolean stopPending = false;


    /**
     * Indexes into downloadList, not the entries themselves, so they only stay meaningful while
     * the list keeps its order.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    public boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aliyun_offline_downloading);
        downloadManager = VodDownloadManager.getInstance();
        // Taken before initViews because the adapter and updateControlBar read downloadList
        // straight away.
        downloadList = downloadManager.getUnfinishedInfos();
        initViews();
        // Registered only after the views exist, since every callback ends by refreshing the
        // adapter.
        VodDownloadManager.getInstance().setDownloadListener(this);
    }

    @Override
    public void onDestroy() {
        // The listener is cleared and pending handler work dropped before teardown, so no callback
        // or queued refresh touches the destroyed views.
        VodDownloadManager.getInstance().setDownloadListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview_aliyun_downloading);
        emptyView = (LinearLayout) findViewById(R.id.download_none_img);
        updateToolbar = (LinearLayout) findViewById(R.id.lyt_downloaded_update_toolbar);
        downloadIcon = getResources().getDrawable(R.drawable.downloading_down);
        downloadIcon.setBounds(0, 0, 40, 40);
        pauseIcon = getResources().getDrawable(R.drawable.downloading_pused);
        pauseIcon.setBounds(0, 0, 40, 40);
        // The list view shows emptyView by itself whenever the adapter reports a count of 0.
        listView.setEmptyView(emptyView);
        adapter = new ZhanShiDownloadingActivity.DownloadingAdapter();
        listView.setAdapter(adapter);
        controlBar = (LinearLayout) findViewById(R.id.lyt_downloading_controlbar);
        startAllButton = (TextView) findViewById(R.id.tv_downloading_startall);
        stopAllButton = (TextView) findViewById(R.id.tv_downloading_stopall);
        requestButton = (TextView) findViewById(R.id.tv_update_requestbutton);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps only matter in edit mode; outside it, a download is started or stopped
                // by tapping the cover image instead.
                if(editMode) { //编辑模式
                    if(isSelected(position)) { //已选中
                        // Passing a boxed Integer calls remove(Object), which removes the matching
                        // value; a plain int would call remove(int) and drop whatever sits at that
                        // index.
                        selectedPositions.remove(new Integer(position));
                        ((ZhanShiDownloadingActivity.DownloadingAdapter.DownloadingViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else { //未选中
                        // The row's check box is updated in place, so a tap needs no full adapter
                        // refresh.
                        selectedPositions.add(new Integer(position));
                        ((ZhanShiDownloadingActivity.DownloadingAdapter.DownloadingViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                }
            }
        });

        // Sets the control bar visibility for the initial list before any button can be pressed.
        updateControlBar();
        stopAllButton.setOnClickListener(this);
        startAllButton.setOnClickListener(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        requestButton.setOnClickListener(this);
        findViewById(R.id.tv_update_checkallbutton).setOnClickListener(this);
        findViewById(R.id.tv_update_submitbutton).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkw_login_back:
                onBackPressed();
                break;
            case R.id.tv_downloading_startall:
                startAllDownloads();
                break;
            case R.id.tv_downloading_stopall:
                stopAllDownloads();
                // stopAllDownloads has already set each entry's state locally, so this refresh
                // shows every row as paused straight away.
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_update_checkallbutton:
                selectAll();
                break;
            case R.id.tv_update_requestbutton:
                // With nothing selected, the button switches edit mode on or off; once something
                // is selected, the same button empties the selection and edit mode stays on.
                if(selectedPositions.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
                break;
            case R.id.tv_update_submitbutton:
                if(selectedPositions.size() > 0) {
                    showAlertDialogWithCancel("温馨提示", "是否删除选中的缓存视频？", "删除", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int type, View bindView) {
                            // deleteSelected reads selectedPositions, so it must run before
                            // clearSelection; clearSelection then runs refreshList, which redraws
                            // the rows after the removal.
                            deleteSelected();
                            clearSelection();
                        }
                    }, "取消", null);
                }
                break;
        }
    }

    /**
     * For a list of 3 entries the selection becomes [0, 1, 2]; the refresh then marks every row's
     * check box.
     */
    private void selectAll() {
        selectedPositions.clear();
        for(int i = 0; i < downloadList.size(); i++) {
            selectedPositions.add(new Integer(i));
        }
        refreshList();
    }

    private void clearSelection() {
        selectedPositions.clear();
        refreshList();
    }

    private void toggleEditMode() {
        // Entering edit mode is refused on an empty list; leaving it is always allowed.
        if(!editMode && downloadList.size() <= 0) return;
        if(!editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    public void enterEditMode() {
        editMode = true;
        requestButton.setText("取消");
        controlBar.setVisibility(View.GONE);
        updateToolbar.setVisibility(View.VISIBLE);
        // Every download is stopped before selection starts.
        pauseAll();
        refreshList();
        // Every mode change leaves the selection empty.
        selectedPositions.clear();
    }

    public void exitEditMode() {
        editMode = false;
        requestButton.setText("编辑");
        controlBar.setVisibility(View.VISIBLE);
        updateToolbar.setVisibility(View.GONE);
        refreshList();
        selectedPositions.clear();
    }


    private class DownloadingAdapter extends BaseAdapter {

        /**
         * These two fields hold the previous speed sample, in KB and milliseconds, and are read
         * and overwritten on each call to getNetworkSpeed.
         */
        private long lastRxBytes = 0;
        private long lastTimeMillis = 0;
        private String currentSpeed = "0 kb/s";
        private final LayoutInflater inflater = LayoutInflater.from(appContext);

        @Override
        public void notifyDataSetChanged() {
            // The speed is sampled once per refresh, so every row bound in the pass shows the same figure.
            currentSpeed = getNetworkSpeed(appContext);
            super.notifyDataSetChanged();
        }

        @Override

        public int getCount() {

            // Both branches give the list size, so an empty list yields 0.
            return downloadList.size() == 0 ? 0 : downloadList.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list; otherwise the position must lie inside the list.
            return downloadList.size() == 0 ? null : downloadList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZhanShiDownloadInfo info = (ZhanShiDownloadInfo) getItem(position);
            ZhanShiDownloadingActivity.DownloadingAdapter.DownloadingViewHolder holder;
            // A new row is inflated only when there is no recycled view; the holder stored in its
            // tag saves repeating the findViewById lookups on later binds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_zhanshi_downloading_item, null);
                holder = new ZhanShiDownloadingActivity.DownloadingAdapter.DownloadingViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_downloaded_update);
                holder.pressLayout = (RelativeLayout) convertView.findViewById(R.id.lyt_downloading_press);
                holder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.lyt_downloading_state);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_downloading);
                holder.currentLengthText = (TextView) convertView.findViewById(R.id.tv_downloading_currentlength);
                holder.speedText = (TextView) convertView.findViewById(R.id.tv_downloading_speed);
                holder.stateText = (TextView) convertView.findViewById(R.id.tv_downloading_state);
                holder.errorText = (TextView) convertView.findViewById(R.id.tv_downloading_state_error);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_downloadingtitle); // 课程标题
                holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_downloading_img);
                convertView.setTag(holder);
            } else {
                holder = (ZhanShiDownloadingActivity.DownloadingAdapter.DownloadingViewHolder) convertView.getTag();
            }

            // Check boxes show only in edit mode, and their marks are rebuilt from
            // selectedPositions on every bind, so recycled rows never keep a stale mark.
            if(editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if(ZhanShiDownloadingActivity.this.isSelected(position)) { //已选中
                    holder.checkBox.setSelected(true);
                } else { //未选中
                    holder.checkBox.setSelected(false);
                }
            } else { //非编辑模式
                holder.checkBox.setVisibility(View.GONE);
            }

            bindItemView(holder, info);
            // The listener is set again on every bind, so a recycled row acts on the info bound to
            // it now, not the one it first showed.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(editMode) return;

                    handleItemClick(info);
                }
            });
            return convertView;
        }

        private void handleItemClick(ZhanShiDownloadInfo info) {
            // State codes as bindItemView shows them: -2 waiting, -1 and 1 downloading, 0, 3 and 4
            // paused, 2 finished. Waiting or downloading rows are stopped, paused rows are started
            // after the network checks, and a finished row only shows a toast.
            int status = info.getState();
            switch (status) {
                case -2:
                case -1:
                case 1:
                    downloadManager.stopDownload(info.getVodid());
                    break;
                case 0:
                case 3:
                case 4:
                    pendingInfo = info;
                    // The start goes through the handler so that the network checks and dialogs
                    // run from the handler's queue rather than inside this click.
                    handler.obtainMessage(START_DOWNLOAD_CHECKED).sendToTarget();
                    break;
                case 2:
                    Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

        private void bindItemView(DownloadingAdapter.DownloadingViewHolder view, ZhanShiDownloadInfo info) {
            view.titleText.setText(info.getLabel());
            // The stored progress drives both the bar and, for downloading rows, the percentage
            // text.
            view.progressBar.setProgress(info.getProgress());

            switch (info.getState()) {
                // Only the downloading states -1 and 1 show the state layout with percentage and
                // speed; every other state hides it.
                case -2: //等待下载
                    view.stateText.setText("等待中");
                    view.stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    view.stateLayout.setVisibility(View.GONE);
                    view.errorText.setVisibility(View.GONE);
                    break;
                case -1:
                    view.stateText.setText("缓存中");
                    view.stateText.setCompoundDrawables(null, pauseIcon, null, null);
                    view.stateLayout.setVisibility(View.VISIBLE);
                    view.errorText.setVisibility(View.GONE);
                    view.currentLengthText.setText(info.getProgress() + "%");
                    // Every visible row in a downloading state shows the speed sampled once per
                    // refresh, so rows bound in the same pass share one figure.
                    view.speedText.setText(currentSpeed);
                    break;
                case 0:
                    view.stateText.setText("已暂停");
                    view.stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    view.stateLayout.setVisibility(View.GONE);
                    view.errorText.setVisibility(View.GONE);
                    break;
                case 1:
                    view.stateText.setText("缓存中");
                    view.stateText.setCompoundDrawables(null, pauseIcon, null, null);
                    view.stateLayout.setVisibility(View.VISIBLE);
                    view.errorText.setVisibility(View.GONE);
                    view.currentLengthText.setText(info.getProgress() + "%");
                    view.speedText.setText(currentSpeed);
                    break;
                case 2:
                    view.stateText.setText("已完成");
                    view.stateText.setCompoundDrawables(null, null, null, null);
                    view.stateLayout.setVisibility(View.GONE);
                    view.errorText.setVisibility(View.GONE);
                    break;
                case 3:
                    view.stateText.setText("已暂停");
                    view.stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    view.stateLayout.setVisibility(View.GONE);
                    // In paused state 3 the error line is shown only while mobile-data downloading
                    // is switched off.
                    if (!MainAct.noWifiDownload) {
                        view.errorText.setVisibility(View.VISIBLE);
                        break;
                    }
                    view.errorText.setVisibility(View.GONE);
                    break;
                case 4:
                    view.stateText.setText("已暂停");
                    view.stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    view.stateLayout.setVisibility(View.GONE);
                    view.errorText.setVisibility(View.GONE);
                    break;
                // Any state not listed above is drawn like a paused download.
                default:
                    view.stateText.setText("已暂停");
                    view.stateText.setCompoundDrawables(null, downloadIcon, null, null);
                    view.stateLayout.setVisibility(View.GONE);
                    view.errorText.setVisibility(View.GONE);
                    break;
            }
        }

        public String getNetworkSpeed(Context context) {
            long current_ts = System.currentTimeMillis();
            // getUidRxBytes returns the bytes this app's uid has received since boot, or
            // TrafficStats.UNSUPPORTED.
            long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
            // When per-uid counters are unsupported the count drops to 0, so the next reading
            // gives a large positive jump. Otherwise this app's received total, in KB, is used.
            if (bytes == TrafficStats.UNSUPPORTED) {
                bytes = 0;
            } else {
                bytes = bytes / 1024;
            }
            long speed = 0;
            // Two calls within the same millisecond report 0 and so avoid dividing by zero.
            if (current_ts - lastTimeMillis == 0) {
                speed = 0;
            } else {
                // The KB difference times 1000 over the elapsed milliseconds gives KB per second:
                // 512 KB received in 2000 ms gives 512 * 1000 / 2000 = 256.
                speed = (bytes - lastRxBytes) * 1000 / (current_ts - lastTimeMillis);
            }
            // Stores this sample as the baseline for the next call.
            lastTimeMillis = current_ts;
            lastRxBytes = bytes;

            return String.valueOf(speed) + " kb/s";
        }

        class DownloadingViewHolder {
            RelativeLayout pressLayout, stateLayout;
            TextView currentLengthText, speedText, stateText, errorText, titleText;
            ProgressBar progressBar;
            ImageView coverImage;
            CheckBox checkBox;
        }

    }


    /**
     * Created with the no-argument constructor during activity construction, so messages and
     * posted runnables run on the thread that built the activity, one at a time in queue order.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    // 刷新
                    adapter.notifyDataSetChanged();
                    break;
                case START_DOWNLOAD_CHECKED: //检查网络后开始下载
                    startDownloadChecked();
                    break;
                case ADD_DOWNLOAD:
                    addDownload();
                    break;
                // Code 10 is the refresh sent by every download callback; adapter is checked
                // because it is assigned only in initViews. The case then falls into default,
                // which does nothing.
                case 10:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void addDownload() {
        try {
            // Uses pendingInfo as it stands when this message runs; a DbException from the manager
            // becomes a toast and nothing else happens.
            downloadManager.addDownload(pendingInfo.getVodid(),pendingInfo.getLabel(),pendingInfo.getCategorylabel(), true, 0);
        } catch (DbException e) {
            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检测当前网络可用状态
     */
    private boolean checkNetwork() {
        // With no network, a dialog offers to open the system settings screen, its cancel button
        // does nothing, and the method returns false so the caller stops.
        if (!NetworkUtils2.isNetworkAvailable(appContext)) {// 手机无网络
            this.showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network),
                            getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int type, View bindView) {
                            Intent molIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(molIntent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int type, View bindView) {
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    private void startDownloadChecked() {
        if (checkNetwork()) {
            ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is inspected. If there is none the start is refused, and a
            // connected mobile link is refused while downloads are wifi-only.
            NetworkInfo netInfo = cmgr.getActiveNetworkInfo();
            // 移动网络
            if (netInfo == null) {
                showMessage("网络连接异常，请检查网络设置！");
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected() && !MainAct.noWifiDownload) {
                showAlertDialogWithCancel(getString(R.string.app_alert),
                                "当前设置仅在wifi下缓存，如使用流量缓存请至\"设置\"更改", "确定", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int type, View bindView) {
                                        Intent intent = new Intent(appContext, ModifyVideoSettingAct.class);
                                        startActivity(intent);
                                    }
                                }, "取消", null);
            } else {
                // The add is queued as a further message rather than called directly, so it runs
                // after the current message finishes.
                handler.obtainMessage(ADD_DOWNLOAD).sendToTarget();
            }
        }
    }

    /**
     * Handler message codes shared with the START_DOWNLOAD_CHECKED and REFRESH_LIST constants
     * below; the download callbacks use the literal 10, which is not among these three.
     */
    private static final int ADD_DOWNLOAD = 3;

    private void stopAllDownloads() {
        List<String> vodids = new ArrayList<String>();
        for (ZhanShiDownloadInfo downloadInfo : downloadList) {
            // Each entry's local state is set to the STOP status first, so the rows can show it
            // before the manager reports anything back.
            downloadInfo.setState(VodDownLoadStatus.STOP.getStatus());
            vodids.add(downloadInfo.getVodid());
        }
        // All ids go to the manager in a single call after the loop.
        downloadManager.stopDownloads(vodids);
    }

    private static final int START_DOWNLOAD_CHECKED = 2;
    private static final int REFRESH_LIST = 1;


    private void startAllDownloads() {
        // An empty list returns before any network check, so no dialog appears.
        if (downloadList.size() == 0) return;
        if (checkNetwork()) {
            ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cmgr.getActiveNetworkInfo();
            // 移动网络
            if (netInfo == null) {
                showMessage("网络连接异常，请检查网络设置！");
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected() && !MainAct.noWifiDownload) {
                showAlertDialogWithCancel(getString(R.string.app_alert),
                                "当前设置仅在wifi下缓存，如使用流量缓存请至\"设置\"更改", "确定", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int type, View bindView) {
                                        Intent intent = new Intent(appContext, ModifyVideoSettingAct.class);
                                        startActivity(intent);
                                    }
                                }, "取消", null);
            } else {
                // Unlike a single start, this path calls the start loop directly, without going
                // through the handler.
                startAllDownloadsNow();
            }
        }
    }

    private void startAllDownloadsNow() {
        // A failure on one entry shows a toast and the loop goes on to the next, so one toast can
        // appear for each failed entry.
        for (int i = 0; i < downloadList.size(); i++) {
            ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
            try {
                downloadManager.addDownload(downloadInfo.getVodid(),downloadInfo.getLabel(),downloadInfo.getCategorylabel(), true, 0);
            } catch (DbException e) {
                Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void pauseAll() {
        stopAllDownloads();
        // Set after stopping and cleared again by refreshList; enterEditMode calls refreshList
        // right after this, so the flag ends false there.
        stopPending = true;
    }

    public void refreshList() {
        // Clears the flag that pauseAll sets, then redraws the rows and resets the control bar.
        stopPending = false;
        adapter.notifyDataSetChanged();
        updateControlBar();
    }

    public void updateControlBar() {
        // An empty list hides the bar and leaves edit mode. exitEditMode calls refreshList, which
        // calls this method again, but editMode is already false by then, so the nesting stops
        // after one level.
        if(downloadList.size() == 0) {
            controlBar.setVisibility(View.GONE);
            if(editMode) {
                exitEditMode();
            }
        } else {
            if(editMode) {
                controlBar.setVisibility(View.GONE);
            }
            else {
                controlBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void deleteSelected() {
        ArrayList<ZhanShiDownloadInfo> toDelete = new ArrayList<ZhanShiDownloadInfo>();
        // Entries are collected before anything is removed, because each removal shifts later
        // indexes and the stored positions would then point at the wrong rows.
        for(Integer deletePos: selectedPositions) {
            toDelete.add(downloadList.get(deletePos));
        }
        for(ZhanShiDownloadInfo deleteInfo: toDelete) {
            // The manager deletes the record first, then the local list drops the same object by
            // identity rather than by index.
            downloadManager.deleteDownload(deleteInfo.getVodid());

            downloadList.remove(deleteInfo);
            if (deleteInfo.getFileSavePath() != null) {
                // Only the file path plus ".tmp" is deleted here, and only when a save path is
                // set.
                FileUtils.deleteFile(deleteInfo.getFileSavePath()+".tmp");
            }
        }
        // The rows are not redrawn here; the caller's clearSelection does that.
        updateControlBar();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(new Integer(position));
    }

    private void postUnfinishedInfos() {
        // The list is fetched on the calling thread, but the field is only swapped when the posted
        // runnable runs on the handler's thread.
        final List<ZhanShiDownloadInfo> infos = downloadManager.getUnfinishedInfos();
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadList = infos;
            }
        });
    }

    @Override
    public void onDLFinish(String vodid, String savePath) {
        // Only the first entry whose vodid matches is updated; an unknown vodid leaves the list
        // untouched.
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(vodid, downloadList.get(i).getVodid())) {
                ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
                downloadInfo.setState(downloadManager.getDownloadStatus(vodid));
                // A finished entry also records its save path, which deleteSelected later uses to
                // find the temporary file.
                downloadInfo.setFileSavePath(savePath);
                break;
            }
        }
        // The list is replaced by a fresh copy from the manager after the matching entry was
        // edited, so the edit above only lasts if the manager returns the same objects. The
        // replacement is posted to the UI thread, where the adapter reads the field.
        postUnfinishedInfos();

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateControlBar();
            }
        });

        // Posted runnables and messages share the handler's queue in order, so this refresh runs
        // after the list swap and the control-bar update queued above.
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPrepare(String vodid) {
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(vodid, downloadList.get(i).getVodid())) {
                ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
                // The state is read back from the manager instead of being set from the callback
                // itself, so the row shows whatever status the manager holds at this moment.
                downloadInfo.setState(downloadManager.getDownloadStatus(vodid));
                break;
            }
        }
        postUnfinishedInfos();
        //UI线程更新
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPosition(String vodid, int position) {
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(vodid, downloadList.get(i).getVodid())) {
                ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
                downloadInfo.setState(downloadManager.getDownloadStatus(vodid));
                // The position reported here becomes the entry's progress, which the row shows on
                // its bar and as a percentage.
                downloadInfo.setProgress(position);
                break;
            }
        }
        postUnfinishedInfos();
        //UI线程更新
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStart(String vodid) {
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(vodid, downloadList.get(i).getVodid())) {
                ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
                // Same pattern as the other callbacks: update the matching entry from the manager,
                // swap in a fresh list, then queue code 10 to redraw.
                downloadInfo.setState(downloadManager.getDownloadStatus(vodid));
                break;
            }
        }
        postUnfinishedInfos();
        //UI线程更新
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStop(String vodid) {
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(vodid, downloadList.get(i).getVodid())) {
                ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
                // A stop refreshes the state as well, so the row switches from downloading to
                // paused once code 10 is handled.
                downloadInfo.setState(downloadManager.getDownloadStatus(vodid));
                break;
            }
        }
        postUnfinishedInfos();
        //UI线程更新
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLError(String vodid, int type) {
        for (int i = 0; i < downloadList.size(); i++) {
            if (TextUtils.equals(vodid, downloadList.get(i).getVodid())) {
                ZhanShiDownloadInfo downloadInfo = downloadList.get(i);
                // An error only refreshes the state; the error type passed in is not read here.
                downloadInfo.setState(downloadManager.getDownloadStatus(vodid));
                break;
            }
        }
        postUnfinishedInfos();
        //UI线程更新
        handler.sendEmptyMessage(10);
    }
}
