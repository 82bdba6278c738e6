/*
 * Presents completed VodDownloadManager downloads as one row per category label, preceded by a
 * downloading row whenever unfinished downloads exist. groupDownloads pulls both lists, sets
 * hasDownloading and rebuilds groupedItems; the adapter then derives row count, row content and
 * item lookup from those two fields, and the click listener uses the same offset to choose which
 * activity to start. The data is regrouped when the view is created and on every resume.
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
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.zhanshi.ZhanShiDownloadInfo;
import download2.VodDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZhanShiDownloadedFragment extends BaseNetFragment {
    private ListView listView;
    private LinearLayout emptyView;

    public ZhanShiDownloadedAdapter adapter;
    /**
     * Holds one ArrayList of ZhanShiDownloadInfo per distinct category label found among finished
     * downloads.
     */
    public ArrayList groupedItems = new ArrayList();
    private List<ZhanShiDownloadInfo> downloadedInfos;
    private List<ZhanShiDownloadInfo> downloadingInfos;
    private VodDownloadManager downloadManager;
    /**
     * Drives the one-row offset used by the adapter and the click handler; it must match the
     * groups before notifyDataSetChanged.
     */
    private boolean hasDownloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aliyun_offline_downloaded, container, false);
        listView = (ListView) v.findViewById(R.id.lv_offline_downloaded);
        emptyView = (LinearLayout) v.findViewById(R.id.download_none_img);

        downloadManager = VodDownloadManager.getInstance();
        // The first grouping happens before the adapter exists, so its first getCount already sees
        // real data.
        groupDownloads();
        adapter = new ZhanShiDownloadedAdapter();
        listView.setAdapter(adapter);
        // Displayed when getCount is 0: nothing finished and nothing in progress.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasDownloading) {
                    // Only with unfinished downloads does position 0 open the downloading screen
                    // instead of a group.
                    if (position == 0) {
                        startActivity(new Intent(context, ZhanShiDownloadingActivity.class));
                    } else {
                        Intent intent = new Intent(context, OffLineZhanShiDownloadedActivity.class);
                        // The adapter's getItem subtracts one while the downloading row is shown,
                        // so position 1 yields groupedItems.get(0); that list goes out under
                        // "listobj".
                        intent.putParcelableArrayListExtra("listobj",(ArrayList)parent.getItemAtPosition(position));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, OffLineZhanShiDownloadedActivity.class);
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
        // Keeps the groups current after the user returns from the downloading or group screens.
        refresh();
    }

    public void refresh() {
        groupDownloads();
        try {
            // Guards against refresh arriving before onCreateView; groupDownloads has already run
            // either way.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Exceptions are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    private void groupDownloads() {
        // Without a manager the stale lists and flag from the previous call are reused.
        if (downloadManager != null) {
            downloadedInfos = downloadManager.getFinishedInfos();
            downloadingInfos = downloadManager.getUnfinishedInfos();
            if(downloadingInfos.size() > 0){
                hasDownloading = true;
            }else {
                hasDownloading = false;
            }
        }

        // Example: labels P, Q, P, P give P with three items and Q with one; with no unfinished
        // items getCount is 2.
        Map<String,List<ZhanShiDownloadInfo>> downloadmap = new HashMap<>();
        if(downloadedInfos != null && downloadedInfos.size() > 0) {
            for (ZhanShiDownloadInfo downloadinfo : downloadedInfos) {
                List<ZhanShiDownloadInfo> downloadedList = downloadmap.get(downloadinfo.getCategorylabel());
                if (downloadedList == null) {
                    downloadedList = new ArrayList<>();
                    downloadedList.add(downloadinfo);
                    downloadmap.put(downloadinfo.getCategorylabel(), downloadedList);
                } else {
                    downloadedList.add(downloadinfo);
                }
            }
        }

        // Emptied before refilling so groups from a previous refresh do not linger.
        groupedItems.clear();
        if (downloadmap != null && downloadmap.size() > 0) {
            Set<String> s = downloadmap.keySet();
            // Iteration follows HashMap key order, so categories may appear in any order.
            for (String key : s) {
                groupedItems.add(downloadmap.get(key));
            }
        }
    }

    private class ZhanShiDownloadedAdapter extends BaseAdapter {
        /**
         * Fixed when the adapter is built; row inflation below goes through getContext().
         */
        private Context context = getActivity();
        private final LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            if (hasDownloading) {
                // The extra one accounts for the downloading row at position 0.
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
            // Returns the raw position as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ZhanShiViewHolder viewHolder = null;
            // Inflate once and cache the TextViews in a tag-held holder; reused rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ZhanShiViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_downloaded_item, null);
                viewHolder.labelText = (TextView) convertView.findViewById(R.id.tv_downloaded_categorylabel);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_downloaded_category_itemsize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ZhanShiViewHolder) convertView.getTag();
            }

            if (hasDownloading) {
                if (i == 0) {
                    viewHolder.labelText.setText("正在下载...");
                    // Shows a fixed label and the total number of unfinished items.
                    viewHolder.sizeText.setText(downloadingInfos.size() + "个视频");
                } else {
                    ArrayList downloadedList = (ArrayList) getItem(i);
                    // Items in one bucket share a label, so the first item names the whole group.
                    viewHolder.labelText.setText(((ZhanShiDownloadInfo) downloadedList.get(0)).getCategorylabel());
                    viewHolder.sizeText.setText(downloadedList.size() + "个视频");
                }
            } else {
                ArrayList downloadedList = (ArrayList) getItem(i);
                viewHolder.labelText.setText(((ZhanShiDownloadInfo) downloadedList.get(0)).getCategorylabel());
                viewHolder.sizeText.setText(downloadedList.size() + "个视频");
            }

            return convertView;
        }
    }

    class ZhanShiViewHolder {
        TextView labelText;
        TextView sizeText;
    }
}
