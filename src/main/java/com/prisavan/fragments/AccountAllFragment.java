/*
 * Shows the account's full detail list inside AccountDetailActivity. It builds an XListView over
 * the activity's listData, using an AccountDetailAdapter in mode 1. Pull-to-refresh and load-more
 * are handed to the activity. finishLoading stops both list indicators.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.view.xlist.XListView;

import app.adapter.AccountDetailAdapter;
import app.util.DateUtil;
import app.util.AppUtils;

/**
 * 资产管理-全部明细
 */
public class AccountAllFragment extends Fragment implements XListView.XListViewListener{

    public  View rootView;
    public XListView listView;
    public AccountDetailAdapter adapter;
    public AccountDetailActivity activity;

    /**
     * Needs rootView and activity set first, which onCreateView does before calling it. The
     * adapter is built only when absent, so a recreated view reuses the existing one.
     */
    public final void setupList(){
        listView = (XListView) rootView.findViewById(R.id.id_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        if(adapter==null){
            adapter = new AccountDetailAdapter(getActivity(),activity.listData,1);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Stops both indicators because either gesture may have started the load. The refresh time is
     * stamped only when asked.
     */
    public void finishLoading(boolean needUpdateTime){
        listView.stopRefresh();
        listView.stopLoadMore();
        if(needUpdateTime){
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AccountDetailActivity) getActivity();
        // Inflated without a parent, so the container plays no part in the root's layout params.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account, null);
        setupList();
        return rootView;
    }


    @Override
    public void onRefresh() {
        // Paging is turned back on with every refresh, even if it was switched off elsewhere.
        listView.setPullLoadEnable(true);
        activity.onRefresh();
    }

    @Override
    public void onLoadMore() {
        activity.onLoadMore();
    }

}
