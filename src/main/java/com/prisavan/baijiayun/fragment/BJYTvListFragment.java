/*
 * Flattens a three-level ClassListBaen, read from JSON arguments, into TreePoint nodes with
 * numeric ids and parent-id links, sorts them into tree order and shows them in a ListView through
 * CatalogAdapter. onCreate caches the host activity. onCreateView parses the arguments and opens a
 * PrefsStore keyed by account uid plus course id. initViews then builds the nodes and the adapter,
 * and, when updateDataSet is true, calls selectCurrentPoint to expand the entries for the
 * activity's current knowledge point. pointMap maps ids to nodes; the comparator and the adapter
 * both use it. Item clicks are passed straight to the adapter.
 */
package com.prisavan.baijiayun.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;
import com.prisavan.fragments.BaseFragmentNew;
import com.google.gson.Gson;

import chat.list.CatalogAdapter;
import app.util.TreeUtils;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BJYTvListFragment extends BaseFragmentNew {

    private BJYTvActivity activity;
    public CatalogAdapter adapter;
    private ClassListBaen classList;
    private String courseId;
    private PrefsStore dataCache;
    private ListView listView;
    private View rootView;
    private String knowledgePointId;
    private boolean updateDataSet;
    private int tagMode;
    private String module;

    public long timestamp = 0;
    public List<TreePoint> treePoints = new ArrayList<TreePoint>();
    /**
     * Keyed by node id, so a rebuild that reuses ids overwrites the earlier entries.
     */
    private HashMap<String, TreePoint> pointMap = new HashMap<String, TreePoint>();


    /**
     * Ids start at 1001 and grow by one per node in depth-first order. Top nodes have parent "0",
     * second-level nodes the id of their top node, and leaves the id of their second-level node.
     * Example: one chapter with one section and two points gives 1001 (parent 0), 1002 (parent
     * 1001), then 1003 and 1004 (parent 1002). Only the leaves carry their TrdBean and the "1"
     * flag.
     */
    public final void buildTreePoints() {
        treePoints.clear();
        int id = 1000;
        int fid = 0;
        int gid = 0;
        for (int i = 0; i < classList.getFst().size(); i++) {
            id++;
            TreePoint vip2 = new TreePoint(id + "", classList.getFst().get(i).getName(), 0 + "", "0", i, null);
            treePoints.add(vip2);
            for (int j = 0; j < classList.getFst().get(i).getSnd().size(); j++) {
                // Captured before the increment, so fid is the id of the top node just added; gid
                // below works the same way for the section.
                if (j == 0) fid = id;
                id++;
                TreePoint vip3 = new TreePoint(id + "", classList.getFst().get(i).getSnd().get(j).getName(), fid + "", "0", j, null, true);
                treePoints.add(vip3);
                for (int k = 0; k < classList.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (k == 0) gid = id;
                    id++;
                    TreePoint vip4 = new TreePoint(id + "", classList.getFst().get(i).getSnd().get(j).getTrd().get(k).getName(), gid + "", "1", k,
                            classList.getFst().get(i).getSnd().get(j).getTrd().get(k));
                    treePoints.add(vip4);
                }
            }
        }
        // The sort in sortAndRefresh decides the final order after the shuffle.
        Collections.shuffle(treePoints);
        sortAndRefresh();
    }

    // 初始化视图
    public final void initViews(View view) {
        view.findViewById(R.id.course_shipingclass_list_elvs).setVisibility(View.GONE);
        listView = view.findViewById(R.id.course_shipingclass_lv);

        listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(view.findViewById(R.id.nodownvideo));

        // With no classList the list gets no adapter, so the nodownvideo empty view shows.
        if (classList != null) {
            // 转换知识点层级为list
            buildTreePoints();

            adapter = new CatalogAdapter(dataCache, classList, module, context, treePoints, pointMap,
                    courseId, tagMode, activity, knowledgePointId);
            listView.setAdapter(adapter);

            // listView 子选项的点击事件
            listView.setOnItemClickListener((parent, view1, position, id) -> onItemClick(parent, view1, position, id));

            // 初始位置定位到当前播放的知识点
            if (activity == null || !updateDataSet) return;
            selectCurrentPoint();

        }

    }

    // 初始为位置定位到当前选中知识点
    public final void selectCurrentPoint() {
        // point is f + s + 1; for example f=1, s=2 gives point 4, with item = 1. The break only
        // leaves the innermost loop, so the last match wins. With no match both stay 0.
        int point = 0;
        int item = 0;
        for (int f = 0; f < classList.getFst().size(); f++) {
            for (int s = 0; s < classList.getFst().get(f).getSnd().size(); s++) {
                for (int t = 0; t < classList.getFst().get(f).getSnd().get(s).getTrd().size(); t++) {
                    ClassListBaen.FstBean.SndBean.TrdBean targetData = classList.getFst().get(f).getSnd().get(s).getTrd().get(t);
                    if (targetData.getId().equals(activity.knowPointId)) {
                        point = f + s + 1;
                        item = f;
                        break;
                    }
                }
            }
        }
        adapter.expandItem(item);
        adapter.expandItem(point);
        // 重置刷新标志
        activity.needsListRefresh=false;
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        adapter.onItemClick(position);
    }


    /**
     * 递归实现
     */
    public void sortAndRefresh() {
        for (TreePoint treePoint : treePoints) {
            pointMap.put(treePoint.getID(), treePoint);
        }
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint o1, TreePoint o2) {
                int level1 = TreeUtils.getLevel(o1, pointMap);
                int level2 = TreeUtils.getLevel(o2, pointMap);
                if (level1 == level2) {
                    if (o1.getPARENTID().equals(o2.getPARENTID()))
                        return o1.getDISPLAY_ORDER() > o2.getDISPLAY_ORDER() ? 1 : -1;
                    else {
                        return compare(TreeUtils.findById(o1.getPARENTID(), pointMap)
                                , TreeUtils.findById(o2.getPARENTID(), pointMap));
                    }
                } else if (level1 > level2) {
                    if (o1.getPARENTID().equals(o2.getID())) {
                        return 1;
                    } else {
                        return compare(TreeUtils.findById(o1.getPARENTID(), pointMap), o2);
                    }
                } else {
                    if (o2.getPARENTID().equals(o1.getID())) {
                        return -1;
                    } else {
                        return compare(o1, TreeUtils.findById(o2.getPARENTID(), pointMap));
                    }
                }
            }
        });
        // On the first build, called from initViews, adapter is still null, so only later calls
        // refresh the list.
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    // 初始化全局变量
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached early for initViews; assumes the host is BJYTvActivity.
        activity = (BJYTvActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcoursedw_shiping_layout, container, false);
        if (getArguments() != null) {
            String string = getArguments().getString("ClassListBaen");
            classList = new Gson().fromJson(string, ClassListBaen.class);
            courseId = getArguments().getString("courseId");
            knowledgePointId = getArguments().getString("kpid");
            // Defaults are true for updateDataSet and 1 for tagMode when the keys are absent.
            updateDataSet = getArguments().getBoolean("isUpDataSet", true);
            tagMode = getArguments().getInt("tag", 1);
            module = getArguments().getString("module");
            // The prefs name joins uid and courseId, giving one cache per account per course.
            String identifier = App.loadAccount(context).getUid() + courseId;
            dataCache = new PrefsStore(context, identifier, 0);
        }
        // Runs even without arguments, with classList null.
        initViews(rootView);
        return rootView;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every pending callback and message on the
        // handler.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
