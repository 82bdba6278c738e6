/*
 * Lists each commodity that has cached downloads, one bean per summary row from downloadInfoStore.
 * A row tap opens that commodity's modules, and in edit mode the user can instead select
 * commodities and delete every download behind them. onCreate runs initManagers before
 * loadCachedCommodities, which reads the store, and fills the list before initViews hands that
 * same ArrayList to the adapter. The list is afterwards only cleared and refilled in place, so the
 * adapter always sees current rows. Every change to selectedItems is followed by
 * updateSelectionUi, and a delete goes dialog, onConfirmDelete, deleteSelected, then a reload.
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

import app.download.adapter.MyCachedCommodityAdapter;
import app.download3.DownloadManager2;
import app.download3.DownloadManager3;
import app.download3.DownloadRepository;
import app.download4.DownloadDao;
import app.ui.DeleteConfirmDialog;

import org.xutils.db.table.DbModel;

public class MyCachedCommodityActivity extends BaseApiActivity implements View.OnClickListener, DeleteConfirmDialog.DeleteConfirmListener {

    public TextView compileButton, selectAllButton, deleteButton, selectedCountText;
    public LinearLayout deleteLayout, editLayout;
    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter built in initViews; refill it in place rather than assigning a new
     * list, or the adapter keeps showing the old rows.
     */
    public ArrayList<LocalCacheBean> commodities = new ArrayList<>();
    public MyCachedCommodityAdapter adapter;
    public DeleteConfirmDialog deleteDialog;
    /**
     * When true, row taps toggle selection instead of opening the commodity.
     */
    public boolean editMode = false;
    /**
     * Commodities ticked for deletion, matched with equals; cleared on entering or leaving edit
     * mode and on each pull-to-refresh.
     */
    public ArrayList<LocalCacheBean> selectedItems = new ArrayList<>();
    /**
     * True means the next select-all press selects every commodity; false means it clears the
     * selection. Only updateSelectionUi sets it.
     */
    public boolean selectAllPending = true;
    /**
     * Looked up once in initManagers; deleteCommodityDownloads picks among the first three by each
     * record's terrace, and downloadInfoStore supplies both the summaries and the per-commodity
     * records.
     */
    public DownloadRepository pdfDownloadDao;
    public DownloadManager2 mediaDownloadManager;
    public DownloadManager3 videoDownloadManager;
    public DownloadDao downloadInfoStore;

    /**
     * Clears the selection but stays in edit mode; reached from the select-all button in its clear
     * role and from the edit button while something is selected.
     */
    public final void cancel() {
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    /**
     * Copies every commodity into the selection so the counts match and updateSelectionUi flips
     * the button to its clear role.
     */
    public final void selectAll() {
        selectedItems.clear();
        for (int i = 0; i < commodities.size(); i++) {
            selectedItems.add(commodities.get(i));
        }
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    public final void deleteSelected() {
        // Always takes the head element and removes it after deleting its downloads, so each pass
        // shrinks the selection by one until it is empty.
        while (selectedItems.size() > 0) {
            LocalCacheBean item = selectedItems.get(0);
            deleteCommodityDownloads(item);
            selectedItems.remove(item);
        }
        // Rebuild from the store so commodities with no downloads left drop out before the UI
        // refresh.
        loadCachedCommodities();
        updateSelectionUi();
        adapter.notifyDataSetChanged();
        // With nothing left to edit, edit mode is switched off directly here, since toggleEditMode
        // is not called on this path.
        if (selectedItems.size() < 1 && commodities.size() < 1) {
            editMode = false;
            compileButton.setText("编辑");
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every download record of one commodity, routing each through the manager that owns
     * its terrace. A record that fails is printed and the remaining records are still removed.
     */
    public final void deleteCommodityDownloads(LocalCacheBean commodity) {
        // The outer catch covers the lookup itself; if that fails, nothing is removed for this
        // commodity.
        try {
            List<DownloadInfo> others = downloadInfoStore.findByCommodity(commodity.getCommodityid());
            for (int i = 0; i < others.size(); i++) {
                DownloadInfo info = others.get(i);
                try {
                    // Terrace codes map to categories: "1" gives 0, "4" gives 1, "2" gives 2, "3"
                    // gives 3, "5" gives 4; any other code keeps -1.
                    int category = -1;
                    switch (info.getTerrace()) {
                        case "1":
                            category = 0;
                            break;
                        case "2":
                            category = 2;
                            break;
                        case "3":
                            category = 3;
                            break;
                        case "4":
                            category = 1;
                            break;
                        case "5":
                            category = 4;
                            break;
                    }
                    // Categories 0 and 1 (terraces "1" and "4") go to videoDownloadManager, 3
                    // (terrace "3") to pdfDownloadDao, 4 (terrace "5") to mediaDownloadManager;
                    // category 2 and -1 match no branch, so those records are not passed to any
                    // manager.
                    if (category != 0 && category != 1) {
                        if (category != 3) {
                            if (category == 4) {
                                mediaDownloadManager.removeDownload(info);
                            }
                        } else {
                            pdfDownloadDao.delete(info);
                        }
                    } else {
                        videoDownloadManager.removeDownload(info);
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
     * Rebuilds commodities from the grouped summary rows; a null or empty result leaves the list
     * empty.
     */
    public final void loadCachedCommodities() {
        if (this.commodities != null & this.commodities.size() > 0) {
            this.commodities.clear();
        }
        List<DbModel> items = downloadInfoStore.getCommoditySummaries();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                LocalCacheBean commodity = new LocalCacheBean();
                DbModel model = items.get(i);
                commodity.setCategorytitle(model.getString("categorytitle"));
                commodity.setCommoditytitle(model.getString("commoditytitle"));
                commodity.setCommodityid(model.getString("commodityid"));
                // The columns geshu and daxiao fill the file count and total size exactly as
                // stored.
                commodity.setFilenums(model.getInt("geshu"));
                commodity.setFilesize(model.getLong("daxiao"));
                this.commodities.add(commodity);
            }
        }
    }

    public final void initManagers() {
        this.videoDownloadManager = DownloadManager3.getInstance();
        this.pdfDownloadDao = DownloadRepository.getIns(this.context);
        this.mediaDownloadManager = DownloadManager2.getInstance();
        this.downloadInfoStore = DownloadDao.getInstance();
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
        this.listView = findViewById(cn.talnono.R.id.listview);
        // The view with id id_ll_top is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(this.findViewById(cn.talnono.R.id.id_ll_top));
        adapter = new MyCachedCommodityAdapter(this, commodities);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalCacheBean commodity = (LocalCacheBean) parent.getItemAtPosition(position);
                if (editMode) {
                    // The row's tag is cast to the adapter's holder and its checkbox set directly,
                    // so a single tap needs no full adapter refresh.
                    MyCachedCommodityAdapter.CachedCommodityHolder holder = (MyCachedCommodityAdapter.CachedCommodityHolder) view.getTag();
                    if (isSelected(commodity)) {
                        selectedItems.remove(commodity);
                        holder.checkBox.setChecked(false);
                    } else {
                        selectedItems.add(commodity);
                        holder.checkBox.setChecked(true);
                    }
                    updateSelectionUi();
                } else {
                    // Outside edit mode a tap opens that commodity's modules.
                    openCommodityModules(MyCachedCommodityActivity.this, commodity);
                }
            }
        });
        swipeRefreshLayout = findViewById(cn.talnono.R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(cn.talnono.R.color.theme_bar_title);
        // A pull-to-refresh reloads from the store and drops any selection.
        swipeRefreshLayout.setOnRefreshListener(() -> reloadData());
    }

    public void enterEditMode() {
        editMode = true;
        compileButton.setText("取消");
        editLayout.setVisibility(View.VISIBLE);
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear equals scan over the selection, true at the first match.
     */
    public boolean isSelected(LocalCacheBean commodity) {
        boolean result = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).equals(commodity)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void exitEditMode() {
        editMode = false;
        compileButton.setText("编辑");
        editLayout.setVisibility(View.GONE);
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    public final void reloadData() {
        loadCachedCommodities();
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        updateSelectionUi();
        // Stops the spinner, which stays visible after a pull until this runs.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The label depends only on sizes: with 3 commodities, 2 selected gives the select-all state
     * and 3 selected the clear state; an empty selection always gives select-all, even with 0
     * commodities.
     */
    public void updateSelectionUi() {
        if (selectedItems.size() <= 0 || this.commodities.size() != selectedItems.size()) {
            selectAllButton.setText("全选");
            selectAllPending = true;
        } else {
            selectAllButton.setText("取消全选");
            selectAllPending = false;
        }
        // A non-empty selection colours the delete text gff6b00 and shows the count in full-width
        // parentheses, such as （2）; otherwise grey g999999 and no count.
        if (selectedItems.size() > 0) {
            deleteButton.setTextColor(getResources().getColor(cn.talnono.R.color.gff6b00));
            selectedCountText.setText("（" + selectedItems.size() + "）");
            return;
        }
        deleteButton.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
        selectedCountText.setText("");
    }

    /**
     * Entering edit mode needs at least one commodity; leaving it is always allowed.
     */
    public final void toggleEditMode() {
        if (editMode || commodities.size() > 0)  {
            if (!editMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startModuleActivity uses; only an OK result reloads, and the
        // selection is left as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCachedCommodities();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.talnono.R.id.all_selecte_tv:
                if (selectAllPending) {
                    selectAll();
                } else {
                    cancel();
                }
                break;
            case cn.talnono.R.id.compile_tv:
                // With something selected, this button first only clears the selection; a second
                // press then toggles edit mode.
                if (selectedItems.size() == 0) {
                    toggleEditMode();
                } else {
                    cancel();
                }
                break;
            case cn.talnono.R.id.delete_ll:
                if (selectedItems.size() > 0) {
                    // The confirm dialog is built on the first delete press and reused afterwards;
                    // its listener is this activity, so confirming calls onConfirmDelete.
                    if (deleteDialog == null) {
                        deleteDialog = new DeleteConfirmDialog(this.context);
                        deleteDialog.setListener(this);
                        deleteDialog.show();
                        return;
                    }
                    deleteDialog.show();
                    return;
                }
                // An empty selection makes the delete bar do nothing.
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_my_cached_page);
        initManagers();
        loadCachedCommodities();
        initViews();
    }

    /**
     * Static entry used by the row click listener, which passes its outer instance.
     */
    public static void openCommodityModules(MyCachedCommodityActivity activity, LocalCacheBean commodity) {
        activity.startModuleActivity(commodity);
    }

    public final void startModuleActivity(LocalCacheBean commodity) {
        Intent intent = new Intent(this, MyCachedModuleActivity.class);
        // Extras go under the keys commodityid and commoditytitle; request code 1 routes the
        // result back to onActivityResult.
        intent.putExtra("commodityid", commodity.getCommodityid());
        intent.putExtra("commoditytitle", commodity.getCommoditytitle());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onConfirmDelete() {
        // Runs only after the user confirms in the dialog.
        deleteSelected();
    }
}
