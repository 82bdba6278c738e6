/*
 * Lists a course's modules as a tree and, on demand, the chapters under each, for either the
 * homework view or the learning-reflection view chosen by intent extras. onCreate binds the views
 * and then calls loadModules. Its reply builds the top-level nodes and triggers loadCatalog for
 * the first module; each catalog reply is then appended under its module node by addChildNodes.
 * Tapping a module that has no children fetches its catalog, and tapping a chapter may open
 * MyBoughtCourseDetailActivity. currentType, set in initViews, decides the type sent with each
 * catalog request.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.MyCourseListBean;
import com.prisavan.bean.MyCourseZy;
import com.prisavan.bean.Node;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CourseTreeAdapter;
import cn.talnono.R;
import app.util.VolleyHttpUtil;

/**
 * 课后作业、学习感悟目录
 */
public class ZyAfterHomeworkActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Set from intent extras. When both are true, learning-perception mode wins for the title and
     * type.
     */
    public boolean afterHomeworkMode = false;
    public boolean learningPerceptionMode = false;
    /**
     * Becomes the catalog request type in loadCatalog; it stays 课后作业 when neither mode is set.
     */
    public String currentType = "课后作业";
    /**
     * Used as the same index into nodes and into getVideomodulelist(), so the top-level nodes must
     * be in module order.
     */
    public int currentModuleIndex = 0;

    public VpSwipeRefreshLayout refreshLayout;
    public ListView listView;
    public CourseTreeAdapter adapter;
    /**
     * Top-level nodes from the module reply, with each catalog's chapters appended after them.
     */
    public List<Node> nodes;
    public String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_homework);
        afterHomeworkMode = getIntent().getBooleanExtra("AfterClassWorkNew", false);
        learningPerceptionMode = getIntent().getBooleanExtra("LearningPerception", false);
        courseId = getIntent().getStringExtra("courseId");
        initViews();
        loadModules();
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.vp_after_homework);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);//设置指示器颜色
        refreshLayout.setOnRefreshListener(this::onRefresh);//刷新触发后回调
        listView = (ListView) findViewById(R.id.list_my_after_homework);
        TextView titleTv = findViewById(R.id.title_tv);
        LinearLayout noContentLl = findViewById(R.id.after_homework_no_content);
        TextView tvNoContentTips = findViewById(R.id.tv_no_content_tips);
        if (learningPerceptionMode) {
            titleTv.setText("学习感悟");
            currentType = "学习感悟";
            tvNoContentTips.setText("暂时还没有感悟呦～\n快去学习吧");
        } else if (afterHomeworkMode) {
            titleTv.setText("课后作业");
            currentType = "课后作业";
            tvNoContentTips.setText("暂时还没有作业呦～\n快去学习吧");
        }
    }

    @Override
    public void onClick(View view) {
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The swipe spinner is stopped right away, and loadModules shows its own loading dialog
     * instead.
     */
    public final void onRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        loadModules();
    }

    public void loadModules() {
        Map<String, String> formData = new HashMap<String, String>();
        formData.put("uid", App.loadAccount(context).getUid());
        formData.put("sessionid", App.loadAccount(context).getSessionid());
        formData.put("courseid", courseId);
        String url = App.baseUrl + "/video/getvideoAndTermLiveModulelistbycid";
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, url, "【班级】获取某个课程的视频和往期直播模块", formData, response -> handleModuleList(response), error -> onModuleListError(error));
    }

    private void handleModuleList(String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                Gson gson = new Gson();
                MyCourseZy myCourseZy = gson.fromJson(jsonObject.toString(), MyCourseZy.class);
                showModules(myCourseZy, true);
            } else {
                showErrorMessage(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.network_error);
        }
    }

    private void onModuleListError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * An empty module list returns early, so a refresh with no modules leaves the previous tree
     * and adapter in place. Otherwise the tree is rebuilt with a new adapter and module 0's
     * catalog is requested right away. The click listener captures this reply, so later taps index
     * into the same module list.
     */
    public void showModules(MyCourseZy myCourseZy, boolean isFirst) {
        if (myCourseZy.getVideomodulelist().size() == 0) {
            return;
        }
        this.nodes = Node.jsonMyCourseOneData(myCourseZy);
        adapter = new CourseTreeAdapter(currentType, listView, this, nodes, 2, true);
        listView.setAdapter(adapter);
        Node currentNode = nodes.get(0);// 默认加载第一个模块的目录
        loadCatalog(currentNode, myCourseZy.getVideomodulelist().get(0), currentType);
        adapter.setListener((node, position) -> onNodeClick(myCourseZy, node, position));
    }

    /**
     * Counts underscores in the node id to get its depth: "3" gives 0 and "3_1" gives 1. Ids with
     * two or more underscores match no branch below, so taps on them are ignored.
     */
    private void onNodeClick(MyCourseZy myCourseZy, Node node, int position) {
        String idStr = (String) node.getId();
        String id = idStr;
        int num = 0;
        //  根据id中下划线的个数判断节点的级别
        while (id.contains("_")) {
            id = id.substring(id.indexOf("_") + 1);
            num = num + 1;
        }
        // Top-level module nodes have pId "-1" and a numeric id equal to the module index; for
        // example, id "2" loads nodes.get(2) with module 2. A module that already holds children
        // is not fetched again here.
        if ("-1".equals(node.getpId())) {
            if (node.getChildren() == null || node.getChildren().size() == 0) {
                currentModuleIndex = Integer.parseInt((String) node.getId());
                Node currentNode = nodes.get(currentModuleIndex);
                loadCatalog(currentNode, myCourseZy.getVideomodulelist().get(currentModuleIndex), currentType);
            }
        } else if (num == 1) {
            // Chapter nodes carry a MyCourseListBean. Their pId is the module index, and only the
            // first item in the chapter's list is opened.
            MyCourseListBean myCourseListBean = (MyCourseListBean) node.bean;
            if (myCourseListBean == null)
                return;
            currentModuleIndex = Integer.parseInt((String) node.getpId());
            if (myCourseListBean.getList() != null && myCourseListBean.getList().size() > 0) {
                MyCourseListBean.ListBean bean = myCourseListBean.getList().get(0);
                // Reflection mode opens the item only when isAddPerception is 1, and homework mode
                // only when isComplete is 1; any other tap does nothing.
                if (learningPerceptionMode && bean.getIsAddPerception() == 1) {
                    Intent intent = new Intent(this, MyBoughtCourseDetailActivity.class);
                    intent.putExtra("Title", bean.getTitle());
                    intent.putExtra("Id", bean.getId());
                    intent.putExtra("ChildId", bean.getChildId());
                    intent.putExtra("catalogId", myCourseListBean.getId());
                    intent.putExtra("chapterTitle", myCourseListBean.getTitle());
                    intent.putExtra("type", bean.getType() + "");
                    intent.putExtra("lock", bean.getIsUnlock());
                    intent.putExtra("courseId", courseId);
                    // moduleId comes from currentModuleIndex, the module of the tapped chapter.
                    intent.putExtra("moduleId", myCourseZy.getVideomodulelist().get(currentModuleIndex).getModule());
                    intent.putExtra("myCourseListBean", bean);
                    startActivity(intent);
                } else if (afterHomeworkMode) { // 课后作业
                    if (bean.getIsComplete() == 1) {
                        Intent intent = new Intent(this, MyBoughtCourseDetailActivity.class);
                        intent.putExtra("Title", bean.getTitle());
                        intent.putExtra("Id", bean.getId());
                        intent.putExtra("ChildId", bean.getChildId());
                        intent.putExtra("catalogId", myCourseListBean.getId());
                        intent.putExtra("chapterTitle", myCourseListBean.getTitle());
                        intent.putExtra("type", bean.getType() + "");
                        intent.putExtra("lock", bean.getIsUnlock());
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("moduleId", myCourseZy.getVideomodulelist().get(currentModuleIndex).getModule());
                        intent.putExtra("myCourseListBean", bean);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * A non-empty child list marks the node expanded and is appended both to nodes and to the
     * adapter. Appending keeps the module nodes at their original indices. An empty list marks the
     * node collapsed.
     */
    public void addChildNodes(List<Node> lNodes, Node node) {
        if (lNodes.size() > 0) {
            node.setExpand(true);
            nodes.addAll(lNodes);
            adapter.addNodes(lNodes);
        } else {
            node.setExpand(false);
        }
    }

    public void loadCatalog(Node node, MyCourseZy.Videomodulelist videomodulelist, String title) {
        Map<String, String> formData = new HashMap<String, String>();
        formData.put("uid", App.loadAccount(context).getUid());
        formData.put("sessionid", App.loadAccount(context).getSessionid());
        formData.put("module", videomodulelist.getModule());
        formData.put("courseId", courseId);
        // title selects the type: 课后作业 sends 1, 学习感悟 sends 2, and any other value sends no type at
        // all.
        if (TextUtils.equals("课后作业", title))
            formData.put("type", "1");
        else if (TextUtils.equals("学习感悟", title))
            formData.put("type", "2");
        String url = App.baseUrl + "/zy/getCatalogList";
        showLoading(false);
        // The target node travels with the callback so the reply's chapters attach under the
        // module that was requested.
        VolleyHttpUtil.sendPostRequest(context, className, url, "【卓优】新版获取卓优视频目录列表", formData, response -> handleCatalogResponse(node, response), error -> onCatalogError(error));
    }

    private void handleCatalogResponse(Node node, String response) {
        dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                // jsonTwoLevelDatas builds the chapter nodes for this module from the whole reply
                // object.
                List<Node> childList = Node.jsonTwoLevelDatas(node, jsonObject);
                addChildNodes(childList, node);
            } else {
                showErrorMessage(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.network_error);
        }
    }

    private void onCatalogError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }
}
