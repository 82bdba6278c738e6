/*
 * Encodes bytes written to it as Base64 text on the wrapped stream. write packs up to three bytes
 * into a 24-bit int, high byte first, and emits four characters once three are held. close flushes
 * a partial group with padding before closing the wrapped stream, so it must be called to finish
 * the output.
 */
package com.bokecc.sdk.mobile.live.util.base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Base64 数据写入类
 * 
 *
 */
public class Base64OutputStream extends OutputStream {
	/** 每行允许的最大字符数 **/
	private int lineMax;

	private int buffer = 0;

	private int bufferLength = 0;

	private OutputStream out;

	private int lineLength = 0;

	/**
	 * Constructor
	 * 
	 * @param out
	 *            被代理的 OutputStream
	 */
	public Base64OutputStream(OutputStream out) {
		this(out, 76);
	}

	/**
	 * Constructor
	 * 
	 * @param out
	 *            被代理的 OutputStream
	 * @param lineMax
	 *            每行最大的字符数
	 */
	public Base64OutputStream(OutputStream out, int lineMax) {
		this.out = out;
		this.lineMax = lineMax;
	}

	/**
	 * 刷新缓冲区
	 */
	public void flushBuffer() throws IOException {
		if (bufferLength > 0) {
			// The line break goes before a group, not after, so output never ends with CRLF; a
			// lineMax of zero or less turns breaks off.
			if (lineMax > 0 && lineLength == lineMax) {
				out.write("\r\n".getBytes());
				lineLength = 0;
			}
			// Each shift pair isolates six bits: the bytes "Man" give 0x4D616E and the characters
			// "TWFu"; with one byte held, the last two characters become padding.
			char char1 = Base64Constants.ALPHABET.charAt(buffer << 8 >>> 26);
			char char2 = Base64Constants.ALPHABET.charAt(buffer << 14 >>> 26);
			char char3 = bufferLength < 2 ? Base64Constants.PADDING : Base64Constants.ALPHABET
					.charAt(buffer << 20 >>> 26);
			char char4 = bufferLength < 3 ? Base64Constants.PADDING : Base64Constants.ALPHABET
					.charAt(buffer << 26 >>> 26);
			out.write(char1);
			out.write(char2);
			out.write(char3);
			out.write(char4);
			lineLength = lineLength + 4;
			bufferLength = 0;
			buffer = 0;
		}
	}

	@Override
	public void close() throws IOException {
		flushBuffer();
		out.close();
	}

	@Override
	public void write(int byteValue) throws IOException {
		buffer |= ((byteValue & 0xff) << (16 - bufferLength * 8));
		bufferLength++;
		if (bufferLength == 3) {
			flushBuffer();
		}
	}
}
