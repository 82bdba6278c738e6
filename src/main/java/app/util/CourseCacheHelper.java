/*
 * Gates a single-video cache request. It checks a course purchase flag, then stops if the URL is
 * already queued or the title already cached. Otherwise it picks by network state: confirm
 * directly on Wi-Fi, offer the video settings screen when mobile caching is off, or warn about
 * mobile data before confirming. Only the last confirm dialog hands the item to DownloadManager2,
 * and the config consulted is kept in a static field that each call replaces.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.pc.ModifyVideoSettingAct;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.xutils.ex.DbException;

public class CourseCacheHelper {
	/**
	 * Overwritten on every downloadCourse call, either with the passed object or with
	 * HomeFragment.homeConfig.
	 */
	private static JSONObject courseInfo;

	public static void downloadCourseUrl(final BaseActivity activity,
			final boolean wifiConnected, String Url, String id,
			String grouptitle, String threadname, String courseName,
			boolean isSingle) {
		// Decode failures are only printed, and the URL then continues in its undecoded form.
		try {
			Url = URLDecoder.decode(Url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Passes a null config so the home config is used, and supplies the current course name
		// from App as nameList.
		downloadCourse(null, activity, wifiConnected, Url, id, grouptitle,
				App.getInstance().course.getCourseName(), threadname,
				courseName, isSingle);
	}

	public static void downloadCourse(JSONObject jsonObject,
			final BaseActivity activity, final boolean wifiConnected,
			String Url, String id, String grouptitle, String nameList,
			String chapters, String courseName, boolean isSingle) {
		// 不在直播列表的跳转添加空值判断
		if (jsonObject == null) {
			courseInfo = HomeFragment.homeConfig;
		} else {
			courseInfo = jsonObject;
		}
		if (courseInfo != null) {
			// Only a banxing_tiku value of exactly "0" blocks with a message; a missing key yields
			// "" from optString and passes.
			if (TextUtils.equals("0", courseInfo.optString("banxing_tiku"))) {
				activity.showMessage("请购买课程后使用");
				return;
			}
		}
		// Encoding before the checks makes the duplicate lookup and the queued download use the
		// same URL form.
		Url = AppUtils.encodeUrl(Url);
		// The && short-circuits, so a download-list hit shows one toast and the cache list is
		// never queried.
		if (!warnIfInDownloadList(activity, Url, true)
				&& !warnIfInCacheList(activity, grouptitle, true)) {
			// Finals let the dialog callbacks capture the values; nameList is carried as
			// courseName1 and courseName as threadname1.
			final String url1 = Url;
			final String courseName1 = nameList;
			final String threadname1 = courseName;
			final boolean isSingle1 = isSingle;
			try {
				if (wifiConnected) {
					confirmDownload(activity, url1, id, grouptitle,
							courseName1, threadname1, isSingle1);
				} else if (!MainAct.noWifiDownload) {
					activity.showAlertDialogWithCancel("提示",
							"当前仅在wifi下缓存，如使用流量缓存请至“设置”更改", "去设置",
							new BaseDialog.ButtonCallback() {
								@Override
								public void onButtonClick(int id, View view) {
									activity.startActivity(new Intent(activity,
											ModifyVideoSettingAct.class));
								}
							}, "取消", null);
				} else {
					// Mobile caching is allowed here, so confirmDownload is reached only when the
					// user accepts the data warning.
					activity.showAlertDialogWithCancel("提示",
							"当前处于移动数据网络，确定继续？", "确定", new BaseDialog.ButtonCallback() {
								@Override
								public void onButtonClick(int which, View view) {
									// 继续下载
									confirmDownload(activity, url1, id,
											grouptitle, courseName1,
											threadname1, isSingle1);
								}
							}, "取消", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return;
	}

	private static void confirmDownload(final BaseActivity activity,
			final String url, final String id, final String grouptitle,
			final String nameList, final String courseName, final boolean single) {
		// Nothing is queued until the confirm button is tapped; the cancel button has no callback.
		activity.showAlertDialogWithCancel("提示", "确定缓存该视频课程么？", "确定",
				new BaseDialog.ButtonCallback() {

					@Override
					public void onButtonClick(int which, View view) {
						try {
							DownloadManager2.getInstance()
									.addDownload(
											url,
											id,
											grouptitle,
											nameList + "(" + courseName + ")",
											single);

						} catch (DbException e) {
							e.printStackTrace();
							CustomToast.makeToast(activity, "下载出错",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, "取消", null);
	}

	public static boolean warnIfInDownloadList(Context ctx, String url,
			boolean showMsg) {
		// The manager is queried twice; a toast needs both a hit and showMsg true.
		if (DownloadManager2.getInstance().isInDownloadList(url) && showMsg) {
			CustomToast.makeToast(ctx, "该视频已在缓存列表中，\n无法缓存",
					Toast.LENGTH_LONG).show();
		}
		return DownloadManager2.getInstance().isInDownloadList(url);
	}

	/**
	 * Silent form of the cache check, with no toast.
	 */
	public static boolean isInCacheList(Context ctx, String grouptitle) {
		return warnIfInCacheList(ctx, grouptitle, false);
	}

	public static boolean warnIfInCacheList(Context ctx, String grouptitle,
			boolean showMsg) {
		if (DownloadManager2.getInstance().isInCacheList(grouptitle) && showMsg) {
			CustomToast.makeToast(ctx, "该视频已在缓存列表中，\n无法缓存",
					Toast.LENGTH_LONG).show();
		}
		return DownloadManager2.getInstance().isInCacheList(grouptitle);
	}
}
