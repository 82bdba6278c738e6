/*
 * Lists live courses from a LiveList passed as JSON arguments and keeps each row's live state
 * current. onCreate restores the list and the type, and onCreateView sets the tap handler and
 * calls loadList. loadList copies the courses into the adapter, scrolls to the first course whose
 * end time has not passed and starts refreshRunnable. The runnable updates every visible row and
 * reposts itself every 30 seconds until onDestroy removes it. A tap joins the live channel when
 * type is 1 or shows a hint when type is 2.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.talnono.R;

import app.adapter.LiveListAdapter;
import app.ui.CustomToast;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.LiveList;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;

import app.util.LiveRoomLoader;

public class LiveModuleListFragment extends BaseFragmentNew {
    /**
     * Static, so it is shared across instances; if no live course has ended later than now, each
     * load resets it to the first item.
     */
    public static int currentPosition = 0;     //当前正在直播的课程，默认为第一项
    public LiveList liveList;                  //直播课程列表数据

    public MyListView listView;                 //列表

    /**
     * Decides what a tap does: 1 joins the channel, 2 shows a hint, any other value does nothing.
     */
    public int type = 0;

    public LiveListAdapter adapter;
    public ArrayList<LiveList.Vip_list> vipList;
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Position i sits at child i - firstVisible, so with firstVisible 5 and lastVisible 8
            // children 0 to 3 are updated.
            int firstVisible = listView.getFirstVisiblePosition();

            int lastVisible = listView.getLastVisiblePosition();

            //防止越界异常
            if (lastVisible >= 0) {
                // getLastVisiblePosition returns -1 when no rows are laid out, which skips the
                // loop.
                for (int i = firstVisible; i <= lastVisible; i++) {
                    if (listView.getChildAt(i - firstVisible) != null) {
                        View childAt = listView.getChildAt(i - firstVisible);
                        // The row's view holder is read from the view tag, so the adapter must
                        // store it there.
                        LiveListAdapter.LiveViewHolder holder = (LiveListAdapter.LiveViewHolder) childAt.getTag();
                        adapter.updateLiveState(i, holder);
                    }
                }
            }


            //30秒后再次刷新
            handler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * The list is serialized to JSON in the arguments so onCreate can restore it.
     */
    public static LiveModuleListFragment newInstance(LiveList liveList, int type) {
        Bundle bundle = new Bundle();
        LiveModuleListFragment fragment = new LiveModuleListFragment();
        bundle.putString("livemodulelist", new Gson().toJson(liveList));
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String data = getArguments().getString("livemodulelist");
            liveList = new Gson().fromJson(data, LiveList.class);
            // Defaults to 1 when arguments exist but carry no type key.
            type = getArguments().getInt("type", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_live_module_list, null);

        listView = (MyListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveList.Vip_list vipbean = (LiveList.Vip_list) parent.getItemAtPosition(position);
                if (type == 1) {
                    //进入直播
                    joinChannel(vipbean);
                } else if (type == 2) {
                    //显示观看提示
                    showWatchHint(vipbean);
                }

            }
        });
        loadList();


        return view;
    }

    public final void loadList() {
        vipList = new ArrayList<>();
        if (liveList.getVip_list() != null && liveList.getVip_list().size() > 0) {
            for (int i = 0; i < liveList.getVip_list().size(); i++) {
                LiveList.Vip_list vip_list = liveList.getVip_list().get(i);
                vipList.add(vip_list);
            }
        }
        adapter = new LiveListAdapter(context, vipList);
        listView.setAdapter(adapter);

        //找到第一个尚未结束的直播
        currentPosition = 0;
        for (int i = 0; i < vipList.size(); i++) {
            LiveList.Vip_list vip_list = vipList.get(i);
            // If the end date fails to parse, time stays 0, which counts as already ended.
            long time = 0;
            try {
                time = vip_list.getEndDate().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A course ending in 10 minutes gives a positive difference and becomes
            // currentPosition; if every course has ended, 0 is kept.
            if (time - System.currentTimeMillis() >= 0) {
                currentPosition = i;
                break;
            }
        }
        listView.setSelection(currentPosition);//默认选中当前时间段的直播
        //有可以用的直播条目就启定时器
        if (vipList.size() > 0) {
            //启动定时器,动态修改直播的状态
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        }
    }

    /**
     * 加入一个通道
     */
    public final void joinChannel(LiveList.Vip_list data2) {
        // Context is cast to BaseApiActivity, so the host must be one for the live room to load.
        new LiveRoomLoader((BaseApiActivity) context, data2.getChannelNumber(), data2.getType(), data2
                .getCourseId(), data2.getCourseName()).reloadVideoCode();
    }

    /**
     * 显示提示相关的信息
     */
    public final void showWatchHint(LiveList.Vip_list data) {
        // This local type hides the field; "0", "1" or null show the purchase hint, and any other
        // value shows the not-started hint.
        String type = data.getHomeLiveModuleDateLately();
        if (type != null) {
            if (type.equals("1") || type.equals("0")) {
                CustomToast.makeToast(context, "购买后才能观看", Toast.LENGTH_LONG).show();
            } else {
                CustomToast.makeToast(context, "直播暂未开始~", Toast.LENGTH_LONG).show();
            }
        } else {
            CustomToast.makeToast(context, "购买后才能观看", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting refresh so it no longer touches the list after the fragment is
        // destroyed.
        if (refreshRunnable != null)
            handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
