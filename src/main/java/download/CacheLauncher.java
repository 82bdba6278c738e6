/*
 * Each step can end the call early: when the config blocks caching, when the combined lists
 * already hold 100 videos, or when the video is already cached. Only after those checks does the
 * user get a dialog, and the record is added to DownloadCache only when the dialog is confirmed. A
 * null json falls back to the home page config.
 */
package download;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.view.BaseDialog;

import com.baijiayun.download.constant.DownloadType;

import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

import app.download.DownloadCache;
import app.download.DownloadHelper;
import app.ui.CustomToast;
import app.util.TimeUtil;

/**
 * Starts the Baijiayun cache of a lesson or a replay from the T players: the course config must
 * allow caching, at most 100 videos are kept, a video already in the list is not cached twice,
 * and mobile data asks first.
 */
public class CacheLauncher {

    public static boolean isTvidDownloaded(String tvid) {
        return DownloadHelper.isTvidCached(tvid);
    }

    public static void startCache(JSONObject json, final BaseActivity activity, boolean isWifi, final String tvid,
                                  final String vodId, final String token, final String videoName, String courseName,
                                  String learnType, final String serial, final boolean toastFlag, final DownloadType type) {
        // When both this value and the home config are null, the purchase check is skipped and
        // caching goes ahead.
        JSONObject config = json == null ? HomeFragment.homeConfig : json;
        if (config != null && TextUtils.equals("0", config.optString("banxing_tiku"))) {
            activity.showMessage("请购买课程后使用");
            return;
        }
        // The count covers both managers' lists. For example, 60 in one and 40 in the other makes
        // 100, and the request is refused.
        int count = VideoDownloadManager.getInstance().getAllDownloads().size()
                + DownloadCache.getInstance(activity).getDownloadInfos().size();
        if (count >= 100) {
            CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
            return;
        }
        if (DownloadHelper.checkCached(activity, vodId, type, true)) {
            return;
        }
        // This runs only on confirmation. If addDownload throws, the error is printed and no toast
        // is shown, because the toast comes after the add inside the try.
        BaseDialog.ButtonCallback start = new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                try {
                    DownloadCache.getInstance(activity).addDownload(TimeUtil.titleOrDefault(serial), tvid, vodId, token, videoName, type);
                    if (toastFlag) {
                        CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在缓存中查看", Toast.LENGTH_LONG).show();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };
        // On mobile data the warning dialog takes the place of the plain confirmation.
        if (!isWifi) {
            activity.showAlertDialogWithCancel("提示", "当前处于移动数据网络，确定继续？", "确定", start, "取消", null);
        } else {
            activity.showConfirmDialog("确定缓存该视频课程么？", start);
        }
    }
}
