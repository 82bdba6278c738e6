/*
 * Reports connectivity changes and estimates download speed. Construction registers the monitor as
 * a receiver for CONNECTIVITY_ACTION, but only when both arguments are non-null, and stop
 * unregisters it. On each broadcast, onReceive passes the active network's type to the listener,
 * or -1 when none is available. getSpeedText works out speed from the change in the device-wide
 * received-byte total since the previous call. The sample fields are static, so every instance
 * shares them.
 */
package com.prisavan.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import java.text.DecimalFormat;

import app.util.NetworkUtils2;

/**
 * 网络速度监听
 */
public class NetworkSpeedMonitor extends BroadcastReceiver {
	public static long lastTotalBytes = 0;
	public static long lastSampleTime = 0;

	public Context context;
	public NetworkChangeListener listener;

	public NetworkSpeedMonitor(Context context, NetworkChangeListener listener) {
		if (context != null && listener != null) {
			this.context = context;
			IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, f);
			this.listener = listener;
		}
	}

	/**
	 * 获取网络速度
	 */
	public String getSpeedText() {
		if (context != null) {
			long curTimeStamp = System.currentTimeMillis();// 获取当前时间
			long totalBytes = 0;
				// If per-uid stats are unsupported (-1), totalBytes stays 0.
				if (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) != -1) {
					totalBytes = TrafficStats.getTotalRxBytes() / 1024;// 获取自系统开机以后的数据
				}
			long timeCostInMills = curTimeStamp - lastSampleTime;// 计算和上一次记录间隔的时间
			if (timeCostInMills > 0) {
				// Example: 2048 KB received over 1000 ms gives 2048 KB/s. That is above 1024, so
				// the text is "2.0 MB/s"; exactly 1024 stays "1024 KB/s". Two calls in the same
				// millisecond fall through to "加载中..." without updating the sample.
				long downSpeed = (totalBytes - lastTotalBytes) * 1000 / timeCostInMills;// 得到KB/S
				lastSampleTime = curTimeStamp;
				lastTotalBytes = totalBytes;
				return downSpeed > 1024 ? new DecimalFormat("######0.0").format((double) downSpeed / 1024) + " MB/s"
						: String.valueOf(downSpeed) + " KB/s";
			}
		}

		return "加载中...";
	}

	public void stop() {
		try {
			if (context != null) {
				// Unregistering a receiver that was never registered throws, so the exception is
				// caught here.
				context.unregisterReceiver(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			NetworkInfo info = NetworkUtils2.getNetworkInfo(this.context);
			if (info != null && info.isAvailable()) {
				listener.onNetworkChanged(info.getType());
			} else {
				listener.onNetworkChanged(-1);
			}
		}
	}

	/**
	 * 网络发生变化时的监听器
	 */
	public interface NetworkChangeListener {
		/**
		 * 网络改变
		 *
		 * @param networkType 网络类型，无可用网络时为-1
		 * @see android.net.ConnectivityManager
		 */
		void onNetworkChanged(int networkType);
	}
}
