package com.dornebex.util;

/**
 * Returns Utils.getMD5 of the given string unchanged.
 */
public class MD5 {
	public static String getMD5(String str) {
		return Utils.getMD5(str);
	}
}
