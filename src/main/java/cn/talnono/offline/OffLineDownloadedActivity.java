/*
 * Lists downloaded videos of one category, received as the "listobj" intent extra. Each row shows
 * title, size, watch progress and a thumbnail. A background thread builds thumbnails from a
 * snapshot of the list and posts message 1 to the main-thread handler, which redraws the list.
 * Edit mode shows checkboxes and a toolbar. Selections are kept as row indices into downloads, and
 * deletion removes the record, the list entry and the file. Tapping a row outside edit mode opens
 * the player for the local file, and the list redraws after it returns.
 */
package cn.talnono.offline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import cn.talnono.question.QuestionVideoAct;
import cn.talnono.view.BaseDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.xutils.ex.DbException;

import app.download4.FileUtils;

public class OffLineDownloadedActivity extends BaseActivity {

    private ImageView backButton;
    private ListView listView;
    private LinearLayout toolbar;
    private TextView editButton, checkAllButton, submitButton;
    private TextView titleView;

    private DownloadedAdapter adapter;
    /**
     * Shared between the main thread and the thumbnail thread. Structural changes and the thread's
     * snapshot are both done while synchronized on this list.
     */
    private ArrayList<DownloadInfo> downloads;
    private boolean editMode = false;
    /**
     * Holds Integer row indices into downloads. They go stale once rows are removed, so every
     * deletion clears them.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offline_downloaded);
        App.registerActivity(this);
        initViews();
        // Started after initViews because the task reads downloads, which initViews assigns. A
        // Thread may be started only once, so this runs once per activity instance.
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws one second after the player returns. getView rereads watch progress from prefs,
        // so the state text can change.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        // The loader checks its interrupt flag between items, so it stops after the frame in
        // progress. Dropping queued handler messages keeps pending refreshes from running after
        // destroy.
        loadThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private DownloadManager2 downloadManager;
    private SharedPreferences prefs;

    private void initViews() {

        titleView = (TextView) findViewById(R.id.offline_title);
        downloadManager = DownloadManager2.getInstance();
        prefs = VideoHistory.getSharedPreferences(this, true);
        // Precondition: the caller passes a non-empty list, because the title below reads element
        // 0.
        downloads = getIntent().getParcelableArrayListExtra("listobj");
        listView = (ListView) findViewById(R.id.lv_offline_downloaded_category);
        adapter = new DownloadedAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In edit mode, a tap toggles the row's selection. Otherwise it opens the video.
                if (editMode) {
                    if (isSelected(position)) {
                        // Boxing the position makes this remove(Object), which deletes the
                        // matching value. remove(int) would delete by index instead.
                        selectedPositions.remove(new Integer(position));
                        ((ViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        selectedPositions.add(new Integer(position));
                        ((ViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                    updateToolbar();
                } else {
                    // Passes the local file path as "vid" with the local and cached flags. The
                    // request code lets onActivityResult redraw on return.
                    Intent intent = new Intent(appContext, QuestionVideoAct.class);
                    DownloadInfo downloadInfo = downloads.get(position);
                    intent.putExtra("vid", downloadInfo.getFileSavePath());
                    intent.putExtra("title", downloadInfo.getLabel());
                    intent.putExtra("isLocal", true);
                    intent.putExtra("isCached", true);
                    startActivityForResult(intent, 0);
                }

            }
        });

        titleView.setText(downloads.get(0).getCategorylabel());

        backButton = (ImageView) findViewById(R.id.bkw_login_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        editButton = (TextView) findViewById(R.id.tv_update_requestbutton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button does two jobs. With rows selected, the first tap only clears the
                // selection, and a second tap leaves edit mode.
                if (selectedPositions.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
            }
        });
        toolbar = (LinearLayout) findViewById(R.id.lyt_downloaded_update_toolbar);
        checkAllButton = (TextView) findViewById(R.id.tv_update_checkallbutton);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        submitButton = (TextView) findViewById(R.id.tv_update_submitbutton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete dialog appears only when at least one row is selected. Only the
                // delete button has a callback.
                if (selectedPositions.size() > 0)
                    showAlertDialogWithCancel("温馨提示", "是否删除选中的缓存视频？", "删除", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View dialog) {
                            deleteSelected();
                        }
                    }, "取消", null);
            }
        });
    }

    /**
     * Selected positions are first turned into objects, because removing rows shifts later
     * indices. With [1,3] selected among 4 rows, removing row 1 first would make the old row 3
     * index 2. For each object, the database record is removed first. If that throws DbException,
     * the list entry and the file stay for that item.
     */
    private void deleteSelected() {
        ArrayList<DownloadInfo> obtainList = new ArrayList<>();
        for (Integer integer : selectedPositions) {
            obtainList.add(downloads.get(integer.intValue()));
        }
        for (DownloadInfo info : obtainList) {
            try {
                downloadManager.removeDownload(info);
                // Locks the same list the loader copies under, so the snapshot never sees a
                // half-done removal.
                synchronized (downloads) {
                    downloads.remove(info);
                }
                FileUtils.deleteFile(info.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // The remaining indices no longer match the rows, so they are cleared. The screen closes
        // when no downloads are left.
        clearSelection();
        if (downloads.size() == 0)
            finish();
    }

    private boolean isSelected(int position) {
        return selectedPositions.contains(new Integer(position));
    }

    /**
     * Swaps the highlight: with nothing selected, check-all is highlighted; otherwise delete is.
     */
    private void updateToolbar() {
        if (selectedPositions.size() == 0) {
            checkAllButton.setBackgroundResource(R.color.g3880e6);
            checkAllButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setBackgroundResource(R.color.white);
            submitButton.setTextColor(getResources().getColor(R.color.g333333));
        } else {
            submitButton.setBackgroundResource(R.color.g3880e6);
            submitButton.setTextColor(getResources().getColor(R.color.white));
            checkAllButton.setBackgroundResource(R.color.white);
            checkAllButton.setTextColor(getResources().getColor(R.color.g333333));
        }
    }

    /**
     * Fills indices 0 through size-1. With 3 rows the list becomes [0,1,2], and no duplicates can
     * arise because it is cleared first.
     */
    private void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < downloads.size(); i++) {
            selectedPositions.add(new Integer(i));
        }
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    private void clearSelection() {
        selectedPositions.clear();
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    /**
     * Both directions clear the selection, so leaving and re-entering edit mode starts with no
     * rows checked.
     */
    private void toggleEditMode() {
        editMode = !editMode;

        if (editMode) {
            editButton.setText("取消");
            toolbar.setVisibility(View.VISIBLE);
            selectedPositions.clear(); // 每次进入编辑模式，都清空所选项
        } else {
            editButton.setText("编辑");
            toolbar.setVisibility(View.GONE);
            selectedPositions.clear();
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Created while the activity object is built on the main thread, so it handles messages there.
     * What 1 comes from the loader after each thumbnail and triggers a redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }

            super.handleMessage(msg);
        }
    };

    // 在后台线程中逐个生成视频缩略图
    private Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            ArrayList<DownloadInfo> items;
            synchronized (downloads) {
                // Copies the references, not the items, so thumbnails set on the snapshot appear
                // on the same DownloadInfo objects the adapter shows.
                items = new ArrayList<>(downloads);
            }
            // Stops early when interrupted by onDestroy. One message per item lets each thumbnail
            // show as soon as it is ready.
            for (int i = 0; i < items.size() && !Thread.currentThread().isInterrupted(); i++) {
                DownloadInfo info = items.get(i);
                Bitmap bitmap = FileUtils.getVideoFrame(info.getFileSavePath());
                info.setVideoThumbnail(bitmap);
                handler.obtainMessage(1).sendToTarget();
            }
        }

    };

    private Thread loadThread = new Thread(loadTask);

    /**
     * Caches row views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView titleView;
        TextView sizeView;
        TextView stateView;
    }

    private class DownloadedAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public DownloadedAdapter() {
            inflater = LayoutInflater.from(OffLineDownloadedActivity.this);
        }

        @Override
        public int getCount() {
            // Treats a missing list as empty.
            return downloads == null ? 0 : downloads.size();
        }

        @Override
        public Object getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            ViewHolder holder = null;
            // Inflates and caches the views only for a new row. A recycled row reuses the holder
            // from its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_downloaded_category_item, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_downloaded_update);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_downloaded_img);
                holder.titleView = (TextView) view.findViewById(R.id.tv_downloadedtitle);
                holder.sizeView = (TextView) view.findViewById(R.id.tv_downloaded_filelength);
                holder.stateView = (TextView) view.findViewById(R.id.tv_downloaded_watchstate);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String savePath;
            DownloadInfo downloadEntry = (DownloadInfo) getItem(position);

            holder.titleView.setText(downloadEntry.getLabel());
            holder.sizeView.setText(FileUtils.formatFileSize(downloadEntry.getFileLength()));
            savePath = downloadEntry.getFileSavePath();

            // Watch history is a Gson-encoded VideoHistory stored under the file's save path. No
            // entry means the video has not been watched. A parse failure is logged.
            String toJson = prefs.getString(savePath, null);
            if (toJson == null) {
                holder.stateView.setText("未观看");
            } else {
                try {
                    VideoHistory videoHistory = new Gson().fromJson(toJson, VideoHistory.class);
                    holder.stateView.setText(videoHistory.getFormatProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The checkbox appears only in edit mode, and its selected flag mirrors
            // selectedPositions.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    holder.checkBox.setSelected(true);
                } else {
                    holder.checkBox.setSelected(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // This is null until the loader thread reaches this item, and its message 1 then
            // redraws the row with the frame.
            holder.thumbnail.setImageBitmap(downloadEntry.getVideoThumbnail());
            return view;
        }
    }

}
