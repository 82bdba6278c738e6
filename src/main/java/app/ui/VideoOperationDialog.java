/*
 * Keeps the video and course details passed to setVideoInfo and shows a two-item AlertDialog. Item
 * 0 runs download and item 1 runs evaluate. Each checks its own condition, then either shows a
 * toast or starts the target activity with extras taken from those stored fields. setVideoInfo has
 * to be called before showOperationDialog, or the extras are null and evaluated is false.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.download.activities.VideoChooseDownloadActivity;

/**
 * 视频页的更多操作：下载本课程的视频（已购买时），评价当前视频（未评价时）。
 */
public class VideoOperationDialog {

    private final Activity activity;
    private String categoryTitle;
    private String categoryId;
    private String courseTitle;
    private String courseId;
    private String commodityTitle;
    private String moduleTitle;
    private String moduleId;
    private String videoId;
    private String videoSource;
    private boolean evaluated;
    private String commodityId;
    private String isBuy;

    public VideoOperationDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param videoSource 视频来源，"1" 或 "3"，下载页和评价页按它取视频
     * @param evaluated   当前视频已评价
     * @param isBuy       "1" 为已购买
     */
    public void setVideoInfo(String categoryTitle, String categoryId, String courseTitle, String courseId,
                             String commodityTitle, String moduleTitle, String moduleId, String videoId,
                             String videoSource, boolean evaluated, String commodityId, String isBuy) {
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
        this.courseTitle = courseTitle;
        this.courseId = courseId;
        this.commodityTitle = commodityTitle;
        this.moduleTitle = moduleTitle;
        this.moduleId = moduleId;
        this.videoId = videoId;
        this.videoSource = videoSource;
        this.evaluated = evaluated;
        this.commodityId = commodityId;
        this.isBuy = isBuy;
    }

    public void showOperationDialog() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"下载", evaluated ? "已评价" : "评价"}, (dialog, which) -> {
                    if (which == 0) {
                        download();
                    } else {
                        evaluate();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download() {
        // Only the exact string "1" counts as bought; null, "0" or any other value shows the
        // toast.
        if (!"1".equals(isBuy)) {
            CustomToast.makeToast(activity, "购买课程后才能下载哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        // The video id is not sent; the download screen gets the category, course, commodity,
        // module and video source instead.
        activity.startActivity(new Intent(activity, VideoChooseDownloadActivity.class)
                .putExtra("categoryTitle", categoryTitle)
                .putExtra("categoryId", categoryId)
                .putExtra("courseTitle", courseTitle)
                .putExtra("courseId", courseId)
                .putExtra("commoditytitle", commodityTitle)
                .putExtra("commodityid", commodityId)
                .putExtra("moduletitle", moduleTitle)
                .putExtra("moduleid", moduleId)
                .putExtra("videosource", videoSource));
    }

    private void evaluate() {
        // This guards against taps on the "已评价" item, which stays enabled in the dialog.
        if (evaluated) {
            CustomToast.makeToast(activity, "您已评价过该视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // The video source is sent under "type" and the module id under "module", alongside the
        // course and video ids.
        activity.startActivity(new Intent(activity, VideoEvaluationActivity.class)
                .putExtra("courseId", courseId)
                .putExtra("type", videoSource)
                .putExtra("module", moduleId)
                .putExtra("videoid", videoId));
    }
}
