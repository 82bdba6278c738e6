/*
 * Shows two pages of in-progress downloads, videos at index 0 and handouts at index 1, in a
 * ViewPager with a pair of tab headers and a shared edit mode for picking items to delete. The
 * activity owns the selection as a list of item indices for the current page. It reads the list
 * sizes directly from the fragments (downloadList for handouts, videoInfos plus baijiayunInfos for
 * videos) and tells the current fragment to redraw after each change. Switching pages by tab or by
 * page change leaves edit mode. A preference key records whether the screen has been opened
 * before.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.offline.fragment.DownloadingHandoutFragment;
import com.prisavan.offline.fragment.DownloadingVoideFragment;
import com.prisavan.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.ui.BaseDialog;
import app.util.PermissionUtil;
import app.util.PrefsStore;

import androidx.fragment.app.FragmentPagerAdapter;

import download.VideoDownloadManager;

public class DownloadingActivity extends BaseApiActivity implements
        View.OnClickListener {
    /**
     * Page index 0 is the video fragment and index 1 is the handout fragment. This order comes
     * from initFragments and is what every getCurrentItem() == 1 check relies on.
     */
    public NoScrollViewPager viewPager;
    public LinearLayout videoTab;
    public LinearLayout handoutTab;
    public TextView videoTabText;
    public TextView handoutTabText;
    public View videoTabLine;
    public View handoutTabLine;
    public TextView editButton;
    public ImageView backButton;
    public Fragment videoFragment;
    public Fragment handoutFragment;

    public FragmentPagerAdapter pagerAdapter;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * True while the handout page (index 1) is shown. It is set both by tab clicks and by
     * onPageSelected, and refreshSelectionUi uses it to choose which list size to compare against.
     */
    public boolean handoutSelected;
    //判断是否处于编辑模式
    public boolean editMode = false;
    public LinearLayout editLayout;
    public LinearLayout deleteLayout;
    public TextView selectedCountText;
    public TextView selectAllText;
    /**
     * Indices into the current page's list, or into the combined video lists. The set is cleared
     * on entering or leaving edit mode, after a delete and before a select-all, so it never mixes
     * the two pages.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * true means the select-all button will select everything on its next tap. false means it will
     * clear the selection.
     */
    public boolean selectAllPending = true;

    public PrefsStore prefs;
    public VideoDownloadManager downloadManager;
    /**
     * Static, so every instance of the activity shares it. It reads true only until onDestroy has
     * stored false under the "isFristIn" key.
     */
    public static boolean firstLaunch;//是否是第一次进入


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When the light status-bar mode cannot be applied, the bar falls back to a fixed color.
        if (!PermissionUtil.setStatusBarLightMode(
                DownloadingActivity.this, true)) {
            PermissionUtil.setStatusBarColor(
                    DownloadingActivity.this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloading_layout);
        downloadManager = VideoDownloadManager.getInstance();
        // Views are built before the pager because the page listener and the tab handlers write to
        // the tab text and line views. Fragments are built before the pager because the adapter
        // reads the fragments list.
        prefs = new PrefsStore(context, "inDownloading", Context.MODE_PRIVATE);
        firstLaunch = prefs.getBoolean("isFristIn", true);
        initViews();
        initFragments();
        initViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 存储
        PrefsStore.PrefsEditor editor = prefs.edit();
        // Runs on every destroy. From the second launch on, firstLaunch reads false.
        editor.putBoolean("isFristIn", false);
        editor.commit();
    }

    public final void initViews() {
        videoTab = (LinearLayout) findViewById(R.id.voide_ll);
        handoutTab = (LinearLayout) findViewById(R.id.handout_ll);
        videoTab.setOnClickListener(this);
        handoutTab.setOnClickListener(this);

        videoTabText = (TextView) findViewById(R.id.voide_tv);
        handoutTabText = (TextView) findViewById(R.id.handout_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1);
        handoutTabLine = findViewById(R.id.lineforbuypre2);
        editButton = (TextView) findViewById(R.id.edit_tv);
        editButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.gobcak_iv);
        backButton.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        selectedCountText = (TextView) findViewById(R.id.selected_num);
        selectAllText = (TextView) findViewById(R.id.all_selecte_tv);
        deleteLayout.setOnClickListener(this);
        //全选/取消全选
        selectAllText.setOnClickListener(this);
    }

    public final void initFragments() {
        videoFragment = new DownloadingVoideFragment();
        fragments.add(videoFragment);
        handoutFragment = new DownloadingHandoutFragment();
        fragments.add(handoutFragment);
    }

    public final void initViewPager() {

        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // The adapter serves the fragments from the list in order, so the page count is always the
        // list size, here 2.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Restyles the tabs to match the page that became current and leaves edit mode if
                // it was on. The selection is cleared inside exitEditMode, and refreshSelectionUi
                // then resets the count and the select-all text.
                switch (i) {
                    case 0:
                        videoTabLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        videoTabText.setTextColor(getResources().getColor(R.color
                                .theme_bar_title));
                        handoutTabText.setTextColor(getResources().getColor(R.color
                                .g333333));
                        handoutTabLine.setBackgroundColor(getResources().getColor(R.color
                                .white));
                        handoutSelected = false;
                        if (editMode) {
                            exitEditMode();
                            refreshSelectionUi();
                        }
                        break;
                    case 1:
                        videoTabLine.setBackgroundColor(getResources().getColor(R.color
                                .white));
                        handoutTabText.setTextColor(getResources().getColor(R.color
                                .theme_bar_title));
                        videoTabText.setTextColor(getResources().getColor(R.color
                                .g333333));
                        handoutTabLine.setBackgroundColor(getResources().getColor(R.color
                                .theme_bar_title));
                        handoutSelected = true;
                        if (editMode) {
                            exitEditMode();
                            refreshSelectionUi();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Applied once here. enterEditMode and exitEditMode later set it to the current editMode
        // value, so it is false again after the first exit from edit mode.
        viewPager.setNoScroll(true);
    }

    /**
     * Enter editing mode so that the user can select the items
     */
    public void enterEditMode() {
        editMode = true;
        // Passes the new editMode value, which is true here.
        viewPager.setNoScroll(editMode);
        editButton.setText("取消");
        editLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        // The fragment on the current page redraws its list so it can show edit-mode state. The
        // selection is emptied afterwards.
        if (viewPager.getCurrentItem() == 1) {
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            ((DownloadingVoideFragment) videoFragment).refreshAdapter();
        }
        selectedPositions.clear();
    }

    /**
     * Exit the editing mode
     */
    public void exitEditMode() {
        // Mirrors enterEditMode: the flag goes to false and editLayout ends up GONE.
        editMode = false;
        viewPager.setNoScroll(editMode);
        editButton.setText("编辑");
        editLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);

        //重置列表选择状态
        if (viewPager.getCurrentItem() == 1) {
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            ((DownloadingVoideFragment) videoFragment).refreshAdapter();
        }
        selectedPositions.clear();
    }


    /**
     * 增加判断：如果列表内的条目全部被选择  按钮文字变为取消全选  否则是全选
     */
    public void refreshSelectionUi() {
        // The button reads "取消全选" only when something is selected and the selection covers the
        // whole list. For example, 3 handouts with 3 selected switch it and set selectAllPending
        // to false. An empty list with nothing selected keeps "全选", because of the size() > 0
        // guard.
        if (handoutSelected) {
           if(selectedPositions.size()>0 &&( ((DownloadingHandoutFragment) handoutFragment).downloadList.size() == selectedPositions.size())){
               selectAllText.setText("取消全选");
               selectAllPending = false;
           }else {
               selectAllText.setText("全选");
               selectAllPending = true;
           }
        }else {
            // For videos the total is the sum of both lists. With 2 videoInfos and 1
            // baijiayunInfos, a selection of 3 indices counts as all selected.
            if(selectedPositions.size()>0 && ((DownloadingVoideFragment) videoFragment).videoInfos.size() + ((DownloadingVoideFragment) videoFragment).baijiayunInfos.size() == selectedPositions.size() ){
                selectAllText.setText("取消全选");
                selectAllPending = false;
            }else {
                selectAllText.setText("全选");
                selectAllPending = true;
            }
        }

        if (selectedPositions.size() > 0) {
            // With 2 items selected the count label reads "（2）". With none it is blank.
            selectedCountText.setText("（" + selectedPositions.size() + "）");
        } else {
            selectedCountText.setText("");
        }

    }

    public boolean isSelected(int position) {
        // contains compares by equals, so a fresh boxed Integer matches a stored one of the same
        // value. The search walks the whole list.
        return selectedPositions.contains(new Integer(position));
    }

    /**
     * Toggle edit mode
     */
    public final void toggleEditMode() {
        // Despite its name, this flag holds whether the current page has any items: handouts on
        // page 1, or the combined video lists otherwise.
        boolean hasVideos = false;
        if (viewPager.getCurrentItem() == 1) {
            hasVideos = ((DownloadingHandoutFragment) handoutFragment).downloadList.size() > 0;
        } else {
            hasVideos =  ((DownloadingVoideFragment) videoFragment).videoInfos.size() + ((DownloadingVoideFragment) videoFragment).baijiayunInfos.size() > 0;
        }
        // Edit mode can only be entered when the current page has items. Leaving it is always
        // allowed.
        if (!editMode && !hasVideos) {
            return;
        }

        if (!editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    /**
     * Called when the delete button is pressed
     */
    private void deletePressed() {
        // Only the confirm button has a callback. It deletes on whichever page is current when it
        // is tapped, then empties the selection and redraws. The cancel button gets null and
        // leaves everything as it was.
        showTwoButtonAlert(null, "确认删除所选内容么？", "确认", new BaseDialog
                .ButtonCallback() {
            @Override
            public void onButtonClick(int buttonId, View view) {
                if (viewPager.getCurrentItem() == 1) {
                    ((DownloadingHandoutFragment) handoutFragment).deleteSelected();
                } else {
                    ((DownloadingVoideFragment) videoFragment).deleteSelected();
                }
                clearSelection();
            }
        }, "取消", null);
    }

    /**
     * Clears the selection without leaving edit mode, then redraws the current page and resets the
     * count and select-all labels.
     */
    public final void clearSelection() {
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            ((DownloadingVoideFragment) videoFragment).refreshAdapter();
        }
        refreshSelectionUi();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.voide_ll:
                // When this changes the page, the page listener also runs the same restyling and
                // exits edit mode. In that case editMode is already false when the check below
                // runs, so the exit does not happen twice.
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                videoTabLine.setBackgroundColor(getResources().getColor(R.color
                        .theme_bar_title));
                videoTabText.setTextColor(getResources().getColor(R.color
                        .theme_bar_title));
                handoutTabText.setTextColor(getResources().getColor(R.color
                        .g333333));
                handoutTabLine.setBackgroundColor(getResources().getColor(R.color
                        .white));
                handoutSelected = false;
                if (editMode) {
                    exitEditMode();
                    refreshSelectionUi();
                }
                break;
            case R.id.handout_ll:
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                videoTabLine.setBackgroundColor(getResources().getColor(R.color
                        .white));
                handoutTabText.setTextColor(getResources().getColor(R.color
                        .theme_bar_title));
                videoTabText.setTextColor(getResources().getColor(R.color
                        .g333333));
                handoutTabLine.setBackgroundColor(getResources().getColor(R.color
                        .theme_bar_title));
                handoutSelected = true;
                if (editMode) {
                    exitEditMode();
                    refreshSelectionUi();
                }
                break;
            case R.id.edit_tv:
                // With nothing selected the button toggles edit mode. With a selection, the first
                // tap only clears it, and a second tap is needed to leave edit mode.
                if (selectedPositions.size() == 0) {
                    toggleEditMode();
                } else {
                    clearSelection();
                }
                break;
            case R.id.gobcak_iv:
                finish();
                break;
            case R.id.delete_ll:
                // Nothing happens unless at least one item is selected, so the dialog never opens
                // for an empty selection.
                if (selectedPositions.size() > 0) {
                    deletePressed();
                }
                break;
            case R.id.all_selecte_tv:
                // The branch follows selectAllPending, which refreshSelectionUi keeps in step with
                // the button text.
                if (selectAllPending) {
                    //selectAllPending 为True，点击按钮执行全选操作
                    selectAll();
                } else {
                    //selectAllPending 为False，点击按钮执行取消全选操作
                    clearSelection();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the selection from scratch as every index of the current page, so repeated taps
     * cannot create duplicate entries.
     */
    public final void selectAll() {
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            for (int i = 0; i < ((DownloadingHandoutFragment) handoutFragment).downloadList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            // One index per item across both video lists combined. For example, 2 videoInfos and 1
            // baijiayunInfos give [0, 1, 2].
            for (int i = 0; i < ((DownloadingVoideFragment) videoFragment).videoInfos.size() + ((DownloadingVoideFragment) videoFragment).baijiayunInfos.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            ((DownloadingVoideFragment) videoFragment).refreshAdapter();
        }
        // The selection now equals the list size, so the button switches to "取消全选" whenever the
        // list is not empty.
        refreshSelectionUi();
    }
}
