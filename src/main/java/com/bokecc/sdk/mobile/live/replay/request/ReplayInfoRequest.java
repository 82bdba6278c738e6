/*
 * Requests replay metadata for a room and live session, optionally narrowed to one recording, and
 * assembles a ReplayPageSet from it. onParserBody reads the required meta object and fills up to
 * three parts: broadcasts sorted by time, page-change entries sorted by time, and one draw list
 * that mixes page changes with animations. The draw list is always set, and it is empty when meta
 * holds neither pageChange nor animation. The response hooks then pass the set or the error to the
 * caller.
 */
package com.bokecc.sdk.mobile.live.replay.request;

import android.text.TextUtils;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.api.request.LiveRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayPageSet;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayInfoRequest extends LiveRequest<ReplayPageSet> implements RequestListener {

    public ReplayInfoRequest(String userId, String roomId, String liveId, String recordId,
            RequestCallback<ReplayPageSet> callback) {
        super(callback);
        String url = "https://view.livecloud.example/api/view/replay/v2/info";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("roomid", roomId);
        params.put("liveid", liveId);
        // TextUtils.isEmpty covers both null and the empty string, so recordid is sent only when
        // it has a value. userid, roomid and liveid are always put in the map, even when null.
        if (!TextUtils.isEmpty(recordId)) {
            params.put("recordid", recordId);
        }
        onGet(url, params, this);
    }

    @Override
    public ReplayPageSet onParserBody(JSONObject body) throws Exception {
        // getJSONObject throws if meta is absent, so a reply without it fails parsing. The
        // optional parts below are each guarded by has().
        JSONObject meta = body.getJSONObject("meta");
        ReplayPageSet replayPageSet = new ReplayPageSet();
        // Without a broadcast key, setBroadcastMsgs is never called.
        if (meta.has("broadcast")){
            ArrayList<ReplayBroadCastMsg> broadCastMsgs = new ArrayList<>();
            JSONArray broadArray = meta.getJSONArray("broadcast");
            for (int i = 0; i < broadArray.length(); i++){
                JSONObject broadCast = broadArray.getJSONObject(i);
                ReplayBroadCastMsg replayBroadCastMsg = new ReplayBroadCastMsg(broadCast);
                broadCastMsgs.add(replayBroadCastMsg);
            }
            // Collections.sort is stable, so broadcasts with equal times keep their server order.
            Collections.sort(broadCastMsgs, new Comparator<ReplayBroadCastMsg>() {
                @Override
                public int compare(ReplayBroadCastMsg t1, ReplayBroadCastMsg t2) {
                    return Integer.valueOf(t1.getTime()).compareTo(Integer.valueOf(t2.getTime()));
                }
            });
            replayPageSet.setBroadcastMsgs(broadCastMsgs);
        }
        // page changes and animations are merged into one time-ordered draw list
        ArrayList<ReplayDrawInterface> resultDrawInterface = new ArrayList<ReplayDrawInterface>();
        if (meta.has("pageChange")) {
            ArrayList<ReplayPageInfo> pageList = new ArrayList<ReplayPageInfo>();
            JSONArray pageArray = meta.getJSONArray("pageChange");
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject pageObject = pageArray.getJSONObject(i);
                ReplayPageInfo replayPageInfo = new ReplayPageInfo(pageObject);
                pageList.add(replayPageInfo);
                // Each pageChange element is read twice: once as a ReplayPageInfo for the page
                // list, and once as a ReplayPageChange, with true passed in, for the draw list.
                ReplayPageChange replayPageChange = new ReplayPageChange(pageObject, true);
                resultDrawInterface.add(replayPageChange);
            }
            Collections.sort(pageList, new Comparator<ReplayPageInfo>() {
                @Override
                public int compare(ReplayPageInfo t1, ReplayPageInfo t2) {
                    return Integer.valueOf(t1.getTime()).compareTo(Integer.valueOf(t2.getTime()));
                }
            });
            replayPageSet.setPages(pageList);
        }
        if (meta.has("animation")) {
            JSONArray animationArray = meta.getJSONArray("animation");
            for (int i = 0; i < animationArray.length(); i++) {
                JSONObject pageObject = animationArray.getJSONObject(i);
                ReplayPageAnimation replayPageAnimation = new ReplayPageAnimation(pageObject);
                resultDrawInterface.add(replayPageAnimation);
            }
        }
        // Page changes are added before animations, and the stable sort keeps that order on ties.
        // For example, a page change and an animation both at time 20 stay page change first,
        // while an animation at 10 moves ahead of a page change at 30.
        Collections.sort(resultDrawInterface, new Comparator<ReplayDrawInterface>() {
            @Override
            public int compare(ReplayDrawInterface t1, ReplayDrawInterface t2) {
                return Integer.valueOf(t1.getTime()).compareTo(Integer.valueOf(t2.getTime()));
            }
        });
        replayPageSet.setDraws(resultDrawInterface);
        return replayPageSet;
    }

    @Override
    public boolean onHandleCode(int code, String desc, Object data) {
        return false;
    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onRequestSuccess(Object data) {
        callback.onSuccess((ReplayPageSet)data);
    }

    @Override
    public void onRequestCancel() {

    }

}
