/*
 * Singleton around the Gensee VodDownLoader that keeps a saved record of each replay download in
 * the zhanshivod database and a cached in-memory list of those records. Records are loaded once in
 * the constructor and created in addDownload. On each downloader callback the matching row is read
 * again by vodid, given the downloader's current status, written back through updateInfo and then
 * passed on to the registered listener. startDownloader must run first; until then starting,
 * stopping, deleting and listing do nothing or return 7 or null.
 */
package download2;

import android.content.Context;
import android.text.TextUtils;

import cn.talnono.zhanshi.ZhanShiDownloadInfo;

import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VodDownloadManager implements VodDownLoader.OnDownloadListener {
	/**
	 * Created on the first getInstance call, with a second null check inside the class lock.
	 */
	public static VodDownloadManager instance;
	public VodDownLoader downloader;
	private DbManager db;
	/**
	 * One external listener; setDownloadListener replaces it, and each callback is passed on to it
	 * after the database update.
	 */
	public VodDownLoader.OnDownloadListener listener;
	/**
	 * Cache of records in list order; contains, indexOf and remove match entries by equals, so
	 * addDownload and updateInfo depend on that equality.
	 */
	private final List<ZhanShiDownloadInfo> infos = new ArrayList<ZhanShiDownloadInfo>();


	public static VodDownloadManager getInstance() {
		if (null == instance) {
			synchronized (VodDownloadManager.class) {
				if (null == instance) {
					instance = new VodDownloadManager();
				}
			}
		}
		return instance;
	}
	
	private VodDownloadManager() {
		// Opens the database named zhanshivod at version 1 and copies every stored record into
		// infos; a read failure is logged and leaves infos empty.
		db = x.getDb(new DbManager.DaoConfig().setDbName("zhanshivod").setDbVersion(1));
		try {
			List<ZhanShiDownloadInfo> sqlistems = db.selector(
					ZhanShiDownloadInfo.class).findAll();
			if (null != sqlistems) {
				for (ZhanShiDownloadInfo sqlisteminfo : sqlistems) {
					infos.add(sqlisteminfo);
				}
			}
		} catch (DbException ex) {
			LogUtil.e(ex.getMessage(), ex);
		}
	}

	// 开始下载服务
	public void startDownloader(Context context) {
		// The downloader is created once, using the app files directory plus /bkw/zhanshivod/ as
		// its folder; later calls reuse it but still call download() each time.
		if (null == downloader) {
			downloader = VodDownLoader.instance(context, this, context
					.getFilesDir().toString() + "/bkw/zhanshivod/");
		}
		downloader.download();
	}
	
	public void addDownload(String liveID,String label,String categoryLabel,boolean showNotify,long fileLength)throws DbException {
		// Looks for an existing row by both label and vodid, so the same id under a new label
		// makes a new row. A new row starts in WAIT with auto-resume on, no save path, and a file
		// length only when the given one is positive.
		ZhanShiDownloadInfo sivodinfo = db.selector(ZhanShiDownloadInfo.class).where("label", "=", label).and("vodid", "=", liveID).findFirst();
		if (null == sivodinfo) {
			sivodinfo = new ZhanShiDownloadInfo();
			sivodinfo.setAutoRename(false);
			sivodinfo.setAutoResume(true);
			sivodinfo.setLabel(label);
			sivodinfo.setVodid(liveID);
			sivodinfo.setCategorylabel(categoryLabel);
			if(fileLength>0){
				sivodinfo.setFileLength(fileLength);
			}
			sivodinfo.setFileSavePath(null);
			sivodinfo.setState(VodDownLoadStatus.WAIT.getStatus());
			db.saveBindingId(sivodinfo);
		}
		// Removing and re-adding at the old index puts the database instance in place of the equal
		// cached one while keeping its position; an unknown record is appended.
		if (infos.contains(sivodinfo)) {
			int oldposition = infos.indexOf(sivodinfo);
			infos.remove(sivodinfo);
			infos.add(oldposition, sivodinfo);
		} else {
			infos.add(sivodinfo);
		}
		// Before startDownloader has run this returns 7, so the record is saved but nothing is
		// started here.
		startDownload(liveID);
	}
	
	// 开始下载，下载器未启动时返回7
	public int startDownload(String liveID) {
		int netStatus = 7;
		if (null != downloader) {
			netStatus = downloader.download(liveID);
		}
		return netStatus;
	}
	
	// 取消下载
	public void stopDownload(String liveID) {
		if (null != downloader) {
			downloader.stop(liveID);
		}
	}
	
	// 取消下载
	public void stopDownloads(List<String> liveIDs) {
		// With no downloader the ids are ignored; otherwise each one is stopped in list order.
		if (null != downloader) {
			for (int i = 0; i < liveIDs.size(); i++){
				downloader.stop(liveIDs.get(i));
			}
		}
	}
	
	// 删除下载
	public void deleteDownload(String liveID) {
		// Before startDownloader has run nothing happens, not even the database delete. Afterwards
		// the downloader deletes the id, then the first row with that vodid is removed from the
		// database and from the cache.
		if (null != downloader) {
			downloader.delete(liveID);
			try {
				ZhanShiDownloadInfo sivodinfo = db.selector(
						ZhanShiDownloadInfo.class).where("vodid", "=", liveID)
						.findFirst();
				db.delete(sivodinfo);
				infos.remove(sivodinfo);
				updateInfo(sivodinfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	//添加回调接口
	public void setDownloadListener(VodDownLoader.OnDownloadListener onDownloadListener) {
		this.listener = onDownloadListener;
	}

	@Override
	public void onDLFinish(final String liveID, String filePath) {
		// Each callback reads the row again by vodid instead of using the cache; any failure, such
		// as no matching row, is only printed and the listener is still notified. This one also
		// stores the final file path.
		try {
			ZhanShiDownloadInfo sivodinfo = db.selector(ZhanShiDownloadInfo.class).where("vodid", "=", liveID).findFirst();
			sivodinfo.setFileSavePath(filePath);
			sivodinfo.setState(getDownloadStatus(liveID));
			updateInfo(sivodinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != listener) {
			listener.onDLFinish(liveID, filePath);
		}
	}

	@Override
	public void onDLPrepare(String liveID) {
		try {
			ZhanShiDownloadInfo sivodinfo = db.selector(
					ZhanShiDownloadInfo.class).where("vodid", "=", liveID)
					.findFirst();
			sivodinfo.setState(getDownloadStatus(liveID));
			updateInfo(sivodinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != listener) {
			listener.onDLPrepare(liveID);
		}
	}

	@Override
	public void onDLPosition(String liveID, int position) {
		try {
			ZhanShiDownloadInfo sivodinfo = db.selector(ZhanShiDownloadInfo.class).where("vodid", "=", liveID).findFirst();
			// The position reported by the downloader is saved as progress along with the status.
			sivodinfo.setProgress(position);
			sivodinfo.setState(getDownloadStatus(liveID));
			updateInfo(sivodinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != listener) {
			listener.onDLPosition(liveID, position);
		}
	}

	@Override
	public void onDLStart(String liveID) {
		try {
			ZhanShiDownloadInfo sivodinfo = db.selector(
					ZhanShiDownloadInfo.class).where("vodid", "=", liveID)
					.findFirst();
			sivodinfo.setState(getDownloadStatus(liveID));
			updateInfo(sivodinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != listener) {
			listener.onDLStart(liveID);
		}
	}

	@Override
	public void onDLStop(String liveID) {
		try {
			ZhanShiDownloadInfo sivodinfo = db.selector(
					ZhanShiDownloadInfo.class)
					.where("vodid", "=", liveID).findFirst();
			sivodinfo.setState(getDownloadStatus(liveID));
			updateInfo(sivodinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != listener) {
			listener.onDLStop(liveID);
		}
	}

	@Override
	public void onDLError(String liveID, int errorCode) {
		try {
			ZhanShiDownloadInfo sivodinfo = db.selector(
					ZhanShiDownloadInfo.class).where("vodid", "=", liveID)
					.findFirst();
			sivodinfo.setState(getDownloadStatus(liveID));
			updateInfo(sivodinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != listener) {
			listener.onDLError(liveID, errorCode);
		}
	}
	
	/**
	 * Returns null until startDownloader has created the downloader.
	 */
	public List<VodDownLoadEntity> getDownloadList() {
		if (downloader == null)
			return null;
		return downloader.getDownloadList();
	}
	
	public void setAutoNext(boolean autoNext){
		if (downloader == null)
			return;
		 downloader.setAutoDownloadNext(autoNext);
	}
	
	/**
	 * Writes the record, then replaces the equal cache entry with this object; a record absent
	 * from infos is written but not cached.
	 */
	public void updateInfo(final ZhanShiDownloadInfo sidowninfo) throws DbException {
		db.update(sidowninfo);
		int position = infos.indexOf(sidowninfo);
		if (position >= 0) {
			infos.set(position, sidowninfo);
		}
	}
	
	/**
	 * Entries in infos are saved only when added or loaded. A matching entry is replaced by the
	 * object passed to updateInfo.
	 */
	public List<ZhanShiDownloadInfo> getFinishedInfos() {
		List<ZhanShiDownloadInfo> finishedinfos = new ArrayList<ZhanShiDownloadInfo>();
		if (infos != null) {
			for (ZhanShiDownloadInfo info : infos) {
				// Filtering uses the cached state, so it reflects the last updateInfo call, not a
				// new downloader query.
				if (info.getState() == VodDownLoadStatus.FINISH.getStatus()) {
					finishedinfos.add(info);
				}
			}
		}
		return finishedinfos;
	}
	
	/**
	 * Returns the live cache itself, so a caller's changes affect the manager; the new empty list
	 * is only returned for a null cache.
	 */
	public List<ZhanShiDownloadInfo> getInfos() {
		List<ZhanShiDownloadInfo> finishedinfos = new ArrayList<ZhanShiDownloadInfo>();
		if (infos == null) {
			return finishedinfos;
		} else {
			return infos;
		}
	}
	
	public List<ZhanShiDownloadInfo> getUnfinishedInfos() {
		List<ZhanShiDownloadInfo> finishedinfos = new ArrayList<ZhanShiDownloadInfo>();
		if (infos != null) {
			for (ZhanShiDownloadInfo info : infos) {
				// Any state other than FINISH counts, including -2 from getDownloadStatus.
				if (info.getState() != VodDownLoadStatus.FINISH.getStatus()) {
					finishedinfos.add(info);
				}
			}
		}
		return finishedinfos;
	}
	
	public int getDownloadStatus(String vodID) {
		// Returns -2 when the downloader's list has no entry for the id. It needs a started
		// downloader, since getDownloadList returns null before that; the list is fetched again
		// for the bound check and for each element.
		int status = -2;
		for(int i=0;i<getDownloadList().size();i++){
			VodDownLoadEntity entity = getDownloadList().get(i);
			if(TextUtils.equals(vodID, entity.getDownLoadId())){
				status = entity.getnStatus();
				break;
			}
		}
		return status;
	}
	
}
