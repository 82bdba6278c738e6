/*
 * Shows flash-sale commodities held by the host TimeLimitActivity, narrowed to the course id
 * passed in the arguments, with "-99" meaning every course. loadCommodities runs only when the
 * view exists and the page is visible to the user. View creation and setUserVisibleHint both try
 * it, so whichever happens second does the load. The root view is kept after the first creation
 * and reused on later onCreateView calls. The no-data view and the no-network refresh button both
 * rerun the same load.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.talnono.R;

import com.prisavan.activities.TimeLimitActivity;
import com.prisavan.bean.IndexDataTwo;

import java.util.ArrayList;
import java.util.List;

import app.adapter.LimitedSeckillAdapter;

public class TimeLimitFragment extends BaseFragmentNew implements View.OnClickListener {

    public View rootView;
    public String courseId;
    public TimeLimitActivity timeLimitActivity;
    //列表
    public ListView listView;
    //无网络提示
    public RelativeLayout noNetworkLayout;
    //秒杀列表
    public LimitedSeckillAdapter timeLimitAdapter;
    //fragment是否可见
    public boolean visibleToUser=false;
    //视图是否已完成创建
    public boolean viewCreated=false;
    //要显示的商品队列
    public List<IndexDataTwo.commodityList> filteredCommodities;

    public static TimeLimitFragment newInstance(String courseId) {
        TimeLimitFragment fragment = new TimeLimitFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be TimeLimitActivity, because loadCommodities reads its commodities list.
        timeLimitActivity= (TimeLimitActivity) getActivity();
        if(getArguments() != null){
            courseId = getArguments().getString("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only once per instance; later calls return the cached
        // rootView as is.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_time_limit, container, false);
            initViews();
            viewCreated=true;
            loadCommodities();
        }
        return rootView;
    }

    public final void initViews(){
        listView = (ListView) rootView.findViewById(R.id.course_split_xlv);
        noNetworkLayout=(RelativeLayout)rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        timeLimitAdapter = new LimitedSeckillAdapter(getActivity());
        listView.setAdapter(timeLimitAdapter);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        // Tapping the empty-state view retries the load from the activity's current commodity
        // list.
        rootView.findViewById(R.id.no_data).setOnClickListener(v -> {
            loadCommodities();
        });
    }


    public final void loadCommodities(){
        // Both flags are needed: before the view exists the adapter is null, and while hidden the
        // page is not loaded yet.
        if(viewCreated&&visibleToUser) {
            //活动中已有商品数据时才加载
            if (timeLimitActivity.commodities !=null&&timeLimitActivity.commodities.size() > 0){
                if (filteredCommodities == null){
                    filteredCommodities = new ArrayList<IndexDataTwo.commodityList>();
                }else {
                    filteredCommodities.clear();
                }
                //科目课程id为-99，相当于全部
                if (courseId.equals("-99")){
                    // For "-99" the adapter gets the activity's full list directly, and
                    // filteredCommodities stays empty.
                    timeLimitAdapter.setCommodities(timeLimitActivity.commodities);
                    timeLimitAdapter.notifyDataSetChanged();
                }else {
                    //从所有商品中过滤出需要的商品列表
                    for (int i = 0; i < timeLimitActivity.commodities.size(); i++) {
                        // Keeps only the commodities whose course id matches this page's courseId
                        // exactly.
                        if(timeLimitActivity.commodities.get(i).getCourseId().equals(courseId)){
                            filteredCommodities.add(timeLimitActivity.commodities.get(i));
                        }
                    }
                    timeLimitAdapter.setCommodities(filteredCommodities);
                    timeLimitAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //无网络 刷新
            case R.id.no_network_refresh:
                loadCommodities();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before loadCommodities runs, so becoming visible after the view
        // exists triggers the load.
        visibleToUser=isVisibleToUser;
        loadCommodities();
    }
}
