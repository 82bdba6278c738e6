/*
 * Shows one module's cached downloads on two pages and lets the user select and delete items on
 * the visible page. Page 0 lists what findOtherTerraceByModule returns and page 1 what
 * findFinishedByModule returns. currentTab records the page as 1 or 2 and is set by both tab
 * clicks and the pager listener; most methods branch on it to pick their list and fragment.
 * onCreate reads the extras and gets the managers, then calls pauseActiveDownloads, which also
 * loads both lists, so it must come before anything that reads videoDownloads or pdfDownloads. One
 * selectedItems list serves both pages, and a confirmed delete reports RESULT_OK.
 */
package com.prisavan.download.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.fragments.CachedPDFFragment;
import com.prisavan.download.fragments.CachedVideoFragment;
import com.prisavan.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.download3.DownloadManager2;
import app.download3.DownloadManager3;
import app.download3.DownloadRepository;
import app.download3.DownloadState;
import app.download4.DownloadDao;
import app.ui.CustomToast;
import app.ui.DeleteConfirmDialog;

import org.xutils.ex.DbException;

public class MyCachedListActivity extends BaseApiActivity implements View.OnClickListener, DeleteConfirmDialog.DeleteConfirmListener {

    /**
     * 1 means page 0 (videoDownloads, videoFragment), 2 means page 1 (pdfDownloads, pdfFragment);
     * starts at 1 to match the pager's first page.
     */
    public int currentTab = 1;
    public DeleteConfirmDialog deleteDialog;
    public LinearLayout videoTab, handoutTab, editLayout, deleteLayout;
    public TextView titleText, compileButton, selectAllButton, videoTabText, handoutTabText, deleteButton, selectedCountText;
    /**
     * Set by readIntentExtras; the three ids key every store query, and an extra missing from the
     * intent stays null.
     */
    public String moduleTitle, commodityId, courseId, moduleId;
    public View videoIndicator, handoutIndicator;
    public CachedVideoFragment videoFragment;
    public CachedPDFFragment pdfFragment;
    public NoScrollViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Loaded in pauseActiveDownloads and reloaded after a delete on their page; both must be
     * loaded before updateSelectionUi or toggleEditMode runs, since those read their sizes.
     */
    public List<DownloadInfo> videoDownloads, pdfDownloads;
    public DownloadManager3 videoDownloadManager;
    public DownloadManager2 mediaDownloadManager;
    public DownloadRepository pdfDownloadDao;
    public DownloadDao downloadInfoStore;
    /**
     * Index 0 is the video fragment and index 1 the PDF fragment, matching currentTab 1 and 2.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public boolean editMode = false;
    /**
     * Any page switch while editing clears this through exitEditMode, so during editing it holds
     * items from the visible page.
     */
    public ArrayList<DownloadInfo> selectedItems = new ArrayList<>();
    /**
     * True means the next select-all press selects every item on the visible page.
     */
    public boolean selectAllPending = true;

    /**
     * Clears the selection without leaving edit mode and refreshes the visible page's fragment.
     */
    public final void cancel() {
        selectedItems.clear();
        if (currentTab == 2) {
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.refreshAdapter();
            }
        }
        updateSelectionUi();
    }

    /**
     * Copies the visible page's list into the selection, making the sizes equal so
     * updateSelectionUi switches to the clear label.
     */
    public final void selectAll() {
        selectedItems.clear();
        if (currentTab == 2) {
            for (int i = 0; i < pdfDownloads.size(); i++) {
                selectedItems.add(pdfDownloads.get(i));
            }
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            for (int i = 0; i < videoDownloads.size(); i++) {
                selectedItems.add(videoDownloads.get(i));
            }
            if (videoFragment != null) {
                videoFragment.refreshAdapter();
            }
        }
        updateSelectionUi();
    }

    public final void deleteSelected() {
        // On the first page each item is routed by terrace: "1" to videoDownloadManager, "5" to
        // mediaDownloadManager, "3" to pdfDownloadDao; any other terrace is only dropped from the
        // selection.
        if (currentTab == 1) {
            while (selectedItems.size() > 0) {
                DownloadInfo item = selectedItems.get(0);
                switch (item.getTerrace()) {
                    case "1":
                        try {
                            videoDownloadManager.removeDownload(item);
                        } catch (DbException e) {
                            e.printStackTrace();
                            // A failure is printed and toasted, but the item still leaves the
                            // selection below, so the loop ends and the remaining items are still
                            // tried.
                            CustomToast.makeToast(context, "删除失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "5":
                        try {
                            mediaDownloadManager.removeDownload(item);
                        } catch (DbException e) {
                            e.printStackTrace();
                            CustomToast.makeToast(context, "删除失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "3":
                        try {
                            pdfDownloadDao.delete(item);
                        } catch (DbException e) {
                            e.printStackTrace();
                            CustomToast.makeToast(context, "删除失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                }
                selectedItems.remove(item);
            }
            // Reload this page's list so deleted rows disappear; the selection UI is updated
            // afterwards by onConfirmDelete.
            this.videoDownloads = this.downloadInfoStore.findOtherTerraceByModule(commodityId, courseId, moduleId);
            if (videoFragment != null) {
                this.videoFragment.refreshAdapter();
                return;
            }
            return;
        }
        // On the second page every item goes through videoDownloadManager, whatever its terrace.
        while (selectedItems.size() > 0) {
            DownloadInfo item2 = selectedItems.get(0);
            try {
                this.videoDownloadManager.removeDownload(item2);
            } catch (DbException e2) {
                e2.printStackTrace();
                CustomToast.makeToast(context, "删除失败", Toast.LENGTH_LONG).show();
            }
            selectedItems.remove(item2);
        }
        // Reload the finished list the same way for the second page.
        this.pdfDownloads = this.downloadInfoStore.findFinishedByModule(this.commodityId, this.courseId, this.moduleId);
        if (pdfFragment != null) {
            this.pdfFragment.refreshAdapter();
        }
    }

    /**
     * Loads both lists, then asks the owning manager to stop each item in STARTED or WAITING
     * state; only when ISstopDownload returns true is the item marked STOPPED and written back.
     */
    public final void pauseActiveDownloads() {
        this.videoDownloads = this.downloadInfoStore.findOtherTerraceByModule(this.commodityId, this.courseId, this.moduleId);
        this.pdfDownloads = this.downloadInfoStore.findFinishedByModule(this.commodityId, this.courseId, this.moduleId);
        for (int i = 0; i < this.videoDownloads.size(); i++) {
            DownloadInfo item = this.videoDownloads.get(i);
            if (item.getAlystate() == DownloadState.STARTED.getValue() || item.getAlystate() == DownloadState.WAITING.getValue()) {
                // Terrace "1" is handled by videoDownloadManager and "5" by mediaDownloadManager;
                // active items with any other terrace are not touched.
                if (TextUtils.equals("1", item.getTerrace())) {
                    if (this.videoDownloadManager.ISstopDownload(item)) {
                        item.setAlystate(DownloadState.STOPPED.getValue());
                        this.videoDownloads.set(i, item);
                        // A failed write is only printed, so the in-memory item already reads
                        // STOPPED while the stored row may not.
                        try {
                            this.videoDownloadManager.updateDownloadInfo(item);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (TextUtils.equals("5", item.getTerrace()) && this.mediaDownloadManager.ISstopDownload(item)) {
                    item.setAlystate(DownloadState.STOPPED.getValue());
                    this.videoDownloads.set(i, item);
                    try {
                        this.mediaDownloadManager.updateDownloadInfo(item);
                    } catch (DbException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Items on the finished list are always checked through videoDownloadManager, with no
        // terrace test.
        for (int i2 = 0; i2 < this.pdfDownloads.size(); i2++) {
            DownloadInfo item2 = this.pdfDownloads.get(i2);
            if (item2.getAlystate() == DownloadState.STARTED.getValue() || item2.getAlystate() == DownloadState.WAITING.getValue()) {
                if (this.videoDownloadManager.ISstopDownload(item2)) {
                    item2.setAlystate(DownloadState.STOPPED.getValue());
                    this.pdfDownloads.set(i2, item2);
                    try {
                        this.videoDownloadManager.updateDownloadInfo(item2);
                    } catch (DbException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The keys must match those the caller puts in the intent; moduleTitle becomes the header in
     * initViews, so this runs first.
     */
    public final void readIntentExtras(Intent intent) {
        this.commodityId = intent.getStringExtra("commodityid");
        this.courseId = intent.getStringExtra("courseid");
        this.moduleId = intent.getStringExtra("moduleid");
        this.moduleTitle = intent.getStringExtra("moduletitle");
    }

    public final void initManagers() {
        this.videoDownloadManager = DownloadManager3.getInstance();
        this.pdfDownloadDao = DownloadRepository.getIns(this.context);
        this.mediaDownloadManager = DownloadManager2.getInstance();
        this.downloadInfoStore = DownloadDao.getInstance();
    }

    public final void initViews() {
        titleText = (TextView) findViewById(cn.talnono.R.id.title_tv);
        compileButton = (TextView) findViewById(cn.talnono.R.id.compile_tv);
        compileButton.setOnClickListener(this);
        videoTab = (LinearLayout) findViewById(cn.talnono.R.id.video_ll);
        handoutTab = (LinearLayout) findViewById(cn.talnono.R.id.handout_ll);
        videoTab.setOnClickListener(this);
        handoutTab.setOnClickListener(this);
        videoTabText = (TextView) findViewById(cn.talnono.R.id.video_tv);
        handoutTabText = (TextView) findViewById(cn.talnono.R.id.handout_Tv);
        videoIndicator = findViewById(cn.talnono.R.id.lineforbuypre1);
        handoutIndicator = findViewById(cn.talnono.R.id.lineforbuypre2);
        viewPager = findViewById(cn.talnono.R.id.viewpager);
        editLayout = findViewById(cn.talnono.R.id.edit_ll);
        selectAllButton = (TextView) findViewById(cn.talnono.R.id.all_selecte_tv);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(cn.talnono.R.id.deletetv);
        selectedCountText = (TextView) findViewById(cn.talnono.R.id.selected_num);
        deleteLayout = (LinearLayout) findViewById(cn.talnono.R.id.delete_ll);
        deleteLayout.setOnClickListener(this);
        // Depends on readIntentExtras having run; a null title shows as empty text.
        titleText.setText(this.moduleTitle);
    }

    public final void initPager() {
        videoFragment = new CachedVideoFragment();
        pdfFragment = new CachedPDFFragment();
        fragments.add(videoFragment);
        fragments.add(pdfFragment);
        // Both fragments are created once and kept in the list; the adapter returns them by index.
        pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager sets currentTab before leaving edit mode, so exitEditMode refreshes
                // the fragment of the page now shown.
                if (position == 0) {
                    currentTab = 1;
                    videoIndicator.setVisibility(View.VISIBLE);
                    videoTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g333333));
                    handoutTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
                    handoutIndicator.setVisibility(View.INVISIBLE);
                    if (editMode) {
                        exitEditMode();
                        updateSelectionUi();
                    }
                } else if (position == 1) {
                    currentTab = 2;
                    videoIndicator.setVisibility(View.INVISIBLE);
                    handoutTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g333333));
                    videoTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
                    handoutIndicator.setVisibility(View.VISIBLE);
                    if (editMode) {
                        exitEditMode();
                        updateSelectionUi();
                    }
                }
            }
        });
    }

    /**
     * Also calls setNoScroll(true) on the pager, which exitEditMode resets; clears the selection
     * and refreshes the visible page's fragment.
     */
    public void enterEditMode() {
        editMode = true;
        viewPager.setNoScroll(true);
        compileButton.setText("取消");
        editLayout.setVisibility(View.VISIBLE);
        selectedItems.clear();
        if (currentTab == 2) {
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.refreshAdapter();
            }
        }
    }

    /**
     * Linear equals scan over the selection, true at the first match.
     */
    public boolean isSelected(DownloadInfo item) {
        boolean result = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).equals(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void exitEditMode() {
        editMode = false;
        viewPager.setNoScroll(false);
        compileButton.setText("编辑");
        editLayout.setVisibility(View.GONE);
        selectedItems.clear();
        if (currentTab == 2) {
            if (pdfFragment != null) {
                pdfFragment.refreshAdapter();
            }
        } else {
            if (videoFragment != null) {
                videoFragment.refreshAdapter();
            }
        }
    }

    /**
     * Compares the selection size with the visible page's list: with 4 items on tab 1, 4 selected
     * gives the clear label and selectAllPending false, while 3 or 0 gives select-all.
     */
    public void updateSelectionUi() {
        if (currentTab == 1) {
            if (selectedItems.size() <= 0 || this.videoDownloads.size() != selectedItems.size()) {
                selectAllButton.setText("全选");
                selectAllPending = true;
            } else {
                selectAllButton.setText("取消全选");
                selectAllPending = false;
            }
        } else {
            if (selectedItems.size() <= 0 || this.pdfDownloads.size() != selectedItems.size()) {
                selectAllButton.setText("全选");
                selectAllPending = true;
            } else {
                selectAllButton.setText("取消全选");
                selectAllPending = false;
            }
        }
        // A non-empty selection gives orange gff6b00 delete text and a count such as （3）; an empty
        // one gives grey g999999 and no count.
        if (selectedItems.size() > 0) {
            deleteButton.setTextColor(getResources().getColor(cn.talnono.R.color.gff6b00));
            selectedCountText.setText("（" + selectedItems.size() + "）");
            return;
        }
        deleteButton.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
        selectedCountText.setText("");
    }

    /**
     * Entering edit mode needs the visible page's list to be non-empty; leaving is always allowed.
     */
    public final void toggleEditMode() {
        if (editMode || (currentTab == 1 ? this.videoDownloads.size() > 0 : this.pdfDownloads.size() > 0)) {
            if (!editMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.talnono.R.id.all_selecte_tv:
                if (selectAllPending) {
                    selectAll();
                    break;
                } else {
                    cancel();
                    break;
                }
            // With a selection, this button first only clears it; only a press with nothing
            // selected toggles edit mode.
            case cn.talnono.R.id.compile_tv:
                //编辑事件
                if (selectedItems.size() == 0) {
                    toggleEditMode();
                    break;
                } else {
                    cancel();
                    break;
                }
            case cn.talnono.R.id.delete_ll:
                if (selectedItems.size() > 0) {
                    // The dialog is built on first use and reused; confirming calls
                    // onConfirmDelete on this activity.
                    if (deleteDialog != null) {
                        deleteDialog.show();
                        break;
                    } else {
                        deleteDialog = new DeleteConfirmDialog(this.context);
                        deleteDialog.setListener(this);
                        deleteDialog.show();
                        break;
                    }
                }
                break;
            case cn.talnono.R.id.handout_ll:
                // Edit mode is left while currentTab still names the old page, so that page's
                // fragment is refreshed and the selection dropped before the switch.
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }
                currentTab = 2;
                videoIndicator.setVisibility(View.INVISIBLE);
                videoTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
                handoutTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g333333));
                handoutIndicator.setVisibility(View.VISIBLE);
                if (viewPager != null) {
                    // Moving the pager fires onPageSelected when the page actually changes, which
                    // applies the same styling again.
                    viewPager.setCurrentItem(1);
                }
                return;
            case cn.talnono.R.id.video_ll:
                if (editMode) {
                    exitEditMode();
                    updateSelectionUi();
                }
                currentTab = 1;
                videoIndicator.setVisibility(View.VISIBLE);
                videoTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g333333));
                handoutTabText.setTextColor(getResources().getColor(cn.talnono.R.color.g999999));
                handoutIndicator.setVisibility(View.INVISIBLE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_my_cached_list);
        readIntentExtras(getIntent());
        initManagers();
        // Stops active downloads each time this screen is created, before any view exists.
        pauseActiveDownloads();
        initViews();
        initPager();
    }

    @Override
    public void onConfirmDelete() {
        // Both branches of deleteSelected run until the selection is empty, so after a completed
        // delete the check below passes and toggleEditMode, with edit mode on, leaves it.
        deleteSelected();
        // -1 equals RESULT_OK, returned to the activity that started this one for a result.
        setResult(-1);
        if (selectedItems.size() == 0) {
            toggleEditMode();
        }
        // Resets the select-all label and delete bar for the emptied selection.
        updateSelectionUi();
    }
}
