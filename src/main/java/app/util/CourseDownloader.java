/*
 * Queues several videos at once behind the same network gate as the single-video path: confirm
 * directly on Wi-Fi, offer the settings screen when mobile caching is off, or warn about mobile
 * data. A final confirm dialog then walks the ids, nameList and chapters lists in parallel by
 * index and adds each entry to DownloadManager2. No purchase or duplicate checks are made on this
 * path.
 */
package app.util;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.pc.ModifyVideoSettingAct;

import java.util.ArrayList;

import org.xutils.ex.DbException;

public class CourseDownloader {
	/**
	 * 
	 * @param activity
	 *            页面activity
	 * @param CourseName
	 *            课程名称
	 * @param isSingle
	 *            是否单一课程
	 */
	public static void downloadCurrentCourse(final BaseActivity activity,
			final boolean wifiConnected, final ArrayList<String> ids,
			final ArrayList<String> nameList, final ArrayList<String> chapters,
			String CourseName, final String sectionName, final boolean isSingle) {
		// The current course name from App fills the courseName slot, and it is this value plus
		// sectionName that forms the stored label.
		final String courseName = App.getInstance().course.getCourseName();
		startDownload(activity, wifiConnected, ids, nameList, chapters,
				courseName, CourseName, sectionName, isSingle);
	}

	public static void startDownload(final BaseActivity activity,
			final boolean wifiConnected, final ArrayList<String> ids,
			final ArrayList<String> nameList, final ArrayList<String> chapters,
			final String courseName, final String CourseName,
			final String sectionName, final boolean isSingle) {
		try {
			if (wifiConnected) {
				confirmDownload(activity, ids, nameList, chapters, courseName,
						CourseName, sectionName, isSingle);
			} else if (!MainAct.noWifiDownload) {
				activity.showAlertDialogWithCancel("提示",
						"当前仅在wifi下缓存，如使用流量缓存请至“设置”更改", "去设置", new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int id, View view) {
								activity.startActivity(new Intent(activity,
										ModifyVideoSettingAct.class));
							}
						}, "取消", null);
			} else {
				// Mobile caching enabled: confirmDownload runs only if the user accepts the data
				// warning.
				activity.showAlertDialogWithCancel("提示", "当前处于移动数据网络，确定继续？",
						"确定", new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int id, View view) {
								// 继续下载
								confirmDownload(activity, ids, nameList,
										chapters, courseName, CourseName,
										sectionName, isSingle);
							}
						}, "取消", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
		}
	}

	private static void confirmDownload(final BaseActivity activity,
			final ArrayList<String> ids, final ArrayList<String> nameList,
			final ArrayList<String> chapters, final String courseName,
			final String CourseName, final String sectionName,
			final boolean isSingle) {
		activity.showAlertDialogWithCancel("提示", "确定缓存选中的视频课程么？", "确定",
				new BaseDialog.ButtonCallback() {

					@Override
					public void onButtonClick(int id, View view) {
						try {
							// nameList and chapters must be at least as long as ids, since each is
							// read at the same index.
							for (int i = 0; i < ids.size(); i++) {
								String id2 = ids.get(i);
								// Each id goes through AppUtils.encodeUrl before queueing,
								// matching the encoding the single-video path applies to its URL.
								id2 = AppUtils.encodeUrl(id2);
								DownloadManager2.getInstance()
										.addDownload(
												id2,
												nameList.get(i),
												chapters.get(i),
												courseName + "(" + sectionName
														+ ")",
												i == 0 ? isSingle : false);
							}
						} catch (DbException e) {
							// A DbException ends the loop, so earlier items stay queued and later
							// ones are not added.
							e.printStackTrace();
							CustomToast.makeToast(activity, "下载出错",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, "取消", null);
	}
}
