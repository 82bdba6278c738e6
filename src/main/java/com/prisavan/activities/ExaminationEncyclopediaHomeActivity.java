/*
 * Shows an exam encyclopedia home screen with three tabs over a pager and a list of hot articles
 * for the selected tab and level. Loading is a chain of API calls told apart by index. The exam id
 * conversion (2430290) yields a MasterId for the three-level sort request (2430291). Its list and
 * column ids go into static fields of ExaminationEncyclopediaHomeEntity, and then setupTabs builds
 * the tabs and loadArticleList requests articles (2430292). The level is read from the "items"
 * preferences at start, or comes back from the choice screen, which saves it and rebuilds the
 * tabs.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.ExaminationEncyclopediaHomeEntity;
import com.prisavan.bean.HotInformationData;
import com.prisavan.view.HorizontalInnerViewPager;
import com.prisavan.view.MyListView;
import com.prisavan.view.MyScrollView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.DebouncedClickListener;
import app.util.UiHelper;

import app.adapter.EncyclopediaPagerAdapter;
import app.adapter.HotInformationAdapter;

public class ExaminationEncyclopediaHomeActivity extends BaseApiActivity {

    /**
     * Tab labels in pager order; their count also sets the pager's page count and its offscreen
     * limit in setupTabs.
     */
    public static String[] tabTitles = {"了解行业", "报考指南", "考试指南"};
    public String firstTabTypeName;
    public String secondTabTypeName;
    public String thirdTabTypeName;

    /**
     * Static, so it outlives the activity that found it; onDestroy clears it only when it still
     * points at this activity's view.
     */
    public static TabLayout tabLayout;
    /**
     * Index of the tab whose articles are loaded when the tabs are built; starts at the middle tab
     * and follows later tab selections.
     */
    public int currentTabIndex = 1;
    public HorizontalInnerViewPager viewPager;
    public LinearLayout choiceLayout;
    public TextView areaTextView;
    public TextView defaultPageView;
    public TextView lookMoreTextView;
    public RelativeLayout topBgLayout;
    public MyScrollView scrollView;
    public MyListView listView;
    public HotInformationAdapter adapter;
    public ArrayList<HotInformationData.ListBean> allList;
    public ArrayList<HotInformationData.ListBean> topList;
    /**
     * 0 while the header background is in its scrolled-to-top state, 1 once it has switched; this
     * stops the background being set again on every scroll event.
     */
    public int headerState = 0;
    /**
     * True while the adapter shows allList, false while it shows the three-item topList.
     */
    public boolean expanded;
    public String currentTypeName;
    /**
     * Both listeners are kept so setupTabs can remove the previous ones before adding new ones.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_encyclopedia_new_home);

        // Views and the adapter must exist before the request chain starts, because its responses
        // write into them.
        initViews();
        requestChangeExamId();
        bindChoiceClick();
    }

    public final void initViews() {
        defaultPageView = findViewById(R.id.id_default_page);
        choiceLayout = findViewById(R.id.examination_encyclopedia_home_choice);
        areaTextView = findViewById(R.id.examination_encyclopedia_home_area);
        tabLayout = findViewById(R.id.examination_encyclopedia_home_tab);
        topBgLayout = findViewById(R.id.top_bg_rl);
        viewPager = findViewById(R.id.examination_encyclopedia_home_vp);
        scrollView = findViewById(R.id.id_myscroll);
        scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onVerticalScrolled(int position) {
                // Header background turns opaque once the page is scrolled past 20px
                if (position == 0) {
                    headerState = 0;
                    // Only a position of exactly 0 resets the state; scrolling back from 25 to 10
                    // keeps the scrolled background until the top is reached. Positions 1 to 20
                    // change nothing, so scrolling from 0 to 15 leaves the top state in place.
                    topBgLayout.setBackgroundResource(R.color.g00000);
                } else if (position > 20) {
                    if (headerState == 0) {
                        headerState = 1;
                        topBgLayout.setBackgroundResource(R.color.gffcf47);
                    }
                }
            }
        });

        lookMoreTextView = findViewById(R.id.id_look_more);
        lookMoreTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Swaps the adapter between the three-item preview and the full list, and keeps
                // the label and arrow icon matching the state.
                if (expanded) {
                    expanded = false;
                    adapter.setListBeans(topList);
                    lookMoreTextView.setText("展开更多");
                    lookMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.look_more_down), null);
                } else {
                    expanded = true;
                    adapter.setListBeans(allList);
                    lookMoreTextView.setText("收起");
                    lookMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.look_more_up), null);
                }
            }
        });
        // This manager is configured but never attached; the list gets only its adapter here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView = findViewById(R.id.id_examination_list);
        adapter = new HotInformationAdapter(this);
        listView.setAdapter(adapter);
        // Both lists are created empty here and refilled by each article response; the adapter is
        // handed one of them, so clearing them also empties what it shows.
        allList = new ArrayList<>();
        topList = new ArrayList<>();
    }

    public final void bindChoiceClick() {
        choiceLayout.setOnClickListener(this::openChoice);
    }

    private void openChoice(View view) {
        Intent intent = new Intent(this, ExaminationEncyclopediaHomeChoiceActivity.class);
        // Request code 1 is the one onActivityResult checks to accept the chosen level.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a newer instance's tab layout, already stored in the static
        // field, from being cleared by an older instance being destroyed.
        if (tabLayout == findViewById(R.id.examination_encyclopedia_home_tab)) {
            tabLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If the light status bar mode can't be applied, the bar gets a semi-transparent black
        // ARGB color instead.
        if (!PermissionUtil.setStatusBarLightMode(ExaminationEncyclopediaHomeActivity.this, true)) {
            PermissionUtil.setStatusBarColor(ExaminationEncyclopediaHomeActivity.this, 0x55000000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String levelName = data.getStringExtra("mCropData");
                String levelId = data.getStringExtra("mLevelId");
                // Both extras must be non-empty; otherwise the result is ignored and the current
                // level, prefs and tabs stay as they were.
                if (!TextUtils.isEmpty(levelId) && !TextUtils.isEmpty(levelName)) {
                    ExaminationEncyclopediaHomeEntity.mLevelName = levelName;
                    ExaminationEncyclopediaHomeEntity.mLevelId = levelId;
                    areaTextView.setText(ExaminationEncyclopediaHomeEntity.mLevelName);
                    // The delayed message 520 closes this dialog after 6000 ms in case nothing
                    // else does first; setupTabs also closes dialogs when it finishes.
                    showDialogWithMessage("", true);
                    handler.sendEmptyMessageDelayed(520, 6000);
                    // The level is saved before the tabs are rebuilt, and setupTabs reads mLevelId
                    // when it requests articles for the current tab.
                    saveLevelToPrefs();
                    setupTabs();
                }
            }
        }
    }

    // Message 520 closes the loading dialog after a delay
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 520) {
                dismissDialogs();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the loading chain: reads the saved level into the static entity, then asks the user
     * server to convert a category id; the reply arrives in onJsonWithData with index 2430290.
     */
    public final void requestChangeExamId() {
        showLoadingDialog("正在加载中");
        SharedPreferences myLevels = getSharedPreferences("items", MODE_PRIVATE);
        ExaminationEncyclopediaHomeEntity.mLevelName = myLevels.getString("level_name", "");
        ExaminationEncyclopediaHomeEntity.mLevelId = myLevels.getString("level_id", "");
        // The area label is only set when both saved values are present, so a first launch with no
        // saved level leaves the layout's text.
        if (!TextUtils.isEmpty(ExaminationEncyclopediaHomeEntity.mLevelName) && !TextUtils.isEmpty(ExaminationEncyclopediaHomeEntity.mLevelId)) {
            areaTextView.setText(ExaminationEncyclopediaHomeEntity.mLevelName);
        }
        HashMap<String, String> map = new HashMap();
        String categoryId = getIntent().getStringExtra("categoryId");
        // A categoryId passed in the intent takes priority; otherwise the id comes from the
        // category stored by App.
        if (!TextUtils.isEmpty(categoryId)) {
            map.put("categoryId", categoryId);
        } else {
            map.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        }
        map.put("type", "1");
        requestApiWithIndex(App.userServerUrl + "/userInfo/changeExamId", "考试号id转换", map, 2430290);
    }

    @Override
    public void onJsonWithData(JSONObject json, int apiIndex, Object extraData) {
        super.onJsonWithData(json, apiIndex, extraData);
        switch (apiIndex) {
            case 2430290:
                if (json != null) {
                    try {
                        // A missing MasterId throws JSONException, which is only logged, so the
                        // chain stops and no tabs are built.
                        String MasterId = json.getString("MasterId");
                        HashMap<String, String> map = new HashMap();
                        map.put("type", "1");
                        map.put("id", MasterId);
                        map.put("uid", App.loadAccount(context).getUid());
                        map.put("pagesize", "20");
                        map.put("from", "androidapp");
                        map.put("pageindex", "1");
                        map.put("sessionid", App.loadAccount(context).getSessionid());
                        // Fetches the third-level sort list for this MasterId; its reply is
                        // handled as index 2430291.
                        requestApiWithIndex(App.contentServerUrl + "/typeLevel/getThreeSortLevel", "三级分类接口", map, 2430291);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2430291:
                if (json != null) {
                    try {
                        JSONArray list = json.getJSONArray("list");
                        // The whole list is stored for loadArticleList to match tab type names
                        // against, while both column ids come only from the first entry. An empty
                        // list throws at getJSONObject(0) and skips setupTabs.
                        ExaminationEncyclopediaHomeEntity.mJson = list;
                        ExaminationEncyclopediaHomeEntity.mColumnId1 = list.getJSONObject(0).getString("columnid1");
                        ExaminationEncyclopediaHomeEntity.mColumnId2 = list.getJSONObject(0).getString("columnid2");
                        setupTabs();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2430292:
                JSONArray listRes = json.optJSONArray("list");
                // Clearing both lists before parsing means an empty or missing "list" leaves the
                // adapter empty and shows the default page.
                allList.clear();
                topList.clear();
                adapter.notifyDataSetChanged();
                if (listRes != null && listRes.length() > 0) {
                    for (int i = 0; i < listRes.length(); i++) {
                        JSONObject optJSONObject = listRes.optJSONObject(i);
                        // Each entry is parsed into a bean through its JSON text. For example,
                        // with 5 entries allList holds 5 and topList the first 3, and the
                        // look-more control is shown; with 3 or fewer it is hidden.
                        HotInformationData.ListBean listBean = new Gson().fromJson(optJSONObject.toString(), HotInformationData.ListBean.class);
                        allList.add(listBean);
                        // Only the first three items are shown while collapsed
                        if (i < 3) {
                            topList.add(listBean);
                        }
                    }
                    if (allList.size() <= 3) {
                        lookMoreTextView.setVisibility(View.GONE);

                    } else {
                        lookMoreTextView.setVisibility(View.VISIBLE);
                        lookMoreTextView.setText("展开更多");
                        lookMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,context.getResources().getDrawable(R.mipmap.look_more_down), null);
                    }

                    // Every new result starts collapsed, whatever the toggle state was before.
                    expanded = false;
                    adapter.setListBeans(topList);
                    defaultPageView.setVisibility(View.GONE);
                } else {
                    defaultPageView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Removes every key in the "items" file, not just the level keys; commit writes synchronously.
     */
    public final void clearSavedItems() {
        SharedPreferences myLevels = getSharedPreferences("items",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = myLevels.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Can run more than once, after the sort list arrives and again after each level change, so it
     * rebuilds the adapter and swaps in fresh listeners each time.
     */
    public final void setupTabs() {
        // Keeping all three pages alive means switching tabs never tears down a page's fragment.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(new EncyclopediaPagerAdapter(getSupportFragmentManager(), tabTitles.length));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setFocusableInTouchMode(false);
        // Custom views replace the default tab text; createTabView returns them with no indicator
        // background, and only the current tab is then highlighted and made bold.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(tabTitles[i]));
        }
        // The list load uses the type name of the tab at currentTabIndex, which defaults to the
        // middle tab.
        loadArticleList(currentTabIndex == 0 ? firstTabTypeName : currentTabIndex == 2 ? thirdTabTypeName : secondTabTypeName);
        tabLayout.getTabAt(currentTabIndex).getCustomView().findViewById(R.id.examination_encyclopedia_home_fragment_item).setBackgroundResource(R.drawable.tab_examination_indicator_);
        ((TextView) tabLayout.getTabAt(currentTabIndex).getCustomView().findViewById(R.id.tab_item_text)).getPaint().setFakeBoldText(true);

        viewPager.setCurrentItem(currentTabIndex);
        viewPager.resetHeight(1);
        // Without removing the old listener, each rebuild would add another one, and every page
        // change or tab selection would fire once per rebuild.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager is re-measured for the page that became selected.
                viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        // Each selected tab loads its own type name's articles and sets a tab strip background for
        // its position; positions outside 0 to 2 only update the index and styling.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    currentTabIndex = tabLayout.getSelectedTabPosition();
                    UiHelper.setTabBold(tab, R.drawable.tab_examination_indicator_, true);
                    if (tab.getPosition() == 0) {
                        loadArticleList(firstTabTypeName);
                        tabLayout.setBackgroundResource(R.mipmap.tab_bg_one);
                    } else if (tab.getPosition() == 1) {
                        loadArticleList(secondTabTypeName);
                        tabLayout.setBackgroundResource(R.mipmap.tab_bg_two);
                    } else if (tab.getPosition() == 2) {
                        loadArticleList(thirdTabTypeName);
                        tabLayout.setBackgroundResource(R.mipmap.tab_bg_three);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    // Reads the layout's selected position rather than the unselected tab's, so
                    // the index follows the new selection whichever callback runs first.
                    currentTabIndex =  tabLayout.getSelectedTabPosition();
                    UiHelper.setTabBold(tab, 0, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Closes the loading dialog opened in requestChangeExamId or onActivityResult once the
        // tabs are ready.
        dismissDialogs();
    }

    /**
     * Needs mJson from the 2430291 reply, since it scans every entry for a typelevelname equal to
     * typeName. Each match sends its own article request, so duplicate names send more than one,
     * and no match sends none and leaves the list as it was.
     */
    public void loadArticleList(String typeName) {
        currentTypeName = typeName;
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            // A malformed entry only skips itself; the scan goes on with the next index.
            try {
                String typelevelname = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                String id = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("id");
                if (typelevelname.equals(typeName)){
                    HashMap<String, String> map = new HashMap();
                    // The request combines the matched third-level id, the saved level id as the
                    // fourth level and both column ids; it asks for the first 10 hot articles,
                    // newest first by insertdate.
                    map.put("typelevel3id", id);
                    map.put("uid", App.loadAccount(this).getUid());
                    map.put("market", App.market);
                    map.put("typelevel4id", ExaminationEncyclopediaHomeEntity.mLevelId);
                    map.put("orderValue", "desc");
                    map.put("columnid1", ExaminationEncyclopediaHomeEntity.mColumnId1);
                    map.put("type", "1");
                    map.put("hot", "1");
                    map.put("pageindex", "1");
                    map.put("pagesize", "10");
                    map.put("orderKey", "insertdate");
                    map.put("sessionid", App.loadAccount(context).getSessionid());
                    map.put("columnid2", ExaminationEncyclopediaHomeEntity.mColumnId2);
                    showLoading(false);
                    requestApiWithIndex(App.contentServerUrl + "/article/selectArticleListSmall", "三级分类内容接口", map, 2430292);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveLevelToPrefs() {
        // Wiping the file first means that when either value is empty nothing is written back, and
        // the file is left empty.
        clearSavedItems();
        SharedPreferences myLevels = getSharedPreferences("items", MODE_PRIVATE);
        SharedPreferences.Editor editor = myLevels.edit();
        if (!TextUtils.isEmpty(ExaminationEncyclopediaHomeEntity.mLevelName) && !TextUtils.isEmpty(ExaminationEncyclopediaHomeEntity.mLevelId)) {
            editor.putString("level_name", ExaminationEncyclopediaHomeEntity.mLevelName);
            editor.putString("level_id", ExaminationEncyclopediaHomeEntity.mLevelId);
            editor.putBoolean("flag", true);
            editor.commit();
        }
    }

    public View createTabView(final String text) {
        // Inflated with no parent and the application context, so the caller is responsible for
        // attaching it to the tab.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.examination_encyclopedia_home_fragment_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_item_text);
        tv.setText(text);
        ((ImageView) view.findViewById(R.id.examination_encyclopedia_home_fragment_item)).setBackground(null);
        return view;
    }
}
