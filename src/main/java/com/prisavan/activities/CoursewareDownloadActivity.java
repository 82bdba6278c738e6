/*
 * Lists the courseware documents of a live course and lets the user download, pause, resume or
 * open each one. initData reads the course identifiers from the intent and requests the document
 * list from the getlivedocumentList API. It also starts a task that every 2 seconds rereads the
 * download records fetched with "4" from DownloadManager3 and refreshes the visible rows' status.
 * Tapping a row records its URL and mapped file type, then findOrStartDownload looks for a
 * matching record: a match is acted on by its download state, otherwise a new cached download
 * starts unless 100 records already exist. onDestroy removes the refresh task.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DownDialogData;
import com.prisavan.download.DownloadInfo;
import com.prisavan.offline.activity.PDFLookActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DownloadListAdapter3;
import app.download3.DownloadManager3;
import app.download4.DownloadCacheHelper;
import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import cn.talnono.R;

public class CoursewareDownloadActivity extends BaseApiActivity implements View.OnClickListener {
    /* 显示的PDF列表 */
    public List<DownDialogData> dataList;
    /* 显示的PDF列表 */
    public ListView listView;
    /* 自定义适配器 */
    public DownloadListAdapter3 adapter;
    /* 下载文件信息列表 */
    public List<DownloadInfo> downloadInfos;
    /* 下载管理类 */
    public DownloadManager3 downloadManager;
    // 直播间传递过来的状态
    public String modelStateValue;
    // 直播间传递过来的数据
    public String channelNumber, courseId, memberSystemId, courseTitle, categoryTitle, commodityTitle, categoryId, moduleId, moduleTitle, fileUrl;
    /**
     * After a row tap, holds the type mapped by swapFileType; it is compared with each record's
     * pdftype when matching.
     */
    public String fileType = "3";// 文件类型
    /**
     * Set on each row tap; startDownloadTask reads its title, so it must be set before a download
     * starts.
     */
    public DownDialogData selectedData;
    /**
     * Refreshed by checkWifi just before each new download and passed to DownloadCacheHelper.
     */
    public boolean isWifi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_down_pdf);
        initData();
    }

    /**
     * Used mainly to schedule the refresh task; handleMessage does no work of its own for any
     * message code.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                default: {

                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    public Runnable task = new Runnable() {
        @Override
        public void run() {
            // 每2000毫秒刷新一次
            downloadInfos = downloadManager
                    .getAllInfoList("4");

            // Only rows on screen are refreshed: child index i - firstPosition maps the adapter
            // position to the row view, whose tag holds its ViewHolder.
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            // The last visible position is -1 when no rows are laid out, and the update is then
            // skipped.
            if (lastPosition >= 0) {
                for (int i = firstPosition; i <= lastPosition; i++) {
                    View view = listView.getChildAt(i - firstPosition);
                    if (view != null) {
                        DownloadListAdapter3.DownloadViewHolder holder = (DownloadListAdapter3.DownloadViewHolder) view.getTag();
                        adapter.updateItemStatus(dataList.get(i), holder, downloadInfos);
                    }
                }
            }
            // Re-posting itself keeps the 2-second loop running until onDestroy removes it.
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the loop, so it no longer touches the list views after the
        // activity is destroyed.
        if (task != null)
            handler.removeCallbacks(task);
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // Loaded now so that a tap before the first refresh still has records to match.
        downloadManager = DownloadManager3.getInstance();
        downloadInfos = downloadManager.getAllInfoList("4");

        findViewById(R.id.id_tv_top).setOnClickListener(
                new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.id_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.id_my_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's file URL and mapped type feed the matching in findOrStartDownload.
                DownDialogData obj = (DownDialogData) adapterView.getItemAtPosition(position);
                selectedData = obj;
                fileUrl = obj.getFileUrl();
                fileType = swapFileType(obj.getType());
                findOrStartDownload();
            }
        });

        // The request and the refresh loop start only when an intent is present; memberSystemId
        // comes from the extra memberSystemid and is later matched against a record's commodity
        // id.
        if (this.getIntent() != null) {
            modelStateValue = this.getIntent().getStringExtra("modelStateValue");
            channelNumber = this.getIntent().getStringExtra("channelNumber");
            courseId = this.getIntent().getStringExtra("courseId");
            memberSystemId = this.getIntent().getStringExtra("memberSystemid");
            courseTitle = this.getIntent().getStringExtra("coursetitle");
            categoryTitle = this.getIntent().getStringExtra("categorytitle");
            commodityTitle = this.getIntent().getStringExtra("commoditytitle");
            categoryId = this.getIntent().getStringExtra("categoryId");
            moduleId = this.getIntent().getStringExtra("moduleid");
            moduleTitle = this.getIntent().getStringExtra("moduletitle");
            requestLiveDocs(channelNumber, courseId);
            handler.postDelayed(task, 2000);
        }
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * 查找当前集的列表中是否存在下载队列或下载列表中。
     * 不存在就加入队列。存在就看状态，不同状态操作不同
     */
    public final void findOrStartDownload() {

        DownloadInfo downloadInfo = null;
        // A record matches when course, commodity, module, channel, file type and file URL each
        // equal the same field of the stored record.
        for (int i = 0; i < downloadInfos.size(); i++) {
            downloadInfo = downloadInfos.get(i);
            if (TextUtils.equals(courseId, downloadInfo.getCourseid()) && TextUtils.equals(memberSystemId, downloadInfo.getCommodityid())
                    && TextUtils.equals(moduleId, downloadInfo.getModuleid()) && TextUtils.equals(channelNumber, downloadInfo.getAlyurlid())
                    && TextUtils.equals(fileType, downloadInfo.getPdftype()) && TextUtils.equals(fileUrl, downloadInfo.getAlyurl())) {
                break;
            }
            // Reset after each mismatch, so when the loop ends without a break downloadInfo is
            // null and a new download starts.
            downloadInfo = null;
        }

        if (downloadInfo != null) {
            handleDownloadClick(downloadInfo);
        } else {
            //下载数量限制
            if (downloadInfos.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n" + "如果还需要下载讲义，\n" + "请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            }

            startDownloadTask();
        }
    }

    // 开始下载
    public final void startDownloadTask() {
        // The network type is checked when the download starts, not when the screen opened.
        checkWifi();
        // Hands the download to DownloadCacheHelper with the screen's course identifiers, the
        // tapped row's title and channelNumber; tier is passed as "1" and the first and second
        // titles as empty strings.
        DownloadCacheHelper.cachePdf(this,isWifi,fileUrl, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, memberSystemId, moduleTitle, moduleId, fileType,selectedData.getTitle(),"1","","",channelNumber,true,true);
    }

    // 处理下载的点击事件
    public final void handleDownloadClick(DownloadInfo downloadInfo) {
        // States 0 and 1 stop the download, 3 and 4 restart it, and 2 opens the saved file; any
        // other value does nothing.
        switch (downloadInfo.getAlystate()) {
            case 0:
            case 1:
                downloadManager.stopDownload(downloadInfo);
                break;
            case 3:
            case 4:
                try {
                    // Every argument comes from the existing record, so the restart is issued with
                    // that record's stored path, titles and ids.
                    downloadManager
                            .startPDFDownload(downloadInfo
                                    .getAlyurl(), downloadInfo
                                    .getCategorytitle(), downloadInfo
                                    .getCategoryid(), downloadInfo
                                    .getCoursetitle(), downloadInfo
                                    .getCourseid(), downloadInfo
                                    .getCommoditytitle(), downloadInfo
                                    .getCommodityid(), downloadInfo
                                    .getModuletitle(), downloadInfo
                                    .getModuleid(), downloadInfo
                                    .getPdftype(), downloadInfo
                                    .getDownloadtitle(), downloadInfo
                                    .getTier(), downloadInfo
                                    .getFirsttitle(), downloadInfo
                                    .getSecondtitle(), downloadInfo
                                    .getAlyurlid(), downloadInfo.getFilesavepath(), downloadInfo
                                    .isAutoResume(), downloadInfo.isAutoRename());
                } catch (DbException e) {
                    // A database error while re-queuing is reported with a retry toast.
                    e.printStackTrace();
                    CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            // 打开PDF
            case 2:

                // The viewer receives both the local save path and the remote URL.
                Intent intent = new Intent(context, PDFLookActivity.class);
                intent.putExtra("pdfPath",
                        downloadInfo.getFilesavepath());
                intent.putExtra("pdfUrl", downloadInfo.getAlyurl());
                intent.putExtra("pdfName", downloadInfo.getDownloadtitle());
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * 检测网络
     **/
    public final void checkWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi.
        boolean isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        if (isWiFi) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    /**
     * 转换文件类型
     */
    public final String swapFileType(String type) {
        String fileType = type;
        // Swaps "2" and "3" and keeps "1"; any other value passes through unchanged. For example,
        // a row of type "2" is matched and downloaded as "3". type must be non-null, since equals
        // is called on it.
        if (type.equals("1")) {
            fileType = "1";
        } else if (type.equals("2")) {
            fileType = "3";
        } else if (type.equals("3")) {
            fileType = "2";
        }
        return fileType;
    }

    private void onLiveDocsResponse(String channelNumber, String courseId, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A response without errcode is ignored entirely, and a non-zero errcode shows errmsg.
            if (json.has("errcode")) {
                int errcode = json.getInt("errcode");
                if (errcode == 0) {
                    // The list is created once and cleared on reload, so the adapter and refresh
                    // task keep reading the same list object.
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    } else {
                        dataList.clear();
                    }
                    if (json.has("list")) {
                        JSONArray arr = json.optJSONArray("list");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                //	json数据下有没有 fileUrl
                                if (obj.has("fileUrl") && obj.has("title")) {
                                    //	id字段存不存在
                                    if (obj.has("id")) {
                                        // Items without fileUrl or title are dropped; a missing id
                                        // becomes an empty string, and a missing type becomes
                                        // optString's empty default.
                                        dataList.add(new DownDialogData(obj.optString("title"), obj.optString("fileUrl"), obj.optString("id"), obj.optString("type")));
                                    } else {
                                        dataList.add(new DownDialogData(obj.optString("title"), obj.optString("fileUrl"), "", obj.optString("type")));
                                    }
                                }
                            }
                        }
                    }
                    // An empty result shows a toast and closes the screen.
                    if (dataList.size() > 0) {
                        // The adapter gets the current records and the ids used for matching;
                        // later status updates come from the refresh task.
                        adapter = new DownloadListAdapter3(CoursewareDownloadActivity.this, dataList, downloadInfos, channelNumber, courseId, memberSystemId, moduleId);
                        listView.setAdapter(adapter);
                        handler.sendEmptyMessage(0x01);
                    } else {
                        CustomToast.makeToast(context, "暂无下载数据！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    String errmsg = json.optString("errmsg");
                    CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON only logs the exception and leaves the list as it was.
            e.printStackTrace();
        }
    }

    /**发送请求获取课件**/
    public final void requestLiveDocs(String channelNumber, String courseId) {
        Map<String, String> params = new HashMap<>();
        // The session id and uid come from the stored account at request time.
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("channelNumber", channelNumber);
        params.put("courseId", courseId);
        String url = App.apiBaseUrl + "/live/getlivedocumentList";

        // Success goes to onLiveDocsResponse with the same channel and course; any Volley error
        // shows a generic network toast and leaves the list unchanged.
        VolleyHttpUtil.sendPostRequest(context, className, url, "获取直播课件列表", params,
                response -> onLiveDocsResponse(channelNumber, courseId, response),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,
                                R.string.network_error,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

}
