/*
 * Shows the user's cached downloads on two pages, videos and handouts (PDFs), with an edit mode
 * for choosing entries and deleting them. onCreate reads four lists from the intent, then builds
 * the views, the two fragments and the pager in that order. Selection is kept as positions in
 * selectedIndexes. On the video page these positions cover one combined sequence of videoList,
 * then zhanshiVideoList, then baijiayunList; on the handout page they are positions in pdfList.
 * After each change the fragment of the current page is told to redraw through refreshAdapter or
 * refreshList. The activity finishes once a delete leaves both pages empty.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.fragment.MyCacheInHandoutFragment;
import com.prisavan.offline.fragment.MyCacheInVoideFragment;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import androidx.fragment.app.FragmentPagerAdapter;
import app.download.DownloadCache;
import app.ui.BaseDialog;
import download.PdfDownloadManager;
import download.VideoDownloadManager;
import app.download4.FileUtils;
import app.util.PermissionUtil;

/**
 * 我的缓存内页面
 */
public class MyCacheInActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * Paging by swipe is turned off with setNoScroll, so pages change only through the tab
     * layouts.
     */
    public NoScrollViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;
    public LinearLayout editLayout, deleteLayout;
    public TextView selectedNumTv, selectAllTv;
    public VideoDownloadManager videoDb;
    public PdfDownloadManager pdfDb;
    public DownloadCache baijiayunDb;

    /**
     * The four lists are filled from intent extras in onCreate and are changed in place when
     * entries are deleted.
     */
    public ArrayList<DownloadVideoInfo> videoList;
    public ArrayList<ZhanShiDownloadInfo> zhanshiVideoList;
    public ArrayList<BaijiayunDownloadInfo> baijiayunList;
    public ArrayList<DownloadPDFInfo> pdfList;

    public LinearLayout voideLayout, handoutLayout;
    public TextView voideTv, handoutTv, editTv;
    public View voideLine, handoutLine;
    public Fragment videoFragment, handoutFragment;
    /**
     * Controls the label of editTv and the visibility of editLayout; enterEditMode and
     * exitEditMode are the only places that change it.
     */
    public boolean editing = false;//是否处于编辑状态
    /**
     * Decides which list the select-all label is checked against and which delete method the
     * confirm dialog calls.
     */
    public boolean handoutSelected = false;//是否选中讲义
    public List<Fragment> fragments = new ArrayList<>();//fragment数据
    /**
     * Positions of the chosen rows on the current page, not the items themselves, so they must be
     * cleared whenever a list shrinks or the page changes.
     */
    public ArrayList<Integer> selectedIndexes = new ArrayList<>();//选择的item
    /**
     * True means the next tap on selectAllTv selects every row; false means it clears the
     * selection. updateSelectionUi keeps this flag in step with the label.
     */
    public boolean allSelected = true;//下次点击是否全选

    /**
     * 添加fragment
     */
    public final void initFragments() {
        // Insertion order fixes pager positions: 0 is the video page and 1 is the handout page,
        // matching every getCurrentItem() check below.
        videoFragment = new MyCacheInVoideFragment();
        fragments.add(videoFragment);
        handoutFragment = new MyCacheInHandoutFragment();
        fragments.add(handoutFragment);
    }

    /**
     * 初始化viewragment
     */
    public final void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // The adapter serves fragments straight from the fragments list, so initFragments must run
        // before the adapter is used.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Applies the same tab styling as the tab clicks in onClick, so the tabs stay
                // correct however the page was changed.
                switch (position) {
                    case 0: {
                        voideLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                        handoutLine.setBackgroundColor(getResources().getColor(R.color.white));
                        handoutSelected = false;
                        // Leaving a page in edit mode drops its selection, and updateSelectionUi
                        // then resets the label to 全选 and empties the count.
                        if (editing) {
                            exitEditMode();
                            updateSelectionUi();
                        }
                    }
                    break;
                    case 1: {
                        voideLine.setBackgroundColor(getResources().getColor(R.color.white));
                        handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        voideTv.setTextColor(getResources().getColor(R.color.g333333));
                        handoutLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        handoutSelected = true;
                        if (editing) {
                            exitEditMode();
                            updateSelectionUi();
                        }
                    }
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Called after the listener is attached; enterEditMode sets the same flag again.
        viewPager.setNoScroll(true);
    }

    /**
     * 初始化views
     */
    public final void initViews() {
        voideLayout = (LinearLayout) findViewById(R.id.voide_ll);
        handoutLayout = (LinearLayout) findViewById(R.id.handout_ll);
        voideLayout.setOnClickListener(this);
        handoutLayout.setOnClickListener(this);

        voideTv = (TextView) findViewById(R.id.voide_tv);
        handoutTv = (TextView) findViewById(R.id.handout_Tv);
        voideLine = findViewById(R.id.lineforbuypre1);
        handoutLine = findViewById(R.id.lineforbuypre2);

        editTv = (TextView) findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);

        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        selectedNumTv = (TextView) findViewById(R.id.selected_num);
        selectAllTv = (TextView) findViewById(R.id.all_selecte_tv);
        deleteLayout.setOnClickListener(this);
        selectAllTv.setOnClickListener(this);
    }

    /**
     * 根据当前界面更新UI
     */
    public void updateSelectionUi() {
        if (!handoutSelected) {
            // All rows count as selected only when the number of chosen positions equals the
            // combined length, e.g. 2 videos + 1 zhanshi + 0 baijiayun = 3 needs 3 positions. An
            // empty page always shows 全选.
            if (selectedIndexes.size() > 0 && videoList.size() + zhanshiVideoList.size() + baijiayunList.size() == selectedIndexes.size()) {
                selectAllTv.setText("取消全选");
                allSelected = false;
            } else {
                selectAllTv.setText("全选");
                allSelected = true;
            }
        } else {
            if (selectedIndexes.size() > 0 && pdfList.size() == selectedIndexes.size()) {
                selectAllTv.setText("取消全选");
                allSelected = false;
            } else {
                selectAllTv.setText("全选");
                allSelected = true;
            }
        }

        // Shows the count in full-width brackets, e.g. （3）, or nothing when no row is chosen.
        if (selectedIndexes.size() > 0) {
            selectedNumTv.setText("（" + selectedIndexes.size() + "）");
        } else {
            selectedNumTv.setText("");
        }
    }

    /**
     * 是否选中
     */
    public boolean isSelected(int position) {
        // Integer equality is by value, so a boxed position matches the stored entry.
        return selectedIndexes.contains(new Integer(position));
    }

    /**
     * 删除
     */
    public final void deleteSelectedVideos() {
        List<DownloadVideoInfo> selectedInfos = new ArrayList<>();
        List<ZhanShiDownloadInfo> selectedSInfos = new ArrayList<>();
        List<BaijiayunDownloadInfo> selectedBInfos = new ArrayList<>();
        // Maps each combined position back to its list, e.g. with 2 videos and 3 zhanshi items,
        // position 1 is videoList[1], position 3 is zhanshiVideoList[1] and position 5 is
        // baijiayunList[0].
        for (Integer i : selectedIndexes) {
            // Any exception while mapping a position is swallowed and that position is skipped.
            try {
                if (videoList.size() > i) {
                    selectedInfos.add(videoList.get(i));
                } else if (zhanshiVideoList.size() + videoList.size() > i) {
                    selectedSInfos.add(zhanshiVideoList.get(i - videoList.size()));
                } else {
                    selectedBInfos.add(baijiayunList.get(i - videoList.size() - zhanshiVideoList.size()));
                }
            } catch (Exception e) {
            }
        }
        // Items are first gathered and then removed, so removing them does not shift the positions
        // still being mapped. A DbException leaves that entry in its list.
        for (DownloadVideoInfo videoInfo : selectedInfos) {
            try {
                videoDb.removeDownload(videoInfo);
                videoList.remove(videoInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        for (BaijiayunDownloadInfo videoInfo : selectedBInfos) {
            try {
                baijiayunDb.removeDownload(videoInfo);
                baijiayunList.remove(videoInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Positions are no longer valid once the lists have shrunk, so the selection is cleared
        // before the page redraws.
        clearSelectionAndRefresh();
        // Both pages are checked, so deleting the last video still keeps the activity open while
        // handouts remain.
        if (pdfList.size() == 0 && videoList.size()  + zhanshiVideoList.size() + baijiayunList.size() == 0) {
            finish();
        }
    }

    /**
     * 取消选择并刷新
     */
    public final void clearSelectionAndRefresh() {
        selectedIndexes.clear();
        // Only the visible page's fragment is redrawn; the other page is redrawn when it is shown
        // again.
        if (viewPager.getCurrentItem() == 1) {
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshList();
            }
        } else {
            if (videoFragment != null) {
                ((MyCacheInVoideFragment) videoFragment).refreshAdapter();
            }
        }
        updateSelectionUi();
    }

    /**
     * 全选
     */
    public final void selectAll() {
        // Fills positions 0..n-1 of the current page's list, e.g. 3 PDFs on the handout page give
        // [0, 1, 2].
        selectedIndexes.clear();
        if (viewPager.getCurrentItem() == 1) {
            for (int i = 0; i < pdfList.size(); i++) {
                selectedIndexes.add(new Integer(i));
            }
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshList();
            }
        } else {
            for (int i = 0; i < videoList.size() + zhanshiVideoList.size() + baijiayunList.size(); i++) {
                selectedIndexes.add(new Integer(i));
            }
            if (videoFragment != null) {
                ((MyCacheInVoideFragment) videoFragment).refreshAdapter();
            }
        }
        updateSelectionUi();
    }

    /**
     * 删除讲义
     */
    public final void deleteSelectedPdfs() {
        List<DownloadPDFInfo> selectedInfos = new ArrayList<>();
        // Positions map directly into pdfList because the handout page shows a single list.
        for (Integer i : selectedIndexes) {
            selectedInfos.add(pdfList.get(i));
        }
        for (DownloadPDFInfo info : selectedInfos) {
            try {
                pdfDb.removeDownload(info);
                pdfList.remove(info);
                // The file on disk is deleted only after the database removal succeeds, because a
                // DbException skips the rest of the block.
                FileUtils.deleteFile(info.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        clearSelectionAndRefresh();
        if (pdfList.size() == 0 && videoList.size() + zhanshiVideoList.size() + baijiayunList.size() == 0) {
            finish();
        }
    }

    /**
     * 切换编辑状态
     */
    public final void toggleEditMode() {
        // b tells whether the current page has any entries at all.
        boolean b = false;
        if (viewPager.getCurrentItem() == 1) {
            b = pdfList.size() > 0;
        } else {
            b = videoList.size() + zhanshiVideoList.size() + baijiayunList.size() > 0;
        }

        // Entering edit mode needs at least one entry on the page; leaving it is always allowed.
        if (editing || b) {
            if (!editing) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    /**
     * 进入编辑状态
     */
    public void enterEditMode() {
        editing = true;
        viewPager.setNoScroll(true);
        editTv.setText("取消");
        editLayout.setVisibility(View.VISIBLE);
        if (viewPager.getCurrentItem() == 1) {
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshList();
            }
        } else {
            if (videoFragment != null) {
                ((MyCacheInVoideFragment) videoFragment).refreshAdapter();
            }
        }
        // The selection is emptied after the fragment is asked to redraw, so the new edit mode
        // starts with nothing chosen.
        selectedIndexes.clear();
    }

    /**
     * 退出编辑状态
     */
    public void exitEditMode() {
        // Does not update the select-all label or the count; callers that need them reset call
        // updateSelectionUi afterwards.
        editing = false;
        editTv.setText("编辑");
        editLayout.setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 1) {
            if (handoutFragment != null) {
                ((MyCacheInHandoutFragment) handoutFragment).refreshList();
            }
        } else {
            if (videoFragment != null) {
                ((MyCacheInVoideFragment) videoFragment).refreshAdapter();
            }
        }
        selectedIndexes.clear();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status bar colour when light status bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);
        videoDb = VideoDownloadManager.getInstance();
        pdfDb = PdfDownloadManager.getInstance();
        baijiayunDb = DownloadCache.getInstance(this);
        // Each extra comes back as the list stored under that key, and every later size check uses
        // these lists.
        videoList = getIntent().getParcelableArrayListExtra("video");
        pdfList = getIntent().getParcelableArrayListExtra("pdf");
        zhanshiVideoList = getIntent().getParcelableArrayListExtra("zhanshivideo");
        baijiayunList = getIntent().getParcelableArrayListExtra("baijia");
        // initViews must come first because the pager's page listener and onClick style voideLine,
        // voideTv and the other views it looks up.
        initViews();
        initFragments();
        initViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //视频
            case R.id.voide_ll:
                // Styles the video tab as active. setCurrentItem below also fires onPageSelected,
                // which applies the same styling again.
                voideLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutTv.setTextColor(getResources().getColor(R.color.g333333));
                handoutLine.setBackgroundColor(getResources().getColor(R.color.white));
                handoutSelected = false;
                if (editing) {
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            //讲义
            case R.id.handout_ll:
                voideLine.setBackgroundColor(getResources().getColor(R.color.white));
                handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                voideTv.setTextColor(getResources().getColor(R.color.g333333));
                handoutLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                handoutSelected = true;
                if (editing) {
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.edit_tv://编辑，取消
                // With nothing selected the tap switches edit mode on or off; with rows selected
                // it only clears the selection and stays in edit mode.
                if (selectedIndexes.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelectionAndRefresh();
                }
                break;
            case R.id.delete_ll://删除
                if (selectedIndexes.size() > 0) {
                    // The callback reads handoutSelected when the button is tapped, so it deletes
                    // from the page that is showing at that moment.
                    showTwoButtonAlert(null, "确认删除所选内容么？", "确认", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View view) {
                            if (handoutSelected) {
                                deleteSelectedPdfs();
                            } else {
                                deleteSelectedVideos();
                            }
                        }
                    }, "取消", null);
                }
                break;
            case R.id.all_selecte_tv://全选
                // allSelected was last set by updateSelectionUi, so the same control works as
                // select all or clear all.
                if (allSelected) {
                    selectAll();
                } else {
                    clearSelectionAndRefresh();
                }
                break;
        }
    }
}
