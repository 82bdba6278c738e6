/*
 * Drives a replay session: it logs in, fetches the video address, the marks and the content
 * metadata, and then hands out the metadata that matches the current play time. Online setup runs
 * as a callback chain: doLogin stores the room config, after which media, dots and the rule
 * address → rule → metadata chain can run, each reporting a Response whose type names the stage.
 * Local setup uses localReplayPrepare, doFetchLocalMediaInfo and configureLocalContentData, which
 * read the same kinds of data from a directory. During playback dataEngineUpdatePlayTime moves
 * three forward cursors over the page, animation and draw lists. It resets them when the play time
 * goes backwards.
 */
package com.bokecc.sdk.mobile.live.engine;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.replay.request.ReplayLoginRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayMarkSearchRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayRuleRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayVodRequest;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayDotList;
import com.bokecc.sdk.mobile.live.parse.info.ReplayMetaData;
import com.bokecc.sdk.mobile.live.parse.info.ReplayMetaRule;
import com.bokecc.sdk.mobile.live.parse.info.ReplayRoomConfig;
import com.bokecc.sdk.mobile.live.pojo.BaseRecordInfo;
import com.bokecc.sdk.mobile.live.pojo.RecordInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.display.ScreenMode;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPracticeInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPracticeMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayUrlInfo;
import com.bokecc.sdk.mobile.live.util.JsonStream;
import com.bokecc.sdk.mobile.live.util.json.TextFileReader;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class DataEngine {

    /**
     * Integer codes stored in Response.type; the DO_* and LOGIN values name the stage that
     * produced a result, and NOT_LOGIN marks calls made before replayPrepare or doLogin.
     */
    public interface EventType {
        int NOT_LOGIN = -1;

        int DEFAULT = 0;
        int LOGIN = 1;
        int DO_MEDIA = 2;
        int DO_DOT = 3;
        int DO_RULE_ADDRESS = 4;
        int DO_RULE = 5;
        int DO_META_DATA = 6;
        int AUTO_CONFIGURE = 7;

        int FETCH_RULE_ADDRESS = 401;
        int FETCH_RULE = 501;
        int FETCH_MEDIA = 201;
        int FETCH_DOT = 301;

        int FETCH_META_DATE_BROADCAST = 601;
        int FETCH_META_DATE_CHAT = 602;
        int FETCH_META_DATE_QA = 603;
        int FETCH_META_DATE_PRACTICE = 604;
        int FETCH_META_DATE_PAGE = 605;
        int FETCH_META_DATE_DRAW = 606;
        int FETCH_META_DATE_ANIMATION = 607;


        int DO_META_DATA_BROADCAST = 61;
        int DO_META_DATA_CHAT = 62;
        int DO_META_DATA_QA = 63;
        int DO_META_DATA_PRACTICE = 64;
        int DO_META_DATE_PAGE = 65;
        int DO_META_DATE_DRAW = 66;
        int DO_META_DATE_ANIMATION = 66;
    }

    /**
     * Progress of a fetch: metaState and mediaState move IDLE → FETCHING → FINISHED on success,
     * and go back to IDLE on failure.
     */
    public enum FetchState {
        IDLE,
        FETCHING,
        FINISHED
    }

    /**
     * Becomes FINISHED only when the metadata loader reports onMetaLoadSuccess; showDraws does
     * nothing until then, and isMetaDataFetched reads it.
     */
    private FetchState metaState = FetchState.IDLE;
    /**
     * Guards doFetchMediaInfo against overlapping requests; only FETCHING blocks a new call.
     */
    private FetchState mediaState = FetchState.IDLE;
    private static final String TAG = "DataEngine";
    private final Object lock = new Object();

    private ReplayLoginInfo loginInfo;
    private String localPath;
    private String localMediaPath;
    private Context context;
    private ReplayRoomConfig loginResponse;
    private ReplayUrlInfo mediaInfo;

    private ReplayDotList dotInfo;
    /**
     * Created only by autoConfigureReplayAll with a count of 5; every stage callback checks it for
     * null, so stages started on their own skip the countdown.
     */
    private CountDownLatch latch;

    private ReplayMetaRule ruleAddress;
    private ReplayMetaDataApi metaDataApi;

    /**
     * Set from the login response and passed to the media, dot and rule-address requests, so those
     * requests need a successful doLogin first.
     */
    private String serverUrl;
    private String roomId;

    /**
     * 标记数据进行播放位置信息
     */
    private long lastPlayTime = -1;

    /**
     * Kept so releaseReplay can cancel each outstanding request.
     */
    private ReplayLoginRequest loginRequest;
    private ReplayVodRequest mediaRequest;
    private ReplayMarkSearchRequest dotRequest;
    private ReplayRuleRequest roleAddressRequest;
    /**
     * Loaded once from the metadata on the first page lookup; a null metaDataApi at that moment
     * leaves an empty list cached here.
     */
    private ArrayList<ReplayStaticPageInfo> pagesList;

    /**
     * Position in pagesList of the last page already passed; scans resume here so earlier pages
     * are not checked again.
     */
    private int pageIndex;

    /**
     * Resume position in animationList; reset to 0 only when showDocPages sees the play time go
     * backwards.
     */
    private int animationIndex;

    /**
     * Index of the first draw of the current page not yet delivered to the callback.
     */
    private int drawIndex;

    private ReplayStaticPageInfo currentPage;

    /**
     * Set by the page metadata callback; showDocPages returns at once until the pages have loaded.
     */
    private boolean pagesLoaded;
    private boolean dotFetched;

    private List<ReplayStaticPageAnimation> animationList;

    private List<ReplayDrawData> drawDatas;
    /**
     * Stays true while a fetch of the global draw list finds entries, so each newly loaded page's
     * draws are merged with it again; it becomes false once that list is empty, after which
     * merging stops.
     */
    private boolean globalDrawPending = true;

    /**
     * 重置：page,draw
     */
    public void resetPage() {
        // Clearing drawDatas makes the next showDraws reload the draws for whatever page becomes
        // current, starting from its first draw.
        currentPage = null;
        drawDatas = null;
        drawIndex = 0;
    }

    public ArrayList<ReplayStaticPageAnimation> fetchReplayAnimation() {
        // Each fetchReplay* getter returns an empty list instead of null when the metadata loader
        // has not been created yet, so callers can iterate without a check.
        return metaDataApi != null ? metaDataApi.getAnimationList() : new ArrayList<ReplayStaticPageAnimation>();
    }

    public ArrayList<ReplayStaticBroadCastMsg> fetchReplayBroadCastMsgs() {
        return metaDataApi != null ? metaDataApi.getStaticBroadCastMsgs() : new ArrayList<ReplayStaticBroadCastMsg>();
    }

    public ArrayList<ReplayBroadCastMsg> fetchReplayBroadCastMsgsForUser() {
        return ReplayBroadCastMsg.toReplayBroadCastMsgList(fetchReplayBroadCastMsgs());
    }

    public ArrayList<ReplayStaticChatMsg> fetchReplayChatMsgs() {
        return metaDataApi != null ? metaDataApi.getStaticChatMsgs() : new ArrayList<ReplayStaticChatMsg>();
    }

    public TreeSet<ReplayChatMsg> fetchReplayChatMsgsForUser() {
        List<ReplayChatMsg> list = ReplayChatMsg.toReplayChatMsgList(fetchReplayChatMsgs());
        // The TreeSet uses a ReplayChatMsg instance as its comparator, so messages that compare
        // equal under it collapse to one entry.
        TreeSet<ReplayChatMsg> treeSet = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
        treeSet.addAll(list);
        return treeSet;
    }

    public List<ReplayDrawData> fetchReplayDrawDatas(String pdfId, int page) {
        // The fallback list is synchronized, and showDraws may add global draws to the returned
        // list.
        return metaDataApi != null ? metaDataApi.getDrawDatas(pdfId, page) : Collections
                .synchronizedList(new ArrayList<ReplayDrawData>());
    }

    public ArrayList<ReplayDrawData> fetchReplayGlobalList() {
        return metaDataApi != null ? metaDataApi.getGlobalList() : new ArrayList<ReplayDrawData>();
    }

    public ReplayMetaData fetchReplayMetaDataRule() {
        return metaDataApi != null ? metaDataApi.getDataRule() : null;
    }

    public ArrayList<ReplayStaticPageInfo> fetchReplayPagesList() {
        return metaDataApi != null ? metaDataApi.getPagesList() : new ArrayList<ReplayStaticPageInfo>();
    }

    public ArrayList<ReplayPageInfo> fetchReplayPagesListForUser(ScreenMode screenMode) {
        return ReplayStaticPageInfo.toReplayPageInfoList(fetchReplayPagesList(), screenMode);
    }

    public ArrayList<ReplayStaticPracticeMsg> fetchReplayPracticeMsgs() {
        return metaDataApi != null ? metaDataApi.getStaticPracticeMsgs() : new ArrayList<ReplayStaticPracticeMsg>();
    }

    public ArrayList<ReplayPracticeInfo> fetchReplayPracticeMsgsForUser() {
        return ReplayPracticeInfo.toReplayPracticeList(fetchReplayPracticeMsgs());
    }

    public TreeSet<ReplayQAMsg> fetchReplayQaMsgForUser() {
        return ReplayQAMsg.toReplayQAMsgList(fetchReplayQaMsgs());
    }

    public ArrayList<ReplayStaticQAMsg> fetchReplayQaMsgs() {
        return metaDataApi != null ? metaDataApi.getStaticQaMsgs() : new ArrayList<ReplayStaticQAMsg>();
    }

    public interface Callback<T> {
        void onResult(T t);
    }

    /**
     * Like Callback, but also receives the shared latch so an auto-configure caller can wait for
     * all stages.
     */
    public interface AutoCallBack<T> {
        void onResult(CountDownLatch latch, T t);
    }

    /**
     * Receives the data chosen for a play time by dataEngineUpdatePlayTime: a new current page,
     * the latest animation of that page, and batches of draws.
     */
    public interface DataCallBack {
        void dataEngineDidFetchPageDataAtTime(long time, ReplayStaticPageInfo page);

        void dataEngineDidFetchAnimationDataAtTime(long time, ReplayStaticPageAnimation animation);

        void dataEngineDidFetchDrawDataAtTime(long time, List<ReplayDrawData> drawDatas);
    }

    public interface LoginListener<T> {
        void onLoginResult(DataEngine target, T t);
    }

    /**
     * Login without a listener; only the result callback is told.
     */
    public void doLogin(final Callback<Response> resultCallback) {
        doLogin(resultCallback, null);
    }

    /**
     * Requires replayPrepare to have set loginInfo. On success the room config, the room id and
     * the server value are stored for the later requests, and then both the result callback and
     * the listener get the same Response. Failures reach both as well.
     */
    public void doLogin(final Callback<Response> resultCallback, final LoginListener<Response> listener) {
        ELog.d(TAG, "doLogin");
        loginRequest = new ReplayLoginRequest(loginInfo, new RequestCallback<ReplayRoomConfig>() {
            @Override
            public void onSuccess(ReplayRoomConfig response) {
                loginResponse = response;
                // The record video id and session id are stored here because the media, dot and
                // rule-address requests below are built from them.
                roomId = response.getRecordVideoId();
                serverUrl = response.getSessionId();
                Response result = new Response(EventType.LOGIN, true, ErrorCode.SUCCESS.getCode(), "");
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (listener != null) {
                    listener.onLoginResult(DataEngine.this, result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Response result = new Response(EventType.LOGIN, false, code, msg);
                ELog.e(TAG, "doLogin:" + result.toString());
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (listener != null) {
                    listener.onLoginResult(DataEngine.this, result);
                }
            }
        });

    }

    /**
     * Returns true when setup is incomplete, after sending a NOT_LOGIN response to the callback,
     * so callers return at once; the callback must not be null in that case. Both replayPrepare
     * and a successful doLogin are needed for false.
     */
    private boolean isReplayReady(Callback<Response> resultCallback) {
        if (loginInfo == null) {
            ELog.e(TAG, "doGetMediaInfo error,not call replayPrepare ");
            resultCallback.onResult(new Response(EventType.NOT_LOGIN, false, ErrorCode.NOT_LOGIN.getCode(),
                    "replay not login"));
            return true;
        }
        if (loginResponse == null) {
            ELog.e(TAG, "doGetMediaInfo error,not call doLogin ");
            resultCallback.onResult(new Response(EventType.NOT_LOGIN, false, ErrorCode.NOT_LOGIN.getCode(),
                    "replay not login"));
            return true;
        }
        return false;
    }

    /**
     * 拉取回放视频地址
     */
    public void doFetchMediaInfo(final Callback<Response> resultCallback, final AutoCallBack<Response> autoCallback) {
        // Needs a completed login because the request uses the room id and server value stored by
        // doLogin.
        if (isReplayReady(resultCallback)) {
            return;
        }
        // A second call while a request is in flight returns with no callback at all.
        if (mediaState == FetchState.FETCHING) {
            return;
        }
        ELog.d(TAG, "doFetchMediaInfo");
        mediaState = FetchState.FETCHING;
        mediaRequest = new ReplayVodRequest(loginInfo.getUserId(), roomId, loginInfo.getRecordId(),
                serverUrl, new RequestCallback<ReplayUrlInfo>() {
            @Override
            public void onSuccess(ReplayUrlInfo response) {
                mediaInfo = response;

                // The latch is counted down before the callbacks run, so a thread waiting on it
                // can wake while they are still running.
                if (latch != null) {
                    latch.countDown();
                }
                Response result = new Response(EventType.DO_MEDIA, true, ErrorCode.SUCCESS.getCode(), "");
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, result);
                }
                // FINISHED is set after the callbacks, so isMediaFetched still reads FETCHING
                // inside them.
                mediaState = FetchState.FINISHED;
            }

            @Override
            public void onFailure(int code, String msg) {
                Response result = new Response(EventType.DO_MEDIA, false, code, msg);
                ELog.e(TAG, "doFetchMediaInfo:" + result.toString());
                if (latch != null) {
                    latch.countDown();
                }
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, result);
                }
                // Going back to IDLE lets a caller retry after a failure.
                mediaState = FetchState.IDLE;
            }
        });
    }

    /**
     * 本地回放
     */
    public void localReplayPrepare(String mCCRDir) {
        // If the directory is missing, localPath keeps its earlier value and no error reaches the
        // caller.
        File ccrDir = new File(mCCRDir);
        if (!ccrDir.exists()) {
            ELog.e(TAG, "localReplayPrepare ccr dir is not exists");
            return;
        }
        this.localPath = mCCRDir;
        ELog.d(TAG, "localReplayPrepare：" + mCCRDir);
    }


    /**
     * 拉取本地回放视频
     */
    public void doFetchLocalMediaInfo(final Callback<Response> resultCallback) {
        if (localPath == null) {
            ELog.e(TAG, "doFetchLocalMediaInfo mLocalCcrPath is null");
            return;
        }
        // The video file is looked for as c.mp4 and then as c; if neither exists the path becomes
        // an empty string, which the result below reports as a failure.
        File file = new File(localPath + "/c.mp4");
        if (file.exists()) {
            localMediaPath = file.getAbsolutePath();
        } else {
            file = new File(localPath + "/c");
            if (file.exists()) {
                localMediaPath = file.getAbsolutePath();
            } else {
                // Also runs when localReplayPrepare was never given an existing directory; without
                // localPath the method returns above with no callback.
                localMediaPath = "";
            }
        }
        // The room config is only replaced when replay.json exists; otherwise loginResponse keeps
        // any earlier value.
        File templateFile = new File(localPath + File.separator + "replay.json");
        if (templateFile.exists()) {
            // Defaults are filled in first, so a missing, empty or broken replay.json still leaves
            // a complete config with empty titles and view flags of "0".
            loginResponse = new ReplayRoomConfig();
            String templateJson = readReplayFile(templateFile.getAbsolutePath());
            TemplateInfo templateInfo = new TemplateInfo();
            RoomInfo roomInfo = new RoomInfo();
            loginResponse.setTemplate(templateInfo);
            loginResponse.setRoomInfo(roomInfo);

            templateInfo.setChatView("0");
            templateInfo.setName("");
            templateInfo.setDescription("");
            templateInfo.setPdfView("0");
            templateInfo.setQaView("0");
            templateInfo.setStatus("1");
            templateInfo.setType("1");
            roomInfo.setName("");
            roomInfo.setBaseRecordInfo(new BaseRecordInfo());
            roomInfo.getBaseRecordInfo().setTitle("");
            roomInfo.getBaseRecordInfo().setDescription("");
            roomInfo.setReCordInfo(new RecordInfo());
            roomInfo.getRecordInfo().setTitle("");
            roomInfo.getRecordInfo().setDescription("");
            // readReplayFile returns null for an empty or unreadable file, which skips the JSON
            // step and keeps the defaults.
            if (!TextUtils.isEmpty(templateJson)) {
                try {
                    JSONObject pageJsonOb = new JSONObject(templateJson);
                    String name = pageJsonOb.optString("title", "");
                    roomInfo.setName(name);
                    roomInfo.getBaseRecordInfo().setTitle(name);
                    roomInfo.getRecordInfo().setTitle(name);

                    String description = pageJsonOb.optString("description", "");
                    roomInfo.getBaseRecordInfo().setDescription(description);
                    roomInfo.getRecordInfo().setDescription(description);
                    int documentDisplayMode = pageJsonOb.optInt("documentDisplayMode", 1);
                    roomInfo.setDocumentDisplayMode(documentDisplayMode);
                    try {
                        // If the JSON has no template object, optJSONObject returns null and the
                        // inner catch handles the exception, so the title, description and display
                        // mode set above are kept.
                        JSONObject jsonOb = pageJsonOb.optJSONObject("template");
                        templateInfo.setChatView(jsonOb.optString("chat", "0"));
                        templateInfo.setQaView(jsonOb.optString("qa", "0"));
                        templateInfo.setPdfView(jsonOb.optString("dp", "0"));
                        templateInfo.setType(jsonOb.optString("type", "1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // resultCallback is called without a null check here, so it must be supplied.
        if (!TextUtils.isEmpty(localMediaPath)) {
            Response result = new Response(EventType.DO_MEDIA, true, ErrorCode.SUCCESS.getCode(), "");
            resultCallback.onResult(result);
        } else {
            Response result = new Response(EventType.DO_MEDIA, false, ErrorCode.GET_PLAY_URL_FAILED.getCode(), "");
            resultCallback.onResult(result);
        }
    }


    /**
     * 拉取打点数据
     */
    public void doFetchDotInfo(final Callback<Response> resultCallback, final AutoCallBack<Response> autoCallback) {
        // Uses the server value and ids from login, so doLogin has to succeed first.
        if (isReplayReady(resultCallback)) {
            return;
        }
        ELog.d(TAG, "doFetchDotInfo");
        dotRequest = new ReplayMarkSearchRequest(serverUrl, loginInfo.getUserId(),
                loginInfo.getRecordId(), new RequestCallback<ReplayDotList>() {
            @Override
            public void onSuccess(ReplayDotList response) {
                // The dot list is stored before the latch countdown and the callbacks, so
                // fetchReplayDotInfo already returns it inside them.
                dotInfo = response;

                if (latch != null) {
                    latch.countDown();
                }
                Response result = new Response(EventType.DO_DOT, true, ErrorCode.SUCCESS.getCode(), "");
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, result);
                }
                // dotFetched is set only after the callbacks, so isDotFetched is still false while
                // they run.
                dotFetched = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                Response result = new Response(EventType.DO_DOT, false, code, msg);
                ELog.e(TAG, "doFetchDotInfo:" + result.toString());
                if (latch != null) {
                    latch.countDown();
                }
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, result);
                }
                dotFetched = false;
            }
        });
    }


    /**
     * 拉取元数据放置地址
     */
    public void fireContentRoleAddress(final Callback<Response> resultCallback, final AutoCallBack<Response> autoCallback) {
        // First link of the online metadata chain; a success stores the address that
        // fireContentRule needs.
        if (isReplayReady(resultCallback)) {
            return;
        }

        // Unlike the media fetch, there is no in-flight guard, so repeated calls each send a
        // request and count down the latch again.
        roleAddressRequest = new ReplayRuleRequest(serverUrl, loginInfo.getRecordId(),
                new RequestCallback<ReplayMetaRule>() {
                    @Override
                    public void onSuccess(ReplayMetaRule response) {
                        ruleAddress = response;

                        if (latch != null) {
                            latch.countDown();
                        }
                        Response result = new Response(EventType.DO_RULE_ADDRESS, true, ErrorCode.SUCCESS.getCode(), "");
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                        if (autoCallback != null) {
                            autoCallback.onResult(latch, result);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Response result = new Response(EventType.DO_RULE_ADDRESS, false, code, msg);
                        ELog.e(TAG, "fireContentRoleAddress:" + result.toString());
                        if (latch != null) {
                            latch.countDown();
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                        if (autoCallback != null) {
                            autoCallback.onResult(latch, result);
                        }
                    }
                });
    }


    /**
     * 拉取元数据放置规则
     */
    public void fireContentRule(final Callback<Response> resultCallback, final AutoCallBack<Response> autoCallback) {
        // Needs login and a stored rule address; without the address it returns with no callback.
        if (isReplayReady(resultCallback)) {
            ELog.e(TAG, "fireContentRule error, not login");
            return;
        }
        if (ruleAddress == null) {
            ELog.e(TAG, "fireContentRule error,not call fireContentRoleAddress ");
            return;
        }
        ELog.d(TAG, "fireContentRule");
        // Each call builds a new metadata loader from the login info, the context and the rule
        // address, replacing any earlier loader and the data it held.
        metaDataApi = new ReplayMetaDataApi(loginInfo, context, ruleAddress);
        metaDataApi.acquireReplayMetaRule(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                // The latch is counted down whether the rule fetch succeeded or failed.
                if (latch != null) {
                    latch.countDown();
                }
                if (resultCallback != null) {
                    resultCallback.onResult(response);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, response);
                }
            }
        });
    }

    /**
     * 拉取元数据
     */
    public void fireMetaData(final Callback<Response> resultCallback, final AutoCallBack<Response> autoCallback) {
        ELog.d(TAG, "fireMetaData");
        // Needs the loader created by fireContentRule; without it the call returns with no
        // callback.
        if (metaDataApi == null) {
            ELog.e(TAG, "fireMetaData metaDataApi == null");
            return;
        }
        // The completion listener is set before any acquisition starts, so onMetaLoadSuccess
        // cannot fire unseen; failures of single data types are only logged.
        metaDataApi.setRequestCallBack(new ReplayMetaDataApi.RequestCallBack() {

            @Override
            public void onResult(int dataType, boolean success) {
                if (!success) {
                    ELog.e(TAG, "fireMetaData error dataType:" + dataType);
                }
            }

            @Override
            public void onMetaLoadSuccess() {
                metaState = FetchState.FINISHED;
                ELog.i(TAG, "fireMetaData onMetaLoadSuccess...");
                if (latch != null) {
                    latch.countDown();
                }
                Response result = new Response(EventType.DO_META_DATA, true);
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                if (autoCallback != null) {
                    autoCallback.onResult(latch, result);
                }
            }
        });
        // Marked FETCHING before the requests start; only onMetaLoadSuccess moves it to FINISHED.
        metaState = FetchState.FETCHING;
        metaDataApi.acquireReplayPages(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    pagesLoaded = true;
                    // Draws are requested only after the pages load, because draw data is looked
                    // up by document id and page number.
                    metaDataApi.acquireReplayDraw();
                } else {
                    pagesLoaded = false;
                }
                resultCallback.onResult(response);
            }
        });
        // The remaining data types are requested at once and in parallel with the page fetch;
        // their results come back through the listener set above.
        metaDataApi.acquireReplayAnimation();
        metaDataApi.acquireReplayBroadCasts();
        metaDataApi.acquireReplayChats();
        metaDataApi.acquireReplayQas();
        metaDataApi.acquireReplayPractices();
    }

    /**
     * 拉取本地元数据
     */
    public void fireLocalMetaData(final Callback<Response> resultCallback) {
        ELog.d(TAG, "fireMetaData");
        // Local counterpart of fireMetaData; it needs the loader made by configureLocalContentData
        // and reads the same data types through the acquireLocal* calls, without a latch callback.
        if (metaDataApi == null) {
            ELog.e(TAG, "fireMetaData metaDataApi == null");
            return;
        }
        metaDataApi.setRequestCallBack(new ReplayMetaDataApi.RequestCallBack() {

            @Override
            public void onResult(int dataType, boolean success) {
                if (!success) {
                    ELog.e(TAG, "fireMetaData error dataType:" + dataType);
                }
            }

            @Override
            public void onMetaLoadSuccess() {
                metaState = FetchState.FINISHED;
                ELog.i(TAG, "fireMetaData onMetaLoadSuccess...");
                if (latch != null) {
                    latch.countDown();
                }
                Response result = new Response(EventType.DO_META_DATA, true);
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
        metaState = FetchState.FETCHING;
        // As online, draws are read only after the pages load successfully, and the page result is
        // also passed to resultCallback, which must not be null.
        metaDataApi.acquireLocalReplayPages(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    pagesLoaded = true;
                    metaDataApi.acquireLocalReplayDraw();
                } else {
                    pagesLoaded = false;
                }
                resultCallback.onResult(response);
            }
        });
        metaDataApi.acquireLocalReplayAnimation();
        metaDataApi.acquireLocalReplayBroadCasts();
        metaDataApi.acquireLocalReplayChats();
        metaDataApi.acquireLocalReplayQas();
        metaDataApi.acquireLocalReplayPractices();
    }

    /**
     * 重要，回放登录信息
     */
    public void replayPrepare(Context context, ReplayLoginInfo replayInfo) {
        // Must be called before any fetch; it clears the login response, the media info and the
        // rule address, so isReplayReady fails until doLogin succeeds again.
        this.context = context;
        this.loginInfo = replayInfo;
        loginResponse = null;
        mediaInfo = null;
        ruleAddress = null;
        ELog.d(TAG, "replayPrepare:" + replayInfo.toString());
    }

    public void autoConfigureReplayAll(final Callback<Response> resultCallback,
                                       final AutoCallBack<Response> autoCallback) {
        // Without replayPrepare the caller gets a NOT_LOGIN response and nothing is started.
        if (loginInfo == null) {
            ELog.e(TAG, "autoConfigureReplayAll error,not call replayPrepare ");
            resultCallback.onResult(new Response(EventType.NOT_LOGIN, false, ErrorCode.NOT_LOGIN.getCode(),
                    "replay not login"));
            return;
        }
        doLogin(resultCallback, new LoginListener<Response>() {
            @Override
            public void onLoginResult(DataEngine target, Response response) {
                if (response.isSuccess) {
                    // The count of 5 matches the countdowns on the success path: media, dot, rule
                    // address, rule and the metadata completion.
                    latch = new CountDownLatch(5);
                    // The three branches are started one after another without waiting, so their
                    // callbacks can come in any order; the Response type tells them apart.
                    target.doFetchMediaInfo(resultCallback, autoCallback);
                    target.doFetchDotInfo(resultCallback, autoCallback);
                    target.configureContentData(resultCallback, autoCallback);
                }
            }
        });
    }

    public void configureContentData(final Callback<Response> resultCallback) {
        configureContentData(resultCallback, null);
    }

    /**
     * Starts the content chain: rule address, then rule, then metadata; each stage's response also
     * reaches resultCallback, so it is called once per stage.
     */
    public void configureContentData(final Callback<Response> resultCallback,
                                     final AutoCallBack<Response> autoCallback) {
        if (isReplayReady(resultCallback)) {
            return;
        }
        ELog.d(TAG, "configureContentData");
        // Set to FETCHING up front so isMetaDataFetched is false for the whole chain; a failure at
        // any stage resets it to IDLE.
        metaState = FetchState.FETCHING;
        fireContentRoleAddress(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    configureFirstLevelData(resultCallback, autoCallback);
                } else {
                    metaState = FetchState.IDLE;
                }
                // resultCallback gets the rule-address response after the next stage has been
                // started, and it is called without a null check.
                resultCallback.onResult(response);
            }
        }, autoCallback);
    }

    /**
     * 配置本地回放内容数据
     */
    public void configureLocalContentData(final Callback<Response> resultCallback) {
        // Needs localPath from localReplayPrepare, since the loader reads the rule and metadata
        // from that directory.
        ELog.d(TAG, "configureLocalContentData");
        metaState = FetchState.FETCHING;
        // Replaces any earlier loader with one that reads only local files.
        metaDataApi = new ReplayMetaDataApi(localPath);
        metaDataApi.acquireLocalReplayMetaRule(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    // The metadata is read only when the local rule loads; otherwise metaState
                    // drops back to IDLE and only the failed response is reported.
                    fireLocalMetaData(resultCallback);
                } else {
                    metaState = FetchState.IDLE;
                }
                resultCallback.onResult(response);
            }
        });
    }

    /**
     * Second level of the chain: fetch the rule and, only if it succeeds, the metadata;
     * fireContentRule returns with no callback when no rule address is stored.
     */
    public void configureFirstLevelData(final Callback<Response> resultCallback,
                                        final AutoCallBack<Response> autoCallback) {
        ELog.d(TAG, "configureFirstLevelData");
        // The rule response goes to resultCallback after fireMetaData has been started, so the
        // metadata requests are already under way when the caller sees it.
        fireContentRule(new Callback<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.isSuccess) {
                    fireMetaData(resultCallback, autoCallback);
                } else {
                    metaState = FetchState.IDLE;
                }
                resultCallback.onResult(response);
            }
        }, autoCallback);

    }

    /**
     * 主要做数据的流转。拉取出本次播放时间对应的数据
     */
    public synchronized void dataEngineUpdatePlayTime(long time, DataCallBack dataCallback) {
        // The order matters: showDocPages may change currentPage and clear the draw list and draw
        // index, which showDocAnimation and showDraws then use for the same time.
        showDocPages(time, dataCallback);
        showDocAnimation(time, dataCallback);
        showDraws(time, dataCallback);
    }

    /**
     * Sends the current page's draws with a time at or before the play time that were not sent
     * yet; it needs the metadata to be FINISHED and a current page.
     */
    public void showDraws(long time, DataCallBack dataCallback) {
        if (metaState != FetchState.FINISHED) {
            return;
        }
        // A local copy is kept so the checks and lookups below use one page even if currentPage
        // changes during the call.
        ReplayStaticPageInfo pageInfo = this.currentPage;
        if (pageInfo == null) {
            ELog.i(TAG, "showDraws null,currentPageInfo is null");
            return;
        }
        // The draw list is loaded once per page; showDocPages clears it when the page changes, and
        // that triggers this reload and the merge with the global draws.
        if (drawDatas == null) {
            drawDatas = fetchReplayDrawDatas(pageInfo.getDocId(), this.currentPage.getPageNum());
            mergeGlobalDraws(drawDatas);
        }
        // The scan resumes at drawIndex, so each draw is sent only once while time moves forward.
        ListIterator<ReplayDrawData> listIterator = drawDatas.listIterator(drawIndex);
        ArrayList<ReplayDrawData> moreDatas = new ArrayList<ReplayDrawData>();
        while (listIterator.hasNext()) {
            ReplayDrawData drawData = listIterator.next();
            long currentTime = drawData.getTime();
            // Draws are taken while their time is at or before the play time; the cursor moves
            // past each one taken.
            if (currentTime <= time) {
                moreDatas.add(drawData);
                drawIndex = listIterator.nextIndex();
                // Long catch-up runs are split: once a batch has more than 3000 draws it is sent
                // and a new one started, so a batch holds at most 3001 draws.
                if (moreDatas.size() > 3000) {
                    dataCallback.dataEngineDidFetchDrawDataAtTime(time, moreDatas);
                    moreDatas = new ArrayList<>();
                }
                continue;
            }
            // After next() returned a later draw, previousIndex is that draw's own index, so the
            // next call starts with it. Example: times 1, 2, 5 and play time 3 send 1 and 2 and
            // leave drawIndex at 2.
            if (listIterator.hasPrevious()) {
                drawIndex = listIterator.previousIndex();
            }
            break;
        }
        // The last partial batch is sent only when it has draws, so no empty callback is made.
        if (moreDatas.size() > 0) {
            dataCallback.dataEngineDidFetchDrawDataAtTime(time, moreDatas);
        }
    }

    /**
     * Finds the last animation step before the play time and reports it only if it belongs to the
     * current page, or if there is no current page yet.
     */
    public void showDocAnimation(long time, DataCallBack dataCallback) {
        // An empty list is fetched again on each call, so animations that arrive after playback
        // starts are still picked up.
        if (animationList == null || animationList.isEmpty()) {
            animationList = fetchReplayAnimation();
        }
        ReplayStaticPageAnimation pageTar = null;
        // The scan runs from animationIndex to the end of the list and does not stop early, so
        // pageTar ends as the last entry whose time is strictly below the play time.
        ListIterator<ReplayStaticPageAnimation> listIterator = animationList.listIterator(animationIndex);
        while (listIterator.hasNext()) {
            ReplayStaticPageAnimation pageAnimation = listIterator.next();
            long currentTime = pageAnimation.getTime();
            // A strict comparison: an animation at exactly the play time is not chosen yet.
            // Example: steps at 10 and 20 with time 20 choose the step at 10 and set
            // animationIndex to its position.
            if (time > currentTime) {
                if (listIterator.hasPrevious()) {
                    animationIndex = listIterator.previousIndex();
                }
                pageTar = pageAnimation;
            }
        }

        // 动画不属于当前页时不回调
        if (pageTar != null) {
            if (this.currentPage != null) {
                String docId = this.currentPage.getDocId();
                int pageNum = this.currentPage.getPageNum();
                if (!docId.equals(pageTar.getDocId()) || pageNum != pageTar.getPageNum()) {
                    return;
                }
            }
            dataCallback.dataEngineDidFetchAnimationDataAtTime(time, pageTar);
        }
    }

    /**
     * Picks the page shown at the play time and reports it only when it differs from the current
     * page; pages must have loaded first.
     */
    public void showDocPages(long time, DataCallBack dataCallback) {
        if (!pagesLoaded) {
            return;
        }

        // A time earlier than the last one is a backward seek, so all three cursors and the
        // current page are reset and the scans start again from the first entry.
        if (lastPlayTime > time) {
            currentPage = null;
            pageIndex = 0;
            animationIndex = 0;
            drawIndex = 0;
        }
        // Storing the time each call lets the next call detect a backward seek; the starting value
        // of -1 means the first non-negative time never counts as one.
        lastPlayTime = time;
        // Loaded once; because pagesList is never cleared, pages loaded later by another loader
        // are not seen here.
        if (pagesList == null) {
            pagesList = fetchReplayPagesList();
        }
        ReplayStaticPageInfo pageTar = null;
        ListIterator<ReplayStaticPageInfo> listIterator = pagesList.listIterator(pageIndex);
        while (listIterator.hasNext()) {
            ReplayStaticPageInfo pageInfo = listIterator.next();
            long currentTime = pageInfo.getTime();
            // Time 0 takes the first page from the cursor on; any other time takes the last page
            // with an earlier start. Example: pages at 0, 10 and 20 with time 15 choose the page
            // at 10 and set pageIndex to 1.
            if (time == 0 || time > currentTime) {
                // At time 0 the loop stops at the first page and leaves pageIndex as it is.
                if (time == 0) {
                    pageTar = pageInfo;
                    break;
                }
                // After next(), previousIndex is the index of the page just read, so the cursor
                // points at the chosen page and the next scan starts there.
                if (listIterator.hasPrevious()) {
                    pageIndex = listIterator.previousIndex();
                }
                pageTar = pageInfo;
            } else {
                continue;
            }
        }
        // An object identity check: the callback fires only on a real page change, so calling
        // again with the same time sends nothing.
        if (pageTar != null && pageTar != currentPage) {
            currentPage = pageTar;
            dataCallback.dataEngineDidFetchPageDataAtTime(time, pageTar);
            // The draw list is cleared only when the metadata is complete; before that showDraws
            // does not run, and its first run loads the current page's draws anyway.
            if (metaState == FetchState.FINISHED) {
                // 重置绘制
                drawDatas = null;
                drawIndex = 0;
            }
        }
    }

    /**
     * Adds the session's global draws to one page's draw list in place, so they replay with that
     * page's strokes in time order. An empty page list is left unchanged and does not touch
     * globalDrawPending.
     */
    private void mergeGlobalDraws(List<ReplayDrawData> draws) {

        if (globalDrawPending) {
            if (draws.size() == 0) {
                return;
            }
            // The global list is fetched again for every page, so globalDrawPending decides
            // whether any merging is tried.
            ArrayList<ReplayDrawData> globalDraws = fetchReplayGlobalList();
            int globalDrawCount = 0;
            if (globalDraws != null && globalDraws.size() > 0) {
                globalDrawCount = globalDraws.size();
                globalDrawPending = true;
            } else {
                globalDrawPending = false;
            }
            // No merge happens when there are no global draws, when the page's draws all end
            // before the first global draw, or when they all start after the last one.
            if (!globalDrawPending || draws.get(draws.size() - 1).getTime() < globalDraws.get(0).getTime()
                    || draws.get(0).getTime() > globalDraws.get(globalDrawCount - 1).getTime()) {
                // In the case where the page starts after every global draw, only the latest
                // global draw is put first. Example: page draws 100 to 200 and global draws 5 to
                // 60 get the draw at 60 at their start.
                if (globalDrawCount > 0 && draws.get(draws.size() - 1).getTime() >= globalDraws.get(0).getTime()
                        && draws.get(0).getTime() > globalDraws.get(globalDrawCount - 1).getTime()) {
                    draws.add(0, globalDraws.get(globalDrawCount - 1));
                }
                return;
            }
            // Overlapping case: each global draw earlier than the page's last draw is appended,
            // and later ones are dropped. Example: page draws 10 to 50 and global draws 5, 20 and
            // 60 add 5 and 20.
            for (int i = 0; i < globalDraws.size(); i++) {
                ReplayDrawData globalDraw = globalDraws.get(i);
                if (globalDraw.getTime() < draws.get(draws.size() - 1).getTime()) {
                    draws.add(globalDraw);
                }
            }
            // The appended draws are out of order, so the list is sorted by time; showDraws
            // depends on that order to stop at the first later draw.
            Collections.sort(draws, new Comparator<ReplayDrawData>() {
                @Override
                public int compare(ReplayDrawData draw1, ReplayDrawData draw2) {
                    return draw1.getTime() - draw2.getTime();
                }
            });
        }
    }

    /**
     * Null until fireContentRoleAddress succeeds, and cleared again by replayPrepare.
     */
    public ReplayMetaRule fetchReplayMetaDataRuleAddress() {
        return ruleAddress;
    }

    public ReplayUrlInfo fetchReplayMedia() {
        return mediaInfo;
    }

    public String fetchLocalReplayMedia() {
        return localMediaPath;
    }

    public ReplayDotList fetchReplayDotInfo() {
        return dotInfo;
    }

    /**
     * Result of a stage: type holds an EventType value, and code and msg carry the request's error
     * details on failure.
     */
    public static class Response {
        public boolean isSuccess;
        public int type;
        public int code;
        public String msg = "";

        public Response(int type , boolean isSuccess, int code, String msg) {
            this.code = code;
            this.msg = msg;
            this.isSuccess = isSuccess;
            this.type = type;
        }

        /**
         * Used for the metadata completion; code stays 0 and msg stays empty.
         */
        public Response(int type , boolean isSuccess) {
            this.type = type;
            this.isSuccess = isSuccess;
        }

        @Override
        public String toString() {
            return " Response{"
                    + "type=" + type
                    + ", isSuccess=" + isSuccess
                    + ", code=" + code
                    + ", msg='" + msg
                    + '\''
                    + '}';
        }
    }

    public ReplayLoginInfo getReplayLoginInfo() {
        return loginInfo;
    }

    public ReplayRoomConfig getReplayLoginResponse() {
        return loginResponse;
    }

    /**
     * True only after onMetaLoadSuccess; any failed stage of the content chain sets it back to
     * IDLE.
     */
    public boolean isMetaDataFetched() {
        return metaState == FetchState.FINISHED;
    }

    public boolean isMediaFetched() {
        return mediaState == FetchState.FINISHED;
    }

    public boolean isDotFetched() {
        return dotFetched;
    }

    /**
     * 取消网络请求
     */
    public void releaseReplay() {
        // Each request is cancelled and its reference dropped, so a second call does nothing for
        // these requests.
        if (loginRequest != null) {
            loginRequest.cancleRequest();
            loginRequest = null;
        }

        if (mediaRequest != null) {
            mediaRequest.cancleRequest();
            mediaRequest = null;
        }
        if (roleAddressRequest != null) {
            roleAddressRequest.cancleRequest();
            roleAddressRequest = null;
        }
        if (dotRequest != null) {
            dotRequest.cancleRequest();
            dotRequest = null;
        }
        // The metadata loader is cancelled but kept, so the fetchReplay* getters still return what
        // it had already loaded.
        if (metaDataApi != null) {
            metaDataApi.cancelRequest();
        }

    }

    /**
     * Returns the whole text of the file, or null when it is empty or cannot be read.
     */
    private String readReplayFile(String path) {
        try {
            Reader fileReader = JsonStream.getFileReader(path);
            String readString = new TextFileReader(fileReader).readAll();
            if (!TextUtils.isEmpty(readString)) {
                return readString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
