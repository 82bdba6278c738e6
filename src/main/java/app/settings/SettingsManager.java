/*
 * Every accessor opens a fresh PrefsStore through prefs, reads or writes one key or a small group
 * of keys, and writes through edit() and apply(). Nothing is cached in the instance;
 * escortOptionChecked is the only static state. Most values are strings with fixed defaults.
 * Per-course practice and chapter-video entries add the course id to a key prefix. The push jump
 * target is stored as Gson JSON and parsed back, and login state is judged from the account that
 * App loads.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.JumpParam;

import app.ui.CustomToast;
import app.util.PrefsStore;

/**
 * 用户设置与页面间的状态（清晰度、答题模式、待刷新、推送跳转、微信信息等），存在应用默认偏好文件中。
 */
public class SettingsManager {

    /**
     * An eager singleton that is created when the class loads, so getInstance never returns null
     * and needs no locking.
     */
    private static final SettingsManager instance = new SettingsManager();

    /** 考前押题选项已勾选 */
    public static boolean escortOptionChecked;

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * A new store is built on every call with a null name and mode 0, so later calls see earlier
     * writes only through PrefsStore itself.
     */
    private PrefsStore prefs(Context context) {
        return new PrefsStore(context, null, 0);
    }

    private String get(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return get(context, key, def);
    }

    // 购买等操作之后，列表和详情页回到前台时重新加载
    public void setNeedRefresh(Context context, boolean needRefresh) {
        // The flag is stored as a boolean under "need_refresh", and shouldRefresh reads it back
        // with false as the default.
        prefs(context).edit().putBoolean("need_refresh", needRefresh).apply();
    }

    public boolean shouldRefresh(Context context) {
        return prefs(context).getBoolean("need_refresh", false);
    }

    // 下载清晰度："ld" 普清、"sd" 标清、"hd" 高清
    public String getDefinition(Context context) {
        // Returns "sd" until setDefinition has stored a value.
        return get(context, "definition", "sd");
    }

    public void setDefinition(Context context, String definition) {
        put(context, "definition", definition);
    }

    // 答题模式（"2" 为默认模式）
    public String getAnalysisMode(Context context) { return get(context, "analysis_mode", "2"); }
    /**
     * Each of the five mode pairs reads and writes its own key, and each defaults to "2", so
     * setting one mode leaves the others unchanged.
     */
    public void saveAnalysisMode(Context context, String mode) { put(context, "analysis_mode", mode); }
    public String getWrongAnalysisMode(Context context) { return get(context, "wrong_analysis_mode", "2"); }
    public void setWrongAnalysisMode(Context context, String mode) { put(context, "wrong_analysis_mode", mode); }
    public String getCollectAnalysisMode(Context context) { return get(context, "collect_analysis_mode", "2"); }
    public void setCollectAnalysisMode(Context context, String mode) { put(context, "collect_analysis_mode", mode); }
    public String getAnswerMode(Context context) { return get(context, "answer_mode", "2"); }
    public void setAnswerMode(Context context, String mode) { put(context, "answer_mode", mode); }
    public String getSequentialAnswerMode(Context context) { return get(context, "sequential_answer_mode", "2"); }
    public void setSequentialAnswerMode(Context context, String mode) { put(context, "sequential_answer_mode", mode); }

    /** 记录课程最近一次的专项练习：单元、模块、标题、考点 */
    public void saveLastPractice(Context context, String courseId, String unitId, String moduleType,
                                 String title, String pointId) {
        // All four keys end in the course id, so for courseId "12" the unit goes to
        // "last_practice_unit_12"; they are written in a single edit.
        prefs(context).edit()
                .putString("last_practice_unit_" + courseId, unitId)
                .putString("last_practice_module_" + courseId, moduleType)
                .putString("last_practice_title_" + courseId, title)
                .putString("last_practice_point_" + courseId, pointId)
                .apply();
    }

    /** {courseId, 单元, 模块, 标题, 考点}；没有记录的项为空串 */
    public String[] getLastPractice(Context context, String courseId) {
        PrefsStore prefs = prefs(context);
        // Only the unit key decides whether the first element is courseId. For example, if only a
        // title was stored, the result starts with "" even though the title is filled.
        boolean saved = prefs.contains("last_practice_unit_" + courseId);
        return new String[]{
                saved ? courseId : "",
                prefs.getString("last_practice_unit_" + courseId, ""),
                prefs.getString("last_practice_module_" + courseId, ""),
                prefs.getString("last_practice_title_" + courseId, ""),
                prefs.getString("last_practice_point_" + courseId, "")};
    }

    /** 收藏时记下商品所属的模块，打开收藏时按它进入 */
    public void saveCollection(Context context, String productId, String module) {
        // The product id itself is the key, with no prefix, and the value is the module name.
        put(context, productId, module);
    }

    /** 记录课程最近学习的章节课 */
    public void saveChapterVideo(Context context, String title, String courseId, String videoId) {
        prefs(context).edit()
                .putString("chapter_video_title_" + courseId, title)
                .putString("chapter_video_id_" + courseId, videoId)
                .apply();
    }

    // 微信
    public void saveUnionId(Context context, String unionId) {
        put(context, "wx_unionid", unionId);
    }

    public void saveWxUserInfo(Context context, String openId, String nickName, String headImage) {
        prefs(context).edit()
                .putString("wx_openid", openId)
                .putString("wx_nickname", nickName)
                .putString("wx_headimage", headImage)
                .apply();
    }

    public String getWechatName(Context context) {
        return get(context, "wx_nickname", "");
    }

    // 推送打开应用时要跳转的页面，登录进入首页后跳转一次
    public void saveJumpParam(Context context, JumpParam jumpParam) {
        // A new Gson is made per call; the stored JSON is read back only by getJumpParam.
        put(context, "push_jump_param", new Gson().toJson(jumpParam));
    }

    public JumpParam getJumpParam(Context context) {
        String json = get(context, "push_jump_param", null);
        // A missing or empty value gives null without calling Gson.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, JumpParam.class);
    }

    public void setHasPendingJump(Context context, boolean pending) {
        prefs(context).edit().putBoolean("push_jump_pending", pending).apply();
    }

    public boolean hasPendingJump(Context context) {
        return prefs(context).getBoolean("push_jump_pending", false);
    }

    public boolean isLoggedIn(Context context) {
        Account account = App.loadAccount(context);
        // Counts as logged in only when an account loads and its session id is non-empty.
        return account != null && !TextUtils.isEmpty(account.getSessionid());
    }

    /** 关闭开启通知的提示时记下时间 */
    public void onNotificationDialogClosed(Context context) {
        // Stores the current wall-clock time in milliseconds as a long.
        prefs(context).edit().putLong("notice_dialog_closed_time", System.currentTimeMillis()).apply();
    }

    public void onFunctionBlocked(Context context) {
        // Shows a short centred toast through CustomToast.makeToast.
        CustomToast.makeToast(context, "该功能暂未开放", Toast.LENGTH_SHORT).show();
    }

    /** 退出应用时清除待刷新标记，下次启动各页面都会重新加载 */
    public void onAppExit(Context context) {
        // Writes false instead of removing the key, and shouldRefresh reads both the same way.
        setNeedRefresh(context, false);
    }

    public static void onEscortOptionChecked() {
        // Only sets the static flag to true; nothing in this class clears it.
        escortOptionChecked = true;
    }
}
