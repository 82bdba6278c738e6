/*
 * Shows finished downloads grouped by category label, with an extra leading row for unfinished
 * downloads whenever the shared DownloadManager2 reports any. groupDownloads reads the finished
 * and unfinished lists, buckets the finished ones by label into groupedItems and sets
 * hasDownloading. The inner adapter and the click listener both read that state to map list
 * positions to rows. onResume regroups and notifies the adapter, so the list reflects downloads
 * that changed while another screen was showing.
 */
package cn.talnono.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.offline.DownloadInfo;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.offline.OffLineDownloadedActivity;
import cn.talnono.questionnew.BaseNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AliyunDownloadedFragment extends BaseNetFragment {
    private ListView listView;
    private LinearLayout emptyView;

    public AliyunDownloadedAdapter adapter;
    /**
     * Raw list whose elements are themselves lists of DownloadInfo, one per category label; a
     * label appears only if at least one finished download carries it.
     */
    public ArrayList groupedItems = new ArrayList();
    private List<DownloadInfo> downloadedInfos;
    private List<DownloadInfo> downloadingInfos;
    private DownloadManager2 downloadManager;
    /**
     * Decides whether position 0 is the synthetic downloading row; getCount, getItem, getView and
     * the click listener all shift positions by one when it is true.
     */
    private boolean hasDownloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aliyun_offline_downloaded, container, false);
        listView = (ListView) v.findViewById(R.id.lv_offline_downloaded);
        emptyView = (LinearLayout) v.findViewById(R.id.download_none_img);

        downloadManager = DownloadManager2.getInstance();
        // Grouping runs before the adapter is attached so the first layout pass already has rows.
        groupDownloads();
        adapter = new AliyunDownloadedAdapter();
        listView.setAdapter(adapter);
        // Shown by the ListView whenever getCount returns 0, that is, with no finished groups and
        // no unfinished downloads.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasDownloading) {
                    // Position 0 is the downloading row only while hasDownloading is true;
                    // otherwise every position is a category group.
                    if (position == 0) {
                        startActivity(new Intent(context, ALiYunDownloadingActivity.class));
                    } else {
                        Intent intent = new Intent(context, OffLineDownloadedActivity.class);
                        // getItemAtPosition goes through the adapter's getItem, which already
                        // subtracts the leading row, so position 2 yields groupedItems.get(1);
                        // that group's list is passed under the key "listobj".
                        intent.putParcelableArrayListExtra("listobj",(ArrayList)parent.getItemAtPosition(position));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, OffLineDownloadedActivity.class);
                    intent.putParcelableArrayListExtra("listobj",(ArrayList)parent.getItemAtPosition(position));
                    startActivity(intent);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Regrouping on every resume picks up downloads that finished or started elsewhere.
        refresh();
    }

     public void refresh() {
        groupDownloads();
        try {
            // Any exception from the notify is printed and swallowed; groupedItems has already
            // been rebuilt by then.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void groupDownloads() {
        // With a null manager the previous lists and flag are kept, and grouping below reuses the
        // old downloadedInfos.
        if (downloadManager != null) {
            downloadedInfos = downloadManager.getFinishedInfos();
            downloadingInfos = downloadManager.getUnfinishedInfos();
            if(downloadingInfos.size() > 0){
                hasDownloading = true;
            }else {
                hasDownloading = false;
            }
        }

        // Example: finished items labelled A, B, A give {A: [first, third], B: [second]}, so two
        // group rows; with one unfinished item getCount is 3.
        Map<String,List<DownloadInfo>> downloadmap = new HashMap<>();
        if(downloadedInfos != null && downloadedInfos.size() > 0) {
            for (DownloadInfo downloadinfo : downloadedInfos) {
                List<DownloadInfo> downloadedList = downloadmap.get(downloadinfo.getCategorylabel());
                if (downloadedList == null) {
                    downloadedList = new ArrayList<>();
                    downloadedList.add(downloadinfo);
                    downloadmap.put(downloadinfo.getCategorylabel(), downloadedList);
                } else {
                    downloadedList.add(downloadinfo);
                }
            }
        }

        // Cleared and refilled in place, so the list object the adapter reads stays the same
        // across refreshes.
        groupedItems.clear();
        if (downloadmap != null && downloadmap.size() > 0) {
            Set<String> s = downloadmap.keySet();
            // Row order follows HashMap key iteration, not the order the manager returned the
            // downloads in.
            for (String key : s) {
                groupedItems.add(downloadmap.get(key));
            }
        }
    }

    private class AliyunDownloadedAdapter extends BaseAdapter {
        /**
         * Captured once when the adapter is built in onCreateView; getView inflates through
         * getContext() instead.
         */
        private Context context = getActivity();
        private final LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            if (hasDownloading) {
                return 1 + groupedItems.size();

            } else {
                return groupedItems.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // While downloads are running, row 0 is the "downloading" entry
            if (hasDownloading) {
                return groupedItems.get(i - 1);
            } else {
                return groupedItems.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AliyunViewHolder viewHolder = null;
            // Standard holder reuse: a recycled row keeps its two TextViews in the tag, avoiding
            // repeated findViewById.
            if (convertView == null) {
                viewHolder = new AliyunViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_downloaded_item, null);
                viewHolder.labelText = (TextView) convertView.findViewById(R.id.tv_downloaded_categorylabel);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_downloaded_category_itemsize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AliyunViewHolder) convertView.getTag();
            }

            if (hasDownloading) {
                if (i == 0) {
                    viewHolder.labelText.setText("正在下载...");
                    // The downloading row shows a fixed label and the number of unfinished items,
                    // not a per-category count.
                    viewHolder.sizeText.setText(downloadingInfos.size() + "个视频");
                } else {
                    ArrayList downloadedList = (ArrayList) getItem(i);
                    // Every item in a group shares the group's label by construction, so the first
                    // item supplies it.
                    viewHolder.labelText.setText(((DownloadInfo) downloadedList.get(0)).getCategorylabel());
                    viewHolder.sizeText.setText(downloadedList.size() + "个视频");
                }
            } else {
                ArrayList downloadedList = (ArrayList) getItem(i);
                viewHolder.labelText.setText(((DownloadInfo) downloadedList.get(0)).getCategorylabel());
                viewHolder.sizeText.setText(downloadedList.size() + "个视频");
            }

            return convertView;
        }
    }

    class AliyunViewHolder {
        TextView labelText;
        TextView sizeText;
    }
}
