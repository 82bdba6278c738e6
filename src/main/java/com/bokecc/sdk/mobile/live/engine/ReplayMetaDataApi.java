/*
 * Loads a recorded session's metadata: a rule document, then the chunk files it lists for pages,
 * animations, broadcasts, chats, questions, practices and drawing shards. An instance built from a
 * rule fetches from the rule's index and resource hosts into a per-user folder. One built from a
 * root folder reads from rootDir/meta and copies some chunks into rootDir/metacache. Each acquire
 * call raises pendingRequests before queuing pool work, and finished workers lower it through
 * onRequestDone, which fires onMetaLoadSuccess at zero. Chunk acquire calls do nothing until
 * dataRule is set, and drawings are enumerated from the page list, so load the rule first, then
 * pages, then drawings.
 */
package com.bokecc.sdk.mobile.live.engine;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.common.utils.FileUtil;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.HttpHelper;
import com.bokecc.sdk.mobile.live.parse.info.ReplayMetaData;
import com.bokecc.sdk.mobile.live.parse.info.ReplayMetaRule;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayCacheDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPracticeMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticQAMsg;
import com.bokecc.sdk.mobile.live.util.IOThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.JsonStream;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.json.TextFileReader;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * 回放元数据请求
 *
 */
public class ReplayMetaDataApi {
    private static final String TAG = "ReplayMetaDataApi";

    /**
     * Index host URLs taken from the rule given to the network constructor; each is tried in order
     * for the rule document until one answers. Null in local mode, so any method that walks the
     * hosts needs the network constructor.
     */
    private final List<String> primaryHosts;
    /**
     * Resource host bases used for every chunk. A chunk URL is host + urlSuffix + filename, and
     * hosts are tried in order until one succeeds. Null in local mode.
     */
    private final List<String> backupHosts;
    /**
     * Root of every file this class reads or writes; isInsideRoot rejects any path whose canonical
     * form falls outside it.
     */
    private final String localRootDir;
    private boolean isLocal = false;

    /**
     * Parsed rule; null until a rule load succeeds, which keeps the chunk acquire calls blocked.
     * Its chunk entries are also shared state: save and copy workers overwrite each chunk's url
     * with the local file path, and the getters later parse the files those urls point at.
     */
    private ReplayMetaData dataRule;
    /**
     * Path prefix from the rule, inserted between a resource host and a chunk filename. Only
     * reloadMetaRule sets it, so the local path never builds URLs with it.
     */
    private String urlSuffix;
    /**
     * Listener for per-category results and the final onMetaLoadSuccess. onRequestDone calls it
     * without a null check, so it has to be set before any worker finishes.
     */
    public RequestCallBack callBack;

    /**
     * Parsed message lists for chats, questions and practices; the getters fill them lazily from
     * chunk files on first call, and the in-memory loaders replace them wholesale.
     */
    private ArrayList<ReplayStaticChatMsg> chatMsgs;
    private ArrayList<ReplayStaticQAMsg> qaMsgs;
    private ArrayList<ReplayStaticPracticeMsg> practiceMsgs;
    /**
     * Page list, replaced with an empty list as soon as a page load is queued and then filled by
     * the worker. acquireReplayDraw only checks that it is non-null, so wait for the page result
     * before asking for drawings.
     */
    private ArrayList<ReplayStaticPageInfo> pages;
    private ArrayList<ReplayStaticBroadCastMsg> broadCastMsgs;
    /**
     * Scratch list for loadDrawsForPage: holds the page's draws while one shard is merged in, then
     * reset to null.
     */
    private ArrayList<ReplayDrawData> drawDataTemp = null;
    /**
     * docId to pageNum to parsed draws. When this map is non-null, getDrawDatas returns lists from
     * it instead of reading shard files.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ArrayList<ReplayDrawData>>> drawDataByPage;
    /**
     * docId to pageNum to the shard files saved for that page; recreated at the start of each draw
     * load and read by getDrawDatas.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ReplayCacheDrawData>> cacheDrawData;
    private ArrayList<ReplayDrawData> globalDraws;
    /**
     * Shard files already saved or copied. A draw load counts such a shard as done at once instead
     * of fetching it again. Synchronized because several pool workers add to it at the same time.
     */
    private final List<String> savedFilePaths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Animation list, replaced when an animation load is queued and filled by its worker.
     */
    private ArrayList<ReplayStaticPageAnimation> animations;

    /**
     * Set by cancelRequest and never cleared in this class; worker loops check it between chunks
     * and host loops between hosts.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Outstanding work units: one per category load, one for the global drawing, and one per
     * drawing shard.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);

    /**
     * Passed as the third argument of HttpHelper.download for chunk and shard downloads; the rule
     * download passes null there instead.
     */
    private final byte[] emptyBytes = new byte[]{};

    /**
     * Local mode with no host lists. Use acquireLocalReplayMetaRule and the acquireLocal methods
     * only, which read from rootDir/meta.
     */
    public ReplayMetaDataApi(String rootDir) {
        isLocal = true;
        primaryHosts = null;
        backupHosts = null;
        localRootDir = rootDir;
    }

    /**
     * Network mode. The root is <filesDir>/metadata/<userId>; for example, userId 42 gives
     * .../files/metadata/42, so each user's chunks stay apart. The rule supplies index hosts for
     * the rule document and resource hosts for chunks.
     */
    public ReplayMetaDataApi(ReplayLoginInfo replayLoginInfo, Context context, ReplayMetaRule rule) {
        isLocal = false;
        primaryHosts = rule.getIndexes();
        backupHosts = rule.getResources();
        localRootDir = getDownloadDirectory(context).getAbsolutePath() + "/metadata/" + replayLoginInfo.getUserId();
    }

    /**
     * App-private files directory from the context, used as the base of the per-user metadata
     * root.
     */
    public File getDownloadDirectory(Context context) {
        return context.getFilesDir();
    }

    public void setRequestCallBack(RequestCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Only raises the flag. An HTTP call already running completes, but loops stop before the next
     * host or chunk. A worker that stops this way returns without reporting a result or lowering
     * pendingRequests.
     */
    public void cancelRequest() {
        cancelled.set(true);
    }

    /**
     * True after cancellation or while no rule has been parsed; the acquire methods return early
     * in either case.
     */
    private boolean isRequestBlocked() {
        if (cancelled.get()) {
            return true;
        }
        return dataRule == null;
    }

    /**
     * Network rule load. It runs on the pool and reports through the given callback, not through
     * the listener.
     */
    public void acquireReplayMetaRule(final DataEngine.Callback<DataEngine.Response> callback) {
        ELog.d(TAG, "acquireReplayMetaRule");
        reloadMetaRule(callback);
    }

    /**
     * Local rule load from rootDir/meta/rule.json, reported through the given callback.
     */
    public void acquireLocalReplayMetaRule(final DataEngine.Callback<DataEngine.Response> callback) {
        ELog.d(TAG, "acquireLocalReplayMetaRule");
        loadMetaRule(callback);
    }

    /**
     * Lowers the outstanding count, and fires onMetaLoadSuccess once it reaches zero or below.
     * Example: pages and chats queued gives 2; pages done gives 1; chats done gives 0 and fires. A
     * later acquire raises the count again and can fire it a second time.
     */
    private void onRequestDone(String label) {
        if (pendingRequests.decrementAndGet() <= 0) {
            callBack.onMetaLoadSuccess();
        }
    }

    /**
     * Asks each index host in turn, passing 8000 as the retrieve limit. It stops at the first
     * non-null body or on cancellation, and returns null when all hosts fail or the list is empty.
     */
    private String fetchRuleFromHosts() {
        String result = null;
        for (int i = 0; i < primaryHosts.size() && result == null && !cancelled.get(); i++) {
            result = HttpHelper.retrieve(primaryHosts.get(i), 8000);
        }
        return result;
    }

    /**
     * Refuses any destination outside the root, then tries each resource host until one download
     * succeeds. URL example: host H, urlSuffix P/ and name chat.json give HP/chat.json. Returns
     * false when every host fails or when cancelled before the first attempt.
     */
    private boolean downloadFromBackupHosts(String fileName, String filePath) {
        if (!isInsideRoot(new File(filePath))) {
            return false;
        }
        boolean downloaded = false;
        for (int i = 0; i < backupHosts.size() && !downloaded && !cancelled.get(); i++) {
            downloaded = HttpHelper.download(backupHosts.get(i) + "" + urlSuffix + fileName, filePath, emptyBytes);
        }
        return downloaded;
    }

    /**
     * Queues a download of the rule document to root/rule.json1, trying index hosts until one
     * succeeds; the outcome is not reported anywhere.
     */
    private void downloadRuleFromHosts() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean downloaded = false;
                String dest = new File(localRootDir, "rule.json1").getAbsolutePath();
                for (int i = 0; i < primaryHosts.size() && !downloaded && !cancelled.get(); i++) {
                    downloaded = HttpHelper.download(primaryHosts.get(i), dest, null);
                }
            }
        });
    }

    /**
     * Same URL scheme as downloadFromBackupHosts, but returns the body as a string instead of
     * writing a file; null when every host fails or cancellation stops the loop.
     */
    private String fetchBackupHostContent(String fileName) {
        String result = null;
        for (int i = 0; i < backupHosts.size() && result == null && !cancelled.get(); i++) {
            result = HttpHelper.retrieve(backupHosts.get(i) + "" + urlSuffix + fileName, 8000);
        }
        return result;
    }

    /**
     * Null until one of the rule loaders has parsed a rule.
     */
    public ReplayMetaData getDataRule() {
        return dataRule;
    }

    /**
     * Reads rule.json from the local meta folder and parses it on the pool. Any exception becomes
     * a failed response with GET_META_DATA_FAILED. urlSuffix is left unset because the local
     * variants never build host URLs.
     */
    private void loadMetaRule(final DataEngine.Callback<DataEngine.Response> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DataEngine.Response response;
                try {
                    String content = readLocalFile("meta" + File.separator + "rule.json");
                    dataRule = new ReplayMetaData(content);
                    response = new DataEngine.Response(5, true);
                } catch (Exception e) {
                    ELog.e(TAG, "acquireReplayMetaRule:" + e.toString());
                    response = new DataEngine.Response(5, false, ErrorCode.GET_META_DATA_FAILED.getCode(),
                            e.toString());
                }
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }

    /**
     * Network rule load: fetch from index hosts, clear the root, then parse. On success the rule's
     * prefix becomes urlSuffix for every later chunk URL.
     */
    private void reloadMetaRule(final DataEngine.Callback<DataEngine.Response> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fetch first, delete second: the root folder is wiped whether or not a rule came
                // back, so chunk files saved under an earlier rule are gone either way.
                String content = fetchRuleFromHosts();
                // 重新获取meta前记得把旧版本清除
                FileUtil.deleteFile(localRootDir);
                DataEngine.Response response;
                // A null body means every index host failed or cancellation stopped the host loop.
                if (content != null) {
                    try {
                        dataRule = new ReplayMetaData(content);
                        // Stored so that fetchBackupHostContent and downloadFromBackupHosts can
                        // build chunk URLs.
                        urlSuffix = dataRule.getPrefix();
                        response = new DataEngine.Response(5, true);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayMetaRule:" + e.toString());
                        response = new DataEngine.Response(5, false, ErrorCode.GET_META_DATA_FAILED.getCode(),
                                e.toString());
                    }
                } else {
                    ELog.e(TAG, "acquireReplayMetaRule: retrieve == null");
                    response = new DataEngine.Response(5, false, ErrorCode.GET_META_DATA_FAILED.getCode(),
                            "retrieve metadata rule failed");
                }
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }

    /**
     * A blocked call replies with a failed response and a message. A null or empty page list
     * returns without any callback at all. Otherwise one pending unit is added and the page chunks
     * are fetched from the resource hosts.
     */
    public void acquireReplayPages(final DataEngine.Callback<DataEngine.Response> callback) {
        if (isRequestBlocked()) {
            ELog.e(TAG, "acquireReplayPages error:cannotFetchMeta");
            if (callback != null) {
                DataEngine.Response response = new DataEngine.Response(65, false);
                response.msg = "metaData fetch Failed!";
                callback.onResult(response);
            }
            return;
        }
        final List<ReplayMetaData.ReplayChunk> pages = dataRule.getPages();
        if (pages == null || pages.size() <= 0) return;
        ELog.d(TAG, "acquireReplayPages");
        pendingRequests.incrementAndGet();
        loadPagesFromHosts(callback, pages);
    }

    /**
     * Same flow as acquireReplayPages, but the page chunks are read from rootDir/meta.
     */
    public void acquireLocalReplayPages(final DataEngine.Callback<DataEngine.Response> callback) {
        if (isRequestBlocked()) {
            ELog.e(TAG, "acquireReplayPages error:cannotFetchMeta");
            if (callback != null) {
                DataEngine.Response response = new DataEngine.Response(65, false);
                response.msg = "metaData fetch Failed!";
                callback.onResult(response);
            }
            return;
        }
        final List<ReplayMetaData.ReplayChunk> pages = dataRule.getPages();
        if (pages == null || pages.size() <= 0) return;
        ELog.d(TAG, "acquireReplayPages");
        pendingRequests.incrementAndGet();
        loadPagesFromMeta(callback, pages);
    }

    /**
     * pages is replaced synchronously, before the worker runs, so readers see an empty, growing
     * list until the result arrives.
     */
    private void loadPagesFromMeta(final DataEngine.Callback<DataEngine.Response> callback, final List<ReplayMetaData.ReplayChunk> chunks) {
        this.pages = new ArrayList<ReplayStaticPageInfo>();
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = true;
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = readLocalFile("meta" + File.separator + fileName);
                    // A missing or empty chunk file stops the loop, and pages parsed from earlier
                    // chunks stay in the list.
                    if (content == null) {
                        ELog.e(TAG, "acquireReplayPages retrieve is null");
                        success = false;
                        break;
                    }
                    try {
                        List<ReplayStaticPageInfo> pageInfoList = ReplayStaticPageInfo.toList(content);
                        pages.addAll(pageInfoList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayPages error:" + e.toString());
                        success = false;
                    }
                }
                // Orders by time, then by server time when times are equal. Example: A(time 10,
                // server 5) against B(time 10, server 3) compares to 2, so B comes first.
                Collections.sort(pages, new Comparator<ReplayStaticPageInfo>() {
                    @Override
                    public int compare(ReplayStaticPageInfo infoA, ReplayStaticPageInfo infoB) {
                        if ((infoA.getTime() - infoB.getTime()) == 0) {
                            return (int) (infoA.getServerTime() - infoB.getServerTime());
                        }
                        return (infoA.getTime() - infoB.getTime());
                    }
                });
                // The callback's success depends only on whether any page was parsed, while the
                // listener gets the per-chunk flag. If chunk 1 parses and chunk 2 fails, the
                // callback reports true and the listener reports false.
                if (callback != null) {
                    DataEngine.Response response = new DataEngine.Response(65, pages.size() <= 0 ? false : ret);
                    callback.onResult(response);
                }
                if (ReplayMetaDataApi.this.callBack != null)
                    ReplayMetaDataApi.this.callBack.onResult(65, success);
                onRequestDone("acquireReplayPages");
            }
        });
    }

    /**
     * Network twin of loadPagesFromMeta; it differs only in fetching each chunk from the resource
     * hosts.
     */
    private void loadPagesFromHosts(final DataEngine.Callback<DataEngine.Response> callback, final List<ReplayMetaData.ReplayChunk> chunks) {
        this.pages = new ArrayList<ReplayStaticPageInfo>();
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = true;
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    // Null when every resource host failed or cancellation stopped the host loop;
                    // either case ends the page loop.
                    String content = fetchBackupHostContent(fileName);
                    if (content == null) {
                        ELog.e(TAG, "acquireReplayPages retrieve is null");
                        success = false;
                        break;
                    }
                    try {
                        List<ReplayStaticPageInfo> pageInfoList = ReplayStaticPageInfo.toList(content);
                        pages.addAll(pageInfoList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayPages error:" + e.toString());
                        success = false;
                    }
                }
                Collections.sort(pages, new Comparator<ReplayStaticPageInfo>() {
                    @Override
                    public int compare(ReplayStaticPageInfo infoA, ReplayStaticPageInfo infoB) {
                        if ((infoA.getTime() - infoB.getTime()) == 0) {
                            return (int) (infoA.getServerTime() - infoB.getServerTime());
                        }
                        return (infoA.getTime() - infoB.getTime());
                    }
                });
                if (callback != null) {
                    DataEngine.Response response = new DataEngine.Response(65, pages.size() <= 0 ? false : ret);
                    callback.onResult(response);
                }
                if (ReplayMetaDataApi.this.callBack != null)
                    ReplayMetaDataApi.this.callBack.onResult(65, success);
                onRequestDone("acquireReplayPages");
            }
        });
    }

    // Dead in practice: stores each chunk's path on the practices list
    private void savePagesToStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    String dest = new File(localRootDir, filePath).getAbsolutePath();
                    if (downloadFromBackupHosts(fileName, dest)) {
                        dataRule.getPractices().get(i).url = dest;
                        ELog.d(TAG, "savePagesToStorage success");
                    }
                }
            }
        });
    }

    /**
     * 从本地获取文件内容
     *
     * @param fileName 文件名称
     * @return 文件内容
     */
    private String readLocalFile(String fileName) {
        // Resolves the name under the root, rejects names that escape it such as ../x, and reads
        // the whole text. Empty text or any exception yields null, which callers treat as a
        // missing chunk.
        try {
            String filePath = localRootDir + File.separator + fileName;
            if (!isInsideRoot(new File(filePath))) {
                return null;
            }
            Reader reader = JsonStream.getFileReader(filePath);
            String content = new TextFileReader(reader).readText();
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, against the root plus a
     * trailing separator. Example with root /r: /r/meta/a.json is inside, /r/../x is not, and
     * /rx/a is not because it does not start with /r/. The root itself also fails. An IOException
     * counts as outside.
     */
    private boolean isInsideRoot(File file) {
        try {
            String root = new File(localRootDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A blocked call returns silently with no result reported. Otherwise it adds one pending unit
     * and fetches animation chunks from the resource hosts.
     */
    public void acquireReplayAnimation() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getAnimations();
        if (chunks == null || chunks.size() <= 0) return;
        ELog.d(TAG, "acquireReplayAnimation");
        pendingRequests.incrementAndGet();
        loadAnimationsFromHosts(chunks);
    }

    /**
     * Local twin of acquireReplayAnimation, reading animation chunks from rootDir/meta.
     */
    public void acquireLocalReplayAnimation() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getAnimations();
        if (chunks == null || chunks.size() <= 0) return;
        ELog.d(TAG, "acquireReplayAnimation");
        pendingRequests.incrementAndGet();
        loadAnimationsFromMeta(chunks);
    }

    /**
     * animations is replaced before the work is queued. The worker reports only to the listener,
     * with code 66.
     */
    private void loadAnimationsFromHosts(final List<ReplayMetaData.ReplayChunk> chunks) {
        this.animations = new ArrayList<ReplayStaticPageAnimation>();
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = fetchBackupHostContent(fileName);
                    // Missing content stops the loop; a parse failure of any exception type marks
                    // failure and moves on to the next chunk.
                    if (content == null) {
                        ELog.e(TAG, "saveAnimationToMemory retrieve is null");
                        ret = false;
                        break;
                    }
                    try {
                        List<ReplayStaticPageAnimation> animationList = ReplayStaticPageAnimation.toList(content);
                        animations.addAll(animationList);
                    } catch (Exception e) {
                        ELog.e(TAG, "saveAnimationToMemory error:" + e.toString());
                        ret = false;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(66, ret);
                }
                onRequestDone("acquireReplayAnimation");
            }
        });
    }

    /**
     * Same as loadAnimationsFromHosts, but each chunk is read from rootDir/meta.
     */
    private void loadAnimationsFromMeta(final List<ReplayMetaData.ReplayChunk> chunks) {
        this.animations = new ArrayList<ReplayStaticPageAnimation>();
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = readLocalFile("meta" + File.separator + fileName);
                    if (content == null) {
                        ELog.e(TAG, "saveAnimationToMemory retrieve is null");
                        ret = false;
                        break;
                    }
                    try {
                        List<ReplayStaticPageAnimation> animationList = ReplayStaticPageAnimation.toList(content);
                        animations.addAll(animationList);
                    } catch (Exception e) {
                        ELog.e(TAG, "saveAnimationToMemory error:" + e.toString());
                        ret = false;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(66, ret);
                }
                onRequestDone("acquireReplayAnimation");
            }
        });
    }

    /**
     * Downloads each animation chunk to root/<filename><index> and points that chunk's url at the
     * saved file; nothing is reported or counted.
     */
    private void saveAnimationsToStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    String dest = new File(localRootDir, filePath).getAbsolutePath();
                    if (downloadFromBackupHosts(fileName, dest)) {
                        dataRule.getAnimations().get(i).url = dest;
                        ELog.d(TAG, "saveAnimationToStorage success");
                    }
                }
            }
        });
    }

    /**
     * Network variant: downloads broadcast chunks to files. The messages are parsed later by
     * getStaticBroadCastMsgs from the rewritten chunk urls.
     */
    public void acquireReplayBroadCasts() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getBroadcasts();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayBroadCasts");
        pendingRequests.incrementAndGet();
        saveBroadCastsToStorage(chunks);
    }

    /**
     * Local variant: copies broadcast chunks into metacache and rewrites their urls.
     */
    public void acquireLocalReplayBroadCasts() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getBroadcasts();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayBroadCasts");
        pendingRequests.incrementAndGet();
        cacheBroadCastsLocal(chunks);
    }

    /**
     * Parses once and caches: later calls return the same list even if more chunks were saved
     * since. Call it after the broadcast result, because each chunk url must by then be a local
     * file path. A parse failure stops at that chunk and keeps what was read before it.
     */
    public ArrayList<ReplayStaticBroadCastMsg> getStaticBroadCastMsgs() {
        if (dataRule == null) return new ArrayList<>();
        if (broadCastMsgs == null) {
            broadCastMsgs = new ArrayList<>();
            List<ReplayMetaData.ReplayChunk> chunks = dataRule.getBroadcasts();
            String url = "";
            try {
                for (ReplayMetaData.ReplayChunk chunk : chunks) {
                    url = chunk.url;
                    JsonStream.analysisArray(JsonStream.getFileReader(url),
                            ReplayStaticBroadCastMsg.class,
                            new JsonStream.CallBack<ReplayStaticBroadCastMsg>() {
                                @Override
                                public void onNext(ReplayStaticBroadCastMsg object) {
                                    broadCastMsgs.add(object);
                                }
                            });
                }
            } catch (Exception e) {
                ELog.e(TAG, "getStaticBroadCastMsgs:" + e.toString());
            }
        }
        return broadCastMsgs;
    }

    /**
     * One failed chunk marks failure, but the rest are still downloaded; only successful chunks
     * get their url rewritten.
     */
    private void saveBroadCastsToStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    // The saved name appends the chunk index to the filename; for example, bc.json
                    // at index 2 becomes root/bc.json2, so equal filenames at different indexes do
                    // not collide.
                    String filePath = fileName + i;
                    String dest = new File(localRootDir, filePath).getAbsolutePath();
                    if (!downloadFromBackupHosts(fileName, dest)) {
                        ELog.e(TAG, "saveBroadCastToStorage error:" + fileName);
                        success = false;
                    } else {
                        // i is the position in the list passed from acquireReplayBroadCasts, which
                        // came from getBroadcasts().
                        dataRule.getBroadcasts().get(i).url = dest;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(61, success);
                }
                onRequestDone("acquireReplayBroadCasts");
            }
        });
    }

    /**
     * Fetches broadcast chunks straight into memory, replacing broadCastMsgs, and reports with
     * code 61.
     */
    private void loadBroadCastsFromStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                broadCastMsgs = new ArrayList<ReplayStaticBroadCastMsg>();
                boolean ret = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = fetchBackupHostContent(fileName);
                    if (content == null) {
                        ELog.e(TAG, "acquireReplayBroadCasts retrieve is null");
                        ret = false;
                        break;
                    }
                    try {
                        ArrayList<ReplayStaticBroadCastMsg> broadCastMsgList = ReplayStaticBroadCastMsg.toReplayBroadCastMsg(content);
                        broadCastMsgs.addAll(broadCastMsgList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayBroadCasts error:" + e.toString());
                        ret = false;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(61, ret);
                }
                onRequestDone("acquireReplayBroadCasts");
            }
        });
    }

    /**
     * Copies meta/<filename> to metacache/<filename><index> for each chunk. A chunk whose source
     * or destination escapes the root is marked failed and skipped.
     */
    private void cacheBroadCastsLocal(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    File destFile = new File(localRootDir + File.separator + "metacache", filePath);
                    File copyFile = new File(localRootDir + File.separator + "meta", fileName);
                    if (!isInsideRoot(destFile) || !isInsideRoot(copyFile)) {
                        ELog.e(TAG, "saveBroadCastToStorage error:" + fileName);
                        success = false;
                        continue;
                    }
                    // Creates metacache, or a deeper folder the filename implies, before copying.
                    if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileUtil.copyFile(copyFile, destFile);
                    // The copy is judged by whether the destination exists afterwards.
                    if (!destFile.exists()) {
                        ELog.e(TAG, "saveBroadCastToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getBroadcasts().get(i).url = destFile.getAbsolutePath();
                    }
                }
                if (callBack != null) {
                    callBack.onResult(61, success);
                }
                onRequestDone("acquireReplayBroadCasts");
            }
        });
    }

    /**
     * Network variant for chats: downloads chunk files and reports with code 62.
     */
    public void acquireReplayChats() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getChats();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayChats");
        pendingRequests.incrementAndGet();
        saveChatsToStorage(chunks);
    }

    /**
     * Local variant for chats: copies chunks into metacache.
     */
    public void acquireLocalReplayChats() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getChats();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayChats");
        pendingRequests.incrementAndGet();
        cacheChatsLocal(chunks);
    }

    /**
     * Lazy parse of chat chunk files, cached after the first call; it follows the same rules as
     * getStaticBroadCastMsgs.
     */
    public ArrayList<ReplayStaticChatMsg> getStaticChatMsgs() {
        if (dataRule == null) return new ArrayList<>();
        if (chatMsgs == null) {
            chatMsgs = new ArrayList<>();
            List<ReplayMetaData.ReplayChunk> chunks = dataRule.getChats();
            String url = "";
            try {
                for (ReplayMetaData.ReplayChunk chunk : chunks) {
                    url = chunk.url;
                    JsonStream.analysisArray(JsonStream.getFileReader(url), ReplayStaticChatMsg.class, new JsonStream.CallBack<ReplayStaticChatMsg>() {
                        @Override
                        public void onNext(ReplayStaticChatMsg object) {
                            chatMsgs.add(object);
                        }
                    });
                }
            } catch (Exception e) {
                ELog.e(TAG, "getStaticChatMsgs:" + e.toString());
            }
        }
        return chatMsgs;
    }

    /**
     * Downloads each chat chunk to root/<filename><index>. Failures continue with the next chunk,
     * and only successful chunks get their url rewritten.
     */
    private void saveChatsToStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    String dest = new File(localRootDir, filePath).getAbsolutePath();
                    if (!downloadFromBackupHosts(fileName, dest)) {
                        ELog.e(TAG, "saveChatToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getChats().get(i).url = dest;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(62, success);
                }
                onRequestDone("acquireReplayChats");
            }
        });
    }

    /**
     * Fetches chat chunks into memory, replacing chatMsgs, and reports with code 62.
     */
    private void loadChatsFromStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                chatMsgs = new ArrayList<ReplayStaticChatMsg>();
                boolean ret = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = fetchBackupHostContent(fileName);
                    if (content == null) {
                        ELog.e(TAG, "acquireReplayChats retrieve is null");
                        ret = false;
                        break;
                    }
                    try {
                        List<ReplayStaticChatMsg> chatMsgList = ReplayStaticChatMsg.toReplayChatMsgTreeSet(content);
                        chatMsgs.addAll(chatMsgList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayChats error:" + e.toString());
                        ret = false;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(62, ret);
                }
                onRequestDone("acquireReplayQAs");
            }
        });
    }

    /**
     * Copies chat chunks from meta into metacache in the same way cacheBroadCastsLocal does for
     * broadcasts.
     */
    private void cacheChatsLocal(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (cancelled.get()) {
                        return;
                    }
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    File destFile = new File(localRootDir + File.separator + "metacache", filePath);
                    File copyFile = new File(localRootDir + File.separator + "meta", fileName);
                    if (!isInsideRoot(destFile) || !isInsideRoot(copyFile)) {
                        ELog.e(TAG, "saveChatToStorage error:" + fileName);
                        success = false;
                        continue;
                    }
                    if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileUtil.copyFile(copyFile, destFile);
                    if (!destFile.exists()) {
                        ELog.e(TAG, "saveChatToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getChats().get(i).url = destFile.getAbsolutePath();
                    }
                }
                if (callBack != null) {
                    callBack.onResult(62, success);
                }
                onRequestDone("acquireReplayChats");
            }
        });
    }

    /**
     * Fetches question chunks into memory, replacing qaMsgs, and reports with code 63.
     */
    private void loadQasFromStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                qaMsgs = new ArrayList<ReplayStaticQAMsg>();
                boolean ret = true;
                for (int i = 0; i < chunks.size(); i++) {
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = fetchBackupHostContent(fileName);
                    if (content == null) {
                        ELog.e(TAG, "requestQa retrieve is null");
                        ret = false;
                        break;
                    }
                    try {
                        List<ReplayStaticQAMsg> qaMsgList = ReplayStaticQAMsg.toReplayQAMsg(content);
                        qaMsgs.addAll(qaMsgList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "requestQa error:" + e.toString());
                        ret = false;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(63, ret);
                }
                onRequestDone("acquireReplayPractices");
            }
        });
    }

    /**
     * Network variant for questions: downloads chunks and reports with code 63.
     */
    public void acquireReplayQas() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getQuestions();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayQAs");
        pendingRequests.incrementAndGet();
        saveQasToStorage(chunks);
    }

    /**
     * Local variant for questions: copies chunks into metacache.
     */
    public void acquireLocalReplayQas() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getQuestions();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayQAs");
        pendingRequests.incrementAndGet();
        cacheQasLocal(chunks);
    }

    /**
     * Lazy parse of question chunk files, cached after the first call. While no rule is loaded it
     * returns a fresh empty list and caches nothing.
     */
    public ArrayList<ReplayStaticQAMsg> getStaticQaMsgs() {
        if (dataRule == null) return new ArrayList<>();
        if (qaMsgs == null) {
            qaMsgs = new ArrayList<>();
            List<ReplayMetaData.ReplayChunk> chunks = dataRule.getQuestions();
            String url = "";
            try {
                for (ReplayMetaData.ReplayChunk chunk : chunks) {
                    url = chunk.url;
                    JsonStream.analysisArray(JsonStream.getFileReader(url), ReplayStaticQAMsg.class, new JsonStream.CallBack<ReplayStaticQAMsg>() {
                        @Override
                        public void onNext(ReplayStaticQAMsg object) {
                            qaMsgs.add(object);
                        }
                    });
                }
            } catch (Exception e) {
                ELog.e(TAG, "getStaticQaMsgs:" + e.toString());
            }
        }
        return qaMsgs;
    }

    /**
     * Downloads question chunks to root/<filename><index>. Failures continue with the next chunk,
     * and successful chunks get their url rewritten.
     */
    private void saveQasToStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    String dest = new File(localRootDir, filePath).getAbsolutePath();
                    if (!downloadFromBackupHosts(fileName, dest)) {
                        ELog.e(TAG, "saveQAToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getQuestions().get(i).url = dest;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(63, success);
                }
                onRequestDone("acquireReplayQAs");
            }
        });
    }

    /**
     * Copies question chunks from meta into metacache; the checks and failure handling match
     * cacheBroadCastsLocal.
     */
    private void cacheQasLocal(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    File destFile = new File(localRootDir + File.separator + "metacache", filePath);
                    File copyFile = new File(localRootDir + File.separator + "meta", fileName);
                    if (!isInsideRoot(destFile) || !isInsideRoot(copyFile)) {
                        ELog.e(TAG, "saveQAToStorage error:" + fileName);
                        success = false;
                        continue;
                    }
                    if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileUtil.copyFile(copyFile, destFile);
                    if (!destFile.exists()) {
                        ELog.e(TAG, "saveQAToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getQuestions().get(i).url = destFile.getAbsolutePath();
                    }
                }
                if (callBack != null) {
                    callBack.onResult(63, success);
                }
                onRequestDone("acquireReplayQAs");
            }
        });
    }

    /**
     * Network variant for practices: downloads chunks and reports with code 64.
     */
    public void acquireReplayPractices() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getPractices();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayPractices");
        pendingRequests.incrementAndGet();
        savePracticesToStorage(chunks);
    }

    /**
     * Local variant for practices: copies chunks into metacache.
     */
    public void acquireLocalReplayPractices() {
        if (isRequestBlocked()) {
            return;
        }
        final List<ReplayMetaData.ReplayChunk> chunks = dataRule.getPractices();
        if (chunks.size() == 0) return;
        ELog.d(TAG, "acquireReplayPractices");
        pendingRequests.incrementAndGet();
        cachePracticesLocal(chunks);
    }

    /**
     * Lazy parse of practice chunk files into practiceMsgs, cached after the first call.
     */
    public ArrayList<ReplayStaticPracticeMsg> getStaticPracticeMsgs() {
        if (dataRule == null) return new ArrayList<>();
        if (practiceMsgs == null) {
            practiceMsgs = new ArrayList<>();
            List<ReplayMetaData.ReplayChunk> chunks = dataRule.getPractices();
            String url = "";
            try {
                for (ReplayMetaData.ReplayChunk chunk : chunks) {
                    url = chunk.url;
                    JsonStream.analysisArray(JsonStream.getFileReader(url), ReplayStaticPracticeMsg.class, new JsonStream.CallBack<ReplayStaticPracticeMsg>() {
                        @Override
                        public void onNext(ReplayStaticPracticeMsg object) {
                            practiceMsgs.add(object);
                        }
                    });
                }
            } catch (Exception e) {
                ELog.e(TAG, "getStaticQaMsgs:" + e.toString());
            }
        }
        return practiceMsgs;
    }

    /**
     * Copies practice chunks from meta into metacache and reports with code 64.
     */
    private void cachePracticesLocal(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    File destFile = new File(localRootDir + File.separator + "metacache", filePath);
                    File copyFile = new File(localRootDir + File.separator + "meta", fileName);
                    if (!isInsideRoot(destFile) || !isInsideRoot(copyFile)) {
                        ELog.e(TAG, "saveQAToStorage error:" + fileName);
                        success = false;
                        continue;
                    }
                    if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileUtil.copyFile(copyFile, destFile);
                    if (!destFile.exists()) {
                        ELog.e(TAG, "saveQAToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getPractices().get(i).url = destFile.getAbsolutePath();
                    }
                }
                if (callBack != null) {
                    callBack.onResult(64, success);
                }
                onRequestDone("acquireReplayPractices");
            }
        });
    }

    /**
     * Downloads practice chunks to root/<filename><index> and rewrites the urls of the successful
     * ones.
     */
    private void savePracticesToStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (int i = 0; i < chunks.size(); i++) {
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String filePath = fileName + i;
                    String dest = new File(localRootDir, filePath).getAbsolutePath();
                    if (!downloadFromBackupHosts(fileName, dest)) {
                        ELog.e(TAG, "saveQAToStorage error:" + fileName);
                        success = false;
                    } else {
                        dataRule.getPractices().get(i).url = dest;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(64, success);
                }
                onRequestDone("acquireReplayPractices");
            }
        });
    }

    /**
     * Fetches practice chunks into memory, replacing practiceMsgs, and reports with code 64.
     */
    private void loadPracticesFromStorage(final List<ReplayMetaData.ReplayChunk> chunks) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                practiceMsgs = new ArrayList<ReplayStaticPracticeMsg>();
                boolean ret = true;
                for (int i = 0; i < chunks.size(); i++) {
                    ReplayMetaData.ReplayChunk chunk = chunks.get(i);
                    String fileName = chunk.filename;
                    String content = fetchBackupHostContent(fileName);

                    if (content == null) {
                        ELog.e(TAG, "acquireReplayPractices retrieve is null");
                        ret = false;
                        break;
                    }
                    try {
                        ArrayList<ReplayStaticPracticeMsg> practiceMsgList = ReplayStaticPracticeMsg.toReplayPracticeList(content);
                        practiceMsgs.addAll(practiceMsgList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "requestQa error:" + e.toString());
                        ret = false;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(64, ret);
                }
                onRequestDone("acquireReplayPractices");
            }
        });
    }

    /**
     * Needs the rule and a page list. pages only has to be non-null here, so shards are enumerated
     * from whatever the list holds at this moment. No per-call result is reported; completion
     * shows only through onMetaLoadSuccess.
     */
    public void acquireReplayDraw() {
        if (isRequestBlocked()) {
            return;
        }
        if (pages == null) {
            ELog.e(TAG, "acquireReplayDraw error,acquireReplayPages not call");
            return;
        }
        ELog.d(TAG, "acquireReplayDraw");
        // A non-empty globalName names a separate drawing file loaded into globalDraws; moduleName
        // is the shard name template used by buildDrawPath.
        ReplayMetaData.DrawRule rule = dataRule.getDrawRule();
        if (!TextUtils.isEmpty(rule.globalName)) {
            loadGlobalDrawFromHosts(rule);
        }
        loadDrawsDirect(rule);
    }

    /**
     * Local twin of acquireReplayDraw: reads the global drawing from meta and copies shards into
     * metacache.
     */
    public void acquireLocalReplayDraw() {
        if (isRequestBlocked()) {
            return;
        }
        if (pages == null) {
            ELog.e(TAG, "acquireReplayDraw error,acquireReplayPages not call");
            return;
        }
        ELog.d(TAG, "acquireReplayDraw");
        ReplayMetaData.DrawRule rule = dataRule.getDrawRule();
        if (!TextUtils.isEmpty(rule.globalName)) {
            loadGlobalDraw(rule);
        }
        loadDrawsCached(rule);
    }

    /**
     * Returns the live list once loaded, or a fresh empty list before that.
     */
    public ArrayList<ReplayStaticPageAnimation> getAnimationList() {
        if (animations == null) {
            return new ArrayList<>();
        }
        return animations;
    }

    public ArrayList<ReplayStaticPageInfo> getPagesList() {
        if (pages == null) {
            return new ArrayList<>();
        }
        return pages;
    }

    public ArrayList<ReplayDrawData> getGlobalList() {
        if (globalDraws == null) {
            return new ArrayList<>();
        }
        return globalDraws;
    }

    /**
     * Recreates cacheDrawData, then for each page adds its shard count to pendingRequests up front
     * so that onMetaLoadSuccess waits for every shard. Pages with zero shards are skipped.
     */
    private void loadDrawsDirect(final ReplayMetaData.DrawRule drawRule) {
        ELog.d(TAG, "acquireReplyDrawReal");
        if (pages == null) {
            ELog.e(TAG, "acquireReplyDrawReal error,not call acquireReplayPages");
            return;
        }
        cacheDrawData = new ConcurrentHashMap<>();
        int size = pages.size();
        ELog.e(TAG, "acquireReplyDrawReal,pagesList size = " + size);
        for (int i = 0; i < size; i++) {
            ReplayStaticPageInfo info = pages.get(i);
            int index = info.getDrawShardCount();
            if (index != 0) {
                pendingRequests.addAndGet(index);
                String docId = info.getDocId();
                int pageNum = info.getPageNum();
                for (int j = 0; j < index; j++) {
                    String fileName = buildDrawPath(info, drawRule.moduleName, j);
                    String cacheName = docId + fileName + pageNum;
                    String cachePath = new File(localRootDir, cacheName).getAbsolutePath();
                    // A shard saved earlier is counted done at once and not downloaded again.
                    if (savedFilePaths.contains(cachePath)) {
                        onRequestDone("acquireReplyDrawReal");
                        continue;
                    }
                    saveDrawToStorage(docId, pageNum, fileName, cachePath);
                }
            }
        }
    }

    /**
     * Same enumeration as loadDrawsDirect, but each shard is copied from the meta folder into
     * metacache under the same composed cache name.
     */
    private void loadDrawsCached(final ReplayMetaData.DrawRule drawRule) {
        ELog.d(TAG, "acquireReplyDrawReal");
        if (pages == null) {
            ELog.e(TAG, "acquireReplyDrawReal error,not call acquireReplayPages");
            return;
        }
        cacheDrawData = new ConcurrentHashMap<>();
        final int size = pages.size();
        ELog.e(TAG, "acquireReplyDrawReal,pagesList size = " + size);
        for (int i = 0; i < size; i++) {
            ReplayStaticPageInfo info = pages.get(i);
            int index = info.getDrawShardCount();
            if (index != 0) {
                pendingRequests.addAndGet(index);
                String docId = info.getDocId();
                int pageNum = info.getPageNum();
                for (int j = 0; j < index; j++) {
                    String fileName = buildDrawPath(info, drawRule.moduleName, j);
                    String cacheName = docId + fileName + pageNum;
                    String cachePath = new File(localRootDir + File.separator + "metacache", cacheName).getAbsolutePath();
                    if (savedFilePaths.contains(cachePath)) {
                        onRequestDone("acquireReplyDrawReal");
                        continue;
                    }
                    // The source is the shard under its plain template name in meta; the
                    // destination uses the composed cache name.
                    String copyPath = localRootDir + File.separator + "meta" + File.separator + fileName;
                    copyDrawToStorage(docId, pageNum, fileName, copyPath, cachePath);
                }
            }
        }
    }

    /**
     * Fills the ${docId}, ${pageNum} and ${index} placeholders of the template; all other text is
     * kept as is.
     */
    private String buildDrawPath(ReplayStaticPageInfo info, String rule, int index) {
        return rule.replace("${docId}", info.getDocId())
                .replace("${pageNum}", Integer.toString(info.getPageNum()))
                .replace("${index}", Integer.toString(index));
    }

    /**
     * Fetches one shard and appends its draws to drawDataByPage[docId][pageNum], creating the
     * inner map or list as needed. pendingRequests is lowered whatever the outcome.
     */
    private void loadDrawsForPage(final String docId, final int pageNum, final String fileName) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String content = fetchBackupHostContent(fileName);
                if (content != null) {
                    try {
                        List<ReplayDrawData> drawDataList = ReplayDrawData.toDrawList(content);
                        // Merges into any list already stored for the page, so the shards of one
                        // page accumulate.
                        ConcurrentHashMap<Integer, ArrayList<ReplayDrawData>> pageMap = drawDataByPage.get(docId);
                        if (pageMap == null) {
                            pageMap = new ConcurrentHashMap<>();
                            drawDataTemp = new ArrayList<>();
                        } else {
                            drawDataTemp = pageMap.get(pageNum);
                            if (drawDataTemp == null) {
                                drawDataTemp = new ArrayList<>();
                            }
                        }
                        drawDataTemp.addAll(drawDataList);
                        pageMap.put(pageNum, drawDataTemp);
                        drawDataByPage.put(docId, pageMap);
                        drawDataTemp = null;
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayDraw error:" + e.toString());
                    }
                } else {
                    ELog.e(TAG, "acquireReplayDraw retrieve is null");
                }
                onRequestDone("acquireReplyDrawReal");
            }
        });
    }

    /**
     * Downloads one shard. On success it records the path in savedFilePaths and adds it once to
     * the page's file list in cacheDrawData. pendingRequests is lowered whether or not the
     * download worked.
     */
    private void saveDrawToStorage(final String docId, final int pageNum, final String fileName, final String cachePath) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = downloadFromBackupHosts(fileName, cachePath);
                if (!ret) {
                    ELog.e(TAG, "saveDrawToStorage error:" + fileName);
                } else {
                    // Recording the path lets a later draw load skip this shard.
                    savedFilePaths.add(cachePath);
                    ConcurrentHashMap<Integer, ReplayCacheDrawData> pageMap = cacheDrawData.get(docId);
                    ReplayCacheDrawData data = null;
                    if (pageMap == null) {
                        pageMap = new ConcurrentHashMap<>();
                    } else {
                        data = pageMap.get(pageNum);
                    }
                    if (data == null) {
                        data = new ReplayCacheDrawData();
                        data.filePaths.add(cachePath);
                    } else if (!data.filePaths.contains(cachePath)) {
                        data.filePaths.add(cachePath);
                    }
                    data.docId = docId;
                    data.pageNum = pageNum;
                    pageMap.put(pageNum, data);
                    cacheDrawData.put(docId, pageMap);
                }
                onRequestDone("acquireReplyDrawReal");
            }
        });
    }

    /**
     * Copies one shard from meta to metacache, then records it as saveDrawToStorage does;
     * pendingRequests is lowered in every case.
     */
    private void copyDrawToStorage(final String docId, final int pageNum, final String fileName, final String sourcePath, final String destPath) {
        IOThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File sourceFile = new File(sourcePath);
                File destFile = new File(destPath);
                // A missing source, such as a shard absent from meta, or a path outside the root
                // is logged and still counted done.
                if (!sourceFile.exists() || !isInsideRoot(sourceFile) || !isInsideRoot(destFile)) {
                    ELog.e(TAG, "saveDrawToStorage error:" + fileName);
                } else {
                    if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileUtil.copyFile(sourceFile, destFile);
                    savedFilePaths.add(destPath);
                    ConcurrentHashMap<Integer, ReplayCacheDrawData> pageMap = cacheDrawData.get(docId);
                    ReplayCacheDrawData data = null;
                    if (pageMap == null) {
                        pageMap = new ConcurrentHashMap<>();
                    } else {
                        data = pageMap.get(pageNum);
                    }
                    if (data == null) {
                        data = new ReplayCacheDrawData();
                        data.filePaths.add(destPath);
                    } else if (!data.filePaths.contains(destPath)) {
                        data.filePaths.add(destPath);
                    }
                    data.docId = docId;
                    data.pageNum = pageNum;
                    pageMap.put(pageNum, data);
                    cacheDrawData.put(docId, pageMap);
                }
                onRequestDone("acquireReplyDrawReal");
            }
        });
    }

    /**
     * Replaces globalDraws before queuing, counts one pending unit, and reads the global drawing
     * from meta. Its entries are sorted by ascending time before being added.
     */
    private void loadGlobalDraw(final ReplayMetaData.DrawRule drawRule) {
        ELog.d(TAG, "acquireReplayDrawGlobal");
        globalDraws = new ArrayList<>();
        pendingRequests.incrementAndGet();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String globalName = drawRule.globalName;
                String content = readLocalFile("meta" + File.separator + globalName);
                if (content != null) {
                    try {
                        List<ReplayDrawData> globalList = ReplayDrawData.toGlobalList(content);
                        Collections.sort(globalList, new Comparator<ReplayDrawData>() {
                            @Override
                            public int compare(ReplayDrawData lhs, ReplayDrawData rhs) {
                                return lhs.getTime() - rhs.getTime();
                            }
                        });
                        globalDraws.addAll(globalList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayDraw global error:" + e.toString());
                    }
                } else {
                    ELog.e(TAG, "acquireReplayDraw global retrieve is null");
                }
                onRequestDone("acquireReplayDrawGlobal");
            }
        });
    }

    /**
     * Network twin of loadGlobalDraw, fetching the global drawing from the resource hosts.
     */
    private void loadGlobalDrawFromHosts(final ReplayMetaData.DrawRule drawRule) {
        ELog.d(TAG, "acquireReplayDrawGlobal");
        globalDraws = new ArrayList<>();
        pendingRequests.incrementAndGet();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String globalName = drawRule.globalName;
                String content = fetchBackupHostContent(globalName);
                if (content != null) {
                    try {
                        List<ReplayDrawData> globalList = ReplayDrawData.toGlobalList(content);
                        Collections.sort(globalList, new Comparator<ReplayDrawData>() {
                            @Override
                            public int compare(ReplayDrawData lhs, ReplayDrawData rhs) {
                                return lhs.getTime() - rhs.getTime();
                            }
                        });
                        globalDraws.addAll(globalList);
                    } catch (JSONException e) {
                        ELog.e(TAG, "acquireReplayDraw global error:" + e.toString());
                    }
                } else {
                    ELog.e(TAG, "acquireReplayDraw global retrieve is null");
                }
                onRequestDone("acquireReplayDrawGlobal");
            }
        });
    }

    /**
     * Two sources. If drawDataByPage exists, its in-memory list is returned directly. Otherwise
     * every shard file recorded for the page is parsed on each call, merged and sorted by time,
     * and a failing file is logged and skipped. Returns an empty list until a draw load has
     * started, or when the page has nothing.
     */
    public List<ReplayDrawData> getDrawDatas(String docId, int pageNum) {
        if (cacheDrawData == null) return new ArrayList<>();
        ConcurrentHashMap<Integer, ArrayList<ReplayDrawData>> pageMap = null;
        if (drawDataByPage == null) {
            ConcurrentHashMap<Integer, ReplayCacheDrawData> dataPageMap = cacheDrawData.get(docId);
            if (dataPageMap == null) {
                return new ArrayList<>();
            }
            ReplayCacheDrawData data = dataPageMap.get(pageNum);
            if (data == null) {
                return new ArrayList<>();
            }
            // Built fresh on each call, so callers may change it without affecting the saved
            // files.
            final ArrayList<ReplayDrawData> drawList = new ArrayList<>();
            List<String> paths = data.filePaths;
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                try {
                    JsonStream.analysisArray(JsonStream.getFileReader(path),
                            ReplayDrawData.class, new JsonStream.CallBack<ReplayDrawData>() {
                                @Override
                                public void onNext(ReplayDrawData object) {
                                    drawList.add(object);
                                }
                            });
                } catch (Exception e) {
                    ELog.e(TAG, "getDrawDatas:" + e.toString());
                }
            }
            Collections.sort(drawList, new Comparator<ReplayDrawData>() {
                @Override
                public int compare(ReplayDrawData lhs, ReplayDrawData rhs) {
                    // Null entries compare as equal, so the sort never dereferences them.
                    if (lhs == null || rhs == null) return 0;
                    return lhs.getTime() - rhs.getTime();
                }
            });
            return drawList;
        } else {
            pageMap = drawDataByPage.get(docId);
            if (pageMap == null) {
                return new ArrayList<>();
            }
            ArrayList<ReplayDrawData> drawDataList = pageMap.get(pageNum);
            if (drawDataList == null) {
                return new ArrayList<>();
            }
            return drawDataList;
        }
    }

    /**
     * onResult codes as sent in this class: 61 broadcasts, 62 chats, 63 questions, 64 practices,
     * 65 pages, 66 animations. onMetaLoadSuccess runs each time pendingRequests drops to zero or
     * below.
     */
    public interface RequestCallBack {
        void onMetaLoadSuccess();

        void onResult(int msg, boolean success);
    }
}
