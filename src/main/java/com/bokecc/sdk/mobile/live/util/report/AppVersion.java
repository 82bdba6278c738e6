/*
 * Caches this app's version code, version name and last update time in static fields, read from
 * the package manager on first need. Each getter reloads while its field still holds its default
 * of 0 or null.
 */
package com.bokecc.sdk.mobile.live.util.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本管理类。应用程序的版本可以从这里获取
 * 
 */
public class AppVersion {

	private static int versionCode;
	private static String versionName;
	private static long lastUpdateTime;

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context ctx) {
		if (versionCode == 0) {
			loadPackageInfo(ctx);
		}
		return versionCode;
	}

	/**
	 * 获取上次更新时间
	 */
	public static long getLastUpdateTime(Context ctx) {
		if (lastUpdateTime == 0L) {
			loadPackageInfo(ctx);
		}
		return lastUpdateTime;
	}

	/**
	 * If the package is not found, the exception is swallowed and the fields keep their defaults,
	 * so the getters return 0 or null and try again on the next call.
	 */
	private static void loadPackageInfo(Context ctx) {
		try {
			PackageInfo info;
			info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					0);
			versionCode = info.versionCode;
			versionName = info.versionName;
			lastUpdateTime = info.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context ctx) {
		if (versionName == null)
			loadPackageInfo(ctx);
		return versionName;
	}

}
