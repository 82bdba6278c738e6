/*
 * Shows the goods of one course in a grid, taking them from the hosting BuyShopActivity's goodList
 * instead of loading them itself. The course id arrives through the argument bundle built by
 * newInstance. refreshList only fills the adapter once the view exists and the page is visible to
 * the user. It is called from onCreateView, setUserVisibleHint and both retry clicks, and
 * whichever of these comes last does the work.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.talnono.R;

import com.prisavan.activities.BuyShopActivity;
import com.prisavan.bean.CourseGood;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseGoodAdapter4;

public class BuyShopFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Cached so onCreateView inflates and wires the layout only once; later calls return this same
     * view.
     */
    public View rootView;
    /**
     * 课程id
     */
    public String courseId;
    /**
     * 商品adapter
     */
    public CourseGoodAdapter4 adapter;
    /**
     * 数据源
     */
    public List<CourseGood> courseGoods;
    /**
     * Activity
     */
    public BuyShopActivity activity;
    /**
     * gridView
     */
    public GridView gridView;
    /**
     * 网络显示隐藏
     */
    public RelativeLayout rl_network;
    /**
     * 是否可见
     */
    public boolean isVisible = false;
    /**
     * 视图是否创建完成
     */
    public boolean isCreateView = false;


    /**
     * Stores the id under the "courseId" key, which onCreate reads back; unlike a constructor
     * field, the bundle survives fragment recreation.
     */
    public static BuyShopFragment newInstance(String courseId) {
        BuyShopFragment fragment = new BuyShopFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast without a check, so this fragment must be hosted by BuyShopActivity; refreshList
        // reads goodList from it.
        activity = (BuyShopActivity) getActivity();
        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_buy_shop, container, false);
            initViews();
            // Set before refreshList so that the first call can proceed if the page is already
            // visible.
            isCreateView = true;
            refreshList();
        }
        return rootView;
    }
    // 初始化控件
    public final void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.course_split_xlv);
        rl_network = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseGoodAdapter4(getActivity());
        gridView.setAdapter(adapter);

        gridView.setEmptyView(rootView.findViewById(R.id.no_data));
        rootView.findViewById(R.id.no_data).setOnClickListener(this::onNoDataClick);
    }

    public final void refreshList() {
        // setUserVisibleHint can arrive before the view exists, so both flags are required. When
        // goodList is null or empty nothing changes, and the adapter keeps what it showed before.
        if (isCreateView && isVisible) {
            if (activity.goodList != null && activity.goodList.size() > 0) {
                if (courseGoods == null) {
                    courseGoods = new ArrayList<>();
                } else {
                    courseGoods.clear();
                }
                // The id "-99" hands the activity's whole list to the adapter unfiltered. Any
                // other id copies only the goods whose course id equals it; e.g. goods with ids 3,
                // 5, 3 and courseId "3" give two items. courseGoods is reused and cleared, not
                // replaced.
                if (courseId.equals("-99")) {
                    adapter.setGoods(activity.goodList);
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < activity.goodList.size(); i++) {
                        if (activity.goodList.get(i).getCourseId().equals(courseId)) {
                            courseGoods.add(activity.goodList.get(i));
                        }
                    }
                    adapter.setGoods(courseGoods);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_network_refresh) {
            // 刷新
            refreshList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded before refreshList, which checks it.
        isVisible = isVisibleToUser;
        refreshList();
    }

    private void onNoDataClick(View view) {
        refreshList();
    }
}
