package com.bokecc.sdk.mobile.live.util.base64;

/**
 *
 * Base64 常量类
 * 
 *
 */
public class Base64Constants {
	/** 用于将 3 个字节转换为 4 个字符的 64 个字符的检索表 **/
	public static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/** 填充符 **/
	public static char PADDING = '=';
}
