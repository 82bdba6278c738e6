/*
 * Lists finished downloads held by DownloadCache, bucketed by category label, plus one leading row
 * that appears only while the cache reports unfinished downloads. groupDownloads fills
 * groupedItems and hasDownloading; the adapter and item-click handler both depend on that pair to
 * turn a list position into either the downloading screen or a group. Regrouping happens at view
 * creation and again on each onResume, followed by an adapter notify.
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
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import cn.talnono.questionnew.BaseNetFragment;
import app.download.DownloadCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Same layout as the other download lists, but backed by DownloadCache and
 * BaijiayunDownloadInfo; each row opens one category's finished videos.
 */
public class BaijiayunDownloadedFragment extends BaseNetFragment {
    private ListView listView;
    private LinearLayout emptyView;

    public BaijiayunDownloadedAdapter adapter;
    /**
     * Each element is an ArrayList of BaijiayunDownloadInfo sharing one category label; rebuilt by
     * groupDownloads and read by the adapter.
     */
    public ArrayList groupedItems = new ArrayList();
    private List<BaijiayunDownloadInfo> downloadedInfos;
    private List<BaijiayunDownloadInfo> downloadingInfos;
    private DownloadCache downloadManager;
    /**
     * When true, every position except 0 maps to groupedItems at position minus one.
     */
    private boolean hasDownloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aliyun_offline_downloaded, container, false);
        listView = (ListView) v.findViewById(R.id.lv_offline_downloaded);
        emptyView = (LinearLayout) v.findViewById(R.id.download_none_img);

        // Unlike the other managers, the cache is obtained with the fragment's context.
        downloadManager = DownloadCache.getInstance(context);
        groupDownloads();
        adapter = new BaijiayunDownloadedAdapter();
        listView.setAdapter(adapter);
        // The empty view appears only when there are neither finished groups nor unfinished
        // downloads.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasDownloading) {
                    // Row 0 is the downloading entry only while unfinished downloads exist;
                    // otherwise it is the first category group.
                    if (position == 0) {
                        startActivity(new Intent(context, BaijiyunDownloadingActivity.class));
                    } else {
                        Intent intent = new Intent(context, OffLineBaiJiaYunDownloadedActivity.class);
                        // parent.getItemAtPosition calls the adapter's getItem, which removes the
                        // leading-row offset; the whole group list for the tapped category is sent
                        // as "listobj".
                        intent.putParcelableArrayListExtra("listobj",(ArrayList)parent.getItemAtPosition(position));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, OffLineBaiJiaYunDownloadedActivity.class);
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
        // Regrouping here reflects downloads that completed or were removed while the fragment was
        // in the background.
        refresh();
    }

    public void refresh() {
        groupDownloads();
        try {
            // Skips the notify when refresh is called before onCreateView has created the adapter;
            // the grouping above still runs.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Failures are only printed; the list keeps whatever it last drew.
            e.printStackTrace();
        }
    }

    private void groupDownloads() {
        // A null cache leaves downloadedInfos, downloadingInfos and the flag at their previous
        // values.
        if (downloadManager != null) {
            downloadedInfos = downloadManager.getFinishedInfos();
            downloadingInfos = downloadManager.getUnfinishedInfos();
            if(downloadingInfos.size() > 0){
                hasDownloading = true;
            }else {
                hasDownloading = false;
            }
        }

        // Example: finished items with labels X, X, Y produce two buckets, X with two items and Y
        // with one; the X row then shows a count of 2.
        Map<String,List<BaijiayunDownloadInfo>> downloadmap = new HashMap<>();
        if(downloadedInfos != null && downloadedInfos.size() > 0) {
            for (BaijiayunDownloadInfo downloadinfo : downloadedInfos) {
                List<BaijiayunDownloadInfo> downloadedList = downloadmap.get(downloadinfo.getCategorylabel());
                if (downloadedList == null) {
                    downloadedList = new ArrayList<>();
                    downloadedList.add(downloadinfo);
                    downloadmap.put(downloadinfo.getCategorylabel(), downloadedList);
                } else {
                    downloadedList.add(downloadinfo);
                }
            }
        }

        // The same ArrayList object is emptied and refilled, so the adapter always reads current
        // groups through this field.
        groupedItems.clear();
        if (downloadmap != null && downloadmap.size() > 0) {
            Set<String> s = downloadmap.keySet();
            // Group order comes from HashMap iteration and need not match the order of
            // getFinishedInfos.
            for (String key : s) {
                groupedItems.add(downloadmap.get(key));
            }
        }
    }

    private class BaijiayunDownloadedAdapter extends BaseAdapter {
        /**
         * Set at adapter construction; getView does not use these two fields and inflates via
         * getContext().
         */
        private Context context = getActivity();
        private final LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            if (hasDownloading) {
                // One extra row on top of the groups for the downloading entry.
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
            // The position doubles as the row id; no stable ids are derived from the data.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            BaijiayunViewHolder viewHolder = null;
            // A fresh row is inflated and its TextViews cached in a holder; recycled rows fetch
            // the holder from the tag.
            if (convertView == null) {
                viewHolder = new BaijiayunViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_downloaded_item, null);
                viewHolder.labelText = (TextView) convertView.findViewById(R.id.tv_downloaded_categorylabel);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_downloaded_category_itemsize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BaijiayunViewHolder) convertView.getTag();
            }

            if (hasDownloading) {
                if (i == 0) {
                    viewHolder.labelText.setText("正在下载...");
                    // The count here is the total of unfinished items across all categories.
                    viewHolder.sizeText.setText(downloadingInfos.size() + "个视频");
                } else {
                    ArrayList downloadedList = (ArrayList) getItem(i);
                    // The label comes from the group's first item, which matches every other item
                    // in that bucket.
                    viewHolder.labelText.setText(((BaijiayunDownloadInfo) downloadedList.get(0)).getCategorylabel());
                    viewHolder.sizeText.setText(downloadedList.size() + "个视频");
                }
            } else {
                ArrayList downloadedList = (ArrayList) getItem(i);
                viewHolder.labelText.setText(((BaijiayunDownloadInfo) downloadedList.get(0)).getCategorylabel());
                viewHolder.sizeText.setText(downloadedList.size() + "个视频");
            }

            return convertView;
        }
    }

    class BaijiayunViewHolder {
        TextView labelText;
        TextView sizeText;
    }
}
