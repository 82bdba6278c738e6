/*
 * Fetches the document list for the host activity's course from the server and shows it in a
 * ListView. Every two seconds it repaints the visible rows with the current state of the
 * activity's download records. A click looks up the record matching the clicked item. A found
 * record is stopped, opened or restarted according to its state; otherwise a new PDF cache is
 * started unless 100 records already exist. All ids, the download manager and the record list live
 * on the host DownloadListActivity, which onCreate casts getActivity() to, so this fragment works
 * only inside that activity.
 */
package com.prisavan.fragments.bkw_download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.DownloadListActivity;
import com.prisavan.bean.DowmloadListData;
import com.prisavan.download.DownloadInfo;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.PDFLookActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import app.adapter.DownloadListAdapter2;
import app.download4.DownloadCacheHelper;
import app.ui.CustomToast;
import app.util.VolleyHttpUtil;

public class PreviewMDownloadFragment extends BaseFragmentNew{
    public ListView listView;
    public DownloadListAdapter2 adapter;
    /**
     * Replaced wholesale by each successful load; refreshTask indexes it by list position, so it
     * must stay the same list the current adapter was built with.
     */
    public List<DowmloadListData.ListBean> downloadList = new ArrayList<>();
    public ArrayList<DowmloadListData.ListBean> downloadList1=new ArrayList<DowmloadListData.ListBean>();
    /**
     * Set on each row click and read later by startDownload for the title and id of the new
     * download.
     */
    public DowmloadListData.ListBean item;           // 点击的Item
    public View mview;
    public DownloadListActivity act;
    /**
     * Given to the adapter and compared with a record's pdftype when matching; startDownload
     * passes the literal "2", which agrees with this value.
     */
    public String listType="2";
    public String fileUrl;
    /**
     * Written by updateNetworkState right before startDownload hands it to the cache helper.
     */
    public boolean isWifi;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; refreshTask is posted through it and therefore runs on that thread.
     */
    public Handler listHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = (DownloadListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so later calls to onCreateView reuse the same
        // ListView instead of building a new one.
        if (mview == null) {
            mview = inflater.inflate(R.layout.download_list_fragment, container, false);
        }

        // The list request is asynchronous, and initListView assigns listView right away, so
        // listView is already set when the response sets its adapter. The two-second refresh loop
        // is started immediately after these calls.
        loadDownloadList();
        initListView(mview);

        // 定时刷新下载进度
        listHandler.postDelayed(refreshTask, 2000L);
        return mview;
    }

    public long lastRefreshTime=0l;
    /**
     * Each tick reloads all records of kind "4" into act.downloadInfos and rebinds only the rows
     * on screen. Child index i - firstViewPosition converts an adapter position to a child view,
     * so with positions 5 to 9 visible, children 0 to 4 are bound to downloadList items 5 to 9.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // 定时刷新下载进度
            act.downloadInfos = act.downloadManager.getAllInfoList("4");
            int firstViewPosition = listView.getFirstVisiblePosition();
            int lastViewPosition = listView.getLastVisiblePosition();
            // getLastVisiblePosition returns -1 when no rows are laid out, which skips the loop.
            if (lastViewPosition >= 0) {
                for (int i = firstViewPosition; i <= lastViewPosition; i++) {
                    View itemView = listView.getChildAt(i - firstViewPosition);
                    if (itemView != null) {
                        adapter.bindState(downloadList.get(i), (DownloadListAdapter2.DownloadViewHolder) itemView.getTag());
                    }
                }
            }
            // Rescheduling at the end keeps the loop going every two seconds until onDestroy
            // removes the callback.
            listHandler.postDelayed(this, 2000L);
        }
    };

    /**
     * Posts the account, channel and course ids with type "3", page 1 and page size 1000, so the
     * whole list arrives as one page. termId, with state "0", and liveid are sent only when set on
     * the activity. An error code shows the server message, a JSON failure is only logged, and a
     * network failure shows the network error view.
     */
    public void loadDownloadList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market",App.channelName);
        map.put("from", "androidapp");
        map.put("categoryId", act.categoryId);
        map.put("courseId", act.courseId);
        if (!TextUtils.isEmpty(act.termId)){
            map.put("termId", act.termId);
            map.put("state","0");
        }
        if (!TextUtils.isEmpty(act.liveId)){
            map.put("liveid", act.liveId);
        }
        map.put("type", "3");
        map.put("pageindex", "1");
        map.put("pageSize", "1000");
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/live/getLiveDocumentlist", "下载列表", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            int error = json.optInt("errcode");
                            String msg = json.optString("errmsg");
                            if (error == 0) {
                                if(json.has("list")){
                                    JSONArray jsonArray = json.optJSONArray("list");
                                    Gson gson=new Gson();
                                    // Gson parses the whole response object, not just the list
                                    // array.
                                    DowmloadListData downloadBean = gson.fromJson(json.toString(),DowmloadListData.class);
                                    downloadList=downloadBean.getList();
                                    // A new adapter is built for every load; refreshTask reads the
                                    // adapter field, so it binds through the new one.
                                    adapter = new DownloadListAdapter2(act, downloadList,listType);
                                    listView.setAdapter(adapter);

                                    int length = 0;
                                    if (jsonArray != null) {
                                        length = jsonArray.length();
                                    }
                                    listHandler.sendEmptyMessage(1);
                                }
                            } else {
                                CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        showNetworkError();
                    }
                });

    }

    /**
     * The clicked item comes from the adapter through getItemAtPosition and is stored, with its
     * file URL, before handleSelectedItem runs, because both the lookup and startDownload read
     * those fields.
     */
    public void initListView(View view) {
        mview = view;
        listView = (ListView) view.findViewById(R.id.choose_down_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DowmloadListData.ListBean item = (DowmloadListData.ListBean) parent.getItemAtPosition(position);
                PreviewMDownloadFragment.this.item = item;
                fileUrl = item.getFileUrl();
                handleSelectedItem();
            }
        });
    }

    /**
     * Linear scan over act.downloadInfos. When the list is empty or nothing matches, a new
     * download is started, unless the list already holds 100 or more records.
     */
    public final void handleSelectedItem() {
        DownloadInfo downloadInfo = null;
        for (int i = 0; i < act.downloadInfos.size(); i++) {
            downloadInfo = act.downloadInfos.get(i);
            // The five parts, courseId, memberSystemId, defaultType, item id and listType, are
            // each compared with the matching field of the record.
            if (TextUtils.equals(act.courseId, downloadInfo.getCourseid()) && TextUtils.equals(act.memberSystemId, downloadInfo.getCommodityid())
                    && TextUtils.equals(act.defaultType, downloadInfo.getModuleid()) && TextUtils.equals(item.getId(), downloadInfo.getAlyurlid())
                    && TextUtils.equals(listType, downloadInfo.getPdftype())) {
                break;
            }
            // Clearing the variable after each miss means it is non-null after the loop only when
            // the loop broke on a match.
            downloadInfo = null;
        }
        if (downloadInfo != null) {
            handleDownloadItem(downloadInfo);
        } else {
            // 判断如果缓存条数超过100则提示不能缓存
            if(act.downloadInfos.size() >= 100){
                // With 100 records the limit message is shown and nothing starts; with 99 a new
                // download begins.
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
            }else {
                startDownload();
            }
        }
    }

    /**
     * 下载任务项操作:停止、查看、重新开始
     */
    public final void handleDownloadItem(DownloadInfo downloadInfo) {
        // States 0 and 1 stop the download. State 2 opens the PDF viewer with the saved path, URL
        // and title. States 3 and 4 restart it using every stored field of the record. Any other
        // state does nothing.
        switch (downloadInfo.getAlystate()) {
            case 0:
            case 1:
                act.downloadManager.stopDownload(downloadInfo);
                break;
            case 2:
                Intent intent = new Intent(context, PDFLookActivity.class);
                intent.putExtra("pdfPath", downloadInfo.getFilesavepath());
                intent.putExtra("pdfUrl", downloadInfo.getAlyurl());
                intent.putExtra("pdfName", downloadInfo.getDownloadtitle());
                startActivity(intent);
                break;
            case 3:
            case 4:
                try {
                    // A database failure while restarting is logged and reported with a "download
                    // failed, please retry" toast.
                    act.downloadManager.startPDFDownload(downloadInfo.getAlyurl(), downloadInfo.getCategorytitle(), downloadInfo.getCategoryid(),
                            downloadInfo.getCoursetitle(), downloadInfo.getCourseid(), downloadInfo.getCommoditytitle(), downloadInfo.getCommodityid(),
                            downloadInfo.getModuletitle(), downloadInfo.getModuleid(), downloadInfo.getPdftype(), downloadInfo.getDownloadtitle(), downloadInfo.getTier(),
                            downloadInfo.getFirsttitle(), downloadInfo.getSecondtitle(), downloadInfo.getAlyurlid(), downloadInfo.getFilesavepath(),
                            downloadInfo.isAutoResume(), downloadInfo.isAutoRename());
                } catch (DbException e) {
                    e.printStackTrace();
                    CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The network state is read first, so isWifi is current when the cache helper receives it. The
     * rest of the arguments come from the activity and the clicked item.
     */
    public final void startDownload() {
        //检测网络状态
        updateNetworkState();
        // courseId, memberSystemId, defaultType, "2" and item.getId() are the same values that
        // handleSelectedItem compares with the record. Keep them in step, or the new download will not
        // be matched on the next click.
        DownloadCacheHelper.cachePdf(
                act,
                isWifi,
                fileUrl,
                act.categoryTitle,
                act.categoryId,
                act.courseTitle,
                act.courseId,
                act.commodityTitle,
                act.memberSystemId,
                act.liveCourseTitle,
                act.defaultType,
                "2",
                item.getTitle(),
                "1",
                "",
                "",
                item.getId(),
                true,
                true
        );
    }
    /**
     * 更新网络状态
     */
    public final void updateNetworkState() {
        // With no active network, or with any type other than Wi-Fi such as mobile, isWifi is
        // false; only TYPE_WIFI sets it true.
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            isWifi = false;
            return;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                isWifi = false;
                break;
            case ConnectivityManager.TYPE_WIFI:
                isWifi = true;
                break;
            default:
                isWifi = false;
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending callback ends the self-reposting loop; otherwise it keeps running
        // after destruction and keeps touching listView and the activity.
        if (refreshTask != null) {
            listHandler.removeCallbacks(refreshTask);
        }
    }
}
