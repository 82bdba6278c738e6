/*
 * Nothing is added until the dialog is confirmed. The loop then adds one DownloadCache record per
 * index, and the start toast is shown once at the end.
 */
package download;

import android.view.View;
import android.widget.Toast;

import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import com.baijiayun.download.constant.DownloadType;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

import app.download.DownloadCache;
import app.download.DownloadHelper;
import app.ui.CustomToast;
import app.util.TimeUtil;

/**
 * Caches several Baijiayun lessons at once after one confirmation (on mobile data the warning is
 * the confirmation). The lists are matched by index; a lesson already cached is skipped.
 */
public class DownloadDialogs {

    public static void downloadWithConfirm(final BaseActivity activity, boolean isWifi, final List<String> ids,
                                           final List<String> vids, final List<String> tokens, final List<String> names,
                                           String courseName, String learnType, final String serial,
                                           final boolean toastFlag, final DownloadType type) {
        BaseDialog.ButtonCallback start = new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                // Only indexes present in all four lists are used. With sizes 5, 5, 4 and 5, four
                // lessons are processed and the fifth entries are ignored.
                int count = Math.min(Math.min(ids.size(), vids.size()), Math.min(tokens.size(), names.size()));
                for (int i = 0; i < count; i++) {
                    // The cached check goes by video id and type, not by the ids list.
                    if (DownloadHelper.isCached(vids.get(i), type)) {
                        continue;
                    }
                    // A database failure for one lesson is printed, and the loop moves on to the
                    // next lesson.
                    try {
                        DownloadCache.getInstance(activity).addDownload(TimeUtil.titleOrDefault(serial), ids.get(i), vids.get(i),
                                tokens.get(i), names.get(i), type);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // The toast appears whenever toastFlag is set, even if every lesson was skipped as
                // already cached.
                if (toastFlag) {
                    CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在缓存中查看", Toast.LENGTH_LONG).show();
                }
            }
        };
        if (!isWifi) {
            activity.showAlertDialogWithCancel("提示", "当前处于移动数据网络，确定继续？", "确定", start, "取消", null);
        } else {
            activity.showConfirmDialog("确定缓存这些视频课程么？", start);
        }
    }
}
