/*
 * Lists the cached modules of one commodity, built from per-module summaries read from the
 * download store, and lets the user delete them. Outside edit mode a tap opens
 * MyCachedListActivity for the module with request code 1. In edit mode taps and the select-all
 * button fill selectedItems, and the delete button, after the confirm dialog calls
 * onConfirmDelete(), removes every download of each selected module and reloads. After each change
 * to modules or selectedItems the code calls adapter.notifyDataSetChanged(), updateSelectionUi()
 * or both, so the list, checkboxes and counters stay in step.
 */
package com.prisavan.download.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.LocalCacheBean;
import com.prisavan.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import app.download.adapter.MyCachedModuleAdapter;
import app.download3.DownloadManager2;
import app.download3.DownloadManager3;
import app.download3.DownloadRepository;
import app.download4.DownloadDao;
import app.ui.DeleteConfirmDialog;

import org.xutils.db.table.DbModel;

/**
 * The cached modules of one commodity (extras "commodityid", "commoditytitle"): a tap opens the
 * module's cached videos and handouts, edit mode deletes every download of the selected modules.
 * Returns RESULT_OK once something was deleted, so the commodity list reloads.
 */
public class MyCachedModuleActivity extends BaseApiActivity implements View.OnClickListener, DeleteConfirmDialog.DeleteConfirmListener {

    public TextView compileButton, selectAllButton, deleteButton, selectedCountText;
    public LinearLayout deleteLayout, editLayout;
    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared and refilled in place by loadCachedModules(), never reassigned, so the object handed
     * to the adapter stays the same one.
     */
    public ArrayList<LocalCacheBean> modules = new ArrayList<>();
    public MyCachedModuleAdapter adapter;
    public DeleteConfirmDialog deleteDialog;
    public boolean editMode = false;
    /**
     * Membership is tested with contains() and remove(), which rely on LocalCacheBean's equals.
     */
    public ArrayList<LocalCacheBean> selectedItems = new ArrayList<>();
    /**
     * True while the select-all button will select everything, false while it will clear; only
     * updateSelectionUi() changes it.
     */
    public boolean selectAllPending = true;
    public String commodityId, commodityTitle;
    public DownloadRepository pdfDownloadDao;
    public DownloadManager2 mediaDownloadManager;
    public DownloadManager3 videoDownloadManager;
    public DownloadDao downloadInfoStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_my_cached_page);
        commodityId = getIntent().getStringExtra("commodityid");
        commodityTitle = getIntent().getStringExtra("commoditytitle");
        videoDownloadManager = DownloadManager3.getInstance();
        pdfDownloadDao = DownloadRepository.getIns(context);
        mediaDownloadManager = DownloadManager2.getInstance();
        downloadInfoStore = DownloadDao.getInstance();
        // Modules are loaded before initViews() so the adapter is created with a filled list.
        loadCachedModules();
        initViews();
    }

    public final void loadCachedModules() {
        modules.clear();
        // One row per module of this commodity; each module takes the commodity id and title from
        // the intent and the rest from the row's columns.
        List<DbModel> items = downloadInfoStore.getModuleSummaries(commodityId);
        for (DbModel model : items) {
            LocalCacheBean module = new LocalCacheBean();
            module.setCommodityid(commodityId);
            module.setCommoditytitle(commodityTitle);
            module.setCourseid(model.getString("courseid"));
            module.setCoursetitle(model.getString("coursetitle"));
            module.setModuleid(model.getString("moduleid"));
            module.setModuletitle(model.getString("moduletitle"));
            module.setFilesize(model.getLong("daxiao"));
            modules.add(module);
        }
    }

    public final void initViews() {
        compileButton = findViewById(cn.talnono.R.id.compile_tv);
        compileButton.setOnClickListener(this);
        editLayout = findViewById(cn.talnono.R.id.edit_ll);
        deleteButton = findViewById(cn.talnono.R.id.deletetv);
        selectAllButton = findViewById(cn.talnono.R.id.all_selecte_tv);
        selectAllButton.setOnClickListener(this);
        selectedCountText = findViewById(cn.talnono.R.id.selected_num);
        deleteLayout = findViewById(cn.talnono.R.id.delete_ll);
        deleteLayout.setOnClickListener(this);
        listView = findViewById(cn.talnono.R.id.listview);
        // Shown in place of the list when there are no cached modules.
        listView.setEmptyView(findViewById(cn.talnono.R.id.id_ll_top));
        adapter = new MyCachedModuleAdapter(this, modules);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalCacheBean module = (LocalCacheBean) parent.getItemAtPosition(position);
                if (editMode) {
                    // The row's checkbox is updated through its holder directly, without redrawing
                    // the whole list.
                    MyCachedModuleAdapter.CachedModuleHolder holder = (MyCachedModuleAdapter.CachedModuleHolder) view.getTag();
                    if (isSelected(module)) {
                        selectedItems.remove(module);
                        holder.checkBox.setChecked(false);
                    } else {
                        selectedItems.add(module);
                        holder.checkBox.setChecked(true);
                    }
                    updateSelectionUi();
                } else {
                    Intent intent = new Intent(MyCachedModuleActivity.this, MyCachedListActivity.class);
                    intent.putExtra("commodityid", module.getCommodityid());
                    intent.putExtra("courseid", module.getCourseid());
                    intent.putExtra("moduleid", module.getModuleid());
                    intent.putExtra("moduletitle", module.getModuletitle());
                    // Request code 1 is the one onActivityResult() checks before reloading.
                    startActivityForResult(intent, 1);
                }
            }
        });
        swipeRefreshLayout = findViewById(cn.talnono.R.id.swiperefresh);
        // Pull-to-refresh rereads the store inside the callback, redraws, then stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadCachedModules();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    public boolean isSelected(LocalCacheBean module) {
        return selectedItems.contains(module);
    }

    /** Removes every download record of a module through the manager that owns its terrace. */
    public final void deleteModuleDownloads(LocalCacheBean module) {
        // The outer catch covers the lookup: if it fails, the error is logged and the module
        // skipped. The inner catch lets the remaining records of the module still be removed after
        // one fails.
        try {
            List<DownloadInfo> infos = downloadInfoStore.findByModule(commodityId, module.getCourseid(), module.getModuleid());
            for (DownloadInfo info : infos) {
                try {
                    // Records are routed by terrace: "1" and "4" to videoDownloadManager, "3" to
                    // pdfDownloadDao, "5" to mediaDownloadManager; any other value is left in
                    // place.
                    switch (info.getTerrace()) {
                        case "1":
                        case "4":
                            videoDownloadManager.removeDownload(info);
                            break;
                        case "3":
                            pdfDownloadDao.delete(info);
                            break;
                        case "5":
                            mediaDownloadManager.removeDownload(info);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes, then reloads from the store rather than removing items from modules, so the list
     * shows whatever records remain; a module whose records failed to delete stays listed.
     */
    public final void deleteSelected() {
        for (LocalCacheBean module : selectedItems) {
            deleteModuleDownloads(module);
        }
        selectedItems.clear();
        // Set even if the user leaves right away, so the caller knows to reload.
        setResult(RESULT_OK);
        loadCachedModules();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
        // With nothing left to select, edit mode is left, which also hides the edit bar.
        if (modules.isEmpty()) {
            setEditMode(false);
        }
    }

    public final void setEditMode(boolean edit) {
        editMode = edit;
        compileButton.setText(edit ? "取消" : "编辑");
        editLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Entering and leaving edit mode both start with an empty selection.
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    public void updateSelectionUi() {
        // Both checks are needed: with 0 modules and 0 selected the sizes match but the button
        // must still read 全选; with 3 of 3 selected it switches to 取消全选 and the next tap clears.
        if (selectedItems.size() > 0 && selectedItems.size() == modules.size()) {
            selectAllButton.setText("取消全选");
            selectAllPending = false;
        } else {
            selectAllButton.setText("全选");
            selectAllPending = true;
        }
        if (selectedItems.size() > 0) {
            deleteButton.setTextColor(getResources().getColor(cn.talnono.R.color.gff6b00));
            // Shows the count in full-width brackets, e.g. （2）.
            selectedCountText.setText("（" + selectedItems.size() + "）");
        } else {
            deleteButton.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
            selectedCountText.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the module screen is passed up to this screen's caller and the list is
        // reloaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadCachedModules();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.talnono.R.id.all_selecte_tv:
                // The selection is rebuilt from empty: all modules when selectAllPending, none
                // otherwise; updateSelectionUi() then flips the flag.
                selectedItems.clear();
                if (selectAllPending) {
                    selectedItems.addAll(modules);
                }
                adapter.notifyDataSetChanged();
                updateSelectionUi();
                break;
            case cn.talnono.R.id.compile_tv:
                // Edit mode can always be left but only entered when there is at least one module.
                if (editMode || modules.size() > 0) {
                    setEditMode(!editMode);
                }
                break;
            case cn.talnono.R.id.delete_ll:
                if (selectedItems.size() > 0) {
                    // The dialog is created on first use and reused; this activity is its
                    // listener.
                    if (deleteDialog == null) {
                        deleteDialog = new DeleteConfirmDialog(context);
                        deleteDialog.setListener(this);
                    }
                    deleteDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirmDelete() {
        // Called back by the dialog once the user confirms.
        deleteSelected();
    }
}
