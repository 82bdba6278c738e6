/*
 * Routes a jump described by a JumpParam to a screen, a web page, a mini program or a live or
 * replay player, and holds the state that one kind of jump needs, on a single shared instance.
 * dispatchJump is the entry point, and jump calls it. A non-empty link goes to openLink; otherwise
 * the page id picks a branch that either builds an Intent or starts a launcher or loader itself.
 * For page id "100", query parameters from a JSON payload are copied into the Intent and into the
 * public fields. The three flags it sets then decide, after the switch, whether a live room, a
 * replay or an appointment live is opened instead of the plain Intent. isBeforeServerTime compares
 * string times for the appointment case, and the toast helpers report early failures.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.talnono.R;

import app.settings.SettingsManager;
import app.ui.CustomToast;

import com.prisavan.activities.AboutMineActivity;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChapterListSubjectsActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.ExaminationEncyclopediaHomeActivity;
import com.prisavan.activities.ExaminationInformationActivity;
import com.prisavan.activities.FreeCollarActivity;
import com.prisavan.activities.FreeListeningPlayActivity;
import com.prisavan.activities.HomeLiveModuleActivity;
import com.prisavan.activities.HomeVideoModuleActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.LiveLearningNewActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MicroclassActivity;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.activities.QuestionBankCourseActivity;
import com.prisavan.activities.ShortVideoListActivity;
import com.prisavan.activities.TimeLimitActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.bean.JumpParam;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JumpUtil {

    /**
     * Lazily created by getInstance and reused, so the public fields below are shared by every
     * caller that goes through it.
     */
    public static JumpUtil instance;

    //判断直播
    public boolean isLiveRoom;
    /**
     * Only filled while handling page id "100", from the jumpUrl query parameters, and read after
     * the switch in dispatchJump. They are never cleared, so a value from an earlier jump stays
     * until the same key arrives again.
     */
    public String channelNumber, module, courseId, courseName, liveState,
            startTime, endTime, liveId, attr;

    //是否是预约直播
    public boolean isAppointmentLive;
    //判断回播
    public boolean isVideoSourcePlay = false;
    /**
     * videoId, commodityId and pageTag are written only when the target page marks a replay; grade
     * is written in that case too.
     */
    public String videoId, grade, commodityId, pageTag;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static JumpUtil getInstance() {
        if (instance == null) {
            instance = new JumpUtil();
        }
        return instance;
    }

    /**
     * 判断 datetime 是否早于或等于 AppUtils.nowDateTime()
     */
    public final boolean isBeforeServerTime(String datetime) {
        // Stays false when either string fails to parse, so unparseable input counts as "not yet
        // reached".
        boolean ret = false;
        // Both times must use this exact pattern, to the second; a value without seconds throws
        // ParseException and the method returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt1 = null;
        Date now = null;
        try {
            now = sdf.parse(AppUtils.nowDateTime());
            dt1 = sdf.parse(datetime);
            // The two branches give the same result, so an equal time counts as already reached:
            // if now and datetime are the same second, the method returns true.
            if (dt1.getTime() < now.getTime()) {
                ret = true;
            } else if (dt1.getTime() == now.getTime()) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only for strings made of ASCII digits. Because the pattern uses *, the empty string
     * also matches, and a sign or decimal point makes it false, so "12" passes while "-3" and
     * "1.5" fail.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 页面跳转
     */
    public void dispatchJump(Context context, JumpParam jPar, Intent intent) {
        // A null param shows the generic error toast and starts nothing.
        if (null == jPar) {
            AppLog.info("VolleyHttpUtil", "-----JumpParam is null------跳转参数为空");
            showToastRes(context, R.string.unknown_error);
            return;
        }
        // The network is checked before anything else, so with no connection no branch runs, not
        // even a plain screen switch.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            showToastRes(context, R.string.network_error);
            return;
        }
        //传入的intent不使用
        intent = null;
        // Only these three flags are reset on each call; they must start false because the block
        // after the switch reads them for every page id, not just "100".
        isLiveRoom = false;
        isAppointmentLive = false;
        isVideoSourcePlay = false;
        // A non-empty link wins over the page id; the page id is only looked at when the link is
        // empty.
        if (!jPar.isEmptyLink()) {
            // The value "1" is a marker for the customer-service chat page, which is opened with a
            // fixed address and state "1" rather than treated as a URL.
            if (TextUtils.equals(jPar.getLink(), "1")) {
                //在线客服
                intent = new Intent(context, AdvertisementActivity.class);
                intent.putExtra("link", "http://live.easyliao.com/live/chat.do?c=COMPANY_ID&g=GROUP_ID&config=CONFIG_ID&tag=0");
                intent.putExtra("title", "在线客服");
                intent.putExtra("state", "1");
                context.startActivity(intent);
            } else {
                // Any other link goes to openLink, which chooses between the in-app web page and
                // an external browser.
                openLink(context, jPar.getLink(), jPar.getTitle(), jPar.isUserBrowSer());
            }
        } else if (!"-1".equals(jPar.getPageId())) {
            // A page id of "-1" skips this switch, leaving intent null, so nothing is started. Ids
            // that are not listed fall to default.
            switch (jPar.getPageId()) {
                case "1":
                    try {
                        if (!jPar.isEmptyModuleId()) {
                            // Module ids that are not numbers throw here, and the catch below only
                            // logs them, so the jump silently does nothing.
                            int moduleId = Integer.parseInt(jPar.getModuleId());
                            // This cast requires the context to be a BaseApiActivity; with any
                            // other Context the cast fails inside the try and is only logged.
                            CourseEntry courseEntry = new CourseEntry(moduleId, "", (BaseApiActivity) context);
                            courseEntry.setCourseId(jPar.getCourseId());
                            courseEntry.setCategoryId(jPar.getCategoryId());
                            courseEntry.openModule();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "2":
                    // The MainActivity cases differ only in the showtag value. The activity reads
                    // that value, so each id here must keep its number.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 5);
                    break;
                case "3":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 6);
                    break;
                case "4":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 7);
                    break;
                case "5":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 8);
                    break;
                case "6":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 19);
                    break;
                case "7":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 15);
                    break;
                case "8":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 2);
                    break;
                case "9":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 4);
                    break;
                case "10":
                    //商品详情
                    intent = new Intent(context, CommodityDetailsActivity.class);
                    intent.putExtra("id", jPar.getCommodityId());
                    intent.putExtra("courseId", jPar.getCourseId());
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "11":
                    //公告详情
                    intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("noticeId", jPar.getNoticeId());
                    break;
                case "12":
                    //进入精讲课堂
                    new ModuleVideoLauncher(context, jPar.getCourseId(), jPar.getModuleId(), jPar.getVideoId(), jPar.getCommodityId(), jPar.getGrade(), "精讲课堂").requestModuleVideo();
                    // Cases 12 and 20 start ModuleVideoLauncher directly and leave intent null, so
                    // the final block starts nothing extra.
                    break;
                case "13":
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 9);
                    intent.putExtra("courseId", jPar.getCourseId());
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "14":
                    //配置的直播链接 跳到直播观看页
                    new LiveRoomLoader((BaseApiActivity) context, jPar.getChannelNumber(), null, jPar.getCourseId()).reloadVideoCode();
                    break;
                case "15":
                    //领取页面
                    intent = new Intent(context, FreeCollarActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    intent.putExtra("showtag", 3);
                    break;
                case "16":
                    //微信小程序功能
                    if (!WxFunctionUtil.isFunctionBlocked(0)) {
                        // The mini-program branch runs only when the function-block check with
                        // argument 0 returns false; otherwise SettingsManager handles the blocked
                        // case.
                        String programPath = jPar.getMinProgramPath();
                        try {
                            if (!EmptyUtils.isEmpty2(programPath) && programPath.contains("url=https://")) {
                                String beForeStr = programPath.substring(0, programPath.indexOf("url=") + 4 + 8);
                                String endStr = programPath.substring(beForeStr.length());
                                // Only the part after the scheme is URL-encoded, so "host/a?b=1"
                                // becomes "host%2Fa%3Fb%3D1". The mini program then receives one
                                // url parameter instead of having the inner ? and = split it.
                                programPath = beForeStr + URLEncoder.encode(endStr, "UTF-8");
                            }
                        } catch (Exception e) {
                            // If encoding fails, the path keeps its unencoded form and is still
                            // launched on the next line.
                            AppLog.logError("JumpUtil url编码异常", e.getMessage());
                        }
                        // The context must be a BaseApiActivity here as well. The launcher decides
                        // between the SDK request and the in-app page.
                        MiniProgramLauncher.launchMiniProgram((BaseApiActivity) context, programPath, null);
                    } else {
                        SettingsManager.getInstance().onFunctionBlocked(context);
                    }
                    break;

                case "17":
                    //领取页面跳转到商品详情
                    intent = new Intent(context, CommodityDetailsActivity.class);
                    intent.putExtra("id", jPar.getCommodityId());
                    intent.putExtra("courseId", jPar.getCourseId());
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    // The same screen as case 10, with one extra boolean extra telling it that the
                    // jump came from the claim page.
                    intent.putExtra("IsFreeCollarPage", true);
                    break;
                case "18":
                    //跳转VIP课程
                    intent = new Intent(context, VIPCoursesActivity.class);
                    intent.putExtra("CateID", jPar.getCategoryId());
                    break;
                case "19":
                    //目录
                    intent = new Intent(context, CourseCatalogueActivity.class);
                    intent.putExtra("commodityId", jPar.getCommodityId());
                    break;
                case "20":
                    //进入章节课
                    new ModuleVideoLauncher(context, jPar.getCourseId(), jPar.getModuleId(), jPar.getVideoId(), jPar.getCommodityId(), jPar.getGrade(), "章节课").requestModuleVideo();
                    break;
                case "21":
                    //视频播放
                    intent = new Intent(context, HomeVideoModuleActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    intent.putExtra("courseId", jPar.getCourseId());
                    break;
                case "22":
                    //直播
                    intent = new Intent(context, HomeLiveModuleActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    intent.putExtra("courseId", jPar.getCourseId());
                    break;
                case "23":
                    //跳转题库课程
                    intent = new Intent(context, QuestionBankCourseActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    intent.putExtra("courseId", jPar.getCourseId());
                    break;
                case "24":
                    //跳转限时免费
                    intent = new Intent(context, TimeLimitActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "30":
                    //跳转VIP详情
                    intent = new Intent(context, VipCentreActivity.class);
                    intent.putExtra("courseId", jPar.getCourseId());
                    intent.putExtra("courseTitle", jPar.getTitle());
                    break;
                case "33":
                    //章节列表
                    intent = new Intent(context, ChapterListSubjectsActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "35":
                    //免费听课
                    intent = new Intent(context, FreeListeningPlayActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    intent.putExtra("courseId", jPar.getCourseId());
                    intent.putExtra("videoID", jPar.getVideoId());
                    break;
                case "36":
                    //跳转考试百科
                    intent = new Intent(context, ExaminationEncyclopediaHomeActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "37":
                    //跳转考试资讯
                    intent = new Intent(context, ExaminationInformationActivity.class);
                    intent.putExtra("categorystat", "1");
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "38":
                    //跳转微课堂
                    intent = new Intent(context, MicroclassActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "39"://短视频
                    intent = new Intent(context, ShortVideoListActivity.class);
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    break;
                case "40"://个人中心
                    // Cases 40 and 41 start their activity and return at once, so they skip the
                    // network-independent final block and never get FLAG_ACTIVITY_NEW_TASK.
                    intent = new Intent(context, AboutMineActivity.class);
                    intent.putExtra("CategoryId", jPar.getCategoryId());
                    context.startActivity(intent);
                    // Returning here also skips the flag checks after the switch. The flags are
                    // false at this point anyway, from the reset at the top.
                    return;
                case "41"://直播学堂
                    intent = new Intent(context, LiveLearningNewActivity.class);
                    // The LiveLearningNewActivity case passes empty strings for termid, courseId
                    // and cover and false for isFromVideo, so the screen opens from the category
                    // alone.
                    intent.putExtra("termid", "");
                    intent.putExtra("categoryId", jPar.getCategoryId());
                    intent.putExtra("courseId", "");
                    intent.putExtra("cover", "");
                    intent.putExtra("isFromVideo", false);
                    context.startActivity(intent);
                    return;
                case "100":
                    // These repeat the reset at the top of the method, so the flags are only set
                    // by the page-name checks below.
                    isLiveRoom = false;
                    isAppointmentLive = false;
                    isVideoSourcePlay = false;
                    intent = new Intent();
                    // An empty page name opens the splash activity by class name.
                    if (TextUtils.isEmpty(jPar.getAnyPage())) {
                        intent.setClassName(context, "com.prisavan.loginandregister.SplashActivity");
                    } else {
                        intent.setClassName(context, jPar.getAnyPage());
                        // The flags come from substrings of the target class name. A name can hold
                        // more than one of them, but after the switch the live room check wins
                        // over replay, and replay wins over appointment live.
                        if (jPar.getAnyPage().contains("LiveRoomUtil")) {
                            isLiveRoom = true;
                        }
                        if (jPar.getAnyPage().contains("AppointmentLive")) {
                            isAppointmentLive = true;
                        }
                        if (jPar.getAnyPage().contains("PlayVideoByVideoSourceUtil")) {
                            isVideoSourcePlay = true;
                        }
                        intent.setClassName(context, jPar.getAnyPage());
                        // Without a transmission payload, the named class is started with no
                        // extras.
                        if (null != jPar.getTransmissionContent() && !TextUtils.isEmpty(jPar.getTransmissionContent())) {
                            Map<String, String> tcMap = new HashMap<>();
                            Gson gson = new Gson();
                            String content = "";
                            // The payload must be a JSON object. Gson fills a plain map from it,
                            // and only its jumpUrl entry is used.
                            tcMap = gson.fromJson(jPar.getTransmissionContent(), tcMap.getClass());
                            Iterator iter = tcMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                // All entries are scanned, so if more than one key equals jumpUrl
                                // the last one seen wins; with none, content stays empty and no
                                // parameters are added.
                                if (entry.getKey().equals("jumpUrl")) {
                                    content = (String) entry.getValue();
                                }
                            }
                            //解析参数
                            if (null != content && !content.isEmpty()) {
                                // Takes the text after the first "?"; with no "?", indexOf gives
                                // -1 and the whole string is parsed as the query.
                                String tcStr = content.substring(content.indexOf("?") + 1);
                                Map<String, String> param = new HashMap<>();
                                // Pairs without "=" are skipped. A repeated key keeps the later
                                // value, so "a?x=1&y=2&x=3" gives x=3 and y=2.
                                if (tcStr.contains("&")) {
                                    String[] strings = tcStr.split("&");
                                    for (int i = 0; i < strings.length; i++) {
                                        if (strings[i].contains("=")) {
                                            // The limit of 2 splits only at the first "=", so
                                            // "k=a=b" keeps "a=b" as the value.
                                            String[] split = strings[i].split("=", 2);
                                            param.put(split[0], split[1]);
                                        }
                                    }
                                } else {
                                    // With no "&" the whole text is one pair, also split at its
                                    // first "="; "showtag=5" gives showtag → "5".
                                    if (tcStr.contains("=")) {
                                        param.put(tcStr.substring(0, tcStr.indexOf("=")), tcStr.substring(tcStr.indexOf("=") + 1));
                                    }
                                }
                                // With an empty map no extras are added and the shared fields keep
                                // their earlier values.
                                if (param.size() > 0) {
                                    //写入intent参数并记录跳转字段
                                    for (Map.Entry<String, String> entry : param.entrySet()) {
                                        // Every parameter is first added as a String extra. For
                                        // the listed keys below it is then replaced, under the
                                        // same key, by an int when the value is numeric.
                                        intent.putExtra(entry.getKey(), entry.getValue());
                                        switch (entry.getKey()) {
                                            case "isShowUnit":
                                            case "isClass":
                                            case "childPosition":
                                            case "grade":
                                            case "groupPosition":
                                            case "Videosource":
                                            case "showtag":
                                                // A numeric value for one of these keys turns the
                                                // String extra into an int, so "showtag=5" ends up
                                                // as int 5. A non-numeric value stays a String.
                                                if (!TextUtils.isEmpty(entry.getValue()) && isNumeric(entry.getValue())) {
                                                    intent.putExtra(entry.getKey(), Integer.parseInt(entry.getValue()));
                                                }
                                                break;
                                        }
                                        // Only the flags set above decide which keys are copied
                                        // into fields; with no flag set, the parameters go only
                                        // into the Intent.
                                        if (isLiveRoom) {
                                            if (entry.getKey().equals("channelNumber")) {
                                                channelNumber = entry.getValue();
                                            }
                                            if (entry.getKey().equals("module")) {
                                                module = entry.getValue();
                                            }
                                            if (entry.getKey().equals("courseId")) {
                                                courseId = entry.getValue();
                                            }
                                            if (entry.getKey().equals("courseName")) {
                                                courseName = entry.getValue();
                                            }

                                        }
                                        if (isAppointmentLive) {
                                            if (entry.getKey().equals("startTime")) {
                                                startTime = entry.getValue();
                                            }
                                            if (entry.getKey().equals("endTime")) {
                                                endTime = entry.getValue();
                                            }
                                            if (entry.getKey().equals("liveId")) {
                                                liveId = entry.getValue();
                                            }
                                            if (entry.getKey().equals("attr")) {
                                                attr = entry.getValue();
                                            }
                                            if (entry.getKey().equals("liveState")) {
                                                liveState = entry.getValue();
                                            }
                                        }
                                        // module and courseId are written here as well as in the
                                        // live-room branch, so both kinds of jump share those two
                                        // fields.
                                        if (isVideoSourcePlay) {
                                            if (entry.getKey().equals("videoId")) {
                                                videoId = entry.getValue();
                                            }
                                            if (entry.getKey().equals("commodityId")) {
                                                commodityId = entry.getValue();
                                            }
                                            if (entry.getKey().equals("module")) {
                                                module = entry.getValue();
                                            }
                                            if (entry.getKey().equals("courseId")) {
                                                courseId = entry.getValue();
                                            }
                                            if (entry.getKey().equals("grade")) {
                                                grade = entry.getValue();
                                            }
                                            if (entry.getKey().equals("pageTag")) {
                                                pageTag = entry.getValue();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    // Any page id not listed opens MainActivity with showtag 1.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 1);
            }
        }
        // Once a flag is set, the Intent built for page id "100" is not started. The loader or
        // launcher gets its values from the shared fields filled while parsing.
        if (isLiveRoom) {
            //如果是直播
            new LiveRoomLoader((BaseApiActivity) context, channelNumber, module, courseId, courseName).reloadVideoCode();
        } else if (isVideoSourcePlay) {
            //如果是回播
            new ModuleVideoLauncher(context, courseId, module, videoId, commodityId, grade, pageTag).requestModuleVideo();
        } else if (isAppointmentLive) {
            // Without both times nothing is started, and the times may remain from an earlier jump
            // because the fields are never reset.
            if (null != startTime && null != endTime) {
                // If the start time is still after the server time, the details page opens with
                // liveId, attr and liveState.
                if (!isBeforeServerTime(startTime)) {
                    intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveId);
                    intent.putExtra("attr", attr);
                    intent.putExtra("liveState", liveState);
                    context.startActivity(intent);
                } else if (!isBeforeServerTime(endTime)) {
                    // Reached when the start time has passed but the end time has not; when both
                    // have passed, this branch starts nothing.
                    new LiveRoomLoader((BaseApiActivity) context, liveId, attr);
                }
            }

        } else {
            // intent is null for link jumps, "-1", and the cases that start a launcher themselves,
            // so nothing is started twice.
            if (intent != null) {
                // setFlags replaces any flags already on the Intent with FLAG_ACTIVITY_NEW_TASK
                // alone. That lets a non-Activity context start the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Starts nothing for an empty URL. Otherwise it chooses, in order, the customer-service page,
     * an external viewer, or the in-app web page.
     */
    public void openLink(Context context, String url, String title, boolean isUserBrowSer) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("http")) {
            url = "https://" + url;
        }
        Intent intent;
        // A URL containing this marker is replaced by the fixed customer-service chat page,
        // whatever its other content, and the title argument is ignored.
        if (url.contains("udesk")) {
            intent = new Intent(context, AdvertisementActivity.class);
            intent.putExtra("link", "http://live.easyliao.com/live/chat.do?c=COMPANY_ID&g=GROUP_ID&config=CONFIG_ID&tag=0");
            intent.putExtra("title", "在线客服");
            intent.putExtra("state", "1");
            context.startActivity(intent);
        } else {
            // With the browser flag, a plain ACTION_VIEW intent lets the system pick an app for
            // the URI; title is not used on that path.
            if (isUserBrowSer) {
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
            } else {
                intent = new Intent(context, AdvertisementActivity.class);
                intent.putExtra("link", url);
                intent.putExtra("title", title);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Resolves the string resource with the given context and shows it as a short custom toast.
     */
    public final void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public final void showToast(Context context, String msg) {
        CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳 转
     */
    public void jump(Context context, JumpParam jPar) {
        // Same as dispatchJump, with no Intent, since dispatchJump overwrites the Intent argument
        // before using it.
        dispatchJump(context, jPar, null);
    }
}
