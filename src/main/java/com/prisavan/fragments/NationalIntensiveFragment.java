/*
 * Shows a course outline from a ClassListBaen passed as JSON, with first-, second- and third-level
 * items, as one flat list of TreePoint rows for the hosting TvActivity. buildTreePoints turns the
 * nested lists into nodes with generated ids and parent ids. sortTreePoints then indexes the nodes
 * by id in treePointMap and sorts them into tree order. Both structures go to TreePointAdapter,
 * which also receives row clicks. When updates are enabled, scrollToCurrentPoint finds the host's
 * current knowledge point and passes the positions of its branches to adapter.expandItem.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.TvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;
import com.google.gson.Gson;

import app.util.TreeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.util.PrefsStore;

import app.adapter.TreePointAdapter;

public class NationalIntensiveFragment extends BaseFragmentNew {
    public View rootView;
    public TreePointAdapter adapter;
    public ListView listView;
    public TvActivity tvActivity;
    /**
     * Preferences named by uid followed by courseId, so each user and course gets its own store;
     * it is created only when arguments are present.
     */
    public PrefsStore cacheHelper;
    public boolean isUpdateDataSet;
    public ClassListBaen classListBean;
    public String courseId, kpId;
    /**
     * From the "tag" argument, default 1; passed on to the adapter.
     */
    public int tag3;

    public long lastClickTime = 0L;
    public String module;

    //树结构
    public List<TreePoint> treePoints = new ArrayList<>();
    /**
     * Maps each node id to its node; sortTreePoints fills it, and the comparator uses it to walk
     * from a node up to its parents.
     */
    public HashMap<String, TreePoint> treePointMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TvActivity, or this cast throws ClassCastException.
        tvActivity = (TvActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcoursedw_shiping_layout, container, false);
        if (getArguments() != null) {
            classListBean = new Gson().fromJson(getArguments().getString("ClassListBaen"), ClassListBaen.class);
            kpId = getArguments().getString("kpid");
            courseId = getArguments().getString("courseId");
            // Defaults to true, so the current point is opened unless the caller turns this off.
            isUpdateDataSet = getArguments().getBoolean("isUpDataSet", true);
            tag3 = getArguments().getInt("tag", 1);
            module = getArguments().getString("module");
            String spName = App.loadAccount(context).getUid() + courseId;
            cacheHelper = new PrefsStore(context, spName, Context.MODE_PRIVATE);

        }
        // Without arguments classListBean stays null, and initViews shows only the empty view.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending messages and posted runnables so none of them run after the fragment
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void initViews(View rootView) {
        // The shared layout holds an expandable list and a flat list; this screen hides the first
        // and uses the second.
        rootView.findViewById(R.id.course_shipingclass_list_elvs).setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.course_shipingclass_lv);
        listView.setVisibility(View.VISIBLE);
        View emptyView = rootView.findViewById(R.id.nodownvideo);
        listView.setEmptyView(emptyView);

        if (classListBean != null) {
            buildTreePoints();
            adapter = new TreePointAdapter(cacheHelper, classListBean, module, this.context, treePoints, treePointMap,
                    courseId, tag3, tvActivity, kpId);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> adapter.onItemClick(position));

            if (tvActivity != null && isUpdateDataSet) {
                scrollToCurrentPoint();
            }
        }
    }

    public final void buildTreePoints() {
        treePoints.clear();
        // Ids count up from 1001 in visit order, so every node in one build gets a distinct id.
        int baseID = 1000;
        int Pid = 0; // 父类ID
        int FstJ = 0;
        int FstCount;//第几个
        int SndCount;//第几个
        int TrdCount;//第几个
        for (FstCount = 0; FstCount < classListBean.getFst().size(); FstCount++) {
            baseID++; // 父类ID加1，父类+子类，ID不能重复
            // First-level nodes get parent "0". The fourth argument is "0" for first- and
            // second-level nodes and "1" only for third-level nodes, which also carry their Trd
            // item.
            TreePoint fstTreePoint = new TreePoint(baseID + "", classListBean.getFst().get(FstCount).getName(), 0 + "", "0", FstCount, null);
            treePoints.add(fstTreePoint);

            for (SndCount = 0; SndCount < classListBean.getFst().get(FstCount).getSnd().size(); SndCount++) {
                if (SndCount == 0) {
                    // At the first child, baseID still holds the first-level node's id, so Pid is
                    // that parent for all its second-level children. Example: one first-level item
                    // with two children, the first of which has two third-level items, gives 1001
                    // (parent 0), 1002 (parent 1001), 1003 and 1004 (parent 1002) and 1005 (parent
                    // 1001).
                    Pid = baseID;
                }
                baseID++;
                TreePoint sndTreePoint = new TreePoint(baseID + "", classListBean.getFst().get(FstCount).getSnd()
                        .get(SndCount).getName(), Pid + "", "0", SndCount, null, true);
                treePoints.add(sndTreePoint);

                for (TrdCount = 0; TrdCount < classListBean.getFst().get(FstCount).getSnd().get(SndCount)
                        .getTrd().size(); TrdCount++) {
                    // The same step one level down: before the increment, baseID holds the current
                    // second-level node's id.
                    if (TrdCount == 0)
                        FstJ = baseID;
                    baseID++;
                    TreePoint trdTreePoint = new TreePoint(baseID + "", classListBean.
                            getFst().get(FstCount).getSnd().get(SndCount).getTrd().get(TrdCount).getName(), FstJ + "", "1", TrdCount,
                            classListBean.getFst().get(FstCount).getSnd().get(SndCount).getTrd().get(TrdCount));
                    treePoints.add(trdTreePoint);
                }
            }
        }
        // The shuffle leaves the final order to sortTreePoints, which orders nodes by ancestry and
        // display order rather than by list position.
        Collections.shuffle(treePoints);// 随机打乱节点顺序

        sortTreePoints();
    }

    public final void scrollToCurrentPoint() {
        int pidTrd = 0;//知识点所在一级节点的位置
        int yo = 0;
        for (int FstCount = 0; FstCount < classListBean.getFst().size(); FstCount++) {
            for (int SndCount = 0; SndCount < classListBean.getFst().get(FstCount).getSnd().size(); SndCount++) {
                for (int TrdCount = 0; TrdCount < classListBean.getFst().get(FstCount).getSnd().get(SndCount).getTrd().size(); TrdCount++) {
                    // The break leaves only the innermost loop, so the outer loops keep searching
                    // and the last match wins.
                    if (classListBean.getFst().get(FstCount).getSnd().get(SndCount).getTrd().get(TrdCount).getId().equals(tvActivity.knowPointId)) {
                        // These positions assume only first-level rows are open. A match under
                        // first-level item 2 and second-level item 1 gives pidTrd 2 and yo 4,
                        // because once row 2 is expanded its children take rows 3, 4 and so on.
                        // With no match, both stay 0.
                        yo = FstCount + SndCount + 1;
                        pidTrd = FstCount;
                        break;
                    }
                }
            }
        }
        adapter.expandItem(pidTrd);
        adapter.expandItem(yo);
        // Clears the host's flag once the branches have been passed to the adapter.
        tvActivity.isPlayingKnowPoint = false;

    }

    /**
     * 对树进行排序，不改变层级
     */
    public void sortTreePoints() {
        // The map must be filled before sorting because the comparator looks up parents in it;
        // entries are keyed by id and overwritten on a rebuild.
        for (TreePoint tp : treePoints) {
            treePointMap.put(tp.getID(), tp);
        }
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint t1, TreePoint t2) {
                // Nodes at the same level are ordered by display order when they are siblings, and
                // by their parents otherwise. For different levels, the deeper node climbs to its
                // parent until the two meet, and a child sorts after its own parent, which gives
                // depth-first order. Example: 1003 (level 3, parent 1002) against 1005 (level 2)
                // becomes 1002 against 1005, siblings with orders 0 and 1, so 1003 comes first.
                int t1LevelCount = TreeUtils.getLevel(t1, treePointMap);
                int t2LevelCount = TreeUtils.getLevel(t2, treePointMap);
                if (t1LevelCount == t2LevelCount) {
                    if (t1.getPARENTID().equals(t2.getPARENTID())) {
                        return t1.getDISPLAY_ORDER() > t2.getDISPLAY_ORDER() ? 1 : -1;
                    } else {
                        return compare(TreeUtils.findById(t1.getPARENTID(), treePointMap), TreeUtils.findById(t2.getPARENTID(), treePointMap));
                    }
                } else if (t1LevelCount > t2LevelCount) {
                    if (t1.getPARENTID().equals(t2.getID())) {
                        return 1;
                    } else {
                        return compare(TreeUtils.findById(t1.getPARENTID(), treePointMap), t2);
                    }
                } else {
                    if (t2.getPARENTID().equals(t1.getID())) {
                        return -1;
                    } else {
                        return compare(t1, TreeUtils.findById(t2.getPARENTID(), treePointMap));
                    }
                }
            }
        });
        // The adapter is still null during the first build in initViews, because it is created
        // after buildTreePoints returns.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
