/*
 * Concrete data channel that keeps the native handle and sends connect, send and close straight to
 * native methods; native code can also call the constructor itself.
 */
package org.jaltavia.webrtc.sdk;

import org.webrtc.CalledByNative;

public class VloudDataChannelImp extends VloudDataChannel {
	@CalledByNative
	public VloudDataChannelImp(long pointer) {
		this.nativeHandle = pointer;
	}
	public long nativeHandle;

	@Override
	public void connect() {
		nativeConnect();
	}

	@Override
	public void send(String message) {
		nativeSend(message);
	}

	@Override
	public void close() {
		nativeClose();
	}

	private native void nativeConnect();
	private native void nativeSend(String message);
	private native void nativeClose();
	private native void nativeSetObserver(VloudDataChannelObserver observer);

}
