/*
 * Measures and clears the app's internal cache directory plus, when external storage reports
 * mounted, the external cache directory. getCacheSize sums getDirSize over both directories and
 * turns the byte total into a two-decimal K/M/G/T string through formatSize, while clearCache
 * walks the same two directories through deleteDir.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
	// 获取缓存
	public static String getCacheSize(Context context) throws Exception {
		File cachedir = context.getCacheDir();
		long cacheSize = getDirSize(cachedir);
		// External cache bytes are counted only when storage state equals mounted; otherwise the
		// result covers the internal directory alone.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cachedir = context.getExternalCacheDir();
			cacheSize += getDirSize(cachedir);
		}
		return formatSize(cacheSize);
	}

	// 清除缓存
	public static void clearCache(Context context) {
		File cachedir = context.getCacheDir();
		deleteDir(cachedir);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cachedir = context.getExternalCacheDir();
			deleteDir(cachedir);
		}
	}

	// 删除缓存文件夹
	private static boolean deleteDir(File dir) {
		// Recurses depth first so each directory is emptied before its own delete; the first child
		// that fails stops the walk and returns false, leaving later siblings in place.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory itself is deleted too, so the cache root goes along with its contents; a
		// null dir gives false.
		return dir != null && dir.delete();
	}

	// 获得文件夹大小
	public static long getDirSize(File file) throws Exception {
		long size = 0;
		// Any exception, such as the NullPointerException from a null listFiles result, is printed
		// and the size summed so far is returned.
		try {
			File flist[] = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getDirSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Picks the first unit whose value is below 1024: 1,572,864 bytes gives kb 1536, mb 1.5 and gb
	 * below 1, so the result is "1.50M".
	 */
	public static String formatSize(double size) {
		String result = "";
		double kb = size / 1024;
		double mb = kb / 1024;
		double gb = mb / 1024;
		double tb = gb / 1024;
		String num = "";
		if (mb < 1) {
			// Going through Double.toString makes BigDecimal round the printed decimal form, half
			// up to two places.
			num = Double.toString(kb);
			BigDecimal bd = new BigDecimal(num);
			result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "K";
		} else if (gb < 1) {
			num = Double.toString(mb);
			BigDecimal bd = new BigDecimal(num);
			result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "M";
		} else if (tb < 1) {
			num = Double.toString(gb);
			BigDecimal bd = new BigDecimal(num);
			result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "G";
		} else {
			// The terabyte branch passes the double straight into BigDecimal, so its exact binary
			// value is what gets rounded.
			BigDecimal bd = new BigDecimal(tb);
			result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "T";
		}
		return result;
	}
}
