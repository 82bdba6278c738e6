/*
 * Shows completed downloads grouped by category label, one row per category with its video count.
 * loadGroups takes the finished infos from DownloadManager2, buckets them into one list per label
 * and refills the shared groups list that the adapter reads. reloadData runs on every resume,
 * redraws the list and toggles the empty view. When the host activity is in edit mode, taps toggle
 * positions in its selectedPositions and deleteSelected removes those groups' downloads, files and
 * rows. Outside edit mode, a tap opens a detail screen with that group's list.
 */
package cn.talnono.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import app.download4.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.ex.DbException;

public class DownloadedFragment extends BaseNetFragment {

    private ListView listView;
    /**
     * Each element is an ArrayList<DownloadInfo> holding every finished download that shares one
     * category label; the raw type forces casts wherever it is read.
     */
    public ArrayList groups = new ArrayList();
    public DownloadedAdapter adapter;
    private LinearLayout emptyView;
    private DownloadManager2 downloadManager;
    private List<DownloadInfo> downloadInfos;
    private OffLineManageActivity manageActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_downloaded, container, false);
        listView = (ListView) view.findViewById(R.id.lv_offline_downloaded);
        emptyView = (LinearLayout) view.findViewById(R.id.download_none_img);
        downloadManager = DownloadManager2.getInstance();
        // The fragment must be hosted by OffLineManageActivity, since editMode, selectedPositions
        // and the selection callbacks are all read from this cast reference.
        manageActivity = (OffLineManageActivity) getActivity();

        loadGroups();

        adapter = new DownloadedAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (manageActivity.editMode) {
                    if (manageActivity.isSelected(position)) {
                        // Passing an Integer object makes a List pick remove(Object), so the
                        // position value is removed rather than the entry stored at that index.
                        manageActivity.selectedPositions.remove(new Integer(position));
                        ((DownloadedViewHolder)view.getTag()).checkBox.setSelected(false);
                    }else{
                        manageActivity.selectedPositions.add(new Integer(position));
                        ((DownloadedViewHolder)view.getTag()).checkBox.setSelected(true);
                    }
                    // Lets the activity react to the new selection count after the set and the
                    // checkbox have both changed.
                    manageActivity.onSelectionChanged();
                } else {
                    Intent intent = new Intent(getContext(), OffLineDownloadedActivity.class);
                    // The row's whole group list goes to the detail screen under the key listobj.
                    intent.putParcelableArrayListExtra("listobj", (ArrayList) parent.getItemAtPosition(position));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    private void loadGroups() {
        if (downloadManager != null) {
            downloadInfos = downloadManager.getFinishedInfos();
        }
        // Because this is a HashMap, groups come out in the map's iteration order, not download
        // order, so a row position says nothing about when its items finished.
        Map<String, List<DownloadInfo>> tempGroup = new HashMap<>();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo info : downloadInfos) {
                // An info with a null label is still grouped, since HashMap accepts a null key;
                // all such infos share one row.
                List<DownloadInfo> list = tempGroup.get(info.getCategorylabel());
                if (list == null) {
                    list = new ArrayList<DownloadInfo>();
                    list.add(info);
                    tempGroup.put(info.getCategorylabel(), list);
                } else {
                    list.add(info);
                }
            }
        }
        // groups is cleared on every reload, so with nothing downloaded it stays empty and the empty
        // view is shown.
        groups.clear();
        if (tempGroup != null && tempGroup.size() > 0) {
            Set<String> keys = tempGroup.keySet();
            for (String k : keys) {
                groups.add(tempGroup.get(k));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    /**
     * 刷新
     */
    public void refreshData() {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Unlike refreshData, this rebuilds groups from the manager first, so downloads finished
     * meanwhile appear as new rows or higher counts.
     */
    public void reloadData() {
        loadGroups();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateEmptyView();
    }

    public void updateEmptyView() {
        if (groups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            // With nothing left to select, edit mode is left so the activity does not stay in a
            // selection state over an empty list.
            if (manageActivity.editMode) {
                manageActivity.exitEditMode();
            }
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * 删除选中项目
     */
    public void deleteSelected(){
        // Groups are collected before any removal because removing first would shift later
        // indexes: with 0 and 1 selected, deleting group 0 would make old group 1 the new index 0.
        ArrayList removeGroups = new ArrayList();
        for (Integer index:manageActivity.selectedPositions){
            removeGroups.add(groups.get(index));
        }

        for (Object object:removeGroups){

            ArrayList<DownloadInfo> infos =(ArrayList<DownloadInfo>)object;
            for (DownloadInfo info:infos){
                try {
                    downloadManager.removeDownload(info);
                    // A DbException from removeDownload skips the file delete for that info, but
                    // the group is still dropped from the list below.
                    FileUtils.deleteFile(info.getFileSavePath());
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            groups.remove(object);
        }
        updateEmptyView();
    }

    private class DownloadedAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private Context context = getActivity();

        DownloadedAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View convertView;
            DownloadedViewHolder holder;
            if (view == null) {
                holder = new DownloadedViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_downloaded_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_downloaded_update);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_downloaded_categorylabel);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_downloaded_category_itemsize);
                convertView.setTag(holder);
            } else {
                convertView = view;
                holder = (DownloadedViewHolder) view.getTag();
            }
            ArrayList history = (ArrayList) getItem(position);
            // Every group is created with one info already added, so index 0 exists and its label
            // names the whole row.
            DownloadInfo info = (DownloadInfo) history.get(0);

            holder.titleText.setText(info.getCategorylabel());
            holder.sizeText.setText(history.size() + "个视频");

            if (manageActivity.editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Both branches are needed because rows are recycled and may carry another
                // position's checked state.
                if (manageActivity.isSelected(position)){
                    holder.checkBox.setSelected(true);
                }else{
                    holder.checkBox.setSelected(false);
                }
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    class DownloadedViewHolder {
        CheckBox checkBox;
        TextView titleText;
        TextView sizeText;
    }
}
