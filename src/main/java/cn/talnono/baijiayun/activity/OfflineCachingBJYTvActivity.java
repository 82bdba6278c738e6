/*
 * Lists the chapters, sections and videos of the current course and lets the user queue them for
 * offline caching, one video or a whole chapter at a time. The chapter tree arrives through
 * onJsonResult, which builds TvChapter, TvSection and TvPlay objects and posts message 10 so
 * initList can build the expandable list and load chapter 0. A child click or the batch button
 * sets channelIds and singleDownload and calls requestVideoCodes. Its response fills vids and
 * tokens, then posts message 11 or 12 to start a single or batch download. While the list is
 * shown, refreshTask re-reads the download store every three seconds to update the bottom bar and
 * the per-video labels.
 */
package cn.talnono.baijiayun.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.bean.TvChapter;
import com.prisavan.bean.TvPlay;
import com.prisavan.bean.TvSection;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.offline.CacheDirectoryActivity;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.view.BottomBar;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.baijiayun.download.constant.DownloadType;

import download.CacheLauncher;
import download.DownloadDialogs;
import app.download.DownloadCache;

import download2.VodDownloadManager;

import app.net.CloudApiClient;

import app.util.ApiRequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is built with the no-argument constructor, so its messages and posted runnables run
 * on the thread that creates the activity; server callbacks reach the UI and the download steps
 * through it.
 */
public class OfflineCachingBJYTvActivity extends BaseActivity {
    public TextView chapterText;
    /**
     * Both lists are replaced, not edited in place, by initFromIntent and refreshTask;
     * updateStateView only reads downloadedInfos to colour rows.
     */
    public List<BaijiayunDownloadInfo> downloadedInfos;
    public List<BaijiayunDownloadInfo> downloadingInfos;
    private BottomBar bottomBar;
    private SectionAdapter adapter;
    private ArrayList<TvSection> sections;
    private ArrayList<TvPlay> plays;
    private ArrayList<TvSection> currentSections;
    private ExpandableListView expandableList;
    private TvPlay selectedPlay;
    private String selectedTitle;
    private String selectedId;
    private String channelIds;
    private String learnType;
    private String firstVid;
    private String firstToken;
    /**
     * vids and tokens are parallel lists filled by parseTokens in response order, so index i of
     * each belongs to the same video; both are null until the first batch response.
     */
    private ArrayList<String> tokens;
    private ArrayList<String> vids;
    /**
     * Stays -1 until initViews reads the unfinished download count; after that it holds the latest
     * count set by refreshTask.
     */
    private int cachedCount = -1;
    private ArrayList<TvChapter> chapters = new ArrayList<>();
    /**
     * Shared by the batch button and child clicks, so any accepted tap blocks both of them for the
     * next 2000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Read by handleBjyList to choose message 11 (single) or 12 (batch); downloadSingle resets it
     * to false.
     */
    private boolean singleDownload = false;
    private boolean onWifi;
    private DownloadCache dataManager;
    /**
     * Working copy of the current chapter's plays; prepareBatch removes cached and excess entries
     * from it, and onResume refills it from allPlays.
     */
    private ArrayList<TvPlay> pendingPlays = new ArrayList<>();
    /**
     * Untouched copy of every play in the current chapter, kept so pendingPlays can be rebuilt
     * after prepareBatch trims it.
     */
    private ArrayList<TvPlay> allPlays = new ArrayList<>();

    /**
     * Polls the download store: the bottom bar shows the unfinished count when there is one and is
     * reset when there is none, and the list redraws so its labels follow download progress.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            downloadedInfos = dataManager.getDownloadInfos();
            downloadingInfos = dataManager.getUnfinishedInfos();
            cachedCount = downloadingInfos.size();
            if (cachedCount > 0) {
                bottomBar.reset();
                try {
                    bottomBar.add2(cachedCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                bottomBar.reset();
            }
            adapter.notifyDataSetChanged();
            // Reposts itself every 3000 ms for as long as the activity lives; onDestroy clears the
            // handler to end the loop.
            handler.postDelayed(this, 3000);
        }
    };
    private int videoSource = 0;
    /**
     * Message 10 builds the list once the chapter tree is parsed, 11 starts the selected single
     * download, and 12 refreshes the Wi-Fi flag before the batch confirm dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    initList();
                    break;
                case 11:
                    downloadSingle();
                    break;
                case 12:
                    checkNetwork();
                    downloadBatch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the shown sections with those of chapter number position and rebuilds allPlays and
     * pendingPlays from them; if position is out of range the list becomes empty.
     */
    private void loadChapter(int position) {
        pendingPlays.clear();
        allPlays.clear();
        currentSections.clear();
        // currentSections is the same list object the adapter holds, so clearing and refilling it
        // here is what the notify below redraws.
        for (int i = 0; i < chapters.size(); i++) {
            if (position == i) {
                currentSections.addAll(chapters.get(i).getTvSections());
                break;
            }
        }
        adapter.notifyDataSetChanged();
        // Every group is expanded, so each play of the chapter is visible without tapping its
        // section.
        for (int i = 0; i < currentSections.size(); i++) {
            for (int k = 0; k < currentSections.get(i).getTvPlays().size(); k++) {
                allPlays.add(currentSections.get(i).getTvPlays().get(k));
                pendingPlays.add(currentSections.get(i).getTvPlays().get(k));
            }
            expandableList.expandGroup(i);
        }
    }

    /**
     * Runs from message 11 after the video-code response, using firstVid and firstToken from
     * parseTokens with the id and title chosen on the child click.
     */
    private void downloadSingle() {
        singleDownload = false;
        // Checked again here because the request ran asynchronously and the video may have been
        // cached in the meantime.
        if (CacheLauncher.isTvidDownloaded(selectedId)) {
            CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
            return;
        } else {
            checkNetwork();
            // onWifi is refreshed just above so the cache launcher gets the current connection
            // type, not a stale one.
            CacheLauncher.startCache(null, OfflineCachingBJYTvActivity.this, onWifi, selectedId, firstVid, firstToken, selectedTitle,
                    App.getInstance().course.getCourseName(), learnType, "国家教材精讲", true, DownloadType.Video);
        }
    }

    /**
     * Builds a display name for each pending play as "chapter|section|video" from the header text
     * and the section that holds it, then passes them with the ids, vids and tokens to the confirm
     * dialog.
     */
    private void downloadBatch() {
        //批量缓存
        ArrayList<String> name = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        // One name is added for each section entry whose id matches, so names line up one to one
        // with ids only while each id appears in a single section of the chapter.
        for (int i = 0; i < pendingPlays.size(); i++) {
            String tvid = pendingPlays.get(i).getId();
            for (int j = 0; j < currentSections.size(); j++) {
                for (int k = 0; k < currentSections.get(j).getTvPlays().size(); k++) {
                    if (TextUtils.equals(tvid, currentSections.get(j).getTvPlays().get(k).getId())) {
                        name.add(chapterText.getText().toString() + "|" + currentSections.get(j).getName() + "|" + pendingPlays.get(i).getName());
                    }
                }
            }
            ids.add(pendingPlays.get(i).getId());
        }
        // ids follow pendingPlays order while vids and tokens follow the server's order; the
        // dialog relies on the server answering in the same order the ids were sent.
        DownloadDialogs.downloadWithConfirm(OfflineCachingBJYTvActivity.this, onWifi, ids, vids, tokens, name,
                App.getInstance().course.getCourseName(), learnType, "国家教材精讲", true, DownloadType.Video);
    }

    /**
     * onWifi is true only when an active network exists and is Wi-Fi; with no connection,
     * getActiveNetworkInfo returns null and the flag is false.
     */
    private void checkNetwork() {
        NetworkInfo activeNetInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            onWifi = true;
        } else {
            onWifi = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offline_caching_tvfragment);
        App.registerActivity(this);

        initFromIntent(getIntent());
    }

    /**
     * Reads the learn type, takes the shared download store and its current lists, then starts the
     * chapter request before wiring views, so initViews can use downloadingInfos right away.
     */
    private void initFromIntent(Intent intent) {
        learnType = intent.getStringExtra("mLearnType");
        dataManager = DownloadCache.getInstance(appContext);
        downloadedInfos = dataManager.getDownloadInfos();
        downloadingInfos = dataManager.getUnfinishedInfos();

        // Only starts the request; the list itself is built later, when onJsonResult posts message
        // 10.
        loadKnowpoints();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.all_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that comes within two seconds of the last accepted one, which
                // keeps a double tap from sending two requests.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    prepareBatch();
                }
            }
        });
        bottomBar = (BottomBar) findViewById(R.id.check_offline);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(appContext, CacheDirectoryActivity.class).putExtra("type", 0));
            }
        });
        // Sets up the bottom bar once; after this, refreshTask keeps it current.
        cachedCount = downloadingInfos.size();
        if (cachedCount > 0) {
            try {
                bottomBar.add2(cachedCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomBar.reset();
        }
    }

    private void initList() {
        currentSections = new ArrayList<>();
        expandableList = (ExpandableListView) findViewById(R.id.act_offline_caching_expandablelistview);
        expandableList.setGroupIndicator(null);
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Same two-second guard as the batch button; a blocked tap still returns true
                // below, so the click counts as handled.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    // The limit counts finished entries in the store plus the entries held by both
                    // download managers; at 100 or more no new single download is started.
                    int allinfo = downloadedInfos.size() + VodDownloadManager.getInstance().getInfos().size() + DownloadManager2.getInstance().getInfos().size();
                    if (allinfo >= 100) {
                        CustomToast.makeToast(appContext, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", 1).show();
                        return false;
                    }
                    // The group and child positions index currentSections directly, which matches
                    // what SectionAdapter shows because both use the same list.
                    selectedPlay = currentSections.get(groupPosition).getTvPlays().get(childPosition);
                    if (CacheLauncher.isTvidDownloaded(selectedPlay.getId())) {
                        CustomToast.makeToast(appContext, "您已缓存过该视频", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    selectedTitle = chapterText.getText().toString() + "|" + currentSections.get(groupPosition).getName() + "|" + selectedPlay.getName();
                    selectedId = selectedPlay.getId();
                    channelIds = selectedPlay.getId();
                    singleDownload = true;
                    // channelIds holds this one id and singleDownload is true, so the response
                    // path will post message 11.
                    requestVideoCodes();
                }
                // Returning true marks the click handled even when a toast stopped the download.
                return true;
            }
        });
        // The adapter must exist before loadChapter(0), which notifies it and expands its groups.
        // The header text stays empty when no chapter was parsed.
        adapter = new SectionAdapter(appContext, currentSections);
        expandableList.setAdapter(adapter);
        loadChapter(0);
        chapterText = (TextView) findViewById(R.id.act_live_home_past_lesson_pop_text);
        chapterText.setText(chapters.isEmpty() ? "" : chapters.get(0).getName());
        chapterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapterPopup();
            }
        });
        // The first refresh runs one second after the list is built; it depends on adapter and
        // bottomBar already existing.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Opens the chapter list under the header and flips the arrow up; the dismiss listener flips
     * it back whether the popup closes by a pick or by a tap outside.
     */
    private void showChapterPopup() {
        ChapterPopup popup = new ChapterPopup(this, chapters);
        popup.showAsDropDown(chapterText);
        updateArrow(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateArrow(false);
            }
        });
    }

    /**
     * setCompoundDrawables draws a drawable at the bounds it already has, so setBounds to its
     * minimum size is needed or the arrow would not show at its natural size.
     */
    public void updateArrow(boolean isUp) {
        if (isUp) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_list_pullup_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chapterText.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_list_pulldown_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chapterText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Drops plays that are already in the store, trims the rest to fit the 100-video limit, then
     * joins the remaining ids into one request.
     */
    private void prepareBatch() {
        for (int i = 0; i < pendingPlays.size(); i++) {
            TvPlay tvPlay = pendingPlays.get(i);
            // A match removes the play and sets i to -1 so the outer loop restarts from index 0
            // after the removal shifts the list.
            for (int j = 0; j < downloadedInfos.size(); j++) {
                String tvid = downloadedInfos.get(j).getTvid();
                if (TextUtils.equals(tvPlay.getId(), tvid)) {
                    pendingPlays.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // Removes plays from the end until no more remain than free slots; e.g. with 95 stored and
        // 8 pending, 100 - 95 = 5, so the last 3 are removed.
        if (pendingPlays.size() > (100 - downloadedInfos.size())) {
            int size = pendingPlays.size() - 1;
            while (size < pendingPlays.size() && pendingPlays.size() > (100 - downloadedInfos.size())) {
                pendingPlays.remove(size);
                size = pendingPlays.size() - 1;
            }
        }
        // An empty result means either the limit is reached or every play of the chapter is
        // already stored; each case gets its own toast and no request is sent.
        if (pendingPlays.size() < 1 && downloadedInfos.size() + VodDownloadManager.getInstance().getInfos().size() + DownloadManager2.getInstance().getInfos().size() >= 100) {
            CustomToast.makeToast(appContext, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", 1).show();
            return;
        } else if (pendingPlays.size() < 1) {
            CustomToast.makeToast(appContext, "您已缓存过当前页面所有视频", Toast.LENGTH_LONG).show();
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean isAdded = false;
        // Joins the ids with "|" between them; e.g. ids a, b and c become "a|b|c", sent as
        // channelnumber.
        for (int i = 0; i < pendingPlays.size(); i++) {
            if (isAdded && pendingPlays.size() > 0 && !pendingPlays.toString().endsWith("|")) {
                stringBuffer.append("|");
            }
            stringBuffer.append(pendingPlays.get(i).getId());
            isAdded = true;
        }
        // singleDownload is false, so the response path will post message 12 for the batch dialog.
        channelIds = stringBuffer.toString();
        singleDownload = false;
        requestVideoCodes();
    }

    /**
     * Sends the single id or the "|"-joined ids to the batch video-code endpoint with the account,
     * learn type, course and preferred definition.
     */
    private void requestVideoCodes() {
        com.alibaba.cloudapi.sdk.model.ApiRequest request = new com.alibaba.cloudapi.sdk.model.ApiRequest(HttpMethod.POST_FORM, "/video/getvideocode_batch");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("channelnumber", channelIds, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        String mQuality = null;
        // MainAct.downloadDefinition 0, 1 and 2 map to "ld", "sd" and "hd"; any other value leaves
        // the definition parameter null.
        switch (MainAct.downloadDefinition) {
            case 0:
                mQuality = "ld";
                break;
            case 1:
                mQuality = "sd";
                break;
            case 2:
                mQuality = "hd";
                break;
            default:
                break;
        }
        request.addParam("definition", mQuality, ParamPosition.BODY, false);//sd/hd/ld
        // The callback may run off the UI thread, so messages and download steps are sent back
        // through the handler instead of touching views here.
        CloudApiClient.getInstance().sendRequest(request, new com.alibaba.cloudapi.sdk.model.ApiCallback() {
            @Override
            public void onFailure(com.alibaba.cloudapi.sdk.model.ApiRequest arg0, Exception arg1) {
                dismissLoading();
                arg1.printStackTrace();
            }

            @Override
            public void onResponse(com.alibaba.cloudapi.sdk.model.ApiRequest arg0, com.alibaba.cloudapi.sdk.model.ApiResponse arg1) {
                dismissLoading();
                try {
                    String jsonString = CloudApiClient.readResponse(arg1, arg0);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int errCode = jsonObject.optInt("errcode");
                    if (errCode != 0) {
                        // A non-zero errcode means no codes were returned; the user gets a message
                        // and nothing is downloaded.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("暂无可下载的视频\n或当前所选视频不可下载");
                            }
                        });
                        return;
                    }
                    // The response's videosource picks the parser: 1 goes to handleList and 3 to
                    // handleBjyList; any other value is ignored.
                    videoSource = jsonObject.optInt("videosource");
                    if (videoSource == 1) {
                        handleList(jsonObject);
                    } else if (videoSource == 3) {
                        handleBjyList(jsonObject);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a non-empty bjy_list leads on to a download message; a missing key does nothing, while
     * an empty or null list shows the no-video message.
     */
    private void handleBjyList(JSONObject jsonObject) {
        if (jsonObject.has("bjy_list")) {
            JSONArray listcode = jsonObject.optJSONArray("bjy_list");
            if (listcode != null && listcode.length() > 0) {
                try {
                    parseTokens(listcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is still sent if parsing throws partway, so the download runs with
                // whatever vids and tokens were read before the error.
                if (singleDownload) {
                    handler.sendEmptyMessage(11);
                } else {
                    handler.sendEmptyMessage(12);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("暂无可下载的视频\n或当前所选视频不可下载");
                    }
                });
            }
        }
    }

    /**
     * Replaces vids and tokens with fresh lists for each response, so a batch never mixes in codes
     * from an earlier request.
     */
    private void parseTokens(JSONArray listcode) throws JSONException {
        tokens = new ArrayList<>();
        vids = new ArrayList<>();
        for (int i = 0; i < listcode.length(); i++) {
            JSONObject optJSONObject = listcode.optJSONObject(i);
            String parameters = optJSONObject.optString("parameters").toString();

            // Each entry's parameters field is itself a JSON string, so it is parsed a second time
            // to read token and vid.
            JSONObject eachJson = new JSONObject(parameters);
            tokens.add(eachJson.optString("token"));
            vids.add(eachJson.optString("vid"));
            // The first entry's token and vid are what downloadSingle uses, since a single request
            // sends only one id.
            if (i == 0) {
                firstToken = eachJson.optString("token");
                firstVid = eachJson.optString("vid");
            }
        }
    }

    private void handleList(JSONObject jsonObject) {
        if (jsonObject.has("list")) {
            JSONArray listcode = jsonObject.optJSONArray("list");
            if (listcode != null && listcode.length() > 0) {

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("暂无可下载的视频\n或当前所选视频不可下载");
                    }
                });
            }
        }
    }

    /**
     * With no current course nothing is requested and the list is never built, because message 10
     * is only posted from onJsonResult.
     */
    private void loadKnowpoints() {
        if (App.getInstance().course == null) {
            return;
        }
        dismissLoading();
        com.alibaba.cloudapi.sdk.model.ApiRequest request = new com.alibaba.cloudapi.sdk.model.ApiRequest(HttpMethod.POST_FORM, "/knowpoint/getlist");
        request = buildApiRequest("/knowpoint/getlist");

        request.addParam("havevideo", "1", ParamPosition.BODY, false);
        // The tag 1 passed here is what the flag == 1 branch in onJsonResult matches.
        requestApiWithCode(request, "javaapi", 1);
    }

    /**
     * Restores pendingPlays to the full chapter, because a previous prepareBatch may have removed
     * cached or excess plays from it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingPlays.size() > 0) {
            pendingPlays.clear();
        }
        for (int i = 0; i < allPlays.size(); i++) {
            pendingPlays.add(allPlays.get(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the repeating refreshTask and any pending messages, so no callback touches views
        // after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onJsonResult(JSONObject result, int flag) {
        super.onJsonResult(result, flag);
        if (flag == 1) {
            //知识点选章
            if (result.has("fst")) {
                JSONArray fst = result.optJSONArray("fst");
                // Chapters are appended to the existing list, never cleared, so a second result
                // adds to the chapters already shown.
                for (int i = 0; i < fst.length(); i++) {
                    JSONObject firstJson = fst.optJSONObject(i);
                    TvChapter section = new TvChapter();
                    section.setId(firstJson.optString("id"));
                    section.setName(firstJson.optString("name"));
                    // Fresh lists for each chapter and each section keep them from sharing one
                    // list through the sections and plays fields.
                    sections = new ArrayList<>();
                    if (firstJson.has("snd")) {
                        JSONArray snd = firstJson.optJSONArray("snd");
                        for (int j = 0; j < snd.length(); j++) {
                            JSONObject sndJson = snd.optJSONObject(j);
                            TvSection childSection = new TvSection();
                            childSection.setId(sndJson.optString("id"));
                            childSection.setName(sndJson.optString("name"));
                            plays = new ArrayList<>();
                            if (sndJson.has("trd")) {
                                JSONArray trd = sndJson.optJSONArray("trd");
                                for (int k = 0; k < trd.length(); k++) {
                                    JSONObject trdJson = trd.optJSONObject(k);
                                    TvPlay currentPlay = new TvPlay();
                                    currentPlay.setId(trdJson.optString("id"));
                                    currentPlay.setName(trdJson.optString("name"));
                                    currentPlay.setState(trdJson.optInt("state"));
                                    plays.add(currentPlay);
                                }
                            }
                            childSection.setTvPlays(plays);
                            sections.add(childSection);
                        }
                    }
                    section.setTvSections(sections);
                    chapters.add(section);
                }
            }
            // Posted even when fst is missing, so the list is still built, empty, with a blank
            // header.
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Adds the session, user, course and version parameters that every request from this activity
     * carries.
     */
    public com.alibaba.cloudapi.sdk.model.ApiRequest buildApiRequest(String uri) {
        com.alibaba.cloudapi.sdk.model.ApiRequest request = new com.alibaba.cloudapi.sdk.model.ApiRequest(HttpMethod.POST_FORM, uri);
        request = ApiRequestFactory.create(uri);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("version", "1.0", ParamPosition.BODY, false);
        return request;
    }

    /**
     * Draws one row per chapter in the popup and colours it with the highlight colour when its
     * name matches the current header text, so the shown chapter stands out.
     */
    public class ChapterAdapter extends ArrayAdapter<TvChapter> {

        public ChapterAdapter(Context context, int resource, List<TvChapter> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TvChapter chapter = getItem(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.live_home_act_past_lesson_pop_item, null);
            TextView textView = view.findViewById(R.id.live_home_act_past_lesson_pop_listview_item);
            // chapterText must already be set, which holds once initList has run, since the popup
            // opens from a click on that text.
            if (TextUtils.equals(chapterText.getText().toString(), chapter.getName())) {
                textView.setTextColor(getResources().getColor(R.color.g3880e6));
            } else {
                textView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            }
            textView.setText(chapter.getName());
            return view;
        }
    }

    /**
     * Reads the activity's currentSections list directly, so loadChapter changes what it shows
     * just by editing that list and notifying.
     */
    public class SectionAdapter extends BaseExpandableListAdapter {
        /**
         * 父元素
         */
        private ArrayList<TvSection> sections;
        private Context context;

        /**
         * The list is kept by reference, not copied; replacing currentSections with a new object
         * would leave this adapter on the old one.
         */
        public SectionAdapter(Context context, ArrayList<TvSection> sections) {
            this.context = context;
            this.sections = sections;
        }

        @Override
        public int getGroupCount() {
            // An empty list gives zero groups, the same value size() would return.
            if (sections.size() == 0) {
                return 0;
            }
            return sections.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getPlay(groupPosition, childPosition);
        }

        /**
         * 获取子元素个数
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (sections.size() == 0) {
                return 0;
            }
            return sections.get(groupPosition).getTvPlays().size();
        }

        /**
         * 获取父元素
         */
        @Override
        public Object getGroup(int groupPosition) {
            return sections.get(groupPosition);
        }

        public TvPlay getPlay(int groupPosition, int childPosition) {
            return sections.get(groupPosition).getTvPlays().get(childPosition);
        }

        /**
         * 设置父元素布局
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(OfflineCachingBJYTvActivity.this).inflate(
                    R.layout.item_video_history_parent, null);
            TextView nameTv = (TextView) convertView
                    .findViewById(R.id.act_video_history_text);
            nameTv.setText(sections.get(groupPosition).getName());

            return convertView;
        }

        /**
         * 设置子元素布局
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows are reused through the ViewHolder tag, so each field must be set again on
            // every call.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_offline_viewvideo, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.offline_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle_live_home_item);
                viewHolder.status = (TextView) convertView.findViewById(R.id.past_course_try);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TvPlay play = sections.get(groupPosition).getTvPlays().get(childPosition);
            // Resets image, colours and label to the not-cached look first, because a reused row
            // may still show another video's state.
            viewHolder.image.setBackgroundResource(R.drawable.radios);
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.g333333));
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
            viewHolder.status.setText("未离线");
            updateStateView(play, viewHolder);
            viewHolder.title.setText(play.getName());
            return convertView;
        }

        /**
         * 子元素均可选择
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Applies the state of a matching stored entry: states 0 to 3 share one highlighted label,
         * state 4 uses a second label, and any other state restores the default look.
         */
        public void updateStateView(TvPlay playInfo, ViewHolder holder) {
            int color_region = context.getResources().getColor(R.color.g3880e6);
            int color_333333 = context.getResources().getColor(R.color.g333333);
            int color_788192 = context.getResources().getColor(R.color.gb3b3b3);
            // Every entry with the same tvid is applied in turn, so if the store holds duplicates
            // the last one decides the row.
            for (int i = 0; i < downloadedInfos.size(); i++) {
                if (TextUtils.equals(downloadedInfos.get(i).getTvid(), playInfo.getId())) {
                    switch (downloadedInfos.get(i).getState()) {
                        case 0:
                            holder.image.setBackgroundResource(R.drawable.brush_roadl);
                            holder.status.setTextColor(color_region);
                            holder.title.setTextColor(color_region);
                            holder.status.setText("离线中");
                            break;
                        case 1:
                            holder.image.setBackgroundResource(R.drawable.brush_roadl);
                            holder.status.setTextColor(color_region);
                            holder.title.setTextColor(color_region);
                            holder.status.setText("离线中");
                            break;
                        case 2:
                            holder.image.setBackgroundResource(R.drawable.brush_roadl);
                            holder.status.setTextColor(color_region);
                            holder.title.setTextColor(color_region);
                            holder.status.setText("离线中");
                            break;
                        case 3:
                            holder.image.setBackgroundResource(R.drawable.brush_roadl);
                            holder.status.setTextColor(color_region);
                            holder.title.setTextColor(color_region);
                            holder.status.setText("离线中");
                            break;
                        case 4:
                            holder.image.setBackgroundResource(R.drawable.brush_roadl);
                            holder.status.setTextColor(color_region);
                            holder.title.setTextColor(color_region);
                            holder.status.setText("已离线");
                            break;
                        default:
                            holder.image.setBackgroundResource(R.drawable.radios);
                            holder.title.setTextColor(color_333333);
                            holder.status.setTextColor(color_788192);
                            holder.status.setText("未离线");
                            break;
                    }
                }
            }
        }

        public class ViewHolder {
            public ImageView image;
            public TextView title;
            public TextView status;

        }
    }

    /**
     * Shows the chapter list as a focusable full-width dropdown; picking a chapter reloads the
     * list, updates the header and closes the popup.
     */
    private class ChapterPopup extends PopupWindow {
        public ChapterPopup(Context context, ArrayList<TvChapter> chapters) {
            View layout = LayoutInflater.from(context).inflate(R.layout.live_home_act_past_lesson_pop, null);
            setContentView(layout);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            ListView listView = layout.findViewById(R.id.live_home_act_past_lesson_pop_listview);
            listView.setAdapter(new ChapterAdapter(context, 0, chapters));
            setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));
            setFocusable(true);
            // position indexes the activity's own chapters list, which is the same list given to
            // ChapterAdapter, so the row and the chapter agree.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TvChapter chapter = OfflineCachingBJYTvActivity.this.chapters.get(position);
                    loadChapter(position);
                    if (null != chapterText) {
                        chapterText.setText(chapter.getName());
                    }
                    dismiss();
                }
            });
        }

        @Override
        public void showAsDropDown(View anchor) {
            // From API 24 on, the height is set by hand to the space below the anchor before
            // showing the popup.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);
                // The height is the screen height minus the anchor's bottom edge; e.g. a
                // 1920-pixel screen with the anchor ending at 300 gives a 1620-pixel popup.
                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                setHeight(height);
            }
            super.showAsDropDown(anchor);
        }
    }
}
