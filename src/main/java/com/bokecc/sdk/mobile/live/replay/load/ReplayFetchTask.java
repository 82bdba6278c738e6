/*
 * Loads replay metadata from a local directory on its own thread and posts each parsed piece as a
 * ReplayEvent on the CCEventBus, stamped with the task's creation time. run first posts the
 * directory path, then picks one of two routes. If template.json exists, parseLocalFiles streams
 * separate per-section JSON files with TextFileReader, several of them on ThreadPoolManager
 * workers. Otherwise the whole meta.json is read and parseMetaJson walks it in sequence with the
 * helper parsers. Template and room are always parsed first, because the template's view flags
 * decide whether the chat, Q&A and page/draw sections are parsed at all.
 */
package com.bokecc.sdk.mobile.live.replay.load;

import com.bokecc.sdk.mobile.live.eventbus.CCEventBus;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.RecordInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.util.JsonStream;
import com.bokecc.sdk.mobile.live.util.SortUtils;
import com.bokecc.sdk.mobile.live.util.ThreadPoolManager;
import com.bokecc.sdk.mobile.live.util.json.TextFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a Thread, so callers start it rather than calling run directly; cancel can be called
 * from any thread while it runs.
 */
public class ReplayFetchTask extends Thread {

    /**
     * Directory prefix that every file name such as "/template.json" is appended to by plain
     * string concatenation.
     */
    private final String basePath;
    /**
     * Fixed once in the constructor and copied into every posted event by sendMessage and
     * sendError; getCreateTime exposes the same value, so a receiver can match events to the task
     * that sent them.
     */
    private final long createTime;
    /**
     * Atomic because cancel writes it from another thread while run and parseMetaJson read it
     * between steps.
     */
    private final AtomicBoolean cancelled;

    private static final String logTag = "LocalTask";

    /**
     * Static accessor for basePath, in the same style as dispatchMessage and dispatchError.
     */
    public static String getBasePath(ReplayFetchTask task) {
        return task.basePath;
    }

    /**
     * Only records state; no file is touched until the thread runs.
     */
    public ReplayFetchTask(String basePath) {
        this.basePath = basePath;
        this.createTime = System.currentTimeMillis();
        this.cancelled = new AtomicBoolean(false);
    }

    /**
     * Reads basePath + path as UTF-8 and joins its lines with the line breaks removed. A failure
     * inside the try is logged and reported through sendError, and the method then returns
     * whatever text was gathered up to that point, which may be an empty string.
     */
    private String readFile(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        File file = new File(basePath + path);
        FileInputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader bufReader = null;
        try {
            in = new FileInputStream(file);
            inReader = new InputStreamReader(in, "UTF-8");
            // A 5 MB buffer lets large replay files be read in few underlying reads.
            bufReader = new BufferedReader(inReader, 5 * 1024 * 1024);
            String line;
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            ELog.e(logTag, "readLocalMetas2:" + e.toString());
            sendError("文档解析失败");
        } finally {
            // Each of the three streams is closed in its own try, so a failure closing one still
            // lets the others be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    ELog.e(logTag, "io stream close exception:in");
                }
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (Exception e) {
                    ELog.e(logTag, "io stream close exception:inReader");
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    ELog.e(logTag, "io stream close exception:bufReader");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 发送本地目录路径
     */
    private void postPathMessage() {
        // Posts a type 3 event whose data is the absolute path of basePath when that path exists,
        // or an empty string when it does not.
        String dirPath;
        File rootFile = new File(basePath + "");
        if (rootFile.exists()) {
            dirPath = rootFile.getAbsolutePath();
        } else {
            File cacheFile = new File(basePath + "");
            if (cacheFile.exists()) {
                dirPath = cacheFile.getAbsolutePath();
            } else {
                dirPath = "";
            }
        }
        ReplayEvent replayEvent = new ReplayEvent();
        replayEvent.setType(3);
        replayEvent.setData(dirPath);
        sendMessage(replayEvent);
    }

    // 解析本地的各个json文件
    private void parseLocalFiles() throws FileNotFoundException, JSONException {
        // 解析片头数据
        TextFileReader templateReader = new TextFileReader(JsonStream.getFileReader(basePath + "/template.json"));
        // template.json is read as one object whose tokens alternate between name and value. Each
        // pair is turned into strings and handed to TemplateInfo.parse, so a null token arrives as
        // the text "null".
        templateReader.beginObject();
        TemplateInfo templateInfo = new TemplateInfo();
        while (templateReader.hasNext()) {
            String name = String.valueOf(templateReader.nextValue());
            String value = String.valueOf(templateReader.nextValue());
            templateInfo.parse(name, value);
        }
        templateReader.endObject();
        templateReader.close();

        // 解析room
        TextFileReader roomReader = new TextFileReader(JsonStream.getFileReader(basePath + "/room.json"));
        roomReader.beginObject();
        RoomInfo roomInfo = new RoomInfo();
        // Room values are passed to RoomInfo.parse as raw objects, unlike the template values,
        // which are turned into strings first.
        while (roomReader.hasNext()) {
            String name = String.valueOf(roomReader.nextValue());
            Object value = roomReader.nextValue();
            roomInfo.parse(name, value);
        }
        roomReader.endObject();
        roomReader.close();

        // 解析reCord
        RecordInfo recordInfo = null;
        try {
            File recordFile = new File(basePath + "/record.json").getAbsoluteFile();
            if (recordFile.exists()) {
                JSONObject recordJsonObject = new JSONObject(readFile("/record.json"));
                recordInfo = new RecordInfo(recordJsonObject);
            } else {// 在record.json文件不存在的情况下取room的baseRecordInfo
                if (roomInfo.getBaseRecordInfo() != null) {
                    recordInfo = new RecordInfo();
                    recordInfo.setTitle(roomInfo.getBaseRecordInfo().getTitle());
                    recordInfo.setDescription(roomInfo.getBaseRecordInfo().getDescription());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 读取失败的情况下取room的baseRecordInfo
            recordInfo = new RecordInfo();
            if (roomInfo.getBaseRecordInfo() != null) {
                recordInfo.setTitle(roomInfo.getBaseRecordInfo().getTitle());
                recordInfo.setDescription(roomInfo.getBaseRecordInfo().getDescription());
            }
        }
        roomInfo.setReCordInfo(recordInfo);

        // 发送事件
        ReplayEvent replayEvent = new ReplayEvent();
        replayEvent.setType(4);
        replayEvent.setData(templateInfo);
        replayEvent.setExtra(roomInfo);
        sendMessage(replayEvent);

        // 查看是否有pdf type:1 --> 有
        if ("1".equals(templateInfo.getPdfView())) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 解析pageChange
                        TextFileReader pageChangeReader = new TextFileReader(JsonStream.getFileReader(basePath + "/pageChange.json"));
                        pageChangeReader.beginArray();
                        ArrayList<ReplayPageChange> pageChangeArrayList = new ArrayList<ReplayPageChange>();
                        ArrayList<ReplayPageInfo> arrayList = new ArrayList<ReplayPageInfo>();
                        while (pageChangeReader.hasNext()) {
                            String string = String.valueOf(pageChangeReader.nextValue());
                            JSONObject pageChangeJsonObject = new JSONObject(string);
                            // Each pageChange entry produces one ReplayPageChange and one
                            // ReplayPageInfo from the same JSON object, so before sorting both
                            // lists have the same length and order.
                            pageChangeArrayList.add(new ReplayPageChange(pageChangeJsonObject, false));
                            arrayList.add(new ReplayPageInfo(pageChangeJsonObject));
                        }
                        pageChangeReader.endArray();
                        pageChangeReader.close();

                        // 排序
                        Collections.sort(arrayList, new Comparator<ReplayPageInfo>() {
                            @Override
                            public int compare(ReplayPageInfo e1, ReplayPageInfo e2) {
                                Integer e1Time = e1.getTime();
                                Integer e2Time = e2.getTime();
                                if (e1Time.equals(e2Time)) {
                                    return 0;
                                }
                                return e1Time.compareTo(e2Time);
                            }
                        });

                        Collections.sort(pageChangeArrayList, new Comparator<ReplayDrawInterface>() {
                            @Override
                            public int compare(ReplayDrawInterface e1, ReplayDrawInterface e2) {
                                Integer e1Time = e1.getTime();
                                Integer e2Time = e2.getTime();
                                if (e1Time.equals(e2Time)) {
                                    return 0;
                                }
                                return e1Time.compareTo(e2Time);
                            }
                        });

                        // 发送事件
                        ReplayEvent replayEvent = new ReplayEvent();
                        replayEvent.setData(pageChangeArrayList);
                        replayEvent.setExtra(arrayList);
                        replayEvent.setDrawData(new ArrayList<ReplayDrawData>());
                        replayEvent.setType(9);
                        // Posted through the static helper with the enclosing task, so the event
                        // gets this task's createTime.
                        dispatchMessage(ReplayFetchTask.this, replayEvent);

                        // 解析draw
                        TextFileReader drawReader = new TextFileReader(JsonStream.getFileReader(basePath + "/draw.json"));
                        drawReader.beginArray();
                        LinkedList<ReplayDrawData> drawDataList = new LinkedList<ReplayDrawData>();
                        while (drawReader.hasNext()) {
                            String jsonString = String.valueOf(drawReader.nextValue());
                            JSONObject drawJsonObject = new JSONObject(jsonString);
                            drawDataList.add(new ReplayDrawData(drawJsonObject));
                        }
                        drawReader.endArray();
                        drawReader.close();

                        // 发送事件
                        replayEvent = new ReplayEvent();
                        replayEvent.setData(pageChangeArrayList);
                        replayEvent.setExtra(arrayList);
                        replayEvent.setDrawData(drawDataList);
                        replayEvent.setType(10);
                        dispatchMessage(ReplayFetchTask.this, replayEvent);
                    } catch (FileNotFoundException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Live info is parsed on its own pool thread and posted as type 5. A missing file is only
        // printed.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取直播信息
                    TextFileReader liveReader = new TextFileReader(JsonStream.getFileReader(basePath + "/liveinfo.json"));
                    liveReader.beginObject();
                    ReplayLiveInfo liveInfo = new ReplayLiveInfo();
                    while (liveReader.hasNext()) {
                        String name = String.valueOf(liveReader.nextValue());
                        Object value = liveReader.nextValue();
                        liveInfo.parse(name, value);
                    }
                    liveReader.endObject();
                    liveReader.close();

                    // 发送事件
                    ReplayEvent replayEvent = new ReplayEvent();
                    replayEvent.setType(5);
                    replayEvent.setData(liveInfo);
                    dispatchMessage(ReplayFetchTask.this, replayEvent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Broadcasts are parsed on a pool thread and posted as type 6 in file order. Any exception
        // is only printed, so no type 6 event is sent.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 解析广播
                    TextFileReader broadcastReader = new TextFileReader(JsonStream.getFileReader(basePath + "/broadcast.json"));
                    broadcastReader.beginArray();
                    ArrayList<ReplayBroadCastMsg> broadcastArray = new ArrayList<ReplayBroadCastMsg>();
                    while (broadcastReader.hasNext()) {
                        String jsonString = String.valueOf(broadcastReader.nextValue());
                        JSONObject broadcastJsonObject = new JSONObject(jsonString);
                        broadcastArray.add(new ReplayBroadCastMsg(broadcastJsonObject));
                    }
                    broadcastReader.endArray();
                    broadcastReader.close();

                    // 发送事件
                    ReplayEvent replayEvent = new ReplayEvent();
                    replayEvent.setType(6);
                    replayEvent.setData(broadcastArray);
                    dispatchMessage(ReplayFetchTask.this, replayEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Chat is parsed on the task thread itself, not on the pool. A JSONException posts an
        // error event and returns, which also skips the Q&A section below. A missing chatLog.json
        // throws FileNotFoundException up to run, which posts a type 1 event.
        if ("1".equals(templateInfo.getChatView())) { // 有聊天
            try {
                // 解析聊天
                TextFileReader chatReader = new TextFileReader(JsonStream.getFileReader(basePath + "/chatLog.json"));
                chatReader.beginArray();
                // A ReplayChatMsg instance serves as the set's comparator, so it decides both the
                // order and which messages count as duplicates. Of two messages that compare
                // equal, only the first is kept.
                TreeSet<ReplayChatMsg> replayChat = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
                while (chatReader.hasNext()) {
                    String jsonString = String.valueOf(chatReader.nextValue());
                    JSONObject chatJsonObject = new JSONObject(jsonString);
                    replayChat.add(new ReplayChatMsg(chatJsonObject));
                }
                chatReader.endArray();
                chatReader.close();

                // 发送事件
                ReplayEvent chatEvent = new ReplayEvent();
                chatEvent.setType(7);
                chatEvent.setData(replayChat);
                sendMessage(chatEvent);
            } catch (JSONException e) {
                sendError("");
                return;
            }
        }

        // Q&A is built on a pool thread. Questions are keyed by question id, and answers are
        // attached by matching their encryptId to that key. If two questions share an id, the
        // later one replaces the earlier.
        if ("1".equals(templateInfo.getQaView())) {// 有QA
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 解析问题
                        TextFileReader chatReader = new TextFileReader(JsonStream.getFileReader(basePath + "/question.json"));
                        chatReader.beginArray();
                        HashMap<String, ReplayQAMsg> replayQAHashMap = new HashMap<String, ReplayQAMsg>();
                        while (chatReader.hasNext()) {
                            String item = String.valueOf(chatReader.nextValue());
                            JSONObject jsonObject = new JSONObject(item);
                            ReplayQAMsg replayQAMsg = new ReplayQAMsg();
                            replayQAMsg.setQuestionMsg(jsonObject);
                            replayQAHashMap.put(replayQAMsg.getReplayQuestionMsg().getQuestionId(), replayQAMsg);
                        }
                        chatReader.endArray();
                        chatReader.close();

                        // 解析回答
                        chatReader = new TextFileReader(JsonStream.getFileReader(basePath + "/answer.json"));
                        chatReader.beginArray();
                        while (chatReader.hasNext()) {
                            String item = String.valueOf(chatReader.nextValue());
                            JSONObject answerJsonObject = new JSONObject(item);
                            // 私有QA自动过滤，不显示
                            if (answerJsonObject.getInt("isPrivate") == 1) {
                                continue;
                            }
                            String encryptId = answerJsonObject.getString("encryptId");
                            // An answer whose encryptId matches no question is dropped.
                            if (replayQAHashMap.get(encryptId) != null) {
                                replayQAHashMap.get(encryptId).setAnswerMsg(answerJsonObject);
                            }
                        }
                        chatReader.endArray();
                        chatReader.close();

                        // 排序
                        TreeSet<ReplayQAMsg> allQA = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
                        allQA.addAll(replayQAHashMap.values());

                        // 发送事件
                        ReplayEvent replayEvent = new ReplayEvent();
                        replayEvent.setType(8);
                        replayEvent.setData(allQA);
                        dispatchMessage(ReplayFetchTask.this, replayEvent);
                    } catch (JSONException | FileNotFoundException e) {
                        dispatchError(ReplayFetchTask.this, "");
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        // The path event is posted before the first cancel check, so it is sent even by a task
        // cancelled before it started.
        postPathMessage();

        try {
            if (cancelled.get()) {
                return;
            }
            // The presence of template.json selects the per-file route; without it, everything is
            // taken from meta.json.
            File file1 = new File(basePath + "/template.json").getAbsoluteFile();
            if (file1.exists()) {
                parseLocalFiles();
            } else {
                if (cancelled.get()) {
                    return;
                }
                // meta stays null only if readFile throws. parseMetaJson turns a null argument
                // into an error event.
                String meta = null;
                try {
                    meta = readFile("/meta.json");
                } catch (IOException e) {
                    ELog.e(logTag, "readLocalMetas2:" + e.toString());
                    sendError("文档解析失败");
                }
                if (cancelled.get()) {
                    return;
                }
                parseMetaJson(meta);
            }
        } catch (Exception e) {
            ReplayEvent replayEvent = new ReplayEvent();
            replayEvent.setType(1);
            replayEvent.setMessage(e.getLocalizedMessage());
            sendMessage(replayEvent);
        }
    }

    /**
     * Static wrapper so code outside an instance method can post through a given task's private
     * sendMessage.
     */
    public static void dispatchMessage(ReplayFetchTask task, ReplayEvent event) {
        task.sendMessage(event);
    }

    /**
     * Static counterpart that reaches a given task's private sendError.
     */
    public static void dispatchError(ReplayFetchTask task, String error) {
        task.sendError(error);
    }

    /**
     * Only sets the flag; nothing is interrupted. It takes effect at the next check in run or
     * parseMetaJson, and work already handed to the pool runs to the end.
     */
    public void cancel() {
        cancelled.set(true);
    }

    // 解析meta.json对应的json字符串
    private void parseMetaJson(String ccReplayMetaInfoJsonStr) {
        if (ccReplayMetaInfoJsonStr == null) {
            sendError("");
            return;
        }

        JSONObject jsonObject1;
        try {
            jsonObject1 = new JSONObject(ccReplayMetaInfoJsonStr);
        } catch (JSONException e) {
            sendError("获取对象replayInfosJsonObject失败");
            return;
        }

        try {
            // Only checks that success is present and boolean. Its value is ignored, so false
            // passes as well.
            jsonObject1.getBoolean("success");
        } catch (JSONException e) {
            sendError("");
            return;
        }

        JSONObject dataJsonObj;
        try {
            dataJsonObj = jsonObject1.getJSONObject("datas");
        } catch (JSONException e) {
            sendError("");
            return;
        }

        // 解析片头数据
        TemplateInfo templateInfo;
        try {
            JSONObject templateJsonObject = dataJsonObj.getJSONObject("template");
            templateInfo = new TemplateInfo(templateJsonObject);
        } catch (JSONException e) {
            sendError("");
            return;
        }

        // 解析room
        RoomInfo roomInfo;
        try {
            JSONObject roomJsonObject = dataJsonObj.getJSONObject("room");
            roomInfo = new RoomInfo(roomJsonObject);
        } catch (JSONException e) {
            sendError("");
            return;
        }

        // 解析reCord
        RecordInfo recordInfo = null;
        // Record is optional here. Any exception while reading it leaves recordInfo null, which
        // triggers the fallback below.
        try {
            JSONObject recordJsonObject = dataJsonObj.getJSONObject("record");
            recordInfo = new RecordInfo(recordJsonObject);
        } catch (Exception e) {
            // datas中没有record时采用baseRecordInfo赋值
        }

        // The fallback always creates a RecordInfo. It copies the base record's title and
        // description, using empty strings when they are null. If the room has no base record
        // info, the new RecordInfo keeps its defaults.
        if (recordInfo == null) {// datas中没有record则采用baseRecord值
            recordInfo = new RecordInfo();
            if (roomInfo.getBaseRecordInfo() != null) {
                if (roomInfo.getBaseRecordInfo().getDescription() != null) {
                    recordInfo.setDescription(roomInfo.getBaseRecordInfo().getDescription());
                } else {
                    recordInfo.setDescription("");
                }
                if (roomInfo.getBaseRecordInfo().getTitle() != null) {
                    recordInfo.setTitle(roomInfo.getBaseRecordInfo().getTitle());
                } else {
                    recordInfo.setTitle("");
                }
            }
        }

        roomInfo.setReCordInfo(recordInfo);

        // 发送事件
        ReplayEvent replayEvent = new ReplayEvent();
        replayEvent.setType(4);
        replayEvent.setData(templateInfo);
        replayEvent.setExtra(roomInfo);
        sendMessage(replayEvent);

        // The template and room event has already been sent, so cancelling here still leaves
        // receivers with that event.
        if (cancelled.get()) {
            return;
        }

        // 获取直播信息
        ReplayLiveInfo liveInfo = new ReplayLiveInfo();
        if (dataJsonObj.has("startTime")) {
            try {
                String startTime = dataJsonObj.getString("startTime");
                liveInfo.setStartTime(startTime);
            } catch (JSONException e) {
                liveInfo.setStartTime("");
            }
        } else {
            liveInfo.setStartTime("");
        }

        if (dataJsonObj.has("endTime")) {
            try {
                String endTime = dataJsonObj.getString("endTime");
                liveInfo.setEndTime(endTime);
            } catch (JSONException e) {
                liveInfo.setEndTime("");
            }
        } else {
            liveInfo.setEndTime("");
        }

        // 发送事件
        ReplayEvent replayEvent1 = new ReplayEvent();
        replayEvent1.setType(5);
        replayEvent1.setData(liveInfo);
        sendMessage(replayEvent1);
        if (cancelled.get()) {
            return;
        }

        // meta is required. Without it, an error is posted and none of the broadcast, chat, Q&A or
        // page events are sent.
        JSONObject dataJsonObject1;
        try {
            dataJsonObject1 = dataJsonObj.getJSONObject("meta");
        } catch (JSONException e) {
            sendError("");
            return;
        }

        // 解析广播
        if (dataJsonObject1.has("broadcast")) {
            try {
                ArrayList<ReplayBroadCastMsg> broadCastMsgList = parseBroadcasts(dataJsonObject1.getJSONArray("broadcast"));
                if (cancelled.get()) {
                    return;
                }
                // 发送事件
                ReplayEvent replayEvent3 = new ReplayEvent();
                replayEvent3.setType(6);
                replayEvent3.setData(broadCastMsgList);
                sendMessage(replayEvent3);
            } catch (JSONException e) {
                sendError("");
            }
        }

        if ("1".equals(templateInfo.getChatView())) {
            // 有聊天
            if (dataJsonObject1.has("chatLog")) {
                try {
                    // Chat is parsed only when the template enables it and chatLog is present.
                    // Otherwise no type 7 event is sent and no error is posted.
                    TreeSet<ReplayChatMsg> replayChatSet = parseChatMsgs(dataJsonObject1.getJSONArray("chatLog"));
                    if (cancelled.get()) {
                        return;
                    }
                    // 发送事件
                    ReplayEvent replayEvent4 = new ReplayEvent();
                    replayEvent4.setType(7);
                    replayEvent4.setData(replayChatSet);
                    sendMessage(replayEvent4);
                } catch (JSONException e) {
                    sendError("");
                }
            }
        }

        if ("1".equals(templateInfo.getQaView())) {
            // 有QA
            if (dataJsonObject1.has("question")) {
                try {
                    HashMap<String, ReplayQAMsg> replayQAHashMap = parseQuestions(dataJsonObject1.getJSONArray("question"));
                    // Once question is present, answer must be an array too. If it is missing, the
                    // JSONException posts an error and no type 8 event is sent.
                    attachAnswers(dataJsonObject1.getJSONArray("answer"), replayQAHashMap);
                    TreeSet<ReplayQAMsg> allQA = toSortedQaSet(replayQAHashMap);
                    // 发送事件
                    ReplayEvent replayEvent5 = new ReplayEvent();
                    replayEvent5.setType(8);
                    replayEvent5.setData(allQA);
                    sendMessage(replayEvent5);
                } catch (JSONException e) {
                    sendError("");
                }
            }
        }

        if ("1".equals(templateInfo.getPdfView())) {
            // 有pdf type:1 --> 有
            if (dataJsonObject1.has("pageChange")) {
                try {
                    ELog.i(logTag, "start parser pageChange...");
                    ArrayList<ReplayPageInfo> pageInfoList = new ArrayList<ReplayPageInfo>();
                    // pageInfoList is filled as a side output of parsePageChanges. Only
                    // pageInfoList is sorted afterwards; pageChangeList keeps the array's order on
                    // this path.
                    ArrayList<ReplayDrawInterface> pageChangeList = parsePageChanges(dataJsonObject1.getJSONArray("pageChange"), pageInfoList);

                    // 排序
                    Collections.sort(pageInfoList, new Comparator<ReplayPageInfo>() {
                        @Override
                        public int compare(ReplayPageInfo e1, ReplayPageInfo e2) {
                            Integer e1Time = e1.getTime();
                            Integer e2Time = e2.getTime();
                            if (e1Time.equals(e2Time)) {
                                return 0;
                            }
                            return e1Time.compareTo(e2Time);
                        }
                    });

                    if (cancelled.get()) {
                        return;
                    }

                    ELog.i(logTag, "start parser draw...");
                    // draw must be present alongside pageChange, or the whole page section ends in
                    // an error with no type 9 event.
                    LinkedList<ReplayDrawData> replayDrawDataList = parseDrawData(dataJsonObject1.getJSONArray("draw"));

                    if (cancelled.get()) {
                        return;
                    }

                    // 发送事件
                    ReplayEvent replayEvent6 = new ReplayEvent();
                    replayEvent6.setData(pageChangeList);
                    replayEvent6.setExtra(pageInfoList);
                    replayEvent6.setDrawData(replayDrawDataList);
                    replayEvent6.setType(9);
                    sendMessage(replayEvent6);
                } catch (JSONException e) {
                    sendError("");
                }
                ELog.i(logTag, "start resort data...");
            }
        }
    }

    /**
     * Keeps drawings in array order without sorting. A non-object element throws and aborts the
     * page section.
     */
    private LinkedList<ReplayDrawData> parseDrawData(JSONArray jsonArray) throws JSONException {
        LinkedList<ReplayDrawData> replayDrawDataList = new LinkedList<ReplayDrawData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            replayDrawDataList.add(new ReplayDrawData(jsonObject));
        }
        return replayDrawDataList;
    }

    /**
     * Posts a type 2 event directly to the bus instead of going through sendMessage, so it sets
     * createTime itself.
     */
    private void sendError(String error) {
        ReplayEvent replayEvent = new ReplayEvent();
        replayEvent.setType(2);
        replayEvent.setTime(createTime);
        replayEvent.setMessage(error);
        CCEventBus.getDefault().post(replayEvent);
    }

    /**
     * Uses the same ReplayChatMsg comparator as the per-file chat path, so order and duplicate
     * handling match between the two routes.
     */
    private TreeSet<ReplayChatMsg> parseChatMsgs(JSONArray chatLogsJsonArray) throws JSONException {
        TreeSet<ReplayChatMsg> replayChatSet = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
        for (int i = 0; i < chatLogsJsonArray.length(); i++) {
            JSONObject object = chatLogsJsonArray.getJSONObject(i);
            replayChatSet.add(new ReplayChatMsg(object));
        }
        return replayChatSet;
    }

    /**
     * The same value is stamped on every event this task posts.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * The questions are sorted by their "time" field through SortUtils before being put into the
     * map. When two questions share an id, the one placed later in that sorted order replaces the
     * other.
     */
    private HashMap<String, ReplayQAMsg> parseQuestions(JSONArray questionJSONArray) throws JSONException {
        HashMap<String, ReplayQAMsg> replayQAHashMap = new HashMap<String, ReplayQAMsg>();
        JSONArray from = new JSONArray(SortUtils.jsonArraySort(questionJSONArray, "time", false));
        for (int i = 0; i < from.length(); i++) {
            ReplayQAMsg replayQAMsg = new ReplayQAMsg();
            JSONObject replayQuestionJSONObject = from.getJSONObject(i);
            replayQAMsg.setQuestionMsg(replayQuestionJSONObject);
            replayQAHashMap.put(replayQAMsg.getReplayQuestionMsg().getQuestionId(), replayQAMsg);
        }
        return replayQAHashMap;
    }

    /**
     * Builds the list in array order, then sorts it by time only when there are at least two
     * entries. The sort is stable, so equal times keep their array order.
     */
    private ArrayList<ReplayBroadCastMsg> parseBroadcasts(JSONArray broadcastJSONArray) throws JSONException {
        ArrayList<ReplayBroadCastMsg> broadCastMsgList = new ArrayList<ReplayBroadCastMsg>();
        for (int i = 0; i < broadcastJSONArray.length(); i++) {
            broadCastMsgList.add(new ReplayBroadCastMsg(broadcastJSONArray.getJSONObject(i)));
        }
        // 按照广播时间排序
        if (broadCastMsgList.size() > 1) {
            Collections.sort(broadCastMsgList, new Comparator<ReplayBroadCastMsg>() {
                @Override
                public int compare(ReplayBroadCastMsg o1, ReplayBroadCastMsg o2) {
                    return Integer.valueOf(o1.getTime()).compareTo(o2.getTime());
                }
            });
        }
        return broadCastMsgList;
    }

    /**
     * Answers are sorted by "time" first, so when several answers match one question, setAnswerMsg
     * receives them in that order. Private answers and answers with no matching question are
     * skipped, and a missing isPrivate or encryptId field throws.
     */
    private void attachAnswers(JSONArray answerJSONArray, HashMap<String, ReplayQAMsg> replayQAHashMap) throws JSONException {
        JSONArray from = new JSONArray(SortUtils.jsonArraySort(answerJSONArray, "time", false));
        for (int i = 0; i < from.length(); i++) {
            // 私有QA自动过滤，不显示
            if (from.getJSONObject(i).getInt("isPrivate") == 1) {
                continue;
            }
            String encryptId = from.getJSONObject(i).getString("encryptId");
            if (replayQAHashMap.get(encryptId) != null) {
                replayQAHashMap.get(encryptId).setAnswerMsg(from.getJSONObject(i));
            }
        }
    }

    /**
     * Same ordering rule as the per-file Q&A path: the comparator decides the order, and equal
     * entries merge.
     */
    private TreeSet<ReplayQAMsg> toSortedQaSet(HashMap<String, ReplayQAMsg> replayQAHashMap) {
        TreeSet<ReplayQAMsg> allQA = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
        allQA.addAll(replayQAHashMap.values());
        return allQA;
    }

    /**
     * Each element adds one entry to the returned list and one to pageInfoList, built from the
     * same JSON object. The caller must pass a list it owns, since this method only appends to it.
     */
    private ArrayList<ReplayDrawInterface> parsePageChanges(JSONArray pageChangeJSONArray, ArrayList<ReplayPageInfo> pageInfoList) throws JSONException {
        ArrayList<ReplayDrawInterface> pageChangeList = new ArrayList<ReplayDrawInterface>();
        for (int i = 0; i < pageChangeJSONArray.length(); i++) {
            JSONObject jsonObject = pageChangeJSONArray.getJSONObject(i);
            pageChangeList.add(new ReplayPageChange(jsonObject, false));
            pageInfoList.add(new ReplayPageInfo(jsonObject));
        }
        return pageChangeList;
    }

    /**
     * 发送对应事件
     */
    private void sendMessage(ReplayEvent replayEvent) {
        replayEvent.setTime(createTime);
        CCEventBus.getDefault().post(replayEvent);
    }
}
