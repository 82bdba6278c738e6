/*
 * Abstract data channel whose static factory creates a native channel for a room id and channel id
 * and wraps the returned handle in VloudDataChannelImp. Both static methods do nothing when the
 * native library isn't loaded, and create returns null in that case.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import org.webrtc.NativeLibrary;

public abstract class VloudDataChannel {
	public abstract void connect();
	public abstract void send(String message);
	public abstract void close();
	public interface VloudDataChannelObserver {

	}

	private native static long nativeCreate(String roomId, String DCId);

	private native static void nativeDestroy(VloudDataChannel sobject);

	public static synchronized VloudDataChannel create(String roomId, String DCId, Context context) {
		if(!NativeLibrary.isLoaded()) return null;
		long obj = nativeCreate(roomId, DCId);
		return new VloudDataChannelImp(obj);
	}

	public static synchronized void destroy(VloudDataChannel sobject) {
		if(!NativeLibrary.isLoaded()) return;
		nativeDestroy(sobject);
	}

}
