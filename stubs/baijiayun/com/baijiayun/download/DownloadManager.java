/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Keeps the download tasks and their records (in SharedPreferences, as JSON). The vod servers are a
 * host that can't be had: a video or playback file is fetched from the SDK's custom domain
 * (BJYPlayerSDK.Builder.setCustomDomain), at {@code <domain>/bjy/vod/<videoId>} for a video and
 * {@code <domain>/bjy/playback/<roomId>} for a playback, with {@code ?token=}.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final SharedPreferences prefs;
    private final List<DownloadTask> tasks = new ArrayList<>();
    private String targetFolder;
    private List<VideoDefinition> definitions = new ArrayList<>();
    private boolean loaded;

    private DownloadManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("bjy_downloads", Context.MODE_PRIVATE);
        targetFolder = new File(context.getApplicationContext().getFilesDir(), "bjy").getPath();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public void setPreferredDefinitionList(List<VideoDefinition> definitions) {
        this.definitions = definitions == null ? new ArrayList<>() : new ArrayList<>(definitions);
    }

    /**
     * Reads the saved task records back, as after a restart; unfinished tasks come back paused. The app calls it on
     * every DownloadCache.getInstance: once read, the tasks held (running ones among them) are kept.
     */
    public synchronized void loadDownloadInfo() {
        if (loaded) {
            return;
        }
        loaded = true;
        tasks.clear();
        try {
            JSONArray saved = new JSONArray(prefs.getString("tasks", "[]"));
            Gson gson = new Gson();
            for (int i = 0; i < saved.length(); i++) {
                DownloadModel model = gson.fromJson(saved.getString(i), DownloadModel.class);
                if (model.status != TaskStatus.Finish.getType()) {
                    model.status = TaskStatus.Pause.getType();
                }
                tasks.add(new DownloadTask(this, model));
            }
        } catch (JSONException e) {
            tasks.clear();
        }
    }

    public synchronized List<DownloadTask> getAllTasks() {
        return new ArrayList<>(tasks);
    }

    public Observable<DownloadTask> newVideoDownloadTask(String title, long videoId, String token, String extraInfo) {
        DownloadModel model = new DownloadModel();
        model.videoId = videoId;
        model.downloadType = DownloadType.Video;
        model.url = vodHost() + "/bjy/vod/" + videoId + "?token=" + token;
        return newTask(model, title, token, extraInfo, "video_" + videoId + ".mp4");
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String title, long roomId, long sessionId, String token,
                                                            String extraInfo, int definitionIndex) {
        DownloadModel model = new DownloadModel();
        model.roomId = roomId;
        model.sessionId = sessionId;
        model.downloadType = DownloadType.Playback;
        model.url = vodHost() + "/bjy/playback/" + roomId + "?token=" + token;
        return newTask(model, title, token, extraInfo, "playback_" + roomId + "_" + sessionId + ".mp4");
    }

    /** The custom domain, or when none is set the SDK's own host: the backend the run points the app at. */
    private static String vodHost() {
        return BJYPlayerSDK.customDomain.isEmpty() ? System.getProperty("server.base.url", "") : BJYPlayerSDK.customDomain;
    }

    private Observable<DownloadTask> newTask(DownloadModel model, String title, String token, String extraInfo, String name) {
        return Observable.fromCallable(() -> {
            synchronized (DownloadManager.this) {
                for (DownloadTask t : tasks) {
                    if (model.url.equals(t.getVideoDownloadInfo().url)) {
                        throw new IllegalStateException("task already exists");
                    }
                }
                model.title = title;
                model.token = token;
                model.extraInfo = extraInfo;
                model.targetFolder = targetFolder;
                model.targetName = name;
                model.status = TaskStatus.New.getType();
                DownloadTask task = new DownloadTask(this, model);
                tasks.add(task);
                save();
                return task;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public synchronized void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
        tasks.remove(task);
        String path = task.getVideoFilePath();
        if (path != null) {
            new File(path).delete();
        }
        save();
        task.notifyDeleted();
    }

    synchronized void save() {
        JSONArray array = new JSONArray();
        Gson gson = new Gson();
        for (DownloadTask t : tasks) {
            array.put(gson.toJson(t.getVideoDownloadInfo()));
        }
        prefs.edit().putString("tasks", array.toString()).apply();
    }
}
