/*
 * Shows the units of the current course in a grid and passes a chosen unit to UnitListLoader. The
 * learn type and title come from the intent and the course from App, and a loader is made only
 * when a course exists. Each onResume reloads the units through loadCallback, which refills units
 * on messageHandler and calls showUnits. A unit can be chosen by tapping it, by onNewIntent with a
 * unitid while MainAct.showGuide is set, or by a result with request code 1. Each choice builds a
 * fresh loader and calls onUnitChosen with the chosen item and the first item.
 */
package cn.talnono.questionnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import adapter.UnitReportAdapter;
import app.util.UnitListLoader;
import app.util.UnitListLoader.UnitListCallback;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import com.prisavan.activities.ChangeTimeActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.view.BaseDialog.ButtonCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitActNew extends BaseActivity {

    private TitleHomeFragment titleFragment;
    private GridView unitGrid;
    private UnitReportAdapter adapter;
    /**
     * The list belongs to this instance, and the adapter holds this same list.
     * Clearing it in onDestroy affects only this instance.
     */
    private List<Unit> units = new ArrayList<>();
    private Course course;
    private String learnType;
    /**
     * initialLoader is made once in onCreate and reused on every resume; refreshLoader is replaced
     * on each choice.
     */
    private UnitListLoader refreshLoader, initialLoader;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_unitnew);
        readIntent(getIntent());
        initViews();
        // With no course, no loader exists, so onResume loads nothing and the grid stays empty.
        if (course != null) {
            initialLoader = new UnitListLoader(this, learnType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initialLoader != null) {
            // Learn type "293" loads learned units instead of all units; the load repeats on every
            // return to this screen.
            if (TextUtils.equals("293", learnType)) {
                initialLoader.loadLearnedUnits(loadCallback);
            } else {
                initialLoader.loadUnits(loadCallback);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (MainAct.showGuide && intent!=null) {
            // A missing unitid defaults to 0. With unit ids [12, 15] and unitid 15, selectPos
            // becomes 1, and an id not in the list returns without choosing.
            Integer unitid = intent.getIntExtra("unitid", 0);
            int selectPos = -1;
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).getUnitid().intValue() == unitid.intValue()) {
                    selectPos = i;
                    break;
                }
            }
            if (selectPos < 0)
                return;
            refreshLoader = new UnitListLoader(SelectUnitActNew.this,
                    learnType);
            // getItem(0) is always available here, since a match means the list holds at least one
            // unit.
            refreshLoader.onUnitChosen(selectPos, adapter.getItem(selectPos), adapter.getItem(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (units != null) {
            units.clear();
        }
        // Removing pending posts keeps a late loadCallback runnable from refilling the cleared
        // list after destroy.
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            learnType = intent.getStringExtra("LearnType");
            course = App.getInstance().course;
            title = intent.getStringExtra("title");
        }
    }

    private void initViews() {
        // A title that is empty or the literal text "null" leaves the title fragment untouched.
        if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
            titleFragment = (TitleHomeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_title);
            titleFragment.setTitle(title);
            titleFragment.getShadowView().setVisibility(View.GONE);
        }
        unitGrid = (GridView) findViewById(R.id.gridview_unit);
        adapter = new UnitReportAdapter(appContext,
                R.layout.item_select_unitnew, units, learnType);
        unitGrid.setAdapter(adapter);
        unitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                refreshLoader = new UnitListLoader(
                        SelectUnitActNew.this, learnType);
                refreshLoader.onUnitChosen(position,
                        adapter.getItem(position), adapter.getItem(0));
            }
        });
    }

    private UnitListCallback loadCallback = new UnitListCallback() {
        @Override
        public void onUnitsLoaded(final List<Object> result, final int errcode, final String errmsg) {
            // The list is refilled and the adapter is told about the change together in the
            // posted runnable on the main thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each load replaces the whole list, and every result element is cast to Unit,
                    // so any other type throws ClassCastException.
                    units.clear();
                    for (Object object : result) {
                        units.add((Unit) object);
                    }
                    showUnits(errcode, errmsg);
                }
            });
        }
    };

    private void showUnits(int errcode, String errmsg) {
        if (units.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            // Learn type "6" with no units shows a dialog that closes the screen. Type "293" with
            // errcode 20002 offers a change of exam date. Every other empty case shows a
            // no-questions dialog.
            if (TextUtils.equals(learnType, "6")) {
                showConfirmDialog("本科目暂无押题开放，详情请咨询您的私人学习顾问",
                        new ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                finish();
                            }
                        });
            } else {
                if (TextUtils.equals(learnType, "293") && errcode == 20002) {
                    showAlertDialogWithCancel(null, "考前押题在您当次考试前20天推出，请先完成其它模块的学习", "修改考期", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            // The date-change screen opens only when homeConfig exists and its
                            // changekaoqitimes is 0; otherwise, including when homeConfig is null,
                            // only a message is shown.
                            if (HomeFragment.homeConfig != null && HomeFragment.homeConfig.optInt("changekaoqitimes") == 0) {
                                Intent intent = new Intent(appContext, ChangeTimeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                showMessage("您已更换过考期了");
                            }

                        }
                    }, "取消", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            finish();
                        }
                    });
                } else {
                    showConfirmDialog("暂无试题",
                            new ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    String cameFrom = getIntent().getStringExtra("fromPage");
                                    // Opened from "PersonCenter", the screen stays open after the
                                    // dialog; from anywhere else it closes.
                                    if (!TextUtils.isEmpty(cameFrom) && cameFrom.equals("PersonCenter")) {
                                        return;
                                    } else {
                                        finish();
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 1 == requestCode
                && data != null) {
            int pos = data.getIntExtra("pos", 0);
            // pos defaults to 0 when absent, and only the upper bound is checked, so an empty list
            // returns even for position 0.
            if (pos >= units.size()) {
                return;
            }
            refreshLoader = new UnitListLoader(SelectUnitActNew.this,
                    learnType);
            refreshLoader.onUnitChosen(pos, adapter.getItem(pos), adapter.getItem(0));
        }
    }
}
