/*
 * Sends login, play and quality statistics through separate request classes for live and replay
 * sessions. Each method returns at once when the network is unavailable. Otherwise it creates one
 * request carrying the fixed TYPE and CLIENT_TYPE values, with a callback that ignores both
 * success and failure, so callers get neither a result nor an error. Live methods also pass a url
 * and a publish time; replay methods do not.
 */
package com.bokecc.sdk.mobile.live.util.report;

import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.http.request.LiveHeartbeatRequest;
import com.bokecc.sdk.mobile.live.http.request.LiveLoginRequest;
import com.bokecc.sdk.mobile.live.http.request.LivePlayRequest;
import com.bokecc.sdk.mobile.live.http.request.ReplayHeartbeatRequest;
import com.bokecc.sdk.mobile.live.http.request.ReplayLoginRequest;
import com.bokecc.sdk.mobile.live.http.request.ReplayPlayReportRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;

/**
 * 数据上报辅助类
 *
 */
public class ReportHelper {

    private static final String TAG = "ReportHelper";
    private static final boolean DEBUG = false;

    /**
     * Passed unchanged as the type and client type arguments of every request built here.
     */
    private static final String TYPE = "1";
    private static final String CLIENT_TYPE = "20";

    /**
     * 直播推流上报
     *
     * @param url
     * @param roomId
     * @param userId
     */
    public static void reportPush(String url, String roomId, String userId, String publishtime, String liveId) {

        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        // The request object is not kept and its callback does nothing, so any outcome is dropped.
        new LiveLoginRequest(url, roomId, userId, publishtime, liveId, TYPE, CLIENT_TYPE, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 直播播放上报
     *
     * @param url
     * @param roomId
     * @param userId
     * @param viewer
     */
    public static void reportPushWithFlag(String url, String roomId, String userId, String viewer, String publishtime, boolean flag) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        // flag true is sent as "0" and false as "1".
        new LivePlayRequest(url, roomId, userId, viewer, publishtime, TYPE, flag ? "0" : "1", CLIENT_TYPE, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 直播进入播放上报
     *
     * @param roomId
     * @param userId
     * @param viewer
     */
    public static void reportPlayQuality(String url, String roomId, String userId, String viewer, String publishtime, float blockDuration, int err) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        // Block duration is sent as text from String.valueOf, so 1.5f becomes "1.5"; it is
        // followed by a fixed "-1" and the error code as text.
        new LiveHeartbeatRequest(url, roomId, userId, viewer, publishtime, TYPE, CLIENT_TYPE,
                String.valueOf(blockDuration), "-1", String.valueOf(err), new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 回放登录上报
     *
     * @param roomId
     * @param userId
     * @param viewer
     */
    public static void reportSimple(String roomId, String userId, String viewer) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        // Replay login carries only the room, user and viewer ids plus the fixed values.
        new ReplayLoginRequest(roomId, userId, viewer, TYPE, CLIENT_TYPE, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 回放播放上报
     *
     * @param roomId
     * @param userId
     * @param viewer
     */
    public static void reportSimpleWithFlag(String roomId, String userId, String viewer, boolean flag) {


        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        // Same flag mapping as the live play report: true becomes "0" and false becomes "1".
        new ReplayPlayReportRequest(roomId, userId, viewer,
                TYPE, flag ? "0" : "1", CLIENT_TYPE, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 回放进入播放上报
     *
     * @param roomId
     * @param userId
     * @param viewer
     */
    public static void reportQuality(String roomId, String userId, String viewer, float blockDuration, int err) {
        if (!NetworkUtils.isNetworkAvailable(DWLiveEngine.getInstance().getContext())) {
            return;
        }

        // Takes the same duration, fixed "-1" and error arguments as the live quality report, but
        // without a url or publish time.
        new ReplayHeartbeatRequest(roomId, userId, viewer, TYPE, CLIENT_TYPE,
                String.valueOf(blockDuration), "-1", String.valueOf(err),
                new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                    }
                });
    }
}
