/*
 * Each digest byte becomes two characters, so 16 bytes give 32; any exception returns null instead
 * of propagating.
 */
package net.sourceforge.gallarel;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * MD5，返回小写十六进制字符串
	 */
	public static String getMessageDigest(byte[] buffer) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The & 0xf drops the sign bits that byte-to-int promotion leaves after the shift.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
