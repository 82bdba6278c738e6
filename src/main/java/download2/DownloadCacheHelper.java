/*
 * Static entry points that queue a replay video download after a chain of checks and dialogs.
 * startCache refuses once three download stores together hold 100 entries; cacheVideo then checks
 * a purchase flag in the config JSON, rejects ids already in the downloader's list, and for a
 * user-started request shows a network dialog. confirmCache asks the user a last time and hands
 * the id to VodDownloadManager. The lookup helpers treat a failed list read as already present,
 * which blocks the new download.
 */
package download2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.pc.ModifyVideoSettingAct;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;

import com.gensee.download.VodDownLoadEntity;

import app.download.DownloadCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DownloadCacheHelper {
	
	public static void startCache(final JSONObject json, final BaseActivity context,boolean isAutoCache,final String  vodID, 
			final String  label, final String  categoryLabel, final String savePath, final String  quality,
			final boolean showNotify,final long fileLength){
		// Counts entries from DownloadManager2, VodDownloadManager and DownloadCache; at 100 or
		// more only a toast is shown and nothing is queued.
		if(  (DownloadManager2.getInstance().getInfos().size()+VodDownloadManager.getInstance().getInfos().size()+DownloadCache.getInstance(context).getDownloadInfos().size())>=100 ){
			//最多100个视频
			CustomToast.makeToast(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
		}else{
			cacheVideo(json,context,isAutoCache,vodID,label,categoryLabel,savePath,quality,showNotify,fileLength);
		}
	}
	
	/**
	 * Static and overwritten on each call, so it holds the config of the most recent request.
	 */
	private static JSONObject currentJson;
	private static void cacheVideo(final JSONObject json, final BaseActivity activity,boolean isAutoCache, 
			final String  vodID, 
			final String  label, final String  categoryLabel, final String savePath, final String  quality,final boolean showNotify,
			final long fileLength) {
		
		// A null json falls back to HomeFragment.homeConfig; if that is also null the purchase
		// check is skipped.
		if(json==null){
			currentJson = HomeFragment.homeConfig;
		}else{
			currentJson = json;
		}
		
		// banxing_tiku equal to "0" blocks caching with a purchase message; any other value,
		// including a missing key, passes.
		if(currentJson!=null && TextUtils.equals("0", currentJson.optString("banxing_tiku"))){
			activity.showMessage("请购买课程后使用");
			return;
		}
		
		// showAlert is true, so a duplicate id gets a toast before returning.
		if(checkCacheExists(activity,vodID, true)){
			return;
		}
		try {
			// Automatic requests go straight to the confirm dialog. Manual ones branch on
			// MainAct.noWifiDownload: when set, a mobile-data warning leads to confirmCache;
			// otherwise the dialog only offers to open ModifyVideoSettingAct and nothing is
			// queued.
			if(isAutoCache){
				confirmCache(activity,vodID,label,categoryLabel,savePath,quality,showNotify,fileLength);
			}else{
				if(MainAct.noWifiDownload){
					activity.showAlertDialogWithCancel("提示", "当前处于移动数据网络，确定继续？", "确定",
							new BaseDialog.ButtonCallback() {
								
								@Override
								public void onButtonClick(int which, View view) {
									confirmCache(activity,vodID,label,categoryLabel,savePath,quality,showNotify,fileLength);
								}
							}, "取消", null);
				}else{
					activity.showAlertDialogWithCancel("提示", "当前仅在wifi下缓存，如使用流量缓存请至“设置”更改",
							"去设置", new BaseDialog.ButtonCallback() {
								
								@Override
								public void onButtonClick(int which, View view) {
									activity.startActivity(new Intent(activity,ModifyVideoSettingAct.class));
									
								}
							}, "取消", null);
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.makeToast(activity, "下载出错", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * On confirm it turns on auto-next and adds the download; a DbException shows an error toast
	 * and skips the started toast. The quality is appended in parentheses, so "Math" and "HD" are
	 * stored as "Math(HD)".
	 */
	private static void confirmCache(final BaseActivity activity, final String vodID,
			final String label, final String categoryLabel, final String savePath,
			final String quality, final boolean showNotify,final long fileLength){
		activity.showAlertDialogWithCancel("提示", "确定缓存该视频课程么？", "确定",
				new BaseDialog.ButtonCallback() {

					@Override
					public void onButtonClick(int which, View view) {
						VodDownloadManager.getInstance().setAutoNext(true);;
						try {
							VodDownloadManager.getInstance().addDownload(vodID, label,
								categoryLabel + "("+quality+")", showNotify,fileLength);
						} catch (DbException e) {
							e.printStackTrace();
							CustomToast.makeToast(x.app(), "下载出错", Toast.LENGTH_SHORT).show();
							return;
						}
						if(showNotify){
							CustomToast.makeToast(x.app(), "已开始下载，\n本视频请在缓存目录2中查看", Toast.LENGTH_LONG).show();
						}
					}
				}, "取消", null);
				
	}
	
	// 校验缓存课程是否存在
	public static boolean checkCacheExists(Context activity, String vodID,boolean showAlert) {
		// isInDownloadList runs twice, once for the toast and once for the result, and each run
		// reads the downloader list anew.
		if (isInDownloadList(vodID) && showAlert) {
			CustomToast.makeToast(activity, "该视频已在缓存列表中，\n无法缓存",
					Toast.LENGTH_LONG).show();
		}
		return isInDownloadList(vodID);
	}
	
	/**
	 * 是否已在下载列表中，读取列表出错时按已存在处理
	 */
	public static boolean isInDownloadList(String vodID){
		try {
			// The list is fetched again for the bound check and for each element; ids are compared
			// with TextUtils.equals, so two nulls also match.
			for(int i=0;i<getDownloadList().size();i++){
				VodDownLoadEntity entity = getDownloadList().get(i);
				if(TextUtils.equals(entity.getDownLoadId(), vodID)){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		
		return false;
	}
	
	/**
	 * An exception from the manager yields an empty list; otherwise the manager's result is
	 * returned unchanged.
	 */
	public static List<VodDownLoadEntity> getDownloadList(){
		List<VodDownLoadEntity> downloadList = null;
		try {
			downloadList = VodDownloadManager.getInstance().getDownloadList();
		} catch (Exception e) {
			downloadList = new ArrayList<VodDownLoadEntity>();
			e.printStackTrace();
		}
		return downloadList;
	}
}
