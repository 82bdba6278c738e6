/*
 * Sends study and behaviour log records to the server through VolleyHttpUtil. reportPracticeLog
 * and reportStudyLog build a full record of account, device, version and duration fields and post
 * it to the collectLog path under App.baseUrl; reportWatchLive, reportLivePreview, reportPractice
 * and reportWatchVod build only action and module and hand them to postLog, which merges common,
 * account and course fields and posts the result as JSON to a separate log host. Each report
 * method returns early while enabled is false. startTimer runs a caller's task at a fixed rate on
 * the single-thread scheduler until cancelTimer stops it.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Course;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

//学习日志上报
public class StudyLogger {

    public Context context;
    /**
     * Must not be set to null, because every report method and isEnabled unbox it.
     */
    public Boolean enabled = true;
    /**
     * Random for each instance and sent as pageid by postLog.
     */
    public String pageId;
    /**
     * Construction time in milliseconds as text; reportStudyLog sends it as pageid, so all its
     * calls from one instance share the value.
     */
    public String launchTime;
    public String action;
    public String courseId;

    public ScheduledExecutorService scheduler;
    /**
     * Handle from the latest startTimer call; cancelTimer cancels and clears it.
     */
    public Future timerFuture;
    
    public StudyLogger(Context context) {
        this.context = context;
        this.pageId = UUID.randomUUID().toString();
        this.launchTime = String.valueOf(System.currentTimeMillis());
        // Single-thread scheduler, so a task passed to startTimer never runs concurrently with
        // itself. cancelTimer shuts the executor down and startTimer creates a new one if needed.
        this.scheduler = new ScheduledThreadPoolExecutor(1);
    }
    
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
    
    public Boolean getEnabled() {
        return this.enabled;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
    public void setCourse(HomeSelectCourse.CourseListBean course) {
        // 设置该字段后，不需要再设置 courseId
        this.courseId = course.getId();
    }
    
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /** The other version's screens hand over their Course; none chosen yet leaves no course id. */
    public void setCourse(Course course) {
        this.courseId = course == null ? null : String.valueOf(course.getCourseId());
    }
    /**
     * Receives the server's currentDate after a successful reportStudyLog reply.
     */
    public ServerTimeCallback timeListener;
    public void setTimeListener(ServerTimeCallback timeListener) {
        this.timeListener = timeListener;
    }


    /**
     * 刷题
     */
    public void reportPracticeLog(HashMap<String, String> params, String channelnumber, String mod, String zyCourseId) {
        // Returns before the display or account is read, so a disabled logger sends nothing.
        if (!enabled)
            return;
        //获取分辨率
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        String versionName;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        // Copying leaves the caller's map unchanged; keys put below replace any same keys that
        // came in params.
        HashMap<String, String> map = new HashMap<String, String>(params);
        map.put("uid", App.loadAccount(this.context).getUid());//用户ID
        map.put("sessionid", App.loadAccount(this.context).getSessionid());//Sessionid
        map.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        map.put("module", mod);//模块
        map.put("channelnumber", channelnumber);//频道号
        map.put("os", "android");//手机系统
        // Width then height in pixels, for example 1080*1920.
        map.put("resolution", width + "*" + height);//分辨率
        map.put("pageid", UUID.randomUUID().toString());//唯一标识符
        map.put("market", App.channelName);//市场信息
        map.put("version", versionName);//版本号
        // Text after the last dot: "3.2.15" gives "15"; with no dot lastIndexOf is -1 so the whole
        // name is kept, and the "1.0" fallback gives "0".
        map.put("appbuild", versionName.substring(versionName.lastIndexOf(".") + 1));//build号
        map.put("mobiletype", String.format("%s %s", Build.BRAND, Build.MODEL));//手机型号
        map.put("addTime", TimeUtil.now());//发生时间
        // Matches the period startTimer picks from the same two flags, 30 or 10 seconds, as long
        // as neither flag changed in between.
        if (App.isUpgrading || App.isPlayerReady){
            map.put("duration", "30");//浏览时长(秒)
        }else{
            map.put("duration", "10");//浏览时长(秒)
        }
        // 教研字段
        map.put("zyCourseId",zyCourseId);
        // 请求教研的刷题日志网络请求
        VolleyHttpUtil.sendPostRequest(
                this.context,
                this.getClass().getSimpleName(),
                App.baseUrl + "/zy/collectLog",
                "学习日志",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.debug("/zy/collectLog", "记录刷题日志成功~");
                    }
                }, null);
    }
    /**
     * 上报学习日志，成功时回传服务器时间
     */
    public void reportStudyLog(String channelnumber, String mod, String zyCourseId) {
        if (!enabled)
            return;
        //获取分辨率
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        String versionName;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(this.context).getUid());//用户ID
        map.put("sessionid", App.loadAccount(this.context).getSessionid());//Sessionid
        map.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        map.put("module", mod);//模块
        map.put("channelnumber", channelnumber);//频道号
        map.put("os", "android");//手机系统
        map.put("resolution", width + "*" + height);//分辨率
        // An unset or empty action defaults to watchvod.
        map.put("action", TextUtils.isEmpty(this.action) ? "watchvod" : this.action);//动作
        map.put("pageid",launchTime);//页面id
        map.put("market", App.channelName);//市场信息
        map.put("version", versionName);//版本号
        map.put("appbuild", versionName.substring(versionName.lastIndexOf(".") + 1));//build号
        map.put("mobiletype", String.format("%s %s", Build.BRAND, Build.MODEL));//手机型号
        map.put("addTime", TimeUtil.now());//发生时间
        if (App.isUpgrading || App.isPlayerReady){
            map.put("duration", "30");//浏览时长(秒)
        }else{
            map.put("duration", "10");//浏览时长(秒)
        }
        // 教研字段
        map.put("zyCourseId",zyCourseId);

        // 教研—— 请求服务器的学习日志统计
        VolleyHttpUtil.sendPostRequest(
                this.context,
                this.getClass().getSimpleName(),
                App.baseUrl + "/zy/collectLog",
                "学习日志",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // org.json optInt returns 0 for a missing key, so a reply without
                            // errcode also counts as success, and optLong gives 0 when currentDate
                            // is absent.
                            if (jsonObject.optInt("errcode") == 0) {
                                if (timeListener != null){
                                    long serverTime = jsonObject.optLong("currentDate");
                                    timeListener.onServerTime(serverTime);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only printed; the debug log below still
                            // runs.
                            e.printStackTrace();
                        }
                        AppLog.debug("/zy/collectLog",  "  " + response);
                    }
                }, null);
    }

    /**
     * Called only from reportStudyLog's success path, with the reply's currentDate value.
     */
    public interface ServerTimeCallback{
        void onServerTime(long time);
    }
    
    public void cancelTimer() {
        if (this.timerFuture != null) {
            // Passing true interrupts the task if it is running at that moment.
            this.timerFuture.cancel(true);
            this.timerFuture = null;
        }
        this.scheduler.shutdown();
    }

    
    /**
     * Holds only action and module; callers add their own keys before postLog.
     */
    public final HashMap<String, String> buildParams(String action, String module) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("module", module);
        return params;
    }
    
    public final HashMap<String, String> buildBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this.context).getSessionid());
        params.put("userid", App.loadAccount(this.context).getUid());
        
        // A course id set on this logger wins; otherwise the selected category's course is used,
        // and if neither exists no courseid is sent.
        if (this.courseId != null && !this.courseId.isEmpty()) {
            params.put("courseid", this.courseId);
        } else if (App.loadSelectedCategory().selectedCourse != null) {
            params.put("courseid", String.valueOf(App.loadSelectedCategory().selectedCourse.getId()));
        }
        
        return params;
    }
    
   
    //行为：watchlive  进入观看直播
    public void reportWatchLive(String channelnumber, String module) {
        if (!enabled)
            return;
        // postLog adds account, course and page id around these two entries.
        HashMap<String, String> params = buildParams("watchlive", module);
        params.put("channelnumber", channelnumber);
        postLog(params);
    }
    
    
    //行为：livepreview 查看直播介绍
    public void reportLivePreview(String channelnumber, String module) {
        if (!enabled)
            return;
        HashMap<String, String> params = buildParams("livepreview", module);
        params.put("channelnumber", channelnumber);
        postLog(params);
    }
        
    /**
     * 刷题
     */
    public void reportPractice(HashMap<String, String> map, String mod) {
        if (!enabled)
            return;
        HashMap<String, String> params = buildParams("shuati", mod);
        // Added after buildParams, so the caller's map may replace action shuati and module.
        params.putAll(map);
        postLog(params);
    }
    /**
     * 观看点播
     */
    public void reportWatchVod(String channelnumber, String mod) {
        if (!enabled)
            return;
        HashMap<String, String> params = buildParams("watchvod", mod);
        params.put("channelnumber", channelnumber);
        postLog(params);
    }

    public void startTimer(TimerTask task){
        // A scheduler shut down by cancelTimer is replaced, so the timer can be started again
        // after a cancel.
        if (this.scheduler.isShutdown()) {
            this.scheduler = new ScheduledThreadPoolExecutor(1);
        }
        // The flags are read once here; the first run comes after one full period, 30 or 10
        // seconds, and later runs repeat at that rate.
        if (App.isUpgrading || App.isPlayerReady){
            timerFuture = this.scheduler.scheduleAtFixedRate(task, 30 * 1000,
                    30 * 1000, TimeUnit.MILLISECONDS);
        }else{
            timerFuture = this.scheduler.scheduleAtFixedRate(task, 10 * 1000,
                    10 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    public final void postLog(HashMap<String, String> params) {
        // Merge order sets precedence: common params, then base params, then pageid, then the
        // caller's params, so a later map replaces same keys from an earlier one.
        HashMap<String,String> commonParams = ApiParams.createCommonParams(this.context);
        commonParams.putAll(buildBaseParams());

        commonParams.put("pageid", this.pageId);
        commonParams.putAll(params);
        JSONObject json = new JSONObject(commonParams);

        HashMap<String, String> map = new HashMap<>();
        // The whole record travels as one JSON string in the content form field.
        map.put("content", json.toString());
        String url;
        // A preview or test base URL picks the matching log host; any other base URL picks the
        // production one.
        if (App.baseUrl.contains("http://preview.api.example")) {
            url = "https://preview-log.example/CollectLog";
        } else if (App.baseUrl.contains("http://test.api.example")) {
            url = "https://test-log.example/CollectLog";
        } else {
            url = "https://log.example/CollectLog";
        }

        VolleyHttpUtil.sendPostRequest(this.context,
                this.getClass().getSimpleName(),
                url,
                "学习日志",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The parsed reply is not used further, and the error listener below
                            // is empty, so the outcome of the post has no effect here.
                            JSONObject object = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    // Other names the screens use for the calls above
    public boolean isRunning() { return enabled; }
    /**
     * Same flag as getEnabled and isRunning, unboxed, so it must not be null.
     */
    public boolean isEnabled() { return enabled; }
}
