/*
 * Shows the unfinished downloads held by DownloadManager2 and lets the user start, stop, select
 * and delete them, with progress callbacks drawn into each row. DownloadAdapter builds the rows
 * and caches them per save path in itemViews. Each row's DownloadItemHolder is passed to the
 * manager as the callback target, so state and progress updates land straight in that row. A
 * background thread fills the thumbnails map with frames taken from the partial files and asks the
 * main-thread handler to redraw. The thumbnails map is also the lock that guards downloadInfos
 * while that thread walks it. Edit mode stops downloads, tracks selected row positions, and
 * restarts the stopped items when it is left.
 */
package cn.talnono.download;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.talnono.offline.BaseDownloadViewHolder;
import cn.talnono.offline.DownloadInfo;
import cn.talnono.offline.DownloadManager2;
import app.download3.DownloadState;
import cn.talnono.pc.ModifyVideoSettingAct;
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

public class ALiYunDownloadingActivity
  extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Uses the activity's downloadInfos list directly, so removing an entry and calling
   * notifyDataSetChanged is enough to drop its row.
   */
  public DownloadAdapter adapter;
  /**
   * Filled once in onCreate from the manager's unfinished infos. Entries are removed on success or
   * deletion, and those removals happen inside synchronized(thumbnails) so the thumbnail thread
   * never sees the list shrink mid-read.
   */
  public List<DownloadInfo> downloadInfos;
  public LinearLayout controlBar;
  private DownloadManager2 downloadManager;
  private ListView listView;
  /**
   * Both icons get fixed 40x40 bounds in initViews, because setCompoundDrawables draws a drawable
   * using its own bounds.
   */
  private Drawable downloadIcon;
  private Drawable pausedIcon;
  private TextView startAllButton;
  private TextView stopAllButton;
  private TextView editButton;
  private LinearLayout updateToolbar;
  private LinearLayout emptyView;
  /**
   * Set by a row's state button before message 2 is posted, and read later by addPendingDownload
   * once the network check passes.
   */
  private DownloadInfo pendingDownload;
  /**
   * When true, getView does not start downloads. It is set by pauseAllDownloads and reset by
   * refreshListView to the current editMode value.
   */
  private Boolean paused = Boolean.valueOf(false);
  /**
   * Keyed by file save path; a missing or null entry means no frame has been read yet. Every read
   * and write of this map, and every removal from downloadInfos, happens while holding this map's
   * monitor.
   */
  private HashMap<String, Bitmap> thumbnails = new HashMap();
  /**
   * Row views cached by save path, so each download keeps one view and one holder for the life of
   * the activity. A row that has never been built has no entry here.
   */
  private HashMap<String, View> itemViews = new HashMap();
  public boolean editMode = false;
  /**
   * Holds list positions, not DownloadInfo objects. Entries are boxed Integers, so contains and
   * remove match by value rather than by index.
   */
  public ArrayList<Integer> selectedPositions = new ArrayList();
  /**
   * Items stopped by enterEditMode, kept so exitEditMode can restart those still listed.
   */
  private ArrayList<DownloadInfo> stoppedForEdit = new ArrayList();
  /**
   * Created while the activity is being constructed, so it runs on the main thread. Background
   * work posts here to touch views. Message 1 redraws the list, 2 runs the network check for
   * pendingDownload, and 3 starts pendingDownload.
   */
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 1: 
        ALiYunDownloadingActivity.this.adapter.notifyDataSetChanged();
        break;
      case 2: 
        ALiYunDownloadingActivity.this.confirmNetworkBeforeAdd();
        break;
      case 3: 
        ALiYunDownloadingActivity.this.addPendingDownload();
        break;
      }
      super.handleMessage(msg);
    }
  };
  // Polls every 10 s for preview frames of the partially downloaded files until each item has one
  private Runnable thumbnailLoader = new Runnable()
  {
    @Override
    public void run()
    {
      // Loops until every item has a thumbnail. Items that never yield a frame keep the thread
      // polling for as long as one listed item has none, or until the activity is destroyed.
      while (ALiYunDownloadingActivity.this.thumbnailsMissing())
      {
        for (int i = 0; i < ALiYunDownloadingActivity.this.downloadInfos.size(); i++)
        {
          DownloadInfo info;
          boolean missing;
          synchronized (ALiYunDownloadingActivity.this.thumbnails)
          {
            // The main thread can remove items between the loop test and this point, so the size
            // is checked again while holding the lock before get(i).
            if (i >= ALiYunDownloadingActivity.this.downloadInfos.size()) {
              break;
            }
            info = ALiYunDownloadingActivity.this.downloadInfos.get(i);
            missing = ALiYunDownloadingActivity.this.thumbnails.get(info.getFileSavePath()) == null;
          }
          if (missing) {
            try
            {
              // Reads from the ".tmp" partial file next to the save path, so a frame can appear
              // while the download is still running. Any failure is swallowed and the item is
              // retried on the next pass.
              Bitmap frame = FileUtils.getVideoFrame(info.getFileSavePath() + ".tmp");
              if (frame != null)
              {
                synchronized (ALiYunDownloadingActivity.this.thumbnails)
                {
                  ALiYunDownloadingActivity.this.thumbnails.put(info.getFileSavePath(), frame);
                }
                // The map is filled from this worker thread, but the list redraw has to run on the
                // main thread, so it goes through the handler.
                ALiYunDownloadingActivity.this.handler.obtainMessage(1).sendToTarget();
              }
            }
            catch (Exception ignored) {}
          }
        }
        try
        {
          // onDestroy interrupts the thread. Whether it is sleeping or just reaches this call with
          // the flag set, sleep throws and the loop returns.
          Thread.sleep(10000L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          return;
        }
      }
    }
  };
  /**
   * Created with the activity and started once in initViews, since a Thread cannot be started
   * twice.
   */
  private Thread thumbnailThread = new Thread(this.thumbnailLoader);
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_aliyun_offline_downloading);
    this.downloadManager = DownloadManager2.getInstance();
    this.downloadInfos = this.downloadManager.getUnfinishedInfos();
    initViews();
  }
  @Override
  public void onDestroy()
  {
    // Stops the thumbnail poller, which would otherwise keep running and posting to the handler
    // after the activity is gone.
    this.thumbnailThread.interrupt();
    super.onDestroy();
  }
  private void initViews()
  {
    this.listView = ((ListView)findViewById(R.id.listview_aliyun_downloading));
    this.emptyView = ((LinearLayout)findViewById(R.id.download_none_img));
    this.updateToolbar = ((LinearLayout)findViewById(R.id.lyt_downloaded_update_toolbar));
    this.downloadIcon = getResources().getDrawable(R.drawable.downloading_down);
    this.downloadIcon.setBounds(0, 0, 40, 40);
    this.pausedIcon = getResources().getDrawable(R.drawable.downloading_pused);
    this.pausedIcon.setBounds(0, 0, 40, 40);
    // The list shows emptyView by itself whenever the adapter count is zero.
    this.listView.setEmptyView(this.emptyView);
    this.adapter = new DownloadAdapter();
    this.listView.setAdapter(this.adapter);
    this.controlBar = ((LinearLayout)findViewById(R.id.lyt_downloading_controlbar));
    this.startAllButton = ((TextView)findViewById(R.id.tv_downloading_startall));
    this.stopAllButton = ((TextView)findViewById(R.id.tv_downloading_stopall));
    this.editButton = ((TextView)findViewById(R.id.tv_update_requestbutton));
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        // Outside edit mode a row tap does nothing. Inside it, the tap toggles the position in
        // selectedPositions and the check box state of the tapped view.
        if (ALiYunDownloadingActivity.this.editMode) {
          if (ALiYunDownloadingActivity.this.isSelected(position))
          {
            // Boxing the position makes this remove(Object), which drops the matching value.
            // remove(int) would instead drop whatever entry sits at that index.
            ALiYunDownloadingActivity.this.selectedPositions.remove(new Integer(position));
            ALiYunDownloadingActivity.DownloadItemHolder holder = (ALiYunDownloadingActivity.DownloadItemHolder)itemView.getTag();
            holder.checkBox.setSelected(false);
          }
          else
          {
            ALiYunDownloadingActivity.this.selectedPositions.add(new Integer(position));
            ALiYunDownloadingActivity.DownloadItemHolder holder = (ALiYunDownloadingActivity.DownloadItemHolder)itemView.getTag();
            holder.checkBox.setSelected(true);
          }
        }
      }
    });
    // Starts polling for thumbnails only after the adapter exists, because the handler's message 1
    // calls adapter.notifyDataSetChanged.
    this.thumbnailThread.start();
    updateControlBar();
    this.stopAllButton.setOnClickListener(this);
    this.startAllButton.setOnClickListener(this);
    findViewById(R.id.bkw_login_back).setOnClickListener(this);
    this.editButton.setOnClickListener(this);
    findViewById(R.id.tv_update_checkallbutton).setOnClickListener(this);
    findViewById(R.id.tv_update_submitbutton).setOnClickListener(this);
  }
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.bkw_login_back: 
      onBackPressed();
      break;
    case R.id.tv_downloading_startall: 
      confirmNetworkBeforeStartAll();
      break;
    case R.id.tv_downloading_stopall: 
      this.downloadManager.stopAllDownload();
      break;
    case R.id.tv_update_requestbutton: 
      // While something is selected, this button clears the selection. When nothing is selected,
      // it enters or leaves edit mode.
      if (this.selectedPositions.size() == 0) {
        toggleEditMode();
      } else {
        clearSelection();
      }
      break;
    case R.id.tv_update_checkallbutton: 
      selectAll();
      break;
    case R.id.tv_update_submitbutton: 
      // Does nothing when nothing is selected. Otherwise it deletes only after the user confirms
      // in the dialog, then clears the selection.
      if (this.selectedPositions.size() > 0) {
        showAlertDialogWithCancel("温馨提示", "是否删除选中的缓存视频？", "删除", new BaseDialog.ButtonCallback()
        {
          @Override
          public void onButtonClick(int buttonResId, View button)
          {
            ALiYunDownloadingActivity.this.deleteSelectedDownloads();
            ALiYunDownloadingActivity.this.clearSelection();
          }
        }, "取消", null);
      }
      break;
    }
  }
  private void selectAll()
  {
    // Rebuilds the list as every position from 0 to size-1, so no position is added twice.
    this.selectedPositions.clear();
    for (int i = 0; i < this.downloadInfos.size(); i++) {
      this.selectedPositions.add(new Integer(i));
    }
    refreshListView();
  }
  private void clearSelection()
  {
    this.selectedPositions.clear();
    refreshListView();
  }
  private void toggleEditMode()
  {
    // Edit mode is only entered when there is at least one download, but it can always be left.
    boolean hasDownloads = this.downloadInfos.size() > 0;
    if ((this.editMode) || (hasDownloads)) {
      if (!this.editMode) {
        enterEditMode();
      } else {
        exitEditMode();
      }
    }
  }
  public void enterEditMode()
  {
    this.editMode = true;
    this.editButton.setText("取消");
    this.controlBar.setVisibility(View.GONE);
    this.updateToolbar.setVisibility(View.VISIBLE);
    // Downloads are stopped while selecting, so rows can be deleted without a running transfer.
    // The running ones are kept to start again when edit mode is left.
    this.stoppedForEdit.clear();
    for (DownloadInfo info : this.downloadInfos) {
      // Every item whose state value is below FINISHED's is recorded, including ones that were not
      // moving.
      if (info.getState().getValue() < DownloadState.FINISHED.getValue()) {
        this.stoppedForEdit.add(info);
      }
    }
    // Also sets paused, so the refreshListView and getView calls that follow do not start anything
    // again.
    pauseAllDownloads();
    refreshListView();
    this.selectedPositions.clear();
  }
  public void exitEditMode()
  {
    this.editMode = false;
    this.editButton.setText("编辑");
    this.controlBar.setVisibility(View.VISIBLE);
    this.updateToolbar.setVisibility(View.GONE);
    // Runs while editMode is already false, so paused is cleared here and the redraw's getView
    // pass may itself start unfinished rows before the loop below.
    refreshListView();
    this.selectedPositions.clear();
    for (DownloadInfo info : this.stoppedForEdit) {
      // Items deleted during edit mode are no longer in downloadInfos and are not restarted.
      if (this.downloadInfos.contains(info)) {
        View itemView = this.itemViews.get(info.getFileSavePath());
        try
        {
          // Passes the cached row's holder as the callback target. If the row was never built, it
          // passes null.
          this.downloadManager.startDownload(info.getUrl(), info.getLabel(), info.getUrlid(), info.getFileSavePath(), info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), itemView == null ? null : (BaseDownloadViewHolder)itemView.getTag());
        }
        catch (DbException e)
        {
          Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
        }
      }
    }
    this.stoppedForEdit.clear();
  }
  private void addPendingDownload()
  {
    try
    {
      // Uses the row cached for the pending item's save path, and that row's holder gets the
      // callbacks.
      View itemView = this.itemViews.get(this.pendingDownload.getFileSavePath());
      this.downloadManager.startDownload(this.pendingDownload.getUrl(), this.pendingDownload.getLabel(), this.pendingDownload.getUrlid(), this.pendingDownload.getFileSavePath(), this.pendingDownload.getCategorylabel(), this.pendingDownload.isAutoResume(), this.pendingDownload.isAutoRename(), (BaseDownloadViewHolder)itemView.getTag());
    }
    catch (DbException e)
    {
      Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
    }
  }
  private boolean checkNetworkAvailable()
  {
    // If there is no network, offers a shortcut to the system settings screen and returns false so
    // the caller stops. Cancel only closes the dialog.
    if (!NetworkUtils2.isNetworkAvailable(this.appContext))
    {
      showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm), new BaseDialog.ButtonCallback()
      {
        @Override
        public void onButtonClick(int buttonResId, View button)
        {
          Intent intent = new Intent("android.settings.SETTINGS");
          ALiYunDownloadingActivity.this.startActivity(intent);
        }
      }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback()
      {
        @Override
        public void onButtonClick(int buttonResId, View button) {}
      });
      return false;
    }
    return true;
  }
  private void confirmNetworkBeforeAdd()
  {
    if (checkNetworkAvailable())
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService("connectivity");
      // type 0 is the mobile network
      NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(0);
      // With no mobile network info, the download starts at once.
      if (activeNetInfo == null)
      {
        handler.obtainMessage(3).sendToTarget();
      }
      else
      {
        // On a connected mobile network, the download goes ahead only if MainAct.noWifiDownload
        // allows it. Otherwise the dialog points to the video settings screen and nothing starts.
        if (activeNetInfo.isConnected())
        {
          if (MainAct.noWifiDownload)
          {
            handler.obtainMessage(3).sendToTarget();
            return;
          }
          showAlertDialogWithCancel(getString(R.string.app_alert), "当前设置仅在wifi下缓存，如使用流量缓存请至\"设置\"更改", "确定", new BaseDialog.ButtonCallback()
          {
            @Override
            public void onButtonClick(int buttonResId, View button)
            {
              ALiYunDownloadingActivity.this.startActivity(new Intent(ALiYunDownloadingActivity.this.appContext, ModifyVideoSettingAct.class));
            }
          }, "取消", null);
        }
        else
        {
          handler.obtainMessage(3).sendToTarget();
        }
      }
    }
  }
  private void confirmNetworkBeforeStartAll()
  {
    // With an empty list there is nothing to start, and the network dialogs are not shown.
    if (this.downloadInfos.size() == 0) {
      return;
    }
    if (checkNetworkAvailable())
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService("connectivity");
      // type 0 is the mobile network
      NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(0);
      // Follows the same decision as confirmNetworkBeforeAdd, but starts every listed item instead
      // of pendingDownload.
      if (activeNetInfo == null)
      {
        startAllDownloads();
      }
      else
      {
        if (activeNetInfo.isConnected())
        {
          if (MainAct.noWifiDownload)
          {
            startAllDownloads();
            return;
          }
          showAlertDialogWithCancel(getString(R.string.app_alert), "当前设置仅在wifi下缓存，如使用流量缓存请至\"设置\"更改", "确定", new BaseDialog.ButtonCallback()
          {
            @Override
            public void onButtonClick(int buttonResId, View button)
            {
              ALiYunDownloadingActivity.this.startActivity(new Intent(ALiYunDownloadingActivity.this.appContext, ModifyVideoSettingAct.class));
            }
          }, "取消", null);
        }
        else
        {
          startAllDownloads();
        }
      }
    }
  }
  private void startAllDownloads()
  {
    for (int i = 0; i < this.downloadInfos.size(); i++)
    {
      DownloadInfo info = this.downloadInfos.get(i);
      
      View itemView = this.itemViews.get(info.getFileSavePath());
      // A row that was never built has no holder, so one is built and cached through getView to
      // receive the callbacks. That getView call may itself start the item when paused is false.
      if (itemView == null) {
        itemView = this.adapter.getView(i, null, this.listView);
      }
      try
      {
        // A DbException for one item shows a toast and the loop goes on to the next item.
        this.downloadManager.startDownload(info.getUrl(), info.getLabel(), info.getUrlid(), info.getFileSavePath(), info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), (ALiYunDownloadingActivity.DownloadItemHolder)itemView.getTag());
      }
      catch (DbException e)
      {
        Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
      }
    }
  }
  public void pauseAllDownloads()
  {
    this.downloadManager.stopAllDownload();
    this.paused = Boolean.valueOf(true);
  }
  public void refreshListView()
  {
    // Clearing paused here means the next getView pass restarts unfinished downloads.
    // In edit mode paused stays set, so downloads stay stopped until edit mode is left.
    this.paused = Boolean.valueOf(this.editMode);
    this.adapter.notifyDataSetChanged();
    updateControlBar();
  }
  public void updateControlBar()
  {
    if (this.downloadInfos.size() == 0)
    {
      // Once the list is empty, edit mode is left. exitEditMode calls refreshListView and then
      // this method again, but editMode is false by then, so it only hides the bar and the calls
      // end.
      this.controlBar.setVisibility(View.GONE);
      if (this.editMode) {
        exitEditMode();
      }
    }
    else if (this.editMode)
    {
      this.controlBar.setVisibility(View.GONE);
    }
    else
    {
      this.controlBar.setVisibility(View.VISIBLE);
    }
  }
  public void deleteSelectedDownloads()
  {
    // Items are gathered by position before any removal, since removing from downloadInfos shifts
    // later positions. For example, with selections 1 and 3 in a 4-item list, removing item 1
    // first would turn the old item 3 into position 2.
    ArrayList<DownloadInfo> deleteList = new ArrayList();
    for (Integer pos : this.selectedPositions) {
      deleteList.add(this.downloadInfos.get(pos.intValue()));
    }
    for (DownloadInfo info : deleteList) {
      try
      {
        // Removes the item from the manager first. If that throws, the item stays listed and its
        // partial file is kept.
        this.downloadManager.removeDownload(info);
        synchronized (this.thumbnails)
        {
          this.downloadInfos.remove(info);
        }
        // Deletes the partial download file. The thumbnail entry stays in the map under the old
        // path.
        FileUtils.deleteFile(info.getFileSavePath() + ".tmp");
      }
      catch (DbException e)
      {
        e.printStackTrace();
      }
    }
    updateControlBar();
  }
  private boolean thumbnailsMissing()
  {
    // Holds the lock for the whole scan, so downloadInfos cannot shrink during the for-each. An
    // empty list returns false, which ends the polling loop.
    synchronized (this.thumbnails)
    {
      for (DownloadInfo info : this.downloadInfos) {
        if (this.thumbnails.get(info.getFileSavePath()) == null) {
          return true;
        }
      }
      return false;
    }
  }
  /**
   * Looks up the listed entry by save path rather than by reference, returning the first match or
   * null when the item is no longer listed.
   */
  private DownloadInfo findDownloadInfo(String savePath)
  {
    for (DownloadInfo info : this.downloadInfos) {
      if (info.getFileSavePath().equals(savePath)) {
        return info;
      }
    }
    return null;
  }
  private class DownloadAdapter
    extends BaseAdapter
  {
    private final LayoutInflater inflater;
    public DownloadAdapter()
    {
      this.inflater = LayoutInflater.from(ALiYunDownloadingActivity.this.appContext);
    }
    @Override
    public int getCount()
    {
      // Returns the list size in both branches, so an empty list gives a count of 0.
      return ALiYunDownloadingActivity.this.downloadInfos.size() == 0 ? 0 : ALiYunDownloadingActivity.this.downloadInfos.size();
    }
    @Override
    public Object getItem(int position)
    {
      // Returns null for an empty list. Otherwise get(position) requires 0 <= position < size.
      return ALiYunDownloadingActivity.this.downloadInfos.size() == 0 ? null : ALiYunDownloadingActivity.this.downloadInfos.get(position);
    }
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // getView reads the info's save path right away, so it must not be called with an empty
      // list.
      DownloadInfo info = (DownloadInfo)getItem(position);
      ALiYunDownloadingActivity.DownloadItemHolder holder = null;
      
      // item views are cached per file path, convertView is not reused
      View itemView = ALiYunDownloadingActivity.this.itemViews.get(info.getFileSavePath());
      if (itemView == null)
      {
        itemView = this.inflater.inflate(R.layout.list_downloading_item, null);
        holder = new ALiYunDownloadingActivity.DownloadItemHolder(itemView, info);
        itemView.setTag(holder);
        // The view is cached before refreshView, so later getView calls for this path reuse this
        // view and holder.
        ALiYunDownloadingActivity.this.itemViews.put(info.getFileSavePath(), itemView);
        holder.refreshView();
      }
      else
      {
        holder = (ALiYunDownloadingActivity.DownloadItemHolder)itemView.getTag();
      }
      // Each redraw tries to start every unfinished item while paused is false. That is how
      // refreshListView resumes downloads after edit mode ends.
      if ((!ALiYunDownloadingActivity.this.paused) && (info.getState().getValue() < DownloadState.FINISHED.getValue()))
      {
        try
        {
          ALiYunDownloadingActivity.this.downloadManager.startDownload(info.getUrl(), info.getLabel(), info.getUrlid(), info.getFileSavePath(), info.getCategorylabel(), info.isAutoResume(), info.isAutoRename(), holder);
        }
        catch (DbException e)
        {
          Toast.makeText(x.app(), "添加缓存失败", Toast.LENGTH_LONG).show();
        }
      }
      if (ALiYunDownloadingActivity.this.editMode)
      {
        holder.checkBox.setVisibility(View.VISIBLE);
        if (ALiYunDownloadingActivity.this.isSelected(position)) {
          // The check box shows selection through setSelected, not setChecked, both here and in
          // the row click listener.
          holder.checkBox.setSelected(true);
        } else {
          holder.checkBox.setSelected(false);
        }
      }
      else
      {
        holder.checkBox.setVisibility(View.GONE);
      }
      synchronized (ALiYunDownloadingActivity.this.thumbnails)
      {
        // A null entry clears the image, so rows without a frame show no thumbnail.
        holder.thumbnail.setImageBitmap(ALiYunDownloadingActivity.this.thumbnails.get(info.getFileSavePath()));
      }
      
      return itemView;
    }
  }
  /**
   * Binds one row's views through xUtils injection, and also receives the manager's callbacks for
   * that row's download. Its downloadInfo comes from BaseDownloadViewHolder.
   */
  public class DownloadItemHolder
    extends BaseDownloadViewHolder
  {
    @ViewInject(R.id.iv_downloading_img)
    private ImageView thumbnail;
    @ViewInject(R.id.tv_downloading_state)
    private TextView stateText;
    @ViewInject(R.id.tv_downloadingtitle)
    private TextView titleText;
    @ViewInject(R.id.pb_downloading)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_downloading_currentlength)
    private TextView sizeText;
    @ViewInject(R.id.tv_downloading_speed)
    private TextView speedText;
    @ViewInject(R.id.cb_downloaded_update)
    private CheckBox checkBox;
    @ViewInject(R.id.tv_downloading_state_error)
    private TextView errorText;
    @ViewInject(R.id.lyt_downloading_state)
    private RelativeLayout stateLayout;
    public DownloadItemHolder(View view, DownloadInfo info)
    {
      super(view, info);
      // Fills the row from the info as soon as the views are injected by the super constructor.
      refreshView();
    }
    /**
     * Handles taps on the state label, which acts as the row's start/stop button.
     */
    @Event(R.id.tv_downloading_state)
    private void toggleEvent(View view)
    {
      // State taps are ignored in edit mode, so downloads stopped for editing stay stopped.
      if (ALiYunDownloadingActivity.this.editMode) {
        return;
      }
      DownloadState state = this.downloadInfo.getState();
      switch (state)
      {
      case WAITING: 
      case STARTED: 
        ALiYunDownloadingActivity.this.downloadManager.stopDownload(this.downloadInfo);
        break;
      case ERROR: 
      case STOPPED: 
        // The restart goes through the handler (message 2, then message 3), so the network check
        // and the addPendingDownload call both run as later main-thread messages.
        ALiYunDownloadingActivity.this.pendingDownload = this.downloadInfo;
        ALiYunDownloadingActivity.this.handler.obtainMessage(2).sendToTarget();
        break;
      case FINISHED: 
        Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
      }
    }
    @Override
    public void update(DownloadInfo downloadInfo)
    {
      // Takes in the new info through the base class before redrawing, so refreshView reads the
      // updated object.
      super.update(downloadInfo);
      refreshView();
    }
    @Override
    public void onWaiting()
    {
      DownloadInfo realInfo = ALiYunDownloadingActivity.this.findDownloadInfo(this.downloadInfo.getFileSavePath());
      // A null result means the item is no longer listed, for example after a deletion. The row is
      // still redrawn from the holder's own info.
      if (realInfo != null) {
        realInfo.setState(DownloadState.WAITING);
      }
      refreshView();
    }
    @Override
    public void onStarted()
    {
      DownloadInfo realInfo = ALiYunDownloadingActivity.this.findDownloadInfo(this.downloadInfo.getFileSavePath());
      if (realInfo != null) {
        realInfo.setState(DownloadState.STARTED);
      }
      refreshView();
    }
    @Override
    public void onLoading(long total, long loaded)
    {
      refreshView();
      
      // Shows bytes loaded so far against the stored file length, both run through
      // FileUtils.formatFileSize.
      this.sizeText.setText(FileUtils.formatFileSize(loaded) + '/' + FileUtils.formatFileSize(this.downloadInfo.getFileLength()));
      long current = System.currentTimeMillis();
      // The speed needs an earlier timestamp that is strictly before now. This also keeps diffTime
      // above zero, so the division never divides by zero.
      if ((this.downloadInfo.getLoadingdata() > 0L) && (this.downloadInfo.getLoadingdata() < current))
      {
        long diffTime = current - this.downloadInfo.getLoadingdata();
        long diffSize = loaded - this.downloadInfo.getCurrentold();
        // Integer math gives bytes per millisecond times 1000. For example, 500000 bytes in 2000
        // ms gives 250 * 1000 = 250000 bytes per second before formatting.
        this.speedText.setText(FileUtils.formatFileSize(diffSize / diffTime * 1000L) + '/' + "s");
      }
      else
      {
        this.speedText.setText("0kB/s");
      }
    }
    @Override
    public void onSuccess(File file)
    {
      refreshView();
      synchronized (ALiYunDownloadingActivity.this.thumbnails)
      {
        // Removal happens while holding the thumbnails lock, like every other change to
        // downloadInfos, so the poller's scan is not disturbed. The cached row view stays in
        // itemViews.
        ALiYunDownloadingActivity.this.downloadInfos.remove(this.downloadInfo);
      }
      ALiYunDownloadingActivity.this.adapter.notifyDataSetChanged();
      // Hides the control bar, and leaves edit mode, if this was the last unfinished download.
      ALiYunDownloadingActivity.this.updateControlBar();
    }
    @Override
    public void onError(Throwable ex, boolean isOnCallback)
    {
      DownloadInfo realInfo = ALiYunDownloadingActivity.this.findDownloadInfo(this.downloadInfo.getFileSavePath());
      if (realInfo != null) {
        realInfo.setState(DownloadState.ERROR);
      }
      refreshView();
    }
    @Override
    public void onCancelled(Callback.CancelledException cancelledException)
    {
      DownloadInfo realInfo = ALiYunDownloadingActivity.this.findDownloadInfo(this.downloadInfo.getFileSavePath());
      if (realInfo != null) {
        realInfo.setState(DownloadState.STOPPED);
      }
      refreshView();
    }
    /**
     * Maps the state to its label, icon and visible parts. The stop-style icon shows only while
     * STARTED, and the download icon shows for every other unfinished state.
     */
    public void refreshView()
    {
      this.titleText.setText(this.downloadInfo.getLabel());
      this.progressBar.setProgress(this.downloadInfo.getProgress());
      switch (this.downloadInfo.getState())
      {
      case WAITING: 
        this.stateText.setText("等待中");
        this.stateText.setCompoundDrawables(null, ALiYunDownloadingActivity.this.downloadIcon, null, null);
        this.stateLayout.setVisibility(View.GONE);
        this.errorText.setVisibility(View.GONE);
        break;
      case STARTED: 
        this.stateText.setText("缓存中");
        this.stateText.setCompoundDrawables(null, ALiYunDownloadingActivity.this.pausedIcon, null, null);
        this.stateLayout.setVisibility(View.VISIBLE);
        this.errorText.setVisibility(View.GONE);
        break;
      case ERROR: 
        this.stateText.setText("已暂停");
        this.stateText.setCompoundDrawables(null, ALiYunDownloadingActivity.this.downloadIcon, null, null);
        this.stateLayout.setVisibility(View.GONE);
        // The error line under a paused row appears only when MainAct.noWifiDownload is false.
        if (!MainAct.noWifiDownload) {
          this.errorText.setVisibility(View.VISIBLE);
        } else {
          this.errorText.setVisibility(View.GONE);
        }
        break;
      case STOPPED: 
        this.stateText.setText("已暂停");
        this.stateText.setCompoundDrawables(null, ALiYunDownloadingActivity.this.downloadIcon, null, null);
        this.stateLayout.setVisibility(View.GONE);
        this.errorText.setVisibility(View.GONE);
        break;
      case FINISHED: 
        this.stateText.setText("已完成");
        this.stateText.setCompoundDrawables(null, null, null, null);
        this.stateLayout.setVisibility(View.GONE);
        this.errorText.setVisibility(View.GONE);
        break;
      default: 
        this.stateText.setText("已暂停");
        this.stateText.setCompoundDrawables(null, ALiYunDownloadingActivity.this.downloadIcon, null, null);
        this.stateLayout.setVisibility(View.GONE);
        this.errorText.setVisibility(View.GONE);
      }
    }
  }
  public boolean isSelected(int pos)
  {
    // Boxed lookup, so contains compares position values with Integer.equals.
    return this.selectedPositions.contains(new Integer(pos));
  }
}
