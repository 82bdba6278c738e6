/*
 * Lists the teaching units of the current course and opens KnowledgePointUnitSectionAct for the
 * one tapped. onCreate reads the title and learn type, asks UnitListLoader for the nodes only when
 * App holds a course, and builds the list view on the static knowledgeList. The loader callback
 * refills that list and posts an adapter refresh; openSectionAct records the chosen item in
 * selectedKnowledge and starts the section screen for a result. A result or a new intent carrying
 * pos reopens another section by list index, and onDestroy empties the shared list and selection.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import com.prisavan.bean.Knowledge;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.questionnew.ReportActNew;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import adapter.KnowledgeAdapter;

import app.util.UnitListLoader;

/**
 * 教学单元
 *
 */
public class KnowledgePointUnitAct extends BaseActivity {

    private ListView unitListView;
    private String title;
    private Course course;
    private String learnType;
    private KnowledgeAdapter adapter;
    private UnitListLoader knowledgeLoader;

    /**
     * Static and shared with the adapter, which is built on this same list, so refills show after
     * notifyDataSetChanged; other classes read it through getKnowledgeList until onDestroy clears
     * it.
     */
    private static List<Knowledge> knowledgeList = new ArrayList<Knowledge>();
    /**
     * Last item passed to openSectionAct; null before any selection and after onDestroy.
     */
    private static Knowledge selectedKnowledge;
    public static List<Knowledge> getKnowledgeList() {
        return knowledgeList;
    }
    public static Knowledge getSelectedKnowledge() {
        return selectedKnowledge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        // This screen only sets the static flag on ReportActNew and never resets it.
        ReportActNew.isKnowledgeMode = true;
        readIntentExtras(getIntent());
        //有课程信息才能查询
        if(course != null) {
            // Without a course no loader is made, and the list shows whatever knowledgeList
            // already holds.
            knowledgeLoader = new UnitListLoader(this, learnType);
            knowledgeLoader.loadSubNodes(loadCallback);
        }
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 如果指定了方向标，则直接跳到指定的章节
        if (MainAct.showGuide && intent.hasExtra("pos")) {
            // pos is an index into the adapter; for example, pos 2 opens the third unit.
            int pos = intent.getIntExtra("pos", 0);
            openSectionAct(adapter.getItem(pos));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(knowledgeList != null) {
            knowledgeList.clear();
        }
        selectedKnowledge = null;

        // 及时清除未执行的异步任务
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra("title");
            // Read under the key "LearnType" and passed on to the section screen under
            // "learnType".
            learnType = intent.getStringExtra("LearnType");
            course = App.getInstance().course;
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_select_unit);
        // The title is skipped when empty or the literal text "null", leaving the fragment's own
        // title.
        if(!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(this.title)) {
            TitleHomeFragment fragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
            fragment.setTitle(this.title);
        }

        unitListView = (ListView) findViewById(R.id.list_unit);
        adapter = new KnowledgeAdapter(appContext, R.layout.item_select_unit, knowledgeList);
        unitListView.setAdapter(adapter);
        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSectionAct(adapter.getItem(position));
            }
        });
    }

    private void openSectionAct(Knowledge k) {
        selectedKnowledge = k;
        Intent intent = new Intent(appContext, KnowledgePointUnitSectionAct.class);
        // The whole item is also sent as Gson JSON under "Knowledgelist", next to its separate
        // fields.
        String json = new Gson().toJson(selectedKnowledge);
        String title = selectedKnowledge.getNodeName();
        intent.putExtra("Knowledgelist",json);
        intent.putExtra("nodeid", selectedKnowledge.getNodeId());
        intent.putExtra("kpcount", selectedKnowledge.getKpcount());
        intent.putExtra("chlidcount", selectedKnowledge.getChlidcount());
        intent.putExtra("unitid", selectedKnowledge.getUnitid());
        intent.putExtra("learnType", learnType);
        intent.putExtra("title", title);
        // requestCode is the 0x1 field declared below, which onActivityResult matches on.
        startActivityForResult(intent, requestCode);
    }
    
    private final int requestCode = 0x1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // this.requestCode is needed because the parameter shadows the field.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            // 返回结果中带有pos时，打开对应的章节
            if(intent.hasExtra("pos")) {
               int pos = intent.getIntExtra("pos", 0);
               openSectionAct(adapter.getItem(pos));
            }
        }
    }

    private UnitListLoader.UnitListCallback loadCallback = new UnitListLoader.UnitListCallback() {

        @Override
        public void onUnitsLoaded(List<Object> list, int dialogStatus,
                                  String courseSnapshotId) {
            // The list is replaced, not appended to, and each element is cast to Knowledge; a
            // refresh is posted only when at least one item arrived.
            knowledgeList.clear();
            for(Object obj : list){
                knowledgeList.add((Knowledge) obj);
            }
            if (knowledgeList.size() >0 ){
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        unitListView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        unitListView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };
}
