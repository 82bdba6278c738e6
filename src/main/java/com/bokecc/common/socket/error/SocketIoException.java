/*
 * Checked I/O exception for socket errors, with constructors for no detail, a message, a cause, or
 * both.
 */
package com.bokecc.common.socket.error;

import java.io.IOException;

public class SocketIoException extends IOException {
	public SocketIoException() {
	}

	public SocketIoException(String detailMessage) {
		super(detailMessage);
	}

	public SocketIoException(String message, Throwable cause) {
		super(message, cause);
	}

	public SocketIoException(Throwable cause) {
		super(cause);
	}
}
