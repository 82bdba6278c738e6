/*
 * Loads a replay the older way. load starts a background fetch task that reports progress as
 * ReplayEvent objects on the event bus, and onReplayEvent turns those into callback calls and a
 * time-ordered list of draw entries. Media info is announced only after both the document id event
 * and the template/room event have arrived, in either order. updatePlayTime then walks that list
 * as playback advances, emitting page changes and the cached draw data for the current page.
 * release unregisters, cancels the task and clears state.
 */
package com.bokecc.sdk.mobile.live.replay.load.strategy.impl;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.engine.DataEngine;
import com.bokecc.sdk.mobile.live.eventbus.CCEventBus;
import com.bokecc.sdk.mobile.live.eventbus.Subscribe;
import com.bokecc.sdk.mobile.live.eventbus.ThreadMode;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.draw.ReplayDrawDataCache;
import com.bokecc.sdk.mobile.live.replay.load.ReplayEvent;
import com.bokecc.sdk.mobile.live.replay.load.ReplayFetchTask;
import com.bokecc.sdk.mobile.live.replay.load.info.ReplayTemplateRoom;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadCallback;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadStrategy;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 旧版回放加载策略(本地task加载)
 * <p>
 */
public class ReplayV1LoadStrategy implements ReplayLoadStrategy {

    private static final String LOG_TAG = "CcrV1LoadStrategy";

    private TemplateInfo template;
    private RoomInfo room;
    /**
     * Set by the string-value event. Together with roomReady it gates notifyIfReady, and both
     * flags are cleared after it fires.
     */
    private boolean templateReady = false;
    private boolean roomReady = false;
    /**
     * Document id from the string-value event; it stays empty if the payload is not a String.
     */
    private String pendingDocId = "";
    private ReplayLoadCallback callback;

    /**
     * Play time of the previous update; a smaller new time means a backward seek.
     */
    private long lastPlayTime = 0;
    private String baseUrl = "";
    /**
     * Entries not yet emitted, kept as a copy of allDraws and consumed from the front. It is null
     * until the first reset.
     */
    private ArrayList<ReplayDrawInterface> pendingDraws;
    private ReplayPageChange currentPage = null;
    private ReplayFetchTask fetchTask;
    /**
     * Full draw and page-change list from the last draw-reset event; while it is empty,
     * updatePlayTime does nothing.
     */
    private ArrayList<ReplayDrawInterface> allDraws = new ArrayList<>();

    @Override
    public void load(String url, ReplayLoadCallback callback) {
        this.callback = callback;
        this.baseUrl = url;
        // The check keeps repeated loads from subscribing twice.
        if (!CCEventBus.getDefault().isRegistered(this)) {
            CCEventBus.getDefault().register(this);
        }
        // Replacing the task also changes the creation time that events are matched against, so
        // events still arriving from the old task are ignored.
        if (fetchTask != null) {
            ELog.i(LOG_TAG, "execute task cancel");
            fetchTask.cancel();
        }
        fetchTask = new ReplayFetchTask(url);
        fetchTask.start();
    }

    @Override
    public void release() {
        ELog.i(LOG_TAG, "ccr load v1 strategy release");
        if (CCEventBus.getDefault().isRegistered(this)) {
            CCEventBus.getDefault().unregister(this);
        }
        if (fetchTask != null) {
            ELog.i(LOG_TAG, "execute task cancel");
            fetchTask.cancel();
        }
        // Clearing allDraws makes later updatePlayTime calls return at once, and nulling the
        // callback makes the remaining handlers skip their notifications.
        templateReady = false;
        roomReady = false;
        if (pendingDraws != null) {
            pendingDraws.clear();
        }
        if (allDraws != null) {
            allDraws.clear();
        }
        this.callback = null;
    }

    @Override
    public void updatePlayTime(long time, DataEngine.DataCallBack dataCallBack) {
        if (allDraws == null || allDraws.size() == 0) {
            return;
        }
        // A backward seek rebuilds pendingDraws from the full list so earlier entries are emitted
        // again. onDrawDataReset is sent first.
        if (lastPlayTime > time) {
            resetPendingDraws();
        }
        if (pendingDraws == null){
            return;
        }
        Iterator<ReplayDrawInterface> iterator = pendingDraws.iterator();
        ReplayDrawInterface replayInterface = null;

        List<ReplayDrawInterface> dataList = new LinkedList<>();
        // The loop stops at the first entry later than time, so the list is expected in time
        // order. Example: entries at 1000 (page change), 2000 (draw) and 5000 (page change) with
        // time 3000 take the first two, keep the 1000 page change as the latest, and leave only
        // 5000 pending.
        while (iterator.hasNext()) {
            ReplayDrawInterface data = iterator.next();
            if (data.getTime() > time) {
                break;
            }
            if (data instanceof ReplayPageChange) {
                replayInterface = data;
            }
            dataList.add(data);
        }
        pendingDraws.removeAll(dataList);
        if (replayInterface != null) {
            ReplayPageChange pageChange = (ReplayPageChange) replayInterface;
            PageInfo info = new PageInfo();
            info.setPageIndex(pageChange.getPageNum());
            info.setPageUrl(HttpUtil.getUrl(pageChange.getUrl(), false));
            info.setDocId(pageChange.getEncryptDocId());
            // Example: baseUrl /data/r, doc id abc and page 2 give /data/r/image/abc/2.jpg. A page
            // url of # is passed on as # instead.
            String imageUrl = baseUrl + "/image/" + info.getDocId() + "/" + info.getPageIndex() + ".jpg";
            try {
                // The page info is rebuilt from the page change's string form parsed as JSON. If
                // that fails, the page is not reported, but currentPage still moves to it below.
                ReplayStaticPageInfo pageInfo = new ReplayStaticPageInfo(new JSONObject(pageChange.toString()));
                if ("#".equals(info.getPageUrl())) {
                    pageInfo.setUrl("#");
                } else {
                    pageInfo.setUrl(imageUrl);
                }
                dataCallBack.dataEngineDidFetchPageDataAtTime(time, pageInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPage = pageChange;
        }
        if (currentPage != null) {
            // Draw data comes from the shared cache for the current page, so draws keep flowing
            // between page changes.
            List<ReplayDrawData> tempList = ReplayDrawDataCache.getInstance().getDrawsAt(time, currentPage.getPageNum(), true);
            if (tempList != null && tempList.size() > 0) {
                dispatchDrawData(tempList, time, dataCallBack);
            }
        }
        // Recorded after dispatch so the next call can detect a seek back.
        lastPlayTime = time;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplayEvent(ReplayEvent replayEvent) {
        // 只处理当前 fetchTask 发出的事件
        if (fetchTask != null && replayEvent != null) {
            if (fetchTask.getCreateTime() != replayEvent.getTime()) {
                return;
            }
            if (replayEvent.getType() == ReplayEvent.TYPE_STRING_VALUE) {
                templateReady = true;
                // Reset before the cast so that a failed cast leaves an empty id rather than the
                // previous one.
                pendingDocId = "";
                try {
                    pendingDocId = (String) replayEvent.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyIfReady();
            } else if (replayEvent.getType() == ReplayEvent.TYPE_TEMPLATE_ROOM) {
                roomReady = true;
                try {
                    // If these casts fail, the flag is still set, so media is announced with
                    // whatever template and room values the fields already held, possibly null.
                    template = (TemplateInfo) replayEvent.getData();
                    room = (RoomInfo) replayEvent.getExtra();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyIfReady();
            } else if (replayEvent.getType() == ReplayEvent.TYPE_IDLE) {
            } else if (replayEvent.getType() == ReplayEvent.TYPE_PAGE_LIST) {
                if (callback != null) {
                    try {
                        ArrayList broadCastMsgs = (ArrayList) replayEvent.getData();
                        callback.onBroadcastList(broadCastMsgs);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else if (replayEvent.getType() == ReplayEvent.TYPE_CHAT_SET) {
                if (callback != null) {
                    try {
                        TreeSet chatMsgs = (TreeSet) replayEvent.getData();
                        callback.onChatMessages(chatMsgs);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else if (replayEvent.getType() == ReplayEvent.TYPE_QA_SET) {
                if (callback != null) {
                    try {
                        TreeSet qaMsgs = (TreeSet) replayEvent.getData();
                        callback.onQaMessages(qaMsgs);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else if (replayEvent.getType() == ReplayEvent.TYPE_DRAW_RESET) {

                // The full list replaces the old one, and resetPendingDraws below restarts
                // emission from the beginning.
                allDraws.clear();
                allDraws.addAll((Collection<ReplayDrawInterface>) replayEvent.getData());

                if (callback != null) {
                    try {
                        ArrayList pageInfos = (ArrayList) replayEvent.getExtra();
                        callback.onPageList(pageInfos);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // drawData carries the draw records themselves, which go into the shared cache
                // that updatePlayTime reads per page.
                List<ReplayDrawData> tempList = replayEvent.getDrawDataList();
                if (tempList.size() > 0) {
                    ReplayDrawDataCache.getInstance().addDrawData(tempList);
                }
                ELog.d(LOG_TAG, "OnLocalTaskCallback resetDrawInfo");
                resetPendingDraws();
            } else if (replayEvent.getType() == ReplayEvent.TYPE_DRAW_APPEND) {
                // Append events only feed the cache; allDraws and the pending list are left
                // unchanged.
                List<ReplayDrawData> tempList = replayEvent.getDrawDataList();
                ReplayDrawDataCache.getInstance().addDrawData(tempList);
            } else if (replayEvent.getType() == ReplayEvent.TYPE_PROCESS_ERROR) {
                // Both error types map to the same PROCESS_FAIL error carrying the event's
                // message.
                if (callback != null) {
                    callback.onError(new DWLiveException(ErrorCode.PROCESS_FAIL, replayEvent.getMessage()));
                }
            } else if (replayEvent.getType() == ReplayEvent.TYPE_PROCESS_FAILURE) {
                if (callback != null) {
                    callback.onError(new DWLiveException(ErrorCode.PROCESS_FAIL, replayEvent.getMessage()));
                }
            }
        }
    }

    /**
     * Fires onMediaLoaded once both flags are set, then clears them so another pair of events is
     * needed to fire again. onDocTemplateLoaded follows only when the template has a document.
     * With no callback, nothing fires and the flags stay set.
     */
    private void notifyIfReady() {
        if (callback != null) {
            if (templateReady && roomReady) {
                ReplayTemplateRoom templateRoom = new ReplayTemplateRoom(template, room);
                callback.onMediaLoaded(pendingDocId, templateRoom);
                templateReady = false;
                roomReady = false;
                if (template != null && template.hasDoc()) {
                    callback.onDocTemplateLoaded(templateRoom);
                }
            }
        }
    }

    /**
     * Takes the leading records whose time is at or before the play time, stops at the first null
     * or later record, and removes the taken ones from tempList. Example: times 100, 200 and 900
     * with time 500 send 100 and 200 and leave 900. The callback is called even if nothing was
     * taken.
     */
    private void dispatchDrawData(List<ReplayDrawData> tempList, long time, DataEngine.DataCallBack dataCallBack) {
        if(tempList == null){
            return;
        }
        List<ReplayDrawData> list = new ArrayList<ReplayDrawData>();
        Iterator<ReplayDrawData> it = tempList.iterator();
        while (it.hasNext()) {
            ReplayDrawData data = it.next();
            if(data == null){
                break;
            }
            if(data.getTime() > time){
                break;
            }
            list.add(data);
            it.remove();
        }
        dataCallBack.dataEngineDidFetchDrawDataAtTime(time, list);
    }

    /**
     * Listeners hear onDrawDataReset before emission restarts from a fresh copy of allDraws;
     * consuming that copy leaves allDraws untouched.
     */
    private void resetPendingDraws() {
        if (callback != null) {
            callback.onDrawDataReset();
        }
        pendingDraws = new ArrayList<>(allDraws);
    }
}
