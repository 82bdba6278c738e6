/*
 * Shows the handout list of MyCachedListActivity and reads and writes that activity's state
 * directly. editMode decides what a tap does, and selectedItems with updateSelectionUi() hold the
 * shared selection, so this list and the activity's delete controls stay in step.
 */
package com.prisavan.download.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.MyCachedListActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.PDFLookActivity;

import app.download.adapter.CachedVideoAdapter;

/**
 * 课件缓存列表: the module's downloaded handouts (the activity's pdfDownloads). A tap opens the
 * downloaded file in the PDF viewer; in edit mode it toggles the row's selection.
 */
public class CachedPDFFragment extends BaseFragmentNew {
    public ListView listView;
    public CachedVideoAdapter adapter;
    public MyCachedListActivity cachedListActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be hosted by MyCachedListActivity; any other host fails this cast.
        cachedListActivity = (MyCachedListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_choose_video_down, container, false);
        listView = rv.findViewById(R.id.choose_down_listview);
        listView.setEmptyView(rv.findViewById(R.id.id_ll_top));
        // The adapter is built from the activity alone, not from a list passed here.
        adapter = new CachedVideoAdapter(cachedListActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadInfo info = (DownloadInfo) parent.getItemAtPosition(position);
                if (cachedListActivity.editMode) {
                    // Toggles the row's checkbox through its holder so the whole list need not be
                    // redrawn.
                    CachedVideoAdapter.VideoViewHolder tag = (CachedVideoAdapter.VideoViewHolder) view.getTag();
                    if (cachedListActivity.isSelected(info)) {
                        cachedListActivity.selectedItems.remove(info);
                        tag.checkBox.setChecked(false);
                    } else {
                        cachedListActivity.selectedItems.add(info);
                        tag.checkBox.setChecked(true);
                    }
                    cachedListActivity.updateSelectionUi();
                } else {
                    // Opens the viewer with the saved file path and the download title as its
                    // name.
                    startActivity(new Intent(context, PDFLookActivity.class)
                            .putExtra("pdfPath", info.getFilesavepath())
                            .putExtra("pdfName", info.getDownloadtitle()));
                }
            }
        });
        return rv;
    }

    /**
     * adapter is null until onCreateView() runs, so the activity may call this before the view
     * exists.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
