/*
 * Shows the handout documents for the course selected in the hosting DownloadListActivity and
 * turns a tap on a row into a start, pause, resume or open of that PDF's download.
 * loadDocumentList fetches the rows with request type "1" and binds them to a
 * DownloadListAdapter2. A click stores the row and calls checkAndDownload, which either acts on a
 * matching download record through handleDownloadState or adds a new one through startDownload.
 * refreshTask and checkAndDownload share the activity's downloadInfos list: the first reloads it
 * every two seconds, and the second searches it. onCreate must set the activity before any other
 * step runs.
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

/**
 * 讲义
 */
public class HandoutDownloadFragment extends BaseFragmentNew {
    /**
     * The rows shown by the adapter. A successful response swaps in a new list, and refreshTask
     * reads it by ListView position.
     */
    public List<DowmloadListData.ListBean> list = new ArrayList<>();
    public View rootView;
    public ListView listView;
    public DownloadListAdapter2 adapter;
    public DownloadListActivity activity;
    public ArrayList<DowmloadListData.ListBean> items = new ArrayList<>();
    /**
     * Filled in by a row click. checkAndDownload and startDownload depend on it, so they may only
     * run after a click.
     */
    public DowmloadListData.ListBean selectedItem;
    public String fileUrl;
    /**
     * Valid only after updateWifiState, which startDownload calls first.
     */
    public boolean isWifi;
    /**
     * Stored as the pdf type of downloads started here. checkAndDownload matches the record's pdf
     * type with this value, so it must equal the "1" passed to cachePdf in startDownload.
     */
    public String type = "1";
    public long lastTime = 0;

    /**
     * Posts refreshTask on the looper of the thread that creates the fragment. Its handleMessage
     * only calls Handler's default.
     */
    public Handler handler12 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Every two seconds it reloads the download records into the activity, then rebinds the state
     * of the rows currently visible. Off-screen rows are bound when the adapter next shows them.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            activity.downloadInfos = activity.downloadManager.getAllInfoList("4");
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            // An empty list view reports -1 as the last visible position, so nothing is rebound.
            if (end >= 0) {
                for (int i = start; i <= end; i++) {
                    // Converts a list position to a child index: with rows 3 to 6 showing, row 4
                    // is child 1.
                    View view = listView.getChildAt(i - start);
                    if (view != null) {
                        DownloadListAdapter2.DownloadViewHolder holder = (DownloadListAdapter2.DownloadViewHolder) view.getTag();
                        adapter.bindState(list.get(i), holder);
                    }
                }
            }
            // Each run schedules the next one. Only onDestroy ends the loop.
            handler12.postDelayed(this, 2000); //这个地方要设置成2000，每两秒刷新一次
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DownloadListActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused, while the request, the listener and a new
        // refresh post are repeated on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.download_list_fragment, container, false);
        }
        // listView is used only in the response callback, and initListView assigns it right below.
        loadDocumentList();
        initListView(rootView);
        handler12.postDelayed(refreshTask, 2000); //定时刷新有关状态
        return rootView;
    }

    public void loadDocumentList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        map.put("from", "androidapp");
        map.put("categoryId", activity.categoryId);
        map.put("courseId", activity.courseId);
        // The term id and state "0" are sent as a pair, and liveid only when a live id exists.
        if (!TextUtils.isEmpty(activity.termId)) {
            map.put("termId", activity.termId);
            map.put("state", "0");
        }
        if (!TextUtils.isEmpty(activity.liveId)) {
            map.put("liveid", activity.liveId);
        }
        map.put("type", "1");//——文档类型(类型：1是讲义，2是课件)讲义
        map.put("pageindex", "1");
        // Everything is asked for in one page of up to 1000 rows.
        map.put("pageSize", "1000");
        VolleyHttpUtil.sendPostRequest(context, tag, App.baseUrl + "/live/getLiveDocumentlist", "下载列表", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissLoading();
                try {
                    JSONObject dataJson = new JSONObject(s.toString());
                    int errcode = dataJson.optInt("errcode");
                    String errMsg = dataJson.optString("errmsg");
                    // A missing list or a non-zero errcode leaves the current list and adapter
                    // unchanged; a non-zero errcode shows its message.
                    if (errcode == 0 && dataJson.has("list")) {
                        JSONArray jsonArray = dataJson.optJSONArray("list");
                        Gson gson = new Gson();
                        // The full response object is mapped by Gson, so the list comes from its
                        // list field.
                        DowmloadListData data = gson.fromJson(dataJson.toString(), DowmloadListData.class);
                        list = data.getList();
                        // Here the request type and the stored pdf type are both "1".
                        adapter = new DownloadListAdapter2(activity, list, type);
                        listView.setAdapter(adapter);
                        int size = jsonArray == null ? 0 : jsonArray.length();
                        handler12.sendEmptyMessage(1);
                    } else if (errcode != 0) {
                        CustomToast.makeToast(context, errMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // On a parse error the previous list and adapter stay in place.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request dismisses the loading state and calls showNetworkError, leaving
                // the list unchanged.
                dismissLoading();
                showNetworkError();
            }
        });

    }


    public void initListView(View v) {
        rootView = v;
        listView = (ListView) rootView.findViewById(R.id.choose_down_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click stores the row and its file URL, which the download steps then read.
                DowmloadListData.ListBean itemAtPosition = (DowmloadListData.ListBean) parent.getItemAtPosition(position);
                selectedItem = itemAtPosition;
                fileUrl = selectedItem.getFileUrl();
                checkAndDownload();
            }
        });


    }

    /**
     * 检查判断文件下载
     */
    public final void checkAndDownload() {
        // Scans all records, stopping at the first whose course, member system, default type, item
        // id and pdf type equal the current ones.
        DownloadInfo info = null;
        //校验是否已经下载过
        for (int i = 0; i < activity.downloadInfos.size(); i++) {
            info = activity.downloadInfos.get(i);
            // Course, member system, default type, item id and type are each compared with the
            // same field of the stored record.
            if (TextUtils.equals(activity.courseId, info.getCourseid()) && TextUtils.equals(activity.memberSystemId, info.getCommodityid())
                    && TextUtils.equals(activity.defaultType, info.getModuleid()) && TextUtils.equals(selectedItem.getId(), info.getAlyurlid())
                    && TextUtils.equals(type, info.getPdftype())) {
                break;
            }
            // Reset after each non-matching record, so info is non-null after the loop only on a
            // match. An empty list leaves it null.
            info = null;
        }

        if (info != null) {
            //已经添加，则更新相关状态，或者跳转到阅读页面
            handleDownloadState(info);
        } else {
            //还未添加，则开始缓存讲义
            if (activity.downloadInfos.size() >= 100) {
                // The limit of 100 applies to all records in downloadInfos, not only handouts.
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            }
            startDownload();
        }
    }

    /**
     * 更新下载状态
     *
     * @param info
     */
    public final void handleDownloadState(DownloadInfo info) {
        // As the branch comments say, state 2 opens the file in PDFLookActivity, 0 and 1 stop the
        // download, and 3 and 4 start it again. Other states are ignored.
        switch (info.getAlystate()) {
            case 2:
                //打开阅读页面
                Intent intent = new Intent(context, PDFLookActivity.class);
                intent.putExtra("pdfPath", info.getFilesavepath());
                intent.putExtra("pdfUrl", info.getAlyurl());
                intent.putExtra("pdfName", info.getDownloadtitle());
                startActivity(intent);
                break;
            case 0:
            case 1:
                //暂停
                activity.downloadManager.stopDownload(info);
                break;
            case 3:
            case 4:
                //继续下载
                try {
                    // Every stored field is sent back unchanged, so the resumed record keeps its
                    // keys and is still found by checkAndDownload.
                    activity.downloadManager.startPDFDownload(
                            info.getAlyurl(),
                            info.getCategorytitle(),
                            info.getCategoryid(),
                            info.getCoursetitle(),
                            info.getCourseid(),
                            info.getCommoditytitle(),
                            info.getCommodityid(),
                            info.getModuletitle(),
                            info.getModuleid(),
                            info.getPdftype(),
                            info.getDownloadtitle(),
                            info.getTier(),
                            info.getFirsttitle(),
                            info.getSecondtitle(),
                            info.getAlyurlid(),
                            info.getFilesavepath(),
                            info.isAutoResume(),
                            info.isAutoRename()
                    );


                } catch (DbException e) {
                    e.printStackTrace();
                    // A DbException is shown as a retry message and is not rethrown.
                    CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_LONG).show();
                }


                break;
            default:
                break;
        }
    }

    /**
     * 添加到下载列表
     */
    public final void startDownload() {
        // The network type is read just before caching so that cachePdf sees the current
        // connection.
        updateWifiState();
        // The course id, member system id, default type, "1" and item id given here are the same
        // values checkAndDownload compares, so changing any one of them stops the record from
        // matching. Tier is "1", with empty subtitles.
        DownloadCacheHelper.cachePdf(activity,
                isWifi,
                fileUrl,
                activity.categoryTitle,
                activity.categoryId,
                activity.courseTitle,
                activity.courseId,
                activity.commodityTitle,
                activity.memberSystemId,
                activity.liveCourseTitle,
                activity.defaultType, "1",
                selectedItem.getTitle(),
                "1",
                "",
                "",
                selectedItem.getId(),
                true,
                true);
    }

    /**
     * A missing active network and any non-Wi-Fi connection both set isWifi to false.
     */
    public final void updateWifiState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            // Removes the pending refresh so that the self-reposting loop does not outlive the
            // fragment.
            handler12.removeCallbacks(refreshTask);
        }
    }
}
