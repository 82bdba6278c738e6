/*
 * Shows a paged, tab-filtered list of downloadable study materials for one course, and starts,
 * pauses, resumes or opens each item's local download. Intent extras fix the category, course and
 * commodity ids, and loadDownloadList sends a request. Its JSON reply is parsed in onJsonSuccess,
 * appended to listItems and passed to handleOtherMessage, which builds the tabs once and rebinds
 * the adapter. Tab changes and pull-to-refresh reset paging to page 1, while scrolling to the
 * bottom fetches the next page. A runnable on the message handler re-reads the download manager
 * every two seconds and redraws the visible rows. Clicking a row matches it against existing
 * download records, then either acts on the matching record or creates a new one.
 */
package com.prisavan.download.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.PictureViewerActivity;
import com.prisavan.bean.DataDownloadBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan.view.MyListView;
import com.prisavan.view.MyScrollView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.download3.DownloadManager3;

import org.json.JSONObject;
import org.xutils.ex.DbException;

import app.download4.DownloadCacheHelper;

import app.util.EmptyUtils;
import app.util.FileUtils;

import app.ui.CustomToast;

import app.adapter.DownloadListAdapter;

/**
 * Receives pull-to-refresh callbacks itself; request sending, the message handler and context are
 * inherited from BaseApiActivity.
 */
public class DataNewDownloadActivity extends BaseApiActivity implements SwipeRefreshLayout.OnRefreshListener {

    public TabLayout tabLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public MyScrollView scrollView;
    public MyListView listView;
    public View bottomLayout;

    /**
     * Read from the launching intent. categoryId and courseId go into every list request, and with
     * commodityId they are used for download matching and for new records.
     */
    public String categoryId, categoryTitle, courseId, courseTitle, commodityId, commodityTitle;
    /**
     * Compared against a record's module id and pdf type when matching a clicked row, and passed
     * to the adapter and the cache helper.
     */
    public String emptyId = "-1";
    public String downloadType = "资料下载";
    public String pageSize = "50";
    /**
     * One-based page number, reset to 1 whenever the list is rebuilt and incremented by the
     * bottom-of-scroll loader.
     */
    public int pageIndex = 1;
    /**
     * Empty means no kind filter; selecting the first tab maps its label back to empty.
     */
    public String classFilter = "";
    /**
     * Snapshot of the manager's records for list "4", reloaded on each poll. downloadSelected
     * searches it, and its size enforces the 100-record cap.
     */
    public List<DownloadInfo> downloadInfos;
    public DownloadManager3 downloadManager;
    public String fileUrl;
    public boolean wifiConnected;

    /**
     * True until the first response has been handled. It gates both parsing kindBean and building
     * tabs, so tabs are created only once.
     */
    public boolean firstLoad = true;
    /**
     * Cleared once the accumulated row count equals the server's total count.
     */
    public boolean hasMore = true;
    /**
     * kindBean keeps the first response for its kind list; pageBean holds the latest page, and the
     * scroll listener skips paging while it is still null.
     */
    public DataDownloadBean kindBean, pageBean;
    /**
     * Accumulates rows across pages and is cleared on tab change and refresh before page 1 is
     * fetched again.
     */
    public List<DataDownloadBean.List> listItems = new ArrayList<>();
    public DataDownloadBean.List selectedItem;

    public DownloadListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Download records are loaded and extras are read before the first request, because the
        // request uses categoryId and courseId and row clicks search downloadInfos.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download_new);
        downloadManager = DownloadManager3.getInstance();
        downloadInfos = downloadManager.getAllInfoList("4");
        readIntentExtras(getIntent());
        initViews();
        loadDownloadList();
    }

    public final void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("CategoryId");
        categoryTitle = intent.getStringExtra("categoryTitle");
        courseId = intent.getStringExtra("courseId");
        courseTitle = intent.getStringExtra("coursetitle");
        commodityId = intent.getStringExtra("commodityid");
        commodityTitle = intent.getStringExtra("commoditytitle");
    }

    public final void initViews() {
        tabLayout = findViewById(R.id.id_downlod_tab);
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = findViewById(R.id.scrollview);
        listView = findViewById(R.id.listview);
        bottomLayout = findViewById(R.id.bottomlayout);

        // The top view shows while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.id_ll_top));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions line up with kindBean's kind list because addKindTabs adds one tab
                // per entry in order, after inserting the first label at index 0.
                int index = tab.getPosition();
                classFilter = kindBean.getKindList().get(index);
                if (TextUtils.equals("全部", classFilter)) {
                    classFilter = "";
                }
                // Starting over at page 1 with an empty list keeps rows from different filters
                // from mixing.
                pageIndex = 1;
                listItems.clear();
                loadDownloadList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Paging is skipped until at least one page has arrived and holds rows.
                if (EmptyUtils.isEmpty2(pageBean) || EmptyUtils.isEmpty2(listItems) || listItems.size() == 0)
                    return;
                View contentView = scrollView.getChildAt(0);
                // Fires only when scrolled exactly to the bottom: with content 3000 px tall in a
                // 1200 px view, y must equal 1800. When no data is left the footer is shown
                // instead of fetching; anywhere else the footer is hidden.
                if (y == contentView.getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                    if (!hasMore) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        pageIndex += 1;
                        loadDownloadList();
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row and its URL are kept in fields because downloadSelected and
                // startDownload read them rather than taking parameters.
                selectedItem = (DataDownloadBean.List) adapterView.getItemAtPosition(position);
                fileUrl = selectedItem.getFileurl();
                downloadSelected();
            }
        });
    }

    /**
     * Builds the list query from the current page, filter and ids, then sends it; the reply comes
     * back in onJsonSuccess under the same request code.
     */
    public final void loadDownloadList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", pageSize);
        params.put("categoryid", categoryId);
        params.put("courseid", courseId);
        params.put("class", classFilter);
        showLoading(false);
        doRequest(App.baseUrl + "/pc/study/getdataDownloadlist", "【新官网学习中心】获取资料下载列表", params, 1073715, false, true);
    }

    @Override
    public void onJsonSuccess(JSONObject result, int msgWhat) {
        switch (msgWhat) {
            case 1073715:
                // The reply is parsed twice: into kindBean on the first load only, and into
                // pageBean every time.
                if (firstLoad) {
                    kindBean = new Gson().fromJson(result.toString(), DataDownloadBean.class);
                }
                pageBean = new Gson().fromJson(result.toString(), DataDownloadBean.class);
                listItems.addAll(pageBean.getList());
                // Example: with a total count of 120 and pages of 50, the list holds 100 rows
                // after pages 1 and 2, so more remain; after page 3 it holds 120 and paging stops.
                hasMore = listItems.size() != pageBean.getCount();
                swipeRefreshLayout.setRefreshing(false);
                // Removing the pending poll before the handler message reposts it keeps a single
                // poll running instead of adding one more per response.
                messageHandler.removeCallbacks(refreshRunnable);

                // View updates are done in handleOtherMessage through a handler message carrying
                // the same code.
                messageHandler.sendEmptyMessage(1073715);
                break;
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 1073715:
                if (firstLoad) {
                    // Tabs can only be added after the first reply, since the kind list comes from
                    // it.
                    addKindTabs();
                    firstLoad = false;
                }
                // A new adapter is bound over the whole accumulated list after every page.
                adapter = new DownloadListAdapter(this, listItems, emptyId);
                listView.setAdapter(adapter);
                // The two-second poll starts only after rows are bound, since it reads both
                // adapter and listItems.
                messageHandler.postDelayed(refreshRunnable, 2000L);
                break;
        }
    }

    // Refreshes the download state of the visible rows every two seconds.
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Records are reloaded on each tick so new or finished downloads appear and later
            // clicks see current states.
            downloadInfos = downloadManager.getAllInfoList("4");
            int firstVisiableIndex = listView.getFirstVisiblePosition();
            int lastVisiableIndex = listView.getLastVisiblePosition();
            // getLastVisiblePosition is negative when no rows are laid out, which skips the loop.
            if (lastVisiableIndex >= 0) {
                for (int i = firstVisiableIndex; i <= lastVisiableIndex; i++) {
                    // Child views are indexed from the first visible row, so list position i maps
                    // to child i minus first. Each row's tag holds the view holder that the
                    // adapter rebinds with fresh download state.
                    View view = listView.getChildAt(i - firstVisiableIndex);
                    if (view != null) {
                        if (listItems.size() > 0) {
                            adapter.bindDownloadState(listItems.get(i), (DownloadListAdapter.DownloadViewHolder) view.getTag());
                        }
                    }
                }
            }
            // Reposts itself, so it keeps running until onJsonSuccess removes it and the next
            // handled reply posts it again.
            messageHandler.postDelayed(refreshRunnable, 2000L);
        }
    };

    /**
     * Returns without adding tabs when the first reply had no kinds.
     */
    public final void addKindTabs() {
        if (EmptyUtils.isEmpty2(kindBean) || EmptyUtils.isEmpty2(kindBean.getKindList()) || kindBean.getKindList().size() == 0)
            return;
        // The inserted entry becomes tab 0 and clears the filter when selected. It must stay at
        // index 0 so tab positions keep matching kind entries.
        kindBean.getKindList().add(0, "全部");
        for (int i = 0; i < kindBean.getKindList().size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(kindBean.getKindList().get(i)));
        }
    }

    
    /**
     * Looks for an existing record for the clicked row. A found record is acted on by its state;
     * otherwise a new download starts unless 100 records already exist.
     */
    public final void downloadSelected() {
        DownloadInfo info = null;
        for (int i = 0; i < downloadInfos.size(); i++) {
            DownloadInfo candidate = downloadInfos.get(i);
            // A row matches an existing record only when course id, commodity id, "-1" module id,
            // the item's id and "-1" pdf type each equal the same field of the record; fields are
            // compared one by one so different splits of the same digits never match.
            if (TextUtils.equals(courseId, candidate.getCourseid()) && TextUtils.equals(commodityId, candidate.getCommodityid())
                    && TextUtils.equals(emptyId, candidate.getModuleid()) && TextUtils.equals(selectedItem.getId(), candidate.getAlyurlid())
                    && TextUtils.equals(emptyId, candidate.getPdftype())) {
                info = candidate;
                break;
            }
        }
        if (info != null) {//已经添加过了。只需要改变下载状态，不需要再次添加。
            handleDownloadAction(info);
        } else {
            // The cap applies only to adding records; existing ones can still be stopped,
            // restarted or opened at the limit.
            if (downloadInfos.size() >= 100) {
                CustomToast.makeToast(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            }
            startDownload();
        }
    }
    
    
    /**
     * Acts by the record's state: 0 or 1 stops the transfer, 3 or 4 restarts it from the record's
     * saved fields, and 2 opens the saved file. Any other value does nothing.
     */
    public final void handleDownloadAction(DownloadInfo info) {
        int state = info.getAlystate();
        switch (state) {
            case 0:
            case 1:
                downloadManager.stopDownload(info);
                break;
            case 3:
            case 4:
                try {
                    // Every argument comes from the stored record, so a restarted download keeps
                    // its titles, ids and save path.
                    downloadManager.startPDFDownload(info.getAlyurl(), info.getCategorytitle(), info.getCategoryid(), info.getCoursetitle(),
                            info.getCourseid(), info.getCommoditytitle(), info.getCommodityid(), info.getModuletitle(), info.getModuleid(), info.getPdftype(),
                            info.getDownloadtitle(), info.getTier(), info.getFirsttitle(), info.getSecondtitle(), info.getAlyurlid(),
                            info.getFilesavepath(), info.isAutoResume(), info.isAutoRename());
                } catch (DbException e) {
                    // A database failure while restarting leaves the row in its previous state.
                    e.printStackTrace();
                    CustomToast.makeToast(context, "下载失败，请重试！", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                openFile(info);
                break;
        }
    }

    /**
     * Chooses a viewer from the URL's extension. Images go to the picture viewer and pdf to the
     * PDF screen, each with the saved path; listed office, text, archive and media types show a
     * toast, and unlisted extensions do nothing.
     */
    public final void openFile(DownloadInfo info) {
        String fileType = FileUtils.getFileExtensionSafe(info.getAlyurl());
        Intent intent = null;
        switch (fileType) {
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
                intent = new Intent();
                intent.setClass(context, PictureViewerActivity.class);
                intent.putExtra("filePath", info.getFilesavepath());
                intent.putExtra("fileName", info.getDownloadtitle());
                break;
            case "pdf":
                intent = new Intent();
                intent.setClass(context, PDFLookActivity.class);
                intent.putExtra("pdfPath", info.getFilesavepath());
                intent.putExtra("pdfUrl", info.getAlyurl());
                intent.putExtra("pdfName", info.getDownloadtitle());
                break;
            case "doc":
            case "docx":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "xls":
            case "xlsx":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "ppt":
            case "pptx":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "txt":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "rtf":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "zip":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "rar":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
            case "3gp":
            case "mp4":
            case "mp3":
                CustomToast.makeToast(context, "暂不支持打开该类型的文件", Toast.LENGTH_LONG).show();
                break;
        }
        // Only the image and pdf cases create an intent.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Reads fileUrl and selectedItem, which the row click set. Other listed types show a toast
     * pointing to the PC site, and unlisted extensions are ignored.
     */
    public final void startDownload() {
        switch (FileUtils.getFileExtensionSafe(fileUrl)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
            case "pdf":
//只支持图片，pdf下载，其余文件，建议条状到pc端查看下载。
                checkWifiState();
                // The new record is built from the page's category, course and commodity ids plus
                // the clicked row's title and id.
                DownloadCacheHelper.cachePdf(this, wifiConnected, fileUrl, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId,
                        downloadType, emptyId, "-1", selectedItem.getTitle(), "1", "", "", selectedItem.getId(), true, true);
                break;
            case "doc":
            case "docx":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "xls":
            case "xlsx":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "ppt":
            case "pptx":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "txt":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "rtf":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "zip":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "rar":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
            case "3gp":
            case "mp4":
            case "mp3":
                CustomToast.makeToast(context, "暂不支持下载该类型的文件，请前往PC端下载查看！", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Sets wifiConnected from the active network: true only for Wi-Fi, and false for any other
     * type or when there is no network.
     */
    public final void checkWifiState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiConnected = true;
        } else {
            wifiConnected = false;
        }
    }

    /**
     * Same reset as a tab change, keeping the current kind filter; the spinner is stopped when the
     * reply arrives in onJsonSuccess.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        listItems.clear();
        loadDownloadList();
    }
}
