/*
 * Shows the documents in the host activity's pdfList and opens a tapped one in PDFLookActivity.
 * While the host is editing, a tap instead toggles that position in the host's selection.
 * onCreateView stores the host activity before initListView, because that method reads
 * activity.pdfList, and the adapter is built on that same list.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.offline.activity.PDFLookActivity;

import app.cache.CacheAdapter;

import download.VideoDownloadManager;

/**
 * 文档缓存fragment
 */
@SuppressLint("ValidFragment")
public class MyCacheInHandoutFragment extends BaseFragmentNew {
    //管理下载的item
    public  VideoDownloadManager cacheManager;
    //显示已缓存讲义的listview
    public  ListView listView;
    /**
     * Set in onCreateView by casting getActivity(), so the fragment requires a MyCacheInActivity
     * host.
     */
    public  MyCacheInActivity activity;
    /**
     * Built on the host's pdfList; refreshList only redraws it.
     */
    public CacheAdapter adapter;

    public final void initListView(View v) {
        listView = (ListView) v.findViewById(R.id.handout_lv);
        // The choice between the empty header and the list is made once at creation; refreshList
        // does not repeat it.
        if(activity.pdfList.size()==0){
            v.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            v.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter = new CacheAdapter(activity,activity.pdfList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getHostActivity(MyCacheInHandoutFragment.this).editing) {
                    if (getHostActivity(MyCacheInHandoutFragment.this).isSelected(position)) {
                        // Boxing selects remove(Object), so the entry with this value is removed,
                        // not the element at this index.
                        getHostActivity(MyCacheInHandoutFragment.this).selectedIndexes.remove(new Integer(position));
                        ((CacheAdapter.CacheViewHolder) view.getTag()).selectBox.setSelected(false);
                    } else {
                        getHostActivity(MyCacheInHandoutFragment.this).selectedIndexes.add(new Integer(position));
                        ((CacheAdapter.CacheViewHolder) view.getTag()).selectBox.setSelected(true);
                    }
                    getHostActivity(MyCacheInHandoutFragment.this).updateSelectionUi();
                }else {
                    // position indexes the same pdfList that backs the adapter; the viewer
                    // receives its save path, url and label as extras.
                    Intent intent = new Intent(getAppContext(MyCacheInHandoutFragment.this),PDFLookActivity.class);
                    DownloadPDFInfo downloadPDFInfo = getHostActivity(MyCacheInHandoutFragment.this).pdfList.get(position);
                    intent.putExtra("pdfPath",downloadPDFInfo.getFileSavePath());
                    intent.putExtra("pdfUrl",downloadPDFInfo.getUrl());
                    intent.putExtra("pdfName",downloadPDFInfo.getLabel());
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has built the adapter.
     */
    public  void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null, false);
        cacheManager = VideoDownloadManager.getInstance();
        // Must be assigned before initListView, which reads activity.pdfList.
        activity = (MyCacheInActivity) getActivity();
        initListView(view);
        return view;
    }

    @SuppressLint("ValidFragment")
    public MyCacheInHandoutFragment() {}

    public static MyCacheInActivity getHostActivity(MyCacheInHandoutFragment fragment) {
        return fragment.activity;
    }

    public static Context getAppContext(MyCacheInHandoutFragment fragment) {
        return fragment.context;
    }
}
