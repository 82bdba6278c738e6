/*
 * Collects analytics events, keeps them in EventDao and PageEventDao, and sends them through
 * BiUploader on ScheduledExecutor background threads. initCore has to run first: until it sets
 * CoreState.initialized, addEvent only buffers events in pendingEvents, and initCore replays that
 * buffer at its end. uploadBiData drains stored events into size-limited batches. The static
 * uploading flag lets only one drain start at a time; the batch callback or the per-event upload
 * tasks clear it again. Repeating tasks run alongside: a dynamic-config request every 12 hours, an
 * upload-interval check every minute, a type 11 end-time save every 6 minutes and an hourly device
 * rebind check.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.getui.gs.ias.crypto.codec.Base64Crypto;
import com.getui.gs.ias.thread.ScheduledExecutor;
import com.getui.gs.ias.db.dao.ConfigStore;
import com.getui.gs.ias.db.dao.EventDao;
import com.getui.gs.ias.db.dao.PageEventDao;
import com.getui.gs.ias.storage.database.model.PageInfo2;
import com.getui.gs.ias.storage.prefs.AppPauseRecorder;
import com.getui.gs.ias.util.CipherUtil;
import com.getui.gs.ias.util.CommonUtil;
import com.getui.gs.ias.util.DeviceInfo2;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;
import com.getui.gs.ias.entities.Event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IasCoreManager 主要用于数据的采集和上报
 * 提供uploadCallback用于上报成功后的数据库数据删除操作
 */
public class IasCoreManager {

    private Handler handler = new Handler();
    /**
     * Replaced by uploadBiData each time a batch goes out. The task queued by uploadBatch reads
     * this field when the upload returns, not when the task was queued.
     */
    private UploadCallback uploadCallback;

    /**
     * Set by uploadBiData before it queries events. While it is true, later uploadBiData calls
     * return at once. It is cleared by the batch callback, by the page and custom upload tasks,
     * and by the early returns that find nothing to send.
     */
    private static volatile boolean uploading;

    /**
     * Collects the database IDs of every event added to a batch. The list is emptied only after
     * the callback reports success. After a failure the IDs stay here and are deleted together
     * with the next successful batch.
     */
    private List<Integer> uploadedIds = new ArrayList<>();

    /**
     * The repeating one-minute upload check for strategies 0 and 5. startUploadTask and
     * checkUploadStrategy both treat a non-null value as already scheduled, so neither creates a
     * second one.
     */
    private ScheduledFuture uploadTask;
    /**
     * Cancelled and replaced each time scheduleDynamicConfig runs, so only one config schedule is
     * active.
     */
    private ScheduledFuture configTask;

    /**
     * Holds a PageTracker once registerActivityCallbacks has run. The same instance is reused on
     * every registration, and initForegroundState casts it to PageTracker.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Created lazily by getInstance. All other methods, including uploadAll, work on this one
     * object.
     */
    private static IasCoreManager instance;

    /**
     * Result of the most recent type 11 upload, written by the task in uploadType11Task.
     */
    private boolean type11Uploaded;

    /**
     * Result of the most recent type 8 upload, written by the task in uploadType8Task.
     */
    private boolean batchUploading;

    /**
     * Captured on the caller's thread by uploadType8Task. Both the upload string and
     * saveType8Fallback's stored string begin with it.
     */
    private long type8StartTime;
    /**
     * Session value used as the second field of type 8 data. It is replaced with the current
     * millisecond time when SdkConfig has none.
     */
    private String type8SessionId;

    /**
     * Told whether a batch upload succeeded. It runs on the executor thread that performed the
     * upload.
     */
    public interface UploadCallback {
        void onUploaded(boolean success);
    }

    /**
     * Private so that getInstance is the only way to get an object.
     */
    private IasCoreManager() {}

    /**
     * Double-checked creation: the lock on the class is taken only while no instance exists yet.
     */
    public static IasCoreManager getInstance() {
        if (instance == null) {
            synchronized (IasCoreManager.class) {
                if (instance == null) {
                    instance = new IasCoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化完成前暂存的事件
     */
    private List<Event> pendingEvents;
    /** 用于暂存事件, 其中第一层的key为事件的id, 第二层的key为该事件每次触发时属性的hash */
    private Map<String, Map<String, Event>> pendingEventMap;

    /**
     * 获取设备信息等
     *
     * @param json
     * @return
     */
    private JSONObject fillCommonParams(JSONObject json) {
        // Writes device, app, screen, network and carrier fields into the given object and returns
        // that same object. An exception is logged and stops the filling, so the keys after the
        // failing step are missing from the result.
        try {
            //应用版本号信息
            json.put("$app_version", SdkConfig.appVersion);
            // The channel key is written only when a channel is configured.
            if (!TextUtils.isEmpty(SdkConfig.channelId)) {
                json.put("$channelId", SdkConfig.channelId);
            }
            //sdk版本信息
            json.put("$lib_version", "");
            //获取厂商信息
            json.put("$manufacturer", Build.MANUFACTURER);
            //获取机型信息
            json.put("$model", TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim());
            //获取系统类型信息，此处为Android
            json.put("", "Android");
            //系统版本信息
            json.put("$os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);

            // Needs SdkConfig.context to be set. If it is null, the exception is caught, and the
            // screen, network and carrier keys are left out.
            DisplayMetrics dm = SdkConfig.context.getResources().getDisplayMetrics();
            //设置屏幕高度信息
            json.put("$screen_height", dm.heightPixels);
            //设置屏幕宽度信息
            json.put("$screen_width", dm.widthPixels);
            //获取网络类型信息
            String networkType = NetworkUtil.getNetworkType(SdkConfig.context);
            //将网络类型是否为wifi加入json
            json.put("", networkType.equals("WIFI"));
            //网络类型信息
            json.put("$network_type", networkType);
            //获取运营商信息
            json.put("$carrier", CommonUtil.getCarrierName(SdkConfig.context));
        } catch (Exception e) {
            Logger.e(e);
        }

        return json;
    }

    /** 填充事件时长 */
    private JSONObject fillDurationParams(JSONObject json, long duration) {
        try {
            // addEvent passes the end time minus the stored begin time, so the value is in the
            // same units as the event timestamps.
            json.put("$duration", duration);
        } catch (Exception e) {
            Logger.e(e);
        }

        // The duration goes in first, then the common device fields go into the same object.
        return fillCommonParams(json);
    }

    /**
     * 注册activity生命周期回调
     */
    private void registerActivityCallbacks(Context context) {
        // Only an Activity or an Application context leads to a registration. Any other Context
        // type leaves lifecycleCallbacks unset, and initForegroundState then fails inside its own
        // catch.
        try {
            Logger.d("register activity life callback...");
            Application application = null;
            // 从context获取Application
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else if (context instanceof Application) {
                application = (Application) context;
            }

            if (application != null) {
                try {
                    //先注销已注册的activity生命周期监听
                    if (lifecycleCallbacks != null) {
                        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    }
                } catch (Throwable e) {
                    Logger.e(e);
                }
                // One PageTracker is created once and then reused, so the state it keeps survives
                // a re-registration.
                if (lifecycleCallbacks == null) {
                    lifecycleCallbacks = new PageTracker();
                }
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable e) {
            Logger.printError(e);
        }
    }

    /**
     * 设置回调
     * 用于定义在数据上报后的流程操作
     *
     * @param callback
     */
    private void setUploadCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    /**
     * 数据批量上报
     * @param json 上报数据
     */
    private void uploadBatch(final JSONObject json) {
        // The upload runs off the calling thread. uploadBiData returns without waiting for it.
        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 使用BiUploader进行批量数据上报
                    boolean uploadSuccess = BiUploader.getInstance().uploadBatch(json);
                    // Success or failure goes to whichever callback is installed when the upload
                    // finishes.
                    uploadCallback.onUploaded(uploadSuccess);
                } catch (Exception e) {
                    Logger.e(e);
                    // An exception is reported as a failure, so the callback still clears the
                    // uploading flag.
                    uploadCallback.onUploaded(false);
                }
            }
        });
    }

    /**
     * Keeps a type 11 string that could not be sent. It is stored as an ordinary event, with false
     * as the save flag, so a later batch in uploadBiData can pick it up.
     */
    private void saveType11Fallback(String biData) {
        Logger.d("uploadType11 is unsuccess...");
        Event event = new Event();
        event.setData(biData);
        event.setType(11);
        EventDao.getInstance().save(event, false);
    }

    private void saveType8Fallback(String biData) {
        Logger.d("uploadType8 is unsuccess...");
        Event event = new Event();
        // Rebuilds the same start|session|data layout that uploadType8Task sends. For example,
        // 9000, s1 and 1000#5000 become 9000|s1|1000#5000.
        event.setData(type8StartTime + "|" + type8SessionId + "|" + biData);
        event.setType(8);
        EventDao.getInstance().save(event, false);
    }

    /**
     * 事件处理
     * 将事件类型, 事件数据格式化, 返回标准数据
     *
     * @param event
     * @return
     */
    private String buildEventData(Event event) {
        // Turns an event into the plain string that uploadBiData Base64-encodes. For example, a
        // type 1 event with id login, begin time 1700 and category 3 gives login#1700#3. With
        // category -1 it gives login#1700.
        StringBuffer biData = new StringBuffer();
        try {
            // 获取数据type
            int type = event.getType();
            if (type == 1) {
                // type1 构建event数据格式
                // eventId#beginTime#category
                biData.append(event.getEventId());
                biData.append("#");
                biData.append(event.getBeginTime());
                if (event.getCategory() != -1) {
                    biData.append("#");
                    biData.append(String.valueOf(event.getCategory()));
                }
                return biData.toString();
            } else if (type == 2) {
                // type2事件列表数据格式
                // eventId#beginTime#endTime事件名称#开始时间#结束时间
                biData.append(event.getEventId());
                biData.append("#");
                biData.append(event.getBeginTime());
                biData.append("#");
                biData.append(event.getEndTime());
                return biData.toString();
            } else if (type == 5
                    || type == 6
                    || type == 7
                    || type == 8
                    || type == 11) {

                // These types already carry their final string in data, as built by the type 8 and
                // type 11 paths, so it is passed on unchanged.
                biData.append(event.getData());
                return biData.toString();

            } else {
                // Any other type produces an empty string. It is still Base64-encoded and sent as
                // an empty payload.
                Logger.d("biDataStr == " + biData.toString());

            }
        } catch (Exception e) {
            Logger.e(e);
        }

        return biData.toString();
    }

    /**
     * Sends one page event on the executor. On success the stored row, found by its begin time, is
     * marked sent; if that works, uploadBiData is called to go on draining. On failure the row is
     * deleted. uploadBiData returns at once if the uploading flag is still set at that point.
     */
    private void uploadPageEvent(final Event event) {

        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = BiUploader.getInstance().uploadPage(event);
                if (uploaded) {
                    if (EventDao.getInstance().markSent(event.getBeginTime())) {
                        uploadBiData();
                    }
                } else {
                    EventDao.getInstance().deleteByBeginTime(event.getBeginTime());
                }
                // Cleared whatever the outcome, because uploadBiData returned right after handing
                // the event to this task.
                uploading = false;
            }
        });
    }

    /**
     * 上传自定义事件数据
     *
     * @param event
     */
    private void uploadCustomEvent(final Event event) {
        // Same flow as uploadPageEvent, but for custom event types 13 and 15, sent through
        // BiUploader.uploadEvent.
        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = BiUploader.getInstance().uploadEvent(event);
                if (uploaded) {
                    boolean isSent = EventDao.getInstance().markSent(event.getBeginTime());
                    if (isSent) {
                        uploadBiData();
                    }
                } else {
                    // 若上传失败, 则删除数据库缓存数据
                    EventDao.getInstance().deleteByBeginTime(event.getBeginTime());
                }
                uploading = false;
            }
        });
    }

    /**
     * With a network connection, the event is saved with true as the save flag and sent at once.
     * Without one, it is only saved with false, to be sent by a later upload path.
     */
    private void uploadRealtimeEvent(Event event) {
        try {
            if (NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                EventDao.getInstance().save(event, true);
                uploadCustomEvent(event);
            } else {
                EventDao.getInstance().save(event, false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Same pattern as uploadRealtimeEvent, for type 14 page events, which go through
     * uploadPageEvent.
     */
    private void uploadBiEvent(Event event) {

        try {
            if (NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                EventDao.getInstance().save(event, true);
                uploadPageEvent(event);
            } else {
                EventDao.getInstance().save(event, false);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * bi数据上传
     */
    public void uploadBiData() {
        // Drains stored events into JSON batches. Types 13, 15 and 14 are handed to their own
        // single-event upload instead and end the pass. A pass stops after the first batch that
        // reaches SdkConfig.maxBatchBytes or after the last event, whichever comes first.
        try {
            // When offline, this returns before touching the flag or the upload time.
            if (!NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                return;
            }
            if (uploading) {
                return;
            }
            uploading = true;
            Logger.d("uploadBIData thread id ===" + Thread.currentThread().getId());

            // The time is recorded before any event is read, so the one-minute checker counts from
            // this attempt even when nothing gets sent.
            SdkConfig.lastUploadTime = System.currentTimeMillis();
            ConfigStore.getInstance().saveUploadEventTime(SdkConfig.lastUploadTime);

            HashMap<String, String> versionInfoMap = EventDao.getInstance().getLastChannelVersion();
            // Without stored version and channel information there is nothing to query, so the
            // flag is released right away.
            if (versionInfoMap.size() < 1) {
                uploading = false;
                return;
            }

            List<Event> events = EventDao.getInstance().queryEvents(versionInfoMap);
            if (events != null && events.size() > 0) {
                JSONObject batchJsonObj = new JSONObject();
                batchJsonObj.put("versionName", versionInfoMap.get(""));

                batchJsonObj.put("channelId", versionInfoMap.get(""));

                JSONArray biDataArray = new JSONArray();
                int eventCount = 0;

                // Each event's ID is recorded before its type is checked. An event handed off
                // below therefore also stays in uploadedIds.
                for (int i = 0; i < events.size(); i++) {
                    //添加到已上传id集合,方便删除
                    uploadedIds.add(events.get(i).getId());
                    eventCount++;

                    JSONObject newJsonObj = new JSONObject();

                    // 用户自定义事件上报
                    if (events.get(i).getType() == 13
                            || events.get(i).getType() == 15) {
                        // Returns without clearing the flag. The custom upload task clears it, and
                        // calls uploadBiData again after marking the row sent, to reach the
                        // remaining events.
                        uploadCustomEvent(events.get(i));
                        return;
                    }

                    if (events.get(i).getType() == 14) {

                        uploadPageEvent(events.get(i));
                        return;
                    }


                    // Each entry is the event type plus the Base64 of the UTF-8 string from
                    // buildEventData. Base64.DEFAULT also inserts line breaks into long output.
                    newJsonObj.put("type", events.get(i).getType());
                    newJsonObj.put("data",
                            Base64.encodeToString(
                                    buildEventData(events.get(i)).getBytes("UTF-8"),
                                    Base64.DEFAULT));

                    Logger.d("data == " + buildEventData(events.get(i)));

                    biDataArray.put(newJsonObj);

                    Logger.d("eventCount" + eventCount);

                    //当上传的数据包大小达到定义的最大上传数据包大小或者已是最后一个事件时,进行数据上传操作
                    if (biDataArray.toString().getBytes().length
                            >= SdkConfig.maxBatchBytes
                            || i == events.size() - 1) {
                        // Measures the serialized array in the platform's default charset. For
                        // example, with maxBatchBytes at 1000 and entries of about 400 bytes, the
                        // first two reach 800 bytes and the third brings it to 1200, which
                        // triggers the upload.
                        Logger.d("biData = "
                                + biDataArray.toString()
                                + " length = "
                                + biDataArray.toString().getBytes().length + " , eventCount = " + eventCount);

                        // Putting the key again replaces any earlier array in the same outer
                        // object.
                        batchJsonObj.put("biData", biDataArray);

                        //进行数据上传
                        uploadBatch(batchJsonObj);
                        //上传完成后执行的操作
                        setUploadCallback(new UploadCallback() {
                            @Override
                            public void onUploaded(boolean success) {
                                // On success, every ID collected so far is deleted in one call. On
                                // failure the rows stay in the database, and the IDs stay in the
                                // list, for a later attempt.
                                if (success) {
                                    EventDao
                                            .getInstance()
                                            .deleteByIds(uploadedIds);
                                    uploadedIds.clear();
                                }
                                uploading = false;
                            }
                        });
                        // Only used in the log lines above.
                        eventCount = 0;
                    }
                    // Stops after a full batch. Events later in the list are not recorded or sent
                    // until another call, for example the next scheduled upload.
                    if (biDataArray.toString().getBytes().length >= SdkConfig.maxBatchBytes) {
                        return;
                    }
                }
            } else {
                // The query returned no events, so the drain ends and the flag is released.
                uploading = false;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 请求动态配置
     */
    private Runnable dynamicConfigRunnable = new Runnable() {
        // Queued repeatedly by scheduleDynamicConfig. Each run skips itself when offline, and
        // otherwise delegates the request to CoreLogic.
        @Override
        public void run() {
            try {
                if (!NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                    Logger.d("no network, request dynamic config canceled...");
                    return;
                }
                CoreLogic.getInstance().requestDynamicConfig();

            } catch (Throwable e) {
                Logger.e(e);
            }
        }
    };

    /**
     * 按上传策略启动定时上传任务
     */
    private void startUploadTask() {
        // Only strategies 0 and 5 get the repeating check. It is created once and kept until
        // checkUploadStrategy cancels it.
        try {
            int strategy = SdkConfig.uploadStrategy;
            if (strategy == 0 || strategy == 5) {
                if (uploadTask != null) {
                    return;
                }
                uploadTask =
                        ScheduledExecutor.getInstance().scheduleRepeating(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        long now = System.currentTimeMillis();
                                        // The interval is in minutes and converted to
                                        // milliseconds. With an interval of 30, the check ticks
                                        // every minute and uploads once 1,800,000 ms have passed
                                        // since lastUploadTime and a network is available.
                                        if (now
                                                - SdkConfig.lastUploadTime >= SdkConfig.getUploadInterval()
                                                * 60
                                                * 1000L
                                                && NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                                            Logger
                                                    .d(
                                                            "upload event run ... , interval time ="
                                                                    + (now
                                                                    - SdkConfig.lastUploadTime)
                                                                    / 1000L
                                                                    + "");
                                            // Updated before uploadAll, so the next tick measures
                                            // from this moment even if the upload is still
                                            // running.
                                            SdkConfig.lastUploadTime = now;
                                            ConfigStore
                                                    .getInstance()
                                                    .saveUploadEventTime(now);
                                            uploadAll();
                                        }
                                    }
                                },
                                60000L,
                                60000L);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 设备信息同步操作
     */
    private void syncDeviceInfo() {

        // The network is checked on the caller's thread. When offline, nothing is queued.
        if (!NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
            return;
        }

        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    BiUploader.getInstance().sync();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
    }

    /**
     * 执行所有信息上传操作,包括bi数据和配置的上传
     */
    private void uploadAll() {

        // Sends stored events first, then queues the config upload. Both calls are made on this
        // same singleton.
        try {
            //信息上传
            getInstance().uploadBiData();
            //配置上传
            getInstance().uploadCoreConfig();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 记录type11统计的开始和结束时间, 必要时补报上次的统计数据
     */
    private void startTimeStatTask() {
        // Reads the previous session's type 11 times from SdkConfig, then stores the current time
        // as both persisted start and end. The task queued below reads the SdkConfig fields, not
        // these stored values. The six-minute saver is started in every case.
        try {
            long startTime = SdkConfig.type11StartTime;
            long endTime = SdkConfig.type11EndTime;
            long now = System.currentTimeMillis();
            Logger.d("save type11 starttime and endtime startTimeStatTask");
            ConfigStore.getInstance().saveType11StartTime(now);
            ConfigStore.getInstance().saveType11EndTime(now);
            // 上次记录的时长超过1秒时上报
            if (startTime > 0L && endTime - startTime > 1000L) {
                uploadType11Task(false);
            }
            startLoopTask();
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * 每6分钟保存一次type11结束时间
     */
    private void startLoopTask() {
        // Saves the end time every 360,000 ms (6 minutes), first after 6 minutes. A session that
        // stops between ticks therefore ends at the most recently saved time.
        ScheduledExecutor.getInstance().scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d("save type11 endtime ... startLoopTask");
                    ConfigStore.getInstance().saveType11EndTime(System.currentTimeMillis());
                } catch (Throwable e) {
                    Logger.e(e);
                }
            }
        }, 360000L, 360000L);
    }

    /**
     * Called at the end of initCore, after CoreState.initialized is set. Each replayed event
     * therefore goes through the full addEvent path instead of being buffered again.
     */
    private void flushPendingEvents() {

        try {

            // No events arrived before initialization.
            if (pendingEvents == null) return;

            for (Event event : pendingEvents) {
                addEvent(event);
            }
            // Cleared after the loop. addEvent no longer appends to this list once initialization
            // is done.
            pendingEvents.clear();

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 每小时检查一次, 距上次绑定超过一天则重新绑定设备
     */
    private void schedulePeriodicCheck() {
        // Runs at once and then every hour. A rebind happens once 86,400,000 ms (24 hours) have
        // passed since SdkConfig.lastBindTime.
        ScheduledExecutor.getInstance().scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                try {
                    if (System.currentTimeMillis() - SdkConfig.lastBindTime >= 86400000L) {
                        bindDevice();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 0L, 3600000L);
    }

    /**
     * 绑定设备信息
     */
    public void bindDevice() {

        // When offline, this returns without queuing anything. The hourly check will try again.
        if (!NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
            return;
        }

        Logger.d("bind device start task...");
        ScheduledExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BiUploader.getInstance().bind();
            }
        });
    }

    /**
     * 检验版本号,渠道号等是否有更新
     */
    private void checkCommonParams() {

        // Compares the stored device, version and channel values with the current ones. If all
        // stored values are empty, it stores the current ones and binds. If all are equal, it only
        // starts the hourly rebind check. If any differ, it binds and then overwrites the stored
        // values.
        try {
            String existingDeviceId = AppPauseRecorder.getStringValue(SdkConfig.context, "", "");

            String existingAlternativeDeviceId =
                    AppPauseRecorder
                            .getStringValue(SdkConfig.context,
                                    "", "");

            String existingImei =
                    AppPauseRecorder.getStringValue(SdkConfig.context,
                            "", "");

            String existingVersionCode =
                    AppPauseRecorder.getStringValue(SdkConfig.context,
                            "", "");

            String existingVersionName =
                    AppPauseRecorder.getStringValue(SdkConfig.context,
                            "", "");

            String existingChannelId =
                    AppPauseRecorder.getStringValue(SdkConfig.context,
                            "", "");
            String currentDeviceId = SdkConfig.deviceId;
            String currentAlternativeDeviceId =
                    SdkConfig.alternativeDeviceId;
            String currentVersionCode =
                    Integer.toString(DeviceInfo2.getVersionCode(SdkConfig.context));
            String currentVersionName =
                    DeviceInfo2.getVersionName(SdkConfig.context);
            String currentChannelId =
                    SdkConfig.channelId;
            String currentImei = "";

            // A missing channel is normalised to the same value that gets stored, so the
            // comparison below does not meet a null.
            if (TextUtils.isEmpty(currentChannelId)) {
                currentChannelId = "";
            }

            //当发现上次保存的设备信息数据为空时,进行首次保存
            if (TextUtils.isEmpty(existingDeviceId)
                    && TextUtils.isEmpty(existingAlternativeDeviceId)
                    && TextUtils.isEmpty(existingImei)
                    && TextUtils.isEmpty(existingChannelId)
                    && TextUtils.isEmpty(existingVersionCode)
                    && TextUtils.isEmpty(existingVersionName)) {
                Logger.d("first launch set common params...");
                AppPauseRecorder.setStringValue(SdkConfig.context, "", currentDeviceId);
                AppPauseRecorder.setStringValue(SdkConfig.context, "", currentAlternativeDeviceId);
                AppPauseRecorder.setStringValue(SdkConfig.context, "", currentImei);
                AppPauseRecorder.setStringValue(SdkConfig.context, "", currentVersionCode);
                AppPauseRecorder.setStringValue(SdkConfig.context, "", currentVersionName);
                AppPauseRecorder.setStringValue(SdkConfig.context, "", currentChannelId);
                //首次发起绑定设备请求
                bindDevice();
            } else {
                if (existingDeviceId.equals(currentDeviceId)
                        && existingAlternativeDeviceId.equals(currentAlternativeDeviceId)
                        && existingImei.equals(currentImei)
                        && existingVersionCode.equals(currentVersionCode)
                        && existingVersionName.equals(currentVersionName)
                        && existingChannelId.equals(currentChannelId)) {

                    Logger.d("common params no change, start check else upload condition...");

                    //参数未变化时只需定时检查是否需要重新绑定
                    schedulePeriodicCheck();
                } else {
                    Logger.d("common params changed...");

                    // The bind is queued before the new values are stored. The new values are
                    // stored even if the bind later fails.
                    bindDevice();

                    AppPauseRecorder.setStringValue(SdkConfig.context, "", currentDeviceId);
                    AppPauseRecorder.setStringValue(SdkConfig.context, "", currentAlternativeDeviceId);
                    AppPauseRecorder.setStringValue(SdkConfig.context, "", currentImei);
                    AppPauseRecorder.setStringValue(SdkConfig.context, "", currentVersionCode);
                    AppPauseRecorder.setStringValue(SdkConfig.context, "", currentVersionName);
                    AppPauseRecorder.setStringValue(SdkConfig.context, "", currentChannelId);
                }
            }
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * 定时请求服务器动态配置
     */
    private void scheduleDynamicConfig() {
        // Aligns the 12-hour config schedule with the last request. For example, a request 4 hours
        // ago gives an interval of 14,400,000 ms. The first run is then delayed by 28,800,000 ms
        // (8 hours), and later runs follow every 12 hours. An interval of 12 hours or more starts
        // at once.
        try {
            // 上次更新时间
            long lastConfigTime = SdkConfig.lastConfigTime;
            // 当前时间与上次更新时间相减
            long interval = System.currentTimeMillis() - lastConfigTime;
            // 更新间隔是否超过12小时
            Logger.d("request dynamic config---offset:" + interval + "," + (interval >= 43200000L));
            try {
                // 上次的配置任务是否存在
                if (configTask != null) {
                    // 取消上次更新任务
                    configTask.cancel(false);
                    configTask = null;
                }
            } catch (Throwable e) {
                Logger.e(e);
            }
            // 创建配置任务
            configTask = interval >= 43200000L ?
                    ScheduledExecutor.getInstance().scheduleRepeating(dynamicConfigRunnable, 0L, 43200000L) :
                    ScheduledExecutor.getInstance().scheduleRepeating(dynamicConfigRunnable, 43200000L - interval, 43200000L);

        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * 检测sdk启动的状态,获取其运行在前台还是后台
     */
    private void initForegroundState() {

        // Decides the start state from whether the app is in the foreground. In the foreground,
        // the PageTracker is also prepared for the current activity, since that activity was
        // already created before the callbacks were registered. initCore registers the callbacks
        // first, because this method casts lifecycleCallbacks.
        try {

            if (DeviceInfo2.isAppInForeground(SdkConfig.context)) {
                SdkConfig.startState = "0";
                ConfigStore.getInstance().saveIsBackgroundStart("0");
                ((PageTracker) lifecycleCallbacks).checkPageChange(CommonUtil.getCurrentActivity(), true);

                // The tracker keeps only a weak reference, so holding it does not keep the
                // activity alive.
                Activity currentActivity = CommonUtil.getCurrentActivity();
                ((PageTracker)lifecycleCallbacks).activityRef = new WeakReference<>(currentActivity);

                ((PageTracker)lifecycleCallbacks).registerFloatWindowListener();
                ((PageTracker)lifecycleCallbacks).hookComponents(currentActivity);
                ((PageTracker)lifecycleCallbacks).handleDeepLink(currentActivity);
                ((PageTracker)lifecycleCallbacks).hookActivityViews(currentActivity);
               ((PageTracker)lifecycleCallbacks).scheduleActivityCheck(CommonUtil.getCurrentActivity());

            } else {
                Logger.d("sdk start is background");
                SdkConfig.startState = "1";
                ConfigStore.getInstance().saveIsBackgroundStart("1");
            }

        } catch (Throwable e) {
            Logger.printError(e);
        }
    }

    /**
     * 初始化配置key
     */
    private void initConfigKey() {
        try {
            // Derives the key only once: it is skipped when a key already exists or when no key
            // string is configured.
            if (SdkConfig.encryptKey == null
                    && SdkConfig.encryptKeyString != null) {
                SdkConfig.encryptKey =
                        Base64Crypto
                                .encrypt(SdkConfig.encryptKeyString.getBytes());
            }

        } catch (Exception e) {
            Logger.printDebug(e);
        }
    }

    /**
     * 保存app启动和停用的时间
     */
    public void saveAppEventDuration() {

        // Reads the begin and end times left by the previous session, then overwrites both with
        // the current time. The previous span is reported as a type 8 event only when its begin
        // time was recorded and its length lies strictly between SdkConfig.minAppDuration and
        // maxAppDuration.
        try {
            long begin =
                    AppPauseRecorder
                            .getLongValue(SdkConfig.context, "");

            long end =
                    AppPauseRecorder
                            .getLongValue(SdkConfig.context, "");


            long now = System.currentTimeMillis();
            AppPauseRecorder.setLongValue(SdkConfig.context, "", now);
            AppPauseRecorder.setLongValue(SdkConfig.context, "", now);

            if (begin > 0) {
                // For example, begin 1000 and end 61000 give 60000. With, say, a minimum of 1000
                // and a maximum of 86,400,000, that span is uploaded.
                long duration = end - begin;
                if (duration > SdkConfig.minAppDuration
                        && duration < SdkConfig.maxAppDuration) {

                    Logger.d("application event save : begintime :"
                            + begin
                            + ",end time : "
                            + end);
                    uploadType8Task(begin, end);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Sets up storage, the executor and configuration, then marks the core initialized and
     * schedules config requests. If SdkConfig.coreEnabled is false it stops there. Otherwise it
     * starts duration and page statistics, lifecycle tracking, parameter checks, uploads and
     * timers, and finally replays buffered events.
     */
    public void initCore() {
        try {
            Logger.d("ias core logic init...");

            // Created before the initialized flag is set, so addEvent never sees a null map once
            // it stops buffering.
            pendingEventMap = new HashMap<String, Map<String, Event>>();

            SdkConfig.init();
            CoreTaskExecutor.getInstance().init(SdkConfig.context);
            ConfigStore.getInstance().loadAllRecords();
            //初始化配置key
            initConfigKey();

            // From here on addEvent processes events directly instead of buffering them.
            CoreState.initialized = true;

            //定时请求动态配置
            scheduleDynamicConfig();

            // With the core disabled, the config schedule still runs, but events buffered before
            // this point are never replayed in this call.
            if (!SdkConfig.coreEnabled) {
                return;
            }
            // 判断app是否在前台, 然后进行页面数据, 启动时长数据的统计
            if (DeviceInfo2.isAppInForeground(SdkConfig.context)) {
                //记录app启动时长数据
                saveAppEventDuration();

                if (SdkConfig.pageStatEnabled) {
                    // Saves the previous page's stay as a PageInfo2 record. Upload happens later.
                    uploadPageStat();
                }
            }

            if (SdkConfig.type11Enabled) {
                startTimeStatTask();
            }

            //注册app页面activity生命周期监听
            registerActivityCallbacks(SdkConfig.context);
            //记录app前后台启动状态
            initForegroundState();

            //检测版本号等属性是否改变
            checkCommonParams();

            Logger.d("dConfUploadBIStratType init = " + SdkConfig.uploadStrategy);
            // 上传策略为4或0, 或当前网络为wifi时立即上传
            if (SdkConfig.uploadStrategy == 4
                    || NetworkUtil.isWifiConnected(SdkConfig.context)
                    || SdkConfig.uploadStrategy == 0) {
                uploadAll();
            }
            //进行设备信息的同步工作
            syncDeviceInfo();

            startUploadTask();

            // Runs last, so replayed events reach a fully set-up manager.
            flushPendingEvents();

        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * 配置上传
     */
    public void uploadCoreConfig() {
        // The network check happens inside the task. Queuing always succeeds, even when offline.
        try {
            ScheduledExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                            return;
                        }
                        CoreLogic.getInstance().applyConfig(SdkConfig.getConfigs());
                    } catch (Throwable e) {
                        Logger.e(e);
                    }

                }
            });
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * 上传type11统计数据
     */
    public void uploadType11Task(final boolean immediately) {

        // Builds and sends one type 11 string on the executor. With immediately set, all four
        // fields are the current time. Otherwise the format is now|0|start#end; for example, now
        // 9000, start 1000 and end 5000 give 9000|0|1000#5000. If the upload fails or there is no
        // network, the string is stored instead.
        try {
            Logger.d("start uploadType11 task");

            ScheduledExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long now = System.currentTimeMillis();

                        String biData = "";
                        if (immediately) {
                            biData = now + "|" + now + "|" + now + "#" + now;
                        } else {
                            biData = now
                                    + "|"
                                    + "0"
                                    + "|"
                                    + SdkConfig.type11StartTime
                                    + "#"
                                    + SdkConfig.type11EndTime;
                        }

                        // Both stored times are reset to now before the upload, so the next report
                        // starts from this moment whether or not this one succeeds.
                        SdkConfig.type11StartTime = now;
                        SdkConfig.type11EndTime = now;
                        //若网络连接上,则直接上传, 上传成功即结束
                        if (NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                            type11Uploaded = BiUploader.getInstance().upload(biData, 11);
                            if (type11Uploaded) {
                                return;
                            }
                        }
                        saveType11Fallback(biData);
                    } catch (Throwable e) {
                        Logger.e(e);
                    }
                }
            });
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * Routes one event by type. Before initialization it is buffered. Type 14 is sent as a page
     * event. Type 13 gets the common fields and is sent at once. Type 15 pairs a begin event with
     * an end event and sends their duration. Type 1 is only saved. Any other type is neither saved
     * nor sent here.
     */
    public void addEvent(final Event event) {

        try {

            if (!CoreState.initialized) {
                if (pendingEvents == null) {
                    pendingEvents = new ArrayList<>();
                }

                pendingEvents.add(event);

                return;
            }

            // 界面跳转事件上报逻辑
            if (event.getType() == 14) {
                uploadBiEvent(event);
                return;
            }

            Event customEvent = null;
            Logger.d(
                    "custom event ,event id : "
                            + event.getEventId()
                            + ",begin time : "
                            + event.getBeginTime()
                            + ",end time : "
                            + event.getEndTime());

            String eventId = event.getEventId();
            long beginTime = event.getBeginTime();
            long endTime = event.getEndTime();
            JSONObject properties = event.getJsonObject();
            // A missing property object becomes an empty one, so hashing and filling always have
            // an object to work with.
            if (properties == null) {
                properties = new JSONObject();
            }

            // The check comes after the type 14 branch, so page events can have an empty id. Every
            // other event without an id is dropped.
            if (TextUtils.isEmpty(eventId)) {
                return;
            }


            Map<String, Event> eventMap = pendingEventMap.get(eventId);
            if (eventMap == null) {
                eventMap = new HashMap<>();
            }

            // Pairing depends on the serialized properties. The begin and end events of a type 15
            // pair need the same properties, serialized the same way, to match.
            String eventHash = CipherUtil.hash(properties.toString());
            int type = event.getType();

            if (type == 13) {

                event.setJsonObject(fillCommonParams(properties));
                event.setType(13);

                customEvent = event;
            } else if (type == 15) {

                // 有beginTime时暂存, 有endTime时取出并计算时长
                if (beginTime > 0) {

                    // Another begin with the same id and properties replaces the earlier one, so
                    // only the latest start is timed.
                    eventMap.put(eventHash, event);
                } else if (endTime > 0) {

                    // An end without a matching begin sends nothing.
                    customEvent = eventMap.get(eventHash);
                    if (customEvent != null) {

                        // For example, a stored begin of 2000 and an end of 7000 give a duration
                        // of 5000. The end event's properties are the ones sent.
                        customEvent.setJsonObject(fillDurationParams(properties, endTime - customEvent.getBeginTime()));
                        customEvent.setEndTime(endTime);
                        customEvent.setType(15);
                        eventMap.remove(eventHash);
                    }
                }
            }

            // Writes the map back, so an inner map created above for a new id is kept.
            pendingEventMap.put(eventId, eventMap);

            if (type == 1) {
                event.setType(1);
                // Saved with false and left for uploadBiData. No immediate upload is tried.
                EventDao.getInstance().save(event, false);
            } else {
                if (customEvent != null) {
                    Logger.d(
                            "save event to db,event id :"
                                    + eventId
                                    + ",begin time : "
                                    + customEvent.getBeginTime()
                                    + customEvent.getEndTime()
                                    + ",type : "
                                    + customEvent.getType());

                    uploadRealtimeEvent(customEvent);
                }
            }
        } catch (Exception e){
            Logger.e(e);
        }
    }

    /**
     * 检测数据传输策略,根据策略选择合适的调用
     */
    public void checkUploadStrategy() {

        // Fast upload on Wi-Fi, or debug mode, sends at once. Otherwise the configured strategy
        // decides. A running one-minute task is first cancelled, with interruption, when the
        // strategy is no longer 0 or 5. Strategies not listed in the switch do nothing further.
        try {
            if (NetworkUtil.isWifiConnected(SdkConfig.context)
                    && SdkConfig.fastUpload) {
                uploadAll();
            } else if (GsConfig.isDebugEnable()) {
                uploadAll();
            } else {
                Logger.d(
                        "dConfUploadBIStratType = "
                                + SdkConfig.uploadStrategy);

                if (uploadTask != null) {
                    if (SdkConfig.uploadStrategy != 5
                            && SdkConfig.uploadStrategy != 0) {
                        uploadTask.cancel(true);
                        uploadTask = null;
                    }
                }

                switch (SdkConfig.uploadStrategy) {
                    case 0 :
                    case 5 :

                        // Keeps the existing one-minute task instead of creating a second one.
                        if (uploadTask != null) {
                            return;
                        }

                        uploadTask =
                                ScheduledExecutor.getInstance().scheduleRepeating(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                long now = System.currentTimeMillis();
                                                if (now
                                                        - SdkConfig.lastUploadTime >= SdkConfig.getUploadInterval()
                                                        * 60
                                                        * 1000L
                                                        && NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                                                    Logger
                                                            .d(
                                                                    "upload event run ... , interval time ="
                                                                            + (now
                                                                            - SdkConfig.lastUploadTime)
                                                                            / 1000L
                                                                            + "");
                                                    SdkConfig.lastUploadTime = now;
                                                    ConfigStore
                                                            .getInstance()
                                                            .saveUploadEventTime(now);
                                                    uploadAll();
                                                }
                                            }
                                        },
                                        60000L,
                                        60000L);

                        break;
                    case 1 :
                        uploadAll();
                        break;
                    case 2 :
                        // Strategy 2 uploads only over Wi-Fi. On other networks nothing is sent.
                        if (!NetworkUtil.isWifiConnected(SdkConfig.context)) {
                            return;
                        }
                        uploadAll();
                        break;
                    case 3 :
                        // Strategy 3 waits for enough stored rows. For example, 30 events plus 20
                        // page records against a maximum of 100 sends nothing yet.
                        if (EventDao.getInstance().getCount() + PageEventDao
                                .getInstance()
                                .getCount() < SdkConfig.maxBatchReportCount) {
                            return;
                        }
                        Logger.d("maxBatchReportCount = " + SdkConfig.maxBatchReportCount);
                        uploadAll();
                        break;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * 保存页面统计数据
     */
    private void uploadPageStat() {
        // 如果当前页页面进入时间不存在,则无需保存
        if (SdkConfig.pageEnterTime == null) {
            // A null enter time means no page stay was recorded.
            return;
        }
        // 停留不超过5秒记为1, 否则为0
        String type = SdkConfig.pageExitTime - SdkConfig.pageEnterTime <= 5 * 1000 ? "1" : "0";

        Logger.d("RuntimeInfo.pageExitTime = " + SdkConfig.pageExitTime + " \uff0c RuntimeInfo.pageEnterTime = "
                + SdkConfig.pageEnterTime);

        PageInfo2 pageInfo2 = new PageInfo2.PageInfoBuilder().setPageName(SdkConfig.pageName)
                .setPageUrl(SdkConfig.pageUrl)
                .setPageTitle(SdkConfig.pageTitle)
                .setPageParam(SdkConfig.pageParam)
                .setEnterTime(SdkConfig.pageEnterTime)
                .setExitTime(SdkConfig.pageExitTime)
                .setType(type)
                .build();


        // Only stored here. Page records are sent by later upload paths.
        PageEventDao.getInstance().save(pageInfo2);
    }


    /**
     * Sends the previous session's span as type 8 data in the form start|session|begin#end. The
     * capture time and session are read on the caller's thread and held in fields, so a fallback
     * save reuses the same prefix. SdkConfig.sessionId is overwritten afterwards.
     */
    public void uploadType8Task(final long startTime, final long endTime) {

        try {
            type8StartTime = System.currentTimeMillis();
            type8SessionId = SdkConfig.sessionId;
            if (TextUtils.isEmpty(type8SessionId)) {
                type8SessionId = String.valueOf(System.currentTimeMillis());
            }

            Logger.d("start uploadType8 task");

            ConfigStore.getInstance().saveIsFirstBindDeviceNew("0");
            // The value is replaced after the session was copied into type8SessionId, so this
            // upload still carries the old session.
            SdkConfig.sessionId = "0";

            ScheduledExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    if (NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                        batchUploading = BiUploader.getInstance().upload(type8StartTime
                                + "|"
                                + type8SessionId
                                + "|"
                                + (startTime + "#" + endTime), 8);
                        // A successful upload ends the task. Otherwise the span is stored as a
                        // type 8 event.
                        if (batchUploading) {
                            return;
                        }
                    }

                    // saveType8Fallback adds the field values current when it runs, which match
                    // the upload above unless another call has changed them in between.
                    saveType8Fallback(startTime + "#" + endTime);
                }
            });
        } catch (Exception e) {
            Logger.e(e);
        }
    }

}
