/*
 * Lists the units for one learning type, read from the "LearnType" extra, and opens a unit when
 * the user picks it. onCreate builds the views and, only when App holds a course, a
 * UnitListLoader, and each onResume asks that loader for units. The loader callback refills the
 * static units list on the handler's thread and then calls updateView, which shows either the list
 * or an empty-state image or dialog. For type "11" the result is split into chapter and year
 * groups behind two tabs. Item taps, onNewIntent and a result with request code 1 all hand a
 * position to a fresh loader's onUnitChosen. When opened from "PersonCenter", a popup changes the
 * type to "7", "12" or "13" and reloads through message 99.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.questionnew.ReportActNew;
import cn.talnono.view.BaseDialog;

import adapter.UnitAdapter;

import app.util.DensityUtil2;
import app.util.UnitListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择章节、试卷等
 */
public class SelectUnitAct extends BaseActivity {
    /**
     * Static, so the same list instance backs the adapter, is exposed through getUnits and is
     * shared by every instance of this activity. Clearing or refilling it changes what the adapter
     * shows, and onDestroy empties it.
     */
    private static List<Unit> units = new ArrayList<>();
    private ListView listView;
    private TextView titleRightView;
    private TabLayout tabLayout;

    /**
     * Compared only as strings; "6", "11", "12", "13" and "18" each get their own empty-state
     * handling in updateView, and the popup can change the value at runtime.
     */
    private String learnType; // LearnType
    private Course course; // Course
    private UnitAdapter unitAdapter;
    private String title;
    private UnitListLoader unitLoader;
    private UnitListLoader itemLoader;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;

    /**
     * Runs the rebuild through handler so the list, tabs and adapter are touched on the handler's
     * thread whatever thread the loader reports from; position and fromPage are not used.
     */
    private UnitListLoader.UnitListCallback loadListener = new UnitListLoader.UnitListCallback() {
        @Override
        public void onUnitsLoaded(final List<Object> list, int position, String fromPage) {
            handler.post(new Runnable() {
            @Override
            public void run() {
                units.clear();
                // For type "11", titles starting with 第 go to yearUnits and all others to
                // chapterUnits, so a title must never be null here.
                if (TextUtils.equals(learnType, "11")) {
                    yearUnits.clear();
                    chapterUnits.clear();
                    for (Unit unit : (List<Unit>) (List) list) {
                        if (unit.getTitle().startsWith("第")) {
                            yearUnits.add(unit);
                        } else {
                            chapterUnits.add(unit);
                        }
                    }
                    // The tab choice is posted, so it runs after this runnable finishes; the check
                    // below still reads the tab selected before it. If the posted select moves to
                    // the other tab, onTabSelected refills units again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chapterUnits.size() > 0) {
                                tabLayout.getTabAt(0).select();
                            } else {
                                tabLayout.getTabAt(1).select();
                            }
                        }
                    });
                    // Tab position 0 is filled from chapterUnits and position 1 from yearUnits,
                    // the same mapping onTabSelected uses.
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        for (Unit unit : chapterUnits) {
                            units.add(unit);
                        }
                    } else {
                        for (Unit unit : yearUnits) {
                            units.add(unit);
                        }
                    }
                } else {
                    for (Object unit : list) {
                        units.add((Unit) unit);
                    }
                }
                // Posted, not called directly, so updateView runs after the tab selection queued
                // above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
            });
        }
    };

    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity.
     * Message 99 is sent only by the popup items after they change learnType and title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                try {
                    // Prints any exception from the title update and still goes on to the reload
                    // below.
                    titleRightView.setText(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new loader is built because learnType has just changed. Without a course
                // nothing reloads, and the old list stays on screen.
                if (course != null) {
                    unitLoader = new UnitListLoader(SelectUnitAct.this, learnType);
                    unitLoader.loadUnits(loadListener);
                }
            }
        }
    };

    /**
     * Chooses between the list and the empty states. Example: type "12" with no units notifies the
     * adapter so the list empties and shows the collection_none image; type "6" with no units
     * opens a dialog whose button finishes the activity.
     */
    private void updateView() {
        if (units.size() > 0) {
            // The list is hidden, refreshed, then shown again, and the no-data layout is hidden so
            // an earlier empty state does not stay over the new data.
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            unitAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            // The tab bar is shown only when both groups have units; with one group empty the list
            // shows that group alone and no tabs.
            if (TextUtils.equals(learnType, "11")) {
                if (yearUnits.size() > 0 && chapterUnits.size() > 0) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (TextUtils.equals(learnType, "18")) {
                showConfirmDialog("本科目暂无考前串讲，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        finish();
                    }
                });
            } else if (TextUtils.equals(learnType, "11")) {
                showConfirmDialog("本科目暂不提供历年真题", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        finish();
                    }
                });
            } else if (TextUtils.equals(learnType, "6")) {
                showConfirmDialog("本科目暂无押题开放，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        finish();
                    }
                });
            } else if (TextUtils.equals(learnType, "12")) {
                // The adapter is notified so the list drops items from the previous type, for
                // example after switching from errors to favourites in the popup.
                unitAdapter.notifyDataSetChanged();
                noDataLayout.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.collection_none);
            } else if (TextUtils.equals(learnType, "13")) {
                unitAdapter.notifyDataSetChanged();
                noDataLayout.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.note_none);
            }else{
                // Every other type, including "7" from the popup, ends up here.
                noDataLayout.setVisibility(View.GONE);
                showConfirmDialog("暂无试题", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        // When opened from "PersonCenter" the button does not finish the activity,
                        // so the popup stays usable to switch to another type.
                        String fromPage = getIntent().getStringExtra("fromPage");
                        if (!TextUtils.isEmpty(fromPage)){
                            if (fromPage.equals("PersonCenter")){
                                return;
                            }
                        }
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Filled only for type "11" by the load callback; the tab listener copies one of them into
     * units.
     */
    private List<Unit> chapterUnits = new ArrayList<>();
    private List<Unit> yearUnits = new ArrayList<>();

    /**
     * get units
     */
    public static List<Unit> getUnits() {
        // Returns the live static list, not a copy, so callers see later refills and the clear in
        // onDestroy.
        return units;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        // Resets the static report flag each time this screen is created.
        ReportActNew.isKnowledgeMode = false;
        parseIntent(getIntent());
        initView();
        // Only the loader is created here; loading happens in onResume, so units are fetched again
        // after each return to this screen.
        if (course != null) {
            unitLoader = new UnitListLoader(this, learnType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when no course was found in onCreate, in which case nothing is loaded and the list
        // stays empty.
        if (unitLoader != null) {
            unitLoader.loadUnits(loadListener);
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // New intents are handled only while MainAct.showGuide is set; otherwise they are ignored.
        if (MainAct.showGuide) {
            if (data != null) {
                // A missing "unitid" reads as 0 and then matches only a unit whose id is 0.
                Integer unitid = data.getIntExtra("unitid", 0);
                int position = -1;
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).getUnitid().intValue() == unitid.intValue()) {
                        position = i;
                        break;
                    }
                }
                // Returns without action when no loaded unit has the requested id, for example
                // when units is still empty because loading has not finished.
                if (position < 0) {
                    return;
                }
                itemLoader = new UnitListLoader(SelectUnitAct.this, learnType);
                // As with a tap, the chosen item and the first item are both handed to a new
                // loader.
                itemLoader.onUnitChosen(position, unitAdapter.getItem(position),
                        unitAdapter.getItem(0));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (units != null) {
            units.clear();
        }
        // Drops queued runnables and any pending message 99 so none of them touches the views or
        // starts a load after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private TitleHomeFragment titleFragment;

    private void parseIntent(Intent data) {
        if (data != null) {
            learnType = data.getStringExtra("LearnType");
            // The course comes from the App singleton, not from the intent, so it can be null even
            // when the extras are present.
            course = App.getInstance().course;
            title = data.getStringExtra("title");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_select_unit);
        // The literal string "null" is treated like a missing title, and the title fragment is set
        // up only when a usable title exists.
        if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
            titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(
                    R.id.fragment_title);
            titleFragment.setTitle(title);
            titleFragment.getShadowView().setVisibility(View.GONE);
            String fromPage = getIntent().getStringExtra("fromPage");
            if (!TextUtils.isEmpty(fromPage)) {
                if (fromPage.equals("PersonCenter")) {
                    // Only in this branch is titleRightView assigned. It turns the title text into
                    // a toggle for the error/collection/note popup.
                    final ErrorNotePopup popup = new ErrorNotePopup(this);
                    titleFragment.setTitleVisibility(View.GONE);
                    titleRightView = titleFragment.getTitleTextNoPadding();
                    titleRightView.setVisibility(View.VISIBLE);
                    titleRightView.setText("错题");
                    titleRightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popup.isShowing()) {
                                popup.dismiss();
                            } else {
                                popup.showAsDropDown(titleFragment.getView());
                            }
                        }
                    });
                }
            }
        }
        listView = (ListView) findViewById(R.id.list_unit);
        // The adapter wraps the static units list directly, so notifyDataSetChanged after a refill
        // is enough to redraw it.
        unitAdapter = new UnitAdapter(appContext, R.layout.item_select_unit, units);
        listView.setAdapter(unitAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int position,
                                                 long id) {
                // A new loader is made for each tap and uses the learnType current at the time of
                // the tap.
                itemLoader = new UnitListLoader(SelectUnitAct.this, learnType);
                itemLoader.onUnitChosen(position, unitAdapter.getItem(position),
                        unitAdapter.getItem(0));
            }
        });

        if (TextUtils.equals(learnType, "11")) {
            tabLayout = (TabLayout) findViewById(R.id.tab_lnzt_title);
            tabLayout.addTab(tabLayout.newTab().setText("按年份"));
            tabLayout.addTab(tabLayout.newTab().setText("按章节"));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    units.clear();
                    // Selecting position 0 shows chapterUnits and position 1 shows yearUnits. The
                    // redraw is posted so it runs after the selection change.
                    if (tab.getPosition() == 0) {
                        for (Unit unit : chapterUnits) {
                            units.add(unit);
                        }
                    } else {
                        for (Unit unit : yearUnits) {
                            units.add(unit);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Reads the tab strip as the TabLayout's first child and puts a vertical divider
            // between tabs. The padding is 10 dp converted to pixels for the device density.
            LinearLayout mLinearLayout = (LinearLayout) tabLayout.getChildAt(0);
            mLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            mLinearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
            mLinearLayout.setDividerPadding(DensityUtil2.dpToPx(appContext, 10.0F));
        }
        noDataImage = (ImageView) findViewById(R.id.select_unit_no_data_img);
        noDataLayout = (LinearLayout) findViewById(R.id.select_unit_no_data_img_layout);
    }

    /**
     * An inner class so its items can write learnType and title on the activity and post message
     * 99 to its handler.
     */
    private class ErrorNotePopup extends PopupWindow {
        public ErrorNotePopup(Context context) {
            super(context);
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.act_error_collect_note_popwindow, null);
            TextView error = (TextView) contentView
                    .findViewById(R.id.act_error_collect_note_error_popwindow);
            TextView collect = (TextView) contentView
                    .findViewById(R.id.act_error_collect_note_collect_popwindow);
            TextView note = (TextView) contentView
                    .findViewById(R.id.act_error_collect_note_note_popwindow);
            error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to errors: the handler sets the title text to "错题" and reloads
                    // with type "7".
                    learnType = "7";
                    title = "错题";
                    handler.sendEmptyMessage(99);
                    dismiss();
                }
            });
            collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    learnType = "12";
                    title = "收藏";
                    handler.sendEmptyMessage(99);
                    dismiss();
                }
            });
            note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    learnType = "13";
                    title = "笔记";
                    handler.sendEmptyMessage(99);
                    dismiss();
                }
            });
            // Full width with a transparent background. Outside-touchable plus focusable lets a
            // touch outside or the back key close it before a new choice is made.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0x00000000));
            this.setContentView(contentView);

        }

        @Override
        public void showAsDropDown(View anchor) {
            if (Build.VERSION.SDK_INT >= 24) {
                // fill the space below the anchor down to the bottom of the screen
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                // Example: a screen 1920 px tall with the anchor's visible bottom at 200 px gives
                // a popup height of 1720 px.
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
        }
    }

    /**
     * 处理返回的题目位置，打开对应章节
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A missing "pos" extra opens position 0,
        // and pos must be a valid index in the current units list for getItem.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        int pos = data.getIntExtra("pos", 0);
                        itemLoader = new UnitListLoader(SelectUnitAct.this, learnType);
                        itemLoader.onUnitChosen(pos, unitAdapter.getItem(pos),
                                unitAdapter.getItem(0));
                    }
                    break;
            }
        }
    }
}
