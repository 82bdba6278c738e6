/*
 * Decodes Base64 text from a wrapped stream into bytes, handing out one byte per read call. read
 * serves bytes from a small buffer and, once it is drained, calls decodeChunk, which collects four
 * alphabet or padding characters, skipping CR and LF, and turns them into one to three bytes. The
 * eof flag, set on a clean end of input or after a padded group, stops any further decoding.
 */
package com.bokecc.sdk.mobile.live.util.base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Base64 数据读取类
 * 
 *
 */
public class Base64InputStream extends InputStream {

	/** Base64 编码的源输入流 **/
	private InputStream in;
	
	/**缓存*/
	private int[] buffer;
	
	/**缓存位置*/
	private int bufferPos = 0;
	
	/**结束标志*/
	private boolean eof = false;
	public Base64InputStream(InputStream in) {
		this.in = in;
	}
	
	/**
	 * 读取下一块数据
	 */
	private void decodeChunk() throws IOException {
		
		char[] chars = new char[4];
		int total = 0;
		// Loops until four significant characters are held; end of input in mid-group throws,
		// while end before any character gives an empty buffer.
		do {
			int ch = in.read();
			if (ch == -1) {
				if (total != 0) {
					throw new IOException("Bad base64 stream");
				} else {
					buffer = new int[0];
					eof = true;
					return;
				}
			}
			if ((char) ch == Base64Constants.PADDING
					|| Base64Constants.ALPHABET.indexOf((char) ch) != -1) {
				chars[total++] = (char) ch;
			} else if ((char) ch == '\n' || (char) ch == '\r') {
				// ignore
			} else {
				throw new IOException("Bad base64 stream");
			}
		} while (total < 4);
		
		// 验证填充符只出现在末尾
		boolean hasSeenPadding = false;
		for (int i = 0; i < 4; i++) {
			if (chars[i] == Base64Constants.PADDING) {
				if (hasSeenPadding == false) {
					hasSeenPadding = true;
				}
			} else if (hasSeenPadding) {
				throw new IOException("Bad base64 stream");
			}
		}

		// 转换为字节数
		
		int numBytes = 3;
		// A padded group must be the last one: one more read must return -1, so even a line break
		// after "=" throws.
		if (chars[3] == Base64Constants.PADDING) {
			int test = in.read();
			if (test != -1) {
				throw new IOException("Bad base64 stream");
			}
			eof = true;
			numBytes = 2;
			if (chars[2] == Base64Constants.PADDING) {
				numBytes = 1;
			}
		}

		
		
		int value = 0;
		for (int i = 0; i < 4; i++) {
			if (chars[i] != Base64Constants.PADDING) {
				// Each character adds six bits, highest first; for "TWE=" the value is 0x4D6100,
				// and the two bytes 0x4D and 0x61 come out.
				value |= (Base64Constants.ALPHABET.indexOf(chars[i]) << ((3 - i) * 6));
			}
		}

		
		buffer = new int[numBytes];
		
		for (int i = 0; i < numBytes; i++) {
			buffer[i] = (value >>> (2 - i) * 8) & 0xFF;
		}

	}
	
	/**
	 * @see InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if (buffer == null || bufferPos == buffer.length) {
			if (eof) {
				return -1;
			} else {
				decodeChunk();
				// An empty buffer means the input ended on a group boundary; clearing it lets
				// later calls fall through to the eof check and keep returning -1.
				if (buffer.length == 0) {
					buffer = null;
					return -1;
				} else {
					bufferPos = 0;
				}
			}
		}
		return buffer[bufferPos++];
	}
	
	/**
	 * 关闭流
	 */
	@Override
	public void close() throws IOException {
		in.close();
	}
}
