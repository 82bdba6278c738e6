/*
 * Lists one category of finished ZhanShi video downloads, passed in as a parcelable list under
 * "listobj", and lets the user play or delete them. Each item's file save path does double duty:
 * it is the "vid" handed to ZhanShiOfflineVodPlayAct and the key the adapter uses to read watch
 * history from historyPrefs. Taps in edit mode add or remove row positions in selectedPositions;
 * the edit, check-all and delete buttons all act on that list and then refresh the adapter, which
 * reads editMode and selectedPositions on every bind. Deleting asks for confirmation, tells
 * VodDownloadManager to drop each download by vodid, removes it from the list and disk, and closes
 * the screen when nothing is left.
 */
package cn.talnono.download;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import cn.talnono.R;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;
import cn.talnono.zhanshi.ZhanShiDownloadInfo;
import cn.talnono.zhanshi.activity.ZhanShiOfflineVodPlayAct;
import app.download4.FileUtils;

import com.google.gson.Gson;

import download2.VodDownloadManager;

import java.util.ArrayList;

public class OffLineZhanShiDownloadedActivity extends BaseActivity {

    private ListView listView;
    private DownloadedAdapter adapter;
    private ArrayList<ZhanShiDownloadInfo> downloadInfos;
    /**
     * Decides whether rows show check boxes and whether a tap selects a row instead of playing it.
     */
    private boolean editMode = false;
    private TextView editButton;
    private ImageView backView;
    private LinearLayout toolbar;
    private TextView checkAllButton;
    private TextView submitButton;
    private VodDownloadManager downloadManager;
    private SharedPreferences historyPrefs;
    /**
     * Holds row positions into downloadInfos; positions go stale whenever downloadInfos shrinks,
     * which is why deletion clears it.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private TextView titleView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offline_downloaded);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.offline_title);
        downloadManager = VodDownloadManager.getInstance();
        historyPrefs = VideoHistory.getSharedPreferences(this, true);
        // Must hold at least one item, because the title below reads the first one.
        downloadInfos = getIntent().getParcelableArrayListExtra("listobj");
        listView = (ListView) findViewById(R.id.lv_offline_downloaded_category);
        adapter = new DownloadedAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {// 编辑模式
                    if (isPositionSelected(position)) {
                        // The boxed argument selects remove(Object), removing the stored value
                        // equal to position rather than the entry at that index; with [3, 0],
                        // removing position 0 leaves [3], whereas remove(0) would leave [0].
                        selectedPositions.remove(new Integer(position));
                        ((ViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        selectedPositions.add(new Integer(position));
                        ((ViewHolder) view.getTag()).checkBox.setSelected(true);

                    }
                    updateButtons();
                } else {
                    // 播放本地视频
                    Intent intent = new Intent(appContext, ZhanShiOfflineVodPlayAct.class);
                    ZhanShiDownloadInfo zhanShiDownloadInfo = downloadInfos.get(position);
                    // The save path itself is passed as vid, with no download manager lookup; the
                    // same path keys the watch history read in getView.
                    intent.putExtra("vid", zhanShiDownloadInfo.getFileSavePath());
                    intent.putExtra("title", zhanShiDownloadInfo.getLabel());
                    startActivityForResult(intent, 0);
                }
            }
        });

        // The first item's category label titles the whole screen, so all items are taken to share
        // one category.
        titleView.setText(downloadInfos.get(0).getCategorylabel());

        //返回按钮
        backView = (ImageView) findViewById(R.id.bkw_login_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OffLineZhanShiDownloadedActivity.this.onBackPressed();
            }
        });

        // 编辑按钮
        editButton = (TextView) findViewById(R.id.tv_update_requestbutton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-stage behaviour: with rows selected the tap only clears the selection and
                // edit mode stays on; only a tap with an empty selection switches mode.
                if (selectedPositions.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
            }
        });

        toolbar = (LinearLayout) findViewById(R.id.lyt_downloaded_update_toolbar);

        // 删除工具条上的全选按钮
        checkAllButton = (TextView) findViewById(R.id.tv_update_checkallbutton);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

        // 删除工具条上的删除按钮
        submitButton = (TextView) findViewById(R.id.tv_update_submitbutton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when something is selected; deletion runs from the "删除"
                // callback, and the cancel button gets no callback.
                if (selectedPositions.size() > 0) {
                    showAlertDialogWithCancel("温馨提示", "是否删除选中的缓存视频？", "删除",
                            new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    deleteSelected();
                                }
                            }, "取消", null);
                }
            }
        });
    }

    /**
     * Highlights check-all when nothing is selected and the delete button otherwise, so exactly
     * one of the two is highlighted.
     */
    private void updateButtons() {
        if (selectedPositions.size() == 0) {//没有选中的未选任何设置全选按钮可用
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

    private void deleteSelected() {
        ArrayList<ZhanShiDownloadInfo> downloadInfoList = new ArrayList<ZhanShiDownloadInfo>();
        // Items are gathered before any removal because removing by index while walking positions
        // would shift later indexes: with positions [0, 2] in three items, removing index 0 moves
        // the third item to index 1 and index 2 is then out of range.
        for (Integer pos : selectedPositions) {
            ZhanShiDownloadInfo downloadInfo = downloadInfos.get(pos);
            downloadInfoList.add(downloadInfo);
        }

        for (ZhanShiDownloadInfo downloadInfo : downloadInfoList) {
            // The manager drops the download by vodid, the list drops the entry by object
            // equality, and the file is deleted by its save path.
            downloadManager.deleteDownload(downloadInfo.getVodid());
            downloadInfos.remove(downloadInfo);
            // A null save path only skips the file deletion; the entry has already left the
            // manager and the list.
            if (downloadInfo.getFileSavePath() != null) {
                FileUtils.deleteFile(downloadInfo.getFileSavePath());
            }
        }
        // Clearing refreshes the adapter and buttons; edit mode stays on for further deletions.
        clearSelection();
        // An empty category has nothing left to show, so the screen closes.
        if (downloadInfos.size() == 0) {
            finish();
        }
    }

    /**
     * Fills positions 0 to size-1, e.g. four items give [0, 1, 2, 3], then redraws so every row
     * shows its mark.
     */
    private void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < downloadInfos.size(); i++) {
            selectedPositions.add(new Integer(i));
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private void clearSelection() {
        selectedPositions.clear();
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Both branches clear the selection, so entering or leaving edit mode always starts with no
     * rows marked.
     */
    private void toggleEditMode() {
        // 按钮状态转化
        editMode = !editMode;
        if (editMode) {
            editButton.setText("取消");
            toolbar.setVisibility(View.VISIBLE);
            selectedPositions.clear();
        } else {
            editButton.setText("编辑");
            toolbar.setVisibility(View.GONE);
            selectedPositions.clear();
        }
        adapter.notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        TextView fileLengthView;
        TextView watchStateView;
        ImageView thumbView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新ListView
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);

    }

    private class DownloadedAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(appContext);// 视图容器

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
            // Ids are just positions, so they change after any deletion.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder cache;
            View view;
            // A recycled row reuses the ViewHolder stored in its tag; every field is set again
            // below so no state from its previous item shows.
            if (convertView == null) {
                cache = new ViewHolder();
                view = inflater.inflate(R.layout.list_downloaded_category_item, null);
                cache.checkBox = (CheckBox) view.findViewById(R.id.cb_downloaded_update);
                cache.thumbView = (ImageView) view.findViewById(R.id.iv_downloaded_img);
                cache.titleView = (TextView) view.findViewById(R.id.tv_downloadedtitle);
                cache.fileLengthView = (TextView) view.findViewById(R.id.tv_downloaded_filelength);
                cache.watchStateView = (TextView) view.findViewById(R.id.tv_downloaded_watchstate);
                view.setTag(cache);
            } else {
                view = convertView;
                cache = (ViewHolder) view.getTag();
            }

            ZhanShiDownloadInfo downloadInfo = (ZhanShiDownloadInfo) getItem(position);
            cache.titleView.setText(downloadInfo.getLabel());
            cache.fileLengthView.setText(FileUtils.formatFileSize(downloadInfo.getFileLength()));
            // The save path is the history key; no stored entry means the video was never watched.
            String stateText = historyPrefs.getString(downloadInfo.getFileSavePath(), null);
            if (stateText == null) {
                cache.watchStateView.setText("未观看");// 没有观看记录
            } else {
                // A stored entry is JSON for a VideoHistory, shown as its formatted progress.
                VideoHistory videoHistory = new Gson().fromJson(stateText, VideoHistory.class);
                cache.watchStateView.setText(videoHistory.getFormatProgress());
            }
            if (editMode) {
                cache.checkBox.setVisibility(View.VISIBLE);
                // Both branches set the state because a recycled row may still carry another
                // item's mark.
                if (isPositionSelected(position)) {
                    cache.checkBox.setSelected(true);
                } else {
                    cache.checkBox.setSelected(false);
                }
            } else {
                cache.checkBox.setVisibility(View.GONE);
            }
            cache.thumbView.setImageResource(R.drawable.explain_vedio);// 设置图片
            return view;
        }

    }

    /**
     * Compares by value against each boxed position, so the cost grows with the number of selected
     * rows.
     */
    private boolean isPositionSelected(int position) {
        return selectedPositions.contains(new Integer(position));
    }
}
