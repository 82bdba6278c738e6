/*
 * Shows the finished downloads of one commodity, whose id comes from the launch intent, in a list
 * split into tabs by pdftype. The screen also offers pull-to-refresh, opening a PDF on tap, and an
 * edit mode for selecting and deleting records. reloadData queries dbHelper for the pdftype rows
 * (dbModelList) and for the rows currently shown (dataList, chosen by typeFilter). refreshTabs
 * turns dbModelList into tabs and selects tabPosition, and the tab listener then calls
 * filterByCurrentTab, which queries again and updates typeFilter. onCreate must load data before
 * refreshTabs runs, and initViews must run before refreshTabs, because refreshTabs needs tabLayout
 * and the tab listener. editMode, selectedList, selectAllFlag and the text of the edit, select-all
 * and delete buttons are shared state, kept in step by the edit-mode methods and
 * updateSelectionUi.
 */
package com.prisavan.download.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.offline.activity.PDFLookActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.download3.DownloadManager3;

import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import app.download4.DownloadDao;

import app.download.adapter.DataDownloadAdapter;

import app.ui.CustomToast;
import app.ui.DeleteConfirmDialog;

import cn.talnono.R;

/**
 * 数据下载管理
 */
public class DataDownloadActivity extends BaseApiActivity implements
        View.OnClickListener, DeleteConfirmDialog.DeleteConfirmListener {
    public TabLayout tabLayout;
    public TextView compileTv, allSelectTv, deleteTv;
    public LinearLayout editLayout, deleteLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView listView;
    /**
     * Built with this activity in initViews and refreshed by notifyDataSetChanged after each
     * change to the list or the selection.
     */
    public DataDownloadAdapter adapter;
    public TextView selectedNumTv;
    // 当前商品id
    public String commodityId;
    public DeleteConfirmDialog deleteDialog;
    // 下载记录的dao
    public DownloadDao dbHelper;
    /**
     * reloadData and filterByCurrentTab assign a new list returned by dbHelper instead of
     * refilling this one, so a reference to the old list kept elsewhere goes stale.
     */
    public List<DownloadInfo> dataList = new ArrayList<>();
    public DownloadManager3 downloadManager;
    /**
     * The index of the selected tab. Tab i and tabNames entry i always match, because refreshTabs
     * appends to both together.
     */
    public int tabPosition = 0;
    // true为编辑模式，false为非编辑模式
    public boolean editMode = false;
    // 选中的列表
    public ArrayList<DownloadInfo> selectedList = new ArrayList<>();
    /**
     * true means the next tap on the select-all button selects everything; false means it clears
     * the selection. Only updateSelectionUi sets it.
     */
    public boolean selectAllFlag = true;// 记录当前全选按钮
    /**
     * reloadData handles only the values 0 to 6. Any other value leaves dataList as the cleared
     * list.
     */
    public int typeFilter = 0;// 记录列表选中的类型，0为全部，其余为资料类型pdftype
    /**
     * Each row supplies one "pdftype" string, which refreshTabs turns into one tab.
     */
    public List<DbModel> dbModelList = new ArrayList<>();
    public List<String> tabNames = new ArrayList<>();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.all_selecte_tv) {// 是全选或者取消全选
            if (selectAllFlag) {
                selectAll();
            } else {
                clearSelection();
            }
        } else if (id == R.id.compile_tv) {// 是编辑事件
            // With nothing selected, the edit button switches edit mode on or off; otherwise it
            // only clears the selection and the screen stays in edit mode.
            if (selectedList.size() == 0) {
                toggleEditMode();
            } else {
//                    取消选择，但不退出编辑模式
                clearSelection();
            }
        } else if (id == R.id.delete_ll) {
            // The confirm dialog is created the first time it is needed and reused after that. Its
            // listener is this activity, so confirming reaches onConfirmDelete.
            if (selectedList.size() > 0) {
                if (deleteDialog == null) {
                    deleteDialog = new DeleteConfirmDialog(context);
                    deleteDialog.setListener(this);
                    deleteDialog.show();
                } else {
                    deleteDialog.show();
                }
            }
        }
    }

    @Override
//    确认删除的回调
    public void onConfirmDelete() {
        deleteSelectedDownloads();
    }

    /**
     * 上面有全选按钮，可以全选数据
     */
    public final void selectAll() {
        selectedList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            selectedList.add(dataList.get(i));
        }
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    public final void clearSelection() {
        selectedList.clear();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    public final void deleteSelectedDownloads() {
        // Always takes the head of the list and removes that same object, so the loop ends even if
        // removeDownload throws; a failed delete is told to the user and the item is still dropped
        // from the selection.
        while (selectedList.size() > 0) {
            DownloadInfo adapterDownloadInfo = selectedList.get(0);
            try {
                downloadManager.removeDownload(adapterDownloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
                CustomToast.makeToast(context, "删除失败", Toast.LENGTH_LONG).show();
            }
            selectedList.remove(adapterDownloadInfo);
        }
        // selectedList is always empty after the loop, so this test depends only on dataList.
        // dataList has not been queried again yet at this point.
        if (selectedList.size() < 1 && dataList.size() < 1) {
            // 如果当前没有选中的，也没有数据了，就退出编辑模式
            editMode = false;
            compileTv.setText("编辑");
            editLayout.setVisibility(View.GONE);
            // Resets to the first tab before rebuilding, so getTabAt in refreshTabs gets a
            // position that always exists.
            tabPosition = 0;
            refreshTabs();
        }
        // Queries again with the current typeFilter. updateSelectionUi then runs with an empty
        // selection, which turns the select-all button back to "全选" and the delete text back to
        // grey.
        reloadData();
        updateSelectionUi();
        adapter.notifyDataSetChanged();
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        editMode = true;
        compileTv.setText("取消");
        editLayout.setVisibility(View.VISIBLE);
        selectedList.clear();//将已经选中的清一下
        adapter.notifyDataSetChanged();
    }

    /**
     * A linear scan that compares by DownloadInfo.equals, so a record reloaded from the database
     * still matches the selected copy when the ids are the same.
     */
    public boolean isSelected(DownloadInfo downloadInfo) {
        boolean selected = false;
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).equals(downloadInfo)) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * 点击取消时，就退出编辑模式
     */
    public void exitEditMode() {
        // Does not reset the select-all and count labels itself; the tab listener calls
        // updateSelectionUi right after calling this.
        editMode = false;
        compileTv.setText("编辑");
        editLayout.setVisibility(View.GONE);
        selectedList.clear();//将已经选中的清一下
        adapter.notifyDataSetChanged();
    }

    /**
     * reloadData still uses the current typeFilter. Selecting tab 0 in refreshTabs is what can
     * switch the list back to all types, through the tab listener.
     */
    public final void refreshData() {
        tabPosition = 0;
        reloadData();
        refreshTabs();
        adapter.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner once the data and the tabs are rebuilt.
        swipeRefreshLayout.setRefreshing(false);
    }

    public final void initManagers() {
        downloadManager = DownloadManager3.getInstance();
        dbHelper = DownloadDao.getInstance();
    }

    public final void initViews() {
        tabLayout = findViewById(R.id.data_type_tablayout);
        compileTv = findViewById(R.id.compile_tv);
        compileTv.setOnClickListener(this);
        editLayout = findViewById(R.id.edit_ll);
        allSelectTv = findViewById(R.id.all_selecte_tv);
        allSelectTv.setOnClickListener(this);
        deleteTv = findViewById(R.id.deletetv);
        selectedNumTv = findViewById(R.id.selected_num);
        deleteLayout = findViewById(R.id.delete_ll);
        deleteLayout.setOnClickListener(this);

        listView = findViewById(R.id.listview);
        // The view with id_ll_top is shown in place of the list while the adapter is empty.
        listView.setEmptyView(findViewById(R.id.id_ll_top));
        adapter = new DataDownloadAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadInfo downloadInfo = (DownloadInfo) parent.getItemAtPosition(position);
                if (editMode) {
                    // In edit mode, a tap flips the tapped row's checkbox through the holder
                    // stored in the row's tag, so the whole list does not need to be redrawn.
                    DataDownloadAdapter.DataItemHolder downloadHolder = (DataDownloadAdapter.DataItemHolder) view.getTag();
                    if (isSelected(downloadInfo)) {
                        selectedList.remove(downloadInfo);
                        downloadHolder.checkBox.setChecked(false);
                    } else {
                        selectedList.add(downloadInfo);
                        downloadHolder.checkBox.setChecked(true);
                    }
                    updateSelectionUi();
                } else {
                    // Outside edit mode, a tap opens the document instead of changing the
                    // selection.
                    openPdf(downloadInfo);
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
//        下拉刷新的开启
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
//                被选中时的回调，如果当前处于编辑模式，就退出编辑模式
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }
//                切换之后就赋值
                tabPosition = tab.getPosition();
                filterByCurrentTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 重新从数据库读取数据
     */
    public final void reloadData() {
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (dbModelList != null && dbModelList.size() > 0) {
            dbModelList.clear();
        }
        // Queried on every reload, so the tabs built later by refreshTabs reflect the commodity's
        // current rows.
        dbModelList = dbHelper.findPdfTypes(commodityId);
        switch (typeFilter) {
            case 0:
//                0表示全部
                dataList = dbHelper.findFinishedByCommodity(commodityId);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Types 1 to 6 pass the number to findFinishedPdfs as a string; for example,
                // typeFilter 3 queries with "3".
                dataList = dbHelper.findFinishedPdfs(commodityId, String.valueOf(typeFilter));
                break;
        }
    }

    /**
     * 刷新tab的内容
     */
    public final void refreshTabs() {
        if (tabNames != null && tabNames.size() > 0) {
            tabNames.clear();
        }
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabNames.add("全部");
        if (dbModelList != null && dbModelList.size() > 0) {
            for (int i = 0; i < dbModelList.size(); i++) {
                String pdftype = dbModelList.get(i).getString("pdftype");
                // pdftype must not be null here, because a switch on a null String throws
                // NullPointerException. Values other than "1" to "6" get no tab.
                switch (pdftype) {
                    case "1":
                        tabLayout.addTab(tabLayout.newTab().setText("直播讲义"));
                        tabNames.add("直播讲义");
                        break;
                    case "2":
                        tabLayout.addTab(tabLayout.newTab().setText("预习资料"));
                        tabNames.add("预习资料");
                        break;
                    case "3":
                        tabLayout.addTab(tabLayout.newTab().setText("直播课件"));
                        tabNames.add("直播课件");
                        break;
                    case "4":
                        tabLayout.addTab(tabLayout.newTab().setText("视频讲义"));
                        tabNames.add("视频讲义");
                        break;
                    case "5":
                        tabLayout.addTab(tabLayout.newTab().setText("思维导图"));
                        tabNames.add("思维导图");
                        break;
                    case "6":
                        tabLayout.addTab(tabLayout.newTab().setText("考试介绍"));
                        tabNames.add("考试介绍");
                        break;
                }
            }
        }
        //设置初始化选中的tab内容，选中的时候会触发tab选中监听
        tabLayout.getTabAt(tabPosition).select();
    }

    /**
     * 根据当前选中的tab筛选数据
     */
    public final void filterByCurrentTab() {
        if (tabNames.size() > 0) {
//            切回的时候，清空之前的数据
            if (dataList != null && dataList.size() > 0) {
                dataList.clear();
            }
            // Maps the tab label back to its type number, reversing the mapping in refreshTabs.
            // The new typeFilter makes later calls to reloadData repeat the same query.
            switch (tabNames.get(tabPosition)) {
                case "全部"://0，就是全部数据
                    dataList = dbHelper.findFinishedByCommodity(commodityId);
                    typeFilter = 0;
                    break;
                case "思维导图"://5，思维导图
                    dataList = dbHelper.findFinishedPdfs(commodityId, "5");
                    typeFilter = 5;
                    break;
                case "直播讲义"://1，就是直播讲义
                    dataList = dbHelper.findFinishedPdfs(commodityId, "1");
                    typeFilter = 1;
                    break;
                case "直播课件"://3，直播课件
                    dataList = dbHelper.findFinishedPdfs(commodityId, "3");
                    typeFilter = 3;
                    break;
                case "考试介绍"://6，考试介绍
                    dataList = dbHelper.findFinishedPdfs(commodityId, "6");
                    typeFilter = 6;
                    break;
                case "视频讲义"://4，视频讲义
                    dataList = dbHelper.findFinishedPdfs(commodityId, "4");
                    typeFilter = 4;
                    break;
                case "预习资料"://2，预习资料
                    dataList = dbHelper.findFinishedPdfs(commodityId, "2");
                    typeFilter = 2;
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 改变全选和删除按钮的状态
     */
    public void updateSelectionUi() {
        // Counts the selection as complete only when it is non-empty and its size equals
        // dataList's. With 4 rows and 4 selected the button shows "取消全选"; with no rows it shows
        // "全选".
        if (selectedList.size() > 0 && dataList.size() == selectedList.size()) {
            allSelectTv.setText("取消全选");
            selectAllFlag = false;
        } else {
            allSelectTv.setText("全选");
            selectAllFlag = true;
        }
        if (selectedList.size() > 0) {
            deleteTv.setTextColor(getResources().getColor(R.color.gff6b00));
            // Shows the count in full-width parentheses, for example "（2）"; an empty selection
            // shows no text.
            selectedNumTv.setText("（" + selectedList.size() + "）");
        } else {
            deleteTv.setTextColor(getResources().getColor(R.color.g999999));
            selectedNumTv.setText("");
        }
    }

    public final void toggleEditMode() {
        if (!editMode) {
            // Edit mode is not entered while the list is empty, so the button does nothing in that
            // case.
            if (dataList.size() <= 0) {
                return;
            }
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);
        // Must run before reloadData, because every query is filtered by commodityId.
        readIntentArgs(getIntent());
        initManagers();
        // Loads the data before the views exist, so refreshTabs has dbModelList ready when it
        // builds the tabs.
        reloadData();//初始化数据
        initViews();
        refreshTabs();//初始化tab
    }

    public final void readIntentArgs(Intent intent) {
        // This is null if the intent has no "commodityid" extra; the value is passed to the dao
        // unchanged.
        commodityId = intent.getStringExtra("commodityid");
    }

    public final void openPdf(DownloadInfo info) {
        // 直接打开pdf界面
        Intent intent = new Intent(context, PDFLookActivity.class);
        // The viewer receives the local path, the stored alyurl and the title as extras.
        intent.putExtra("pdfPath", info.getFilesavepath());
        intent.putExtra("pdfUrl", info.getAlyurl());
        intent.putExtra("pdfName", info.getDownloadtitle());
        startActivity(intent);
    }
}
