/*
 * Converts numbers to and from base-64 strings over a fixed character table, using a reverse map
 * for decoding, and builds ids from the current millisecond. yeast keeps the last timestamp string
 * and a counter as shared static state, so repeat calls within one millisecond get the suffixes
 * ".0", ".1" and so on.
 */
package com.bokecc.common.socket.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于64字符表的数字编码，以及按时间生成唯一标识
 */
public final class YeastCodec {
	//0-9,A-Z,a-z,-,_
	private static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
	private static int length = alphabet.length;
	private static String prev;
	private static int seed = 0;

	private static Map<Character, Integer> map = new HashMap<>(length);
	static
	{
		for(int i = 0; i < length; i++)
		{
			map.put(alphabet[i], i);
		}
	}

	private YeastCodec()
	{
	}

	/**
	 * number to string
	 */
	public static String encode(long num)
	{
		StringBuilder encoded = new StringBuilder();
		do
		{
			// Digits are built least significant first and inserted at the front, e.g. 100 gives
			// "1a" (100 % 64 = 36 is 'a', then 100 / 64 = 1 is '1'); the do-while makes 0 encode
			// as "0".
			encoded.insert(0, alphabet[(int)(num % length)]);
			num = num / length;
		} while (num > 0);

		return encoded.toString();
	}

	/**
	 * string decode num
	 */
	public static long decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		long decoded = 0;
		for (char c : chars)
		{
			decoded = decoded * length + map.get(c);
		}
		return decoded;
	}

	/**
	 * 由当前时间生成标识，同一毫秒内重复调用时追加计数
	 */
	public static String yeast()
	{
		String now = encode(new Date().getTime());
		if (!now.equals(prev))
		{
			seed = 0;
			prev = now;
			return now;
		}
		else
		{
			return now + "." + encode(seed++);
		}
	}
}
