/*
 * Process-wide singleton that supplies the replay whiteboard draws for the current page at a
 * playback time and hands them to a DrawCallback as JSON. Until markDrawRequestFinished is called,
 * showDocDraw fetches each newly shown page's draws as a snapshot over HTTP; afterwards it reads
 * them from the DrawDataStore filled by setDrawList, addDrawData or parseDrawArray. currentPage,
 * lastTime and cachedDraws carry state between calls: a page change or a backward seek drops the
 * cache and reloads, while forward playback on one page keeps consuming the remaining cached
 * draws. setParams must supply the user id before snapshots are requested, and reset clears the
 * stored draws, the params and the page state between replays.
 */
package com.bokecc.sdk.mobile.live.replay.draw;

import com.bokecc.sdk.mobile.live.DWPlayScene;
import com.bokecc.sdk.mobile.live.HttpHelper;
import com.bokecc.sdk.mobile.live.doc.DrawCallback;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReplayDrawDataCache
 */
@Deprecated
public class ReplayDrawDataCache {
    private static final String TAG = "DrawManager";
    /**
     * Draw data containing this exact text (type 8, page 0, empty doc id) is filed as page-wide
     * and so is merged into every page.
     */
    private final String defaultMarker = "{\"docid\":\"\",\"page\":0,\"type\":8}";
    private static final String SNAPSHOT_URL = "https://view.replay-service.example/api/view/replay/v2/draw/snapshot";

    /**
     * Chooses where resolveDraws looks: false means per-page HTTP snapshots, true means the local
     * store.
     */
    private boolean drawRequestFinished = false;// 绘制数据是否请求并且解析完成

    /**
     * Query values set by setParams; only "userid" is read, by requestSnapshot.
     */
    private Map<String, Object> params = new HashMap<>();

    // 保存当前页绘制数据
    private List<ReplayDrawData> cachedDraws;

    // 已经执行过的绘制数据的最大时间
    private long lastTime;

    // 当前页
    private int currentPage = -1;

    // 所有绘制数据集合
    private DrawDataStore store;

    public void reset() {
        if (store != null) {
            store.clear();
        }
        if (cachedDraws != null) {
            cachedDraws.clear();
        }

        if (params != null) {
            params.clear();
        }
        currentPage = -1;
        drawRequestFinished = false;
    }

    public void clearDraws() {
        cachedDraws = null;
    }


    /**
     * Private so that only SingletonHolder creates the instance; the store lives for the whole
     * process and reset only clears it.
     */
    private ReplayDrawDataCache() {
        lastTime = 0;
        store = new DrawDataStore();
    }

    private List<ReplayDrawData> getStoredDraws(int pageNum){
        return store.getDraws(pageNum);
    }

    public void setDrawList(List<ReplayDrawData> drawDataList){
        // Replaces the store's contents rather than adding to them; every draw's data must be
        // non-null here, since contains is called on it directly.
        store.clear();
        for(int i = 0;i < drawDataList.size(); i++){
            ReplayDrawData replayDrawData = drawDataList.get(i);
            if(replayDrawData.getData().contains(defaultMarker)){
                store.addDraw(replayDrawData);
            }else {
                store.addPageDrawInternal(replayDrawData,true);
            }
        }
    }

    /** Adds draws to the store as setDrawList sorts them, keeping what it holds. */
    public void addDrawData(List<ReplayDrawData> drawDataList) {
        for (ReplayDrawData replayDrawData : drawDataList) {
            if (replayDrawData.getData() != null && replayDrawData.getData().contains(defaultMarker)) {
                store.addDraw(replayDrawData);
            } else {
                store.addPageDraw(replayDrawData);
            }
        }
    }

    public List<ReplayDrawData> getDrawsAt(long startTime, int pageNuModifiedm, boolean isForward) {
        // Unlike showDocDraw, this never removes draws from the cache, so repeated calls on one
        // page return the whole time-sorted page list and startTime serves only to detect a seek
        // back.
        if (currentPage != pageNuModifiedm || startTime < lastTime) {
            // 跳转页面 || 回退拖动进度条，则需要重新取current页的绘制数据进行处理，而不是取后边的
            cachedDraws = null;
        }

        lastTime = startTime;

        cachedDraws = getPageDraws(pageNuModifiedm);
        // 如果当前页没有绘制数据，也需要通知绘制引擎刷新界面，所以这里不直接返回
        return cachedDraws == null ? new ArrayList<ReplayDrawData>() : cachedDraws;
    }

    /**
     * 取某页和所有页的绘制数据
     */
    private List<ReplayDrawData> getPageDraws(int pageNumModified) {
        List<ReplayDrawData> pageDraws = null;
        // On a new page the list is loaded afresh; if it is empty the method returns before
        // updating currentPage, so the next call still counts as a page change.
        if (pageNumModified != currentPage) {
            pageDraws = loadPageDraws(pageNumModified, true);
            if (pageDraws.size() == 0) {
                return new ArrayList<>();
            }
        } else {
            // On the same page the cache is reused and reloaded only if a seek or a page change
            // cleared it.
            pageDraws = cachedDraws;
            if (pageDraws == null) {
                pageDraws = loadPageDraws(pageNumModified, true);
            }
        }
        currentPage = pageNumModified;
        return pageDraws;
    }


    /**
     * Returns a new list from the store on each call, so callers can remove items from it freely.
     */
    private List<ReplayDrawData> loadPageDraws(int pageNumModified, boolean syncLoad) {
        return store.getPageDraws(pageNumModified);
    }


    public void parseDrawArray(JSONArray dataArray) throws JSONException {
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject drawObj = dataArray.getJSONObject(i);
            ReplayDrawData replayDrawData = new ReplayDrawData(drawObj);

            try {
                JSONObject dataObj = new JSONObject(replayDrawData.getData());
                // Here page-wide draws are found by parsing the data and checking for type 8, not
                // by the marker text; data that fails to parse falls through to per-page storage.
                if (dataObj.has("type") && dataObj.getInt("type") == 8) {
                    store.addDraw(replayDrawData);
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            store.addPageDraw(replayDrawData);
        }
    }

    public void showDocDraw(DrawCallback drawCallback, String docId, String recordId, long startTime, int pageNum) {
        if (currentPage != pageNum || startTime < lastTime) {
            if (startTime < lastTime) {
                ELog.d(TAG, "showDocDraw page back: current page:" + currentPage + " aim page:" + pageNum);
            } else {
                ELog.d(TAG, "showDocDraw page forward：current page:" + currentPage + " aim page:" + pageNum);
            }
            // 跳转页面 || 回退拖动进度条，则需要重新取current页的绘制数据进行处理，而不是取后边的
            cachedDraws = null;
        }

        lastTime = startTime;

        // After this call cachedDraws holds the page's draws not yet sent, ordered by time.
        cachedDraws = resolveDraws(docId, recordId, pageNum);

        JSONArray drawArray = new JSONArray();
        JSONObject drawObj;
        List<ReplayDrawData> removeList = new ArrayList<>();// 保存已经执行的最新绘制数据
        try {
            for (ReplayDrawData replayDrawData : cachedDraws) {
                // Draws are sorted by time, so the first one later than startTime ends the scan;
                // for example, times 2, 4, 9 at startTime 5 send 2 and 4 and keep 9 for a later
                // call.
                if (replayDrawData.getTime() <= startTime) {
                    removeList.add(replayDrawData);
                    drawObj = new JSONObject();
                    drawObj.put("id", replayDrawData.getId());
                    drawObj.put("time", replayDrawData.getTime());
                    drawObj.put("data", replayDrawData.getData());
                    drawObj.put("pageNum", replayDrawData.getPageNum());
                    drawObj.put("drawData", replayDrawData.getDrawData());
                    drawArray.put(drawObj);

                    // A batch is sent as soon as it reaches 3001 entries and a new array is
                    // started, so each callback carries at most 3001 draws; the remainder goes out
                    // after the loop.
                    if (drawArray.length() > 3000 && drawCallback != null) {
                        drawCallback.onCacheAndDraw(DWPlayScene.REPLAY, drawArray.toString());
                        drawArray = new JSONArray();
                    }
                } else {
                    break;
                }
            }
        } catch (JSONException e) {
            ELog.e(TAG, String.format("showDocDraw:%s", e.toString()));
        }

        // Removing sent draws means the next forward call on this page sends only newer ones,
        // while a seek back or a page change reloads the full list. On a JSON error, the draws
        // collected before it are still removed.
        cachedDraws.removeAll(removeList);

        if (drawCallback != null) {
            // Called even when the array is empty, so the drawing side also refreshes a page that
            // has no draws.
            drawCallback.onCacheAndDraw(DWPlayScene.REPLAY, drawArray.toString());
        }
    }


    /**
     * 解析这一页的draw数据
     *
     * @param docId    doc Id
     * @param recordId 录制ID
     * @param pageNum  页码
     */
    private List<ReplayDrawData> resolveDraws(String docId, String recordId, int pageNum) {
        List<ReplayDrawData> pageDraws = null;
        // drawRequestFinished == false：尚未获得全部的的绘制数据
        // drawRequestFinished == true：已获得全部的的绘制数据
        if (!drawRequestFinished) {
            // In snapshot mode a new page always triggers a request; the same page requests again
            // only when cachedDraws was dropped.
            if (pageNum != currentPage) {
                // 切换了页面，需要通过网络获得这一页的绘制数据
                pageDraws = requestSnapshot(docId, pageNum, recordId);
            } else {
                // 当前页缓存已被清空，需要重新请求快照
                pageDraws = cachedDraws;
                if (pageDraws == null) {
                    pageDraws = requestSnapshot(docId, pageNum, recordId);
                }
            }
        } else {
            // 已获得全部绘制数据，直接从本地取
            if (pageNum != currentPage) {
                pageDraws = getStoredDraws(pageNum);
            } else {
                pageDraws = cachedDraws;
                if (pageDraws == null) {
                    pageDraws = getStoredDraws(pageNum);
                }
            }
        }
        // currentPage updates even when the snapshot came back empty, so a failed request is not
        // retried until the page changes or playback seeks back.
        currentPage = pageNum;
        return pageDraws;
    }


    /**
     * 请求绘制的快照数据，用于解析出某页的绘制数据
     *
     * @param docId    绘制的画布ID
     * @param pageNum  画布页数
     * @param recodrId 录制ID
     * @return 绘制快照
     */
    private List<ReplayDrawData> requestSnapshot(String docId, int pageNum, String recodrId) {
        List<ReplayDrawData> pageDraws = new ArrayList<>();

        Map<String, String> values = new HashMap<>();
        // A missing user id becomes the text "null" through String.valueOf.
        values.put("userid", String.valueOf(params.get("userid")));
        values.put("docid", docId);
        values.put("currentpage", String.valueOf(pageNum));
        values.put("recordid", recodrId);

        StringBuilder url = new StringBuilder();
        url.append(SNAPSHOT_URL);
        url.append("?").append(HttpUtil.createQueryString(values));
        // 获取某页的绘制数据表
        ELog.i(TAG, "requestSnapShot [-->start<--] request data");
        // Blocking request; a null response or a parse error yields an empty list rather than an
        // exception.
        String json = HttpHelper.get(url.toString(), 10000);
        if (json == null) {
            ELog.i(TAG, "[-->end<--] request snap draw data failed:" + url.toString());
        } else {
            ELog.i(TAG, "[-->end<--] request snap draw finished");
            try {
                pageDraws = parseSnapshot(json);
            } catch (JSONException e) {
                ELog.e(TAG, "requestSnapShot:" + e.toString());
            }
        }
        return pageDraws;
    }


    private List<ReplayDrawData> parseSnapshot(String resultJson) throws JSONException {
        JSONObject drawData = null;
        List<ReplayDrawData> pageDrawDatas = new ArrayList<>();
        JSONObject result = new JSONObject(resultJson);
        // The expected shape is success plus datas.meta.draw; getBoolean throws if success is
        // absent, and requestSnapshot catches that.
        if (result.getBoolean("success")) {
            // 依次读取绘制数据
            JSONObject snapshotInfo = result.has("datas") ? result.getJSONObject("datas") : null;
            if (snapshotInfo == null) {
                ELog.e(TAG, "pars snapshotInfo has failed: datas == null? " + (snapshotInfo == null));
                return pageDrawDatas;
            }
            JSONObject meta = snapshotInfo.has("meta") ? snapshotInfo.getJSONObject("meta") : null;
            if (meta == null) {
                ELog.e(TAG, "pars snapshotInfo has failed: meta == null? " + (meta == null));
                return pageDrawDatas;
            }
            JSONArray draws = meta.has("draw") ? meta.getJSONArray("draw") : null;
            if (draws == null) {
                ELog.e(TAG, "pars snapshotInfo has failed: draws == null? " + (draws == null));
                return pageDrawDatas;
            }

            // 遍历存储每一条绘制数据
            for (int i = 0; i < draws.length(); i++) {
                drawData = draws.getJSONObject(i);
                ReplayDrawData data = new ReplayDrawData(drawData);
                pageDrawDatas.add(data);
            }
            // Sorted ascending by time because showDocDraw stops at the first draw after the
            // playback time.
            Collections.sort(pageDrawDatas, new Comparator<ReplayDrawData>() {
                @Override
                public int compare(ReplayDrawData lhs, ReplayDrawData rhs) {
                    return lhs.time - rhs.time;
                }
            });
        } else {
            ELog.e("DrawManager", "parse replay snap data failed . success = false");
        }

        return pageDrawDatas;
    }

    public void markDrawRequestFinished() {
        drawRequestFinished = true;
        ELog.i(TAG, "setDrawRequestFinish");
    }

    public static class SingletonHolder {
        /**
         * Created when getInstance first touches the holder class.
         */
        public static ReplayDrawDataCache INSTANCE = new ReplayDrawDataCache();
    }

    public static ReplayDrawDataCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置请求参数
     */
    public void setParams(Map<String, Object> params) {
        // Copies the entries into the existing map and drops any earlier ones, so later changes to
        // the caller's map do not affect it.
        this.params.clear();
        this.params.putAll(params);
    }

}
