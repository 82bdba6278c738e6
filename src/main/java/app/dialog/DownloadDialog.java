/*
 * Builds a fresh AlertDialog on each show call from the flags given, so the caller must pass the
 * current cached states every time. A tap on an already cached item shows a toast. Otherwise the
 * tap goes to the matching DownloadCallback method.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.ui.CustomToast;

/**
 * 下载选项：视频和课件（讲义）。已在缓存列表中的一项只提示已缓存；没有课件地址时不提供课件一项。
 */
public class DownloadDialog {

    /** What a screen does not implement stays empty. */
    public interface DownloadCallback {
        default void onVideoDownload() {
        }

        default void onCoursewareDownload() {
        }
    }

    private final Context context;
    private final DownloadCallback callback;

    public DownloadDialog(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * @param videoCached      视频已在缓存列表中
     * @param coursewareCached 课件已在缓存列表中
     * @param title            标题
     * @param coursewareUrl    课件地址，为空时没有课件一项
     */
    public void show(final boolean videoCached, final boolean coursewareCached, String title, String coursewareUrl) {
        // TextUtils.isEmpty treats both null and "" as no courseware.
        final boolean hasCourseware = !TextUtils.isEmpty(coursewareUrl);
        List<String> items = new ArrayList<>();
        // The order of items fixes the meaning of which: 0 is always the video item and 1 is the
        // courseware item when present.
        items.add(videoCached ? "视频已缓存" : "下载视频");
        if (hasCourseware) {
            items.add(coursewareCached ? "课件已缓存" : "下载课件");
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    // With only the video item, which can only be 0. Example: video cached and
                    // courseware not cached, so a tap on 1 calls onCoursewareDownload.
                    if (which == 0) {
                        if (videoCached) {
                            CustomToast.makeToast(context, "该视频已在缓存列表中", Toast.LENGTH_SHORT).show();
                        } else {
                            // callback must be non-null, because it is called without a check when
                            // a tap needs it.
                            callback.onVideoDownload();
                        }
                    } else if (coursewareCached) {
                        CustomToast.makeToast(context, "该课件已在缓存列表中", Toast.LENGTH_SHORT).show();
                    } else {
                        callback.onCoursewareDownload();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
