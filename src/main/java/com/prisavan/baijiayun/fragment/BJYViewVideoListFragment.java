/*
 * Shows a course's video catalogue as a one-, two- or three-level list inside the hosting
 * BJYViewVideoAct, and starts playback when an entry is tapped. onCreateView reads the arguments
 * bundle (the nested VideolistOne/Two/Three tree, the list depth, and either a knowledge-point id
 * or a last-viewed title), then initLists shows only the list view for that depth, binds its
 * adapter and click handler, and calls the matching select method to pick the entry that opens
 * first. Selection is shared through static index fields on ViewVideoAct and through the
 * activity's selected item, knowPointId and title fields; click handlers write both before asking
 * the activity for the video address. The mark methods clear every check flag at one level and
 * re-check the item at the stored static indices, so those indices must already be valid.
 */
package com.prisavan.baijiayun.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.fragments.BaseFragmentNew;

import java.util.ArrayList;

import app.adapter.FirstLevelAdapter;
import app.adapter.SecondLevelAdapter;
import app.adapter.VideoChapterAdapter;

/**
 * The two listener interfaces are wired only to the three-level list; the two-level list uses its
 * own anonymous child listener, and the one-level list an item listener.
 */
public class BJYViewVideoListFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {

    public ListView firstLevelListView;
    public ExpandableListView secondLevelListView;
    public ExpandableListView thirdLevelListView;
    public String historyTitle;
    public String kpId;
    /**
     * Depth of the catalogue, read from the bundle key "gradle" with default 2; for any value
     * other than 1, 2 or 3, initLists binds no adapter and sets no listeners.
     */
    public int level = 2;
    public FirstLevelAdapter firstLevelAdapter;
    public SecondLevelAdapter secondLevelAdapter;
    public VideoChapterAdapter thirdLevelAdapter;
    public ArrayList<VideolistOne> videoList;
    public boolean isExpand = false;

    /**
     * Filled by casting getActivity(), so the fragment must be hosted by BJYViewVideoAct or
     * onCreateView throws ClassCastException.
     */
    public BJYViewVideoAct activity;


    public String isShare;

    // 展开第三级列表时，收缩其他列表
    @Override
    public void onGroupExpand(int i) {
        // Collapses every group except the one just expanded and the group holding the current
        // first-level selection, so at most two groups stay open; e.g. with four groups,
        // selectedFirst 1 and group 3 expanded, groups 0 and 2 collapse. The loop bound assumes
        // one group per videoList entry.
        for (int j = 0; j < videoList.size(); j++) {
            if (j != i && j != ViewVideoAct.selectedFirst) {
                thirdLevelListView.collapseGroup(j);
            }
        }
    }

    public String courseId, module;

    /**
     * Static, so the value is shared by every instance and overwritten by each readArguments call.
     */
    public static boolean isPushPage;


    // 直接播放一级列表已选中视频
    public final void selectFirstLevelItem() {
        // 刷新列表
        firstLevelAdapter.notifyDataSetChanged();

        // videoList comes from the bundle and is null when "beanlist" is absent.
        if(videoList == null){
            return;
        }

        //当前点击下标
        for (int i = 0; i < videoList.size(); i++) {
            // The loop does not stop at a match, so the last matching entry wins; kpId, when
            // present, takes precedence over historyTitle, and if nothing matches selectedFirst
            // keeps whatever static value it held before.
            VideolistOne first = videoList.get(i);
            if (!TextUtils.isEmpty(kpId)) {
                if (TextUtils.equals(kpId, first.getVid()))
                    ViewVideoAct.selectedFirst = i;
            } else if (!TextUtils.isEmpty(historyTitle)) {
                if (TextUtils.equals(first.getTitle(), historyTitle))
                    ViewVideoAct.selectedFirst = i;
            }
        }

        if (videoList.size() > 0) {
            try {
                // The static index may be left over from an earlier list; e.g. a stored 5 with
                // three entries throws, and the catch resets the selection to entry 0.
                activity.selectedFirst = videoList.get(ViewVideoAct.selectedFirst);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.selectedFirst = 0;
                activity.selectedFirst = videoList.get(ViewVideoAct.selectedFirst);
            }

            // Only records the id; no playback request is made here.
            activity.knowPointId = activity.selectedFirst.getVid();
            //设置选中index
            videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);
        }
    }

    // 直接播放二级列表已选中视频
    public final void selectSecondLevelItem() {
        // 刷新列表
        secondLevelAdapter.notifyDataSetChanged();


        if(videoList == null){
            return;
        }
        //查找当前点击下标
        for (int i = 0; i < videoList.size(); i++) {
            // Groups with a null child list are skipped while searching; the lookup after the loop
            // falls back past them.
            if (videoList.get(i).getOnelist() != null) {
                // Same search as the first level, one level deeper: the last child whose vid
                // equals kpId (or, without kpId, whose title equals historyTitle) sets both static
                // indices.
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    VideolistTwo second = videoList.get(i).getOnelist().get(j);
                    if (!TextUtils.isEmpty(kpId)) {
                        if (TextUtils.equals(kpId, second.getVid())) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                        }
                    } else if (!TextUtils.isEmpty(historyTitle)) {
                        if (TextUtils.equals(second.getTitle(), historyTitle)) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                        }
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                // Falls back to the first child of the first group that has children when the
                // stored pair no longer fits the list.
                activity.selectedSecond = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // NullPointerException arises when the stored group has a null child list.
                // Example: groups [null, empty, [x, y]] with a stored pair (5, 0) end at
                // selectedFirst 2, selectedSecond 0 and item x; if no group has children the
                // method returns without touching knowPointId.
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.selectedSecond = 0;
                VideolistTwo fallback = null;
                for (int i = 0; i < videoList.size() && fallback == null; i++) {
                    if (videoList.get(i).getOnelist() != null && videoList.get(i).getOnelist().size() > 0) {
                        ViewVideoAct.selectedFirst = i;
                        fallback = videoList.get(i).getOnelist().get(0);
                    }
                }
                if (fallback == null) {
                    return;
                }
                activity.selectedSecond = fallback;
            }

            activity.knowPointId = activity.selectedSecond.getVid();

            //设置选中index
            videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);
            // Opens the group of the selected child so the checked item is visible.
            secondLevelListView.expandGroup(ViewVideoAct.selectedFirst);


        }
    }

    // 直接播放三级列表已选中视频
    public final void selectThirdLevelItem() {
        // 刷新列表
        thirdLevelAdapter.notifyDataSetChanged();


        if(videoList == null){
            return;
        }
        //查找当前点击下标
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    if (videoList.get(i).getOnelist().get(j).getTwolist() != null) {
                        // Searches every grandchild; as above, the last match wins and sets all
                        // three static indices, and groups or children with null lists are
                        // skipped.
                        for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                            VideolistThree third = videoList.get(i).getOnelist().get(j).getTwolist().get(k);
                            if (!TextUtils.isEmpty(kpId)) {
                                if (TextUtils.equals(kpId, third.getVid())) {
                                    ViewVideoAct.selectedFirst = i;
                                    ViewVideoAct.selectedSecond = j;
                                    ViewVideoAct.selectedThird = k;
                                }
                            } else if (!TextUtils.isEmpty(historyTitle)) {
                                if (TextUtils.equals(third.getTitle(), historyTitle)) {
                                    ViewVideoAct.selectedFirst = i;
                                    ViewVideoAct.selectedSecond = j;
                                    ViewVideoAct.selectedThird = k;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                // Same fallback as the other levels, reset to the first available grandchild
                // when the stored triple is out of range.
                activity.selectedThird = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).getTwolist().get(ViewVideoAct.selectedThird);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // Example: a stored triple (0, 3, 0) where group 0 has only two children throws;
                // the scan then picks the first child, in group order, that has a non-empty
                // grandchild list, and selects its first grandchild.
                ViewVideoAct.selectedFirst = 0;
                ViewVideoAct.selectedSecond = 0;
                ViewVideoAct.selectedThird = 0;
                VideolistThree fallback = null;
                for (int i = 0; i < videoList.size() && fallback == null; i++) {
                    if (videoList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < videoList.get(i).getOnelist().size() && fallback == null; j++) {
                        VideolistTwo two = videoList.get(i).getOnelist().get(j);
                        if (two.getTwolist() != null && two.getTwolist().size() > 0) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                            fallback = two.getTwolist().get(0);
                        }
                    }
                }
                if (fallback == null) {
                    return;
                }
                activity.selectedThird = fallback;
            }

            // Unlike the lower levels, no check flag is set here; that is left to
            // markThirdLevelChecked.
            activity.knowPointId = activity.selectedThird.getVid();
            thirdLevelListView.expandGroup(ViewVideoAct.selectedFirst);
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the click unconsumed; taps on three-level entries are handled by
        // the adapter's ChapterClickListener instead.
        return false;
    }


    // 加载Bundle缓存
    public final void readArguments(Bundle bundle) {
        // Bundle keys: kpid holds a knowledge-point id, videohistoryTitle the last viewed title;
        // together they choose which entry is selected first.
        kpId = bundle.getString("kpid"); // 知识点id
        isExpand = bundle.getBoolean("isExpand", false);
        isPushPage = bundle.getBoolean("isPushPage", false);
        historyTitle = bundle.getString("videohistoryTitle"); // 最近一次浏览的标题
        level = bundle.getInt("gradle", 2);   // 列表层级
        isShare = bundle.getString("isshare");
        // Unchecked cast: the entry must be an ArrayList of VideolistOne or a ClassCastException
        // follows; a missing entry yields null.
        videoList = (ArrayList<VideolistOne>) bundle.getSerializable("beanlist");
        courseId = bundle.getString("courseId");
        module = bundle.getString("module");
    }


    public final void initLists(View view) {
        // All three views are looked up whatever the depth; only the one matching level is made
        // visible and configured.
        firstLevelListView = (ListView) view.findViewById(R.id.first_listview);
        secondLevelListView = (ExpandableListView) view.findViewById(R.id.second_level_exlistview);
        thirdLevelListView = (ExpandableListView) view.findViewById(R.id.three_level_exlistview);

        // 显示第几级
        if (level == 1) {
            //一级列表
            firstLevelListView.setVisibility(View.VISIBLE);
            secondLevelListView.setVisibility(View.GONE);
            thirdLevelListView.setVisibility(View.GONE);
            // The relayout_live view is shown in place of the list while the adapter has no items.
            firstLevelListView.setEmptyView(view.findViewById(R.id.relayout_live));
            firstLevelAdapter = new FirstLevelAdapter(context, videoList);
            // 绑定适配器
            firstLevelListView.setAdapter(firstLevelAdapter);
            firstLevelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    MainActivity.playFlag = false;
                    // Records the tapped entry both in the activity and in the static index, then
                    // asks the activity to fetch the video address for its vid.
                    activity.selectedFirst = videoList.get(i);
                    ViewVideoAct.selectedFirst = i;
                    activity.lastTitle = activity.selectedFirst.getCover();
                    activity.knowPointId = activity.selectedFirst.getVid();
                    activity.historyTitle = activity.selectedFirst.getTitle();
                    // 实现点击视频播放视频功能
                    activity.requestVideoAddress(activity.courseId, activity.module, activity.knowPointId, true);
                }
            });

            // Must run after the adapter is created, because selectFirstLevelItem calls
            // notifyDataSetChanged on it.
            selectFirstLevelItem();
        } else if (level == 2) {
            //二级列表
            firstLevelListView.setVisibility(View.GONE);
            secondLevelListView.setVisibility(View.VISIBLE);
            thirdLevelListView.setVisibility(View.GONE);
            secondLevelListView.setGroupIndicator(null);
            secondLevelListView.setDivider(null);
            secondLevelListView.setEmptyView(view.findViewById(R.id.relayout_live));

            // 初始化适配器
            secondLevelAdapter = new SecondLevelAdapter(context, videoList, isShare);

            // 绑定适配器
            secondLevelListView.setAdapter(secondLevelAdapter);
            secondLevelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    MainActivity.playFlag = false;
                    // i is the group position and i1 the child position; returning true consumes
                    // the click.
                    activity.selectedSecond = videoList.get(i).getOnelist().get(i1);
                    ViewVideoAct.selectedFirst = i;
                    ViewVideoAct.selectedSecond = i1;

                    activity.lastTitle = activity.selectedSecond.getCover();

                    activity.knowPointId = activity.selectedSecond.getVid();
                    activity.historyTitle = activity.selectedSecond.getTitle();
                    //   视频播放
                    activity.requestVideoAddress(activity.courseId, activity.module,
                            activity.knowPointId, true);
                    return true;
                }
            });

            // Runs after setAdapter because it refreshes secondLevelAdapter and expands a group of
            // the bound list.
            selectSecondLevelItem();
        } else if (level == 3) {
            //三级列表
            firstLevelListView.setVisibility(View.GONE);
            secondLevelListView.setVisibility(View.GONE);
            thirdLevelListView.setVisibility(View.VISIBLE);
            thirdLevelListView.setGroupIndicator(null);
            thirdLevelListView.setEmptyView(view.findViewById(R.id.relayout_live));

            //初始化适配器
            thirdLevelAdapter = new VideoChapterAdapter(context, videoList, isShare);

            //绑定适配器
            thirdLevelListView.setAdapter(thirdLevelAdapter);
            // Registers this fragment so onGroupExpand keeps only the selected and newly opened
            // groups expanded.
            thirdLevelListView.setOnGroupExpandListener(this);
            thirdLevelListView.setOnChildClickListener(this);

            thirdLevelAdapter.setClickListener(new VideoChapterAdapter.ChapterClickListener() {


                @Override
                public void onChapterClick(int groupPosition, int childPosition, int grandsonPosition) {

                    // Stores the indices statically so markThirdLevelChecked marks this item.
                    activity.selectedThird = videoList.get(groupPosition).getOnelist().get(childPosition).getTwolist().get(grandsonPosition);
                    ViewVideoAct.selectedFirst = groupPosition;
                    ViewVideoAct.selectedSecond = childPosition;
                    ViewVideoAct.selectedThird = grandsonPosition;
                    activity.lastTitle = activity.selectedThird.getCover();

                    activity.knowPointId = activity.selectedThird.getVid();
                    activity.historyTitle = activity.selectedThird.getTitle();
                    //   视频播放

                    activity.requestVideoAddress(activity.courseId, activity.module,
                            activity.knowPointId, true);
                }

            });

            thirdLevelListView.setGroupIndicator(null);
            thirdLevelListView.setDividerHeight(0);
            thirdLevelListView.setChildDivider(null);

            // 设置默认展开
            thirdLevelListView.expandGroup(0);
            // 选择器绘制在列表项上方
            thirdLevelListView.setDrawSelectorOnTop(true);

            // Runs last so the adapter and expand listener are already in place when it expands
            // the selected group.
            selectThirdLevelItem();
        }


    }

    /**
     * Precondition: ViewVideoAct.selectedFirst must be a valid index into videoList and
     * firstLevelAdapter must exist, which holds only when level is 1.
     */
    public void markFirstLevelChecked() {
        if (videoList == null || videoList.size() < 1)
            return;
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).setIscheck(false);
        }
        // Copies the selection into firstIndex before checking it, so firstIndex always names the
        // entry that carries the check flag.
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        videoList.get(ViewVideoAct.firstIndex).setIscheck(true);
        firstLevelAdapter.notifyDataSetChanged();
    }

    public void markSecondLevelChecked() {
        if (videoList == null || videoList.size() < 1)
            return;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    videoList.get(i).getOnelist().get(j).setIscheck(false);
                }
            }
        }
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond;
        // Requires the group at the stored index to have a non-null child list containing the
        // stored child index, otherwise this line throws.
        videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex).setIscheck(true);
        // Expands the group so the newly checked child is visible; needs the two-level adapter,
        // which exists only when level is 2.
        secondLevelListView.expandGroup(ViewVideoAct.firstIndex);
        secondLevelAdapter.notifyDataSetChanged();
    }

    public void markThirdLevelChecked() {
        if (videoList == null || videoList.size() < 1)
            return;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    if (videoList.get(i).getOnelist().get(j).getTwolist() != null)
                        for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                            // Clears every grandchild flag first so only one item stays checked
                            // after the line below.
                            videoList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                        }
                }
            }
        }
        ViewVideoAct.firstIndex = ViewVideoAct.selectedFirst;
        ViewVideoAct.secondIndex = ViewVideoAct.selectedSecond;
        ViewVideoAct.thirdIndex = ViewVideoAct.selectedThird;
        // Needs all three stored indices to point at an existing grandchild; they are set by
        // onChapterClick or selectThirdLevelItem.
        videoList.get(ViewVideoAct.firstIndex).getOnelist().get(ViewVideoAct.secondIndex).getTwolist().get(ViewVideoAct.thirdIndex).setIscheck(true);
        thirdLevelAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_video_list_fragment_layout, container, false);

        // context must be set before initLists, since each adapter is constructed with it.
        context = getActivity();
        activity = (BJYViewVideoAct) getActivity();

        // Without arguments no list or adapter is set up, so the select and mark methods, which
        // use the current level's adapter, cannot be used for this instance.
        if (getArguments() == null) {
            return view;
        }
        readArguments(getArguments());

        initLists(view);

        return view;
    }

}
