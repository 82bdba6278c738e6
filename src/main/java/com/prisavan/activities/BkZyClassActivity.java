/*
 * Shows one course as an expandable tree of modules, chapters and lessons, and routes taps on its
 * nodes and on four shortcut buttons to other screens. Startup runs onCreate, initViews, then
 * requestCourse, whose response fills courseBean and lets bindCourse build the top-level nodes and
 * the adapter, then fetch the catalog of an in-progress learn module or of module 0. Learn
 * catalogs flow through requestLearnCatalog into appendCourseNodes, and video lists through
 * requestVideoList into appendGradeNodes; both append to nodes and to the adapter. A swipe refresh
 * or a return to this screen goes through requestCatalog, whose two handlers rebuild nodes from
 * the top level and restore expansion around the static selectedNode. courseBean, nodes,
 * nodeAdapter, selectedNode and currentModuleIndex are shared by all these steps, and the first
 * three stay null until a successful requestCourse reaches bindCourse.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.MyCourseListAdapter;
import cn.talnono.R;
import com.prisavan.App;
import com.prisavan.bean.MyCourseListBean;
import com.prisavan.bean.MyCourseZy;
import com.prisavan.bean.Node;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ClickThrottle;
import app.util.DebouncedClickListener;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

public class BkZyClassActivity extends BaseApiActivity  implements View.OnClickListener {

    /**
     * Container of the four shortcut buttons; initViews hides it when categoryId equals 1456.
     */
    public View topFourLayout;
    /**
     * Read from the intent and forwarded only to the question list screen.
     */
    public String categoryId;

    public String courseTitle;
    public String courseId;
    /**
     * Sent with the course request only when non-empty, and handed to the video player in
     * openVideo.
     */
    public String commodityId;
    public TextView titleView;
    public TextView describeView;
    public ListView courseListView;
    public MyCourseListAdapter nodeAdapter;
    /**
     * Flat node list behind the adapter: top-level module nodes first, then the nodes of fetched
     * catalogs appended after them. bindCourse and openNode read nodes.get(j) for module j, so the
     * top-level part must stay at the front in module order.
     */
    public List<Node> nodes;
    public VpSwipeRefreshLayout refreshLayout;
    /**
     * Static, so it outlives this instance; openNode sets it to the last tapped node, the append
     * methods may preset it on first load, and onRestart and both refresh methods rebuild the
     * expansion state from it.
     */
    public static Node selectedNode;
    /**
     * The same value indexes both courseBean.getVideomodulelist() and nodes; set by openNode and
     * onRestart, read by refreshCurrentModule.
     */
    public int currentModuleIndex = 0;
    /**
     * Whole parsed response of requestCourse; replaced on each successful fetch and read by almost
     * every other method.
     */
    public MyCourseZy courseBean;
    public TextView queNumberPoint;
    /**
     * Read once from the intent in onCreate; when true, the shortcut buttons and node taps only
     * show an alert.
     */
    public boolean isOverdue;//是否过期
    /**
     * Compared in openNode against "1" to "5" to choose where a lesson tap goes; any other value,
     * including null, opens nothing.
     */
    public String agreeState;
    /**
     * Wraps the four shortcut buttons; repeated quick taps are filtered by DebouncedClickListener
     * before reaching this switch.
     */
    public DebouncedClickListener clickListener = new DebouncedClickListener() {// 防抖动点击监听器
        @Override
        public void onDebouncedClick(View v) {
            // Each case checks isOverdue first, so an expired course shows the same alert and
            // never starts the target screen.
            switch (v.getId()) {
                case R.id.course_answer_all_the_questions:// 答疑 - 跳转到答疑页面
                    if (isOverdue) {
                        showSimpleAlert(" ", "课程已过期,申请重学通过后方可继续学习！", "确定", null);
                    } else {
                        startActivity(new Intent(BkZyClassActivity.this, MyQuestionListCopyActivity.class)
                                .putExtra("CategoryId", categoryId)
                                .putExtra("courseId", courseId)
                                .putExtra("courseName", courseTitle));
                    }
                    break;
                case R.id.course_learning_notes:// 我的笔记 - 跳转到笔记页面
                    if (isOverdue) {
                        showSimpleAlert(" ", "课程已过期,申请重学通过后方可继续学习！", "确定", null);
                    } else {
                        startActivity(new Intent(BkZyClassActivity.this, ZyStudyNotesActivity.class)
                                .putExtra("courseId", courseId));
                    }
                    break;
                case R.id.course_homework_after_class:// 课后作业 - 跳转到课后作业页面
                    if (isOverdue) {
                        showSimpleAlert(" ", "课程已过期,申请重学通过后方可继续学习！", "确定", null);
                    } else {
                        startActivity(new Intent(BkZyClassActivity.this, ZyAfterHomeworkActivity.class)
                                .putExtra("AfterClassWorkNew", true)
                                .putExtra("courseId", courseId));
                    }
                    break;
                // Opens the same screen as the homework button, differing only in the boolean
                // extra it sets.
                case R.id.course_learning_lessons:// 学习感知 - 跳转到学习感知页面
                    if (isOverdue) {
                        showSimpleAlert(" ", "课程已过期,申请重学通过后方可继续学习！", "确定", null);
                    } else {
                        startActivity(new Intent(BkZyClassActivity.this, ZyAfterHomeworkActivity.class)
                                .putExtra("LearningPerception", true)
                                .putExtra("courseId", courseId));
                    }
                    break;
            }
        }
    };


    /**
     * Compares two calendar days rather than instants: the result is negative, zero or positive
     * when the day of currentTime is before, equal to or after compareTime, which must be in
     * yyyy-MM-dd form. openNode uses it to test whether today falls inside a start/end window or
     * has reached an unlock date.
     */
    public static int compareDate(long currentTime, String compareTime) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing back drops the time of day, so any moment on the same day as
        // compareTime compares equal and gives 0.
        String current = sdf.format(currentTime);

        Calendar currentDate = Calendar.getInstance();
        Calendar compareDate = Calendar.getInstance();
        try {
            currentDate.setTime(sdf.parse(current));
            compareDate.setTime(sdf.parse(compareTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate.compareTo(compareDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, which looks up every view by id.
        setContentView(R.layout.activity_bk_zy_class);
        // Missing extras leave the strings null and isOverdue false; initViews reads categoryId,
        // so the extras are read before it.
        if (getIntent() != null) {
            commodityId = getIntent().getStringExtra("commodityId");
            courseTitle = getIntent().getStringExtra("courseTitle");
            courseId = getIntent().getStringExtra("courseId");
            categoryId = getIntent().getStringExtra("categoryId");
            isOverdue = getIntent().getBooleanExtra("isOverdue", false);
            agreeState=getIntent().getStringExtra("agreeState");
        }
        // initViews has to run first because the requestCourse response writes into titleView,
        // describeView and queNumberPoint and sets the adapter on courseListView.
        initViews();
        loadData();
    }

    public final void loadData() {
        requestCourse();
    }

    /**
     * 刷新当前模块的数据
     */
    public final void refreshCurrentModule() {
        // Swipe-refresh handler. For a learn module it refreshes the badge from the already loaded
        // courseBean and refetches the catalog with isFirst false, so refreshNodesWithList
        // rebuilds the tree and stops the spinner.
        if (courseBean.getVideomodulelist().get(currentModuleIndex).getModuleType().equals("learn")) {
            updateQuestionBadge();
            requestCatalog(nodes.get(currentModuleIndex), courseBean.getVideomodulelist().get(currentModuleIndex), false);
        } else {
            // Video modules are not refetched on refresh; the spinner is simply stopped so it does
            // not spin forever.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Depth is the number of underscores in the string id: "3" gives 0, "3_1" gives 1, "3_1_2"
     * gives 2. The id must be a String or the cast throws.
     */
    public int getNodeDepth(Node node) {
        int count = 0;
        String s = (String) node.getId();
        while (s.contains("_")) {
            s = s.substring(s.indexOf("_") + 1);
            count++;
        }
        return count;
    }

    public final void initViews() {
        topFourLayout = findViewById(R.id.top_four_layout);
        // TextUtils.equals is null-safe, so a missing categoryId simply keeps the layout visible.
        if(TextUtils.equals("1456",categoryId)) {
            topFourLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.course_answer_all_the_questions).setOnClickListener(clickListener);
        findViewById(R.id.course_learning_notes).setOnClickListener(clickListener);
        findViewById(R.id.course_homework_after_class).setOnClickListener(clickListener);
        findViewById(R.id.course_learning_lessons).setOnClickListener(clickListener);

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.vp_zy_class);
        // 设置下拉刷新的按钮的颜色
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // The refresh listener runs refreshCurrentModule, which expects courseBean and nodes to be
        // loaded already.
        refreshLayout.setOnRefreshListener(this::refreshCurrentModule);
        titleView = (TextView) findViewById(R.id.my_course_title);
        describeView = (TextView) findViewById(R.id.my_course_describe);
        queNumberPoint = (TextView) findViewById(R.id.que_number_red_point);
        courseListView = (ListView) findViewById(R.id.list_my_course_zy);
        courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 判断列表是否滚动到顶部
                boolean enable = false;
                // Enables pull-to-refresh only when the first row is at position 0 and its top
                // edge is exactly at 0, so a downward swipe inside a scrolled list scrolls the
                // list instead of triggering a refresh; an empty list keeps refresh disabled.
                if (courseListView != null && courseListView.getChildCount() > 0) {
                    // 判断第一个item是否可见
                    boolean firstItemVisible = courseListView.getFirstVisiblePosition() == 0;
                    // 判断第一个item的top是否为0,大于0说明还没有滚动到顶部
                    boolean topOfFirstItemVisible = courseListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // 只有滚动到顶部时才允许下拉刷新
                refreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Decides per lesson type whether a lesson counts as finished; openNode records a study visit
     * only for unfinished lessons.
     */
    public final boolean isModuleCompleted(MyCourseListBean.ListBean myCourseListBean) {
        switch (myCourseListBean.getType()) {
            case 0:
                if (myCourseListBean.getIsComplete() == 1)
                    return true;
                else return false;
            case 1:
                // Rate must exceed 79, so 80 counts as complete and 79 does not.
                if (myCourseListBean.getRate() > 79)
                    return true;
                else return false;
            case 3:
                if (myCourseListBean.getHomeworkId() != 0)
                    return true;
                else return false;
            case 4:
                // Needs both the task flag as the string "1" and a non-zero practice id; either
                // one alone is not enough.
                if ("1".equals(myCourseListBean.getIsShowTask()) && myCourseListBean.getPractiseId() != 0)
                    return true;
                else return false;
            case 5:
                if (myCourseListBean.getIsAddPerception() == 1)
                    return true;
                else return false;
            // Type 2 and any unlisted type are never treated as complete, so such lessons are
            // recorded on every eligible open that is not already learning.
            case 2:
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On return from a lesson, the module index is recovered from the node opened last. For a leaf
     * it is the grandparent id (or the parent id when the parent is a module node), for a module
     * node (pId -1) its own id, and otherwise its parent
     * id. If this fails to parse, the previous index is kept. The catalog is then reloaded and the
     * list scrolls back to that module.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Nothing to restore until a node has been tapped or preset by a first catalog load.
        if (selectedNode == null) return;
        try {
            if (selectedNode.isLeaf()) {
                // Example: for a leaf 1_2_3 whose parent 1_2 has pId 1, the parent's pId is used
                // and the index becomes 1; for a leaf 1_2 whose parent is the module node with pId
                // -1, the leaf's own pId 1 is used.
                Object moduleId = "-1".equals(selectedNode.getParent().getpId())
                        ? selectedNode.getpId() : selectedNode.getParent().getpId();
                currentModuleIndex = Integer.parseInt((String) moduleId);
            } else if (Integer.parseInt((String) selectedNode.getpId()) == -1) {
                currentModuleIndex = Integer.parseInt((String) selectedNode.getId());
            } else {
                currentModuleIndex = Integer.parseInt((String) selectedNode.getpId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so a failed index parse still reloads the previous module. It also
        // absorbs the exceptions thrown when courseBean or nodes are still null or the index is
        // out of range, and video modules are not reloaded here.
        try {
            if (courseBean.getVideomodulelist().get(currentModuleIndex).getModuleType().equals("learn")) {
                updateQuestionBadge();
                // isFirst true sends the result to refreshNodesWithCatalog, which rebuilds the
                // tree but leaves the refresh spinner untouched.
                requestCatalog(nodes.get(currentModuleIndex), courseBean.getVideomodulelist().get(currentModuleIndex),
                        true);
                nodeAdapter.notifyDataSetInvalidated();
                // Scrolls to the row at currentModuleIndex; this matches the module header only
                // because top-level nodes sit at the front of the list in module order.
                courseListView.setSelection(currentModuleIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 请求课程大纲的最新进度等内容
     * <p>
     * courseId
     * sessionid true string 凭证
     * uid true string 用户id
     */
    public final void requestCatalog(final Node n, final MyCourseZy.Videomodulelist page, final boolean isFirst) {
        // Posts the account uid and sessionid, the course id and the module key to the catalog
        // endpoint; the same endpoint as requestLearnCatalog, but the response rebuilds the tree
        // instead of appending to it.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("module", page.getModule());
        // Every path of the response and error callbacks calls dismissDialogs, so the loading
        // dialog never stays open after the request ends.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zy/getCatalogList",
                "【卓优】新版获取卓优视频目录列表", params,
                response -> {
                    dismissDialogs();
                    try {
                        JSONObject objects = new JSONObject(response);
                        final int errcode = objects.optInt("errcode");
                        final String errmsg = objects.optString("errmsg");
                        if (errcode == 0) {
                            // isFirst chooses between the two rebuild handlers; they differ only
                            // in whether the refresh spinner is stopped before rebuilding.
                            if (isFirst) {
                                refreshNodesWithCatalog(Node.jsonMyCourseListData(n, objects), n);
                            } else {
                                refreshNodesWithList(Node.jsonMyCourseListData(n, objects), n);
                            }
                        } else {
                            // The spinner is stopped on server errors, malformed JSON and network
                            // errors so a failed refresh does not leave it running.
                            refreshLayout.setRefreshing(false);
                            CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        refreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissDialogs();
                    refreshLayout.setRefreshing(false);
                    showToast(R.string.network_error);
                });
    }

    /**
     * 设置对应的小红点显示状态
     */
    public void updateQuestionBadge() {
        // Uses the question count from the last requestCourse response; nothing here refetches it,
        // so the badge changes only when courseBean is replaced.
        if (courseBean.getQueNum() <= 0) {
            queNumberPoint.setVisibility(View.GONE);
        } else {
            queNumberPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the whole tree from the fetched page: new nodes start collapsed, nodes is replaced
     * by fresh top-level nodes plus the page, and expansion is restored around selectedNode before
     * the adapter is reset. An empty page changes nothing except collapsing n.
     */
    public void refreshNodesWithCatalog(final List<Node> pageList, final Node n) {
        if (pageList.size() > 0) {
            for (Node node : pageList) {
                node.setExpand(false);
                node.setIcon(n.iconNoExpand);
            }
            // The old list is cleared before being replaced with a fresh top-level list, so nodes
            // of other modules appended earlier are dropped and only this page stays below the
            // headers.
            nodes.clear();
            nodes = Node.jsonMyCourseOneData(courseBean);
            if (nodes.size() > 0) {
                nodes.addAll(pageList);
                // Expands only the ancestors of the last tapped node. Example: a tapped leaf 0_1_2
                // whose parent 0_1 has pId 0 expands nodes 0 and 0_1; an expanded non-leaf 0_1
                // expands itself and 0; a collapsed non-leaf 0_1 expands only 0. All other nodes
                // are collapsed with the closed icon.
                if (selectedNode != null) {
                    for (Node node : nodes) {
                        if (selectedNode.isLeaf()) {
                            if (TextUtils.equals((String) selectedNode.getParent().getpId(), (String) node.getId())
                                    || TextUtils.equals((String) selectedNode.getpId(), (String) node.getId())) {
                                node.setExpand(true);
                            } else {
                                node.setExpand(false);
                                node.setIcon(n.iconNoExpand);
                            }
                        } else {
                            if (selectedNode.isExpand()) {
                                if (TextUtils.equals((String) selectedNode.getId(), (String) node.getId())
                                        || TextUtils.equals((String) selectedNode.getpId(), (String) node.getId())) {
                                    node.setExpand(true);
                                } else {
                                    node.setExpand(false);
                                    node.setIcon(n.iconNoExpand);
                                }
                            } else {
                                if (TextUtils.equals((String) selectedNode.getpId(), (String) node.getId())) {
                                    node.setExpand(true);
                                } else {
                                    node.setExpand(false);
                                    node.setIcon(n.iconNoExpand);
                                }
                            }
                        }
                    }
                }
                // Runs only when the top-level list is non-empty; otherwise the adapter keeps
                // showing its previous nodes.
                nodeAdapter.resetNodes(nodes, 2);
            }
        } else if (n != null) {
            // A null n with an empty page leaves everything unchanged.
            n.setExpand(false);
            n.setIcon(n.iconNoExpand);
        }
    }

    /**
     * Expired courses get a different alert from the shortcut buttons, and the tap does nothing
     * else.
     */
    private void onNodeClick(final MyCourseZy course, final Node n, final int position) {
        if (isOverdue) {
            showSimpleAlert(" ", "课程已过期\n请联系班主任", "确定", null);
        } else {
            openNode(n,course);
        }
    }

    public final void openNode(final Node n, MyCourseZy course) {
        // Stored before any checks, so even a tap that opens nothing becomes the node onRestart
        // and the refresh methods restore around.
        selectedNode = n;
        String pId = (String) n.getpId();
        if ("-1".equals(pId)) {// 顶级模块节点
            // A module header triggers a fetch only while it has no children; its id string is the
            // module index, e.g. "2" selects the third module.
            if (n.getChildren() == null || n.getChildren().size() == 0) {
                currentModuleIndex = Integer.parseInt((String) n.getId());
                if (TextUtils.equals("learn", course.getVideomodulelist().get
                                (currentModuleIndex).getModuleType()))
                    requestLearnCatalog(currentModuleIndex, nodes.get(currentModuleIndex), course.getVideomodulelist().get(currentModuleIndex), false);
                else {
                    // Only video list fetches are throttled to one per 2000 ms; learn catalogs are
                    // requested on every qualifying tap.
                    if (ClickThrottle.isIntervalElapsed(2000)) {
                        requestVideoList(currentModuleIndex, nodes.get(currentModuleIndex), course
                                .getVideomodulelist().get(currentModuleIndex).getModule(), false);
                    }
                }
            }
        } else if (TextUtils.equals("learn", n.getModuletype())) {
            // Learn lessons are leaves two levels deep, such as 0_1_2; taps on other learn nodes
            // do nothing here.
            if (getNodeDepth(n) == 2 && n.isLeaf()) {
                // The first id segment is the module index, so 0_1_2 gives 0.
                currentModuleIndex = Integer.parseInt(((String) n.getId()).split("_")[0]);
                MyCourseListBean courseClassListBean = null;
                // Finds the chapter node whose id equals the lesson's pId and takes its bean; the
                // loop variable shadows the field, and if several match, the last one wins.
                for (Node nodes : nodes) {
                    if (nodes.getId().equals(n.getpId())) {
                        courseClassListBean = (MyCourseListBean) nodes.bean;
                    }
                }
                // Without both the lesson bean and its chapter bean the tap does nothing.
                if (n.bean != null && courseClassListBean != null) {
                    final MyCourseListBean.ListBean myCourseList = (MyCourseListBean.ListBean) n.bean;
                    if (TextUtils.equals(myCourseList.getIsUnlock(), "0")) {
                        // Both checks use whole days: today must be on or after the start date and
                        // strictly before the end date, otherwise the no-term alert is shown.
                        if (compareDate(System.currentTimeMillis(), n.getStartDate()) >= 0 &&
                                compareDate(System.currentTimeMillis(), n.getEndDate()) < 0) {
                            // 记录打开这门课
                            if (!isModuleCompleted(myCourseList) && myCourseList.getIsLearning() != 1) {//未完成且不在学习中
                                recordStudy(myCourseList, courseClassListBean, course.getVideomodulelist().get(currentModuleIndex));
                            }
                            // Only agreeState "1" opens the lesson; "2" opens the agreement
                            // screen, "3" to "5" only show a toast, and any other value does
                            // nothing.
                            if (TextUtils.equals(agreeState, "1")) {
                                startActivity(new Intent(this, MyBoughtCourseDetailActivity.class)
                                        .putExtra("Title", myCourseList.getTitle())
                                        .putExtra("Id", myCourseList.getId())
                                        .putExtra("ChildId", myCourseList.getChildId())
                                        .putExtra("catalogId", courseClassListBean.getId())
                                        .putExtra("chapterTitle", courseClassListBean.getTitle())
                                        .putExtra("type", myCourseList.getType() + "")
                                        .putExtra("lock", myCourseList.getIsUnlock())
                                        .putExtra("courseId", courseId)
                                        .putExtra("courseTitle", courseTitle)
                                        .putExtra("moduleId", course.getVideomodulelist().get(currentModuleIndex).getModule())
                                        .putExtra("myCourseListBean", myCourseList));
                            }else if (TextUtils.equals(agreeState, "2")) {//未签约
                                startActivity(new Intent(this, SignAnAgreementActivity.class)
                                        .putExtra("courseId", courseId)
                                        .putExtra("from", false)
                                );
                            } else if (TextUtils.equals(agreeState, "3")) {
                                CustomToast.makeToast(context, "您的课程已失效，请重新去购买", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(agreeState, "4")) {
                                CustomToast.makeToast(context, "您的课程已失效，请重新去购买", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(agreeState, "5")) {//未付尾款
                                CustomToast.makeToast(context, "未付尾款，请付款后重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showSimpleAlert("提示", "您暂未分配期次，请联系班主任！", "知道啦", null);
                        }

                    } else {
                        // For a lesson whose unlock flag is not "0": with an unlock date already
                        // reached, the user is told to finish the previous lesson; with a future
                        // date, that date is shown; with no date, the no-term alert is shown.
                        if (!TextUtils.isEmpty(courseClassListBean.getUnLockDate())) {
                            if (compareDate(System.currentTimeMillis(), courseClassListBean.getUnLockDate()) >= 0) {
                                showSimpleAlert(" ", "本节课尚未解锁,请先学习上节课吧!", "确定", null);
                            } else {
                                showSimpleAlert("提示", "本课程将于" + courseClassListBean.getUnLockDate() + "解锁", "知道啦", null);
                            }
                        } else {
                            showSimpleAlert("提示", "您暂未分配期次，请联系班主任！", "知道啦", null);
                        }
                    }
                }
            }
        } else if (TextUtils.equals("vod", n.getModuletype())) {
            // Video leaves at depths 1, 2 and 3 all open the player the same way; non-leaf nodes
            // and deeper leaves do nothing on tap.
            if (getNodeDepth(n) == 1 && n.isLeaf()) {
              openVideo(n);
            } else if (getNodeDepth(n) == 2 && n.isLeaf()) {
                openVideo(n);
            } else if (getNodeDepth(n) == 3 && n.isLeaf()) {
                openVideo(n);
            }
        }
    }

    public final void openVideo(Node n){
        // The node's bean must be a MyCourseListBean.ListBean; its module id, title, id and cover
        // go to the player with this screen's course and commodity ids.
        final MyCourseListBean.ListBean myCourseList = (MyCourseListBean.ListBean) n.bean;
        Intent intent=new Intent(this, BKWplayActivity.class);
        intent.putExtra("moduleid",myCourseList.getModuleid());
        intent.putExtra("title",myCourseList.getTitle());
        intent.putExtra("vid",myCourseList.getId());
        intent.putExtra("cover",myCourseList.getCover());
        intent.putExtra("courseid",courseId);
        intent.putExtra("commodityId",commodityId);
        startActivity(intent);
    }

    /**
     * 获取视频列表
     */
    public final void requestVideoList(final int index, final Node n, String module, final boolean isFirst) {
        // Posts account, course id, module key as type, the device IP from NetworkUtils2 and a
        // fixed client marker; a successful response is turned into nodes under n and handed to
        // appendGradeNodes.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getvideolist",
                "【动态视频】获取视频列表", params,
                response -> {
                    dismissDialogs();
                    try {
                        JSONObject objects = new JSONObject(response);
                        final int errcode = objects.optInt("errcode");
                        final String errmsg = objects.optString("errmsg");
                        if (errcode == 0) {
                            appendGradeNodes(Node.jsonBkwListData(n, objects), n, isFirst, objects);

                        } else {
                            // Unlike requestCatalog, no path here touches the refresh spinner.
                            CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissDialogs();
                    showToast(R.string.network_error);
                });
    }

    /**
     * 添加最近学习记录
     */
    public final void recordStudy(MyCourseListBean.ListBean myCourseList, MyCourseListBean myCourseS, MyCourseZy.Videomodulelist videomodulelist) {
        // Tells the server a lesson was opened. Perception lessons (type 5) are sent as type 1
        // without a configureId; every other type is sent as type 0 with the lesson id as
        // configureId. Only failures are shown, as a toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("module", videomodulelist.getModule());
        params.put("type", (myCourseList.getType() == 5 ? 1 : 0) + "");
        params.put("catalogId", myCourseS.getId());
        if (myCourseList.getType() != 5) {
            params.put("configureId", myCourseList.getId());
        }
        // openNode starts the next screen without waiting for this response.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zy/addRecentStudyRecord",
                "【卓优】添加最近学习记录", params,
                response -> {
                    dismissDialogs();
                    try {
                        JSONObject objectt = new JSONObject(response);
                        int errcode = objectt.optInt("errcode");
                        final String errMsg = objectt.optString("errmsg");
                        if (errcode != 0) {
                            CustomToast.makeToast(context, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissDialogs();
                    showToast(R.string.network_error);
                });
    }

    /**
     * Same rebuild and expansion rules as refreshNodesWithCatalog, used by the swipe-refresh path.
     */
    public void refreshNodesWithList(final List<Node> pageList, final Node n) {
        // Stopped first so the spinner ends even when the page is empty or the top-level list
        // comes back empty.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (pageList.size() > 0) {
            for (Node node : pageList) {
                node.setExpand(false);
                node.setIcon(n.iconNoExpand);
            }
            nodes.clear();
            nodes = Node.jsonMyCourseOneData(courseBean);
            if (nodes.size() > 0) {
                nodes.addAll(pageList);
                if (selectedNode != null) {
                    for (Node node : nodes) {
                        if (selectedNode.isLeaf()) {
                            if (TextUtils.equals((String) selectedNode.getParent().getpId(), (String) node.getId())
                                    || TextUtils.equals((String) selectedNode.getpId(), (String) node.getId())) {
                                node.setExpand(true);
                            } else {
                                node.setExpand(false);
                                node.setIcon(n.iconNoExpand);
                            }
                        } else {
                            if (selectedNode.isExpand()) {
                                if (TextUtils.equals((String) selectedNode.getId(), (String) node.getId())
                                        || TextUtils.equals((String) selectedNode.getpId(), (String) node.getId())) {
                                    node.setExpand(true);
                                } else {
                                    node.setExpand(false);
                                    node.setIcon(n.iconNoExpand);
                                }
                            } else {
                                if (TextUtils.equals((String) selectedNode.getpId(), (String) node.getId())) {
                                    node.setExpand(true);
                                } else {
                                    node.setExpand(false);
                                    node.setIcon(n.iconNoExpand);
                                }
                            }
                        }
                    }
                }
                nodeAdapter.resetNodes(nodes, 2);
            }
        } else if (n != null) {
            n.setExpand(false);
            n.setIcon(n.iconNoExpand);
        }
    }

    /**
     * Appends a learn module's first catalog page under n. On a first load it also expands the
     * chapter being studied and presets selectedNode; an empty page collapses n instead.
     */
    public void appendCourseNodes(final List<Node> pageList, final Node n, boolean isFirst, JSONObject objects) {
        if (pageList.size() > 0) {
            n.setExpand(true);
            JSONArray one = objects.optJSONArray("list");
            int mainPosition = 0;
            // Picks the last module whose isLearning is "1"; with none, it stays 0.
            for (int j = 0; j < courseBean.getVideomodulelist().size(); j++) {
                if (courseBean.getVideomodulelist().get(j).getIsLearning().equals("1")) {
                    mainPosition = j;
                }
            }
            //遍历得到正在学习章的下标
            int findIndex = 0;
            Log.i(className, "array" + one.toString());
            // Scans each chapter's inner list and keeps the last chapter index holding a lesson
            // with isLearning "1"; with none, it stays 0.
            for (int i = 0; i < one.length(); i++) {
                JSONObject obj = one.optJSONObject(i);
                Log.i(className, "obj" + obj.toString());
                JSONArray array = obj.optJSONArray("list");
                Log.i(className, "array1" + array.toString());
                for (int k = 0; k < array.length(); k++) {
                    String isLearning = array.optJSONObject(k).optString("isLearning");
                    Log.i(className, "setMyCourseListData: " + isLearning);
                    if (isLearning.equals("1")) {
                        findIndex = i;

                    }
                }
            }
            // Only on the first load. Example: module 2 in progress and chapter 1 holding the
            // current lesson expands node 2_1, and node 0_0_0 becomes selectedNode whether or not
            // it is in that chapter.
            if (isFirst) {
                for (Node node : pageList) {
                    if (TextUtils.equals((String) node.getId(), mainPosition + "_" + findIndex)) {
                        node.setExpand(true);
                    }
                    if (TextUtils.equals((String) node.getId(), "0_0_0")) {
                        selectedNode = node;
                    }
                }
            }
            if (pageList.size() > 0) {
                // Appended rather than replacing, so earlier fetched pages stay in nodes and the
                // adapter alongside this one.
                nodes.addAll(pageList);
                nodeAdapter.addNodes(pageList);
            }
        } else {
            n.setExpand(false);
            n.setIcon(n.iconNoExpand);
        }
    }

    /**
     * Appends a video module's list under n; the response's grade (1, 2 or 3) gives how many
     * levels the list has and so which ids to expand on a first load. Any other grade appends
     * nothing and leaves n as it was.
     */
    public final void appendGradeNodes(final List<Node> pageList, final Node n, boolean isFirst, JSONObject objects) {


        // One level: on a first load the node whose id is the in-progress module index is expanded
        // and 0_0 is preset as selectedNode.
        if (objects.optInt("grade") == 1) {
            if (pageList.size() > 0) {
                n.setExpand(true);
                int mainPosition = 0;
                for (int j = 0; j < courseBean.getVideomodulelist().size(); j++) {
                    if (courseBean.getVideomodulelist().get(j).getIsLearning().equals("1")) {
                        mainPosition = j;
                    }
                }
                if (isFirst) {
                    for (Node node : pageList) {
                        if (TextUtils.equals((String) node.getId(), "" + mainPosition)) {
                            node.setExpand(true);
                        }
                        if (TextUtils.equals((String) node.getId(), "0_0")) {
                            selectedNode = node;
                        }
                    }
                }
                if (pageList.size() > 0) {
                    nodes.addAll(pageList);
                    nodeAdapter.addNodes(pageList);
                }
            } else {
                n.setExpand(false);
                n.setIcon(n.iconNoExpand);
            }
        } else if (objects.optInt("grade") == 2) {
            if (pageList.size() > 0) {
                n.setExpand(true);
                int mainPosition = 0;
                for (int j = 0; j < courseBean.getVideomodulelist().size(); j++) {
                    if (courseBean.getVideomodulelist().get(j).getIsLearning().equals("1")) {
                        mainPosition = j;
                    }
                }

                //遍历得到正在学习章的下标
                int findIndex = 0;
                // Example: configureId found in the onelist of list item 3 with module 1 in
                // progress gives findIndex 3, so node 1_3 is expanded.
                JSONArray one = objects.optJSONArray("list");
                for (int i = 0; i < one.length(); i++) {
                    JSONObject obj = one.optJSONObject(i);
                    JSONArray array = obj.optJSONArray("onelist");
                    for (int k = 0; k < array.length(); k++) {
                        String isLearning = array.optJSONObject(k).optString("vid");
                        if (TextUtils.equals(isLearning, courseBean.getConfigureId())) {
                            findIndex = i;
                        }
                    }
                }
                if (isFirst) {
                    for (Node node : pageList) {
                        if (TextUtils.equals((String) node.getId(), mainPosition + "_" + findIndex)) {
                            node.setExpand(true);
                        }
                        if (TextUtils.equals((String) node.getId(), "0_0_0")) {
                            selectedNode = node;
                        }
                    }
                }
                if (pageList.size() > 0) {
                    nodes.addAll(pageList);
                    nodeAdapter.addNodes(pageList);
                }
            } else {
                n.setExpand(false);
                n.setIcon(n.iconNoExpand);
            }
        } else if (objects.optInt("grade") == 3) {
            if (pageList.size() > 0) {
                n.setExpand(true);
                int mainPosition = 0;
                for (int j = 0; j < courseBean.getVideomodulelist().size(); j++) {
                    if (courseBean.getVideomodulelist().get(j).getIsLearning().equals("1")) {
                        mainPosition = j;
                    }
                }
                //遍历得到正在学习章的下标
                int findIndex = 0;
                int findIndex2 = 0;
                JSONArray one = objects.optJSONArray("list");
                // The last match wins at each level; with no match, both indices stay 0.
                for (int i = 0; i < one.length(); i++) {
                    JSONObject obj = one.optJSONObject(i);
                    JSONArray array = obj.optJSONArray("onelist");
                    for (int k = 0; k < array.length(); k++) {
                        JSONArray array1 = array.optJSONObject(k).optJSONArray("twolist");
                        for (int j = 0; j < array1.length(); j++) {
                            String isLearning = array1.optJSONObject(j).optString("vid");
                            if (TextUtils.equals(isLearning, courseBean.getConfigureId())) {
                                findIndex = i;
                                findIndex2 = k;
                            }
                        }
                    }
                }
                if (isFirst) {
                    for (Node node : pageList) {
                        if (TextUtils.equals((String) node.getId(), mainPosition + "_" + findIndex)) {
                            node.setExpand(true);
                        }
                        if (TextUtils.equals((String) node.getId(), mainPosition + "_" + findIndex + "_" + findIndex2)) {
                            node.setExpand(true);
                        }
                        if (TextUtils.equals((String) node.getId(), "0_0_0_0")) {
                            selectedNode = node;
                        }
                    }
                }
                if (pageList.size() > 0) {
                    nodes.addAll(pageList);
                    nodeAdapter.addNodes(pageList);
                }
            } else {
                n.setExpand(false);
                n.setIcon(n.iconNoExpand);
            }
        }
    }

    /**
     * 请求课程相关进度信息
     * <p>
     * courseid
     * sessionid true string 凭证
     * uid true string 用户id
     */
    public final void requestCourse() {
        // Fetches the course's modules, title, question count and progress; this is the only
        // request that sets courseBean, and every later step depends on it.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        // commodityId is optional and omitted when null or empty.
        if (!TextUtils.isEmpty(commodityId)) {
            params.put("commodityId", commodityId);
        }
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getvideoAndTermLiveModulelistbycid",
                "【班级】获取某个课程的视频和往期直播模块", params,
                response -> {
                    dismissDialogs();
                    try {
                        JSONObject objects = new JSONObject(response);
                        // The whole response is mapped onto MyCourseZy, including errcode and
                        // errmsg, before the code is checked.
                        courseBean = new Gson().fromJson(objects.toString(), MyCourseZy.class);
                        if (courseBean.getErrcode() == 0) {
                            titleView.setText(courseBean.getBanxing());
                            describeView.setText(courseBean.getSubtitle());
                            bindCourse(courseBean);
                        } else {
                            CustomToast.makeToast(context, courseBean.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissDialogs();
                    showToast(R.string.network_error);
                });
    }

    /**
     * Builds the top-level module nodes, creates the adapter on them and loads the first catalog.
     * An empty module list returns at once, leaving nodes and nodeAdapter unset.
     */
    public void bindCourse(final MyCourseZy course) {
        if (course.getVideomodulelist().size() == 0) {
            return;
        }
        if (course.getQueNum() <= 0) {
            queNumberPoint.setVisibility(View.GONE);
        } else {
            queNumberPoint.setVisibility(View.VISIBLE);
        }
        nodes = Node.jsonMyCourseOneData(course);
        // A new adapter replaces any earlier one each time a course response arrives.
        nodeAdapter = new MyCourseListAdapter(4, courseListView, this, nodes, 3, false);
        courseListView.setAdapter(nodeAdapter);
        boolean isLearn = false;//是否在进行中的课程
        // Every learn module flagged isLearning "1" gets its catalog requested with isFirst true,
        // so several flagged modules each send a request.
        for (int j = 0; j < course.getVideomodulelist().size(); j++) {
            if (TextUtils.equals("learn",
                    course.getVideomodulelist().get(j).getModuleType()) && course.getVideomodulelist().get(j).getIsLearning().equals("1")) {
                if (TextUtils.equals("learn", course.getVideomodulelist().get(j).
                        getModuleType()))
                    requestLearnCatalog(0, nodes.get(j), course.getVideomodulelist().get(j), true);
                else if (TextUtils.equals("vod", course.getVideomodulelist().get
                        (j).getModuleType()))
                    requestVideoList(0, nodes.get(j), course.getVideomodulelist().get(j)
                            .getModule(), true);
                isLearn = true;
            }
        }
        // With no in-progress learn module, only module 0 is loaded, as a learn catalog or a video
        // list by its type; any other type loads nothing.
        if (!isLearn) {
            //如果没有进行中的课
            if (TextUtils.equals("learn", course.getVideomodulelist().get(0)
                    .getModuleType()))
                requestLearnCatalog(0, nodes.get(0), course.getVideomodulelist().get(0), true);
            else {
                if (TextUtils.equals("vod", course.getVideomodulelist().get(0).getModuleType()))
                    requestVideoList(0, nodes.get(0), course.getVideomodulelist().get(0).getModule(), true);
            }
        }
        // Taps are routed through onNodeClick with the course captured here, so later taps use
        // this response even if courseBean is replaced.
        nodeAdapter.setListener((node, position) -> onNodeClick(course, node, position));
    }

    /**
     * 刷新学习目录
     * <p>
     * courseId
     * sessionid true string 凭证
     * uid true string 用户id
     */

    public final void requestLearnCatalog(final int p, final Node n, final MyCourseZy.Videomodulelist page,
                                     final boolean isFirst) {
        // Same request as requestCatalog, but the response is appended under n by
        // appendCourseNodes instead of rebuilding the tree; used for the first load of a learn
        // module.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("module", page.getModule());
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zy/getCatalogList",
                "【卓优】新版获取卓优视频目录列表", params,
                response -> {
                    dismissDialogs();
                    try {
                        JSONObject objects = new JSONObject(response);
                        final int errcode = objects.optInt("errcode");
                        final String errmsg = objects.optString("errmsg");
                        if (errcode == 0) {
                            // isFirst passes through so only the initial load moves expansion and
                            // selectedNode to the lesson in progress.
                            appendCourseNodes(Node.jsonMyCourseListData(n, objects), n, isFirst, objects);
                        } else {
                            CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissDialogs();
                    showToast(R.string.network_error);
                });
    }

}
